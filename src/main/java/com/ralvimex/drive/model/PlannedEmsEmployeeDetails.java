/*
 * Holds the shown fields of one employee on a planned trip, read through getters only. These are
 * name, address, coordinates and pickup time, plus seating capacity and special need, all as
 * strings.
 */
package com.ralvimex.drive.model;

public class PlannedEmsEmployeeDetails {

  private String SpecialNeed;
  private String SeatingCapacity;

  private String name;
  private String address;
  private String emplat;
  private String emplon;
  private String pickuptime;

  /**
   * Sets only name and address; coordinates, pickup time, seating capacity and special need stay
   * null.
   */
  public PlannedEmsEmployeeDetails(String _name, String Address, String Gender)

  {

    name = _name;
    address = Address;
  }

  /**
   * Stores name from index 1, address from 2, latitude from 4, longitude from 5 and pickup time
   * from 9. The array must hold at least 13 entries, since index 12 is read, or
   * ArrayIndexOutOfBoundsException is thrown.
   */
  public PlannedEmsEmployeeDetails(String[] empdetails, String _tripcode, String SeatingCapacity, String SpecialNeed)
  {
    String empid =empdetails[0];
    name =empdetails[1];
    address          =empdetails[2];
    String program          =empdetails[3];
    emplat           =empdetails[4];
    emplon           =empdetails[5];
    String gender           =empdetails[6];
    String sequenceno       =empdetails[7];
    String status           =empdetails[8];
    pickuptime       =empdetails[9];
    String mobileno         =empdetails[10];
    String empcode          =empdetails[11];
    String devicetoken      =empdetails[12];
    String loginotp         =empdetails[11];
    String logoutotp        =empdetails[11];
    this.SeatingCapacity = SeatingCapacity;
    this.SpecialNeed = SpecialNeed;


  }

  public String getName() {
    return name;
  }
  public String getAddress() {
    return address;
  }
  public String getEmplat() {
    return emplat;
  }
  public String getEmplon() {
    return emplon;
  }
  public String getPickuptime() {
    return pickuptime;
  }

  public String getSeatingCapacity(){
    return SeatingCapacity;
  }
  public String getSpecialNeed(){
    return SpecialNeed;
  }
}
