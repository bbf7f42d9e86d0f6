/*
 * Holds one payslip reply: status and message text, the salary totals as strings, and three
 * SalaryObject lists for allowances, additions and deductions, each starting empty.
 */
package com.renrilia.auon;

import java.util.ArrayList;

public class PayslipObject {
    public String Status;
    public String MSG;
    public String Basic;
    public String Allowances;
    public String Additions;
    public String Deductions;
    public String ExtraDays;
    public String Overtime;
    public String GrossSalary;
    public String NetSalary;
    public ArrayList<SalaryObject> AllowancesArray =  new ArrayList<>();
    public ArrayList<SalaryObject> AdditionsArray =  new ArrayList<>();
    public ArrayList<SalaryObject> DeductionsArray =  new ArrayList<>();
}
