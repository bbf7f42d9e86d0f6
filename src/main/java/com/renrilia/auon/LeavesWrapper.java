/*
 * Holds a reply's status string, its message and its list of Leave objects; the class has only
 * plain getters and setters and no logic.
 */
package com.renrilia.auon;

import java.util.ArrayList;

public class LeavesWrapper {
    private String STATUS;

    private String MSG;

    private ArrayList < Leave > myLeaves;

    public ArrayList < Leave > getMyLeaves() {
        return myLeaves;
    }

    public void setMyLeaves(ArrayList < Leave > myLeaves) {
        this.myLeaves = myLeaves;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String sTATUS) {
        this.STATUS = sTATUS;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String mSG) {
        this.MSG = mSG;
    }

}
