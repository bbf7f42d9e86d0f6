/*
 * Holds four public lists of domain objects and five loose string values; every field is null
 * until a caller fills it.
 */
package com.renrilia.auon;

import java.util.ArrayList;

public class DataWrapper {
	public ArrayList<SalaryObject> salaryObjects;
	public ArrayList<UnknownDataMembers> myObjects;
	public ArrayList<Attendance> attendanceList;
	public ArrayList<Task> myTasks;

    public String DataMember1;
    public String DataMember2;
    public String DataMember3;
    public String DataMember4;
    public String DataMember5;
}
