/*
 * Holds one fuel request entry: trip date, status and request id as strings that start empty, and
 * fuel charge and approved amount as ints. Values come in through setters and go out through
 * getters.
 */
package com.ralvimex.drive.model;

public class FuelListModel {

  private String TripDate;
  /**
   * Both int amounts default to 0 when never set, so an unset charge or approved amount looks like
   * a real zero amount.
   */
  private int FuelCharge;
  private String FuelStatus ;
  private String RequestId;
  private int ApprovedFuelAmount;

  public FuelListModel() {
    TripDate = "";
    FuelStatus = "";
    RequestId = "";
  }

  public int getApprovedFuelAmount(){
    return ApprovedFuelAmount;
  }


  public void setApprovedFuelAmount(int ApprovedFuelAmount) {
    this.ApprovedFuelAmount = ApprovedFuelAmount;
  }

  public void setTripDate(String TripDate) {
    this.TripDate = TripDate;
  }
  public void setFuelCharge(int FuelCharge) {
    this.FuelCharge = FuelCharge;
  }
  public void setFuelStatus(String FuelStatus) {
    this.FuelStatus = FuelStatus;
  }
  public void setRequestId(String RequestId) {
    this.RequestId = RequestId;
  }

  public String getTripDate() {
    return TripDate;
  }
  public int getFuelCharge() {
    return FuelCharge;
  }
  public String getFuelStatus() {
    return FuelStatus;
  }
  public String getRequestId() {
    return RequestId;
  }

  public void setFuelStatusMsg(String FuelStatusMsg) {

  }

  public void setPetrolBunkDetails(String PetrolBunkDetails) {

  }

  public void setIntentNumber(String IntentNumber) {

  }
}
