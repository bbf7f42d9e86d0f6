/*
 * Generic record of eight public string fields. The two-argument constructor sets DataMember1 and
 * DataMember2 and leaves the rest null.
 */
package com.renrilia.auon;

public class UnknownDataMembers {
    public String DataMember1;
    public String DataMember2;
    public String DataMember3;
    public String DataMember4;
    public String DataMember5;
    public String DataMember6;
    public String DataMember7;
    public String DataMember8;
    public UnknownDataMembers(){
    }
    public UnknownDataMembers(String value,String name){
        this.DataMember1 = value;
        this.DataMember2 = name;
    }
}
