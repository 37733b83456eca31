/*
 * Holds one parsed trip-invoice response that Gson builds from JSON through the @SerializedName
 * keys. The top-level fields carry the response's messages, error, code and row count, and each
 * element of data is a Datum row. Values are read-only through getters, except the Datum checkbox
 * flag, which the app can change after parsing.
 */
package com.ralvimex.drive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClearedTripModel {

  @SerializedName("data")
  @Expose
  private List<Datum> data = null;
  @SerializedName("messages")
  @Expose
  private List<String> messages = null;
  @SerializedName("error")
  @Expose
  private String error;
  @SerializedName("rowCount")
  @Expose
  private Integer rowCount;
  @SerializedName("code")
  @Expose
  private String code;

  public List<String> getMessages() {
    return messages;
  }

  public List<Datum> getData() {
    return data;
  }

  public String getError() {
    return error;
  }

  public Integer getRowCount() {
    return rowCount;
  }

  public String getCode() {
    return code;
  }

  /**
   * This is a non-static inner class, so creating one in plain Java needs an enclosing
   * ClearedTripModel instance.
   */
  public class Datum {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("vendor_uid")
    @Expose
    private String vendorUid;
    @SerializedName("corporate_uid")
    @Expose
    private String corporateUid;
    @SerializedName("corporate_name")
    @Expose
    private String CorporateName;
    @SerializedName("invoice_date")
    @Expose
    private String invoiceDate;
    @SerializedName("amount_available_for_driver")
    @Expose
    private Double amountAvailableForDriver;

    private boolean mCheckboxStatus;

    public boolean ismCheckboxStatus() {
      return mCheckboxStatus;
    }

    public void setmCheckboxStatus(boolean mCheckboxStatus) {
      this.mCheckboxStatus = mCheckboxStatus;
    }

    public String getUid() {
      return uid;
    }

    public String getVendorUid() {
      return vendorUid;
    }

    public String getCorporateUid() {
      return corporateUid;
    }

    public String getCorporateName() {
      return CorporateName;
    }

    public String getInvoiceDate() {
      return invoiceDate;
    }

    public Double getAmountAvailableForDriver() {
      return amountAvailableForDriver;
    }
  }
}
