/*
 * Holds one ad configuration parsed by Gson: a list of image entries under "ImageObj", a banner
 * flag kept as a string under "IsShowBanner", and a "slot" string.
 */
package com.zalratec.astrologer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdData implements Serializable {

  /**
   * Stays null when the "ImageObj" key is absent.
   */
  @SerializedName("ImageObj")
  private List<CustomAddModel> imageObj = null;

  @SerializedName("IsShowBanner")
  private String isShowBanner;

  @SerializedName("slot")
  private String slot;

  public List<CustomAddModel> getImageObj() {
    return imageObj;
  }

  public String getIsShowBanner() {
    return isShowBanner;
  }

  public String getSlot() {
    return slot;
  }

  public void setImageObj(List<CustomAddModel> imageObj) {
    this.imageObj = imageObj;
  }

  public void setIsShowBanner(String isShowBanner) {
    this.isShowBanner = isShowBanner;
  }

  public void setSlot(String slot) {
    this.slot = slot;
  }
}
