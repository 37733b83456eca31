/*
 * Holds one monthly earnings summary: month name, total amount, trip count and job type as
 * strings, plus numeric month and year, all set and read through plain accessors.
 */
package com.ralvimex.drive.model;

public class FuelMyEarningsModel {

  private String MonthName;
  private String TotalAmount;
  private String TotalTrips;
  private int Month;
  private int Year;
  private String JobType;

  /**
   * Strings start as empty text, while Month and Year stay 0 until set, so an unset record carries
   * no usable month or year.
   */
  public FuelMyEarningsModel() {
    MonthName = "";
    TotalTrips = "";
    TotalAmount = "";
    JobType = "";
  }

  public void setPosition(int Position) {

  }

  public void setMonthName(String MonthName) {
    this.MonthName = MonthName;
  }

  public void setTotalAmount(String TotalAmount) {
    this.TotalAmount = TotalAmount;
  }

  public void setTotalTrips(String TotalTrips) {
    this.TotalTrips = TotalTrips;
  }

  public void setMonth(int Month) {
    this.Month = Month;
  }

  public void setYear(int Year) {
    this.Year = Year;
  }

  public void setJobType(String JobType) {
    this.JobType = JobType;
  }

  public String getJobType() {
    return JobType;
  }

  public String getMonthName() {
    return MonthName;
  }

  public String getTotalAmount() {
    return TotalAmount;
  }

  public String getTotalTrips() {
    return TotalTrips;
  }

  public int getMonth() {
    return Month;
  }

  public int getYear() {
    return Year;
  }

}
