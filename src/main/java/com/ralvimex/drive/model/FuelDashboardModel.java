/*
 * Holds one dashboard row of trip date, trip count and total amount as strings. They start empty
 * rather than null, so a row read before its setters run yields blanks.
 */
package com.ralvimex.drive.model;

public class FuelDashboardModel {

  private String TripDate;
  private String TotalTrips;
  private String TotalAmt;

  public FuelDashboardModel() {
    TripDate = "";
    TotalTrips = "";
    TotalAmt = "";
  }

  public void setTripDate(String TripDate) {
    this.TripDate = TripDate;
  }
  public void setTotalTrips(String TotalTrips) {
    this.TotalTrips = TotalTrips;
  }
  public void setTotalAmount(String TotalAmt) {
    this.TotalAmt = TotalAmt;
  }

  public String getTripDate() {
    return TripDate;
  }

  public String getTotalTrips() {
    return TotalTrips;
  }

  public String getTotalAmount() {
    return TotalAmt;
  }
}
