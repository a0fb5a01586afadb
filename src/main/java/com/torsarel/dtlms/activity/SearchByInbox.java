/*
 * Gathers inbox search filters and opens Detail_App_Inbox with them as intent extras. The filters
 * are a form type from a fixed list and optional from and to dates. The form field is a
 * keyboardless drop-down. Each date field opens a DatePickerDialog through showDialog and
 * onCreateDialog with id 0 or 1. A dialog's OK button sets the static AppHelper.dateOkPressed flag
 * and calls a date-set listener, which applies the date only while that flag is true and then
 * clears it. The listeners fill both the visible day/month/year text and the year-month-day string
 * sent with the search, and both share the selectedYear, selectedMonth and selectedDay fields.
 */
package com.torsarel.dtlms.activity;

import android.support.v7.app.AppCompatActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarel.dtlms.R;
import com.torsarel.dtlms.app.AppHelper;
import com.torsarel.dtlms.fragment.Detail_App_Inbox;

import java.util.Arrays;

public class SearchByInbox extends AppCompatActivity {

    AutoCompleteTextView formNameInput;
    EditText fromDateInput;
    EditText toDateInput;
    TextView searchButton;
    ArrayAdapter<String> formNameAdapter;
    StringBuilder fromDate;
    StringBuilder toDate;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * formNames and formIds are parallel arrays: the name at an index is sent with the id at the
     * same index, so "WorkOrder" at index 2 goes with "11".
     */
    private String[] formNames = new String[] {"FailureEntry", "Enhancement", "WorkOrder", "IndentEntry", "DeCommissioning", "RIApprove", "CRReport"};
    private String[] formIds = new String[] {"9", "10", "11", "12", "14", "15", "26"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_searchby_inbox);

