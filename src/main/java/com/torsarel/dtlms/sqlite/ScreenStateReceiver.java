/*
 * Tracks screen on/off broadcasts in static flags. When the screen turns on while the lock screen
 * is shown, it removes the stored id and OfficeCode preferences and starts the login activity in a
 * fresh task, so the user must sign in again.
 */
package com.torsarel.dtlms.sqlite;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torsarel.dtlms.activity.Login_RegisterActivity;

public class ScreenStateReceiver extends BroadcastReceiver {
	/**
	 * Static fields, so their values are shared across the process and kept between broadcasts.
	 */
	public static boolean screenOn = true;
	public static boolean isKeyguardLocked = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOn = true;
			// This is true while the lock screen restricts input, which is the case that forces a
			// new login.
			isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
			if (isKeyguardLocked)
			{

				SharedPreferences preferences = context.getSharedPreferences("mydata",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("id");
				editor.remove("OfficeCode");
				// commit writes synchronously, so the keys are gone before the login screen
				// starts.
				editor.commit();
				Intent loginIntent = new Intent(context.getApplicationContext(), Login_RegisterActivity.class);
				// NEW_TASK is needed because the receiver's context is not an activity.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The login screen replaces the existing task.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(loginIntent);



			}
		}
	}
}
