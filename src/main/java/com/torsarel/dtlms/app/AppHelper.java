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

public class AppHelper {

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
	 
	public static String padTwoDigits(int inputValue) {
		String returnValue = "";
		if (inputValue < 10) {
			returnValue = "0" + String.valueOf(inputValue);
		} else {
			returnValue = String.valueOf(inputValue);
		}
		return returnValue;
	}
	
	public static SimpleDateFormat dateFormat;
	public static String dateFormatPattern = "dd/MM/yyyy";
	
	public static String serviceUrl= "http://service.example:2025/SvcDTLMS.svc/";
	 
	 public static String ftpHost = "203.0.113.10";

	public static String ftpRootFolder = "DTLMS_LIVE";

	public static String ftpUser = "FTP_USER";

	public static String ftpPassword = "YOUR_FTP_PASSWORD";

	public static int ftpPort = 21 ;
	
	public static int maxPageSize = 50;

	public static String firstPreviousRow = "0";

	public static String firstNextRow = "75";

	public static int maxRetryCount = 5;

	public static boolean flag;
	
	public static String genericError = "Something is not right here try again later"; 
	
	public static String getMasterDataId(Activity activity, String masterdataName) {
		DbAdapter ptd = new DbAdapter(activity);
		ptd.open();
		String masterid = "";
		masterid = ptd.queryFirst("SELECT MD_ID FROM TBLMASTERDATA WHERE MD_NAME='"
				+ String.valueOf(masterdataName).replace("'", "''") + "' ");
		ptd.close();
		if (masterid.equals(""))
			return "";
		else
			return masterid;
	}

	public static String resolveSchemeValue(Activity activity, String name, String id) {
		DbAdapter ptd = new DbAdapter(activity);
		ptd.open();
		String schemeid = "";
		if(name.length() > 0)
		schemeid = ptd.queryFirst("SELECT " + "SCHM_ID"
				+ " FROM TBLDTCSCHEME WHERE " + "SCHM_NAME" + "='"
				+ name.replace("'", "''") + "' ");
		else
		schemeid = ptd.queryFirst("SELECT " + "SCHM_NAME"
				+ " FROM TBLDTCSCHEME WHERE " + "SCHM_ID" + "='"
				+ String.valueOf(id).replace("'", "''") + "' ");
		ptd.close();
		if (schemeid.equals("")) {
			ProgressHelper.showAlertDialog(activity,
					"Data Missing,Please Sync Master Data", "DTLMS");
			return "";
		}
		else
			return schemeid;
	}
	
	
	public static String responseMessage = "";
	public static String responseStatus = "";
	public static String apkFileName  = "DTLMS.apk";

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

	public static String officeCode = "";

	public static String userId = "";

	public static String roleId = "";

	/** Sent as sRoleType with the approved inbox list. */
	public static String roleType;

	public static String roleName = "";

	/** Raised by a date dialog's OK button, taken back by the date listener it lets through. */
	public static boolean dateOkPressed;
	
