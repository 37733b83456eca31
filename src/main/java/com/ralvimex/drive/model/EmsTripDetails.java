/*
 * Holds one trip's values: shift, start and end times, start, end and first-pickup coordinates,
 * no-show, login, logout and cancel counts, the kilometre fields, and three extras. It has only a
 * no-argument constructor, so every value arrives through setters, and any field never set reads
 * back null. All values, including coordinates, counts and distances, are strings, so callers must
 * parse them before doing arithmetic or comparisons.
 */
package com.ralvimex.drive.model;

public class EmsTripDetails {

  private  String tripcode;
  private String shifttime;
  private String shifttype;
  private String tripstarttime;
  private String tripendtime;
  /**
   * Start, end and first-pickup positions are each split into separate latitude and longitude
   * strings. Nothing here checks that both halves of a pair are set together.
   */
  private String startlatitude;
  private String startlongitude;
  private String endlatitude;
  private String endlongitude;
  private String firstpickuplat;
  private String firstpickuplon;
  /**
   * The four counts are strings, so adding them directly, for example "2" + "1", concatenates to
   * "21" unless each is parsed to a number first.
   */
  private String noshowcount;
  private String logincount;
  private String logoutcount;
  private String cancelcount;
  private String jobkm;
  /**
   * The three kilometre fields are independent strings. A distance between two of them, say "1250"
   * and "1280", has to be parsed and subtracted by the caller to get 30.
   */
  private String firstpickupkm;
  private String tripstartkm;
  private String tripendkm;
  /**
   * The trip-end extras typed in at finish; not stored in the database.
   */
  private String ext1, ext2, ext3;

  /**
   * The only constructor. It sets nothing, so a fresh instance returns null from every getter
   * until the matching setter is called.
   */
  public EmsTripDetails() {

  }

  public String getTripcode() {
    return tripcode;
  }

  public void setTripcode(String tripcode) {
    this.tripcode = tripcode;
  }

  public String getShifttime() {
    return shifttime;
  }

  public void setShifttime(String shifttime) {
    this.shifttime = shifttime;
  }

  public String getShifttype() {
    return shifttype;
  }

  public void setShifttype(String shifttype) {
    this.shifttype = shifttype;
  }

  public String getTripstarttime() {
    return tripstarttime;
  }

  public void setTripstarttime(String tripstarttime) {
    this.tripstarttime = tripstarttime;
  }

  public String getTripendtime() {
    return tripendtime;
  }

  public void setTripendtime(String tripendtime) {
    this.tripendtime = tripendtime;
  }

  public String getStartlatitude() {
    return startlatitude;
  }

  public void setStartlatitude(String startlatitude) {
    this.startlatitude = startlatitude;
  }

  public String getStartlongitude() {
    return startlongitude;
  }

  public void setStartlongitude(String startlongitude) {
    this.startlongitude = startlongitude;
  }

  public String getEndlatitude() {
    return endlatitude;
  }

  public void setEndlatitude(String endlatitude) {
    this.endlatitude = endlatitude;
  }

  public String getEndlongitude() {
    return endlongitude;
  }

  public void setEndlongitude(String endlongitude) {
    this.endlongitude = endlongitude;
  }

  public String getFirstpickuplat() {
    return firstpickuplat;
  }

  public void setFirstpickuplat(String firstpickuplat) {
    this.firstpickuplat = firstpickuplat;
  }

  public String getFirstpickuplon() {
    return firstpickuplon;
  }

  public void setFirstpickuplon(String firstpickuplon) {
    this.firstpickuplon = firstpickuplon;
  }

  public String getNoshowcount() {
    return noshowcount;
  }

  public void setNoshowcount(String noshowcount) {
    this.noshowcount = noshowcount;
  }

  public String getLogincount() {
    return logincount;
  }

  public void setLogincount(String logincount) {
    this.logincount = logincount;
  }

  public String getLogoutcount() {
    return logoutcount;
  }

  public void setLogoutcount(String logoutcount) {
    this.logoutcount = logoutcount;
  }

  public String getCancelcount() {
    return cancelcount;
  }

  public void setCancelcount(String cancelcount) {
    this.cancelcount = cancelcount;
  }

  public String getJobkm() {
    return jobkm;
  }

  public void setJobkm(String jobkm) {
    this.jobkm = jobkm;
  }

  public String getFirstpickupkm() {
    return firstpickupkm;
  }

  public void setFirstpickupkm(String firstpickupkm) {
    this.firstpickupkm = firstpickupkm;
  }

  public String getTripstartkm() {
    return tripstartkm;
  }

  public void setTripstartkm(String tripstartkm) {
    this.tripstartkm = tripstartkm;
  }

  public String getTripendkm() {
    return tripendkm;
  }

  public void setTripendkm(String tripendkm) {
    this.tripendkm = tripendkm;
  }

  /**
   * The ext getters return whatever was last set, or null until then, and no other field depends
   * on them.
   */
  public String getExt1() {
    return ext1;
  }

  public void setExt1(String ext1) {
    this.ext1 = ext1;
  }

  public String getExt2() {
    return ext2;
  }

  public void setExt2(String ext2) {
    this.ext2 = ext2;
  }

  public String getExt3() {
    return ext3;
  }

  public void setExt3(String ext3) {
    this.ext3 = ext3;
  }



}
