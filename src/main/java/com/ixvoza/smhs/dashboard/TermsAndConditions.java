/*
 * Holds one terms-and-conditions entry: a label, a link URL, whether accepting it is mandatory,
 * and whether the user has accepted it. The values come either from direct arguments, from a JSON
 * object combined with the stored acceptance flag, or entirely from stored settings.
 */
package com.ixvoza.smhs.dashboard;

import android.content.ContentResolver;

import com.ixvoza.smhs.database.SettingsStore;

import org.json.JSONObject;

public class TermsAndConditions {
    private String label;
    private String url;
    private boolean mandatory;
    private boolean accepted;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Label and URL stay null and mandatory stays false. Only the accepted flag starts as true.
     */
    public TermsAndConditions() {
        // initial values
        accepted = true;
    }

    public TermsAndConditions(String label, String url, boolean mandatory, boolean accepted) {
        super();
        this.label = label;
        this.url = url;
        this.mandatory = mandatory;
        this.accepted = accepted;
    }

    /**
     * A missing "label" or "url" gives null and a missing "mandatory" gives false. Acceptance is
     * never taken from the JSON; it always comes from the stored "termsandconditionsaccepted"
     * setting.
     */
    public TermsAndConditions(ContentResolver resolver, JSONObject jsonObject) {
        this(jsonObject.optString("label", null), jsonObject.optString("url", null), jsonObject.optBoolean("mandatory"), SettingsStore.getBoolean(resolver, "termsandconditionsaccepted"));
    }

    /**
     * Rebuilds the entry from four stored settings, with null for a missing label or URL.
     */
    public TermsAndConditions(ContentResolver resolver) {
        label = SettingsStore.getString(resolver, "termsandconditionslabel", null);
        url = SettingsStore.getString(resolver, "termsandconditionsurl", null);
        mandatory = SettingsStore.getBoolean(resolver, "termsandconditionsmandatory");
        accepted = SettingsStore.getBoolean(resolver, "termsandconditionsaccepted");
    }

}