        formNameInput = (AutoCompleteTextView)findViewById(R.id.autoFormName);
        EditText sentByInput = (EditText) findViewById(R.id.txtSentBy);
        fromDateInput = (EditText)findViewById(R.id.txtFromDate);
        toDateInput = (EditText)findViewById(R.id.txtToDate);
        searchButton = (TextView)findViewById(R.id.txtSearchBTN);
        formNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, formNames);
        // TYPE_NULL keeps the soft keyboard away, so the value can come only from the drop-down.
        formNameInput.setInputType(InputType.TYPE_NULL);
        formNameInput.setAdapter(formNameAdapter);

        formNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch carry on to the view's normal handling after the
                // list opens.
                formNameInput.showDropDown();
                return false;
            }
        });

        View.OnClickListener datePicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both fields; the clicked view picks dialog id 0 for the from
                // date or 1 for the to date.
                showDialog(v == fromDateInput ? 0 : 1);
            }
        };
        fromDateInput.setOnClickListener(datePicker);
        toDateInput.setOnClickListener(datePicker);
        // Only a picked date sets fromDate/toDate, so the shown dates are not restored on recreation
        fromDateInput.setSaveEnabled(false);
        toDateInput.setSaveEnabled(false);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent movingIntent = new Intent(SearchByInbox.this, Detail_App_Inbox.class);
                // The chosen form is the inbox that opens (its BO id and form name)
                int formIndex = Arrays.asList(formNames).indexOf(formNameInput.getText().toString());
                // indexOf needs an exact text match, so an empty field or unknown text gives -1
                // and neither form extra is added.
                if (formIndex >= 0) {
                    movingIntent.putExtra("YourKey", formIds[formIndex]);
                    movingIntent.putExtra("FormName", formNames[formIndex]);
                }

                // Check if the fromDateInput text is not blank
                if (!fromDateInput.getText().toString().trim().equals("")) {
                   // The blank check uses the shown text, while the extra carries fromDate, which
                   // the listener sets together with that text.
                   movingIntent.putExtra("FROMDATE", fromDate.toString());
                }

                // Check if the toDateInput text is not blank
                if (!toDateInput.getText().toString().trim().equals("")) {
                    movingIntent.putExtra("TODATE", toDate.toString());
                }

                // These two extras are always added, so the target screen gets a search with
                // PENDING status even when no filter is filled in.
                movingIntent.putExtra("SEARCHDATA", "SEARCH");
                movingIntent.putExtra("countStatus", "PENDING");
                startActivity(movingIntent);
            }
        });
    }
    /**
     * showDialog calls this only the first time each id is shown and reuses that dialog
     * afterwards, so a picker's starting date comes from the selected fields at that first call.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // Define a DatePickerDialog instance for the fromDate
                final DatePickerDialog pickerDialog = new DatePickerDialog(this, fromDateListener, selectedYear, selectedMonth, selectedDay);
                // Neither back nor an outside tap closes the picker; only Cancel or OK does.
                pickerDialog.setCancelable(false);
                pickerDialog.setCanceledOnTouchOutside(false);

                // Add a negative button to the date picker dialog
                pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Cancel clears the flag, so any later onDateSet call leaves the date
                        // fields as they are.
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            AppHelper.dateOkPressed = false;
                            di.cancel();
                        }
                    }
                });

                // Define a DialogInterface.OnClickListener to handle the positive button click
                DialogInterface.OnClickListener fromDateClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The flag must be set before the listener runs, because the listener
                            // ignores the date without it and clears it afterwards.
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = pickerDialog.getDatePicker();
                            fromDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                };
                pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", fromDateClickListener);
                return pickerDialog;

            case 1:
                // Define a DatePickerDialog instance for the toDate
                final DatePickerDialog dialog = new DatePickerDialog(this, fromDateListener, selectedYear, selectedMonth, selectedDay);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                // Add a negative button to the date picker dialog
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            // Clearing the flag here means a stray onDateSet after cancel changes
                            // nothing.
                            AppHelper.dateOkPressed = false;
                            d.cancel();
                        }
                    }
                });

                // Define a DialogInterface.OnClickListener to handle the positive button click
                DialogInterface.OnClickListener toDateClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // As in the from-date case, the flag is raised just before the call so
                            // that exactly this one date is accepted.
                            AppHelper.dateOkPressed = true;
                            DatePicker datePicker = dialog.getDatePicker();
                            toDateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                };
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", toDateClickListener);
                return dialog;

            default:
                return null;
        }
    }
    // Defining the fromDate listener to handle the event when the fromDate is set
    final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only an OK press applies the date, and clearing the flag afterwards means each OK
            // applies one date.
            if (AppHelper.dateOkPressed) {
                // Set the selected fromDate
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                // The picker's month is zero-based, so month index 2 is written as 3. The shown
                // text is day/month/year with a trailing space, while fromDate holds year, month
                // and day with no separators for the search extra.
                fromDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/").append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
                fromDate = new StringBuilder().append(AppHelper.padTwoDigits(selectedYear)).append(AppHelper.padTwoDigits(selectedMonth + 1)).append(AppHelper.padTwoDigits(selectedDay));
            }
            AppHelper.dateOkPressed = false;
        }
    };
    // Defining the toDate listener to handle the event when the toDate is set
    final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (AppHelper.dateOkPressed) {
                // Set the selected toDate
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                // Both listeners write the same selected fields, so picking a to date also
                // replaces the values a from-date picker would start from if it were created
                // afterwards.
                toDateInput.setText(new StringBuilder().append(AppHelper.padTwoDigits(selectedDay)).append("/").append(AppHelper.padTwoDigits(selectedMonth + 1)).append("/").append(selectedYear).append(" "));
                toDate = new StringBuilder().append(AppHelper.padTwoDigits(selectedYear)).append(AppHelper.padTwoDigits(selectedMonth + 1)).append(AppHelper.padTwoDigits(selectedDay));
            }
            AppHelper.dateOkPressed = false;
        }
    };
}
