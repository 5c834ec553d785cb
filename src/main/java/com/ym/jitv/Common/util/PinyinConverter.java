package com.ym.jitv.Common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Turns text into pinyin for the A-Z index of the music list. The pinyin table comes from
 * pinyin4j.
 */
public class PinyinConverter {

    private static PinyinConverter instance;

    private final HanyuPinyinOutputFormat format;

    private PinyinConverter() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    /**
     * Each Chinese character becomes one token holding its pinyin (the first reading, lower case,
     * no tone: "周" gives "zhou"); each run of other characters becomes one token holding that
     * text as it is ("abc"). Null or empty text gives an empty list.
     */
    public ArrayList<Token> convert(String text) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (text == null || text.length() == 0) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String pinyin = toPinyin(ch);
            if (pinyin == null) {
                other.append(ch);
                continue;
            }
            if (other.length() > 0) {
                tokens.add(new Token(other.toString()));
                other.setLength(0);
            }
            tokens.add(new Token(pinyin));
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString()));
        }
        return tokens;
    }

    /**
     * Null for a character the table does not know.
     */
    private String toPinyin(char ch) {
        if (ch < 0x80) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class Token {
        public String pinyin;

        Token(String pinyin) {
            this.pinyin = pinyin;
        }
    }
}
