/*
 * Holds one row of job data with every value kept as a string. There are no setters, so an
 * instance is fixed once built. Three constructors fill different subsets of fields, and any
 * getter whose field the chosen constructor did not set returns null.
 */
package com.ralvimex.drive.model;

public class EmsRowItems {

    private String jobtype;
    private String shifttype;
    private String shifttime;
    private String routeid;
    private String pickuptime;
    private String droptime;
    private String totalkm;
    private String duration;
    private String fare;
    private String jobno;
    private String triptype;
    private String pickuploc;


    /**
     * Shift-row form: sets job type, shift type, shift time and route id. Pickup, drop, distance,
     * duration, fare, job number, trip type and pickup location stay null.
     */
    public EmsRowItems(String jobtype, String shifttype, String shifttime, String routeid) {
      this.jobtype = jobtype;
      this.shifttype = shifttype;
      this.shifttime = shifttime;
      this.routeid = routeid;
    }

  public String getJobType() {
    return this.jobtype;
  }
  public String getShiftType() {
    return this.shifttype;
  }
  public String getShiftTime() {
    return this.shifttime;
  }
  public String getRouteId() {
    return this.routeid;
  }

  public EmsRowItems(String jobtype, String pickuptime, String droptime, String totalkm, String duration, String fare, String jobno, String triptype, String pickuploc) {
    this.jobtype = jobtype;
    this.pickuptime = pickuptime;
    this.droptime = droptime;
    this.totalkm = totalkm;
    this.duration = duration;
    this.fare = fare;
    this.jobno = jobno;
    this.triptype = triptype;
    this.pickuploc = pickuploc;
  }

  /**
   * Same as the nine-argument form minus job number, trip type and pickup location, which stay
   * null; shift type, shift time and route id are null in both forms.
   */
  public EmsRowItems(String jobtype, String pickuptime, String droptime, String totalkm, String duration, String fare) {
    this.jobtype = jobtype;
    this.pickuptime = pickuptime;
    this.droptime = droptime;
    this.totalkm = totalkm;
    this.duration = duration;
    this.fare = fare;
  }

  public String getPickupLocation() {
    return this.pickuploc;
  }

  public String getPickupTime() {
    return this.pickuptime;
  }

  public String getDropTime() {
    return this.droptime;
  }

  public String getTotalKm() {
    return this.totalkm;
  }

  public String getDuration() {
    return this.duration;
  }

  public String getFare() {
    return this.fare;
  }

  public String getJobno() {
    return this.jobno;
  }

  public String getTripType() {
    return this.triptype;
  }




}
