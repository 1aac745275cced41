/*
 * One static helper with no state; the name must be non-null, since endsWith is called on it
 * first.
 */
package com.alterel.eitte;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TestPinYin4j {

    /**
     * The city's name in lower-case pinyin without tones or spaces (words read by pinyin4j's word
     * list), a trailing 市 left out, as the air quality query takes it: "杭州市" gives "hangzhou".
     */
    public static String getPinyinByCityName(String cityName) {
        // Only one trailing 市 is removed; a name without it is converted whole.
        if (cityName.endsWith("市")) {
            cityName = cityName.substring(0, cityName.length() - 1);
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, so 绿 gives lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // The last argument keeps characters pinyin4j cannot convert, such as Latin letters,
            // as they are.
            return PinyinHelper.toHanYuPinyinString(cityName, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // not raised for a format without tone marks
            return cityName;
        }
    }
}
