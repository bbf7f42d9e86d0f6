/*
 * Plain holder of login and session details as public strings.
 */
package com.renrilia.auon;

public class User {
    public String LOGINNAME;
    public String EMPNO;
    public String SESSIONID;
    public String MSG;
    public String STATUS;
    public String DEVICESTATUS;
}
