package com.ralvimex.drive.model;

/**
 * One pre-approved monthly fuel entry, the monthly twin of FuelListModel. ApprovedLitre is kept as
 * text and parsed as a float by FuelListAdapterMonthly.
 */
public class FuelListModelMonthly {

  private String Id;
  private String Date;
  private String ApprovedLitre;

  public FuelListModelMonthly() {
    Id = "";
    Date = "";
    ApprovedLitre = "0";
  }

  public void setId(String Id) {
    this.Id = Id;
  }
  public void setDate(String Date) {
    this.Date = Date;
  }
  public void setApprovedLitre(String ApprovedLitre) {
    this.ApprovedLitre = ApprovedLitre;
  }

  public String getId() {
    return Id;
  }
  public String getDate() {
    return Date;
  }
  public String getApprovedLitre() {
    return ApprovedLitre;
  }
}