	public static void loadMasterData(final Activity activity,
			final int showResult) {
		ProgressHelper.show(activity);
		Map<String, String> params = new HashMap<String, String>();
		 
		String url = serviceUrl+"LoadMasterData/";
		params.put("sOfficeCode", officeCode);
		officeCode = decrypt(officeCode);
		params.put("sRoleId", roleId);
		roleId = decrypt(roleId);
		JsonObjectRequest jobReq = new JsonObjectRequest(
				1, url, new JSONObject( params ),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						DbAdapter ptd = new DbAdapter(
								activity);
						try {
							ProgressHelper.dismiss();
							ptd.open();
							JSONArray jArray = jsonObject
									.getJSONArray("lstMasterData");
							JSONArray repairerArray = jsonObject
									.getJSONArray("lstSchemeNames");
							JSONArray ltRArray = jsonObject
									.getJSONArray("lstRepairer");
							JSONArray boArray = jsonObject
									.getJSONArray("lstBusinessObject");
							if (jArray.length() > 0) {
								ptd.deleteRows("TBLMASTERDATA");
								for(int cnt = 0;cnt<jArray.length();cnt++)
								{
									 JSONObject json = jArray.getJSONObject(cnt);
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
										ptd.insert(values,
												"TBLMASTERDATA");
										
								}
								
							}
							if (repairerArray.length() > 0) {
								ptd.deleteRows("TBLDTCSCHEME");
								for(int cnt = 0;cnt<repairerArray.length();cnt++)
								{
									 JSONObject json = repairerArray.getJSONObject(cnt);
									 ContentValues values = new ContentValues();
									 values.put("SCHM_ID",
												json.getString("sSchemeid"));
									 values.put("SCHM_NAME",
												json.getString("sSchemeName"));
									 values.put("SCHM_ACCCODE",
												json.getString("sSchemeAccCode"));
									 ptd.insert(values,
												"TBLDTCSCHEME");
								}
							}
							if (ltRArray.length() > 0) {
								ptd.deleteRows("TBLTRANSREPAIRER");
								for(int cnt = 0;cnt<ltRArray.length();cnt++)
								{
									 JSONObject json = ltRArray.getJSONObject(cnt);
									 ContentValues values = new ContentValues();
									 values.put("TR_ID",
												json.getString("sRepairerId"));
									 values.put("TR_NAME",
												json.getString("sRepairerName"));
									 values.put("TR_STATUS",
												json.getString("sRepairerStatus"));
									 values.put("TR_OFFICECODE",
												json.getString("sRepairerOfficeCode"));
									 ptd.insert(values,
												"TBLTRANSREPAIRER");
								}
							}
							if (boArray.length() > 0) {
								ptd.deleteRows("TBLBUSINESSOBJECT");
								for (int cnt = 0; cnt < boArray.length(); cnt++) {
									JSONObject json = boArray.getJSONObject(cnt);
									ContentValues values = new ContentValues();
									values.put("BO_ID", json.getString("BO_ID"));
									values.put("BO_FORMNAME",
											json.getString("BO_FORMNAME"));
									values.put("BO_NAME",
											json.getString("BO_NAME"));
									values.put("BO_CRBY",
											json.getString("BO_CRBY"));
									ptd.insert(values, "TBLBUSINESSOBJECT");
								}
							}
							ptd.deleteRows(
									"TBLMASTERSYNC");
							ptd
									.executeSafe("INSERT INTO TBLMASTERSYNC VALUES ('"
											+ "YES" + "')");
							if (showResult == 1) {
								Toast toast;
								if (Integer.parseInt(ptd
										.queryFirst("SELECT COUNT(*) FROM TBLMASTERDATA")) == jArray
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
							ptd.close();

						} catch (JSONException e) {
							ptd.close();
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
		applyRetryPolicy(jobReq);
		AppController.getInstance().addToRequestQueue(jobReq);

	}

	public static void hideKeyboard(Activity activity, View view) {
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void attachDatePicker(Activity a, EditText txtArg) {
		final EditText et = txtArg;
		final Activity activity = a;
		final FragmentActivity host = (FragmentActivity) a;
		hideKeyboard(activity, et);
		et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideKeyboard(activity, et);

					AppHelper.DatePickerFragment dateDialog = null;
					dateDialog = new AppHelper.DatePickerFragment(
							et, et.getText().toString(), 0);
					dateDialog.show(
							host.getSupportFragmentManager(), "datePicker");
					
				}
				return true;
			}
		});

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideKeyboard(activity, et);
				}
			}
		});

	}

	public static void showVolleyError(VolleyError error, final Activity activity) {
		String errType = "0";
		String className = activity.getClass().getSimpleName();
		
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

		if (errType.equals("1") || errType.equals("2")
				|| errType.equals("3") || errType.equals("4")) {
			Intent i = new Intent(activity, Activity_volley_error.class);
			i.putExtra("VolleyErrType", errType);
			activity.startActivity(i);
		}
	}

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

	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		TextView dateView1;
		String initialDate;
		int restrictToPast = 0;

		public DatePickerFragment(TextView dateView, String dbDate,
				int restrictPast) {
			dateView1 = dateView;
			initialDate = dbDate;
			restrictToPast = restrictPast;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			try {
				dateFormat = new SimpleDateFormat(dateFormatPattern,
						Locale.US);
				Date d = dateFormat.parse(initialDate);
				c.setTime(d);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog picker = new DatePickerDialog(getActivity(), this,
					year, month, day);
			if (restrictToPast == 0)
				picker.getDatePicker().setMaxDate(System.currentTimeMillis());
			return picker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			try {
				if (view.isShown()) {

					dateFormat = new SimpleDateFormat(dateFormatPattern,
							Locale.US);
					int todate = Calendar.getInstance().get(Calendar.DATE);
					int tomoth = Calendar.getInstance().get(Calendar.MONTH);
					int toyear = Calendar.getInstance().get(Calendar.YEAR);
					String datefrom = "", dateto = "";
					datefrom = AppHelper.padTwoDigits(todate) + "/"
							+ AppHelper.padTwoDigits(tomoth + 1) +  "/"+ AppHelper.padTwoDigits(toyear) ;

					Date date1 = dateFormat.parse(datefrom);
					dateto = AppHelper.padTwoDigits(day) + "/"
							+ AppHelper.padTwoDigits(month + 1) +  "/"+ AppHelper.padTwoDigits(year) ;
					Date date3 = dateFormat.parse(dateto);
					if (date1.before(date3) && restrictToPast == 0) {
						Toast.makeText(getActivity().getApplicationContext(),
								"Enter a Valid date", Toast.LENGTH_SHORT)
								.show();

					} else {
						dateView1.setText(
								 String.valueOf(
								AppHelper.padTwoDigits(day) + "/"
										+ AppHelper
												.padTwoDigits(month + 1) + "/"
										+ AppHelper.padTwoDigits(year)));
					}

				}
			} catch (Throwable Ex) {
				 
				Ex.printStackTrace();
				 
			}
		}
	}

	public static void applyNoRetryPolicy(JsonObjectRequest jobReq) {
		DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, -1,
				1.0f);
		jobReq.setRetryPolicy(policy);

	}

	public static void applyRetryPolicy(JsonObjectRequest jobReq) {
		DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1, 1.0f);
		jobReq.setRetryPolicy(policy);

	}

	/** What a screen does with a reply that post gets. */
	public interface Reply {
		void take(JSONObject response) throws JSONException;
	}

	/**
	 * Posts a form to serviceUrl + name + "/", with applyRetryPolicy where retry is set and
	 * applyNoRetryPolicy where not, and hands the reply to reply. The progress dialog, if one
	 * shows, comes down with the reply or the error; an error goes to showVolleyError.
	 */
	public static void post(final Activity activity, String name, JSONObject form, boolean retry, final Reply reply) {
		JsonObjectRequest request = new JsonObjectRequest(1, serviceUrl + name + "/", form,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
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
		AppController.getInstance().addToRequestQueue(request);
	}

	/** Loads a detail screen's record under the progress dialog (post with retries). */
	public static void loadDetails(Activity activity, String name, JSONObject form, Reply reply) {
		ProgressHelper.show(activity);
		post(activity, name, form, true, reply);
	}

	/**
	 * Posts a detail screen's save or approval and tells the reply as those screens do: Status
	 * "-1" shows the Message in an alert titled "DTLMS", any other status shows it as a toast.
	 */
	public static void postForm(final Activity activity, String name, JSONObject form, boolean retry) {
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
		File file = new File(context.getCacheDir(), name);
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	public static boolean isMasterDataSynced(Activity activity) {
		DbAdapter ptd = new DbAdapter(activity);
		ptd.open();
		String result = ptd.queryFirst("SELECT SYNCED FROM TBLMASTERSYNC");
		ptd.close();
		if (result.equals("YES"))
			return true;
		else
			return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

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
			trimText = trimText.replaceAll("  ", "");
			if (!text.toString().equals(trimText)) {
				editText.setText(trimText);
				editText.setSelection(trimText.length());
			}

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
	
	public static String getMissingDataMessage(Activity activity)
	{
		 
		String missingdata = "";
		DbAdapter ptd = new DbAdapter(activity); 
		ptd.open(); 
		try {
			 
			String businessCount = ptd.queryFirst("SELECT COUNT(*) FROM TBLBUSINESSOBJECT");
			if(businessCount.equals("0") || businessCount.equals(""))
				missingdata += " TBLBUSINESSOBJECT ";
			
			String transRepairerCount = ptd.queryFirst("SELECT COUNT(*) FROM TBLTRANSREPAIRER");
			if(transRepairerCount.equals("0") || transRepairerCount.equals(""))
				missingdata += " TBLTRANSREPAIRER ";
			
			String dtcSchemeCount = ptd.queryFirst("SELECT COUNT(*) FROM TBLDTCSCHEME");
			if(dtcSchemeCount.equals("0") || dtcSchemeCount.equals(""))
				missingdata += " TBLDTCSCHEME ";
			
			String masterDataCount = ptd.queryFirst("SELECT COUNT(*) FROM TBLMASTERDATA");
			if(masterDataCount.equals("0") || masterDataCount.equals(""))
				missingdata += " TBLMASTERDATA ";
			
			ptd.close();	
			if(missingdata.length() > 0)
			{
				missingdata = "These Data Found Missing, "+missingdata+", Please Sync MasterData";				
			}
			
			return missingdata;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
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

	public static String cipherAlgorithm = "AES";

	
	
	public static String downloadExtApk(String fileName) {
		String exception = "";
		String extDirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator + appFolderName;
		FTPClient fm = new FTPClient();
		File __file = new File(extDirPath);
		if (!__file.exists())
			__file.mkdir();
		try {

			fm.connect(ftpHost, ftpPort);
			fm.login(ftpUser, ftpPassword);
			fm.setType(2);
			fm.changeDirectory("/DTLMS_EXT_APK/ENHANCEMENTDOCS/");

			fm.download(fileName, new File(extDirPath + "/"
					+ fileName),null); 
			
			
		} catch (Exception ex) {
				exception = ex.toString();
				
				try {
					fm.disconnect(true);

				} catch (Exception e) {
					return ex.toString();
				}
			  		
		}
		return exception;
	}

	public static String downloadEnhancementDoc(String fileName, String docFolder) {
		String extDirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator + appFolderName;
		FTPClient fm = new FTPClient();
		File localDir = new File(extDirPath);
		if (!localDir.exists())
			localDir.mkdir();
		String result;
		try {

			fm.connect(ftpHost, ftpPort);
			fm.login(ftpUser, ftpPassword);
			fm.setType(2);
			fm.changeDirectory("/DTLMSFILES/ENHANCEMENTDOCS/" + docFolder + "/");

			fm.download(fileName, new File(extDirPath + "/"
					+ fileName), null);
			result = localDir + "/" + fileName;

		} catch (Exception ex) {
			result = ex.toString();

			try {
				fm.disconnect(true);

			} catch (Exception e) {
				ex.toString();
				return "";
			}

		}
		return result;
	}
		 
	public static String decrypt(String input) {
		String key = "YOUR_AES_KEY";
		String result;

		try {
			SecretKeySpec AESkey = buildAesKey(key);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, AESkey);

			byte[] plainText = cipher.doFinal(Base64.decode(input,
					Base64.DEFAULT));

			result = new String(plainText);

		} catch (Exception ex) {
			ex.getMessage();
			result = "";
		}
		return result.trim();

	}
	
	public static SecretKeySpec buildAesKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] shaKey = key.getBytes("UTF-8");
		md.update(shaKey, 0, shaKey.length);
		byte[] newKey = md.digest();
		SecretKeySpec secondKey = new SecretKeySpec(newKey,
				"AES");

		return secondKey;
	}
	public static String encrypt(String input) {
		String key = "YOUR_AES_KEY";
		String result;

		try {
			SecretKeySpec AESkey = buildAesKey(key);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, AESkey);

			byte[] plainText = cipher.doFinal(input.getBytes());
			result = Base64.encodeToString(plainText,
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

	public static String uploadEnhancementDoc(String path,
			String fileName) {
		File file = new File(path);
		if (file.exists()) {
			FTPClient fm = null;
			try {
				fm = new FTPClient();
				fm.connect(ftpHost, ftpPort);
				fm.login(ftpUser, ftpPassword);
				fm.setType(2);
				String ftpfilename = "";
				String folderName = "DTLMSFILES"; 
				String subFolder = "ENHANCEMENTDOCS";
				
				try {
					fm.changeDirectory("//"
							+ folderName
							+ "//");
				} catch (FTPException fex) {
					fm.createDirectory("//"
							+ folderName
							+ "//");
				}
				try {
					fm.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				} catch (FTPException fex) {
					fm.createDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
					fm.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				}

				ftpfilename = "//"
						+ folderName
						+ "//"
						+ subFolder
						+ "//"
						+ fileName;
				try {
					 
					fm.changeDirectory(ftpfilename); 
				} catch (FTPException fex) {
					fm.createDirectory(ftpfilename); 
					fm.changeDirectory(ftpfilename); 
				}
				fm
						.upload(file, null);
				fm.disconnect(true); 
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					fm.disconnect(true);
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
	
	public static String uploadEstimationDoc(String path,
			String fileName) {
		File file = new File(path);
		if (file.exists()) {
			FTPClient fm = null;
			try {
				fm = new FTPClient();
				fm.connect(ftpHost, ftpPort);
				fm.login(ftpUser, ftpPassword);
				fm.setType(2);
				String ftpfilename = "";
				String folderName = "DTLMSFILES";
				String subFolder = "ESTIMATIONDOCS";
				
				try {
					fm.changeDirectory("//"
							+ folderName
							+ "//");
				} catch (FTPException fex) {
					fm.createDirectory("//"
							+ folderName
							+ "//");
				}
				try {
					fm.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				} catch (FTPException fex) {
					fm.createDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
					fm.changeDirectory("//"
							+ folderName
							+ "//"
							+ subFolder);
				}

				ftpfilename = "//"
						+ folderName
						+ "//"
						+ subFolder
						+ "//"
						+ fileName;
				try {
					 
					fm.changeDirectory(ftpfilename); 
				} catch (FTPException fex) {
					fm.createDirectory(ftpfilename); 
					fm.changeDirectory(ftpfilename); 
				}
				fm
						.upload(file, null);
				fm.disconnect(true); 
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					fm.disconnect(true);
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
	
	
	public static String resolveRepairerValue(Activity activity, String name,
			String ID) {
		DbAdapter ptd = new DbAdapter(activity);
		ptd.open();
		String repairerid = "";
		if(name.length() > 0)
		repairerid = ptd.queryFirst("SELECT "
				+ "TR_ID" + " FROM TBLTRANSREPAIRER WHERE "
				+ "TR_NAME" + "='" + name.replace("'", "''") + "' ");
		else
			repairerid = ptd.queryFirst("SELECT "
					+ "TR_NAME" + " FROM TBLTRANSREPAIRER WHERE "
					+ "TR_ID" + "='" + String.valueOf(ID).replace("'", "''") + "' ");
		ptd.close();
		if (repairerid.equals("")) {

			ProgressHelper.showAlertDialog(activity,
					"Data Missing,Please Sync Master Data", "DTLMS");
			return "";
		}
		return repairerid;
	}

	public static String uploadNamePlatePhotos(Context context,
            String nodeName, String dtcId, String slno) {
      FTPClient fm = new FTPClient();
      String errMsg = "";
      String fileArray[] = new String[2];
      // quotes are doubled so the id cannot break out of the SQL literal
      String safeSlno = String.valueOf(slno).replace("'", "''");
      DbAdapter ptd = new DbAdapter(context);
		ptd.open();
		Cursor cur = ptd.rawQuery("SELECT NAMEPLATE_PHOTO_PATH,SS_PLATE_PHOTO_PATH FROM TBLNEWDTRINWARD WHERE _id ='"+safeSlno+"'");
		while (cur.moveToNext()) {
               File file = null ;
               File file1 = null ;
               fileArray[0] =  cur.getString(0).toString();
               fileArray[1] =  cur.getString(1).toString();

               file =  new File(fileArray[0]);
               file1 =  new File(fileArray[1]);

               if (file.exists() && file1.exists()) {
                try {
                  if (!fm.isConnected())
                     fm.connect(ftpHost, ftpPort);
                  if (!fm.isAuthenticated()) {
                     fm.login(ftpUser,
                           ftpPassword);
                     fm.setType(2);
                  }

                  try {
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//");

                  } catch (FTPException fex) {
                     fm.createDirectory("//" + ftpRootFolder
                           + "//");
                  }

                  try {
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//");

                  } catch (FTPException fex) {
                     fm.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//");
                  }

                  try {
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                  } catch (FTPException fex) {
                     fm.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId);
                  }  
                    try {
                        fm.changeDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                     } catch (FTPException fex) {
                        fm.createDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                        fm.changeDirectory("//" + ftpRootFolder
                              + "//" + nodeName + "//" + dtcId + "//"+"NamePlate");
                     }
                        fm.upload(file,
                              null);
                  try {
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                  } catch (FTPException fex) {
                     fm.createDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                     fm.changeDirectory("//" + ftpRootFolder
                           + "//" + nodeName + "//" + dtcId + "//"+"SSPlate");
                  }
                        fm.upload(file1,
                        null);
               
                  ptd.execAndCountChanges("UPDATE TBLNEWDTRINWARD SET PHOTO_SYNED_FLAG='" + "1"
                        + "' WHERE _id = '" + safeSlno
                        + "' ", "TBLNEWDTRINWARD");

                } catch (Exception ex) {
                   ErrorLogger
                            .logError(
                               context,
                                  "GlobalVariables",
                                  "uploadFileByIDFTP",
                                  ex);
                   ex.printStackTrace();
                   try {
                      fm.disconnect(true);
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
		cur.close();
		ptd.close();
      if (errMsg.length() > 0)
         return errMsg;
      else
         return "Photo Synced Successful";
   }

	
}
