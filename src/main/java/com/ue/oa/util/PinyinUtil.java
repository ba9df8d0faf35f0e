/*
 * Converts Chinese text to Hanyu Pinyin without tones through pinyin4j. Each Chinese character
 * becomes its first listed reading, and all other characters pass through unchanged. Two strings
 * are built in a single pass: initials only and full spelling. These come back together in a
 * PinyinItem or singly as a string, in lowercase or uppercase.
 */
package com.ue.oa.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * Created eagerly when the class loads; the class holds no state, so sharing this instance or
     * creating new ones gives the same results.
     */
    private static PinyinUtil instance = new PinyinUtil();

    /**
     * The flag picks which of the two spellings built by the method below is returned.
     */
    public String toPinyin(String cn, boolean isLowerCaseType,
            boolean isFristPinyin) {
        PinyinItem pinyinItem = toPinyin(cn, isLowerCaseType);

        String pinyin = "";

        if (isFristPinyin) {
            pinyin = pinyinItem.getFirstPinyin();
        } else {
            pinyin = pinyinItem.getFullPinyin();
        }

        return pinyin;
    }

    /**
     * A null input yields a PinyinItem whose two strings are both empty, as does empty input.
     */
    public PinyinItem toPinyin(String cn, boolean isLowerCaseType) {
        StringBuffer firstSpellBuffer = new StringBuffer();
        StringBuffer fullSpellBuffer = new StringBuffer();

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        if (isLowerCaseType) {
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        } else {
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        }

        // ü is written as "v" and tone marks are dropped, so each reading is letters only.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        if (cn != null) {
            char[] srcChar = cn.toCharArray();

            for (char ch : srcChar) {
                try {
                    if (isChinese(ch)) {
                        String[] src = PinyinHelper.toHanyuPinyinStringArray(ch,
                                format);

                        if (src != null && src.length > 0) {
                            // For characters with several readings, only the first one that
                            // pinyin4j lists is used. For example, a character read "zhong" adds
                            // "z" to the initials and "zhong" to the full spelling.
                            String spell = src[0];

                            if (spell != null && spell.length() > 0) {
                                firstSpellBuffer.append(spell.charAt(0));
                                fullSpellBuffer.append(spell);
                            }
                        }
                    } else {
                        // Latin letters, digits and spaces are copied as they are, so in lowercase
                        // mode "A中" gives "Az" and "Azhong".
                        firstSpellBuffer.append(ch);
                        fullSpellBuffer.append(ch);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
        }

        PinyinItem pinyinItem = new PinyinItem();
        pinyinItem.setFirstPinyin(firstSpellBuffer.toString());
        pinyinItem.setFullPinyin(fullSpellBuffer.toString());

        return pinyinItem;
    }

    private boolean isChinese(char c) {
        // This covers the basic CJK Unified Ideographs block from U+4E00 to U+9FBB; ideographs
        // outside it are copied unchanged.
        return c >= 0x4E00 && c <= 0x9FBB;
    }

    public String getSpelling(String chineseCharacter) {
        // Uppercase full spelling.
        return toPinyin(chineseCharacter, false, false);
    }

    public String getFirstSpellings(String chineseCharacter) {
        // Uppercase initials only.
        return toPinyin(chineseCharacter, false, true);
    }

    public static PinyinUtil getInstance() {
        return instance;
    }

    /**
     * Prints two sample conversions and the elapsed milliseconds.
     */
    public static void main(String[] args) {
        PinyinUtil py = new PinyinUtil();

        long st = System.currentTimeMillis();

        System.out.println(py.toPinyin("什么", false, false));
        System.out.println(py.toPinyin("他们", false, true));

        long et = System.currentTimeMillis();

        System.out.println("耗时:" + (et - st));
    }

    /**
     * Holds the two spellings; both start empty.
     */
    public static class PinyinItem {
        private String fullPinyin = "";

        private String firstPinyin = "";

        public String getFullPinyin() {
            return fullPinyin;
        }

        public void setFullPinyin(String fullPinyin) {
            this.fullPinyin = fullPinyin;
        }

        public String getFirstPinyin() {
            return firstPinyin;
        }

        public void setFirstPinyin(String firstPinyin) {
            this.firstPinyin = firstPinyin;
        }

    }

}
