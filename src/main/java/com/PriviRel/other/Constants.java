/*
 * Holds shared preference keys, per-profile key prefixes, the page size, the tender tab names and
 * user-facing messages; each key string is the name stored on the device, so changing one leaves
 * data saved under the old name unread.
 */
package com.PriviRel.other;

/**
 * Preference keys, paging and the messages the screens share.
 */
public class Constants {

    // preference keys
    public static final String TOKEN = "token";
    public static final String IS_USERSTATUS = "userStatus";
    public static final String CUST_ID = "custId";
    public static final String IS_FORM = "isForm";
    public static final String GCM_ID = "gcmId";
    public static final String CATEGORY_EMAIL = "categoryEmail";
    public static final String categoryName = "categoryName";
    public static final String filterBy = "filterBy";
    public static final String filterByText = "filterByText";
    public static final String isAutoSync = "isAutoSync";
    public static final String isFirst = "isFirst";
    // prefixes of keys kept per profile (Validation.getSubNo)
    public static final String LIVE_COUNT = "liveCount_";
    public static final String FRESH_COUNT = "freshCount_";
    public static final String sortBy = "sortBy_";
    public static final String orderBy = "orderBy_";

    // rows fetched and shown a page
    public static final int TENDER_COUNT = 30;

    /**
     * Six names at indices 0 to 5; reordering them changes the name each index gives.
     */
    public static final String[] TENDER_TAB_NAME = {"Fresh", "Live", "Seen", "Liked", "Group", "Hot"};

    // messages
    public static final String APP_UPDATE_LOGOUT = "The app was updated. Please log in again.";
    public static final String LIVE_MESSAGE = "Do you want to download the live tenders?";
    public static final String NO_APPLICATION_MESSAGE = "No application found to open this file. Do you want to get one from the store?";
    public static final String NO_RECORD_SEARCH = "No tender matches your search.";
}
