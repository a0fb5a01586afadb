/*
 * Shows the approval inbox as a paged list with two views, pending and already approved, each
 * loaded by a POST through the shared Volley queue whose JSON rows are appended to one entries
 * list behind an InboxAdapter. Radio clicks, the search button, onRestart and onCreate reset the
 * paging fields (previousRow, nextRow, rowLimit, pageNumber, loadingMore) before asking for page
 * one, and a scroll listener installed after each response moves them forward for the next page. A
 * search panel feeds date, sender and form filters into the pending request, with dates taken from
 * two picker dialogs gated by AppHelper.dateOkPressed. A swipe menu item opens a history popup
 * filled by a separate request.
 */
package com.torsarel.dtlms.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import adapter.ApprovalHistoryAdapter;
import adapter.InboxAdapter;
import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;
import com.torsarel.dtlms.swipe.SwipeMenu;
import com.torsarel.dtlms.swipe.SwipeMenuCreator;
import com.torsarel.dtlms.swipe.SwipeMenuItem;
import com.torsarel.dtlms.swipe.SwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list, filter and paging state lives in these fields, and every load reads them when it
 * builds its request, so they must be set before loadPendingInbox or loadApprovedInbox is called.
 */
public class Detail_App_Inbox extends AppCompatActivity {
	/**
	 * Last date confirmed in either picker, with the month zero-based as Calendar gives it; both
	 * date listeners write these same three fields.
	 */
	private int year;
	private int month;
	private int day;
	private FloatingActionButton fab;
	Calendar calendar;
	LinearLayout searchLayout;
	TextView toDateView;
	TextView fromDateView;
	TextView searchButton;
	AutoCompleteTextView sentByInput;
	AutoCompleteTextView formInput;
	TextView emptyView;
	RadioButton pendingRadio;
	RadioButton approvedRadio;
	RelativeLayout errorLayout;
	EditText filterInput;
	InboxAdapter inboxAdapter;
	ArrayAdapter<String> formAdapter;
	Intent intent;
	String boId;
	String formName;
	/**
	 * Launch extra; only the value APPROVED changes the starting view, by checking the approved
	 * radio.
	 */
	String countStatus;
	/**
	 * Row window sent as PreviousRow and NextRow; set from AppHelper.firstPreviousRow and
	 * firstNextRow for a first page and moved forward by the scroll listeners.
	 */
	String previousRow;
	String nextRow;
	/**
	 * The literal string "null" marks an unset filter and is sent as is in the pending request
	 * body.
	 */
	String fromDate="null";
	String toDate="null";
	String createdBy="null";
	String sentByName;
	/**
	 * Integer copy of the current NextRow; the scroll listeners ask for the next page when the
	 * position just past the last visible row equals it.
	 */
	int rowLimit;
	int pageNumber=1;
	/**
	 * False makes the next response build a new adapter; true makes it only notify the existing
	 * one after appending.
	 */
	Boolean loadingMore=false;
	Date parsedDate=null;
	List<String> sentByOptions;
	/**
	 * Labels for the form dropdown; each has a case in formInput's item listener that turns it
	 * into a boId.
	 */
	String[] formNames={"Failure Entry","Enhancement","WorkOrder","Indent","Decommission","RIApprove","CRReport"};
	int restartCount=0;
	private SwipeMenuListView listView;
	/**
	 * Rows of the current view across all fetched pages; both load responses append here and each
	 * InboxAdapter is built over this list.
	 */
	private List<InboxItem> entries = new ArrayList<InboxItem>();
	/**
	 * Rows for the history popup, emptied at the start of each history response.
	 */
	private List<InboxItem> historyEntries = new ArrayList<InboxItem>();
	/**
	 * Converts dp to pixels with the screen density, used for the 100 dp swipe item width.
	 */
	private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
	/**
	 * Switches to the pending view: resets paging and all three filters, reloads boId and formName
	 * from the launch intent (replacing a form picked in the search panel), empties the list,
	 * rebuilds the swipe menu and asks for page one.
	 */
	public OnClickListener pendingClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {

			previousRow=AppHelper.firstPreviousRow;
			nextRow=AppHelper.firstNextRow;
			pageNumber=1;
			rowLimit=Integer.parseInt(nextRow);
			loadingMore=false;
			fromDate="null";
			toDate="null";
			createdBy="null";
			boId = intent.getStringExtra("YourKey");
			formName = intent.getStringExtra("FormName");
			// entries only fills inside a response that also creates inboxAdapter, so a non-empty
			// list means the adapter exists.
			if(entries.size()>0)
			{

				inboxAdapter.clear();
				inboxAdapter.notifyDataSetChanged();
				
			}	
			// Has to run after the radio state changes, because setupSwipeMenu reads pendingRadio
			// to decide whether rows get a swipe menu.
			setupSwipeMenu();
			loadPendingInbox();

		}
	};
	/**
	 * Same reset as pendingClickListener but loads the approved view, whose request carries no
	 * date or sender keys.
	 */
	OnClickListener approvedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			previousRow=AppHelper.firstPreviousRow;
			nextRow=AppHelper.firstNextRow;
			pageNumber=1;
			rowLimit=Integer.parseInt(nextRow);
			loadingMore=false;
			fromDate="null";
			toDate="null";
			createdBy="null";
			boId = intent.getStringExtra("YourKey");
			formName = intent.getStringExtra("FormName");
			if(entries.size()>0)
			{

				inboxAdapter.clear();
				inboxAdapter.notifyDataSetChanged();
			}
			setupSwipeMenu();
			loadApprovedInbox();

		}
	};
	/**
	 * Starts HomePage and finishes instead of only popping this screen, so back lands on the home
	 * page.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
		Intent i = new Intent(this, HomePage.class);
		startActivity(i);
		finish();
	}
	/**
	 * Binds views, restores officeCode and roleId, reads the launch extras, wires listeners, then
	 * loads page one of whichever view is checked. The whole body sits in one try block, so an
	 * exception at any step is logged and the rest of the setup is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState); 
			setContentView(R.layout.fragment_detail_approval_inbox);

			// Without a network only a message is shown; setup and the first load still go ahead.
			if(!AppHelper.isNetworkAvailable( Detail_App_Inbox.this)){
				ProgressHelper.showMessage(Detail_App_Inbox.this, AppHelper.noInternetMessage);
			}



			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0F);
			getSupportActionBar().setTitle(getResources().getString(R.string.aApprovalInbox));
			formInput=(AutoCompleteTextView)findViewById(R.id.autoInbox);
			// TYPE_NULL keeps the soft keyboard from opening, so the field works as a dropdown
			// opened by touch.
			formInput.setInputType(InputType.TYPE_NULL);
			
			pendingRadio=(RadioButton)findViewById(R.id.pending);		
			approvedRadio=(RadioButton)findViewById(R.id.approved);
			errorLayout=(RelativeLayout)findViewById(R.id.rl_hide_volley_error);
			listView = (SwipeMenuListView) findViewById(R.id.listView);
			emptyView=(TextView)findViewById(R.id.emptyElement);
			fab=(FloatingActionButton)findViewById(R.id.fab);
			filterInput=(EditText)findViewById(R.id.autoFilter);
			searchLayout =(LinearLayout)findViewById(R.id.llsearchItem);
			sentByInput =(AutoCompleteTextView)findViewById(R.id.txtSentBy);
			sentByInput.setInputType(InputType.TYPE_NULL); 
			fromDateView = (TextView)findViewById(R.id.txtFromDate);
			toDateView =(TextView)findViewById(R.id.txtToDate);
			searchButton=(TextView)findViewById(R.id.txtSearchBTN);
			searchLayout.setVisibility(View.GONE);
			getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// OfficeCode and RoleId are stored encoded; each is decoded right after reading. If a
			// key is missing, the current AppHelper value is passed through decrypt as the
			// default.
			SharedPreferences mPrefs = getSharedPreferences("mydata", MODE_PRIVATE);
			AppHelper.officeCode=mPrefs.getString("OfficeCode", AppHelper.officeCode);
			AppHelper.officeCode=AppHelper.decrypt(AppHelper.officeCode);
			AppHelper.roleId=mPrefs.getString("RoleId", AppHelper.roleId);
			AppHelper.roleId=AppHelper.decrypt(AppHelper.roleId);
			// Multiplying by 1f leaves the platform's default scroll friction unchanged.
			listView.setFriction(ViewConfiguration.getScrollFriction() * 1f);
			intent = getIntent();
			boId = intent.getStringExtra("YourKey");
			formName=intent.getStringExtra("FormName");
			countStatus=intent.getStringExtra("countStatus");
			// SearchByInbox hands on its dates as yyyyMMdd.
			if(intent.hasExtra("FROMDATE")) fromDate=intent.getStringExtra("FROMDATE");
			if(intent.hasExtra("TODATE")) toDate=intent.getStringExtra("TODATE");
			pendingRadio.setOnClickListener(pendingClickListener);
			approvedRadio.setOnClickListener(approvedClickListener);	
			fromDateView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					showDialog(0);					
				}
			});
			
			toDateView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					showDialog(1);					
				}
			});
			 // Today's date seeds the pickers until a date is confirmed.
			 calendar = Calendar.getInstance();
			 year = calendar.get(Calendar.YEAR);
			 month = calendar.get(Calendar.MONTH);
			 day = calendar.get(Calendar.DAY_OF_MONTH);
			 // Sender options arrive asynchronously; until that response comes, the sender field
			 // has no adapter and shows no options.
			 loadSentByOptions();
			 sentByInput.setOnTouchListener(new OnTouchListener() {

       			@Override
       			public boolean onTouch(View v, MotionEvent event) {

       				sentByInput.showDropDown();
       				return false;
       			}
       		});
			 // Each option string is the sender name, a run of spaces, a comma and the sender id,
			 // so splitting on the comma gives the padded name to show and the id used as sCrby.
			 // An exception, such as an option without a comma, is swallowed after sentByName may
			 // already have been set, leaving createdBy unchanged.
			 sentByInput.setOnItemClickListener(new OnItemClickListener()
			 {
			@Override
			public void onItemClick(AdapterView<?> parent,final	View view,int position, long id) 
			{
				try{
					String item = (String) parent.getItemAtPosition(position);
					String[] parts=item.split(",");
					sentByName = parts[0];
					createdBy=parts[1];
					sentByInput.setText(sentByName);
					ArrayAdapter<String> sentByAdapter=new ArrayAdapter<String>(Detail_App_Inbox.this, R.layout.popuplayout,  sentByOptions );
	           		sentByInput.setThreshold(1);
	           		sentByInput.setAdapter(sentByAdapter);
	           		sentByInput.setTextColor(Color.parseColor("#000000"));
	           		sentByInput.setInputType(InputType.TYPE_NULL);
	           		}catch(Exception e)
	           		{
	           			
	           		}
				}
			 });		 
            
			// countStatus has to be present: without the extra this call throws, and the catch at
			// the end of onCreate skips all remaining setup, including the first load.
			if(countStatus.equals("APPROVED")){
				approvedRadio.setChecked(true);
			}
			
			// Whichever radio is checked after the line above decides which view's first page is
			// requested.
			if(pendingRadio.isChecked())
			{	previousRow=AppHelper.firstPreviousRow;
			nextRow=AppHelper.firstNextRow;
			pageNumber=1;
			rowLimit=Integer.parseInt(nextRow);
			loadingMore=false;
			loadPendingInbox();
			}
			if(approvedRadio.isChecked())
			{
				previousRow=AppHelper.firstPreviousRow;
				nextRow=AppHelper.firstNextRow;
				pageNumber=1;
				rowLimit=Integer.parseInt(nextRow);
				loadingMore=false;
				loadApprovedInbox();
			}
			
			// Swaps the list for the search panel; the search button later restores the list and
			// this button.
			fab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					searchLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					fab.setVisibility(View.GONE);
					
					
					
				}
			});
		// Set up after the starting radio is chosen so the swipe menu matches the starting view.
		setupSwipeMenu();
			formAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, formNames);
			formInput.setThreshold(1);
			formInput.setAdapter(formAdapter);
			formInput.setTextColor(Color.BLACK);
			formInput.setInputType(InputType.TYPE_NULL);
			formInput.setOnTouchListener(new OnTouchListener() {

       			@Override
       			public boolean onTouch(View v, MotionEvent event) {

       				formInput.showDropDown();
       				return false;
       			}
       		});
			// Turns the chosen form label into its boId string, for example WorkOrder into 11 and
			// CRReport into 26. The value stays until a radio click reloads boId from the intent,
			// so the next search sends it.
			formInput.setOnItemClickListener(new OnItemClickListener()
			 {

				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, int position, long id) 
				{
					boId=(String) parent.getItemAtPosition(position);
					switch(boId)
					{
					case "Failure Entry":
					boId="9";
					break;
					case "Enhancement":
					boId="10";
					break;
					case "WorkOrder":
					boId="11";
					break;
					case "Indent":
					boId="12";
					break;
					case "Decommission":
					boId="14";
					break;
					case "RIApprove":
					boId="15";
					break;
					case "CRReport":
					boId="26";
					break;
					}
					
				}
			 });
			// Applies the panel's filters and reloads page one of the checked view, then hides the
			// panel and clears its fields. Dates shown as dd/MM/yyyy are turned into yyyyMMdd; an
			// empty or unparsable field throws ParseException and leaves that date as "null".
			searchButton.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
			   // The two radio branches are tested separately; each resets paging and rebuilds its
			   // own filters before its own load.
			   if(pendingRadio.isChecked()==true)
				{
				
				previousRow=AppHelper.firstPreviousRow;
				nextRow=AppHelper.firstNextRow;
				pageNumber=1;
				rowLimit=Integer.parseInt(nextRow);
				loadingMore=false;
				fromDate="null";
				toDate="null";
				// The sender picked in the panel (if any) stays the sCrby filter.
				if(sentByInput.getText().toString().trim().isEmpty()) createdBy="null";
				String fDate = fromDateView.getText().toString();
				try {
					 	// The picker text ends with a space, which parse(String) ignores because
					 	// it reads only from the start. Day 5 and month 3 give the four-digit year
					 	// followed by 0305.
					 	parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(fDate);
						fromDate = new SimpleDateFormat("yyyyMMdd").format(parsedDate);
					
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				String tDate= toDateView.getText().toString();
				try {
				     parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(tDate);
					toDate = new SimpleDateFormat("yyyyMMdd").format(parsedDate);
					
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				try{
					if(fromDate.trim().equals("")){
						fromDate="null";
					}
					if(toDate.trim().equals("")){
						toDate="null";
					}
				}catch(Exception e){
				}					
				// The list is cleared before the new first page is requested so filtered results
				// are not appended to old rows (there is no adapter before a load has succeeded).
				if(inboxAdapter!=null)
				{
				inboxAdapter.clear();
				inboxAdapter.notifyDataSetChanged();
				}
				loadPendingInbox();
				}
			   // loadApprovedInbox sends no sender or date keys, so among the panel's filters only
			   // a boId picked from the form dropdown changes this reload.
			   if(approvedRadio.isChecked()==true)
				{
				previousRow=AppHelper.firstPreviousRow;
				nextRow=AppHelper.firstNextRow;
				pageNumber=1;
				rowLimit=Integer.parseInt(nextRow);
				loadingMore=false;
				fromDate="null";
				toDate="null";
				createdBy="null";
				String fDate = fromDateView.getText().toString();
				try {
					 	parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(fDate);
						fromDate = new SimpleDateFormat("yyyyMMdd").format(parsedDate);
					
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				String tDate= toDateView.getText().toString();
				try {
				     parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(tDate);
					toDate = new SimpleDateFormat("yyyyMMdd").format(parsedDate);
					
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				try{
					if(fromDate.trim().equals("")){
						fromDate="null";
					}
					if(toDate.trim().equals("")){
						toDate="null";
					}
				}catch(Exception e){
				}
				if(inboxAdapter!=null)
				{
				inboxAdapter.clear();
				inboxAdapter.notifyDataSetChanged();
				}
			
				loadApprovedInbox();
				}
		
				
		
				// Runs for either view after the reload is queued. Clearing sentByInput's text
				// does not reset createdBy, so a picked sender stays in that field until a view
				// switch, onRestart or a search with an empty sender clears it.
				searchLayout.setVisibility(View.GONE);			
				fromDateView.setText("");
				sentByInput.setText("");
				toDateView.setText("");
				formInput.setText("");
				listView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				fab.setVisibility(View.VISIBLE);
				
				}
			});
			
				// Filters the loaded rows locally on every edit, using text lowercased with the
				// default locale; before the first adapter exists the text is ignored.
				filterInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = filterInput.getText().toString().toLowerCase(Locale.getDefault());
					if(inboxAdapter!=null) inboxAdapter.filterByText(text);
				}
			});
		}catch(Exception e){
			Log.e("Inbox", "I got an error", e);
		}
	}
	  /**
	   * Builds the picker for id 0 (from date) or 1 (to date) requested through showDialog; the
	   * Activity keeps the dialog it creates for each id, so year, month and day seed it only the
	   * first time. Any other id gives null.
	   */
	  @Override
	    protected Dialog onCreateDialog(int id) {
	        switch (id) {
	        case 0:
	           final DatePickerDialog fromDateDialog =new DatePickerDialog(this,fromDateListener,year,month,day);
                        // A non-cancelable dialog means the user has to choose OK or Cancel, and
                        // those buttons set AppHelper.dateOkPressed.
                        fromDateDialog.setCancelable(false);
						fromDateDialog.setCanceledOnTouchOutside(false);
						fromDateDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),new DatePickerDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									AppHelper.dateOkPressed  = false;
		                            dialog.cancel();
		                        }
								
							}
						});
						// OK sets the flag and then calls the listener directly with the picker's
						// current values, so the listener's flag check passes on this path.
						fromDateDialog.setButton(Dialog.BUTTON_POSITIVE, "OK",new 
								DatePickerDialog.OnClickListener(){									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											AppHelper.dateOkPressed = true;
											DatePicker datePicker = fromDateDialog.getDatePicker();
						                     fromDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker
						                        .getMonth(), datePicker.getDayOfMonth());
										}
										
									}
						});
						
        	return fromDateDialog;
        
        case 1:
        	// Its OK button calls toDateListener directly with the picker values, and that call is
        	// what writes toDateView.
        	final DatePickerDialog toDateDialog =new DatePickerDialog(this,fromDateListener,year,month,day);
            toDateDialog.setCancelable(false);
			toDateDialog.setCanceledOnTouchOutside(false);
			toDateDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),new DatePickerDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						AppHelper.dateOkPressed  = false;
                        dialog.cancel();
                    }
					
				}
			});
            toDateDialog.setButton(Dialog.BUTTON_POSITIVE, "OK",new 
					DatePickerDialog.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								AppHelper.dateOkPressed = true;
								DatePicker datePicker = toDateDialog.getDatePicker();
			                     toDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker
			                        .getMonth(), datePicker.getDayOfMonth());
							}
							
						}
			});
			return toDateDialog;
        	
      
        default :
        return null;
        }
       
     
    }
		/**
		 * Writes the field only when OK set AppHelper.dateOkPressed, then always clears the flag.
		 * That way each confirmation is used once and any other onDateSet call does nothing.
		 */
		final OnDateSetListener fromDateListener = new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
					int selectedDay) {

				if (AppHelper.dateOkPressed) {
					year = selectedYear;
		            month = selectedMonth;
		            day = selectedDay;
		            // month + 1 turns the zero-based picker month into the calendar month shown,
		            // so index 2 is shown as month 3. The text is day/month/year plus a trailing
		            // space, and the search button parses it back with dd/MM/yyyy.
		            String fDate =(new StringBuilder()	
		             .append(AppHelper.padTwoDigits(day)).append("/")		            
		             .append(AppHelper.padTwoDigits(month + 1)).append("/")
		             .append(year).append(" ")).toString();
		             fromDateView.setText(fDate);
				}		
				AppHelper.dateOkPressed  = false;
			}
		};
		/**
		 * Same flag rules as fromDateListener, writing the to-date field instead.
		 */
		final OnDateSetListener toDateListener = new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
					int selectedDay) {
				
				if (AppHelper.dateOkPressed) {
					year = selectedYear;
		            month = selectedMonth;
		            day = selectedDay;
		            String tDate =(new StringBuilder()	
		             .append(AppHelper.padTwoDigits(day)).append("/")		            
		             .append(AppHelper.padTwoDigits(month + 1)).append("/")
		             .append(year).append(" ")).toString();		           
		             toDateView.setText(tDate);
				}		
				AppHelper.dateOkPressed  = false;
				
			}
		};
		/**
		 * Every options item, including the up arrow enabled in onCreate, is handled as back.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    onBackPressed();
		    return true;
		}
		/**
		 * Fetches one record's approval history by record id and BO id and fills the popup. The
		 * dialog is shown only once a response arrives, so after a network error only the error
		 * message appears.
		 */
		public void showHistoryPopup(String woRecordId,String sWoBoId){
			LayoutInflater inflater= LayoutInflater.from(Detail_App_Inbox.this);
			final  View dialogView = inflater.inflate(R.layout.popup_item, null);

			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(Detail_App_Inbox.this);
			dialogBuilder.setView(dialogView);

			final AlertDialog alertDialog = dialogBuilder.create();
			final TextView txtHistoryCurrentStatus=(TextView)dialogView.findViewById(R.id.txtHistoryCurrentStatus);
			final TextView txtHistoryDtcCode=(TextView)dialogView.findViewById(R.id.txtHistoryDtcCode);
			final TextView txtHistoryDtrCode=(TextView)dialogView.findViewById(R.id.txtHistoryDtrCode);
			final TextView txtHistoryDTCName=(TextView)dialogView.findViewById(R.id.txtHistoryDTCName);
			final ListView listHistory=(ListView)dialogView.findViewById(R.id.listitemcodename);
		    ImageView closeDialog=(ImageView)dialogView.findViewById(R.id.closeDialog);

			closeDialog.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					alertDialog.cancel();
				}
			});		
			ProgressHelper.show(Detail_App_Inbox.this);
			String url=AppHelper.serviceUrl+"GetDTCDetailsHistory/";
			url=url.replaceAll(" ","%20"); 
			Map<String, String> params = new HashMap<String, String>();
			params.put("sRecordId", woRecordId);
			params.put("sBOId", sWoBoId);
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response) {
					try {
						historyEntries.clear();
						// The dialog is shown before parsing, so if a key is missing it stays open
						// with whatever was already filled, and the catch only dismisses the
						// progress indicator.
						alertDialog.show();
						JSONArray jsonarray ;
						txtHistoryDtcCode.setText(response.getString("sDTCCode"));
						txtHistoryCurrentStatus.setText(response.getString("sStatus"));
						txtHistoryDtrCode.setText(response.getString("sDTRCode"));
						txtHistoryDTCName.setText(response.getString("sDTCName"));
						jsonarray = response.getJSONArray("lstWoItems");
						for(int i=0;i<jsonarray.length();i++)
						{

							InboxItem historyItem =new InboxItem();
							JSONObject object = jsonarray.getJSONObject(i);
							historyItem.createdOn=object.getString("CreatedOn");
							historyItem.userComment=object.getString("UserComment");
							historyItem.approver=object.getString("Approver");
							historyEntries.add(historyItem);

						}

						// A new adapter over historyEntries is set on the list inside this popup's
						// own view.
						ApprovalHistoryAdapter adapter=new ApprovalHistoryAdapter(Detail_App_Inbox.this, R.layout.singlerow_viewhistory, historyEntries);
						listHistory.setAdapter(adapter);
						ProgressHelper.dismiss();  												

					} catch (Exception e) {
						ProgressHelper.dismiss();									
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {              
					ProgressHelper.dismiss();
					AppHelper.showVolleyError(error,Detail_App_Inbox.this);
				}


			});
			AppController.getInstance().addToRequestQueue(request);

		}
		/**
		 * Requests one page of already approved entries for the current role, office, boId and row
		 * window. The response appends rows to entries, builds a new adapter or refreshes the
		 * existing one depending on loadingMore, and installs the scroll listener that asks for
		 * the next page.
		 */
		public void loadApprovedInbox()
		{
			ProgressHelper.show(Detail_App_Inbox.this);
			String url=AppHelper.serviceUrl+"LoadAlreadyApprovedSearchInbox/";
			url=url.replace(" ","%20");
			Map<String, String> params = new HashMap<String, String>();
			params.put("sRoleId", AppHelper.roleId);
			params.put("sBOId", boId);
			params.put("sOfficeCode", AppHelper.officeCode);
			params.put("PreviousRow", previousRow);
			params.put("NextRow", nextRow);
			params.put("sFormName", formName);
			// Unlike the pending request, the role type is taken directly from AppHelper.roleType.
			params.put("sRoleType", AppHelper.roleType);
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					JSONArray jsonarray;
					try {
						// A response without lstAlreadyApproval throws JSONException, shown as a
						// toast, and the existing rows and adapter stay as they were.
						jsonarray = response.getJSONArray("lstAlreadyApproval");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject object = jsonarray.getJSONObject(i);
							// Each row is appended to entries first and then filled through the
							// last index. A missing key throws partway through, and rows already
							// added stay in the list.
							entries.add(new InboxItem());
							entries.get(entries.size()-1).boName = object.getString("sBOName");
							entries.get(entries.size()-1).woDescription = object.getString("sWoDescription");
							entries.get(entries.size()-1).status = object.getString("sStatus");
							entries.get(entries.size()-1).createdOn = object.getString("sCreatedOn");
							entries.get(entries.size()-1).createdBy = object.getString("sCreatedBY");
							entries.get(entries.size()-1).woRecordId = object.getString("sWoRecordId");
							entries.get(entries.size()-1).currentStatus = object.getString("sCurrentStatus");
							entries.get(entries.size()-1).woWfoId = object.getString("sWO_WFO_ID");
							entries.get(entries.size()-1).woId = object.getString("sWOId");
							entries.get(entries.size()-1).woaId = object.getString("sWOA_ID");
							entries.get(entries.size()-1).woBoId = object.getString("sWoBOId");
							entries.get(entries.size()-1).boFormName = object.getString("sBoFormName");
							
							
						}

						// A first page (loadingMore false) gets a new adapter over entries; later
						// pages were appended to that same list, so notifying the adapter is
						// enough.
						if (!loadingMore) {

							inboxAdapter = new InboxAdapter(Detail_App_Inbox.this,
									R.layout.singlerow_inbox_entry, entries,formName);
							listView.setAdapter(inboxAdapter);
						
						} else {

							inboxAdapter.notifyDataSetChanged();
						}
						// The empty view shows only while the adapter has no rows.
						listView.setEmptyView(emptyView);
						
						// setOnScrollListener replaces the previous listener after every page, so
						// there is one listener at a time.
						listView
								.setOnScrollListener(new OnScrollListener() {
									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
									}

									@Override
									public void onScroll(
											AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										// Example: with NextRow 10 and maxPageSize 10, showing the
										// row at index 9 makes lastInScreen 10; pageNumber becomes
										// 2, PreviousRow 11, and rowLimit and NextRow 20. If a
										// page returns fewer rows than asked for, lastInScreen
										// never reaches rowLimit and no further page is requested.
										int lastInScreen = firstVisibleItem
												+ visibleItemCount;

										if (lastInScreen == rowLimit) {
											loadingMore = true;
											if (AppHelper.isNetworkAvailable( Detail_App_Inbox.this)) {
												pageNumber++;
												previousRow=String.valueOf(rowLimit + 1);
												rowLimit = AppHelper.maxPageSize* pageNumber;
												nextRow=String.valueOf(rowLimit);
												createdBy="null";
												// ApprovedLoadTask shows progress and calls
												// loadApprovedInbox, whose response appends the page
												// because loadingMore is now true.
												new ApprovedLoadTask().execute();
											} else {
												Toast.makeText(Detail_App_Inbox.this,"No internet connectivity found",Toast.LENGTH_SHORT).show();
											}

										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Detail_App_Inbox.this, e.toString(), Toast.LENGTH_SHORT).show();
						ProgressHelper.dismiss();
					}
					ProgressHelper.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a failed request the error panel and the search button are hidden before
					// the Volley error is shown.
					errorLayout.setVisibility(View.GONE);
					fab.setVisibility(View.GONE);
					ProgressHelper.dismiss();
					AppHelper.showVolleyError(error,Detail_App_Inbox.this);
				}
			});
			AppController.getInstance().addToRequestQueue(request);

		}
		/**
		 * Requests one page of pending entries with the current sender and date filters; the
		 * response is handled like loadApprovedInbox, with creatorLevel also read for each row.
		 */
		public void loadPendingInbox()
		{   
			ProgressHelper.show(Detail_App_Inbox.this);
			String url=AppHelper.serviceUrl+"LoadPendingApprovalSearchInbox/";
			url=url.replace(" ","%20");
			Map<String, String> params = new HashMap<String, String>();
			params.put("sRoleId", AppHelper.roleId);
			params.put("sBOId", boId);
			params.put("sOfficeCode", AppHelper.officeCode);
			params.put("sCrby", createdBy);
			params.put("sFromDate", fromDate);
			params.put("sToDate", toDate);
			params.put("PreviousRow", previousRow);
			params.put("NextRow", nextRow);
			params.put("sFormName", formName);
			// Role type is 2 for role id 5 and 1 for every other role.
			String type="1";
			if(AppHelper.roleId.equals("5")){
				type="2";			
			}
			params.put("sRoleType", type);
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					JSONArray jsonarray;
					try {
						// A missing lstPendinApproval key is only logged, with no toast, and the
						// progress indicator is dismissed.
						jsonarray = response.getJSONArray("lstPendinApproval");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject object = jsonarray.getJSONObject(i);
							entries.add(new InboxItem());
							entries.get(entries.size()-1).boName = object.getString("sBOName");
							entries.get(entries.size()-1).woDescription = object.getString("sWoDescription");
							entries.get(entries.size()-1).status = object.getString("sStatus");
							entries.get(entries.size()-1).createdOn = object.getString("sCreatedOn");
							entries.get(entries.size()-1).createdBy = object.getString("sCreatedBY");
							entries.get(entries.size()-1).woRecordId = object.getString("sWoRecordId");
							entries.get(entries.size()-1).currentStatus = object.getString("sCurrentStatus");
							entries.get(entries.size()-1).woWfoId = object.getString("sWO_WFO_ID");
							entries.get(entries.size()-1).woId = object.getString("sWOId");
							entries.get(entries.size()-1).woaId = object.getString("sWOA_ID");
							entries.get(entries.size()-1).woBoId = object.getString("sWoBOId");
							entries.get(entries.size()-1).boFormName = object.getString("sBoFormName");
							entries.get(entries.size()-1).creatorLevel = object.getString("sCreatorLevel");
							
						}

						if (!loadingMore) {

							inboxAdapter = new InboxAdapter( Detail_App_Inbox.this, R.layout.singlerow_inbox_entry, entries,formName);
							listView.setAdapter(inboxAdapter);
						} else {

							inboxAdapter.notifyDataSetChanged();
						}
						listView.setEmptyView(emptyView);
						// Same paging rule as the approved view; each response installs a new
						// listener in place of the old one.
						listView.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								int lastInScreen = firstVisibleItem + visibleItemCount;
								if (lastInScreen == rowLimit) {
									loadingMore = true;
									if (AppHelper.isNetworkAvailable( Detail_App_Inbox.this)) {
										pageNumber++;
										previousRow=String.valueOf(rowLimit + 1);
										rowLimit = AppHelper.maxPageSize* pageNumber;
										nextRow=String.valueOf(rowLimit);
										// Pages after the first are requested with sCrby "null",
										// so the sender filter is dropped while the date filters
										// stay.
										createdBy="null";
										new PendingLoadTask().execute();

									} else {
										Toast.makeText( Detail_App_Inbox.this,"No internet connectivity found",Toast.LENGTH_SHORT).show();
									}

								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressHelper.dismiss();
					}

					ProgressHelper.dismiss();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					errorLayout.setVisibility(View.GONE);
					fab.setVisibility(View.GONE);
					ProgressHelper.dismiss();
					AppHelper.showVolleyError(error,Detail_App_Inbox.this);
				}
			});
			// Only the pending request gets AppHelper's retry policy; the other requests keep
			// Volley's default.
			AppHelper.applyRetryPolicy(request);
			AppController.getInstance().addToRequestQueue(request);
		}
		/**
		 * Loads the sender list for the role and office and fills sentByInput's dropdown. Errors
		 * are ignored, leaving the field without options.
		 */
		public void loadSentByOptions()
		{
		
			String url=AppHelper.serviceUrl+"LoadSearchFieldSentBy/";
			Map<String, String> params = new HashMap<String, String>();
			params .put("sRoleId", AppHelper.roleId);
			params .put("sOfficeCode", AppHelper.officeCode);
		
			JsonObjectRequest request = new JsonObjectRequest(Method.POST,url,new JSONObject(params), 
						new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						
						JSONArray jsonarray;
						String option;
						try {					
							sentByOptions = new ArrayList<String>();
							jsonarray = response.getJSONArray("lstDTC");
							for(int i=0;i<jsonarray.length();i++)
							{
								JSONObject object = jsonarray.getJSONObject(i);							
								// createdBy is overwritten on every row, so after this response it
								// holds the last sender's id until a sender is picked, or a search
								// without one or a view switch resets it.
								createdBy=object.getString("sCrBy");
								// The long run of spaces pads the visible name before the comma
								// and the id that onItemClick splits off.
								option=object.getString("sCreatedBY")+"                                                                 "+","+createdBy;
								sentByOptions.add(option);										
							}
             		ArrayAdapter<String> sentByAdapter=new ArrayAdapter<String>(Detail_App_Inbox.this, R.layout.popuplayout,  sentByOptions );
             		sentByInput.setThreshold(1);
             		sentByInput.setAdapter(sentByAdapter);
             		sentByInput.setTextColor(Color.parseColor("#000000"));
             		sentByInput.setInputType(InputType.TYPE_NULL);

			} catch (JSONException e) {
				e.printStackTrace();
			}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
		});
		
		AppController.getInstance().addToRequestQueue(request);
		}
		/**
		 * loadPendingInbox only queues a Volley request, so this task finishes as soon as the
		 * request is queued and the rows arrive later in the response listener.
		 */
		private class PendingLoadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {

				ProgressHelper.show(Detail_App_Inbox.this);
			}

			@Override
			protected void onProgressUpdate(Void... values) {

			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					loadPendingInbox();
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				ProgressHelper.dismiss();

			}
		}
		/**
		 * Same as PendingLoadTask, but it queues the approved request.
		 */
		private class ApprovedLoadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {

				ProgressHelper.show(Detail_App_Inbox.this);
			}

			@Override
			protected void onProgressUpdate(Void... values) {

			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					loadApprovedInbox();
				} catch (Exception e) {

					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				ProgressHelper.dismiss();
			}
		}
		/**
		 * Coming back to the activity reloads page one only while the pending view is checked,
		 * dropping the sender filter but keeping dates and boId; the approved view keeps its rows
		 * without a reload.
		 */
		@Override
		public void onRestart() {

			super.onRestart();
			restartCount++;
			if(pendingRadio.isChecked())
			{	previousRow=AppHelper.firstPreviousRow;
			nextRow=AppHelper.firstNextRow;
			pageNumber=1;
			rowLimit=Integer.parseInt(nextRow);
			loadingMore=false;
			createdBy="null";
			if(entries.size()>0)
			{

				inboxAdapter.clear();
				inboxAdapter.notifyDataSetChanged();
			}
				loadPendingInbox();
			}		
		}
		/**
		 * Installs the swipe menu for the current role and view, and the handler that opens the
		 * history popup. Call it after pendingRadio's state changes so the menu matches the view.
		 */
		public void setupSwipeMenu()
		{
			SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {
	                SwipeMenuItem openItem = new SwipeMenuItem(
	                        getApplicationContext());
	                openItem.setBackground(new ColorDrawable(Color.parseColor("#FF8C69")));
	                openItem.setWidth(dpToPx(100));
	                openItem.setTitle("View History");
	                openItem.setTitleSize(19);
	                openItem.setTitleColor(Color.WHITE);
	                menu.addMenuItem(openItem);	              

	            }
	        };
	        // no swipe menu for roles 4, 5 and 7 while viewing pending entries
	        if((AppHelper.roleId.equals("4")) && pendingRadio.isChecked()
					|| (AppHelper.roleId.equals("5") && pendingRadio.isChecked()
					|| (AppHelper.roleId.equals("7") && pendingRadio.isChecked())))
	        {
	        	// A null creator leaves the rows without a swipe menu.
	        	listView.setMenuCreator(null);
	        }
	        else{
	        // set creator
	        listView.setMenuCreator(creator);
	        }
	        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
	            @Override
	            public void onSwipeStart(int position) {
	            }

				@Override
				public void onSwipeEnd(int position) {
					
				}
	        });
	
	        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
	                String woRecordId;
	         	   	// position indexes the adapter, so it refers to the rows currently held in
	         	   	// entries.
	         	   	InboxItem item=inboxAdapter.getItem(position);
	         	   	switch (index) {    
	        		case 0:
	        			 woRecordId=item.woRecordId;
	        			 String sWoBoId=item.woBoId;
	                     // Index 0 is the only menu item the creator adds, the View History item.
	                     showHistoryPopup(woRecordId,sWoBoId);
	                     break;
	                    
	        		}
	                return false;
	            }
	        });	
		}
	
}
