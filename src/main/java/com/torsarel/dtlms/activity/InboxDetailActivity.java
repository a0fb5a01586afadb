package com.torsarel.dtlms.activity;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

import java.util.Map;

import model.InboxItem;

import org.json.JSONObject;

/**
 * What the indent, receive-TC and completion-report screens share: a secure screen with the up
 * arrow for the user saved at log-in, the comment card and the button that approves, rejects or
 * only shows an inbox item ("inbox" extra), and the post of the screen's form with the approval
 * fields. Back closes the screen sliding down.
 */
public abstract class InboxDetailActivity extends AppCompatActivity {
    TextView saveButton;
    EditText commentInput;
    RelativeLayout updateLayout;
    CardView actionCard;
    InboxItem inboxItem = new InboxItem();

    /** The screen's own fields of the form that post sends. */
    abstract Map<String, String> form();

    /** Shows the layout, takes the user's office and id, and finds the approval views. */
    void open(int layout) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.userId = AppHelper.decrypt(prefs.getString("id", AppHelper.userId));
        commentInput = (EditText) findViewById(R.id.txtComment);
        saveButton = (TextView) findViewById(R.id.btnsave);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        actionCard = (CardView) findViewById(R.id.hideCardView);
    }

    /**
     * Shows the inbox item's step as the "pageVisibleBTN" extra names it: view hides the comment
     * card and the button; reject sends "R"; approve, and modify (nothing here to modify), send
     * "A".
     */
    void showInboxStep() {
        String buttonLabel = getIntent().getStringExtra("pageVisibleBTN");
        saveButton.setText(buttonLabel);
        if (buttonLabel.equals(getResources().getString(R.string.view))) {
            actionCard.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
        } else {
            actionCard.setVisibility(View.VISIBLE);
            AppHelper.actionType = buttonLabel.equals(getResources().getString(R.string.reject)) ? "R" : "A";
        }
    }

    /** Approves or rejects with the comment, which must be given. */
    void approveReject() {
        if (commentInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, " Enter comment", Toast.LENGTH_SHORT).show();
        } else {
            post("ApproveRejectActionPost");
        }
    }

    /**
     * Sends the form with the approval fields to the operation. The button stays disabled
     * afterwards, as on the other detail screens.
     */
    void post(String operation) {
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.dul_blue));
        updateLayout.setBackgroundResource(R.drawable.hide_blue);
        Map<String, String> params = form();
        params.put("sCrby", AppHelper.userId);
        params.put("sOfficeCode", AppHelper.officeCode);
        params.put("sActionType", AppHelper.actionType);
        params.put("sApproveComments", commentInput.getText().toString());
        params.put("sWO_WFO_ID", inboxItem.woWfoId);
        AppHelper.postForm(this, operation, new JSONObject(params), false);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
