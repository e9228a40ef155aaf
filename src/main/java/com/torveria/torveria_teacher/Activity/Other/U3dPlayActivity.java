/*
 * Receives a Data through playU3d and shows its content as text. playU3d puts the Data under
 * "u3dData". onCreate reads it back, titles the screen 战术演示 for mode 0 and 技术演示 otherwise, and
 * writes the mode, url and chapter into three text views.
 */
package com.torveria.torveria_teacher.Activity.Other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.R;

import java.io.Serializable;

/**
 * Stand-in for the Unity 3D player screen (not the real player). The real screen hosts a Unity
 * engine that plays a tactic (mode 0) or a technique (mode 1) animation from a .u3d asset; no
 * engine is rebuilt here, so this one takes what its callers pass and shows which animation,
 * chapter and mode it would play.
 */
public class U3dPlayActivity extends TitleBaseActivity {

    /**
     * Serializable so it can pass as the "u3dData" intent extra.
     */
    public static class Data implements Serializable {
        /** 0 tactics (or a lesson's type-2 item), 1 technique (any other item). */
        public int mode;
        public String url;
        public String chapter;
        public String extra;

        public Data(int mode, String url, String chapter, String extra) {
            this.mode = mode;
            this.url = url;
            this.chapter = chapter;
            this.extra = extra;
        }
    }

    public static void playU3d(Context context, Data data) {
        Intent intent = new Intent(context, U3dPlayActivity.class);
        intent.putExtra("u3dData", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u3d_play);
        setTitleState();
        Data data = (Data) getIntent().getSerializableExtra("u3dData");
        // A missing Data also gets the 技术演示 title, because only mode 0 selects 战术演示.
        bindTitle(true, data != null && data.mode == 0 ? "战术演示" : "技术演示", -1);
        TextView mode = (TextView) findViewById(R.id.u3d_mode);
        TextView url = (TextView) findViewById(R.id.u3d_url);
        TextView chapter = (TextView) findViewById(R.id.u3d_chapter);
        // Without Data, only the mode line is set, to a message that nothing can be played; url
        // and chapter keep the layout's text.
        if (data == null) {
            mode.setText("没有可播放的动画");
            return;
        }
        // Any mode other than 0 is labelled as technique; for example, mode 1 shows 模式 1 (技术).
        mode.setText("模式 " + data.mode + (data.mode == 0 ? " (战术)" : " (技术)"));
        url.setText(StringManagerUtil.CheckEmpty(data.url));
        // When CheckNull holds for the chapter, the line is blank; otherwise chapter 3 shows 章节 3.
        chapter.setText(StringManagerUtil.CheckNull(data.chapter) ? "" : "章节 " + data.chapter);
    }
}
