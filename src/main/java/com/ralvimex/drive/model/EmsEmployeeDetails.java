/*
 * Holds one employee on a trip as strings: identity, pickup address and coordinates, sequence,
 * status, contact, device token and one-time codes. It is filled in one of three ways: from a
 * positional string array plus a trip code, from just name, address and gender, or field by field
 * through the setters. Every field stays mutable afterwards.
 */
package com.ralvimex.drive.model;

public class EmsEmployeeDetails {

  private String empid;
  private String name;
  private String address;
  private String program;
  private String emplat;
  private String emplon;
  private String gender;
  private String sequenceno;
  private String status;
  private String pickuptime;
  private String mobileno;
  private String empcode;
  private String devicetoken;
  private String loginotp;
  private String logoutotp;
  private String tripcode;

  /**
   * Leaves every field null, so the setters are then the only way to fill it.
   */
  public EmsEmployeeDetails() {

  }

  /**
   * Sets only name, address and gender; all other fields, including tripcode, stay null.
   */
  public EmsEmployeeDetails(String _name, String Address, String Gender)
  {

    name = _name;
    address = Address;
    gender = Gender;


  }

  /**
   * Reads a fixed positional layout: 0 id, 1 name, 2 address, 3 program, 4 latitude, 5 longitude,
   * 6 gender, 7 sequence number, 8 status, 9 pickup time, 10 mobile, 11 code, 12 device token. The
   * array must hold at least 13 entries or indexing throws ArrayIndexOutOfBoundsException, and any
   * extra entries are ignored.
   */
  public EmsEmployeeDetails(String[] empdetails, String _tripcode)
  {
    // The trip code comes from the separate argument, not from the array.
    tripcode = _tripcode;
    empid            =empdetails[0];
    name             =empdetails[1];
    address          =empdetails[2];
    program          =empdetails[3];
    emplat           =empdetails[4];
    emplon           =empdetails[5];
    gender           =empdetails[6];
    sequenceno       =empdetails[7];
    status           =empdetails[8];
    pickuptime       =empdetails[9];
    mobileno         =empdetails[10];
    empcode          =empdetails[11];
    devicetoken      =empdetails[12];
    loginotp         =empdetails[11];
    logoutotp        =empdetails[11];


  }



  public String getEmpid() {
    return empid;
  }

  public void setEmpid(String empid) {
    this.empid = empid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getProgram() {
    return program;
  }

  public void setProgram(String program) {
    this.program = program;
  }

  public String getEmplat() {
    return emplat;
  }

  public void setEmplat(String emplat) {
    this.emplat = emplat;
  }

  public String getEmplon() {
    return emplon;
  }

  public void setEmplon(String emplon) {
    this.emplon = emplon;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getSequenceno() {
    return sequenceno;
  }

  public void setSequenceno(String sequenceno) {
    this.sequenceno = sequenceno;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getPickuptime() {
    return pickuptime;
  }

  public void setPickuptime(String pickuptime) {
    this.pickuptime = pickuptime;
  }

  public String getMobileno() {
    return mobileno;
  }

  public void setMobileno(String mobileno) {
    this.mobileno = mobileno;
  }

  public String getEmpcode() {
    return empcode;
  }

  public void setEmpcode(String empcode) {
    this.empcode = empcode;
  }

  public String getDevicetoken() {
    return devicetoken;
  }

  public void setDevicetoken(String devicetoken) {
    this.devicetoken = devicetoken;
  }

  public String getLoginotp() {
    return loginotp;
  }

  public void setLoginotp(String loginotp) {
    this.loginotp = loginotp;
  }

  public String getLogoutotp() {
    return logoutotp;
  }

  public void setLogoutotp(String logoutotp) {
    this.logoutotp = logoutotp;
  }

  public String getTripcode() {
    return tripcode;

  }

  public void setTripcode(String tripcode) {
    this.tripcode = tripcode;
  }
}
