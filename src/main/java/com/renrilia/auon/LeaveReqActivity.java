/*
 * Builds a leave-request form from nine Cell rows in myCells, draws them into linearRowLayout and
 * makes SOAP calls through PostTask. onCreate fills the rows, sets the range to today, draws the
 * views, then loads the leave types. That reply picks sick leave by default when present and
 * chains a balance check that refreshes the balance and pending rows. The user picks a type from a
 * context menu and dates from two dialogs that share one listener, and each accepted date change
 * is checked against the balance. actionTakeLeave validates the form and posts LeaveInsert, while
 * the UI callbacks and the task share the date fields, selectedIndex and the parallel type lists.
 */
package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeaveReqActivity extends AppCompatActivity {

	/**
	 * Rows in fixed order: 0 leave type, 1 balance, 2 pending, 3 from date, 4 to date, 5 day
	 * count, 6 recommended by, 7 reliever, 8 remarks. Code throughout reads and sets rows by these
	 * indices, so inserting a row means renumbering every set and get.
	 */
	private ArrayList<Cell> myCells;
	/**
	 * Index into both leaveTypeNames and leaveTypeIDs for the chosen type. A value of -1 means
	 * none is chosen: the is...Leave checks then return false and actionTakeLeave refuses to
	 * submit.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Tells the shared date listener which dialog fired: 1 for the start date, 2 for the end date.
	 * The row click handler sets it before calling showDialog, and being static its value is
	 * shared across instances of this activity.
	 */
	static int dialog_id = 1;
	/**
	 * Start date. The month is zero-based as in Calendar, so every formatted string adds one to
	 * it.
	 */
	private int yearr, month, day;
	/**
	 * Holds the date just picked in onDateSet until the code decides whether it goes into the
	 * start fields, the end fields or both.
	 */
	private int yearTemp, monthTemp, dayTemp;
	/**
	 * End date, with a zero-based month like the start date.
	 */
	private int year2, month2, day2;
	private long todayslongdate;
	
	/**
	 * Day-month-year pattern used both to show dates in rows 3 and 4 and to parse them back in
	 * getDateDiff and onDateSet, so every date string built in this class for those uses must
	 * follow it.
	 */
	private SimpleDateFormat myDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

	/**
	 * Filled together from the LeaveType reply. The name at an index is shown in the menu and
	 * compared with string resources, and the ID at the same index is sent as LeaveTypeCode.
	 */
	private ArrayList<String> leaveTypeNames = new ArrayList<String>();
	private ArrayList<String> leaveTypeIDs = new ArrayList<String>();

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context so the Calligraphy library can apply its font settings to the views
		// created in this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_req);

		CentralOperator.sendAnalyticsForScreen(LeaveReqActivity.this, "Leave Request");

		myCells = new ArrayList<Cell>();
        // Order matters. setCurrentDate overwrites rows 3 to 5 with set(), which needs those rows
        // already added, and populateListView draws the values the rows hold at that moment, so
        // today's dates appear before any network reply.
        populateMyCalls();
		setCurrentDate();
		populateListView();

        // Leave types are only requested when CentralOperator.checkSession passes. Without them
        // the menu is empty, selectedIndex stays -1 and submitting is refused.
        if (CentralOperator.checkSession(this)) {
			CentralOperator.displayProgressBar(this,"",getResources().getString(R.string.sProcessing));
			new PostTask().execute("LeaveType");
		}
	}
	
	/** Init and setup the current date in several required variables */
	public void setCurrentDate()
	{
		// Resets the range to a single day, today, in both sets of date fields and in rows 3 to 5.
		// Besides onCreate, it runs after each balance check for a non-annual type, so switching
		// to such a type discards any range already chosen.
		final Calendar c = Calendar.getInstance(); 
		  	
	    //Set current date as start date
		yearr = c.get(Calendar.YEAR); 
		month= c.get(Calendar.MONTH); 
		day = c.get(Calendar.DAY_OF_MONTH);
		
		//Set current date as end date
		year2 = c.get(Calendar.YEAR); 
		month2 = c.get(Calendar.MONTH); 
		day2 = c.get(Calendar.DAY_OF_MONTH);
		
		//Save today's date in ms
		todayslongdate = c.getTimeInMillis();
		
		String currentDateString = myDateFormat.format(c.getTime());
		myCells.set(3, 	new Cell(getResources().getString(R.string.lblFromDate),"Date",currentDateString,"0",""));
		myCells.set(4, 	new Cell(getResources().getString(R.string.lblToDate),"Date",currentDateString,"0",""));
		
		String startDate = String.format("%02d", day) + "-" + String.format("%02d",(month+1)) + "-" + yearr; 
		String endDate = String.format("%02d", day2) + "-" + String.format("%02d",(month2+1)) + "-" + year2;
		// Equal dates give a difference of 0, so adding one makes the count inclusive: a single
		// day counts as 1.
		int daysinbetween = getDateDiff(startDate , endDate)+1;
		
		myCells.set(5, 	new Cell(getResources().getString(R.string.lblNoOfDays),"Label",String.valueOf(daysinbetween),"",""));
	}
	
	/** Create and return dialog according to the id passed to it */
	 @Override	
	 protected Dialog onCreateDialog(int id) {
	        // The activity creates each managed dialog id once through this method. Later showings
	        // go through onPrepareDialog, which is what keeps the shown date current.
	        switch (id) {
	        case 1:
	            return new DatePickerDialog(this,
	                        mDateSetListener,
	                        yearr, month, day);
	        case 2:
	            return new DatePickerDialog(this,
	                        mDateSetListener,
	                        year2, month2, day2);
	        }
	        // Ids other than 1 and 2 get no dialog.
	        return null;
	 }
	 
	 /** Update the dialog activation date before showing it to the user */
	 @Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
	        // Moves the cached dialog to the current start or end date, because the dialog
	        // otherwise keeps the date it had when it was created or last used.
	        switch (id) {
	        case 1:
	            ((DatePickerDialog) dialog).updateDate(yearr, month, day);
	            break;
	        case 2:
	            ((DatePickerDialog) dialog).updateDate(year2, month2, day2);
	            break;
	        }
	 }
	
	 /** Listener for date selection in the date dialogs */
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
			// The update only runs while the picker view is on screen.
			if (view.isShown()) {
				
		    	Calendar cal = Calendar.getInstance();
		    	cal.set(year, monthOfYear,dayOfMonth);

		    	// The pick is staged here so that both branches below can copy it into the start
		    	// fields, the end fields or both.
		    	yearTemp = year; 
		    	monthTemp = monthOfYear;
		    	dayTemp = dayOfMonth;
		    	// The range in force, put back when the new one exceeds the balance
		    	final int[] shown = {yearr, month, day, year2, month2, day2};
		    	
		    	//If start date selected
		    	if (dialog_id==1) {
                    // Both dates are built in the dd-MM-yyyy pattern, with one added to the
                    // zero-based month, so they can be parsed and compared as Dates.
                    String startDate = String.format("%02d", dayOfMonth) + "-" + String.format("%02d",(monthOfYear+1)) + "-" + year;
                    String endDate = String.format("%02d", day2) + "-" + String.format("%02d",(month2+1)) + "-" + year2;

                    // A start later than the end collapses the range to the picked day. For
                    // example, with the end on the 5th, picking the 8th as start sets both ends to
                    // the 8th and the count to 1.
                    try {
                        //If start date is after the end date (same date allowed)
                        if (!myDateFormat.parse(startDate).before(myDateFormat.parse(endDate)) && !myDateFormat.parse(startDate).equals( myDateFormat.parse(endDate))) {

                            System.err.println("If start date is after the end date");

                            //Use the selected date as both start and end date
                            year2 = yearTemp;
                            month2 = monthTemp;
                            day2 = dayTemp;
                            yearr = yearTemp;
                            month = monthTemp;
                            day = dayTemp;
                        }
                        else //set start date
                        {
                            yearr = yearTemp;
                            month = monthTemp;
                            day = dayTemp;
                        }
                    }catch (ParseException e) {
                        // A parse failure leaves the range fields as they were.
                        e.printStackTrace();
                    }
		    		  
		    	}
		    	else if (dialog_id==2) {
                    // Mirrors the start branch: the picked day becomes the end and is compared
                    // with the stored start. An end earlier than the start collapses both ends to
                    // the picked day.
                    String startDate = String.format("%02d", day) + "-" + String.format("%02d",(month+1)) + "-" + yearr;
                    String endDate  = String.format("%02d", dayOfMonth) + "-" + String.format("%02d",(monthOfYear+1)) + "-" + year;

                    try {
                        //If start date is after the end date (same date allowed)
                        if (!myDateFormat.parse(startDate).before(myDateFormat.parse(endDate)) && !myDateFormat.parse(startDate).equals( myDateFormat.parse(endDate))) {

                            System.err.println("If start date is after the end date");

                            //Use the selected date as both start and end date
                            year2 = yearTemp;
                            month2 = monthTemp;
                            day2 = dayTemp;
                            yearr = yearTemp;
                            month = monthTemp;
                            day = dayTemp;
                        }
                        else //set end date
                        {
                            year2 = yearTemp;
                            month2 = monthTemp;
                            day2 = dayTemp;
                        }
                    }catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

				//Calculate leave days and update in cell
				String startDate = String.format("%02d", day) + "-" + String.format("%02d",(month+1)) + "-" + yearr;
				String endDate = String.format("%02d", day2) + "-" + String.format("%02d",(month2+1)) + "-" + year2;

				// Counts the range now held in the fields, after either branch has applied the
				// pick.
				int daysinbetween = getDateDiff(startDate , endDate)+1;

				System.err.println("daysinbetween " + daysinbetween + "|" + selectedIndex);

				// Sick and unpaid leave skip the balance limit. When the limit is exceeded, the
				// six saved values restore the previous range and rows 3 to 5 are left untouched,
				// so the screen keeps the range that was in force: with a balance of 4, picking a
				// 6-day range warns and keeps the old dates.
				if (daysinbetween > CentralOperator.getLEAVEBALANCE() && !isSickLeave() && !isUnpaidLeave()) {
					String msg = getResources().getString(R.string.lblLeaveExceed) + " " + CentralOperator.getLEAVEBALANCE() + " " + getResources().getString(R.string.lblDays);
					CentralOperator.showAlertView(getResources().getString(R.string.app_name), msg, References.warningAlertType,LeaveReqActivity.this);
					yearr = shown[0]; month = shown[1]; day = shown[2]; year2 = shown[3]; month2 = shown[4]; day2 = shown[5];
				}
				else
				{
					// For annual leave, every accepted change starts a fresh balance check. That
					// check sends the start date now held in yearr, month and day, which already
					// contain the new pick.
					if (isAnnualLeave()) {
						if (CentralOperator.checkSession(LeaveReqActivity.this)){
							CentralOperator.displayProgressBar(LeaveReqActivity.this, "", getResources().getString(R.string.sProcessing));
							new PostTask().execute("OtherLeaveBalanceCheck");
						}
					}

					//Set Start date and display it
					myCells.set(3, new Cell(getResources().getString(R.string.lblFromDate),"Date",startDate,"0",""));
					//Set End date and display it
					myCells.set(4, 	new Cell(getResources().getString(R.string.lblToDate),"Date",endDate,"0",""));
					//Set daysinbetween and display it
					myCells.set(5, 	new Cell(getResources().getString(R.string.lblNoOfDays),"Label",String.valueOf(daysinbetween),"",""));
					// The rows above were changed only in myCells; this call pushes their values
					// into the views.
					updateListView();
				}
			}
		}
	};
	
	/** Returns the no. of days difference between the two given dates */
	public int getDateDiff(String date1, String date2)
	{
		System.err.println(date1 + " -- " + date2);
		
		// Parses both strings with myDateFormat and divides the millisecond gap by one day. From
		// the 3rd to the 7th of a month gives 4, and a 23-hour gap gives 0.96, which rounds to 1;
		// an end before the start gives a negative count.
		try {
			Date fromDate = myDateFormat.parse(date1);
			Date toDate = myDateFormat.parse(date2);
			long difference = toDate.getTime() - fromDate.getTime();
			 
			// Both dates parse to midnight in the default time zone, so a daylight-saving change
			// between them moves the difference by an hour; rounding still counts whole days.
			return (int) Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any parse failure returns -1, which callers turn into a count of 0 after adding one.
			return -1;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu lists the leave type names in server order, and onContextItemSelected matches
		// the chosen item back by its title. Before the types load, the menu is empty.
		for (String s : leaveTypeNames) {
            menu.add(s);
        }
 	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	super.onContextItemSelected(item);
    	// The type is found by its title, so with duplicate names the first match wins. A title
    	// not in the list leaves selectedIndex unchanged.
    	String leaveTypeName = item.getTitle().toString();
    	// Row 0 changes only in myCells here. Its view shows the new name once the balance check
    	// reply calls updateListView.
    	myCells.set(0, new Cell(getResources().getString(R.string.lblLeaveType),"Picker",leaveTypeName,"0",""));
    	for (int i=0; i< leaveTypeNames.size(); i++){
    		if (leaveTypeNames.get(i).equals(leaveTypeName)) {
    			selectedIndex = i;
    			break;
    		}
    	}

    	// Each type change fetches the balance and pending counts again for that type; for annual
    	// leave the task also sends the current start date.
    	if (CentralOperator.checkSession(LeaveReqActivity.this)){
			CentralOperator.displayProgressBar(this,"",getResources().getString(R.string.sProcessing));
			new PostTask().execute("OtherLeaveBalanceCheck");
		}
    	return super.onContextItemSelected(item);
    }
    
	/**
	 * True only when a type is chosen and its name equals the localized annual-leave string, so
	 * detection depends on the server's names matching the resource text exactly.
	 */
	private boolean isAnnualLeave() {
		if (leaveTypeNames != null && leaveTypeNames.size() != 0 && selectedIndex != -1) {
			Boolean isAnnualLeaveSelected = false;
			if (leaveTypeNames.get(selectedIndex).equals(getResources().getString(R.string.annualleave))) {
				isAnnualLeaveSelected = true;
			}
			return isAnnualLeaveSelected;
		 }
		 else return false;
	}

	/**
	 * Same match, against the sick-leave string; sick leave is exempt from the balance limit.
	 */
	private boolean isSickLeave() {
		if (leaveTypeNames != null && leaveTypeNames.size() != 0 && selectedIndex != -1) {
			Boolean isSickLeaveSelected = false;
			if (leaveTypeNames.get(selectedIndex).equals(getResources().getString(R.string.sickleave))) {
				isSickLeaveSelected = true;
			}
			return isSickLeaveSelected;
		 }
		 else return false;
	}

	/**
	 * Same match, against the emergency-leave string; actionTakeLeave caps this type at two days.
	 */
	private boolean isEmergencyLeave() {
		if (leaveTypeNames != null && leaveTypeNames.size() != 0 && selectedIndex != -1) {
			Boolean isEmergencyLeaveSelected = false;
			if (leaveTypeNames.get(selectedIndex).equals(getResources().getString(R.string.emergencyleave))) {
				isEmergencyLeaveSelected = true;
			}
			return isEmergencyLeaveSelected;
		 }
		 else return false;
	}

	/**
	 * Same match, against the unpaid-leave string; unpaid leave is exempt from the balance limit
	 * like sick leave.
	 */
	private boolean isUnpaidLeave() {
		if (leaveTypeNames != null && leaveTypeNames.size() != 0 && selectedIndex != -1) {
			Boolean isUnpaidLeaveSelected = false;
			if (leaveTypeNames.get(selectedIndex).equals(getResources().getString(R.string.unpaidleave))) {
				isUnpaidLeaveSelected = true;
			}
			return isUnpaidLeaveSelected;
		}
		else return false;
	}

	/**
	 * Checks run in this order, and the first failure shows a warning and stops: no type, pending
	 * requests, balance exceeded except for sick and unpaid leave, then emergency leave over two
	 * days. Only after all of them pass is LeaveInsert posted.
	 */
	public void actionTakeLeave(View v)
	{
		//No leave type is chosen while the types failed to load or none is the default
		if (selectedIndex == -1) {
			CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.LeaveTypeEmpty), References.warningAlertType, LeaveReqActivity.this);
			return;
		}

		//If leave has pending, can't apply to new leave
		if(CentralOperator.getPENDINGFORAPPROVAL()>0){
			CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.PendingForApproval), References.warningAlertType, LeaveReqActivity.this);
			return;
		}  	
		
	 	String startDate = String.format("%02d", day) + "-" + String.format("%02d",(month+1)) + "-" + yearr; 
		String endDate = String.format("%02d", day2) + "-" + String.format("%02d",(month2+1)) + "-" + year2;
	 	// Inclusive count from the stored range, using the same formula as the date listener.
	 	int daysCount = getDateDiff(startDate , endDate)+1;

		//If leave exceeds the balance leave, not allow leave request if not sick/unpaid leave
		if (daysCount > CentralOperator.getLEAVEBALANCE() && !isSickLeave() && !isUnpaidLeave()) {
			String msg = getResources().getString(R.string.lblLeaveExceed) + " " + CentralOperator.getLEAVEBALANCE() + " " + getResources().getString(R.string.lblDays);
			CentralOperator.showAlertView(getResources().getString(R.string.app_name), msg, References.warningAlertType,LeaveReqActivity.this);
			return;
		}

		//Emergency leave is limited to 2 days
		if (daysCount > 2 && isEmergencyLeave()) {
			CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.EmergencyLeaveMax2Days), References.warningAlertType,LeaveReqActivity.this);
			return;
		}

		CentralOperator.displayProgressBar(this,"",getResources().getString(R.string.sProcessing));
		// The progress bar shown here is dismissed in onPostExecute.
		new PostTask().execute("LeaveInsert");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adds the nine rows in the order other methods index them. Row 0 starts with the sick-leave
	 * name, matching the type the LeaveType reply selects by default, and rows 1 and 2 show
	 * whatever counts CentralOperator holds before any check. The date rows start empty until
	 * setCurrentDate fills them.
	 */
	void populateMyCalls(){
    	myCells.add(new Cell(getResources().getString(R.string.lblLeaveType),"Picker",getResources().getString(R.string.sickleave),getResources().getString(R.string.sickleave),""));
    	myCells.add(new Cell(getResources().getString(R.string.lblLeaveBalance),"Label",String.valueOf(CentralOperator.getLEAVEBALANCE()),"",""));
    	myCells.add(new Cell(getResources().getString(R.string.lblPendingForApproval),"Label",String.valueOf(CentralOperator.getPENDINGFORAPPROVAL()),"",""));
    	myCells.add(new Cell(getResources().getString(R.string.lblFromDate),"Date","","",""));
    	myCells.add(new Cell(getResources().getString(R.string.lblToDate),"Date","","",""));
    	myCells.add(new Cell(getResources().getString(R.string.lblNoOfDays),"Label","1","",""));
    	myCells.add(new Cell(getResources().getString(R.string.lblRecomBy),"EditText","",getResources().getString(R.string.hintRecomBy),""));
    	myCells.add(new Cell(getResources().getString(R.string.lblReliever),"EditText","",getResources().getString(R.string.hintReliever),""));
    	myCells.add(new Cell(getResources().getString(R.string.lblRemarks),"EditText","",getResources().getString(R.string.hintRemarks),""));
    }
	
	/**
	 * Walks myCells and writes each value into the view tagged index+2014, the tag
	 * populateListView gave that row's value view, so this must run after the views exist. Label,
	 * Picker and Date rows are always overwritten; EditText rows only when the stored value is
	 * non-empty.
	 */
	private void updateListView() {
		int index=0;
		for (Cell cell : myCells) {
			LinearLayout linear = (LinearLayout) findViewById(R.id.linearRowLayout);

			if (cell.cellType.equals("Label")) {
				TextView text = (TextView) linear.findViewWithTag(index+2014);
				text.setText(cell.cellValue);
			}
			else if (cell.cellType.equals("EditText")) {
				if (!cell.cellValue.equals("")) {
					EditText edittext = (EditText) linear.findViewWithTag(index+2014);
					edittext.setText(cell.cellValue);	
				}
			}
			else if (cell.cellType.equals("Picker") || cell.cellType.equals("Date")) {
				TextView edittext = (TextView) linear.findViewWithTag(index+2014);
				edittext.setText(cell.cellValue);
			}
			index++;
		}
	}
	
	/** Populate all the views in the list view */
	private void populateListView() {
		// Builds one horizontal row per cell: a fixed-width title, a colon and a value container.
		// Each row is tagged with its position, which the click handler reads back to choose an
		// action.
		int position=0;
		
		for (Cell cell : myCells) {
			LinearLayout l = (LinearLayout) findViewById(R.id.linearRowLayout);

			LinearLayout newLin = new LinearLayout(this);
			newLin.setTag(position);
			newLin.setClickable(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 0);
			newLin.setOrientation(LinearLayout.HORIZONTAL);
			// Registering makes a long press on any row open the leave-type menu, while a plain
			// click opens it only for row 0.
			registerForContextMenu(newLin);
			newLin.setLayoutParams(params);
			newLin.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Row 0 opens the type menu. Rows 3 and 4 set dialog_id before showDialog so
					// the shared listener knows which end is being edited, and other rows do
					// nothing on click.
					int index = Integer.parseInt(v.getTag().toString());
					
					System.err.println(v.getTag());
					
					if (index==0) v.showContextMenu();
					else if (index==3) {//Start Date
						dialog_id = 1;
						showDialog(dialog_id);
					}
					else if (index==4) //End Date
					{
						dialog_id = 2;
						showDialog(dialog_id);
					}
				}
			});
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			
			// The title width is 110 pixels on displays up to 480 pixels wide and grows by half
			// the extra width, less 20, beyond that: at 720 pixels it is 110 + 120 - 20 = 210.
			int labelWith=110;
			if(width>480){
				width = width-480;
				labelWith=(110+(width/2)-20);
			}
			
			//Fonts
			Typeface lightTFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
			Typeface thinTFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

			//Header Cell
			TextView headerText = new TextView(this);
			headerText.setWidth(labelWith); //define relative to screen width
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonTextSize));
			headerText.setTextColor(Color.BLACK);
			headerText.setTypeface(lightTFace);

			//Colon
			TextView colon = new TextView(this);
			colon.setText(":");
			colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonTextSize));
			colon.setTypeface(lightTFace);

			//Container of Right side (Value part) elements
			RelativeLayout subLayout = new RelativeLayout(this);
			subLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			subLayout.setTag(position+1989);
			
			if (cell.cellType.equals("Label")) {
				TextView tv = new TextView(this);
				tv.setWidth(110);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(12, 0, 0, 20);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				tv.setLayoutParams(param);
				tv.setText(cell.cellValue);
				// The +2014 tag is how updateListView finds this view again, and every value type
				// uses the same offset.
				tv.setTag(position+2014);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonTextSize));
				tv.setTypeface(thinTFace);
				subLayout.addView(tv);
			}
			else if (cell.cellType.equals("EditText")) {
				EditText edittext = new EditText(this); 
				edittext.setTag(position+2014);
				edittext.setHint(cell.cellHint);
				edittext.setBackgroundResource(R.drawable.custom_edit_text);
				RelativeLayout.LayoutParams eParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				eParam.setMargins(12, 0, 0, 0);
				edittext.setLayoutParams(eParam);
				edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				//disable multi-line
				edittext.setMaxLines(1);
				edittext.setSingleLine(true);
				edittext.setLines(1);
				edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonTextSize));
				edittext.setTypeface(thinTFace);
				
				// Watchers are attached by the row's title string. Each
				// writes the text into its fixed row (6, 7 or 8) on every change, and LeaveInsert
				// reads it from there.
				if (cell.cellTitle.equals(getResources().getString(R.string.lblRecomBy))) {
					edittext.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							System.out.println("onTextChanged");
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							System.out.println("beforeTextChanged");
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							System.out.println("afterTextChanged");
							
							myCells.set(6, new Cell(getResources().getString(R.string.lblRecomBy),"EditText",s.toString(),getResources().getString(R.string.hintRecomBy),""));
						}
					});
				}
				else if (cell.cellTitle.equals(getResources().getString(R.string.lblReliever))) {
					edittext.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							myCells.set(7, new Cell(getResources().getString(R.string.lblReliever),"EditText",s.toString(),getResources().getString(R.string.hintReliever),""));
						}
					});
				}
				else if (cell.cellTitle.equals(getResources().getString(R.string.lblRemarks))) {
					edittext.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							myCells.set(8, new Cell(getResources().getString(R.string.lblRemarks),"EditText",s.toString(),getResources().getString(R.string.hintRemarks),""));
						}
					});
				}
				
				subLayout.addView(edittext);
			}
			else if (cell.cellType.equals("Picker") || cell.cellType.equals("Date")) {
				TextView tv = new TextView(this);
				tv.setTag(position+2014);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(12, 0, 0, 20);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				tv.setLayoutParams(param);
				tv.setText(cell.cellValue);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonTextSize));
				tv.setTypeface(thinTFace);
				
				// Date rows get a 50 by 50 calendar icon and the picker row gets a 30 by 50 arrow,
				// each pinned to the right of the value.
				RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams((cell.cellType.equals("Date"))? 50:30, 50);
				iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				ImageView imgView1 = new ImageView(this);
				imgView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				if (cell.cellType.equals("Date")) {
					imgView1.setBackgroundResource(R.drawable.date);
				}
				else
				{
					imgView1.setBackgroundResource(R.drawable.rightarrow);
				}
				imgView1.setLayoutParams(iconParam);
				
				subLayout.addView(tv); 
				subLayout.addView(imgView1);
			}
			
			headerText.setText(cell.cellTitle);
			newLin.addView(headerText);
			newLin.addView(colon);
			newLin.addView(subLayout);
			
			l.addView(newLin);
			position++;
		}
	}

	public void backAction(View v)
	{
		// Closes the form without sending anything.
		finish();
	}

	/**
	 * Runs the SOAP call named by its first parameter in the background and handles the reply on
	 * the main thread. Every caller shows the progress bar before execute, and onPostExecute
	 * dismisses it first.
	 */
	private class PostTask extends AsyncTask<String, Integer, Object> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Only params[0] is read, and an unrecognized name returns null without sending any
			// request.
			String methName = params[0];
			SoapObject request;
			Job job;
			System.err.println("TaskName=" + methName);
			
			if(methName.equals("OtherLeaveBalanceCheck"))
			{
				// One task name covers both balance calls. Annual leave sends
				// AnnualLeaveBalanceCheck with the start date; every other type sends
				// OtherLeaveBalanceCheck with the app language and no date. Both read the type ID
				// through selectedIndex, so a type must be chosen first.
				if (isAnnualLeave()){
					//Create the date string from the views day, month, and year
					String selectedDateString = CentralOperator.getDateStringFromVariables(yearr, month, day);
					System.err.println(selectedDateString);
					
					//Create the SOAP request from data
					request = new SoapObject("http://tempuri.org/", "AnnualLeaveBalanceCheck");
			    	request.addProperty("EmpNo", CentralOperator.getEMPNO());
			    	request.addProperty("LeaveTypeCode", leaveTypeIDs.get(selectedIndex));
			    	request.addProperty("LeaveFromDate",selectedDateString);
			    	request.addProperty("SessionId", CentralOperator.getSESSIONID());

			    	//Create the job and supply the SoapObject request
					job = new Job();
			    	job.createJob("AnnualLeaveBalanceCheck", "Leave", request);
			    	return Communications.createSOAPRequest(job);
				} else{
					//Create the SOAP request from data
					request = new SoapObject("http://tempuri.org/", "OtherLeaveBalanceCheck");
			    	request.addProperty("EmpNo", CentralOperator.getEMPNO());
			    	request.addProperty("LeaveTypeCode",leaveTypeIDs.get(selectedIndex));
			    	request.addProperty("SessionId", CentralOperator.getSESSIONID());
			    	request.addProperty("LanguageOption", CentralOperator.getAppLanguage());

			    	//Create the job and supply the SoapObject request
					job = new Job();
			    	job.createJob("OtherLeaveBalanceCheck", "Leave", request);
			    	return Communications.createSOAPRequest(job);
				}
			}
			else if(methName.equals("LeaveInsert"))
			{
				// The free-text fields come from rows 6 to 8, which the TextWatchers keep in step
				// with typing.
				String recom = myCells.get(6).cellValue;
				String reliver = myCells.get(7).cellValue;
				String remark = myCells.get(8).cellValue;
				// The service gets year-month-day with a one-based month and English digits,
				// unlike the dd-MM-yyyy strings used on screen.
				String fromdate = yearr+"-"+String.format(Locale.ENGLISH,"%02d",(month+1))+"-"+String.format(Locale.ENGLISH,"%02d",day);
				String todate = year2+"-"+String.format(Locale.ENGLISH,"%02d",(month2+1))+"-"+String.format(Locale.ENGLISH,"%02d",day2);
				String leaveTyp = leaveTypeIDs.get(selectedIndex);
				
				request = new SoapObject("http://tempuri.org/", "LeaveInsert");
                request.addProperty("EmpNo", CentralOperator.getEMPNO());
                request.addProperty("LeaveTypeCode", leaveTyp);
                request.addProperty("FromDate", fromdate);
                request.addProperty("ToDate", todate);
                request.addProperty("RegRemark", remark);
                request.addProperty("HandOverTo", reliver);
                request.addProperty("CreatedBy", CentralOperator.getEMPNO());
                request.addProperty("RecomBy", recom);
                // The balance figures come from CentralOperator as they stand after the last
                // balance check.
                request.addProperty("CurrYrLVBal",CentralOperator.getCURRYRBALANCE());
                request.addProperty("LastYrLVBal",CentralOperator.getLASTYRBALANCE());
                request.addProperty("TotEligibleDays",CentralOperator.getLEAVEBALANCE());
                request.addProperty("RejoinDate",CentralOperator.getREJOINDATE());
                request.addProperty("SessionId",CentralOperator.getSESSIONID());
                request.addProperty("Lang",CentralOperator.getAppLanguage());
                
                job = new Job();
            	job.createJob("LeaveInsert", "Leave", request);
            	return Communications.createSOAPRequest(job);
			}
			else if(methName.equals("LeaveType"))
			{
				//Create the SOAP request from data
				request = new SoapObject("http://tempuri.org/", "LeaveType");
			    request.addProperty("lang", CentralOperator.getAppLanguage());

			    //Create user job and supply the SoapObject request
			    job = new Job();
			    job.createJob("LeaveType", "Huda_Auon_WS001", request);
			    return Communications.createSOAPRequest(job);
			}

			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// Dismissing before any branching means every outcome, including a null result, clears
			// the bar.
			CentralOperator.dismissProgressBar();
			
			// Branches on the method name CentralOperator reports, not on this task's parameter.
			// Both balance-check names share one branch.
			if (CentralOperator.getMETHODNAME().equals("LeaveType")) {
				if(result!=null){
					DataWrapper dw = (DataWrapper) result; 
					if (dw.DataMember2.equals("True")) {
						ArrayList<UnknownDataMembers> myObjects = dw.myObjects;
			    		// Each item gives the ID in DataMember1 and the name in DataMember2, added
			    		// at the same index in both lists. The default is the item whose name
			    		// equals the sick-leave string; if several items match, the last one is
			    		// kept because the loop does not stop.
			    		for (int i=0; i< myObjects.size(); i++){
			    			final UnknownDataMembers o = myObjects.get(i);
			    			leaveTypeIDs.add(o.DataMember1);
			    			leaveTypeNames.add(o.DataMember2);
			    			if(o.DataMember2.equals(getResources().getString(R.string.sickleave)))
			    				selectedIndex=i;
			    		}
                        // Chained so the balance and pending rows match the default sick-leave
                        // type as soon as the types are known. Without that type nothing is
                        // chosen yet, and the balance waits for the user's pick.
                        if (selectedIndex != -1) {
                            CentralOperator.displayProgressBar(LeaveReqActivity.this, "", getResources().getString(R.string.sProcessing));
                            new PostTask().execute("OtherLeaveBalanceCheck");
                        }

					}
					else{
						// A reply whose DataMember2 is not True carries its message in
						// DataMember1.
						CentralOperator.showAlertView(getResources().getString(R.string.app_name), dw.DataMember1, References.warningAlertType,LeaveReqActivity.this);
					}
				}
				else {
					CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType,LeaveReqActivity.this);
				}
			}
			else if(CentralOperator.getMETHODNAME().equals("OtherLeaveBalanceCheck") || CentralOperator.getMETHODNAME().equals("AnnualLeaveBalanceCheck"))
			{
				if(result!=null){
					// Rows 1 and 2 take the counts from CentralOperator, not from result. A null
					// result leaves those rows and the dates untouched.
					CentralOperator.sendAnalyticsForEvent(LeaveReqActivity.this, "Leave Balance Check ("+leaveTypeNames.get(selectedIndex)+")");
					
					myCells.set(1, new Cell(getResources().getString(R.string.lblLeaveBalance),"Label",String.valueOf(CentralOperator.getLEAVEBALANCE()),"",""));
					myCells.set(2, new Cell(getResources().getString(R.string.lblPendingForApproval),"Label",String.valueOf(CentralOperator.getPENDINGFORAPPROVAL()),"",""));

					// Non-annual types reset the range to a single day, today; annual leave keeps
					// the chosen range, whose start date its check sent.
					if (!isAnnualLeave()) {
						setCurrentDate();
					}
			    	updateListView();
				}
			}
			else if(CentralOperator.getMETHODNAME().equals("LeaveInsert"))
			{
				if(result!=null){
					final UnknownDataMembers udm = (UnknownDataMembers) result; 
					// A DataMember3 of True marks success, and DataMember2 holds the message shown
					// before the screen closes. On failure, a DataMember1 of -1 shows the
					// LeaveAlreadyMogud message, and any other value shows the server's
					// DataMember2 text.
					if(udm.DataMember3.equals("True")){
						CentralOperator.sendAnalyticsForEvent(LeaveReqActivity.this, "Leave Request ("+leaveTypeNames.get(selectedIndex)+")");
						
						CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), udm.DataMember2, References.successAlertType, LeaveReqActivity.this);
					}
					else{
						
						if (udm.DataMember1.equals("-1")) {
							//If Leave Already Mogud
							CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.LeaveAlreadyMogud), References.warningAlertType, LeaveReqActivity.this);
						}
						else
						{
							CentralOperator.showAlertView(getResources().getString(R.string.app_name), udm.DataMember2, References.warningAlertType, LeaveReqActivity.this);
						}
					}
					System.err.println("udm:"+udm);
				}
				else {
					CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType,LeaveReqActivity.this);
				}
			}
		}
	}

}
