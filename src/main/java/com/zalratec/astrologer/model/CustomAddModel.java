/*
 * Holds one ad image entry parsed by Gson: "imgurl" goes into Imgurl, and the "deepLinkUrl" key
 * goes into Imgthumbnailurl.
 */
package com.zalratec.astrologer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomAddModel implements Serializable {

  @SerializedName("imgurl")
  private String Imgurl;

  /**
   * The getter and setter named Imgthumbnailurl read and write the "deepLinkUrl" value.
   */
  @SerializedName("deepLinkUrl")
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
