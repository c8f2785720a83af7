/*
 * Holds three date strings read through Gson and answers whether ads may be shown by checking
 * whether the ads date has already passed. Only dateShowAds feeds a decision; canShowOther returns
 * false whatever the fields hold.
 */
package com.ralroza.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdsConfig {
    @SerializedName("dateShowAds")
    private String dateShowAds;

    @SerializedName("dateShowMoreApps")
    private String dateShowMoreApps;

    @SerializedName("dateShowOther")
    private String dateShowOther;

    public AdsConfig(String dateShowAds, String dateShowMoreApps, String dateShowOther) {
        this.dateShowAds = dateShowAds;
        this.dateShowMoreApps = dateShowMoreApps;
        this.dateShowOther = dateShowOther;
    }

    public boolean shouldShowAds() {
        return isDateBeforeToday(dateShowAds);
    }

    public boolean canShowOther() {
        return false;
    }

    /**
     * The date is parsed as day, month and four-digit year with no separators and lands at
     * midnight of that day, so today's date already counts as before now. Any failure, including a
     * null or malformed string, returns true, so shouldShowAds then allows ads.
     */
    public boolean isDateBeforeToday(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        try {
            return sdf.parse(date).before(new Date());
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public String toString() {
        return "AdsConfig{" +
                "dateShowAds='" + dateShowAds + '\'' +
                ", dateShowMoreApps=" + dateShowMoreApps +
                ", dateShowOther=" + dateShowOther +
                '}';
    }
}
