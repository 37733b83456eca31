/*
 * Holds one trip that can be picked for a new fuel request. Trip id, date, amount and id are
 * strings, and a selection flag is written by setSelected and read by getSelected.
 */
package com.ralvimex.drive.model;

public class FuelNewRequestModel {
  private String TripId = "";
  private String Date = "";
  private String Amount = "";
  private String Id = "";
  /**
   * The selection flag lives in the field named status. It starts false, so no trip counts as
   * selected until setSelected(true) is called.
   */
  private boolean status = false;

  public FuelNewRequestModel() {
    TripId = "";
    Date = "";
    Amount = "";
    Id = "";
    status = false;
  }

  public void setTripId(String TripId) {
    this.TripId = TripId;
  }
  public void setDate(String Date) {
    this.Date = Date;
  }
  public void setAmount(String Amount) {
    this.Amount = Amount;
  }
  public void setId(String Id) {
    this.Id = Id;
  }
  public void setSelected(boolean status) {
    this.status = status;
  }
  public String getTripId() {
    return TripId;
  }
  public String getDate() {
    return Date;
  }
  public String getAmount() {
    return Amount;
  }
  public String getId() {
    return Id;
  }
  public boolean getSelected() {
    return status;
  }
}
