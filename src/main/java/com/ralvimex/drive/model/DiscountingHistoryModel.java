/*
 * Holds a parsed discounting-history response. Gson fills the top-level error, code and row count,
 * plus a list of Datum entries with their amounts, dates, status and the invoice identifiers each
 * entry lists. Everything is exposed read-only through getters.
 */
package com.ralvimex.drive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This model class for Discounting History list
 */

public class DiscountingHistoryModel {

  @SerializedName("data")
  @Expose
  private List<Datum> data = null;
  @SerializedName("error")
  @Expose
  private String error;
  @SerializedName("rowCount")
  @Expose
  private Integer rowCount;
  @SerializedName("code")
  @Expose
  private String code;

  public String getError() {
    return error;
  }

  public List<Datum> getData() {
    return data;
  }

  public Integer getRowCount() {
    return rowCount;
  }

  public String getCode() {
    return code;
  }

  public class Datum {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("offered_amount")
    @Expose
    private String offeredAmount;
    @SerializedName("disbursed_amount")
    @Expose
    private String disbursedAmount;
    @SerializedName("discounting_charge")
    @Expose
    private String discountingCharge;
    @SerializedName("taxes")
    @Expose
    private String taxes;
    @SerializedName("due_date")
    @Expose
    private String dueDate;
    /**
     * This is a primitive double, so a missing "processing_fee" key reads as 0.0 and cannot be
     * told apart from a real zero fee. The other amounts are strings and stay null when absent.
     */
    @SerializedName("processing_fee")
    @Expose
    private double processingFee;
    @SerializedName("requested_at")
    @Expose
    private String requestedAt;
    @SerializedName("invoices")
    @Expose
    private List<String> invoices = null;
    /**
     * An Integer rather than a String like the other amounts: it is null when absent, and a value
     * Gson cannot read as a whole number makes parsing fail.
     */
    @SerializedName("outstanding_amount")
    @Expose
    private Integer outstandingAmount;

    public String getDisbursedAmount() {
      return disbursedAmount;
    }

    public String getDiscountingCharge() {
      return discountingCharge;
    }

    public String getDueDate() {
      return dueDate;
    }

    public String getOfferedAmount() {
      return offeredAmount;
    }

    public double getProcessingFee() {
      return processingFee;
    }

    public String getStatus() {
      return status;
    }

    public List<String> getInvoices() {
      return invoices;
    }

    public Integer getOutstandingAmount() {
      return outstandingAmount;
    }

    public String getRequestedAt() {
      return requestedAt;
    }

    public String getTaxes() {
      return taxes;
    }


  }
}
