/*
 * Opens the invoice-view layout with screenshots blocked, then reads the stored office code and
 * user id, decrypting each into a field of this activity.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;

public class Declare_Detail_InvoiceView extends AppCompatActivity{

    String officeCode,userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_declare_detail_invoiceview);
        SharedPreferences sp = getSharedPreferences("mydata", MODE_PRIVATE);
        // Each read defaults to the field's current value, which is null at this point, so a
        // missing key passes null to decrypt.
        officeCode = sp.getString("OfficeCode", officeCode);
        officeCode = AppHelper.decrypt(officeCode);
        userId = sp.getString("id", userId);
        userId = AppHelper.decrypt(userId);

    }
}
