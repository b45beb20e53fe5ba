package com.zalratec.astrologer.model;

import d.c.c.o.b_2;

import java.io.Serializable;
import java.util.List;

/**
 * Banner ad data for one slot. It is Serializable so it can travel in an Intent or Bundle.
 */
public class AdData implements Serializable {

  @b_2("ImageObj")
  private List<CustomAddModel> imageObj = null;

  @b_2("IsShowBanner")
  private String isShowBanner;

  @b_2("slot")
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
