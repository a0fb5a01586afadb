/*
 * Collects the details of one DTr for an allotment, has the user photograph its name plate and SS
 * plate, and posts the details to the SaveInwardDetails service. Read-only fields are filled from
 * the launch intent and checked on save together with the typed fields. On a "1" status the
 * details are inserted into TBLNEWDTRINWARD and DtrSaveTask uploads the photos. On any other
 * status the latest local row is checked and its photos may be uploaded again. captureTag and the
 * two slot tags tie a camera result to its slot, while maxInwardId and dtrCode must be set before
 * DtrSaveTask runs.
 */
package com.torsarel.dtlms.activity.Inward_View;

import android.support.v7.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.viewimage;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ErrorLogger;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.sqlite.DbAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DTRDetailsActivity extends AppCompatActivity {

    /**
     * Typed inputs, read three times: by the save checks, by the JSON request and by the local row
     * insert.
     */
    EditText dtrCodeInput,dtrSerialInput,manufactureDateInput,lifeSpanInput,
            warrantyInput,oilCapacityInput,weightInput;
    /**
     * The first four are filled from intent extras and disabled in onCreate. oilTypeView offers
     * only names loaded from master data.
     */
    AutoCompleteTextView divisionView,makeView,capacityView,ratingView,oilTypeView;
    TextView allotmentNumberView;
    ImageView namePlateImage,ssPlateImage;
    Button namePlateUploadButton,ssPlateUploadButton,saveButton;
    Intent launchIntent;
    ArrayAdapter<String> oilTypeAdapter;
    Uri photoUri;
    CardView namePlateCard,ssPlateCard;

    /**
     * A tap sets one slot's tag to its prefix plus the current milliseconds and copies it into
     * captureTag. onActivityResult compares captureTag with both slot tags to find which image
     * arrived. For example, "NamePlate123" matches only namePlateTag.
     */
    String namePlateTag="",ssPlateTag="",captureTag="";
    /**
     * Folder under external storage where each capture and its compressed copy are written.
     */
    public String imageFolder="TcAllotment";
    /**
     * Both slots use this single request code, so only captureTag tells their results apart.
     */
    public int captureRequestCode=0;
    /**
     * Empty until a capture succeeds for that slot, and save refuses while either is empty. These
     * fields feed the checks and the local row, while the previews read the AppHelper copies.
     */
    String namePlatePath="",ssPlatePath="";
    /**
     * Passed as the type argument of the photo upload.
     */
    String tcAllotmentType="TcAllotment";
    /**
     * Code the photo upload files under. It is set from the input after an insert, or from the
     * latest row on the retry path.
     */
    String dtrCode="";
    String allotmentNumber,dispatchNumber,divisionName,makeName,capacityText,ratingText;
    /**
     * saveStatus and saveMessage come from the service response. maxInwardId is the local row
     * whose photos are uploaded, and saveResult holds the upload's returned text.
     */
    String makeId,divisionId,starRateId,storeId,saveStatus,saveMessage,maxInwardId,saveResult="";

    /**
     * Created in DtrSaveTask.onPreExecute and dismissed when the upload finishes.
     */
    private ProgressDialog progressDialog = null;
    List<String> oilTypes = new ArrayList<>();


    /**
     * Binds views, fills the fixed fields from intent extras, loads oil types and wires every
     * listener. All steps share one try block, so any exception is logged and the rest of the
     * setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtrdetails);
        try
        {
            divisionView=findViewById(R.id.txtDivision);
            makeView=findViewById(R.id.txtDtr_Make);
            capacityView=findViewById(R.id.txtCapacity);
            ratingView=findViewById(R.id.txtRating);
            dtrCodeInput=findViewById(R.id.txtDtr_code);
            dtrSerialInput=findViewById(R.id.txtDtr_Srl_No);
            manufactureDateInput=findViewById(R.id.txtManufacturing_date);
            lifeSpanInput=findViewById(R.id.txtDtr_Life_Span);
            warrantyInput=findViewById(R.id.txtWarranty);
            oilCapacityInput=findViewById(R.id.txtOil_Capacity);
            weightInput=findViewById(R.id.txtDtr_Weight);
            allotmentNumberView=findViewById(R.id.Altmnt_Number);
            namePlateImage=findViewById(R.id.imgNamePlate);
            ssPlateImage=findViewById(R.id.imgSSPlate);
            namePlateUploadButton=findViewById(R.id.btnNameplateUpload);
            ssPlateUploadButton=findViewById(R.id.btnSSPlateUpload);
            saveButton=findViewById(R.id.btnSave);
            namePlateCard=findViewById(R.id.namePlateClick);
            ssPlateCard=findViewById(R.id.ssPlateClick);
            oilTypeView=findViewById(R.id.autoTypeofOil);

            // These ids and the dispatch number are not shown on screen; saveDtrDetails sends them
            // to the service unchanged.
            launchIntent=getIntent();
            allotmentNumber=launchIntent.getStringExtra("Allotment_Number");
            allotmentNumberView.setText(allotmentNumber);
            dispatchNumber=launchIntent.getStringExtra("Dispatch_Number");
            makeId=launchIntent.getStringExtra("Make_Id");
            divisionId=launchIntent.getStringExtra("Division_Id");
            starRateId=launchIntent.getStringExtra("Starrate_Id");
            storeId=launchIntent.getStringExtra("Store_Id");

            // Display names only; the service receives the matching ids read above.
            divisionName=launchIntent.getStringExtra("Division_Name");
            makeName=launchIntent.getStringExtra("Make_Name");
            capacityText=launchIntent.getStringExtra("Capacity");
            ratingText=launchIntent.getStringExtra("Rating");

            divisionView.setText(divisionName);
            makeView.setText(makeName);
            capacityView.setText(capacityText);
            ratingView.setText(ratingText);

            // Disabled so the intent values cannot be edited. The save checks still reject them if
            // an extra was blank or the text "null".
            divisionView.setEnabled(false);
            makeView.setEnabled(false);
            capacityView.setEnabled(false);
            ratingView.setEnabled(false);

            // Cleared so the preview listeners report no image until a capture on this screen sets
            // the paths again.
            AppHelper.namePlatePath="";
            AppHelper.ssPlatePath="";

            // Each value falls back to the current AppHelper value when the key is absent, then
            // goes through AppHelper.decrypt. They are later sent as sCrby, sLocationID and
            // sOfficeCode.
            SharedPreferences sharedPreferences=this.getSharedPreferences("mydata", Context.MODE_PRIVATE);
            AppHelper.officeCode=sharedPreferences.getString("OfficeCode",AppHelper.officeCode);
            AppHelper.officeCode=AppHelper.decrypt(AppHelper.officeCode);
            AppHelper.roleId=sharedPreferences.getString("RoleId",AppHelper.roleId);
            AppHelper.roleId=AppHelper.decrypt(AppHelper.roleId);

            // Reset the VM policy so file:// camera URIs can be passed to other apps
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The manufacturing date is filled through a picker attached by AppHelper.
            AppHelper.attachDatePicker(DTRDetailsActivity.this,manufactureDateInput);

            DbAdapter dbAdapter = new DbAdapter(DTRDetailsActivity.this);
            dbAdapter.open();
            // Names of master data rows of type 'OT'. The adapter is closed right after, because
            // only the list is kept.
            oilTypes = dbAdapter.queryList("SELECT MD_NAME FROM TBLMASTERDATA WHERE MD_TYPE='OT'");
            dbAdapter.close();
            // With an empty list a warning is shown and onCreate returns here, so none of the
            // capture, preview or save listeners below are attached.
            if(oilTypes.size() > 0){
                oilTypeAdapter = new ArrayAdapter<String>(DTRDetailsActivity.this, R.layout.popuplayout, oilTypes);
                // A threshold of 1 lets the list filter from the first character. The listeners
                // below open the list without any typing.
                oilTypeView.setThreshold(1);
                oilTypeView.setAdapter(oilTypeAdapter);
                oilTypeView.setTextColor(Color.parseColor("#000000"));
                // TYPE_NULL suppresses the soft keyboard. The oil type can then only be picked
                // from the dropdown.
                oilTypeView.setInputType(InputType.TYPE_NULL);
                // Gaining focus opens the list at once, because the keyboard is suppressed.
                oilTypeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            oilTypeView.showDropDown();
                        }
                    }
                });
                // Returning false lets the view's own touch handling continue after the list is
                // shown.
                oilTypeView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        oilTypeView.showDropDown();
                        return false;
                    }
                });
            }else{
                ProgressHelper.showWarning(DTRDetailsActivity.this,"These Data Missing (TypeOfOil),Please Sync Master Data","DTLMS");
                return;
            }

            // Each tap makes a fresh name plate tag, so every capture goes to a new file. The card
            // listener below does the same.
            namePlateUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    namePlateTag="NamePlate"+System.currentTimeMillis();
                    captureTag=namePlateTag;
                    captureImage(namePlateTag);
                }
            });

            // Same as the name plate flow, but for the SS plate slot with its own prefix.
            ssPlateUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ssPlateTag="SSPlate"+System.currentTimeMillis();
                    captureTag=ssPlateTag;
                    captureImage(ssPlateTag);
                }
            });

            namePlateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    namePlateTag="NamePlate"+System.currentTimeMillis();
                    captureTag=namePlateTag;
                    captureImage(namePlateTag);
                }
            });

            ssPlateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ssPlateTag="SSPlate"+System.currentTimeMillis();
                    captureTag=ssPlateTag;
                    captureImage(ssPlateTag);
                }
            });

            namePlateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (AppHelper.namePlatePath.length() != 0) {
                            Intent intent = new Intent(getBaseContext(), viewimage.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("URL", "file://" + AppHelper.namePlatePath);
                            intent.putExtra("TITLE", "Testing");
                            getApplicationContext().startActivity(intent);
                        } else {
                            Toast.makeText(DTRDetailsActivity.this, "No image uploaded to preview!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same preview for the SS plate, driven by AppHelper.ssPlatePath.
            ssPlateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (AppHelper.ssPlatePath.length() != 0) {
                            Intent intent = new Intent(getBaseContext(), viewimage.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("URL", "file://" + AppHelper.ssPlatePath);
                            intent.putExtra("TITLE", "Testing");
                            getApplicationContext().startActivity(intent);
                        } else {
                            Toast.makeText(DTRDetailsActivity.this, "No image uploaded to preview!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Checks run in a fixed order, and only the first failing field gets focus and a
            // toast. A value counts as missing when its trimmed text is empty or the literal
            // "null". For example, a blank serial number stops the save there even if later fields
            // are also blank.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.hideKeyboard(DTRDetailsActivity.this,view);
                    if(dtrCodeInput.getText().toString().trim().equals("null")||dtrCodeInput.getText().toString().trim().equals(""))
                    {
                        dtrCodeInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter DTr Code",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(dtrSerialInput.getText().toString().trim().equals("null")||dtrSerialInput.getText().toString().trim().equals(""))
                    {
                        dtrSerialInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter Valid DTr serial No",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(divisionView.getText().toString().trim().equals("null")||divisionView.getText().toString().trim().equals(""))
                    {
                        divisionView.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"No Division",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(makeView.getText().toString().trim().equals("null")||makeView.getText().toString().trim().equals(""))
                    {
                        makeView.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"No DTr Make",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(capacityView.getText().toString().trim().equals("null")||capacityView.getText().toString().trim().equals(""))
                    {
                        capacityView.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"No Capacity",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(ratingView.getText().toString().trim().equals("null")||ratingView.getText().toString().trim().equals(""))
                    {
                        ratingView.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"No Rating",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(manufactureDateInput.getText().toString().trim().equals("null")||manufactureDateInput.getText().toString().trim().equals(""))
                    {
                        manufactureDateInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter valid Manufacturing Date",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(lifeSpanInput.getText().toString().trim().equals("null")||lifeSpanInput.getText().toString().trim().equals(""))
                    {
                        lifeSpanInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter Life Span",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(warrantyInput.getText().toString().trim().equals("null")||warrantyInput.getText().toString().trim().equals(""))
                    {
                        warrantyInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter Valid warranty Period",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(oilCapacityInput.getText().toString().trim().equals("null")||oilCapacityInput.getText().toString().trim().equals("")||oilCapacityInput.getText().toString().trim().startsWith(".")||oilCapacityInput.getText().toString().trim().contains(".."))
                    {
                        oilCapacityInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter Valid Oil Capacity",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(weightInput.getText().toString().trim().equals("null")||weightInput.getText().toString().trim().equals("")||weightInput.getText().toString().trim().startsWith(".")||weightInput.getText().toString().trim().contains(".."))
                    {
                        weightInput.requestFocus();
                        Toast.makeText(DTRDetailsActivity.this,"Enter Valid Weight of DTr",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(namePlatePath.length()==0) {

                        Toast.makeText(DTRDetailsActivity.this, "Upload Name Plate Photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if(ssPlatePath.length()==0) {
                        Toast.makeText(DTRDetailsActivity.this, "Upload SS Plate Photo", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if(oilTypeView.getText().toString().trim().equals(null)||oilTypeView.getText().toString().trim().equals("")||oilTypeView.getText().toString().trim().equals("null")) {
                        Toast.makeText(DTRDetailsActivity.this, "Select Type of Oil", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    {
                        saveDtrDetails();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","onCreate",ex);
        }
    }

    /**
     * Points the camera at <external storage>/TcAllotment/<fileName>.jpg and keeps that URI in
     * photoUri for onActivityResult. For example, "SSPlate123" becomes
     * .../TcAllotment/SSPlate123.jpg. Each call overwrites photoUri, so only the latest capture is
     * tracked.
     */
    private void captureImage(String fileName)
    {
        //create new Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/"+imageFolder+"/",fileName+".jpg"));
        // With EXTRA_OUTPUT the camera writes the full image to the file rather than returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, captureRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == captureRequestCode) {
                    Bitmap bitmap = null;
                    InwardImageSaver imageSaver = new InwardImageSaver(this);
                    try {

                        // The bitmap is decoded from the camera file just for display in the
                        // slot's ImageView.
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), photoUri);
                        // The tags differ by prefix, so at most one of the two blocks runs.
                        // compressImage is given quality 100 and a target of the same folder and
                        // file name as the source, and the resulting path is stored both locally
                        // and in AppHelper.
                        if (captureTag.equals(namePlateTag)) {
                            imageSaver.compressImage(100, photoUri.getPath(),
                                    Environment.getExternalStorageDirectory()+"/"+imageFolder, namePlateTag+".jpg", null);
                            namePlateImage.setImageBitmap(bitmap);
                            namePlatePath=Environment.getExternalStorageDirectory()+"/"+imageFolder+"/"+namePlateTag+".jpg";
                            AppHelper.namePlatePath=namePlatePath;
                        }

                        if (captureTag.equals(ssPlateTag)) {
                            imageSaver.compressImage(100, photoUri.getPath(),
                                    Environment.getExternalStorageDirectory()+"/"+imageFolder, ssPlateTag+".jpg", null);
                            ssPlateImage.setImageBitmap(bitmap);
                            ssPlatePath=Environment.getExternalStorageDirectory()+"/"+imageFolder+"/"+ssPlateTag+".jpg";
                            AppHelper.ssPlatePath=ssPlatePath;
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","onActivityResult",e);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","onActivityResult",ex);
                if(ex.getMessage()!=null) {
                    String error=ex.getMessage();
                }

            }
        }
    }

    /**
     * Checks the network, shows a progress indicator, resolves the oil type id, then posts the
     * form as JSON. All further work happens in the Volley callbacks.
     */
    private void saveDtrDetails()
    {
        if(!AppHelper.isNetworkAvailable(this)){
            AppHelper.showSnackbar(DTRDetailsActivity.this, AppHelper.noInternetMessage);
            return;
        }
        ProgressHelper.showProgress(this);
        String saveUrl=AppHelper.serviceUrl+"SaveInwardDetails/";
        // Spaces in the service URL are percent-encoded as %20 before the request is built.
        saveUrl=saveUrl.replaceAll(" ","%20");
        // An empty id means the chosen oil name has no master data row. The indicator is then
        // hidden and the save stops before any request.
        final String typeOfOilId=AppHelper.getMasterDataId(DTRDetailsActivity.this,oilTypeView.getText().toString().trim());
        if(typeOfOilId.equals("")){
            ProgressHelper.hideProgress();
            ProgressHelper.showWarning(DTRDetailsActivity.this,"These Data Missing (TypeOfOil),Please Sync Master Data","DTLMS");
            return;
        }
        // Keys are the names the service reads. Purchase date, purchase number and supplier come
        // from AppHelper rather than this screen, and the office code fills both sLocationID and
        // sOfficeCode.
        Map<String,String> saveMap=new HashMap<String,String>();
        saveMap.put("sAllotementNumber",allotmentNumberView.getText().toString());
        saveMap.put("sTcCode",dtrCodeInput.getText().toString());
        saveMap.put("sTcSerialNo",dtrSerialInput.getText().toString());
        saveMap.put("sCapacity",capacityView.getText().toString());
        saveMap.put("sManufactureDate",manufactureDateInput.getText().toString());
        saveMap.put("sLifeSpan",lifeSpanInput.getText().toString());
        saveMap.put("sWarrenty",warrantyInput.getText().toString());
        saveMap.put("sOilCapacity",oilCapacityInput.getText().toString());
        saveMap.put("sTcWeight",weightInput.getText().toString());
        saveMap.put("sPurchaseDate",AppHelper.purchaseDate);
        saveMap.put("sPurchaseNumber",AppHelper.purchaseNumber);
        saveMap.put("sDispatchNumber",dispatchNumber);
        saveMap.put("sSupplierID",AppHelper.supplierId);
        saveMap.put("sMakeID",makeId);
        saveMap.put("sDivisionID",divisionId);
        saveMap.put("sStarRateID",starRateId);
        saveMap.put("sStoreID",storeId);
        saveMap.put("sCrby",AppHelper.roleId);
        saveMap.put("sLocationID",AppHelper.officeCode);
        saveMap.put("sOfficeCode",AppHelper.officeCode);
        saveMap.put("sClientIp",AppHelper.getDeviceId(DTRDetailsActivity.this));
        saveMap.put("sTcOilType",typeOfOilId);
        JSONObject saveObject=new JSONObject(saveMap);

        // Volley delivers this callback on the main thread. The response must carry string Message
        // and Status fields, or the JSONException branch below runs.
        final JsonObjectRequest saveRequest=new JsonObjectRequest(Request.Method.POST, saveUrl, saveObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    saveMessage = response.getString("Message");
                    saveStatus = response.getString("Status");
                     // Any status other than "1" leads to a check of the most recent local row,
                     // not to an insert.
                     if (!saveStatus.equals("1"))
                    {
                        DbAdapter dbAdapter=new DbAdapter(DTRDetailsActivity.this);
                        dbAdapter.open();
                        maxInwardId=dbAdapter.queryFirst("SELECT MAX(_id) FROM TBLNEWDTRINWARD");
                        // The selected comparison yields 1 when that row has data synced but
                        // photos not yet synced, and 0 otherwise.
                        String sqlStatement = "SELECT DATA_SYNED_FLAG = '1' AND PHOTO_SYNED_FLAG='0' FROM TBLNEWDTRINWARD WHERE _id = '"+maxInwardId+"'";
                        String syncData = dbAdapter.queryFirst(sqlStatement);
                        dtrCode = dbAdapter.queryFirst("SELECT DTR_CODE FROM TBLNEWDTRINWARD WHERE _id = (SELECT MAX(_id) FROM TBLNEWDTRINWARD)");
                        dbAdapter.close();
                        // A result of "0" or an empty string only shows the server message. Any
                        // other result re-runs the photo upload for that row using maxInwardId and
                        // the dtrCode read above.
                        if((syncData.equals("0"))||(syncData.equals(""))){
                            ProgressHelper.hideProgress();
                            ProgressHelper.showAlert(DTRDetailsActivity.this,saveMessage,"DTLMS");
                        }else{
                            // On this path the upload uses the code of that row (read above),
                            // not the input's.
                            DtrSaveTask dtrSaveTask=new DtrSaveTask();
                            dtrSaveTask.execute();
                        }
                        return;
                    } else
                    {
                        // Status "1" stores the form locally with DATA_SYNED_FLAG 1, reads
                        // MAX(_id) back as the new row's id, then uploads the photos. dtrCode and
                        // maxInwardId must both be set before DtrSaveTask executes, because it
                        // reads them.
                        DbAdapter dbAdapter=new DbAdapter(DTRDetailsActivity.this);
                        dbAdapter.open();
                        try
                        {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("ALLOTMENT_NUMBER", allotmentNumberView.getText().toString());
                            contentValues.put("DTR_CODE", dtrCodeInput.getText().toString());
                            contentValues.put("DTR_SERIAL_NO", dtrSerialInput.getText().toString());
                            contentValues.put("DIVISION", divisionView.getText().toString());
                            contentValues.put("DTR_MAKE", makeView.getText().toString());
                            contentValues.put("CAPACITY", capacityView.getText().toString());
                            contentValues.put("RATING", ratingView.getText().toString());
                            contentValues.put("MAUNF_DATE", manufactureDateInput.getText().toString());
                            contentValues.put("DTR_LIFE_SPAN", lifeSpanInput.getText().toString());
                            contentValues.put("WARR_PERIOD", warrantyInput.getText().toString());
                            contentValues.put("OIL_CAP", oilCapacityInput.getText().toString());
                            contentValues.put("WEIGHT_DTR", weightInput.getText().toString());
                            contentValues.put("NAMEPLATE_PHOTO_PATH", namePlatePath);
                            contentValues.put("SS_PLATE_PHOTO_PATH", ssPlatePath);
                            // Only the data flag is set here; the photo flag is not written by
                            // this screen.
                            contentValues.put("DATA_SYNED_FLAG",1);

                            // Insert it into the database.
                            dbAdapter.insert(contentValues,"TBLNEWDTRINWARD");
                            dbAdapter.close();
                            DbAdapter lastRowAdapter=new DbAdapter(DTRDetailsActivity.this);
                            lastRowAdapter.open();
                            // MAX(_id) is taken as the id of the row inserted just above.
                            maxInwardId=lastRowAdapter.queryFirst("SELECT MAX(_id) FROM TBLNEWDTRINWARD");
                            lastRowAdapter.close();
                            dtrCode=dtrCodeInput.getText().toString();
                            DtrSaveTask dtrSaveTask=new DtrSaveTask();
                            dtrSaveTask.execute();
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","SaveDTrDetails",e);
                        }
                    }
                } catch (JSONException e) {
                    ProgressHelper.hideProgress();
                    ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","SaveDTrDetails",e);
                    ProgressHelper.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP failures hide the indicator and show the error text. No local row
            // is written on this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.hideProgress();
                ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","SaveDTrDetails",error);
                ProgressHelper.showAlert(DTRDetailsActivity.this,error.toString(),"DTLMS");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };

        // The request goes to the app-wide queue from AppController. The method returns at once
        // with the progress indicator still showing.
        AppHelper.applyNoRetryPolicy(saveRequest);
        AppController.getInstance().addToRequestQueue(saveRequest);
    }

    /**
     * Uploads the photos of row maxInwardId under dtrCode. The dialog appears on the main thread
     * before the upload, the upload runs on a worker thread, and the outcome is reported back on
     * the main thread.
     */
    private class DtrSaveTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try
            {
                // Reset first, so an exception in the upload leaves an empty result rather than
                // one from an earlier run.
                saveResult="";
                saveResult=AppHelper.uploadNamePlatePhotos(DTRDetailsActivity.this,tcAllotmentType,dtrCode,maxInwardId);
            }
            catch (Exception e)
            {
                ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","doInBackground",e);
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DTRDetailsActivity.this, "", "Please wait, while we process your request..");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {

            try
            {
                progressDialog.dismiss();
                // A result starting with "Error" shows a plain alert. Otherwise the alert opens
                // InwardViewActivity with the dispatch and allotment numbers, and both show the
                // upload result and server message joined by "/".
                if(saveResult.startsWith("Error")){
                    ProgressHelper.showAlert(DTRDetailsActivity.this, saveResult+"/"+saveMessage, "DTLMS");

                }else{
                    ProgressHelper.showAlertAndOpen(DTRDetailsActivity.this, saveResult+"/"+saveMessage, "DTLMS",InwardViewActivity.class,dispatchNumber,allotmentNumberView.getText().toString());
                }
                // Hides the indicator shown in saveDtrDetails, which stays up until the upload
                // finishes.
                ProgressHelper.hideProgress();

            }
            catch (Exception e)
            {
                progressDialog.dismiss();
                ErrorLogger.log(DTRDetailsActivity.this,"DTRDetailsActivity","onPostExecute",e);
                if(e.getMessage()!=null) {
                    String error=e.getMessage();
                }
            }


        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
