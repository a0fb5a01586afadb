/*
 * Static helpers and shared static fields that the app's screens call directly. loadMasterData
 * posts the session's office code and role id to the service and replaces the local master tables
 * with the reply. It then writes the TBLMASTERSYNC marker that isMasterDataSynced reads, while
 * getMissingDataMessage and the resolve and lookup methods read those same tables back. post,
 * loadDetails and postForm share one Volley pattern: queue a JSON POST, take down the
 * ProgressHelper dialog in both listeners, and send failures to showVolleyError. The FTP methods
 * build remote folders level by level with the connection settings held here. encrypt and decrypt
 * derive one AES key through buildAesKey.
 */
package com.torsarel.dtlms.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.Activity_volley_error;
import com.torsarel.dtlms.sqlite.DbAdapter;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member, including the nested types, is static, so the public
 * fields here act as app-wide session and configuration values that any screen can read or
 * overwrite.
 */
public class AppHelper {

	/**
	 * Asks the PackageManager for this app's own package; any exception leaves the version as the
	 * empty string.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 version = pInfo.versionName;
		} catch (Exception e) {
			if(e.getMessage()!=null)
		 	e.getMessage();
			else
			version = "";
			
		} 
		return version;
	}
	 
	/**
	 * Left-pads only values below 10, so 7 gives "07" and 12 gives "12"; larger values pass
	 * unchanged, which is why a year like 2024 can go through it and still give "2024".
	 */
	public static String padTwoDigits(int inputValue) {
		String returnValue = "";
		if (inputValue < 10) {
			returnValue = "0" + String.valueOf(inputValue);
		} else {
			returnValue = String.valueOf(inputValue);
		}
		return returnValue;
	}
	
	/**
	 * Shared formatter that DatePickerFragment rebuilds from dateFormatPattern before each use, so
	 * the text it parses and the text it writes follow the same day/month/four-digit-year layout.
	 */
	public static SimpleDateFormat dateFormat;
	public static String dateFormatPattern = "dd/MM/yyyy";
	
	/**
	 * Base address for every JSON call; endpoint names are appended followed by a slash, as in
	 * serviceUrl + "LoadMasterData/".
	 */
	public static String serviceUrl= "http://service.example:2025/SvcDTLMS.svc/";
	 
	 /**
	  * FTP host, port, user and password used by every upload and download method below; each
	  * method opens its own connection with them.
	  */
	 public static String ftpHost = "203.0.113.10";

	/**
	 * Top remote folder under which uploadNamePlatePhotos files photos by node and DTC id.
	 */
	public static String ftpRootFolder = "DTLMS_LIVE";

	public static String ftpUser = "FTP_USER";

	public static String ftpPassword = "YOUR_FTP_PASSWORD";

	public static int ftpPort = 21 ;
	
	public static int maxPageSize = 50;

	public static String firstPreviousRow = "0";

	public static String firstNextRow = "75";

	public static int maxRetryCount = 5;

	public static boolean flag;
	
	/**
	 * Snackbar text for failures with no specific message; showVolleyError appends "!" for server
	 * errors and "!!" for network errors so the two can be told apart on the entry screens.
	 */
	public static String genericError = "Something is not right here try again later"; 
	
	/**
	 * Returns the MD_ID whose MD_NAME matches exactly. Single quotes are doubled so a name like
	 * O'Neil stays inside the SQL literal, and String.valueOf turns a null name into the text
	 * "null" rather than throwing.
	 */
	public static String getMasterDataId(Activity activity, String masterdataName) {
		DbAdapter db = new DbAdapter(activity);
		db.open();
		String masterid = "";
		masterid = db.queryFirst("SELECT MD_ID FROM TBLMASTERDATA WHERE MD_NAME='"
				+ String.valueOf(masterdataName).replace("'", "''") + "' ");
		db.close();
		if (masterid.equals(""))
			return "";
		else
			return masterid;
	}

	/**
	 * Looks up in either direction: a non-empty name gives its SCHM_ID, an empty name gives the
	 * SCHM_NAME for id. name must not be null because its length is read first. When nothing
	 * matches, the user is told to sync master data and "" comes back.
	 */
	public static String resolveSchemeValue(Activity activity, String name, String id) {
		DbAdapter db = new DbAdapter(activity);
		db.open();
		String schemeValue = "";
		if(name.length() > 0)
		schemeValue = db.queryFirst("SELECT " + "SCHM_ID"
				+ " FROM TBLDTCSCHEME WHERE " + "SCHM_NAME" + "='"
				+ name.replace("'", "''") + "' ");
		else
		schemeValue = db.queryFirst("SELECT " + "SCHM_NAME"
				+ " FROM TBLDTCSCHEME WHERE " + "SCHM_ID" + "='"
				+ String.valueOf(id).replace("'", "''") + "' ");
		db.close();
		if (schemeValue.equals("")) {
			ProgressHelper.showAlertDialog(activity,
					"Data Missing,Please Sync Master Data", "DTLMS");
			return "";
		}
		else
			return schemeValue;
	}
	
	
	public static String responseMessage = "";
	public static String responseStatus = "";
	public static String apkFileName  = "DTLMS.apk";

