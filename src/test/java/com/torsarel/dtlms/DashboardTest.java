/*
 * Checks what the dashboard and two menu screens build from the stub server's records: the office
 * counts, the failure bar chart, the role rights, the store capacity bands, the failure abstract
 * with its search, and the stock status grid with its error path. Each test changes the stub first
 * (a posted failure, a pending workflow item, a replaced handler) and only then opens the screen,
 * because the screen reads the stub as it loads. Results are read back from views, chart data and
 * the local rights database after waitFor sees the asynchronous reply has arrived.
 */
package com.torsarel.dtlms;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.torsarel.dtlms.activity.Activity_volley_error;
import com.torsarel.dtlms.activity.DashFailureAbstract;
import com.torsarel.dtlms.activity.HomePage;
import com.torsarel.dtlms.activity.Stock_Status;
import com.torsarel.dtlms.fragment.DashboardFragment;
import com.torsarel.dtlms.sqlite.AccessRight;
import com.torsarel.dtlms.sqlite.DtlmsDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 the dashboard, J12 the DTC failure abstract, J13 the stock status. */
public class DashboardTest extends AppTest {

    /**
     * Adds a PENDING workflow item of office 1101 for the given business object id and creator
     * level.
     */
    private void pending(String boId, String creatorLevel) throws Exception {
        stub.records.getJSONArray("workflow").put(new JSONObject().put("boId", boId).put("status", "PENDING")
                .put("officeCode", "1101").put("creatorLevel", creatorLevel));
    }

