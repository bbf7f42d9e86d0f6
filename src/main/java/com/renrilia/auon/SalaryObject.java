/*
 * Holds one payslip line: Arabic and English descriptions, amount text, and a style code that
 * decides how its row is drawn.
 */
package com.renrilia.auon;

public class SalaryObject {
    public String DescriptionAr;
    public String DescriptionEn;
    public String Amount;
    public String Style;
}
