/*
 * Input filter that keeps a fixed prefix of min characters. It rejects any insertion while the
 * cursor sits before min in non-empty text, and it refuses edits that start before min. It caps
 * the resulting length at max. When an EditText is supplied, it rejects input containing a newline
 * once the field has maxLine or more lines.
 */
package com.torveria.torveria_teacher.Business;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class InputFilterTag implements InputFilter {

    int min, max;
    private EditText editText;
    int maxLine;

    /**
     * Leaves editText null, so the cursor check and the newline check are both skipped.
     */
    public InputFilterTag(int max, int min) {
        this.max = max;
        this.min = min;
    }

    public InputFilterTag(int max, int min, int maxLine, EditText editText) {
        this.max = max;
        this.min = min;
        this.maxLine = maxLine;
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence returnStr = null;
        if (dstart == dend) {
            // For example, with min 1 and text "#abc", typing with the cursor at 0 is rejected,
            // while an empty field accepts its first input.
            if (editText != null && editText.getText().length() != 0 && editText.getSelectionStart() < min) {
                return "";
            }
            // endLen is the length after insertion. With max 10, dest length 8 and a 5-char paste,
            // endTemp = 2 keeps source[0,2); an endTemp outside the range (start, source.length)
            // rejects the insert.
            int endLen = end - start + dest.length();
            if (endLen > max) {
                int endTemp = end - (endLen - max);
                if (endTemp > start && endTemp < source.length()) {
                    returnStr = source.subSequence(start, endTemp);
                } else {
                    return "";
                }
            } else {
                returnStr = null;
            }
        } else if (dstart < min) {
            // Returning the replaced span keeps it, so the prefix characters cannot be deleted.
            returnStr = dest.subSequence(dstart, dend);
        } else {
            returnStr = null;
        }
        // A newline is refused once the line count reaches maxLine, even when the checks above
        // allowed the edit.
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
