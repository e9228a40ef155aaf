/*
 * Compound input field: an EditText with an underline view and an icon, whose line color, text
 * color and icon switch between a normal and a focused set each time the EditText gains or loses
 * focus. In the XML constructors the sets come from styled attributes, and bindData then applies
 * the normal set, the input type and the hint. The setters only store new values, which show up at
 * the next focus change. A zero value means not set and leaves the current color in place, while a
 * zero image hides the icon.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torveria.torveria_teacher.R;

public class FocusEditText extends FrameLayout {
    private EditText editText;
    private View line;
    private ImageView imageView;
    private int normal_lineColor = 0, focus_lineColor = 0, normal_textColor = 0, focus_textColor = 0, normal_img = 0,
            focus_img = 0, inputType = 1, hintColor = 0;
    private String hint;

    /**
     * Indexed by the inputType attribute: 0 is password text, 1 is phonetic text (the default), 2
     * is phone and 3 is decimal number; any other value makes bindData throw an index error.
     */
    private final int[] inputTypes = new int[]{
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL};

    /**
     * Built from code, no attributes are read and bindData does not run, so all colors and images
     * stay unset until the setters and a focus change apply them.
     */
    public FocusEditText(Context context) {
        super(context);
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttrs(context, attrs);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttrs(context, attrs);
    }

    private void init(Context context) {
        // Attaches the layout to this FrameLayout, so the child views are looked up through the
        // returned root.
        View inflate = LayoutInflater.from(context).inflate(R.layout.focus_edittext_layout, this, true);
        editText = (EditText) inflate.findViewById(R.id.focus_edit_text);
        line = inflate.findViewById(R.id.focus_edit_text_line);
        imageView = (ImageView) inflate.findViewById(R.id.focus_edit_text_img);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                focusChange(hasFocus);
            }
        });

    }

    /**
     * Calling it directly reapplies a state after the setters change values, since the setters do
     * not touch the views.
     */
    public void focusChange(boolean hasFocus) {
        if (hasFocus) {
            if (focus_lineColor != 0) {
                line.setBackgroundColor(focus_lineColor);
            }
            if (focus_textColor != 0) {
                editText.setTextColor(focus_textColor);
            }
            if (focus_img != 0) {
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(focus_img);
            } else {
                imageView.setVisibility(GONE);
            }
        } else {
            if (normal_lineColor != 0) {
                line.setBackgroundColor(normal_lineColor);
            }
            if (normal_textColor != 0) {
                editText.setTextColor(normal_textColor);
            }
            if (normal_img != 0) {
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(normal_img);
            } else {
                imageView.setVisibility(GONE);
            }
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusEditText);
        // getColor defaults to 0, so an attribute set to fully transparent black counts as unset
        // in focusChange.
        normal_lineColor = array.getColor(R.styleable.FocusEditText_normal_lineColor, 0);
        focus_lineColor = array.getColor(R.styleable.FocusEditText_focus_lineColor, 0);
        normal_textColor = array.getColor(R.styleable.FocusEditText_normal_textColor, 0);
        focus_textColor = array.getColor(R.styleable.FocusEditText_focus_textColor, 0);
        normal_img = array.getResourceId(R.styleable.FocusEditText_normal_img, 0);
        focus_img = array.getResourceId(R.styleable.FocusEditText_focus_img, 0);
        inputType = array.getInt(R.styleable.FocusEditText_inputType, 1);
        hint = array.getString(R.styleable.FocusEditText_hint);
        hintColor = array.getColor(R.styleable.FocusEditText_hintColor, 0);
        // The array is recycled before bindData, which reads only the fields copied out of it.
        array.recycle();
        bindData();
    }

    private void bindData() {
        // Starts in the unfocused look whatever the actual focus is.
        focusChange(false);
        editText.setInputType(inputTypes[inputType]);
        if (hintColor != 0) {
            editText.setHintTextColor(hintColor);
        }
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public View getLine() {
        return line;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getNormal_lineColor() {
        return normal_lineColor;
    }

    public void setNormal_lineColor(int normal_lineColor) {
        this.normal_lineColor = normal_lineColor;
    }

    public int getFocus_lineColor() {
        return focus_lineColor;
    }

    public void setFocus_lineColor(int focus_lineColor) {
        this.focus_lineColor = focus_lineColor;
    }

    public int getNormal_textColor() {
        return normal_textColor;
    }

    public void setNormal_textColor(int normal_textColor) {
        this.normal_textColor = normal_textColor;
    }

    public int getFocus_textColor() {
        return focus_textColor;
    }

    public void setFocus_textColor(int focus_textColor) {
        this.focus_textColor = focus_textColor;
    }

    public int getNormal_img() {
        return normal_img;
    }

    public void setNormal_img(int normal_img) {
        this.normal_img = normal_img;
    }

    public int getFocus_img() {
        return focus_img;
    }

    public void setFocus_img(int focus_img) {
        this.focus_img = focus_img;
    }

    /**
     * Returns the attribute index read in the XML constructors; setInputType below hands raw
     * InputType flags to the EditText and leaves this field as it was.
     */
    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
