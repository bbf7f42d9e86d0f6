/*
 * Holds one leave application as plain strings: who asked and where they work, the leave type, its
 * dates and day count, remarks and statuses from each approval step, an overall status and an
 * attachment link. There is a getter and a setter for each field, and nothing is checked or
 * converted on the way in or out.
 */
package com.renrilia.auon;

/**
 * Every value is kept as text, dates and day count included, so callers parse or compare it
 * themselves. Nothing is defaulted, so a field that was never set reads back as null.
 */
public class Leave {

    private String EMPNO;
    private String EMPNAME;
    private String LEAVENAME;
    private String FROMDATE;
    private String TODATE;
    private String APPDATE;
    /**
     * The approval screen drops any leave whose application number is empty and passes this value
     * on as the key for the detail screen. That screen calls equals on it, so a leave reaching it
     * needs a non-null value here.
     */
    private String APPLICATIONNO;
    private String REGREMARK;
    private String JOBTITLE;
    private String DEPTNAME;
    private String LOCNAME;
    private String RECOMBY;
    private String RECOMBYEMPNAME;
    private String SECNAME;
    private String SECONDAPPRREMARK;
    private String SECONDAPPRSTATUS;
    private String THIRDAPPRSTATUS;
    /**
     * The day count stays a string, and no arithmetic is done on it in this class.
     */
    private String DAYS;
    private String DEPARTMENTREMARK;
    private String STATUS;
    /**
     * Its getter and setter sit apart at the end of the class but work the same way as the others.
     */
    private String ATTACHMENTURL;

    public String getEMPNO() { return EMPNO; }
    public String getEMPNAME() { return EMPNAME; }
    public String getLEAVENAME() { return LEAVENAME; }
    public String getFROMDATE() { return FROMDATE; }
    public String getTODATE() { return TODATE; }
    public String getAPPDATE() { return APPDATE; }
    public String getAPPLICATIONNO() { return APPLICATIONNO; }
    public String getREGREMARK() { return REGREMARK; }
    public String getJOBTITLE() { return JOBTITLE; }
    public String getDEPTNAME() { return DEPTNAME; }
    public String getLOCNAME() { return LOCNAME; }
    public String getRECOMBY() { return RECOMBY; }
    public String getRECOMBYEMPNAME() { return RECOMBYEMPNAME; }
    public String getSECNAME() { return SECNAME; }
    public String getSECONDAPPRREMARK() { return SECONDAPPRREMARK; }
    public String getSECONDAPPRSTATUS() { return SECONDAPPRSTATUS; }
    public String getTHIRDAPPRSTATUS() { return THIRDAPPRSTATUS; }
    public String getDAYS() { return DAYS; }
    public String getDEPARTMENTREMARK() { return DEPARTMENTREMARK; }
    public String getSTATUS() { return STATUS; }

    /**
     * Each setter stores the given reference directly, so null or empty strings are kept exactly
     * as they arrive.
     */
    public void setEMPNO(String eMPNO) { this.EMPNO = eMPNO; }
    public void setEMPNAME(String eMPNAME) { this.EMPNAME = eMPNAME; }
    public void setLEAVENAME(String lEAVENAME) { this.LEAVENAME = lEAVENAME; }
    public void setFROMDATE(String fROMDATE) { this.FROMDATE = fROMDATE; }
    public void setTODATE(String tODATE) { this.TODATE = tODATE; }
    public void setAPPDATE(String aPPDATE) { this.APPDATE = aPPDATE; }
    public void setAPPLICATIONNO(String aPPLICATIONNO) { this.APPLICATIONNO = aPPLICATIONNO; }
    public void setREGREMARK(String rEGREMARK) { this.REGREMARK = rEGREMARK; }
    public void setJOBTITLE(String jOBTITLE) { this.JOBTITLE = jOBTITLE; }
    public void setDEPTNAME(String dEPTNAME) { this.DEPTNAME = dEPTNAME; }
    public void setLOCNAME(String lOCNAME) { this.LOCNAME = lOCNAME; }
    public void setRECOMBY(String rECOMBY) { this.RECOMBY = rECOMBY; }
    public void setRECOMBYEMPNAME(String rECOMBYEMPNAME) { this.RECOMBYEMPNAME = rECOMBYEMPNAME; }
    public void setSECNAME(String sECNAME) { this.SECNAME = sECNAME; }
    public void setSECONDAPPRREMARK(String sECONDAPPRREMARK) { this.SECONDAPPRREMARK = sECONDAPPRREMARK; }
    public void setSECONDAPPRSTATUS(String sECONDAPPRSTATUS) { this.SECONDAPPRSTATUS = sECONDAPPRSTATUS; }
    public void setTHIRDAPPRSTATUS(String tHIRDAPPRSTATUS) { this.THIRDAPPRSTATUS = tHIRDAPPRSTATUS; }
    public void setDAYS(String dAYS) { this.DAYS = dAYS; }
    public void setDEPARTMENTREMARK(String dEPARTMENTREMARK) { this.DEPARTMENTREMARK = dEPARTMENTREMARK; }
    public void setSTATUS(String sTATUS) { this.STATUS = sTATUS; }

    public String getATTACHMENTURL() { return ATTACHMENTURL; }
    public void setATTACHMENTURL(String aTTACHMENTURL) { this.ATTACHMENTURL = aTTACHMENTURL; }
}
