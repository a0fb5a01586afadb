/*
 * Fetches a stock summary from the LoadStockGrid service when the screen is created. It shows the
 * summary as a list of per-store rows plus a row of per-capacity totals. loadStockGrid shows a
 * progress dialog and posts empty store-name and capacity filters through the app's Volley queue.
 * The response's lstDTCSS array becomes StockItem rows for a StockAdapter, and top-level keys with
 * matching names fill twenty total TextViews. The progress dialog is dismissed after a successful
 * parse, after a JSON error and after a network error.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import adapter.StockAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import model.StockItem;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppController;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.app.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stock_Status extends AppCompatActivity {
	
	private RecyclerView stockRecyclerView;
	private RecyclerView.Adapter stockAdapter;
	private RecyclerView.LayoutManager layoutManager;
	private ArrayList<StockItem> stockList;
	/**
	 * There is one TextView per capacity column plus the grand total, and each is filled from the
	 * top-level response key named like its view id.
	 */
	public TextView tenText, fifteenText, twentyFiveText, fiftyText, sixThreeText,
					hundredText, oneTwentyFiveText, oneFiftyText, oneSixtyText, twoHundredText,
					twoFiftyText, threeHundredText, threeFifteenText, fourHundredText, fiveHundredText, sixThirtyText,
					sevenFiftyText, thousandText, thousandTwoFiftyText, grandTotalText;
	/**
	 * The list is created once here and cleared at the start of each load, so the same instance is
	 * refilled.
	 */
	public Stock_Status()
	{
		stockList = new ArrayList<>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.stack_status);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setTitle(getResources().getString(R.string.sStockStatus));
		stockRecyclerView = (RecyclerView) findViewById(R.id.recycleview);
		tenText = (TextView) findViewById(R.id.Ten);
		fifteenText = (TextView) findViewById(R.id.Fifteen);
		twentyFiveText = (TextView) findViewById(R.id.Twentyfive);
		fiftyText = (TextView) findViewById(R.id.Fifty);
		sixThreeText = (TextView) findViewById(R.id.SixThree);
		hundredText = (TextView) findViewById(R.id.Hund);
		oneTwentyFiveText = (TextView) findViewById(R.id.OnetwentyFive);
		oneFiftyText = (TextView) findViewById(R.id.OneFifty);
		oneSixtyText = (TextView) findViewById(R.id.OneSixty);
		twoHundredText = (TextView) findViewById(R.id.TwoHun);
		twoFiftyText = (TextView) findViewById(R.id.TwoFifty);
		threeHundredText = (TextView) findViewById(R.id.ThreeHun);
		threeFifteenText = (TextView) findViewById(R.id.ThreeFifteen);
		fourHundredText = (TextView) findViewById(R.id.FourHun);
		fiveHundredText = (TextView) findViewById(R.id.FiveHun);
		sixThirtyText = (TextView) findViewById(R.id.SixThirty);
		sevenFiftyText = (TextView) findViewById(R.id.SevenFifty);
		thousandText = (TextView) findViewById(R.id.Thousand);
		thousandTwoFiftyText = (TextView) findViewById(R.id.ThousandTwoFifty);
		grandTotalText = (TextView) findViewById(R.id.GrandTotal);
		
		
		// Tells the RecyclerView its own size does not depend on adapter content, so content
		// changes do not force a re-measure.
		stockRecyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		stockRecyclerView.setLayoutManager(layoutManager);

		loadStockGrid();	
		
	}
	
public void loadStockGrid()
{
	ProgressHelper.show(Stock_Status.this);
	String url = AppHelper.serviceUrl + "LoadStockGrid/";
	// Clearing first stops a repeated load from appending to the rows of an earlier one.
	stockList.clear();

	HashMap<String, String> params = new HashMap<>();
	// Both filters are sent as empty strings.
	params.put("sStoreName", "");
	params.put("sCapacity", "");
	

	JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONArray stockArray = response.getJSONArray("lstDTCSS");
				// An empty array skips both the list and the totals, leaving every total view as
				// the layout defines it.
				if (stockArray.length() > 0) {
					for (int i = 0; i < stockArray.length(); i++) {
						JSONObject stockRow = stockArray.getJSONObject(i);
						// Argument order matters: the capacities run from Ten to ThousandTwoFifty,
						// then sStoreName, then GrandTotal, so the store name is second to last.
						stockList.add(new StockItem(stockRow.getString("Ten"),
								stockRow.getString("Fifteen"), stockRow.getString("Twentyfive"),
								stockRow.getString("Fifty"), stockRow.getString("SixThree"),
								stockRow.getString("Hund"), stockRow.getString("OnetwentyFive"),
								stockRow.getString("OneFifty"),
								stockRow.getString("OneSixty"), stockRow.getString("TwoHun"),
								stockRow.getString("TwoFifty"),
								stockRow.getString("ThreeHun"), stockRow.getString("ThreeFifteen"),
								stockRow.getString("FourHun"),
								stockRow.getString("FiveHun"), stockRow.getString("SixThirty"),
								stockRow.getString("SevenFifty"),
								stockRow.getString("Thousand"),
								stockRow.getString("ThousandTwoFifty"),stockRow.getString("sStoreName"),
								stockRow.getString("GrandTotal")));
					}

					// Each successful load builds a new adapter over the shared list.
					stockAdapter = new StockAdapter(stockList);
					stockRecyclerView.setAdapter(stockAdapter);
					stockAdapter.notifyDataSetChanged();
					// The totals come from the response's own top-level keys; they are not summed
					// from the rows.
					tenText.setText(response.getString("Ten"));
					fifteenText.setText(response.getString("Fifteen"));
					twentyFiveText.setText(response.getString("Twentyfive"));
					fiftyText.setText(response.getString("Fifty"));
					sixThreeText.setText(response.getString("SixThree"));
					hundredText.setText(response.getString("Hund"));
					oneTwentyFiveText.setText(response.getString("OnetwentyFive"));
					oneFiftyText.setText(response.getString("OneFifty"));
					oneSixtyText.setText(response.getString("OneSixty"));
					twoHundredText.setText(response.getString("TwoHun"));
					twoFiftyText.setText(response.getString("TwoFifty"));
					threeHundredText.setText(response.getString("ThreeHun"));
					threeFifteenText.setText(response.getString("ThreeFifteen"));
					fourHundredText.setText(response.getString("FourHun"));
					fiveHundredText.setText(response.getString("FiveHun"));
					sixThirtyText.setText(response.getString("SixThirty"));
					sevenFiftyText.setText(response.getString("SevenFifty"));
					thousandText.setText(response.getString("Thousand"));
					thousandTwoFiftyText.setText(response.getString("ThousandTwoFifty"));
					grandTotalText.setText(response.getString("GrandTotal"));
				}
			} catch (JSONException e) {

				// A missing key stops parsing at that point. If it happens inside the loop, the
				// adapter is never set and no rows appear; if it happens among the totals, the
				// rows show and only the earlier totals are filled.
				e.printStackTrace();
			}
			// This sits outside the try, so the dialog closes even after a parse error.
			ProgressHelper.dismiss();
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ProgressHelper.dismiss();
			// The dialog is closed first, then AppHelper reports the network failure on this
			// screen.
			AppHelper.showVolleyError(error, Stock_Status.this);
		}
	});

	AppController.getInstance().addToRequestQueue(jsonObjReq);

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    onBackPressed();
    return true;
}

}
