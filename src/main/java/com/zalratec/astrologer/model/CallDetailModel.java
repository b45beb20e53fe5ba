/*
 * Maps one call detail record from JSON using Gson's @SerializedName keys, and can be passed
 * around as Serializable. Numeric values such as rate, durations, seconds and share are kept as
 * Strings, so callers must parse them. isRefunded is an Integer and stays null when the key is
 * missing. The fields are public, and the setters assign them directly.
 */
package com.zalratec.astrologer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallDetailModel implements Serializable {

  /**
   * The JSON keys are capitalized while several Java fields are not; the annotation, not the field
   * name, decides the key.
   */
  @SerializedName("CallDetailId")
  public String CallDetailId;

  @SerializedName("ChannelId")
  public String ChannelId;

  @SerializedName("ConsultationMode")
  public String consultationMode;

  @SerializedName("CreatedDate")
  public String CreatedDate;

  @SerializedName("AstrologerRate")
  public String AstrologerRate;

  /**
   * BillableDuration, TotalSeconds and FreeSeconds are separate string values; no relation between
   * them is computed here.
   */
  @SerializedName("BillableDuration")
  public String billableDuration;

  @SerializedName("TotalSeconds")
  public String totalSeconds;

  @SerializedName("FreeSeconds")
  public String freeSeconds;

  @SerializedName("CouponCode")
  public String CouponCode;

  /**
   * The serialized key is spelled exactly "TrasactionId", so it must keep that spelling to match
   * the payload.
   */
  @SerializedName("TrasactionId")
  public String trasactionId;

  /**
   * A boxed Integer, so a missing key gives null rather than 0; unboxing it without a check would
   * throw.
   */
  @SerializedName("IsRefunded")
  public Integer isRefunded;

  /**
   * Gets no special handling here whatever isRefunded holds.
   */
  @SerializedName("RefundedMessage")
  public String refundedMessage;

  @SerializedName("AstrologerShare")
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
