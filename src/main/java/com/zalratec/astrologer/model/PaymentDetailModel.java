/*
 * A Serializable holder for a payout summary, with every amount stored as a String in public
 * fields that also have getters and setters.
 */
package com.zalratec.astrologer.model;

import java.io.Serializable;

/**
 * It has no annotations, so a name-based mapper must match these snake_case names, such as
 * less_tds and net_payable, exactly.
 */
public class PaymentDetailModel implements Serializable {
  /**
   * Amounts are kept as text, so nothing here parses, rounds or adds them; callers must convert
   * them before any arithmetic.
   */
  public String total;
  public String less_maintenance;
  public String total_non_varta_earning;
  public String less_tds;
  public String net_payable;
  public String total_varta_earning;

  /**
   * The accessors only return or assign fields and perform no checks.
   */
  public String getLess_maintenance() {
    return less_maintenance;
  }

  public String getLess_tds() {
    return less_tds;
  }

  public String getNet_payable() {
    return net_payable;
  }

  public String getTotal() {
    return total;
  }

  public String getTotal_non_varta_earning() {
    return total_non_varta_earning;
  }

  public String getTotal_varta_earning() {
    return total_varta_earning;
  }

  public void setLess_maintenance(String less_maintenance) {
    this.less_maintenance = less_maintenance;
  }

  public void setLess_tds(String less_tds) {
    this.less_tds = less_tds;
  }

  public void setNet_payable(String net_payable) {
    this.net_payable = net_payable;
  }

  public void setTotal(String total) {
    this.total = total;
  }

  public void setTotal_non_varta_earning(String total_non_varta_earning) {
    this.total_non_varta_earning = total_non_varta_earning;
  }

  public void setTotal_varta_earning(String total_varta_earning) {
    this.total_varta_earning = total_varta_earning;
  }
}
