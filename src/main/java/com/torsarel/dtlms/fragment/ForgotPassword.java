/*
 * Runs a two-step password reset by one-time code. The submit button sends the entered mobile
 * number or email with an empty code; when the reply message is exactly the code-sent text, the
 * code-request layout is hidden and the reset layout shown. The reset button checks the code, both
 * password fields and a strength rule, then calls the same submitForgotPassword with the typed
 * code. Both steps share one endpoint and one reply handler, which decides what to do by comparing
 * message text. showVolleyError turns network failures into alerts.
 */
package com.torsarel.dtlms.fragment;

import android.content.Context;
import android.os.Bundle;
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

public class ForgotPassword extends android.support.v7.app.AppCompatActivity {

    TextView submitButton, resetPasswordButton;
    EditText emailField, otpField, confirmPasswordField, newPasswordField;
    LinearLayout resetPasswordLayout, getOtpLayout;
    CheckBox showPasswordCheckBox;

    public void showVolleyError(VolleyError volleyError) {

        String errorMessage = null;

        // Branch order matters: in Volley, NoConnectionError extends NetworkError, so the
        // NetworkError branch excludes it and lets the next branch show the no-network text.
        if (volleyError instanceof TimeoutError) {
            errorMessage = "Connection Timed out, try again later";
        } else if (volleyError instanceof ServerError) {
            // Server errors get the generic text with "!" appended.
            errorMessage = AppHelper.genericError + "!";
        } else if (volleyError instanceof AuthFailureError || (volleyError instanceof NetworkError && !(volleyError instanceof NoConnectionError))) {
            errorMessage = AppHelper.genericError;
        } else if (volleyError instanceof NoConnectionError) {
            errorMessage = "No Network Connection!";
        } else if (volleyError instanceof ParseError) {
            errorMessage = AppHelper.genericError;
        } else {
            // Any other VolleyError type shows nothing.
            return;
        }

        ProgressHelper.showAlert(this, errorMessage, "DTLMS");
    }

    public void submitForgotPassword(String otp) {
        // No progress dialog has been shown yet at this check, so returning here needs no
        // hideProgress.
        if (!AppHelper.isNetworkAvailable(this)) {
            ProgressHelper.showMessage(this, "Internet Connectivity Not Found!!");
            return;
        }
        ProgressHelper.showProgress(this);

        // Any spaces in the URL are replaced with %20 before the request is built.
        String urlJsonObj = (AppHelper.serviceUrl + "ForgtPassword/").replaceAll(" ", "%20");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sEmail", emailField.getText().toString().trim());
        // In the first step the confirm field is normally empty, so an empty password is sent
        // along with the empty code.
        params.put("sPassword", confirmPasswordField.getText().toString().trim());
        params.put("sOTP", otp);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, urlJsonObj, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ProgressHelper.hideProgress();
                    // The OTP field is cleared on every reply. The email field is cleared only
                    // once the password is reset, because each reset request sends it again with the OTP.
                    otpField.setText("");
                    // A missing sMessage throws here, and the catch below shows the generic alert
                    // instead.
                    String message = response.getString("sMessage").trim();
                    if (message.equals("Password has been reset successfully")) emailField.setText("");
                    // Only this exact trimmed text switches the layouts; any other message is just
                    // shown.
                    if (message.equals("OTP has been sent to your Mobile Number")) {
                        getOtpLayout.setVisibility(View.GONE);
                        resetPasswordLayout.setVisibility(View.VISIBLE);
                    }
                    ProgressHelper.showMessage(ForgotPassword.this, message);

                } catch (Exception e) {
                    ProgressHelper.hideProgress();
                    ProgressHelper.showAlert(ForgotPassword.this, "" + AppHelper.genericError, "DTLMS");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hideProgress();
                showVolleyError(error);
            }
        });

        // add it to the RequestQueue
        AppHelper.applyRetryPolicy(request);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void hideKeyboard(){

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the confirm field, the field whose done action calls this
        // method.
        imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.forgotpassword);
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        submitButton = (TextView) findViewById(R.id.submit);
        emailField = (EditText) findViewById(R.id.txtEmail);
        resetPasswordButton = (TextView) findViewById(R.id.resetpass);
        otpField = (EditText) findViewById(R.id.txtOtp);
        resetPasswordLayout = (LinearLayout) findViewById(R.id.layoutResetpwd);
        getOtpLayout = (LinearLayout) findViewById(R.id.layoutgetOTP);
        confirmPasswordField = (EditText) findViewById(R.id.txtConfirmPassword);
        newPasswordField = (EditText) findViewById(R.id.txtNewPassword);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkBoxConfirmPassword);

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The one check box controls both password fields: unchecked masks them, checked
                // shows plain text.
                if (!isChecked) {
                    confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts each cursor back at the end of its text after the transformation change.
                Selection.setSelection(confirmPasswordField.getText(), confirmPasswordField.length());

                Selection.setSelection(newPasswordField.getText(), newPasswordField.length());

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on untrimmed text, so whitespace-only input passes here and is
                // then sent as an empty string once submitForgotPassword trims it.
                if (emailField.getText().toString().equals("")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Please Enter Valid Mobile No/Email");
                } else {
                    submitForgotPassword("");
                }

            }
        });

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                // Both the done resource id and IME_ACTION_DONE hide the keyboard and run the
                // reset click, and that path returns false. Any other action returns true and is
                // consumed.
                switch (id){
                    case R.id.done:
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard();
                        resetPasswordButton.performClick();
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows its message and
                // stops.
                if (otpField.getText().toString().equals("")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Please Enter Valid OTP");
                    return;
                }

                if (newPasswordField.getText().toString().equals("")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Please Enter The New Password");
                    return;
                }

                if (confirmPasswordField.getText().toString().equals("")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Please  Confirm  The Password");
                    return;
                }
                // The comparison uses untrimmed text, so a trailing space in only one field makes
                // the two differ.
                if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    ProgressHelper.showMessage(ForgotPassword.this, "New And Confirm Password does not match.");
                    return;
                }

                // Length of at least 8 characters (trimmed, as sent), at least one lowercase
                // letter, one uppercase letter, one digit, and one character from the listed
                // specials. Every rule is required, despite what the message says.
                if (newPasswordField.getText().toString().trim().length() < 8) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                    return;
                } else if (!newPasswordField.getText().toString().matches(".*[a-z].*")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                    return;
                }else if (!newPasswordField.getText().toString().matches(".*[A-Z].*")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Characterr");
                    return;
                } else if (!newPasswordField.getText().toString().matches(".*\\d.*")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                    return;
                } else if (!newPasswordField.getText().toString().matches(".*[!@#$%^&*+=?-].*")) {
                    ProgressHelper.showMessage(ForgotPassword.this, "Password Length Should 8 Character and  contains at least 1 Capital Letter or 1 Small Letter,1 Digit, 1 Special Character");
                    return;
                }

                // The code is sent untrimmed, unlike the email and password, which
                // submitForgotPassword trims.
                submitForgotPassword(otpField.getText().toString());

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen as a back press.
        onBackPressed();
        return true;
    }
}
