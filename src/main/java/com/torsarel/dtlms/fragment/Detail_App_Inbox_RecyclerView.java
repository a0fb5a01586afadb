package com.torsarel.dtlms.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import adapter.InboxAdapter2;
import model.InboxItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox of one form, as Approval_Inbox opens it (extras YourKey, FormName, countStatus): its
 * Pending or Approved items in a RecyclerView with InboxAdapter2, the next page loaded when the
 * last row of the current one shows, and a filter by description. The RecyclerView twin of
 * Detail_App_Inbox, with the same requests.
 */
public class Detail_App_Inbox_RecyclerView extends AppCompatActivity {

	/** Read by InboxAdapter2, which hides the history button for some roles on pending items. */
	public static RadioButton pendingRadio;
	RadioButton approvedRadio;
	RecyclerView recyclerView;
	TextView emptyView;
	EditText filterInput;
	InboxAdapter2 inboxAdapter;
	String boId;
	String formName;
	String previousRow;
	String nextRow;
	/** The last row number of the current page: reaching it asks for the next page. */
	int rowLimit;
	int pageNumber = 1;
	boolean loadingMore = false;
	private List<InboxItem> entries = new ArrayList<InboxItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detail_approval_inbox_recycler);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setTitle(getResources().getString(R.string.aApprovalInbox));
		pendingRadio = (RadioButton) findViewById(R.id.pending);
		approvedRadio = (RadioButton) findViewById(R.id.approved);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		emptyView = (TextView) findViewById(R.id.emptyElement);
		filterInput = (EditText) findViewById(R.id.autoFilter);
		SharedPreferences mPrefs = getSharedPreferences("mydata", MODE_PRIVATE);
		AppHelper.officeCode = AppHelper.decrypt(mPrefs.getString("OfficeCode", AppHelper.officeCode));
		AppHelper.roleId = AppHelper.decrypt(mPrefs.getString("RoleId", AppHelper.roleId));
		Intent intent = getIntent();
		boId = intent.getStringExtra("YourKey");
		formName = intent.getStringExtra("FormName");
		if ("APPROVED".equals(intent.getStringExtra("countStatus"))) {
			approvedRadio.setChecked(true);
		}
		View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFirstPage();
			}
		};
		pendingRadio.setOnClickListener(radioListener);
		approvedRadio.setOnClickListener(radioListener);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// As in Detail_App_Inbox: the next page is asked for when the visible end reaches
				// rowLimit, and it ends at maxPageSize times the page number.
				if (!loadingMore && layoutManager.findLastVisibleItemPosition() + 1 == rowLimit) {
					loadingMore = true;
					pageNumber++;
					previousRow = String.valueOf(rowLimit + 1);
					rowLimit = AppHelper.maxPageSize * pageNumber;
					nextRow = String.valueOf(rowLimit);
					// a null entry is the adapter's loading row until the page arrives
					entries.add(null);
					inboxAdapter.notifyItemInserted(entries.size() - 1);
					loadPage();
				}
			}
		});
		filterInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (inboxAdapter != null) {
					inboxAdapter.filter(s.toString().toLowerCase(Locale.getDefault()));
				}
			}
		});
		loadFirstPage();
	}

	/** Back from a detail screen: the list shows what is still waiting. */
	@Override
	public void onRestart() {
		super.onRestart();
		loadFirstPage();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	/** Empties the list and loads page 1 of the checked view. */
	void loadFirstPage() {
		previousRow = AppHelper.firstPreviousRow;
		nextRow = AppHelper.firstNextRow;
		pageNumber = 1;
		rowLimit = Integer.parseInt(nextRow);
		loadingMore = false;
		entries.clear();
		if (inboxAdapter != null) {
			inboxAdapter.notifyDataSetChanged();
		}
		loadPage();
	}

	/**
	 * Requests the rows PreviousRow to NextRow of the pending (LoadPendingApprovalSearchInbox)
	 * or approved (LoadAlreadyApprovedSearchInbox) items and appends them to entries.
	 */
	void loadPage() {
		final boolean pending = pendingRadio.isChecked();
		ProgressHelper.show(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sRoleId", AppHelper.roleId);
		params.put("sBOId", boId);
		params.put("sOfficeCode", AppHelper.officeCode);
		params.put("PreviousRow", previousRow);
		params.put("NextRow", nextRow);
		params.put("sFormName", formName);
		if (pending) {
			params.put("sCrby", "null");
			params.put("sFromDate", "null");
			params.put("sToDate", "null");
		}
		params.put("sRoleType", AppHelper.roleId.equals("5") ? "2" : "1");
		String url = AppHelper.serviceUrl
				+ (pending ? "LoadPendingApprovalSearchInbox/" : "LoadAlreadyApprovedSearchInbox/");
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressHelper.dismiss();
				if (loadingMore) {
					entries.remove(entries.size() - 1);
				}
				try {
					JSONArray jsonarray = response.getJSONArray(pending ? "lstPendinApproval" : "lstAlreadyApproval");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject object = jsonarray.getJSONObject(i);
						InboxItem item = new InboxItem();
						item.boName = object.getString("sBOName");
						item.woDescription = object.getString("sWoDescription");
						item.status = object.getString("sStatus");
						item.createdOn = object.getString("sCreatedOn");
						item.createdBy = object.getString("sCreatedBY");
						item.woRecordId = object.getString("sWoRecordId");
						item.currentStatus = object.getString("sCurrentStatus");
						item.woWfoId = object.getString("sWO_WFO_ID");
						item.woId = object.getString("sWOId");
						item.woaId = object.getString("sWOA_ID");
						item.woBoId = object.getString("sWoBOId");
						item.boFormName = object.getString("sBoFormName");
						item.creatorLevel = object.optString("sCreatorLevel");
						entries.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!loadingMore) {
					inboxAdapter = new InboxAdapter2(Detail_App_Inbox_RecyclerView.this, entries, formName);
					recyclerView.setAdapter(inboxAdapter);
				} else {
					inboxAdapter.notifyDataSetChanged();
				}
				loadingMore = false;
				emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressHelper.dismiss();
				AppHelper.showVolleyError(error, Detail_App_Inbox_RecyclerView.this);
			}
		});
		AppHelper.applyRetryPolicy(request);
		AppController.getInstance().addToRequestQueue(request);
	}
}
