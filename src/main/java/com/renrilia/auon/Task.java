/*
 * Plain holder for one task's fields, all public and set directly.
 */
package com.renrilia.auon;

public class Task {


    public String ID;
    public String SUBJECT;
    public String DETAILS;
    public String STARTDATE;
    public String DUEDATE;
    public String COMPLETIONDATE;
    public String ASSIGNEDBY;
    public String ASSIGNEDBYNAME;
    public String ASSIGNEDTO;
    public String ASSIGNEDTONAME;
    /**
     * Completion percentage, the only field that is not a string.
     */
    public float PERCCOMPLETE;
    public String PRIORITY;
    public String TASKSTATUS;
    public String ASSIGNEDBY_REMARKS;
    public String ASSIGNEDTO_REMARKS;
}
