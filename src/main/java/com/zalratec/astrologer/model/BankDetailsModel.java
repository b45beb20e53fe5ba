/*
 * A Serializable holder for an astrologer's bank account and identity-card details, with every
 * value stored as a String in public fields that also have getters and setters.
 */
package com.zalratec.astrologer.model;

import java.io.Serializable;

/**
 * It has no serialization annotations, so any mapper that works by name must match these lowercase
 * field names exactly.
 */
public class BankDetailsModel implements Serializable {

  public String addressofaadharcard;
  public String astrologername;
  public String bankacifsccode;
  public String bankacname;
  /**
   * The account number is a String, so leading zeros are kept.
   */
  public String bankacno;
  public String bankname;
  public String pancardname;
  public String pancardno;
  public String profileid;
  /**
   * Free-form status text; nothing here restricts its values.
   */
  public String status;

  /**
   * The accessors only return or assign fields; nothing here validates, trims or checks any value
   * for null.
   */
  public String getAddressofaadharcard() {
    return addressofaadharcard;
  }

  public String getAstrologername() {
    return astrologername;
  }

  public String getBankacifsccode() {
    return bankacifsccode;
  }

  public String getBankacname() {
    return bankacname;
  }

  public String getBankacno() {
    return bankacno;
  }

  public String getBankname() {
    return bankname;
  }

  public String getPancardname() {
    return pancardname;
  }

  public String getPancardno() {
    return pancardno;
  }

  public String getProfileid() {
    return profileid;
  }

  public String getStatus() {
    return status;
  }

  public void setAddressofaadharcard(String addressofaadharcard) {
    this.addressofaadharcard = addressofaadharcard;
  }

  public void setAstrologername(String astrologername) {
    this.astrologername = astrologername;
  }

  public void setBankacifsccode(String bankacifsccode) {
    this.bankacifsccode = bankacifsccode;
  }

  public void setBankacname(String bankacname) {
    this.bankacname = bankacname;
  }

  public void setBankacno(String bankacno) {
    this.bankacno = bankacno;
  }

  public void setBankname(String bankname) {
    this.bankname = bankname;
  }

  public void setPancardname(String pancardname) {
    this.pancardname = pancardname;
  }

  public void setPancardno(String pancardno) {
    this.pancardno = pancardno;
  }

  public void setProfileid(String profileid) {
    this.profileid = profileid;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
