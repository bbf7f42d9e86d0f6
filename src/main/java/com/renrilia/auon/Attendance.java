/*
 * Classifies one day's attendance record, held as string times, into a status label with a numeric
 * id, an exception permission flag and a key built from the attendance date. generateStatus reads
 * the actual and office in/out times and the EXCEPTIONIN/EXCEPTIONOUT limits, then writes STATUS,
 * STATUSID, canWriteException, KEY and sometimes ATTHOURS. Records sort by ATTDATE parsed as "dd
 * MMM yyyy".
 */
package com.renrilia.auon;

import java.util.Calendar;
import java.util.Date;

public class Attendance implements Comparable<Attendance> {

	public String ATTDATE;
	public String INTIME;
	public String OUTTIME;
	public String OFFICEINTIME;
	public String OFFICEOUTTIME;
	public String STATUS;
	public String ATTHOURS;
	public String EXEPTIONTEXT;
	/**
	 * Limits for late arrival and early exit: a status is raised only when the time difference
	 * strictly exceeds these.
	 */
	public int EXCEPTIONIN;
	public int EXCEPTIONOUT;
	public Boolean ISEXCEPTIONSENT;
	public String KEY;
	public Boolean canWriteException;
	public Integer STATUSID;

	/**
	 * The checks run in a fixed order and the first match wins: Absent (2), Not signed in (7), Not
	 * signed out (6), Late comer (4), Early exit (5), otherwise Present (1). A record that is both
	 * late and missing its sign-out therefore reports only "Not signed out".
	 */
	public void generateStatus() {
		int timeDiffIn;int timeDiffOut;
		
		timeDiffIn = CentralOperator.getTimeDiff(OFFICEINTIME, INTIME);
		timeDiffOut = CentralOperator.getTimeDiff(OUTTIME, OFFICEOUTTIME);
		// KEY stays empty for Absent and Present, the two statuses that do not allow an exception.
		KEY = "";
		if ((INTIME.isEmpty()) && (OUTTIME.isEmpty())) {
			STATUS = "Absent";
			STATUSID = 2;
			canWriteException = false;
		} else {
			if (INTIME.isEmpty()) {
				STATUS = "Not signed in";
				STATUSID = 7;
				canWriteException = true;
				// ATTHOURS is forced to "0" only here, and every other branch leaves it as it was.
				ATTHOURS = "0";
				KEY = CentralOperator.getKeyForCaseAndAttDate("IN",ATTDATE);
			} else {
				if (OUTTIME.isEmpty() && isNotSignedOutApplicable()) {
					STATUS = "Not signed out";
					STATUSID = 6;
					canWriteException = true;
					KEY = CentralOperator.getKeyForCaseAndAttDate("OUT",ATTDATE);
				} else{
					if (timeDiffIn > EXCEPTIONIN) {
						STATUS = "Late comer";
						STATUSID = 4;
						canWriteException = true;
						KEY = CentralOperator.getKeyForCaseAndAttDate("IN",ATTDATE);
					} else{
						if (timeDiffOut > EXCEPTIONOUT) {
							STATUS = "Early exit";
							STATUSID = 5;
							canWriteException = true;
							KEY = CentralOperator.getKeyForCaseAndAttDate("OUT",ATTDATE);
						} else {
							STATUS = "Present";
							STATUSID = 1;
							canWriteException = false;
						}
					}
				}
			}
		}
		System.out.println("KEY:"+KEY);
	}

	// On the attendance day itself, a missing sign-out only counts once office out time has passed
	public boolean isNotSignedOutApplicable() {
		Date d;
		Calendar c,currentTime;
		Boolean result=true;
		long difference,days;
		int timeDiff;
		String currentTimeStr;
		d = CentralOperator.getDateFromString(ATTDATE, "dd MMM yyyy");
		c = Calendar.getInstance();
		c.setTime(d);
		
		currentTime = Calendar.getInstance();
		
		difference = currentTime.getTimeInMillis() - c.getTimeInMillis();
		// Integer division truncates toward zero, so any moment from midnight of ATTDATE up to 24
		// hours later gives 0. For example, 15 hours after midnight is 54,000,000 ms, which
		// divides by 86,400,000 to give 0.
		days = difference/(24*60*60*1000);
		if(days==0){
			currentTimeStr=currentTime.get(Calendar.HOUR_OF_DAY)+":"+currentTime.get(Calendar.MINUTE)+":"+currentTime.get(Calendar.SECOND);
			timeDiff = CentralOperator.getTimeDiff(OFFICEOUTTIME, currentTimeStr);
			// A negative difference between OFFICEOUTTIME and the current time stops the missing
			// sign-out from counting. Any other day leaves result true.
			if(timeDiff<0){
				result = false;
			}
			System.out.println("Diff:"+difference);
			System.out.println("days:"+days);
			System.out.println("OFFICEOUTTIME:"+OFFICEOUTTIME);
			System.out.println("currentTime:"+currentTimeStr);
			System.out.println("timeDiff:"+timeDiff);
		}
		return result;
	}

	public Date getAttDate() {
		return CentralOperator.getDateFromString(ATTDATE, "dd MMM yyyy");
	}

	@Override
	public int compareTo(Attendance another) {
		return getAttDate().compareTo(another.getAttDate());
	}

}
