/*
 * Fills the two rows of the shared choice layout with the term names and finishes on the first
 * tap, returning the value bound to the tapped row, which differs from its label.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.R;

/**
 * Term picker for the teacher's lesson: 上学期 goes back as volumes "1", 下学期 as "2", with result
 * code INPUT_VOLUMES, which the caller checks.
 */
public class InputVolumesActivity extends TitleBaseActivity {
    public static final int INPUT_VOLUMES = 23834;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_choice);
        setTitleState();
        bindTitle(true, "选择学期", -1);
        bindChoice(R.id.choice1, "上学期", "1");
        bindChoice(R.id.choice2, "下学期", "2");
    }

    private void bindChoice(int id, String name, final String volumes) {
        TextView choice = (TextView) findViewById(id);
        choice.setText(name);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("volumes", volumes);
                // The result code is INPUT_VOLUMES rather than RESULT_OK, and the value is a
                // String, so the caller must read it with getStringExtra.
                setResult(INPUT_VOLUMES, intent);
                finish();
            }
        });
    }
}
