package com.zalratec.astrologer.model;

import java.io.Serializable;

/**
 * One learn/tutorial video as the video-details list gives it; "1" in isfeatured puts it on the slider.
 */
public class SliderModal implements Serializable {

  private String isfeatured;
  private String video_url;
  private String title;
  private String description;
  private String url;

  public String getIsfeatured() {
    return isfeatured;
  }

  public String getVideo_url() {
    return video_url;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getUrl() {
    return url;
  }
}
