/*
 * Turns an exception into one row of TBLERRORLOG with the page, function, message, cause and full
 * stack trace. log is a second name for the same call.
 */
package com.torsarel.dtlms.app;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.torsarel.dtlms.sqlite.DbAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an exception to TBLERRORLOG; logging never throws, so a failing write (for instance
 * while the database is being upgraded) only reaches the system log.
 */
public class ErrorLogger {

    public static void logError(Context context, String page, String function, Exception exception) {
        // The trace is built before the try, so the fallback can still print it.
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        try {
            ContentValues values = new ContentValues();
            values.put("ERR_PAGE_NAME", page);
            values.put("ERR_FUNCTION", function);
            // String.valueOf stores the text "null" when an exception has no message or no cause.
            values.put("ERR_MESSAGE", String.valueOf(exception.getMessage()));
            values.put("ERR_CAUSE", String.valueOf(exception.getCause()));
            values.put("ERR_STACKTRACE", trace.toString());
            // A new adapter is opened for each logged error.
            DbAdapter db = new DbAdapter(context).open();
            db.insert(values, "TBLERRORLOG");
            db.close();
        } catch (Exception e) {
            Log.e("DTLMS", page + "." + function + ": " + trace);
        }
    }

    public static void log(Context context, String page, String function, Exception exception) {
        logError(context, page, function, exception);
    }
}
