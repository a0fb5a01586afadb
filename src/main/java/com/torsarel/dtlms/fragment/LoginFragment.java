/*
 * Login screen that checks the device, asks for permissions, validates the typed credentials and
 * posts them with a device id to the login service. On a reply, onResponse in the success listener copies
 * fields into static AppHelper values, encrypts most of them and writes them to the "mydata"
 * preferences. It then routes the user to ChangePassword or HomePage, or shows the server message.
 * progressDialog is shared by every path, and showProgress/dismissProgress expect it to exist, so
 * the view-building method must run before login() or any click handler. Network failures go to
 * handleError, which turns each error type into an alert.
 */
package com.torsarel.dtlms.fragment;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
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
import android.widget.Toast;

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
import com.torsarel.dtlms.activity.ChangePassword;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
    View rootView;
    EditText usernameField, passwordField;
    TextView loginButton;
    CheckBox showPasswordCheckBox;
    TextView forgotPasswordLink;
    TextView versionText, rightsText;
    private ProgressDialog progressDialog;
    String fullName;
    Snackbar  snackbar;
    /**
     * Requests five permissions in one batch with request code 7. The result handler below tests
     * for that same code and reads results by index in this array order, so the code and the order
     * must change together with it.
     */
    private void requestPermissions() {
        String[] perms= {Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(getActivity(), perms, 7);
    }
    /**
     * True only when Build.TAGS is non-null and contains "test-keys"; a null tag string counts as
     * not rooted.
     */
    private static boolean hasTestKeys(){
        String tags=Build.TAGS;
        return(tags!=null&&tags.contains("test-keys"));
    }
    /**
     * Probes a fixed list of paths and returns on the first one that exists, so the order only
     * affects how many files are checked.
     */
    private static boolean hasSuperuserFile(){
        for(String path: new String[]{"/system/app/Superuser.apk","/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su",
                "/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su","/su/bin/su"}){
            if(new File(path).exists())return true;
        }
        return false;
    }
    /**
     * Runs "which su" and treats any first line of output as proof the binary exists. Empty
     * output, a missing which binary or any other Throwable all give false.
     */
    private static boolean hasSuBinary(){
        Process p=null;
        try{
            p=Runtime.getRuntime().exec(new String[]{"/system/xbin/which","su"});
            String line=new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            if(line!=null) return true;
        }
        catch(Throwable ignored){

        }
        finally {
            // Destroys the child process on every path, including when readLine throws, so no
            // process is left running.
            if(p!=null)p.destroy();
        }
        return false;
    }
   /**
    * Guarded so repeated or unmatched calls are harmless; progressDialog must already have been
    * created, or this dereference fails.
    */
   private void dismissProgress(){
       if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Skips show() when already visible, so a second login() call while a request is pending does
     * not show it again.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }
    /**
     * Short-circuits from cheapest to costliest: the tag check first, then file probes, and a
     * process is spawned only if both found nothing.
     */
    public static boolean isRooted(){
        return hasTestKeys()||hasSuperuserFile()||hasSuBinary();
    }
    /**
     * Any one of these Build field matches is enough; for example a fingerprint starting with
     * "generic" returns true even on an unknown model.
     */
    public static boolean isEmulator(){
        return Build.FINGERPRINT.startsWith("generic")||Build.FINGERPRINT.startsWith("unknown")||Build.MODEL.contains("google_sdk")
                ||Build.MODEL.contains("Emulator")||Build.MODEL.contains("Android SDK built for x86")||Build.MANUFACTURER.contains("Genymotion")
                ||(Build.BRAND.startsWith("generic")&&Build.DEVICE.startsWith("generic"))||"google_sdk".equals(Build.PRODUCT);
    }
    /**
     * Checks the same five permissions that requestPermissions asks for, and is true only if all
     * of them are granted.
     */
    public boolean hasPermissions() {
        int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int phoneStateResult=ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int writeStorageResult=ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coarseLocationResult=ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationResult=ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return  cameraResult==PackageManager.PERMISSION_GRANTED&&phoneStateResult==PackageManager.PERMISSION_GRANTED
                &&writeStorageResult==PackageManager.PERMISSION_GRANTED&&coarseLocationResult==PackageManager.PERMISSION_GRANTED
                &&fineLocationResult==PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the progress dialog, builds a JSON body from the trimmed fields plus the device id,
     * and queues the request. The success listener decides where to navigate, and the error
     * listener hands failures to handleError.
     */
    public void login() {
        showProgress();

        String loginURL = AppHelper.serviceUrl+"LoginUserPost/";
        // Spaces in the service URL are percent-encoded so a base URL containing spaces still
        // forms a usable request URL.
        String convertedLoginURL = loginURL.replaceAll(" ", "%20");

        // LinkedHashMap keeps insertion order, so the JSON body lists password, username and
        // device id in that order.
        Map<String, String> jsonParams = new LinkedHashMap<>();

        // Trimmed the same way as in the click handler's checks, so a value that passed validation
        // is never blank here.
        jsonParams.put("strPwdMob", passwordField.getText().toString().trim());
        jsonParams.put("strUsernameMOb", usernameField.getText().toString().trim());
        jsonParams.put("strDeviceIdMob", AppHelper.getDeviceId(getActivity()));


        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, convertedLoginURL, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each getString throws if its key is missing. The catch below hides the dialog
                // and, while the screen is still up, shows the generic error.
                try {
                    fullName=response.getString("FullName").trim();
                    // Message is kept unencrypted in responseMessage because it is compared with
                    // "SUCCESS" below. Status is stored raw and is never encrypted.
                    AppHelper.responseMessage = response.getString("Message").trim();
                    AppHelper.responseStatus= response.getString("Status");
                    AppHelper.officeCode=response.getString("OfficeCode").trim();
                    AppHelper.userId=response.getString("id").trim();
                    AppHelper.roleId=response.getString("RoleId").trim();
                    AppHelper.roleName = response.getString("Role").trim();
                    // FullName is read twice: once into fullName in plain text and once into
                    // fullName, which is encrypted on the next lines.
                    AppHelper.fullName=response.getString("FullName").trim();
                    AppHelper.officeName=response.getString("OfficeName").trim();

                    // Each value is trimmed before encryption, and the encrypted result replaces
                    // the plain value in the same static field. Anything that reads these fields
                    // afterwards gets ciphertext.
                    AppHelper.userId=AppHelper.encrypt(AppHelper.userId.trim());
                    AppHelper.officeCode=AppHelper.encrypt(AppHelper.officeCode.trim());
                    AppHelper.roleId=AppHelper.encrypt(AppHelper.roleId.trim());
                    AppHelper.roleName=AppHelper.encrypt(AppHelper.roleName.trim());
                    AppHelper.fullName=AppHelper.encrypt(AppHelper.fullName.trim());
                    AppHelper.officeName=AppHelper.encrypt(AppHelper.officeName);

                    // schpwd is read before the preferences are saved, so a reply without it
                    // stores nothing and falls into the catch.
                    String schPassword=response.getString("schpwd").trim();

                    // commit() writes synchronously, so the encrypted values are on disk before
                    // the next screen is opened.
                    SharedPreferences preferences= LoginFragment.this.getActivity().getApplicationContext()
                            .getSharedPreferences("mydata",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("id", AppHelper.userId.trim());
                    editor.putString("OfficeCode",AppHelper.officeCode.trim());
                    editor.putString("RoleId",AppHelper.roleId.trim());
                    editor.putString("Role",AppHelper.roleName.trim());
                    editor.putString("FullName",AppHelper.fullName.trim());
                    editor.putString("OfficeName",AppHelper.officeName);
                    editor.commit();

                    Intent in;
                    // An empty schpwd sends the user to ChangePassword whatever Message says. For
                    // example, schpwd "" with Message "FAILED" still opens ChangePassword.
                    if (schPassword.equals(null) || schPassword.equals("")){
                        in=new Intent(LoginFragment.this.getActivity(),ChangePassword.class);
                    }else{
                        // With a non-empty schpwd, Message must be exactly "SUCCESS". Any other
                        // text is shown as an alert, both fields are cleared, and the method
                        // returns before any intent is passed on.
                        if (!AppHelper.responseMessage.equals("SUCCESS") ){
                            ProgressHelper.showAlert(LoginFragment.this.getActivity(), AppHelper.responseMessage,"DTLMS");
                            dismissProgress();
                            usernameField.setText("");
                            passwordField.setText("");
                            return;
                        }
                        in=new Intent(LoginFragment.this.getActivity(),HomePage.class);
                    }
                    dismissProgress();
                    LoginFragment.this.startActivity(in);
                } catch (Exception e) {
                    dismissProgress();
                    if (LoginFragment.this.getActivity() != null)
                        ProgressHelper.showAlert(LoginFragment.this.getActivity(), AppHelper.genericError,"DTLMS");
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog before handleError shows its alert, so the two do not overlap.
                dismissProgress();
                LoginFragment.this.handleError(error);

            }
        });
        // Configuration is applied before the request is handed to AppController, so it is in
        // place when the request is sent.
        AppHelper.applyRetryPolicy(loginRequest);
        AppController.getInstance().addToRequestQueue(loginRequest);
    }
       /**
        * Uses the password field's window token, which is valid for the whole fragment layout.
        */
       public void hideKeyboard(){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    /**
     * Checks the device, inflates the layout, wires every listener and returns the view. On a
     * rooted device finish() is called on getActivity(), but setup still runs to the end. An emulator only
     * pops the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(isRooted()){
          getActivity().finish();
        }
        if(isEmulator()){
            getActivity().getFragmentManager().popBackStack();
        }
        rootView = inflater.inflate(R.layout.fragment_loginpage, container, false);
        if(!hasPermissions()){
                requestPermissions();
        }
        if(!AppHelper.isNetworkAvailable(getActivity())){
            ProgressHelper.showMessage(getActivity(),"No Internet Connectivity found,Please try again!!","DTLMS");
        }

        // Created before any listener is attached. Non-cancelable so the user cannot dismiss it
        // while a request is pending.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        usernameField = (EditText) rootView.findViewById(R.id.txtusername);
        passwordField = (EditText) rootView.findViewById(R.id.txtpwd);
        loginButton = (TextView) rootView.findViewById(R.id.btnLogin);
        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.cbShowPwd);
        forgotPasswordLink = (TextView) rootView.findViewById(R.id.forgotPass);
        versionText = (TextView) rootView.findViewById(R.id.version);
        rightsText = (TextView) rootView.findViewById(R.id.rights);

        versionText.setText("Version : " + AppHelper.getAppVersion(getContext())) ;
        // The year is read once, when the view is built, not on each display.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        rightsText.setText("© " + year + " All Rights Reserved, Sample Systems.");

        // Returning true consumes every touch, so focus and the soft keyboard are handled here.
        // The gesture callbacks only defer to their superclass defaults.
        usernameField.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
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
            public boolean onTouch(View v, MotionEvent event) {
                usernameField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(usernameField, InputMethodManager.SHOW_FORCED);
                gestureDetector.onTouchEvent(event);
                return true;

            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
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
            public boolean onTouch(View v, MotionEvent event) {
                passwordField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_FORCED);

                gestureDetector.onTouchEvent(event);
                return true;

            }
        });

        // Done, or an action id equal to R.id.done, hides the keyboard and clicks the login
        // button, returning false. Every other action returns true.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case R.id.done:
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard();
                        loginButton.performClick();
                        return false;
                    default:
                        return true;
                }
            }
        });

        // Checked shows the password in plain text and unchecked masks it. The selection is then
        // set to the text length so the cursor stays at the end after the swap.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordField.setTransformationMethod(!isChecked ? PasswordTransformationMethod
                        .getInstance() : HideReturnsTransformationMethod.getInstance());
                Selection.setSelection(passwordField.getText(), passwordField.length());
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ForgotPassword.class);
                startActivity(in);
            }
        });

        // Checks in this order: network, then a non-blank username, then a non-blank password.
        // Only the online path with both fields filled calls login(). The dismissProgress calls
        // are no-ops because no dialog is showing at that point.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = usernameField.getText().toString().trim();
                if(AppHelper.isNetworkAvailable(getActivity())) {
                    if (usernameField.getText().toString().trim().length() != 0) {
                        if (passwordField.getText().toString().trim().length() == 0) {
                            ProgressHelper.showAlert(getActivity(), "Enter Valid Password","DTLMS");
                            dismissProgress();
                            // Snack bar
                            snackbar = Snackbar.make(view,
                                    " Enter Valid Password" , Snackbar.LENGTH_LONG);
                            snackbar.show();

                            // Changing snackbar background color
                            snackbar.getView().setBackgroundColor(Color.parseColor("#FFE40C14"));
                        } else {
                            login();
                        }
                    } else {
                        ProgressHelper.showAlert(getActivity(), "Enter Valid User Name","DTLMS");
                        dismissProgress();
                        // Snack bar
                        snackbar = Snackbar.make(view,
                                "Enter Valid User Name" , Snackbar.LENGTH_LONG);
                        snackbar.show();

                        // Changing clicked view background color
                        view.setBackgroundColor(Color.parseColor("#FFE40C14"));
                    }
                }else{//Offline Login...
                    if (usernameField.getText().toString().trim().length() != 0) {
                        if (passwordField.getText().toString().trim().length() == 0) {
                            ProgressHelper.showAlert(getActivity(), "Enter Valid Password","DTLMS");
                            dismissProgress();
                            // Snack bar
                             snackbar = Snackbar.make(view,
                                    "Enter Valid Password" , Snackbar.LENGTH_LONG);
                            snackbar.show();

                            // Changing clicked view background color
                            view.setBackgroundColor(Color.parseColor("#FFE40C14"));
                        } else {
                                 if(AppHelper.isNetworkAvailable(getActivity())){
                                     Toast.makeText(getActivity(),"Please Wait,Dowloading Master Data",Toast.LENGTH_SHORT).show();
                                     AppHelper.loadMasterData(getActivity(),0);
                                 }else{
                               ProgressHelper.showAlert(getActivity(),"Please Check Internet Connectivity and click on login (Master Data Not Synced)","DTLMS");
                           }
                        }
                    } else {
                        ProgressHelper.showAlert(getActivity(), "Enter Valid User Name","DTLMS");
                        dismissProgress();
                        // Snack bar
                        snackbar = Snackbar.make(view,
                                "Enter Valid User Name" , Snackbar.LENGTH_LONG);
                        snackbar.show();
                        // Changing clicked view background color
                        view.setBackgroundColor(Color.parseColor("#FFE40C14"));
                    }
                }

            }

        });
        loginButton.addTextChangedListener(textWatcher);
        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==7 && grantResults.length > 0) {
            boolean cameraGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean phoneStateGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writeStorageGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean fineLocationGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Chooses the alert text by the error's type, checking in this order. An error that matches
     * none of these types shows nothing, and the progress dialog has already been hidden by the
     * caller.
     */
    public void handleError(VolleyError error) {
        String message = AppHelper.genericError;
        if (error instanceof TimeoutError) {
            message = "Connection Timed out, try again later";
            ProgressHelper.showAlert(getActivity(), message,"DTLMS");
        } else if (error instanceof ServerError) {
            // The same base text with "!" appended, so this error type can be told apart from the
            // generic case.
            message = AppHelper.genericError + "!";
            ProgressHelper.showAlert(getActivity(), message,"DTLMS");
        } else if (error instanceof AuthFailureError || (error instanceof NetworkError && !(error instanceof NoConnectionError))) {
            message = AppHelper.genericError ;
            ProgressHelper.showAlert(getActivity(), message,"DTLMS");
        } else if (error instanceof NoConnectionError) {
            message = "No Network Connection!";
            ProgressHelper.showAlert(getActivity(), message,"DTLMS");
        } else if (error instanceof ParseError) {
            message = AppHelper.genericError;
            ProgressHelper.showAlert(getActivity(), message,"DTLMS");
        }
    }
    // Strips spaces from the password field
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // A leading space wipes the whole field rather than removing just that space. Because the
        // text becomes empty, the watcher's next pass does nothing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String enteredText = s.toString();
            if (enteredText.length() > 0 && enteredText.startsWith(" ")) {
                passwordField.setText("");
                return;
            }
        }

        // Removes every space and puts the cursor at the end; for example "ab c" becomes "abc".
        // setText fires this watcher again, but the stripped text equals its own stripped form, so
        // the second pass stops.
        @Override
        public void afterTextChanged(Editable s) {
            String withoutSpaces = s.toString().replaceAll(" ", "");
            if (!s.toString().equals(withoutSpaces)) {
                passwordField.setText(withoutSpaces);
                passwordField.setSelection(withoutSpaces.length());
                passwordField.setError("Space are not allowed");
            }
        }
    };

    /**
     * Calls super first, then attaches the space-stripping watcher to the password field, so it
     * only takes effect once onResume() has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        passwordField.addTextChangedListener(textWatcher);
    }
    Context context;
}
