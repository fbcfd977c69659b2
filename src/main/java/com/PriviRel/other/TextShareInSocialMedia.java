/*
 * Composes plain-text share messages and sends them through the system share chooser. shareTender
 * builds a tender summary from a TenderBean and stored preferences, then passes it to share.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.PriviRel.beans.TenderBean;

public class TextShareInSocialMedia {

    /**
     * Sends the text with ACTION_SEND as text/plain under a fixed subject, and wraps the intent in
     * a chooser so the user picks the target app every time.
     */
    public void share(Activity activity, String text) {
        String shareSubject = "BidHawk";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    /**
     * The closing-date clause is added only when a closing date exists, and the location text
     * depends on the stored user status.
     */
    public void shareTender(Activity activity, TenderBean tenderBean) {

        String catEmail = GetPreferences.getPreferences(activity, Constants.CATEGORY_EMAIL);
        String userStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
        String cd = "";
        if (!TextUtils.isEmpty(tenderBean.getClosingDate())) {
            cd = " and it's closing date is " + tenderBean.getClosingDate() + ".";
        }
        String locationMsg = " ";
        // The stored status is parsed as an int, so a null or non-numeric value throws
        // NumberFormatException. Status 2 with country "India", city "Pune" and state
        // "Maharashtra" gives " Pune / Maharashtra"; other statuses get just the state for India,
        // or else just the country.
        if (Integer.parseInt(userStatus) == 2) {
            if (tenderBean.getCountry().equalsIgnoreCase("india")) {
                locationMsg += tenderBean.getCity() + " / " + tenderBean.getState();
            } else {
                locationMsg += tenderBean.getCity() + " / " + tenderBean.getState() + " / " + tenderBean.getCountry();
            }
        } else {
            if (tenderBean.getCountry().equalsIgnoreCase("india")) {
                locationMsg += tenderBean.getState();
            } else {
                locationMsg += tenderBean.getCountry();
            }
        }

        String shareBody;
        // A value of "N.A.", in any case, drops the currency and amount, and the tender is
        // described without a value.
        if (!tenderBean.getTenderValue().equalsIgnoreCase("N.A.")) {

            // Html.fromHtml turns the brief's markup into styled text, and concatenation keeps
            // only its characters.
            shareBody = tenderBean.getDeptName() + " has published tender of " + tenderBean.getCurrency() + " "
                    + tenderBean.getTenderValue() + " for " + Html.fromHtml(tenderBean.getTenderBrief()) + " in"
                    + locationMsg + cd
                    + "\n\nGet all tenders of your choice on your Smartphone. Download BidHawk mobile app & view FREE tenders today." +
                    "\nAndroid user http://link.example/BidHawk ,\niOS user http://link.example/BidHawk_iOS ," +
                    "\nWindows user http://link.example/BidHawk_windows ";
            // The login hint is appended only when a category email preference exists; both
            // branches then end with a detail link keyed by the tender's serial number.
            if (catEmail != null) {
                shareBody += "Login with " + catEmail + ", password as bidhawk(lowercase) " +
                        "and search for Tender ID " + tenderBean.getTcno();
            }
            shareBody += "\n For more info, visit m.bidhawk.example/ViewTenderDetail.aspx?SrNo=" + tenderBean.gettSrno();
        } else {
            shareBody = tenderBean.getDeptName() + " has published tender for "
                    + Html.fromHtml(tenderBean.getTenderBrief()) + " in" + locationMsg + cd
                    + "\nGet all tenders of your choice on your Smartphone. Download BidHawk mobile app & view FREE tenders today." +
                    "\nAndroid user http://link.example/BidHawk ,\niOS user http://link.example/BidHawk_iOS ,\nWindows user http://link.example/BidHawk_windows ";

            if (catEmail != null) {
                shareBody += "Login with " + catEmail + ", password as bidhawk(lowercase) " +
                        "and search for Tender ID " + tenderBean.getTcno();
            }
            shareBody += "\n For more info, visit m.bidhawk.example/ViewTenderDetail.aspx?SrNo=" + tenderBean.gettSrno();
        }
        share(activity, shareBody);
    }

}
