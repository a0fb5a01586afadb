/*
 * Drives an estimation from the approval inbox. onCreate turns the "pageVisibleBTN" label into an
 * action type, wires the labour, material and salvage lists to their adapters, and asks
 * GetEstimationDetailsFromXML for the estimation, whose reply fills those lists, the header and
 * failureId. updateLabourCost, updateMaterialCost and updateSalvageCost take an edited quantity by
 * line position, price the line with amount() and redraw the totals. The save button approves or
 * rejects through ApproveRejectActionPost. For a modification it first runs DocumentUploadTask and
 * then sends SaveUpdateEstimation with the edited lines.
 */
package com.torsarel.dtlms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import adapter.EstimationDiscountAdapter;
import adapter.EstimationQuantityAdapter;
import adapter.EstimationRateAdapter;
import model.EstimationItem;
import model.InboxItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An estimation from the approval inbox: its labour, material and salvage lines, each line's amount
 * (the quantity entered at the line's rate with tax) and the totals. It is approved, rejected or
 * modified and approved as the other inbox forms are; a modification may take the estimation
 * document along, which goes to the FTP server before the save is sent.
 */
public class Declare_Detail_Estimation extends AppCompatActivity {

    /**
     * Request code for the document picker; onActivityResult ignores results that carry any other
     * code.
     */
    static final int PICK_DOCUMENT = 1;
    InboxItem inboxData;
    /**
     * Stays "" when the label matches none of approve, reject or modify-and-approve, which is the
     * case where the update area is hidden.
     */
    String actionType = "";
    /**
     * Filled from the loaded reply and used as the upload folder; it is "" until
     * GetEstimationDetailsFromXML answers.
     */
    String failureId = "";
    /**
     * Path of the cached copy of the picked document. "" means none was picked; then no upload is
     * made and sDocName is sent empty.
     */
    String documentPath = "";
    /**
     * These lists are refilled in place by readLines and are the same objects that are handed to
     * the adapters' constructors in onCreate.
     */
    List<EstimationItem> labourItems = new ArrayList<>();
    List<EstimationItem> materialItems = new ArrayList<>();
    List<EstimationItem> salvageItems = new ArrayList<>();
    EstimationQuantityAdapter labourAdapter;
    EstimationRateAdapter materialAdapter;
    EstimationDiscountAdapter salvageAdapter;
    TextView failureIdView, dtcCodeView, dtcNameView, labourTotal, materialTotal, salvageTotal, estimationTotal;
    TextView documentView, saveButton;
    EditText comment;
    RelativeLayout hideUpdateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window as secure, which blocks screenshots and screen capture of this form.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_declare_detail_estimation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("mydata", MODE_PRIVATE);
        // The stored office code and user id are decrypted into AppHelper's shared fields, which
        // the posts below send. When a key is absent, the current shared value is passed to
        // decrypt instead.
        AppHelper.officeCode = AppHelper.decrypt(prefs.getString("OfficeCode", AppHelper.officeCode));
        AppHelper.userId = AppHelper.decrypt(prefs.getString("id", AppHelper.userId));
        failureIdView = (TextView) findViewById(R.id.txtEstFailureId);
        dtcCodeView = (TextView) findViewById(R.id.txtEstDtcCode);
        dtcNameView = (TextView) findViewById(R.id.txtEstDtcName);
        labourTotal = (TextView) findViewById(R.id.txtLabourTotal);
        materialTotal = (TextView) findViewById(R.id.txtMaterialTotal);
        salvageTotal = (TextView) findViewById(R.id.txtSalvageTotal);
        estimationTotal = (TextView) findViewById(R.id.txtEstimationTotal);
        documentView = (TextView) findViewById(R.id.txtDocument);
        saveButton = (TextView) findViewById(R.id.btnsave);
        comment = (EditText) findViewById(R.id.txtComment);
        hideUpdateLayout = (RelativeLayout) findViewById(R.id.rl_hideUpdate);
        labourAdapter = new EstimationQuantityAdapter(this, labourItems);
        materialAdapter = new EstimationRateAdapter(this, materialItems);
        salvageAdapter = new EstimationDiscountAdapter(this, salvageItems);
        showList(R.id.rvLabour, labourAdapter);
        showList(R.id.rvMaterial, materialAdapter);
        showList(R.id.rvSalvage, salvageAdapter);

        inboxData = getIntent().getExtras().getParcelable("inbox");
        // The label decides the action: approve gives "A", reject "R", modify-and-approve "M"; any
        // other label hides the update area.
        String pageVisibleButtonText = getIntent().getStringExtra("pageVisibleBTN");
        saveButton.setText(pageVisibleButtonText);
        if (pageVisibleButtonText.equals(getString(R.string.approved))) {
            actionType = "A";
        } else if (pageVisibleButtonText.equals(getString(R.string.reject))) {
            actionType = "R";
        } else if (pageVisibleButtonText.equals(getString(R.string.modify_approve))) {
            actionType = "M";
        } else {
            hideUpdateLayout.setVisibility(View.GONE);
        }
        View documentButton = findViewById(R.id.btnDocument);
        // Only a modification may attach a new document.
        documentButton.setVisibility(actionType.equals("M") ? View.VISIBLE : View.GONE);
        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_DOCUMENT);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action needs a comment. A modification then goes through the upload task
                // before saving, while approve and reject post at once.
                if (comment.getText().toString().trim().equals("")) {
                    Toast.makeText(Declare_Detail_Estimation.this, " Enter comment", Toast.LENGTH_SHORT).show();
                } else if (actionType.equals("M")) {
                    // The button is re-enabled only if the upload fails; on success it stays
                    // disabled.
                    saveButton.setEnabled(false);
                    ProgressHelper.showProgress(Declare_Detail_Estimation.this);
                    new DocumentUploadTask().execute();
                } else {
                    approveOrRejectEstimation();
                }
            }
        });
        loadEstimation();
    }

    /**
     * Gives each line list a vertical LinearLayoutManager and its adapter.
     */
    void showList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = (RecyclerView) findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Text that is not a number, such as an empty field mid-edit, is ignored and leaves the line
     * and totals as they were. Otherwise the line's new amount and quantity go to the adapter at
     * that position and the totals are redrawn.
     */
    public void updateLabourCost(int position, String quantity) {
        Double value = quantity(quantity);
        if (value != null) {
            labourAdapter.updateQuantityAndAmount(amount(labourItems.get(position), value), position, value);
            showTotals();
        }
    }

    /**
     * Same steps as updateLabourCost, for the material lines.
     */
    public void updateMaterialCost(int position, String quantity) {
        Double value = quantity(quantity);
        if (value != null) {
            materialAdapter.updateQuantityAndAmount(amount(materialItems.get(position), value), position, value);
            showTotals();
        }
    }

    /**
     * Same steps as updateLabourCost, for the salvage lines.
     */
    public void updateSalvageCost(int position, String quantity) {
        Double value = quantity(quantity);
        if (value != null) {
            salvageAdapter.updateQuantityAndAmount(amount(salvageItems.get(position), value), position, value);
            showTotals();
        }
    }

    /**
     * Returns null instead of throwing for text that Double.valueOf rejects, for example "" or
     * "2,5"; surrounding spaces are trimmed first.
     */
    static Double quantity(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The quantity at the line's base rate with its tax, to the paisa. */
    static double amount(EstimationItem item, double quantity) {
        // The base rate is raised by the tax percentage, then quantity times rate is rounded to
        // two decimals with Math.round. Example: base "12.5", tax "5" and quantity 3 give a rate
        // of 13.125 and a product of 39.375. Times 100 that is 3937.5, which rounds to 3938, so
        // the amount is 39.38. Non-numeric rates throw NumberFormatException.
        double rate = Double.parseDouble(item.baseRate) * (1 + Double.parseDouble(item.taxRate) / 100);
        return Math.round(quantity * rate * 100) / 100.0;
    }

    /**
     * Sums the amount strings as stored on the items rather than recomputing them from quantity
     * and rate. An empty list gives 0, and an amount that is not a number throws.
     */
    static double total(List<EstimationItem> items) {
        double total = 0;
        for (EstimationItem item : items) {
            total += Double.parseDouble(item.amount);
        }
        return total;
    }

    /** Labour and material add up; the salvage is taken off. */
    void showTotals() {
        // Locale.US keeps the decimal point whatever the device locale is. Example: labour 100,
        // material 250.5 and salvage 40 show as 100.00, 250.50 and 40.00, with a total of 310.50.
        labourTotal.setText(String.format(Locale.US, "%.2f", total(labourItems)));
        materialTotal.setText(String.format(Locale.US, "%.2f", total(materialItems)));
        salvageTotal.setText(String.format(Locale.US, "%.2f", total(salvageItems)));
        estimationTotal.setText(String.format(Locale.US, "%.2f",
                total(labourItems) + total(materialItems) - total(salvageItems)));
    }

    /**
     * Clears the list first, so a reload replaces the lines, and quantityHint keeps the server's
     * quantity beside the editable one. A missing key throws JSONException and leaves the list
     * only partly filled.
     */
    static void readLines(JSONArray lines, List<EstimationItem> items) throws JSONException {
        items.clear();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            EstimationItem item = new EstimationItem();
            item.materialName = line.getString("sMaterialName");
            item.unit = line.getString("sUnit");
            item.quantity = line.getString("sQuantity");
            item.quantityHint = line.getString("sQuantity");
            item.baseRate = line.getString("sBaseRate");
            item.taxRate = line.getString("sTaxRate");
            item.amount = line.getString("sAmount");
            items.add(item);
        }
    }

    /**
     * Only name, quantity and amount go back to the server; unit and rates are not sent.
     */
    static JSONArray writeLines(List<EstimationItem> items) throws JSONException {
        JSONArray lines = new JSONArray();
        for (EstimationItem item : items) {
            lines.put(new JSONObject().put("sMaterialName", item.materialName).put("sQuantity", item.quantity)
                    .put("sAmount", item.amount));
        }
        return lines;
    }

    public void loadEstimation() {
        JSONObject params = new JSONObject();
        try {
            params.put("sWO_WFO_ID", inboxData.woWfoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three lists are refilled before the adapters are notified and the totals drawn, so
        // the totals match the lines shown.
        AppHelper.loadDetails(this, "GetEstimationDetailsFromXML", params, response -> {
            failureId = response.getString("sFailureId");
            failureIdView.setText(failureId);
            dtcCodeView.setText(response.getString("sDTCCode"));
            dtcNameView.setText(response.getString("sDTCName"));
            documentView.setText(response.getString("sDocName"));
            readLines(response.getJSONArray("lstLabour"), labourItems);
            readLines(response.getJSONArray("lstMaterial"), materialItems);
            readLines(response.getJSONArray("lstSalvage"), salvageItems);
            labourAdapter.notifyDataSetChanged();
            materialAdapter.notifyDataSetChanged();
            salvageAdapter.notifyDataSetChanged();
            showTotals();
        });
    }

    /** Takes the picked document into the app's cache, where the upload reads it from. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_DOCUMENT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The cached copy is named after the last segment of the URI's path.
        String name = new File(uri.getPath()).getName();
        try {
            File document = AppHelper.copyToCache(this, uri, name);
            documentPath = document.getPath();
            documentView.setText(document.getName());
        } catch (Exception e) {
            // A failed copy leaves any earlier documentPath and displayed name in place.
            ProgressHelper.showAlert(this, e.toString(), "DTLMS");
        }
    }

    /** Sends the picked document (if any) to the FTP server under the failure's folder, then saves. */
    class DocumentUploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // With no picked document the result is "", which counts as a successful upload, so
            // the modification goes straight to the save.
            return documentPath.equals("") ? "" : AppHelper.uploadEstimationDoc(documentPath, failureId);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result means success, and the progress shown at the click stays up into
            // saveEstimation. A failure hides it and re-enables the button for another try.
            if (result.equals("")) {
                saveEstimation();
            } else {
                ProgressHelper.hideProgress();
                saveButton.setEnabled(true);
                ProgressHelper.showAlert(Declare_Detail_Estimation.this, "Document not uploaded: " + result, "DTLMS");
            }
        }
    }

    public void saveEstimation() {
        JSONObject params = new JSONObject();
        try {
            // The edited lines of all three groups go along with the workflow ids. sDocName is the
            // cached file's name, or "" when no document was picked.
            params.put("sWO_WFO_ID", inboxData.woWfoId).put("sWOA_ID", inboxData.woaId)
                    .put("sWoObjectId", inboxData.woId).put("sCrBy", AppHelper.userId)
                    .put("sOfficeCode", AppHelper.officeCode).put("sActionType", actionType)
                    .put("sApproveComments", comment.getText().toString())
                    .put("sDocName", documentPath.equals("") ? "" : new File(documentPath).getName())
                    .put("sDeviceId", AppHelper.getDeviceId(this))
                    .put("lstLabour", writeLines(labourItems)).put("lstMaterial", writeLines(materialItems))
                    .put("lstSalvage", writeLines(salvageItems));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppHelper.postForm(this, "SaveUpdateEstimation", params, true);
    }

    public void approveOrRejectEstimation() {
        // The button is disabled before the post so a second tap cannot send the action twice;
        // this method never re-enables it.
        saveButton.setEnabled(false);
        JSONObject params = new JSONObject();
        try {
            params.put("sWOId", inboxData.woId).put("sCrby", AppHelper.userId)
                    .put("sOfficeCode", AppHelper.officeCode).put("sApproveComments", comment.getText().toString())
                    .put("sActionType", actionType).put("sWO_WFO_ID", inboxData.woWfoId)
                    .put("sWOA_ID", inboxData.woaId).put("sDeviceId", AppHelper.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply shows as a toast whatever its status.
        AppHelper.post(this, "ApproveRejectActionPost", params, true, response ->
                Toast.makeText(Declare_Detail_Estimation.this, response.getString("Message"), Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, the up arrow included, acts as Back.
        onBackPressed();
        return true;
    }
}
