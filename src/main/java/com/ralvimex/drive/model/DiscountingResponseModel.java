/*
 * Holds a parsed discount offer. Gson fills the top-level code and error fields and a nested Data
 * block whose trips list carries only each trip's uid. There are no setters, so values come from
 * deserialization alone. The nested Data and Trip classes are Serializable too, so the whole
 * object graph can be written into the intent extra.
 */
package com.ralvimex.drive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped reply to a discount request: the offer the driver confirms next. Serializable, so it
 * travels to DriverConfirmActivity as an intent extra. Amounts are kept as text; Gson reads JSON
 * numbers into them as well.
 */
public class DiscountingResponseModel implements Serializable {

  @SerializedName("code")
  @Expose
  private String code;
  @SerializedName("error")
  @Expose
  private String error;
  @SerializedName("data")
  @Expose
  private Data data;

  public String getCode() {
    return code;
  }

  public String getError() {
    return error;
  }

  public Data getData() {
    return data;
  }

  /**
   * Stays null when the reply has no data key, so check getData() before reading the offer.
   */
  public static class Data implements Serializable {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("vendor_payment_date")
    @Expose
    private String vendorPaymentDate;
    /**
     * A JSON number such as 1250.5 arrives here as the text "1250.5", so any arithmetic must parse
     * it first.
     */
    @SerializedName("offered_value")
    @Expose
    private String offeredValue;
    @SerializedName("processing_fee")
    @Expose
    private String processingFee;
    @SerializedName("discount_amount")
    @Expose
    private String discountAmount;
    @SerializedName("bits_amount")
    @Expose
    private String bitsAmount;
    /**
     * Stays null when the reply has no trips key, so callers must check it before iterating.
     */
    @SerializedName("trips")
    @Expose
    private List<Trip> trips = null;

    public String getUid() {
      return uid;
    }

    public String getVendorPaymentDate() {
      return vendorPaymentDate;
    }

    public String getOfferedValue() {
      return offeredValue;
    }

    public String getProcessingFee() {
      return processingFee;
    }

    public String getDiscountAmount() {
      return discountAmount;
    }

    public String getBitsAmount() {
      return bitsAmount;
    }

    public List<Trip> getTrips() {
      return trips;
    }
  }

  public static class Trip implements Serializable {

    @SerializedName("uid")
    @Expose
    private String uid;

    public String getUid() {
      return uid;
    }
  }
}
