/*
 * Shows the R.layout.main layout, finds its demot text view and creates a DtlmsDatabaseHelper on
 * this activity's context.
 */
package com.torsarel.dtlms.sqlite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torsarel.dtlms.R;

public class AndroidSQLiteTutorialActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TextView demoText = (TextView) findViewById(R.id.demot);

        DtlmsDatabaseHelper db = new DtlmsDatabaseHelper(this);
    }
}
