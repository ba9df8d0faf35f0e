/*
 * Turns chat text containing tokens like "[emoji_003]" into a SpannableString where each
 * recognised token is drawn as an image, and turns the same tokens into a plain placeholder for
 * text-only display. A static table built at class load maps three-digit keys to drawable ids.
 * getEmoji looks keys up in that table through the recursive dealEmoji, and setId produces the
 * keys.
 */
package com.ue.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ue.asf.bitmap.BitmapHelper;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xsf.Value;

public class EmojiUtils {
    /**
     * Captures a whole token of "[emoji_" plus one or more digits plus "]", so "[emoji_12]"
     * matches even though the table keys have three digits.
     */
    public static final String EMOJI_PATTERN = "(\\[emoji_\\d+\\])";

    public static Map<String, Integer> allEmojiMap;

    private static ResourceUtils utils = ResourceUtils.getInstance();
    static {
        // Relies on emoji_000 to emoji_106 having consecutive ids; keys run "000" to "106".
        int count = utils.getDrawableId(R.drawable.emoji_106) - utils.getDrawableId(R.drawable.emoji_000) + 1;
        allEmojiMap = new HashMap<String, Integer>();
        for (int i = 0; i < count; i++) {
            int emojiResId = utils.getDrawableId(R.drawable.emoji_000) + i;
            allEmojiMap.put(setId(i), emojiResId);
        }
        // Key "999" lies outside the 000 to 106 range, so the delete icon never collides with a
        // numbered emoji.
        allEmojiMap.put("999", utils.getDrawableId(R.drawable.emoji_delete));
    }
    public static SpannableString getEmoji(Context context, String content) {
        SpannableString spanableInfo = new SpannableString(content);
        // Case-insensitive here, while replaceEmoji's replaceAll applies the same pattern
        // case-sensitively.
        Pattern pattern = Pattern.compile(EMOJI_PATTERN, Pattern.CASE_INSENSITIVE);
        dealEmoji(context, spanableInfo, pattern, 0);
        return spanableInfo;
    }

    /**
     * Spans one token, then recurses from that token's end and breaks, so each level handles
     * exactly one token. Trace for "[emoji_003]hi[emoji_005]": the first call spans 0 to 11 and
     * recurses with start 11. That call's fresh matcher skips the match at 0 and spans 13 to 24.
     * It does not recurse again because 24 equals the length.
     */
    private static void dealEmoji(Context context, SpannableString spanableInfo, Pattern pattern, int start) {
        int h = DensityUtils.dip2px(context, 20);
        Matcher matcher = pattern.matcher(spanableInfo);
        while (matcher.find()) {
            String key = matcher.group().replace("[emoji_", "").replace("]", "");
            // Every level scans with a new matcher from index 0, so matches already handled by
            // outer levels are skipped here.
            if (matcher.start() < start) {
                continue;
            }
            try {
                int resId = Value.getInt(allEmojiMap.get(key));
                // A zero id leaves the token as plain text and moves on to the next match.
                if (resId == 0) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                bitmap = BitmapHelper.zoom(bitmap, h);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                String emojiStr = "[emoji_" + key + "]";
                // The token rebuilt from the key has the same length as a lowercase match, e.g. 11
                // characters for "[emoji_003]".
                int end = matcher.start() + (emojiStr).length();
                spanableInfo.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end < spanableInfo.length()) {
                    dealEmoji(context, spanableInfo, pattern, end);
                }
            } catch (Exception ex) {
                // A failure while decoding or spanning leaves this token unspanned and tries the
                // next match.
                ex.printStackTrace();
                continue;
            }
            break;
        }
    }

    public static String replaceEmoji(String value) {
        if (value != null) {
            // Every token becomes the same fixed placeholder; null yields an empty string rather
            // than null.
            return value.replaceAll(EMOJI_PATTERN, "[表情]");
        } else {
            return "";
        }
    }

    /**
     * Left-pads to three digits so keys line up with the drawable numbering: 7 gives "007", 42
     * gives "042", and 106 stays "106".
     */
    public static String setId(int i) {
        if (i < 10) {
            return "00" + i;
        } else if (i < 100) {
            return "0" + i;
        } else {
            return i + "";
        }
    }
}
