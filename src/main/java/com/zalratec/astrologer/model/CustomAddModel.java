package com.zalratec.astrologer.model;

import d.c.c.o.b_2;

import java.io.Serializable;

/**
 * Ad image entry. The Imgthumbnailurl field carries the annotation value "deepLinkUrl", and its
 * accessors follow the field name.
 */
public class CustomAddModel implements Serializable {

  @b_2("imgurl")
  private String Imgurl;

  @b_2("deepLinkUrl")
  private String Imgthumbnailurl;

  public String getImgthumbnailurl() {
    return Imgthumbnailurl;
  }

  public String getImgurl() {
    return Imgurl;
  }

  public void setImgthumbnailurl(String imgthumbnailurl) {
    Imgthumbnailurl = imgthumbnailurl;
  }

  public void setImgurl(String imgurl) {
    Imgurl = imgurl;
  }
}
