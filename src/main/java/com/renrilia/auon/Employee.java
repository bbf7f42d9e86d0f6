/*
 * Plain record of an employee's details, all public strings, including dates and leave figures,
 * with no parsing or checks.
 */
package com.renrilia.auon;

public class Employee {
    public String EMPNO;
    public String DESIGNATION;
    public String JOINDATE;
    public String REJOINDATE;
    public String EMPNAME;

    public String DEPTNAME;
    public String SECNAME;
    public String LOCNAME;
    public String DEPTCODE;
    public String SECCODE;
    public String LOCCODE;
    public String EMPTYPE;

    public String LEAVEBALANCE;
    public String LEAVEDAYSPENDFORAPPR;
}
