package model;

/**
 * One row of the DTC failure abstract: a section and a capacity with its failures this year, this
 * quarter and this month.
 */
public class Section {

    public String sectionName;
    public String sectionCode;
    public String capacity;
    public String currentYear;
    public String currentQuarter;
    public String currentMonth;

    public Section() {
    }
}
