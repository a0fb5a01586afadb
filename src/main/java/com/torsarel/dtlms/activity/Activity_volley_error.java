/*
 * Shows a full-screen error picture chosen from the "VolleyErrType" string extra of the launching
 * intent: "1" network error, "2" timeout, "3" or "4" server error. Any other value leaves the
 * image view as the layout defines it.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torsarel.dtlms.R;

public class Activity_volley_error extends AppCompatActivity {
    ImageView err_imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.volley_error_img);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        err_imageView=(ImageView)findViewById(R.id.err_image);
        Intent intent=getIntent();
        String errType=intent.getStringExtra("VolleyErrType");
        // The extra is compared as text, so the number 1 passed as an int extra would not match
        // here.
        if(errType.equals("1")){
            err_imageView.setImageDrawable(getResources().getDrawable(R.drawable.err_networkerror));
        }else if(errType.equals("2")){
            err_imageView.setImageDrawable(getResources().getDrawable(R.drawable.err_timedout));
        }else if(errType.equals("3")||errType.equals("4")){
            err_imageView.setImageDrawable(getResources().getDrawable(R.drawable.err_servererror));
        }

    }
}
