/*
 * Formats a scaled audience count for display.
 */
package com.torveria.torveria_teacher.Untils;

import java.text.DecimalFormat;

public class LiveUntil {
    /**
     * 按系数放大人数，超过10000时以万为单位保留一位小数
     * @param count 实际人数
     * @return 显示用人数
     */
    public static String parsePeopleCount(int count) {
        String result = "";
        // Example: 200 becomes (int)10494.52 = 10494, which is above 10000, so 1.0494 is formatted
        // as "1.0".
        count = (int) (count * 52.4726f);
        if (count > 10000)
            result = new DecimalFormat("##0.0").format((count / 10000f));
        else
            result = count + "";
        return result;
    }
}
