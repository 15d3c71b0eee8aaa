package ak.im.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanyu pinyin of names, for sorting and first-letter indexes. A character with several readings
 * takes its first one.
 */
public final class PinyinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtils() {
    }

    /**
     * Each Chinese character becomes its lower-case pinyin without tone; every other character is
     * kept. "张三" gives "zhangsan", "3abc" stays "3abc".
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String py = pinyinOf(c);
            sb.append(py != null ? py : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * The first letter of each Chinese character's pinyin; every other character is kept. "张三"
     * gives "zs"; pinyin text comes back unchanged.
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String py = pinyinOf(c);
            sb.append(py != null ? py.charAt(0) : c);
        }
        return sb.toString();
    }

    private static String pinyinOf(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 && readings[0].length() > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
