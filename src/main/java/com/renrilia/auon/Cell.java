package com.renrilia.auon;

/**
 * One row of a screen built in code: its title, kind (Picker, Label, Date, EditText or a payslip
 * style), value, hint and colours.
 */
public class Cell {
    public String cellTitle;
    public String cellType;
    public String cellValue;
    public String cellHint;
    public String cellTag;
    public String cellBackgroundColor;
    public String cellValueTextColor;

    public Cell(String cellTitle, String cellType, String cellValue, String cellHint, String cellTag) {
        this.cellTitle = cellTitle;
        this.cellType = cellType;
        this.cellValue = cellValue;
        this.cellHint = cellHint;
        this.cellTag = cellTag;
    }

    public Cell(String cellTitle, String cellValue, String cellBackgroundColor, String cellValueTextColor) {
        this.cellTitle = cellTitle;
        this.cellValue = cellValue;
        this.cellBackgroundColor = cellBackgroundColor;
        this.cellValueTextColor = cellValueTextColor;
    }

    public Cell(String cellTitle, String cellValue, String cellType) {
        this.cellTitle = cellTitle;
        this.cellValue = cellValue;
        this.cellType = cellType;
    }
}
