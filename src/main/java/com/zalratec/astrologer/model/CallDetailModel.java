package com.zalratec.astrologer.model;

import d.c.c.o.b_2;

import java.io.Serializable;

/**
 * One consultation call record. Durations, rates and shares are held as strings, so callers must
 * parse them before any arithmetic.
 */
public class CallDetailModel implements Serializable {

  @b_2("CallDetailId")
  public String CallDetailId;

  @b_2("ChannelId")
  public String ChannelId;

  @b_2("ConsultationMode")
  public String consultationMode;

  @b_2("CreatedDate")
  public String CreatedDate;

  @b_2("AstrologerRate")
  public String AstrologerRate;

  @b_2("BillableDuration")
  public String billableDuration;

  /**
   * Seconds are text here. A non-numeric value only fails where it is parsed.
   */
  @b_2("TotalSeconds")
  public String totalSeconds;

  @b_2("FreeSeconds")
  public String freeSeconds;

  @b_2("CouponCode")
  public String CouponCode;

  @b_2("TrasactionId")
  public String trasactionId;

  /**
   * Integer rather than int, so it can be null when unset.
   */
  @b_2("IsRefunded")
  public Integer isRefunded;

  @b_2("RefundedMessage")
  public String refundedMessage;

  @b_2("AstrologerShare")
  public String astrologerShare;

  public String getAstrologerRate() {
    return AstrologerRate;
  }

  public String getAstrologerShare() {
    return astrologerShare;
  }

  public String getBillableDuration() {
    return billableDuration;
  }

  public String getCallDetailId() {
    return CallDetailId;
  }

  public String getChannelId() {
    return ChannelId;
  }

  public String getConsultationMode() {
    return consultationMode;
  }

  public String getCouponCode() {
    return CouponCode;
  }

  public String getCreatedDate() {
    return CreatedDate;
  }

  public String getFreeSeconds() {
    return freeSeconds;
  }

  public Integer getIsRefunded() {
    return isRefunded;
  }

  public String getRefundedMessage() {
    return refundedMessage;
  }

  public String getTotalSeconds() {
    return totalSeconds;
  }

  public String getTrasactionId() {
    return trasactionId;
  }

  public void setAstrologerRate(String astrologerRate) {
    AstrologerRate = astrologerRate;
  }

  public void setAstrologerShare(String astrologerShare) {
    this.astrologerShare = astrologerShare;
  }

  public void setBillableDuration(String billableDuration) {
    this.billableDuration = billableDuration;
  }

  public void setCallDetailId(String callDetailId) {
    CallDetailId = callDetailId;
  }

  public void setChannelId(String channelId) {
    ChannelId = channelId;
  }

  public void setConsultationMode(String consultationMode) {
    this.consultationMode = consultationMode;
  }

  public void setCouponCode(String couponCode) {
    CouponCode = couponCode;
  }

  public void setCreatedDate(String createdDate) {
    CreatedDate = createdDate;
  }

  public void setFreeSeconds(String freeSeconds) {
    this.freeSeconds = freeSeconds;
  }

  public void setIsRefunded(Integer isRefunded) {
    this.isRefunded = isRefunded;
  }

  public void setRefundedMessage(String refundedMessage) {
    this.refundedMessage = refundedMessage;
  }

  public void setTotalSeconds(String totalSeconds) {
    this.totalSeconds = totalSeconds;
  }

  public void setTrasactionId(String trasactionId) {
    this.trasactionId = trasactionId;
  }
}
