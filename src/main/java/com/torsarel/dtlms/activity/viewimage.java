package com.torsarel.dtlms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import b.e.a.b.c_2;
import b.e.a.b.d;
import b.e.a.b.e;
import b.e.a.b.o.a_2;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Inward_View.ImageFadeListener;
import com.torsarel.dtlms.app.ErrorLogger;

@SuppressWarnings("deprecation")
public class viewimage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.viewimage);
            Bundle bun = getIntent().getExtras();
            setTitle(bun.getString("TITLE"));
            String sImg = bun.getString("URL");
            ImageView imgLogo = (ImageView) findViewById(R.id.imFinal);
            c_2.b_2 builder = new c_2.b_2();
            builder.c(R.drawable.ic_stub);
            builder.a(R.drawable.ic_empty);
            builder.b(R.drawable.ic_error);
            builder.a(true);
            builder.b(true);
            builder.c(true);
            builder.a(new b.e.a.b.l.c_2(20));
            displayOptions = builder.a();

            e.b_2 builder1 = new e.b_2(this);
            builder1.a(displayOptions);
            e config1 = builder1.a();
            d.b().a(config1);
            d.b().a(sImg, imgLogo, displayOptions, imageListener);
        } catch (Exception exp) {
            ErrorLogger.logError(this, "viewimage", "onCreate", exp);
            String serror = (exp.getMessage() == null) ? "Exception raised is null" : exp.getMessage();
            Toast.makeText(getApplicationContext(), serror, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    c_2 displayOptions;
    a_2 imageListener;

    public viewimage() {
        d.b();
        imageListener = new ImageFadeListener();
    }
}