	/**
	 * Folder under external storage that the FTP download methods create and write into.
	 */
	public static String appFolderName  = "DTLMS";

	public static String purchaseDate  = "";

	public static String purchaseNumber  = "";

	public static String supplierId = "";
	
	public static int pageLimit = 20; 

	public static String namePlatePath = "";

	public static String ssPlatePath = "";

	public static String actionType = "";

	public static String rejectApproveRef = "";

	public static String noInternetMessage = "No Internet Connection!";

	/**
	 * Session values; loadMasterData posts officeCode and roleId and then overwrites each field
	 * with its decrypted text.
	 */
	public static String officeCode = "";

	public static String userId = "";

	public static String roleId = "";

	/** Sent as sRoleType with the approved inbox list. */
	public static String roleType;

	public static String roleName = "";

	/** Raised by a date dialog's OK button, taken back by the date listener it lets through. */
	public static boolean dateOkPressed;
	
	/**
	 * Pulls all master lists in one POST and rebuilds the local tables from them. showResult equal
	 * to 1 adds a toast that checks the stored master rows against the count received.
	 */
	public static void loadMasterData(final Activity activity,
			final int showResult) {
		ProgressHelper.show(activity);
		Map<String, String> params = new HashMap<String, String>();
		 
		String url = serviceUrl+"LoadMasterData/";
		// Each value is put into the form before its field is replaced, so the request carries the
		// text as stored at call time. Afterwards the field holds the decrypted text, or "" when
		// decrypt fails.
		params.put("sOfficeCode", officeCode);
		officeCode = decrypt(officeCode);
		params.put("sRoleId", roleId);
		roleId = decrypt(roleId);
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, url, new JSONObject( params ),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						DbAdapter db = new DbAdapter(
								activity);
						try {
							// The dialog comes down before parsing, so it closes even when the
							// reply is malformed; the catch dismisses it again.
							ProgressHelper.dismiss();
							db.open();
							// All four arrays are fetched before any table is touched, so a reply
							// missing one of these keys throws here and leaves every local table
							// as it was.
							JSONArray masterDataArray = jsonObject
									.getJSONArray("lstMasterData");
							JSONArray schemeArray = jsonObject
									.getJSONArray("lstSchemeNames");
							JSONArray repairerArray = jsonObject
									.getJSONArray("lstRepairer");
							JSONArray businessObjectArray = jsonObject
									.getJSONArray("lstBusinessObject");
							// A table is cleared and refilled only when the server sends at least
							// one row; an empty array keeps the old rows. A missing field in any
							// element throws after the delete, leaving that table holding only the
							// rows inserted so far.
							if (masterDataArray.length() > 0) {
								db.deleteRows("TBLMASTERDATA");
								for(int cnt = 0;cnt<masterDataArray.length();cnt++)
								{
									 JSONObject json = masterDataArray.getJSONObject(cnt);
									 ContentValues values = new ContentValues();
									 values.put("MD_SLNO",
												json.getString("MD_SLNO"));
										values.put("MD_ID",
												json.getString("MD_ID"));
										values.put("MD_NAME",
												json.getString("MD_NAME"));
										values.put("MD_TYPE",
												json.getString("MD_TYPE"));
										values.put("MD_COMM_ACCCODE",
												json.getString("MD_COMM_ACCCODE"));
										values.put("MD_DECOMM_ACCCODE",
												json.getString("MD_DECOMM_ACCCODE"));
										values.put("MD_ENHANCE_ACCCODE",
												json.getString("MD_ENHANCE_ACCCODE"));
										db.insert(values,
												"TBLMASTERDATA");
										
								}
								
							}
							if (schemeArray.length() > 0) {
								db.deleteRows("TBLDTCSCHEME");
								for(int cnt = 0;cnt<schemeArray.length();cnt++)
								{
									 JSONObject json = schemeArray.getJSONObject(cnt);
									 ContentValues values = new ContentValues();
									 // The scheme list uses different key names from the table
									 // columns: sSchemeid maps to SCHM_ID, sSchemeName to
									 // SCHM_NAME and sSchemeAccCode to SCHM_ACCCODE.
									 values.put("SCHM_ID",
												json.getString("sSchemeid"));
									 values.put("SCHM_NAME",
												json.getString("sSchemeName"));
									 values.put("SCHM_ACCCODE",
												json.getString("sSchemeAccCode"));
									 db.insert(values,
												"TBLDTCSCHEME");
								}
							}
							if (repairerArray.length() > 0) {
								db.deleteRows("TBLTRANSREPAIRER");
								for(int cnt = 0;cnt<repairerArray.length();cnt++)
								{
									 JSONObject json = repairerArray.getJSONObject(cnt);
									 ContentValues values = new ContentValues();
									 values.put("TR_ID",
												json.getString("sRepairerId"));
									 values.put("TR_NAME",
												json.getString("sRepairerName"));
									 values.put("TR_STATUS",
												json.getString("sRepairerStatus"));
									 values.put("TR_OFFICECODE",
												json.getString("sRepairerOfficeCode"));
									 db.insert(values,
												"TBLTRANSREPAIRER");
								}
							}
							if (businessObjectArray.length() > 0) {
								db.deleteRows("TBLBUSINESSOBJECT");
								for (int cnt = 0; cnt < businessObjectArray.length(); cnt++) {
									JSONObject json = businessObjectArray.getJSONObject(cnt);
									ContentValues values = new ContentValues();
									values.put("BO_ID", json.getString("BO_ID"));
									values.put("BO_FORMNAME",
											json.getString("BO_FORMNAME"));
									values.put("BO_NAME",
											json.getString("BO_NAME"));
									values.put("BO_CRBY",
											json.getString("BO_CRBY"));
									db.insert(values, "TBLBUSINESSOBJECT");
								}
							}
							// The marker is cleared and rewritten as a single "YES" row on every
							// reply that parses, even when all four arrays were empty;
							// isMasterDataSynced checks for that value.
							db.deleteRows(
									"TBLMASTERSYNC");
							db
									.executeSafe("INSERT INTO TBLMASTERSYNC VALUES ('"
											+ "YES" + "')");
							if (showResult == 1) {
								Toast toast;
								// Success means the stored master row count equals the array
								// length. For example, 40 sent and 40 stored gives the success
								// toast. An empty array leaves the old rows, say 40, against a
								// length of 0, which gives the failure toast.
								if (Integer.parseInt(db
										.queryFirst("SELECT COUNT(*) FROM TBLMASTERDATA")) == masterDataArray
										.length())
									toast = Toast
											.makeText(
													activity,
													"Master Data Synced Successfully",
													Toast.LENGTH_SHORT);
								else
									toast = Toast
											.makeText(
													activity,
													"Master Data Synced Failed",
													Toast.LENGTH_SHORT);
								toast.show();
							}
							db.close();

						} catch (JSONException e) {
							// JSON failures close the database and show the parser's message in an
							// error dialog instead of a toast.
							db.close();
							ProgressHelper.dismiss();
							ProgressHelper.showErrorDialog(activity,
									e.getMessage(), "DTLMS");
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ProgressHelper.dismiss();
						showVolleyError(volleyError, activity);

					}

				});
		// One retry with a 15-second timeout; see applyRetryPolicy.
		applyRetryPolicy(request);
		AppController.getInstance().addToRequestQueue(request);

	}

	/**
	 * Hides the soft keyboard for the window that view belongs to; view must already be attached
	 * for its window token to be usable.
	 */
	public static void hideKeyboard(Activity activity, View view) {
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * a must be a FragmentActivity, because the picker is shown through its support fragment
	 * manager; any other Activity makes the cast throw.
	 */
	public static void attachDatePicker(Activity a, EditText txtArg) {
		final EditText et = txtArg;
		final Activity activity = a;
		final FragmentActivity host = (FragmentActivity) a;
		hideKeyboard(activity, et);
		et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens on finger lift, seeded with the field's current text. Passing 0
				// keeps future dates out.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideKeyboard(activity, et);

					AppHelper.DatePickerFragment dateDialog = null;
					dateDialog = new AppHelper.DatePickerFragment(
							et, et.getText().toString(), 0);
					dateDialog.show(
							host.getSupportFragmentManager(), "datePicker");
					
				}
				// Returning true consumes every touch, so the field's own touch handling does not
				// run and the keyboard stays hidden.
				return true;
			}
		});

		// Covers focus that arrives without a touch, such as moving between fields, so the
		// keyboard still does not show.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideKeyboard(activity, et);
				}
			}
		});

	}

	/**
	 * Routes a failed request by error type and by the current screen. On the three entry screens
	 * a snackbar is shown. Anywhere else, no-connection, timeout, server and network errors open
	 * Activity_volley_error with codes 1 to 4. Auth failures and unknown types always get the
	 * generic snackbar.
	 */
	public static void showVolleyError(VolleyError error, final Activity activity) {
		String errType = "0";
		// The screen is matched by simple class name, so renaming one of the three entry
		// activities moves it to the error-screen branch.
		String className = activity.getClass().getSimpleName();
		
		// In Volley NoConnectionError is a subclass of NetworkError, so this test has to come
		// before the NetworkError branch or no-connection errors would be reported as code 4.
		if (error instanceof NoConnectionError)
		{
			if (className.equals("Login_RegisterActivity") || className.equals("FlashScreen") || className.equals("HomePage"))
			{
				errType = "0";
				AppHelper.showSnackbar(activity, "No Network Connection!");
			}
			else
			errType = "1";
		}
		else if (error instanceof TimeoutError)
		{

			if (className.equals("Login_RegisterActivity") || className.equals("FlashScreen") || className.equals("HomePage"))
			{
				errType = "0";
				AppHelper.showSnackbar(activity, "Connection Timed out,try again later");
			}
			else
			errType = "2";
		}
		else if (error instanceof AuthFailureError)
			{
				errType = "0";
				AppHelper.showSnackbar(activity, genericError);
			}
		else if (error instanceof ServerError)
		{

			if (className.equals("Login_RegisterActivity") || className.equals("FlashScreen") || className.equals("HomePage"))
			{
				errType = "0";
				AppHelper.showSnackbar(activity, genericError+"!");
			}
			else
			errType = "3";
		}
		else if (error instanceof NetworkError)
		{

			if (className.equals("Login_RegisterActivity") || className.equals("FlashScreen") || className.equals("HomePage"))
			{
				errType = "0";
				AppHelper.showSnackbar(activity, genericError+"!!");
			}
			else
			errType = "4";
		}
		else {
			errType = "0";
			AppHelper.showSnackbar(activity, genericError); 
		}

		// Code "0" means a snackbar was already shown; only codes 1 to 4 open the error screen,
		// with the code passed in the VolleyErrType extra.
		if (errType.equals("1") || errType.equals("2")
				|| errType.equals("3") || errType.equals("4")) {
			Intent i = new Intent(activity, Activity_volley_error.class);
			i.putExtra("VolleyErrType", errType);
			activity.startActivity(i);
		}
	}

	/**
	 * Anchors the snackbar to the root of the window's decor view and styles it with the app's
	 * blue and white colors, using bold 14-size text.
	 */
	public static void showSnackbar(Activity activity, String message) {
		Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(),
				message, Snackbar.LENGTH_LONG);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.blue));
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(activity.getResources().getColor(R.color.white));
		textView.setTextSize(14.0f);
		textView.setTypeface(null, Typeface.BOLD);
		snackbar.show();
	}

	/**
	 * Date dialog tied to one text view. initialDate seeds the picker. allowFuture equal to 0 caps
	 * the picker at the current time and rejects any later pick.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		TextView targetView;
		String initialDate;
		int allowFuture = 0;

		public DatePickerFragment(TextView dateView, String dbDate,
				int allowFutureDates) {
			targetView = dateView;
			initialDate = dbDate;
			allowFuture = allowFutureDates;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The calendar starts at the current moment; if initialDate does not parse as
			// dd/MM/yyyy, for example when it is empty, the picker simply opens on today.
			final Calendar c = Calendar.getInstance();
			try {
				dateFormat = new SimpleDateFormat(dateFormatPattern,
						Locale.US);
				Date initial = dateFormat.parse(initialDate);
				c.setTime(initial);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog picker = new DatePickerDialog(getActivity(), this,
					year, month, day);
			// Only the value 0 blocks future dates; any other value lets the picker range forward
			// freely.
			if (allowFuture == 0)
				picker.getDatePicker().setMaxDate(System.currentTimeMillis());
			return picker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			try {
				// The picked date is applied only while the picker view is on screen.
				if (view.isShown()) {

					dateFormat = new SimpleDateFormat(dateFormatPattern,
							Locale.US);
					// Today is rebuilt from its day, month and year and parsed back, so it sits at
					// midnight and the comparison ignores the time of day. At 14:30 on 05/03/2024,
					// today becomes 05/03/2024 00:00, so picking 05/03/2024 is not after it and is
					// accepted.
					int today = Calendar.getInstance().get(Calendar.DATE);
					int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
					int thisYear = Calendar.getInstance().get(Calendar.YEAR);
					String todayText = "", pickedText = "";
					// Calendar months are zero-based, hence the +1 here and for the picked month.
					todayText = AppHelper.padTwoDigits(today) + "/"
							+ AppHelper.padTwoDigits(thisMonth + 1) +  "/"+ AppHelper.padTwoDigits(thisYear) ;

					Date todayDate = dateFormat.parse(todayText);
					pickedText = AppHelper.padTwoDigits(day) + "/"
							+ AppHelper.padTwoDigits(month + 1) +  "/"+ AppHelper.padTwoDigits(year) ;
					Date pickedDate = dateFormat.parse(pickedText);
					// A date after today is refused with a toast and the field keeps its old text,
					// but only when allowFuture is 0.
					if (todayDate.before(pickedDate) && allowFuture == 0) {
						Toast.makeText(getActivity().getApplicationContext(),
								"Enter a Valid date", Toast.LENGTH_SHORT)
								.show();

					} else {
						// The field receives the date in the same dd/MM/yyyy layout that
						// onCreateDialog parses, so reopening the picker starts on the chosen day.
						targetView.setText(
								 String.valueOf(
								AppHelper.padTwoDigits(day) + "/"
										+ AppHelper
												.padTwoDigits(month + 1) + "/"
										+ AppHelper.padTwoDigits(year)));
					}

				}
			} catch (Throwable ex) {
				 
				// Any failure in applying the date is only printed, and the field is left
				// unchanged.
				ex.printStackTrace();
				 
			}
		}
	}

	/**
	 * A max-retry count of -1 means Volley's attempt check (0 retries used, compared against -1)
	 * fails on the first timeout, so the request is sent exactly once within 15 seconds.
	 */
	public static void applyNoRetryPolicy(JsonObjectRequest request) {
		DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, -1,
				1.0f);
		request.setRetryPolicy(policy);

	}

	/**
	 * One retry is allowed. With a backoff multiplier of 1.0 the timeout grows by itself, so the
	 * first attempt waits 15 s and the retry waits 30 s.
	 */
	public static void applyRetryPolicy(JsonObjectRequest request) {
		DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1, 1.0f);
		request.setRetryPolicy(policy);

	}

	/** What a screen does with a reply that post gets. */
	public interface Reply {
		/**
		 * May throw JSONException, which post catches and prints so the dialog still comes down.
		 */
		void take(JSONObject response) throws JSONException;
	}

	/**
	 * Posts a form to serviceUrl + name + "/", with applyRetryPolicy where retry is set and
	 * applyNoRetryPolicy where not, and hands the reply to reply. The progress dialog, if one
	 * shows, comes down with the reply or the error; an error goes to showVolleyError.
	 */
	public static void post(final Activity activity, String name, JSONObject form, boolean retry, final Reply reply) {
		// The endpoint name is appended with a trailing slash, so a name X posts to serviceUrl +
		// "X/".
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serviceUrl + name + "/", form,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only JSONException is caught, so the dismiss below runs when take returns or
				// throws that; any other exception from take skips it.
				try {
					reply.take(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProgressHelper.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressHelper.dismiss();
				showVolleyError(error, activity);
			}
		});
		if (retry)
			applyRetryPolicy(request);
		else
			applyNoRetryPolicy(request);
		// Requests go on AppController's shared queue, and Volley delivers both listeners on the
		// main thread, so the Reply may touch views.
		AppController.getInstance().addToRequestQueue(request);
	}

	/** Loads a detail screen's record under the progress dialog (post with retries). */
	public static void loadDetails(Activity activity, String name, JSONObject form, Reply reply) {
		// The dialog is raised before the request is queued, so either listener in post can take
		// it down.
		ProgressHelper.show(activity);
		post(activity, name, form, true, reply);
	}

	/**
	 * Posts a detail screen's save or approval and tells the reply as those screens do: Status
	 * "-1" shows the Message in an alert titled "DTLMS", any other status shows it as a toast.
	 */
	public static void postForm(final Activity activity, String name, JSONObject form, boolean retry) {
		// Shows no progress dialog of its own; post's dismiss still runs. A reply lacking Message
		// or Status throws JSONException, which post prints, and nothing is shown to the user.
		post(activity, name, form, retry, new Reply() {
			@Override
			public void take(JSONObject response) throws JSONException {
				String message = response.getString("Message").trim();
				if (response.getString("Status").equals("-1"))
					ProgressHelper.showAlert(activity, message, "DTLMS");
				else
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Copies the document that uri names into the app's cache under the given name; gives the copy. */
	public static File copyToCache(Context context, Uri uri, String name) throws IOException {
		// An earlier copy with the same name in the cache directory is overwritten.
		File file = new File(context.getCacheDir(), name);
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		// The loop stops when read returns -1 at end of stream; the buffer is written only up to
		// the count just read.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	/**
	 * True only when the first SYNCED value read is exactly "YES", the marker that loadMasterData
	 * writes after a parsed reply.
	 */
	public static boolean isMasterDataSynced(Activity activity) {
		DbAdapter db = new DbAdapter(activity);
		db.open();
		String result = db.queryFirst("SELECT SYNCED FROM TBLMASTERSYNC");
		db.close();
		if (result.equals("YES"))
			return true;
		else
			return false;
	}

	/**
	 * No active network gives null, which reports false; a connecting network already counts as
	 * available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Keeps an EditText free of leading and doubled spaces and of newlines; when
	 * moveFocusOnNewline is 1, Enter moves focus to nextView instead of breaking the line.
	 */
	public static class SpaceTrimWatcher implements TextWatcher {

		private EditText editText;
		private int moveFocusOnNewline = 0;
		View nextView;

		public SpaceTrimWatcher(EditText editText, View nextView,
				int moveFocusOnNewline) {
			this.editText = editText;
			this.nextView = nextView;
			this.moveFocusOnNewline = moveFocusOnNewline;
		}

		/*
		 * Clears the field when the entered text starts with a space.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String trimText = s.toString();

			if (trimText.length() > 0) {
				// The whole field is cleared, not just trimmed: " abc" becomes "".
				if (trimText.startsWith(" ")) {
					this.editText.setText("");
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		/*
		 * Removes double spaces and newline characters from the entered text.
		 */
		@Override
		public void afterTextChanged(Editable text) {
			String trimText = text.toString();
			// Each pair of spaces is removed outright, so "a  b" becomes "ab" and "a   b" becomes
			// "a b".
			trimText = trimText.replaceAll("  ", "");
			// setText fires this watcher again, so it is called only when something changed; the
			// nested call finds no pair left and stops.
			if (!text.toString().equals(trimText)) {
				editText.setText(trimText);
				// Keeps the cursor at the end after the text is replaced.
				editText.setSelection(trimText.length());
			}

			// Walking from the end means deleting a newline does not shift the positions still to
			// be visited.
			for (int i = text.length(); i > 0; i--) {
				if (text.subSequence(i - 1, i).toString().equals("\n")) {
					int moveToNext = this.moveFocusOnNewline;
					text.replace(i - 1, i, "");

					// move focus to the view given as moveFocusOnNewline is set
					// to 1 and a newline character was entered
					if (moveToNext == 1)
						this.nextView.requestFocus();
				}

			}

		}

	}
	
	/**
	 * Counts the four master tables and lists each empty one. With TBLDTCSCHEME and TBLMASTERDATA
	 * empty, the result is "These Data Found Missing,  TBLDTCSCHEME  TBLMASTERDATA , Please Sync
	 * MasterData". It is "" when all four have rows.
	 */
	public static String getMissingDataMessage(Activity activity)
	{
		 
		String missingdata = "";
		DbAdapter db = new DbAdapter(activity); 
		db.open(); 
		try {
			 
			String businessCount = db.queryFirst("SELECT COUNT(*) FROM TBLBUSINESSOBJECT");
			if(businessCount.equals("0") || businessCount.equals(""))
				missingdata += " TBLBUSINESSOBJECT ";
			
			String transRepairerCount = db.queryFirst("SELECT COUNT(*) FROM TBLTRANSREPAIRER");
			if(transRepairerCount.equals("0") || transRepairerCount.equals(""))
				missingdata += " TBLTRANSREPAIRER ";
			
			String dtcSchemeCount = db.queryFirst("SELECT COUNT(*) FROM TBLDTCSCHEME");
			if(dtcSchemeCount.equals("0") || dtcSchemeCount.equals(""))
				missingdata += " TBLDTCSCHEME ";
			
			String masterDataCount = db.queryFirst("SELECT COUNT(*) FROM TBLMASTERDATA");
			if(masterDataCount.equals("0") || masterDataCount.equals(""))
				missingdata += " TBLMASTERDATA ";
			
			db.close();	
			if(missingdata.length() > 0)
			{
				missingdata = "These Data Found Missing, "+missingdata+", Please Sync MasterData";				
			}
			
			return missingdata;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Prefers the telephony device id and falls back to Settings.Secure.ANDROID_ID when that is
	 * null or empty; any exception, such as a SecurityException when phone-state permission is not
	 * granted, gives "".
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();

			if (deviceId == null || deviceId.length() == 0)
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

			return deviceId;
			
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "";

		}
		return deviceId;
	}

	/**
	 * The bare name "AES" leaves mode and padding to the provider's default, so encrypt and
	 * decrypt must both use this field to produce text the other accepts.
	 */
	public static String cipherAlgorithm = "AES";

	
	
	/**
	 * Saves the remote file into the app folder on external storage under the same name. The
	 * result is "" on success and the exception text on failure. mkdir creates only the last
	 * folder level.
	 */
	public static String downloadExtApk(String fileName) {
		String exception = "";
		String extDirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator + appFolderName;
		FTPClient ftp = new FTPClient();
		File localDir = new File(extDirPath);
		if (!localDir.exists())
			localDir.mkdir();
		try {

			ftp.connect(ftpHost, ftpPort);
			ftp.login(ftpUser, ftpPassword);
			ftp.setType(FTPClient.TYPE_BINARY);
			ftp.changeDirectory("/DTLMS_EXT_APK/ENHANCEMENTDOCS/");

			ftp.download(fileName, new File(extDirPath + "/"
					+ fileName),null); 
			
			
		} catch (Exception ex) {
				exception = ex.toString();
				
				try {
					ftp.disconnect(true);

				} catch (Exception e) {
					// If disconnecting also fails, the same first exception text is returned, so
					// the caller sees the original cause either way.
					return ex.toString();
				}
			  		
		}
		return exception;
	}

	/**
	 * Returns the saved local path on success and the exception text on failure; if disconnecting
	 * after a failure also fails, it returns "". docFolder picks the subfolder under the remote
	 * enhancement-docs folder.
	 */
	public static String downloadEnhancementDoc(String fileName, String docFolder) {
		String extDirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator + appFolderName;
		FTPClient ftp = new FTPClient();
		File localDir = new File(extDirPath);
		if (!localDir.exists())
			localDir.mkdir();
		String result;
		try {

			ftp.connect(ftpHost, ftpPort);
			ftp.login(ftpUser, ftpPassword);
			ftp.setType(FTPClient.TYPE_BINARY);
			ftp.changeDirectory("/DTLMSFILES/ENHANCEMENTDOCS/" + docFolder + "/");

			ftp.download(fileName, new File(extDirPath + "/"
					+ fileName), null);
			result = localDir + "/" + fileName;

		} catch (Exception ex) {
			result = ex.toString();

			try {
				ftp.disconnect(true);

			} catch (Exception e) {
				ex.toString();
				return "";
			}

		}
		return result;
	}
		 
	/**
	 * Base64-decodes the input and decrypts it with the key from buildAesKey. Any failure, such as
	 * bad Base64, a wrong key or padding, or a null input, gives "", and the result is trimmed.
	 */
	public static String decrypt(String input) {
		String key = "YOUR_AES_KEY";
		String result;

		try {
			SecretKeySpec aesKey = buildAesKey(key);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, aesKey);

			byte[] plainText = cipher.doFinal(Base64.decode(input,
					Base64.DEFAULT));

			result = new String(plainText);

		} catch (Exception ex) {
			ex.getMessage();
			result = "";
		}
		return result.trim();

	}
	
	/**
	 * SHA-256 turns any text into exactly 32 bytes, so the result is always a valid AES-256 key,
	 * and the same text always yields the same key for encrypt and decrypt.
	 */
	public static SecretKeySpec buildAesKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] keyBytes = key.getBytes("UTF-8");
		md.update(keyBytes, 0, keyBytes.length);
		byte[] newKey = md.digest();
		return new SecretKeySpec(newKey,
				"AES");
	}
	/**
	 * Base64.DEFAULT wraps lines at 76 characters and ends with a newline. The trim removes that
	 * final newline, and decrypt's Base64.decode skips line breaks, so the round trip still works.
	 */
	public static String encrypt(String input) {
		String key = "YOUR_AES_KEY";
		String result;

		try {
			SecretKeySpec aesKey = buildAesKey(key);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);

			byte[] cipherText = cipher.doFinal(input.getBytes());
			result = Base64.encodeToString(cipherText,
					Base64.DEFAULT);

		} catch (Exception ex) {
			ex.getMessage();
			result = "";
		}
		return result.trim();
	}
	
	public static String tempdirectory = "";
	 
	public static String officeName = "";
	public static String failureIdForEstimation = "";
	public static String fullName = "";

	/**
	 * Uploads into //DTLMSFILES//ENHANCEMENTDOCS//fileName, creating each level that
	 * changeDirectory cannot enter. Here fileName names the remote folder, and the stored file
	 * keeps the local file's own name. The result is "" on success, "File Missing", "NOT
	 * PROCESSED" after a failure, or "Error" plus the cause if disconnecting fails too.
	 */
	public static String uploadEnhancementDoc(String path,
			String fileName) {
		File file = new File(path);
		if (file.exists()) {
			FTPClient ftp = null;
			try {
				ftp = new FTPClient();
				ftp.connect(ftpHost, ftpPort);
				ftp.login(ftpUser, ftpPassword);
				ftp.setType(FTPClient.TYPE_BINARY);
				String fileFolder = "";
				String folderName = "DTLMSFILES"; 
				String subFolder = "ENHANCEMENTDOCS";
				
				try {
					ftp.changeDirectory("//"
							+ folderName
							+ "//");
				} catch (FTPException fex) {
					// The top level is created but not entered; every later step uses an absolute
					// path, so the working directory left here does not matter.
					ftp.createDirectory("//"
							+ folderName
							+ "//");
				}
				try {
					ftp.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				} catch (FTPException fex) {
					ftp.createDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
					ftp.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				}

				fileFolder = "//"
						+ folderName
						+ "//"
						+ subFolder
						+ "//"
						+ fileName;
				try {
					 
					ftp.changeDirectory(fileFolder); 
				} catch (FTPException fex) {
					ftp.createDirectory(fileFolder); 
					ftp.changeDirectory(fileFolder); 
				}
				ftp
						.upload(file, null);
				// The true argument makes ftp4j send QUIT before closing the connection.
				ftp.disconnect(true); 
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					ftp.disconnect(true);
					return "NOT PROCESSED";
				} catch (Exception e) {
					e.printStackTrace();
					return "Error" + ex.toString();
				}
			}
			return "";
		} else
			return "File Missing";
	}
	
	/**
	 * Same folder building and result strings as uploadEnhancementDoc, under the ESTIMATIONDOCS
	 * subfolder.
	 */
	public static String uploadEstimationDoc(String path,
			String fileName) {
		File file = new File(path);
		if (file.exists()) {
			FTPClient ftp = null;
			try {
				ftp = new FTPClient();
				ftp.connect(ftpHost, ftpPort);
				ftp.login(ftpUser, ftpPassword);
				ftp.setType(FTPClient.TYPE_BINARY);
				String fileFolder = "";
				String folderName = "DTLMSFILES";
				String subFolder = "ESTIMATIONDOCS";
				
				try {
					ftp.changeDirectory("//"
							+ folderName
							+ "//");
				} catch (FTPException fex) {
					ftp.createDirectory("//"
							+ folderName
							+ "//");
				}
				try {
					ftp.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				} catch (FTPException fex) {
					ftp.createDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
					ftp.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				}

				fileFolder = "//"
						+ folderName
						+ "//"
						+ subFolder
						+ "//"
						+ fileName;
				try {
					 
					ftp.changeDirectory(fileFolder); 
				} catch (FTPException fex) {
					ftp.createDirectory(fileFolder); 
					ftp.changeDirectory(fileFolder); 
				}
				ftp
						.upload(file, null);
				ftp.disconnect(true); 
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					ftp.disconnect(true);
					return "NOT PROCESSED";
				} catch (Exception e) {
					e.printStackTrace();
					return "Error" + ex.toString();
				}
			}
			return "";
		} else
			return "File Missing";
	}
	
	
	/**
	 * Mirrors resolveSchemeValue for repairers: a non-empty name gives TR_ID, an empty name gives
	 * TR_NAME for id, and an empty result raises the sync alert and returns "".
	 */
	public static String resolveRepairerValue(Activity activity, String name,
			String id) {
		DbAdapter db = new DbAdapter(activity);
		db.open();
		String repairerValue = "";
		if(name.length() > 0)
		repairerValue = db.queryFirst("SELECT "
				+ "TR_ID" + " FROM TBLTRANSREPAIRER WHERE "
				+ "TR_NAME" + "='" + name.replace("'", "''") + "' ");
		else
			repairerValue = db.queryFirst("SELECT "
					+ "TR_NAME" + " FROM TBLTRANSREPAIRER WHERE "
					+ "TR_ID" + "='" + String.valueOf(id).replace("'", "''") + "' ");
		db.close();
		if (repairerValue.equals("")) {

			ProgressHelper.showAlertDialog(activity,
					"Data Missing,Please Sync Master Data", "DTLMS");
			return "";
		}
		return repairerValue;
	}

	/**
	 * For each TBLNEWDTRINWARD row whose _id matches slno, uploads the name-plate photo into
	 * NamePlate and the SS-plate photo into SSPlate under ftpRootFolder/nodeName/dtcId. It then
	 * sets PHOTO_SYNED_FLAG to '1' once both uploads succeed. Any error leaves its message as the
	 * result; otherwise the success text is returned.
	 */
	public static String uploadNamePlatePhotos(Context context,
            String nodeName, String dtcId, String slno) {
      FTPClient ftp = new FTPClient();
      String errMsg = "";
      String photoPaths[] = new String[2];
      // quotes are doubled so the id cannot break out of the SQL literal
      String safeSlno = String.valueOf(slno).replace("'", "''");
      DbAdapter db = new DbAdapter(context);
		db.open();
		Cursor cursor = db.rawQuery("SELECT NAMEPLATE_PHOTO_PATH,SS_PLATE_PHOTO_PATH FROM TBLNEWDTRINWARD WHERE _id ='"+safeSlno+"'");
		while (cursor.moveToNext()) {
               File namePlateFile = null ;
               File ssPlateFile = null ;
               // Column 0 holds the name-plate path and column 1 the SS-plate path, matching the
               // order in the SELECT.
               photoPaths[0] =  cursor.getString(0).toString();
               photoPaths[1] =  cursor.getString(1).toString();

               namePlateFile =  new File(photoPaths[0]);
               ssPlateFile =  new File(photoPaths[1]);

               // Neither photo is sent unless both files exist locally, so a row is never half
               // uploaded because of a missing file.
               if (namePlateFile.exists() && ssPlateFile.exists()) {
                try {
                  // One client serves every row, so it connects and logs in only when the previous
                  // row has not already done so.
                  if (!ftp.isConnected())
                     ftp.connect(ftpHost, ftpPort);
                  if (!ftp.isAuthenticated()) {
                     ftp.login(ftpUser,
                           ftpPassword);
                     ftp.setType(FTPClient.TYPE_BINARY);
                  }

                  try {
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//");

                  } catch (FTPException fex) {
                     ftp.createDirectory("//" + ftpRootFolder
                           + "//");
                  }

                  try {
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//");

                  } catch (FTPException fex) {
                     ftp.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//");
                  }

                  try {
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                  } catch (FTPException fex) {
                     ftp.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                  }  
                    try {
                        ftp.changeDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                     } catch (FTPException fex) {
                        ftp.createDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                        ftp.changeDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                     }
                        ftp.upload(namePlateFile,
                              null);
                  try {
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                  } catch (FTPException fex) {
                     ftp.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                     ftp.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                  }
                        ftp.upload(ssPlateFile,
                        null);
               
                  // Runs only after both uploads return, so the flag marks rows whose two photos
                  // both reached the server.
                  db.execAndCountChanges("UPDATE TBLNEWDTRINWARD SET PHOTO_SYNED_FLAG='" + "1"
                        + "' WHERE _id = '" + safeSlno
                        + "' ", "TBLNEWDTRINWARD");

                } catch (Exception ex) {
                   // Failures are logged with fixed source and method tags, then the connection is
                   // dropped; a later row reconnects through the isConnected check.
                   ErrorLogger
                            .logError(
                               context,
                                  "GlobalVariables",
                                  "uploadFileByIDFTP",
                                  ex);
                   ex.printStackTrace();
                   try {
                      ftp.disconnect(true);
                      errMsg = "Error: " + ex.toString();

                   } catch (Exception e) {
                      ErrorLogger
                                 .logError(
                                     context,
                                     "GlobalVariables",
                                     "uploadFileByIDFTP",
                                     ex);
                      e.printStackTrace();
                      errMsg = ("Error:" + e.toString());
                   }
                }
               } else {
                  errMsg = "Error:File Missing in Local";
               }
         }
		// The cursor is closed before the adapter that produced it.
		cursor.close();
		db.close();
      if (errMsg.length() > 0)
         return errMsg;
      else
         return "Photo Synced Successful";
   }

	
}
