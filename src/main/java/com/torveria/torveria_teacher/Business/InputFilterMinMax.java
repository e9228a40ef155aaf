/*
 * Input filter that does three things. It caps the resulting text length at max. It refuses edits
 * that start before index min by returning the replaced text unchanged. When an EditText is
 * supplied, it rejects input containing a newline once the field has maxLine or more lines.
 */
package com.torveria.torveria_teacher.Business;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputFilterMinMax implements InputFilter {

    int min, max;
    private EditText editText;
    int maxLine;

    /**
     * Leaves editText null, so the newline check is skipped.
     */
    public InputFilterMinMax(int max, int min) {
        this.max = max;
        this.min = min;
    }

    public InputFilterMinMax(int max, int min, int maxLine, EditText editText) {
        this.max = max;
        this.min = min;
        this.maxLine = maxLine;
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence returnStr = null;
        // For a pure insertion, endLen is the length the text would reach.
        if (dstart == dend) {
            int endLen = end - start + dest.length();
            if (endLen > max) {
                // Overflow trims the insert. For example, with max 10, dest length 8 and a 5-char
                // paste, endLen is 13 and endTemp = 5 - 3 = 2, so only source[0,2) is kept.
                int endTemp = end - (endLen - max);
                // If the trimmed end does not fall strictly between start and source.length, the
                // whole insert is rejected.
                if (endTemp > start && endTemp < source.length()) {
                    returnStr = source.subSequence(start, endTemp);
                } else {
                    return "";
                }
            } else {
                returnStr = null;
            }
        } else if (dstart < min) {
            // Returning the replaced span keeps it unchanged. For example, with min 3, deleting
            // index 1 puts that character back.
            returnStr = dest.subSequence(dstart, dend);
        } else {
            returnStr = null;
        }
        // The newline check runs last and overrides the results above.
        if (editText != null) {
            int line = editText.getLineCount();
            if (line >= maxLine) {
                if (source.toString().contains("\n")) {
                    returnStr = "";
                    return returnStr;
                }
            }
        }
        return returnStr;
    }
}
