/*
 * Runs a registration screen that checks the entered user name and password and posts them, with a
 * device id, as a JSON body to the service's UserRegister endpoint through the Volley queue. When
 * the view is built, the activity is finished if the build properties match an emulator, a warning
 * is shown if there is no network, and the five runtime permissions are requested when any is
 * missing. The progress dialog, input fields and listeners are all created in onCreateView, so
 * registerUser, showProgress and dismissProgress depend on it having run first. A server reply's
 * message is shown in an alert, and a Volley failure is mapped to one of several fixed alerts by
 * handleError.
 */
package com.torsarel.dtlms.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    TextView registerButton,versionText,rightsText;
    EditText usernameInput, passwordInput;
    String appTag="DTLMS";
    View rootView;
    /**
     * Null until onCreateView builds it, and it is built as non-cancelable there, so the back key
     * does not close it and only dismissProgress does.
     */
    private ProgressDialog progressDialog;
    CheckBox showPwdCheckbox;
    Context context;
    /**
     * Holds the last snackbar shown by the register button; the editor-action path uses its own
     * local snackbar instead.
     */
    Snackbar snackbar;


    /**
     * The isShowing check keeps a second registerUser call from calling show on a dialog that is
     * already up.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Each of the five permissions must be granted for this to return true; a single denial makes
     * onCreateView request all five again.
     */
    public boolean checkPermissionsGranted() {
        final int permissionCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        final int permissionPhoneState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        final int permissionWriteStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int permissionLocationCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        final int permissionLocationFine = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        return (permissionCamera == PackageManager.PERMISSION_GRANTED &&
                permissionPhoneState == PackageManager.PERMISSION_GRANTED &&
                permissionWriteStorage == PackageManager.PERMISSION_GRANTED &&
                permissionLocationCoarse == PackageManager.PERMISSION_GRANTED &&
                permissionLocationFine == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Validation failures call this even though no dialog was opened, and the isShowing check
     * makes those calls do nothing.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void requestPermissions() {
        final String[] permissions = new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
        // Request code 7 is the value onRequestPermissionsResult matches. The results come back in
        // this array's order: camera, phone state, storage, fine location, coarse location.
        ActivityCompat.requestPermissions(getActivity(), permissions, 7);
    }

    /**
     * Each clause is tested on its own, and any single match returns true. For example, a
     * fingerprint starting with "generic" is enough by itself, while the brand/device clause needs
     * both values to start with "generic".
     */
    public static boolean isEmulator() {
        return android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT);
    }


    /**
     * Flow: show the dialog, build the URL and body, and queue a POST whose success and error
     * callbacks both close the dialog. Callers validate first, so both fields are non-empty after
     * trimming by the time this runs.
     */
    public void registerUser() {
        showProgress();



        // replaceAll treats its first argument as a regex, but a single space only matches itself,
        // so "a b/UserRegister/" becomes "a%20b/UserRegister/".
        String url = (AppHelper.serviceUrl + "UserRegister/").replaceAll(" ","%20");

        // A LinkedHashMap keeps the three keys in insertion order: password, user name, device id.
        final Map<String, String> params = new LinkedHashMap<>();
        // Values are trimmed the same way as in the validation, so leading and trailing spaces are
        // never sent.
        params.put("strPwd", passwordInput.getText().toString().trim());
        params.put("strUsername", usernameInput.getText().toString().trim());
        params.put("strDeviceId", AppHelper.getDeviceId(getActivity()));



        final JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {


                    // If the reply lacks Message or Status, getString throws. The catch below then
                    // only closes the dialog, so no alert appears.
                    AppHelper.responseMessage = response.getString("Message");
                    // The server's Status value is kept in responseStatus, alongside the message in
                    // responseMessage.
                    AppHelper.responseStatus = response.getString("Status");


                    // The alert is shown while the progress dialog is still up; it is dismissed on
                    // the next line.
                    ProgressHelper.showAlert(getActivity(), AppHelper.responseMessage,appTag);

                    dismissProgress();
                } catch (Exception ex) {
                    dismissProgress();
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The dialog is closed before the error alert, so the alert is not covered by the
                // spinner.
                dismissProgress();
                handleError(error);
            }
        });

        AppController.getInstance().addToRequestQueue(registerRequest);
        // The retry policy is applied to the same request object that was just queued.
        AppHelper.applyRetryPolicy(registerRequest);




    }

    public void hideKeyboard(){
        //hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token is enough because both inputs live in the same window.
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // finish only schedules the activity's end; inflation and setup below still run, and the
        // view is still returned.
        if (isEmulator())
            getActivity().finish();

        rootView = inflater.inflate(
                R.layout.fragment_register, container, false);




        // This only warns; the register button still works offline, and the request then fails
        // into handleError.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            ProgressHelper.showErrorAlert(getActivity(), "No Internet Connectivity found,Please try again!!",appTag);
        }



        if (!checkPermissionsGranted()) {
            requestPermissions();
        }


        // A failure anywhere in this setup shows the exception message, and the view is returned
        // with only the listeners set before the failure.
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);


            usernameInput = (EditText) rootView.findViewById(R.id.txtusername);
            passwordInput = (EditText) rootView.findViewById(R.id.txtpwd);
            registerButton = (TextView) rootView.findViewById(R.id.btnRegister);
            showPwdCheckbox = (CheckBox) rootView.findViewById(R.id.cbShowPwd);

            versionText=(TextView)rootView.findViewById(R.id.version);
            rightsText=(TextView)rootView.findViewById(R.id.rights);

            versionText.setText("Version : "+AppHelper.getAppVersion(getContext()));
            // The year comes from the device clock when the view is created.
            int year = Calendar.getInstance().get(Calendar.YEAR);

            rightsText.setText("©"+" "+year+" All Rights Reserved, Acme Software.");

            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the done action triggers validation. Any other editor action falls
                    // through to return true and is treated as handled.
                    if (actionId == R.id.done || actionId == EditorInfo.IME_ACTION_DONE) {

                        hideKeyboard();

                        // The user name is checked first, so when both fields are empty only the
                        // user name message appears. Each failure shows both an alert and a red
                        // snackbar.
                        if(usernameInput.getText().toString().trim().length()==0){
                            ProgressHelper.showAlert(getActivity(), "Enter Valid User Name",appTag);
                            // No dialog has been shown on this path, so this call does nothing.
                            dismissProgress();
                            Snackbar snackbar = Snackbar
                                    .make(rootView, "Enter Valid User Name", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(Color.RED);
                            snackbar.show();

                            return true;
                        }
                        else if(passwordInput.getText().toString().trim().length()==0){
                            ProgressHelper.showAlert(getActivity(), "Enter Valid Password",appTag);
                            dismissProgress();
                            Snackbar snackbar = Snackbar
                                    .make(rootView, "Enter Valid Password", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(Color.RED);
                            snackbar.show();
                        }else {
                            registerUser();
                        }

                        return false;
                    }
                    return true;
                }
            });


            // Every touch event (down, move and up) focuses the field and asks for the keyboard.
            // Returning true consumes the event, so the EditText's own touch handling does not
            // run.
            passwordInput.setOnTouchListener(new View.OnTouchListener() {

                private GestureDetector gestureDetector = new GestureDetector(context, new
                        GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                // Both gesture callbacks just defer to the default listener, so
                                // the detector adds no behavior of its own.
                                return super.onDoubleTap(e);
                            }

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                return super.onSingleTapConfirmed(e);
                            }
                        });

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    passwordInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is shown, not toggled, so the down and up events of one touch
                    // leave it open.
                    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });


            // Mirrors the password field's touch handling for the user name field.
            usernameInput.setOnTouchListener(new View.OnTouchListener() {

                private GestureDetector gestureDetector = new GestureDetector(context, new
                        GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                return super.onDoubleTap(e);
                            }

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                return super.onSingleTapConfirmed(e);
                            }
                        });

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    usernameInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(usernameInput, InputMethodManager.SHOW_FORCED);
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
            });


            showPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecked masks the password; checked switches to a transformation that
                    // leaves the characters visible.
                    passwordInput.setTransformationMethod(
                            !isChecked ? PasswordTransformationMethod.getInstance()
                                    : HideReturnsTransformationMethod.getInstance());

                    //to make cursor at last
                    // Changing the transformation resets the cursor, so it is moved to the end.
                    // With six characters it lands after the sixth.
                    Selection.setSelection(passwordInput.getText(), passwordInput.length());

                }
            });

            // Applies the same validation order as the done action: user name first, then
            // password, and registration only when both are non-empty.
            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (usernameInput.getText().toString().trim().length() == 0) {


                        ProgressHelper.showAlert(getActivity(), "Enter Valid User Name",appTag);
                        dismissProgress();
                        snackbar = Snackbar
                                .make(v, "Enter Valid User Name", Snackbar.LENGTH_LONG);
                        snackbar.show();
                        // The background color is set after show; the snackbar view already
                        // exists, so the color still applies.
                        snackbar.getView().setBackgroundColor(Color.parseColor("#FFE40C14"));

                    } else if (passwordInput.getText().toString().trim().length() == 0) {

                        ProgressHelper.showAlert(getActivity(), "Enter Valid Password",appTag);
                        dismissProgress();
                        snackbar = Snackbar
                                .make(v, " Enter Valid Password", Snackbar.LENGTH_LONG);
                        snackbar.show();


                        // Uses the same background color as the user name error above.
                        snackbar.getView().setBackgroundColor(Color.parseColor("#FFE40C14"));
                    } else {
                        registerUser();
                    }

                }
            });

        } catch (Exception ex) {
            ProgressHelper.showMessage(getActivity(), ex.getMessage());
        }

        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 7 matches requestPermissions. Indices 0 to 3 follow that array's order, so
        // index 3 is fine location, not coarse.
        if (requestCode == 7 && grantResults.length > 0) {
            final boolean cameraGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            final boolean phoneStateGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            final boolean writeStorageGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            final boolean fineLocationGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * The order of the branches matters. In Volley, NoConnectionError is a subclass of
     * NetworkError, so the third branch excludes it to let the fourth show its own message. A
     * server error gets the generic text with "!" appended. Any other VolleyError type matches no
     * branch and shows nothing.
     */
    public void handleError(final VolleyError error) {
        if (error instanceof TimeoutError) {
            ProgressHelper.showAlert(getActivity(), "Connection Timed out, try again later", appTag);
        } else if (error instanceof ServerError) {
            ProgressHelper.showAlert(getActivity(), AppHelper.genericError + "!", appTag);
        } else if ((error instanceof AuthFailureError) || (error instanceof NetworkError && !(error instanceof NoConnectionError))) {
            ProgressHelper.showAlert(getActivity(), AppHelper.genericError, appTag);
        } else if (error instanceof NoConnectionError) {
            ProgressHelper.showAlert(getActivity(), "No Network Connection!", appTag);
        } else if (error instanceof ParseError) {
            ProgressHelper.showAlert(getActivity(), AppHelper.genericError, appTag);
        }
    }
}
