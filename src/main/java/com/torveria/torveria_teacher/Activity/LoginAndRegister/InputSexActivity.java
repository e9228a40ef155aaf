/*
 * Fills the two rows of the shared choice layout with 男 and 女 and finishes on the first tap;
 * bindChoice reuses each row's label as the value it returns.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.R;

/**
 * Two-choice sex picker for a child. The chosen text, "男" or "女", goes back under "sex" with
 * result code INPUT_SEX, which is also the request code.
 */
public class InputSexActivity extends TitleBaseActivity {
    public static final int INPUT_SEX = 2134;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_choice);
        setTitleState();
        bindTitle(true, "选择性别", -1);
        bindChoice(R.id.choice1, "男");
        bindChoice(R.id.choice2, "女");
    }

    private void bindChoice(int id, final String sex) {
        TextView choice = (TextView) findViewById(id);
        choice.setText(sex);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("sex", sex);
                // The result code is INPUT_SEX, not RESULT_OK, so a caller that tests for
                // RESULT_OK never sees this choice.
                setResult(INPUT_SEX, intent);
                finish();
            }
        });
    }
}
