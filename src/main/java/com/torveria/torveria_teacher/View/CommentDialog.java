/*
 * Inline comment-input panel that inflates its layout into itself and stays GONE until show is
 * called. show makes it visible, raises the soft keyboard on the edit text, and, when an
 * alpha_view overlay was given, reveals the overlay and makes a tap on it dismiss. dismiss
 * reverses each step and removes the overlay's listener. Submit handling is left to the host
 * through getConfirm, while cancel dismisses.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Business.InputFilterMinMax;
import com.torveria.torveria_teacher.R;

public class CommentDialog extends FrameLayout {

    private boolean isShow = false;
    private EditText editText;
    private View confirm;
    private View cancel;
    private View alpha_view;

    /**
     * Both values, with 0 and the edit text, are passed to InputFilterMinMax in initView.
     */
    private static final int maxLength = 40;
    private static final int maxLine = 4;

    public CommentDialog(Context context) {
        super(context);
        initView();
    }

    public CommentDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.comment_dialog_layout,
                this, true);
        initView(view);
        // Hidden right after inflation so the panel starts closed.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        FunUntil.showSoftInput(editText, getContext());
        // The overlay is optional. Its listener is set on each show and cleared on dismiss, so
        // tapping the overlay acts only while the panel is open.
        if (alpha_view != null) {
            alpha_view.setVisibility(View.VISIBLE);
            alpha_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        isShow = true;
    }

    public void dismiss() {
        setVisibility(View.GONE);
        FunUntil.hideSoftInput(editText, getContext());
        if (alpha_view != null) {
            alpha_view.setVisibility(View.GONE);
            alpha_view.setOnClickListener(null);
        }
        isShow = false;
    }

    private void initView(View v) {
        editText = (EditText) v.findViewById(R.id.edit_text);
        confirm = v.findViewById(R.id.confirm);
        cancel = v.findViewById(R.id.cancel);
        editText.setFilters(new InputFilter[]{new InputFilterMinMax(maxLength, 0, maxLine,
                editText)});
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getAlpha_view() {
        return alpha_view;
    }

    public void setAlpha_view(View alpha_view) {
        this.alpha_view = alpha_view;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Changes only the flag; visibility, keyboard and overlay stay as they are.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    public View getConfirm() {
        return confirm;
    }

    public void setConfirm(View confirm) {
        this.confirm = confirm;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public View getCancel() {
        return cancel;
    }

    public void setCancel(View cancel) {
        this.cancel = cancel;
    }
}
