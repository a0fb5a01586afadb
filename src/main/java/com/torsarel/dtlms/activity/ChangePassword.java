/*
 * Lets a signed-in user change the password. onCreate loads and decrypts the stored user id, then
 * wires three password fields, a show-password checkbox and a submit control whose click runs a
 * chain of checks; only when every check passes does submitPasswordChange post the user id, old
 * and new password to the ChangePwd service. Status "1" sends the user back to the login screen,
 * status "0" shows the server message, and transport failures are turned into alerts by
 * handleError. A local ProgressDialog, driven by showProgress and hideProgress, covers the
 * request.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    /**
     * Non-cancelable, so the user cannot dismiss it while a request is in flight; showProgress and
     * hideProgress check isShowing, so repeated calls do nothing extra.
     */
    private ProgressDialog progressDialog;
    EditText newPasswordField, confirmPasswordField, oldPasswordField;
    TextView resetButton;
    LinearLayout forgetPassLayout;
    CheckBox showPasswordCheckBox;
    /**
     * Decrypted user id read in onCreate and sent as struserId; because the field itself is the
     * default, it stays null before decryption when the "id" preference is absent.
     */
    String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_password));
        try {
            // The "id" value from the "mydata" preferences is passed through AppHelper.decrypt
            // before use.
            SharedPreferences prefs = getSharedPreferences("mydata", Context.MODE_PRIVATE);
            userId = prefs.getString("id", userId);
            userId = AppHelper.decrypt(userId);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            forgetPassLayout = (LinearLayout) findViewById(R.id.forgetpassLinearLayout);
            // The forget-password section of the layout is hidden, and the field with id txtOtp is
            // reused for the old password: its hint is replaced and its input capped at 30
            // characters.
            forgetPassLayout.setVisibility(View.GONE);
            resetButton = (TextView) findViewById(R.id.resetpass);
            oldPasswordField=(EditText) findViewById(R.id.txtOtp);
            oldPasswordField.setHint("Enter Old Password");
            oldPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            confirmPasswordField = (EditText) findViewById(R.id.txtConfirmPassword);
           newPasswordField=(EditText) findViewById(R.id.txtNewPassword);
            confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both R.id.done and IME_ACTION_DONE submit the form as if the reset control
                    // were tapped; returning false lets the default done handling still run, while
                    // other actions return true and are consumed.
                    switch (actionId) {
                        case R.id.done:
                        case EditorInfo.IME_ACTION_DONE:
                            hideKeyboard();
                            resetButton.performClick();
                            return false;
                        default:
                            return true;
                    }

                }
            });
            showPasswordCheckBox = (CheckBox) findViewById(R.id.checkBoxConfirmPassword);
            showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // One checkbox drives all three fields, so they are always masked or revealed
                    // together: unchecked masks, checked reveals.
                    if (isChecked == false) {
                        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        oldPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                    // Each caret is moved to the end of its text after the transformation switch,
                    // so further typing appends.
                    int pos = confirmPasswordField.length();
                    Selection.setSelection(confirmPasswordField.getText(), pos);
                    int nLength = newPasswordField.length();
                    Selection.setSelection(newPasswordField.getText(), nLength);
                    int oLength = oldPasswordField.length();
                    Selection.setSelection(oldPasswordField.getText(), oLength);
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order and stop at the first failure, each showing one
                    // message: empty old password, empty new, empty confirm, mismatch, then the
                    // strength rules.
                    if(oldPasswordField.getText().toString().equals("")){
                        ProgressHelper.showMessage(ChangePassword.this,"Please Enter Valid OTP");
                        return;
                    }
                    else if(newPasswordField.getText().toString().equals("")){
                        ProgressHelper.showMessage(ChangePassword.this,"Please Enter The New Password");
                        return;
                    }

                    else if(confirmPasswordField.getText().toString().equals("")){
                        ProgressHelper.showMessage(ChangePassword.this,"Please  Confirm  The Password");
                        return;
                    }
                    else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())){
                        ProgressHelper.showMessage(ChangePassword.this,"New And Confirm Password does not match.");
                        return;
                    }
                    else if(newPasswordField.getText().toString().trim().length() <8 ){
                        ProgressHelper.showMessage(ChangePassword.this,"Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                        return;
                    }
                    else if (!newPasswordField.getText().toString().matches(".*[a-z].*")) {
                        ProgressHelper.showMessage(ChangePassword.this,"Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                        return; }
                    else if ((!newPasswordField.getText().toString().matches(".*[A-Z].*"))) {
                        ProgressHelper.showMessage(ChangePassword.this,"Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Characterr");
                        return; }
                    else if ((!newPasswordField.getText().toString().matches(".*\\d.*"))) {
                        ProgressHelper.showMessage(ChangePassword.this,"Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                        return; }
                    else if ((!newPasswordField.getText().toString().matches(".*[!@#$%^&*+=?-].*"))) {
                        ProgressHelper.showMessage(ChangePassword.this,"Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                        return; }

                    else {
                        submitPasswordChange();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void submitPasswordChange() {
        // The spinner is shown before the request and hidden on every listener path.
        showProgress();
        String url = (AppHelper.serviceUrl + "ChangePwd/").replaceAll(" ", "%20");
        // LinkedHashMap keeps the parameters in insertion order within the map.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("struserId", userId);
        params.put("strOldPwd", oldPasswordField.getText().toString().trim());
        // The confirm field is sent as the new password; the earlier equality check makes it the
        // same text as the new-password field.
        params.put("strNewPwd", confirmPasswordField.getText().toString().trim());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String message = response.getString("Message").trim();
                            String status = response.getString("Status").trim();

                            // Status "1" sends the user to Login_RegisterActivity and finishes
                            // this activity; status "0" shows the server message; any other status
                            // only hides the spinner.
                            if (status.equals("1")) {

                                Toast.makeText(ChangePassword.this, "" +message, Toast.LENGTH_LONG).show();
                                Intent loginIntent = new Intent(ChangePassword.this, Login_RegisterActivity.class);
                                startActivity(loginIntent);
                                finish();
                            } else if (status.equals("0")) {
                                ProgressHelper.showAlert(ChangePassword.this, message, "DTLMS");
                            }
                            hideProgress();
                        } catch (Exception e) {
                            ProgressHelper.dismissProgress();
                            hideProgress();
                            ProgressHelper.showAlert(ChangePassword.this, "" + AppHelper.genericError, "DTLMS");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the shared ProgressHelper indicator and the local dialog are closed before
                // the error is reported.
                ProgressHelper.dismissProgress();
                hideProgress();
                handleError(error);
            }
        });
        // The retry policy is applied before the request is queued, so it governs every attempt.
        AppHelper.applyRetryPolicy(jsonObjReq);
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
    public void handleError(VolleyError error) {
        String errorMessage = "";
        // NoConnectionError extends NetworkError in Volley, so the third branch excludes it;
        // without that exclusion an offline device would get the generic message instead of "No
        // Network Connection!". Error types not listed here return without any alert.
        if (error instanceof TimeoutError) {
            errorMessage = "Connection Timed out, try again later";
        } else if (error instanceof ServerError) {
            errorMessage = AppHelper.genericError + "!";
        } else if (error instanceof AuthFailureError || (error instanceof NetworkError && !(error instanceof NoConnectionError))) {
            errorMessage = AppHelper.genericError;
        } else if (error instanceof NoConnectionError) {
            errorMessage = "No Network Connection!";
        } else if (error instanceof ParseError) {
            errorMessage = AppHelper.genericError;
        } else {
            return;
        }
        ProgressHelper.showAlert(this, errorMessage, "DTLMS");
    }
    /**
     * Uses the confirm field's window token, which is this activity's window, so the keyboard is
     * hidden whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);
    }

          @Override
    public boolean onOptionsItemSelected(MenuItem item) {

                onBackPressed();

                                                                                                                return true;
                                                               }
}
