/*
 * Splits payloads of the form "length,content". getDataLength returns the number before the first
 * comma ("12,hello" gives 12) or -1. getDataContent returns the text after that comma, or the
 * input unchanged.
 */
package com.ue.chat.util;

import xsf.Value;

public class MessageUtils {
    public static int getDataLength(String data) {
        int endIndex = -1;
        if (data != null) {
            endIndex = data.indexOf(',');
            // A comma at index 0 counts as no length prefix.
            if (endIndex > 0) {
                return Value.getInt(data.substring(0, endIndex));
            }
        }
        return -1;
    }

    public static String getDataContent(String data) {
        String content = data;
        if (data != null) {
            int endIndex = data.indexOf(',');
            if (endIndex > 0) {
                content = data.substring(endIndex + 1);
            }
        }
        return content;
    }
}