    @Test
    public void dashboardShowsTheOfficeCountsTheFailureChartAndStoresTheRoleRights() throws Exception {
        // The failure is dated today, so it falls in this month's current-year bar.
        post("SaveFailureDetails", new JSONObject().put("sDtcCode", "1101002").put("sCrby", "101")
                .put("sFailureDate", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        pending("11", "3");
        // Mapping 99 is stored before login; once the dashboard has reloaded the rights it must be
        // gone and the server's mappings present.
        new DtlmsDatabaseHelper(RuntimeEnvironment.getApplication()).saveUserMapping(new AccessRight("99", "1", "RoleID"));
        HomePage home = home("101", "1101", "1");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DashboardFragment);
        // Only the total DTC count is waited on, so the other counts are read on the assumption
        // that the same reply fills them all.
        waitFor(() -> text(home, R.id.txtTotalDtcCount).length() > 0);
        assertEquals("7", text(home, R.id.txttotalDtcFailure));
        assertEquals("1", text(home, R.id.txtpendingEstimation));
        assertEquals("1", text(home, R.id.txtwoCount));
        assertEquals("0", text(home, R.id.txtIndentCount));
        assertEquals("3", text(home, R.id.txtTotalDtcCount));
        assertEquals("1", text(home, R.id.txtInboxPending));

        BarChart chart = home.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        // what the dashboard fed the chart: the months, and this month's failures of this year and the last
        BarData data = chart.getData();
        // getMonthValue counts from 1 while the twelve entries start at JAN, so May (5) is read at
        // index 4.
        int month = LocalDate.now().getMonthValue() - 1;
        assertEquals("JAN,FEB,MAR,APR,MAY,JUN,JUL,AUG,SEP,OCT,NOV,DEC", String.join(",", data.getXVals()));
        // The first data set is the current year and the second the previous year, each with its
        // own label and color.
        BarDataSet current = data.getDataSets().get(0), previous = data.getDataSets().get(1);
        assertEquals("Current Year|Previous Year", current.getLabel() + "|" + previous.getLabel());
        assertEquals(Color.parseColor("#FF8C69"), current.getColor());
        assertEquals(Color.parseColor("#5D8AA8"), previous.getColor());
        assertEquals(12, current.getYVals().size());
        assertEquals(3f, current.getYVals().get(month).getVal(), 0f);
        assertEquals(1f, previous.getYVals().get(month).getVal(), 0f);

        DtlmsDatabaseHelper rights = new DtlmsDatabaseHelper(home);
        waitFor(rights::hasMappings);
        assertTrue(rights.hasMapping("9", "1") && rights.hasMapping("14", "3") && rights.hasMapping("11", "2"));
        assertFalse(rights.hasMapping("99", "1"));
    }

    @Test
    public void storeKeeperDashboardShowsTheStoreTransformers() {
        // Logs in as user 103 of office 11 with role 2, whose dashboard counts store transformers
        // in the four capacity bands named by the view ids.
        HomePage home = home("103", "11", "2");
        waitFor(() -> text(home, R.id.txt25to100_count).length() > 0);
        assertEquals("1|3|1|1", text(home, R.id.txtLessThan25_count) + "|" + text(home, R.id.txt25to100_count)
                + "|" + text(home, R.id.txt125to250_count) + "|" + text(home, R.id.txtGreaterThan250_count));
        assertEquals("2", text(home, R.id.txtnew_count));
        assertEquals("1", text(home, R.id.txtPendingRepair_Count));
        assertEquals("Test Office", text(home, R.id.txt_location));
    }

    @Test
    public void failureAbstractListsSectionsAndCapacitiesAndFiltersThem() {
        HomePage home = home("102", "110", "3");
        shadowOf(home).clickMenuItem(R.id.menu_dtc_failure_abstract);
        DashFailureAbstract screen = follow(home, DashFailureAbstract.class);
        ListView list = screen.findViewById(R.id.mListViewAbstarct);
        // The adapter is set only once the reply has been parsed, so its presence marks the load
        // as done.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        EditText search = screen.findViewById(R.id.txtSearchdashAbstract);
        // Typing "yel" keeps the one matching section, "250" keeps one row, and clearing the
        // search brings back all four.
        search.setText("yel");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("YELAHANKA|1102|100|Month|1|Year|1|Quarter|1|", texts(list.getAdapter().getView(0, null, list)));
        search.setText("250");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());

        // a reply that the screen cannot read leaves it with no list, and typing in the search changes nothing
        stub.on("LoadDTCFailureAbstract", request -> new JSONObject().put("Message", "Object reference not set"));
        shadowOf(home).clickMenuItem(R.id.menu_dtc_failure_abstract);
        DashFailureAbstract failed = follow(home, DashFailureAbstract.class);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("lstDTC"));
        ((EditText) failed.findViewById(R.id.txtSearchdashAbstract)).setText("yel");
        assertNull(failed.<ListView>findViewById(R.id.mListViewAbstarct).getAdapter());
    }

    @Test
    public void stockStatusListsEachStoreByCapacityWithTheTotals() {
        HomePage home = home("103", "11", "2");
        shadowOf(home).clickMenuItem(R.id.menu_stock_status);
        Stock_Status screen = follow(home, Stock_Status.class);
        RecyclerView rows = screen.findViewById(R.id.recycleview);
        waitFor(() -> rows.getAdapter() != null);
        // The header shows totals per capacity and a grand total of 8 across the two stores.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("2|1|8", text(screen, R.id.Hund) + "|" + text(screen, R.id.ThreeFifteen) + "|"
                + text(screen, R.id.GrandTotal));
        // Creating and binding a holder directly reads a row without relying on the RecyclerView's
        // layout; its texts run from the store name through each column to the store's total of 6.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("Bangalore North Store|0|1|1|0|0|2|0|0|0|0|1|0|0|0|1|0|0|0|0|6|", texts(row.itemView));
    }

    @Test
    public void stockStatusShowsTheErrorScreenWhenItsRequestFails() {
        // Making the LoadStockGrid handler throw makes the request fail, after which the screen
        // must open the error screen and dismiss its progress dialog.
        stub.on("LoadStockGrid", request -> {
            throw new IllegalStateException("the database is down");
        });
        HomePage home = home("103", "11", "2");
        shadowOf(home).clickMenuItem(R.id.menu_stock_status);
        Stock_Status screen = follow(home, Stock_Status.class);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        follow(screen, Activity_volley_error.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
