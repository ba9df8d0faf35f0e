/*
 * Keeps the settings of a second, linked server in the shared OAApplication.linkedSystem object
 * and picks between the app's own URLs and user id and the linked ones. initLinkedSystem fills the
 * shared object from a login-style JSON response. The getters fall back to the app defaults unless
 * two things hold: the caller's Bundle carries "linkedSystem" as a true string, and the shared
 * object exists and is enabled. Because the object is static and shared, the getters give linked
 * values only after initLinkedSystem has run with a non-empty user id.
 */
package com.ue.oa.util;

import android.os.Bundle;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.entity.LinkedSystem;

import org.json.JSONObject;

import xsf.Value;
import xsf.util.StringHelper;

public class LinkedSystemHelper {

    /**
     * If the JSON has no "linkedSystem" object, nothing changes and any earlier linked settings
     * stay in place.
     */
    public static void initLinkedSystem(JSONObject json) {
        JSONObject linkedSystemJSON = JSONHelper.getJSONObject(json,
                "linkedSystem");

        if (linkedSystemJSON != null) {
            // The object is created once and reused, so a later call overwrites its fields rather
            // than replacing it.
            if (OAApplication.linkedSystem == null) {
                OAApplication.linkedSystem = new LinkedSystem();
            }

            String baseUrl = JSONHelper.getString(linkedSystemJSON, "baseUrl");
            String dotNetFormUrl = JSONHelper.getString(linkedSystemJSON,
                    "dotNetFormUrl");
            String userId = JSONHelper.getString(linkedSystemJSON, "userId");

            OAApplication.linkedSystem.setBaseUrl(baseUrl);
            OAApplication.linkedSystem.setDotNetFormUrl(dotNetFormUrl);
            OAApplication.linkedSystem.setUserId(userId);

            // The user id alone decides whether linking is on; a base URL without a user id still
            // leaves it disabled.
            if (StringHelper.isNotNullAndEmpty(userId)) {
                OAApplication.linkedSystem.setEnable(true);
            } else {
                OAApplication.linkedSystem.setEnable(false);
            }
        }
    }

    /**
     * Returns ASFApplication.SERVER_BASE_URL unless the Bundle asks for the linked system and
     * linking is enabled.
     */
    public static String getBaseUrl(Bundle extras) {
        String baseUrl = ASFApplication.SERVER_BASE_URL;

        boolean linkedSystem = false;
        
        if (extras != null && extras.containsKey("linkedSystem")) {
            // The extra is read as a string, so a boolean put into the Bundle with putBoolean does
            // not turn this on.
            linkedSystem = Value.getBoolean(extras.getString("linkedSystem"));
        }

        if (linkedSystem && OAApplication.linkedSystem != null && OAApplication.linkedSystem.isEnable()) {
            // The project name is appended straight after the linked base URL, so that URL must
            // end with its own separator.
            baseUrl = OAApplication.linkedSystem.getBaseUrl() + Feature.PROJECT_NAME; 
        }        

        return baseUrl;
    }

    public static String getFlowUrl(Bundle extras) {
        String flowUrl = OAApplication.FLOW_URL;

        boolean linkedSystem = false;
        
        if (extras != null && extras.containsKey("linkedSystem")) {
            linkedSystem = Value.getBoolean(extras.getString("linkedSystem"));
        }

        if (linkedSystem && OAApplication.linkedSystem != null && OAApplication.linkedSystem.isEnable()) {
            // Same check as getBaseUrl, but the fixed "DsoaMobile/" path is appended in place of
            // the project name.
            flowUrl = OAApplication.linkedSystem.getBaseUrl() + "DsoaMobile/"; 
        }        

        return flowUrl;
    }

    public static String getDotNetFormUrl(Bundle extras) {
        String dotNetFormUrl = OAApplication.DOT_NET_FORM_URL;

        boolean linkedSystem = false;
        
        if (extras != null && extras.containsKey("linkedSystem")) {
            linkedSystem = Value.getBoolean(extras.getString("linkedSystem"));
        }

        if (linkedSystem && OAApplication.linkedSystem != null && OAApplication.linkedSystem.isEnable()) {
            // The form URL is taken as stored, with nothing appended.
            dotNetFormUrl = OAApplication.linkedSystem.getDotNetFormUrl(); 
        }        

        return dotNetFormUrl;
    }

    public static String getUserId(Bundle extras) {
        String userId = ASFApplication.USER_ID;

        boolean linkedSystem = false;
        
        if (extras != null && extras.containsKey("linkedSystem")) {
            linkedSystem = Value.getBoolean(extras.getString("linkedSystem"));
        }

        if (linkedSystem && OAApplication.linkedSystem != null && OAApplication.linkedSystem.isEnable()) {
            userId = OAApplication.linkedSystem.getUserId(); 
        }        

        return userId;
    }

    /**
     * Reports only the shared state and ignores any request flag, unlike the getters above.
     */
    public static boolean isLinkedSystemEnable() {
        boolean linkedSystemEnable = false;

        if (OAApplication.linkedSystem != null && OAApplication.linkedSystem.isEnable()) {
            linkedSystemEnable = true;
        }

        return linkedSystemEnable;
    }

}
