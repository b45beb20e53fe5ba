package com.zalratec.astrologer.model;

/** A product or service found by the search, filled by Gson from "arrayofserprod". */
public class SearchResultBean {
    private String id, name, url, prtnrid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPrtnrid() {
        return prtnrid;
    }
}
