/*
 * Hosts the app's four bottom tabs and swaps the matching fragment into R.id.content, plus a
 * center button that opens a photo/video picker window. onChoiceEvent is the single path for a tab
 * change: it moves the highlight, sets the status bar mode and then shows the fragment. An
 * existing fragment found by tag gets onChoiceSecond; otherwise loadFragment creates one with
 * replace. A "circle sent" broadcast jumps to or refreshes tab 2, and activity and permission
 * results go to the picker window and, on tab 3, to MineFragment. currentPosition is the shared
 * state read by onRestart, result forwarding and the receiver.
 */
package com.torveria.torveria_teacher.Activity.Other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Fragment.FindFragment;
import com.torveria.torveria_teacher.Fragment.MineFragment;
import com.torveria.torveria_teacher.Fragment.TeachingFragment;
import com.torveria.torveria_teacher.Fragment.TorveriaFragment;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ChoicePhotoOrVideoWindow;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class MainActivity extends TitleBaseActivity {
    /**
     * Tab indexes 0 to 3 map to the layout views tab1, tab2, tab4 and tab5. The center button is
     * handled separately.
     */
    private TabView[] tabViews = new TabView[4];

    private String[] tabNames;
    private int[] tabResChoice;
    private int[] tabResNormal;

    /**
     * -1 until the first onChoiceEvent, which onCreate triggers with tab 0.
     */
    private int currentPosition = -1;

    /**
     * Indexed by tab position; each tag names that tab's fragment in the FragmentManager.
     */
    private String[] fragmentTags;
    private View center_tab;

    private SendCircleFinishListener sendCircleFinishListener;
    private ChoicePhotoOrVideoWindow window;

    private static final String SendCircleAction = "com.torveria.teacher.main.sendCircleFinishListener";

    /**
     * Natural height of the bottom bar, passed to TorveriaFragment as an argument.
     */
    private int bottomMeasure;
    private TabView currentTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTitleState(BarState.Transparency);

        ScreenData.init_srceen_data(MainActivity.this);
        context = MainActivity.this;

        // Order matters here. TabView's constructor reads tabNames and tabResNormal, so initRes
        // runs first. changeFragment indexes fragmentTags, which initFragment fills. The picker
        // window must exist before the center tab can be tapped.
        initRes();
        initView();
        initFragment();
        initChoicePhotoWindow();

        onChoiceEvent(0);
    }

    /**
     * Both state overrides only delegate to the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Reloads tab 0 when it is showing and its fragment reported no data but the user's data now
     * has entries.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Patriarchs check their child list, while school admins and teachers check the grade list
        // of their bound lessons. Other roles never trigger the reload.
        if (ApplicationData.getUserWrapper().isPatriarch()) {
            if (currentPosition == 0) {
                TeachingFragment teachingFragment = (TeachingFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[currentPosition]);
                if (teachingFragment.isNullData() && ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size() != 0) {
                    //之前没有数据，现在有数据
                    loadFragment(getSupportFragmentManager(), 0);
                }
            }
        } else {
            if (currentPosition == 0 && (ApplicationData.getUserWrapper().isSchoolAdmin() || ApplicationData.getUserWrapper().isTeacher())) {
                TeachingFragment teachingFragment = (TeachingFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[currentPosition]);
                if (teachingFragment.isNullData() && ApplicationData.getUserWrapper().getUserTeacher().getUserBindLessonMsg().getGradeList().size() != 0) {
                    loadFragment(getSupportFragmentManager(), 0);
                }
            }
        }
    }

    private void initChoicePhotoWindow() {
        window = new ChoicePhotoOrVideoWindow(MainActivity.this);
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    private void initFragment() {
        sendCircleFinishListener = new SendCircleFinishListener();
        registerReceiver(sendCircleFinishListener, new IntentFilter(SendCircleAction));
        fragmentTags = new String[]{"TeachingFragment", "FindFragment", "TorveriaFragment", "MineFragment"};
    }

    private void initView() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = new TabView(i);
            // The loop index is copied into a final local so that the anonymous listener can
            // capture it.
            final int finalI = i;
            tabViews[i].view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceEvent(finalI);
                }
            });
        }
        center_tab = findViewById(R.id.center_tab);
        center_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.showPopWindow();
            }
        });

        View bottom = findViewById(R.id.bottom);
        // Measuring with 0 (UNSPECIFIED) gives the bar's natural height before layout;
        // TorveriaFragment receives it as "bottomMeasure".
        bottom.measure(0, 0);
        // Read during onCreate, so the value exists before any fragment is loaded.
        bottomMeasure = bottom.getMeasuredHeight();
    }

    /**
     * Clears the previous highlight first and then marks the new tab. The status bar is set to the
     * "deep" mode for tabs 0 to 2 and turned off for tab 3.
     */
    private void onChoiceEvent(int position) {
        if (currentTabView != null)
            currentTabView.setChoice(false);
        tabViews[position].setChoice(true);
        currentTabView = tabViews[position];
        changeWindowMode(position == 0 || position == 1 || position == 2);
        changeFragment(position);
    }

    private void changeFragment(int position) {
        currentPosition = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever is in R.id.content, so a fragment found by tag is normally the
        // one already shown. Re-tapping the current tab calls onChoiceSecond, while moving to
        // another tab creates a fresh fragment. FindFragment has no re-selection hook.
        if (fragmentManager.findFragmentByTag(fragmentTags[position]) != null) {
            //曾经加载过
            if (position == 0)
                ((TeachingFragment) fragmentManager.findFragmentByTag(fragmentTags[position])).onChoiceSecond();
            else if (position == 2) {
                ((TorveriaFragment) fragmentManager.findFragmentByTag(fragmentTags[position])).onChoiceSecond();
            } else if (position == 3)
                ((MineFragment) fragmentManager.findFragmentByTag(fragmentTags[position])).onChoiceSecond();
        } else {
            loadFragment(fragmentManager, position);
        }
    }

    /**
     * A new instance replaces the container contents under the tab's tag. Only TorveriaFragment
     * receives arguments.
     */
    private void loadFragment(FragmentManager fragmentManager, int position) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (position == 0) {
            fragmentTransaction.replace(R.id.content, new TeachingFragment(), fragmentTags[position]);
        } else if (position == 1) {
            fragmentTransaction.replace(R.id.content, new FindFragment(), fragmentTags[position]);
        } else if (position == 2) {//Torveria
            TorveriaFragment torveriaFragment = new TorveriaFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bottomMeasure", bottomMeasure);
            torveriaFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.content, torveriaFragment, fragmentTags[position]);
        } else if (position == 3) {//我的
            fragmentTransaction.replace(R.id.content, new MineFragment(), fragmentTags[position]);
        }

        // commitAllowingStateLoss lets the commit go through even after state has been saved, as
        // can happen from onRestart or a broadcast. The cost is that the change is not kept if the
        // activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendCircleFinishListener != null)
            unregisterReceiver(sendCircleFinishListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing videos whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Resolves the label and icon arrays by tab position; an entry that is not a resource yields
     * 0. Each array needs at least four entries for TabView, and each TypedArray is recycled after
     * use.
     */
    private void initRes() {
        tabNames = this.getResources().getStringArray(R.array.Tab);

        TypedArray typedArray = this.getResources().obtainTypedArray(R.array.tab_normal);
        tabResNormal = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            tabResNormal[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        typedArray = this.getResources().obtainTypedArray(R.array.tab_choice);
        tabResChoice = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            tabResChoice[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    public void changeWindowMode(boolean isDeep) {
        isStatusBarDeep = isDeep;
        changeStatusBarDeep(isStatusBarDeep);
    }

    /**
     * Binds one tab's container, label and icon, and switches between the normal and chosen icon
     * and color.
     */
    private class TabView {
        int position;
        View view;
        TextView name;
        ImageView img;

        public TabView(int position) {
            this.position = position;
            initView();
        }

        private void initView() {
            if (position == 0) {
                view = findViewById(R.id.tab1);
                name = (TextView) findViewById(R.id.tab_text1);
                img = (ImageView) findViewById(R.id.tab_img1);
            } else if (position == 1) {
                view = findViewById(R.id.tab2);
                name = (TextView) findViewById(R.id.tab_text2);
                img = (ImageView) findViewById(R.id.tab_img2);
            } else if (position == 2) {
                // Tab position 2 uses the tab4 views and position 3 uses the tab5 views, skipping
                // the slot taken by the center button.
                view = findViewById(R.id.tab4);
                name = (TextView) findViewById(R.id.tab_text4);
                img = (ImageView) findViewById(R.id.tab_img4);
            } else {
                view = findViewById(R.id.tab5);
                name = (TextView) findViewById(R.id.tab_text5);
                img = (ImageView) findViewById(R.id.tab_img5);
            }
            name.setText(tabNames[position]);
            img.setImageResource(tabResNormal[position]);
            img.invalidate();
        }

        public void setChoice(boolean isChoice) {
            if (isChoice) {
                img.setImageResource(tabResChoice[position]);
                name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                img.setImageResource(tabResNormal[position]);
                name.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker window sees every result first. MineFragment is called only while tab 3 is
        // the current tab and its fragment is still found by tag.
        window.onActivityResultDo(requestCode, resultCode, data);

        if (currentPosition == 3) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[currentPosition]);
            if (fragment != null)
                ((MineFragment) fragment).onFragmentActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results follow the same routing as activity results.
        window.onRequestPermissionsResultDo(requestCode, permissions, grantResults);

        if (currentPosition == 3) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[currentPosition]);
            if (fragment != null)
                ((MineFragment) fragment).onFragmentRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If another tab is showing, this switches to tab 2, which loads it if it is not in the
     * manager. If tab 2 is already showing, the existing fragment is told to reselect and refresh
     * its background instead.
     */
    public class SendCircleFinishListener extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (currentPosition != 2)
                onChoiceEvent(2);
            else {
                TorveriaFragment torveriaFragment = ((TorveriaFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[2]));
                torveriaFragment.onChoiceCurrent();
                torveriaFragment.reFreshBackGround();
            }
        }
    }

    /**
     * Fires the broadcast that SendCircleFinishListener listens for.
     */
    public static void callCircleFinish(Context context) {
        Intent intent = new Intent(SendCircleAction);
        context.sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the video player did not consume the press.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Declares the two result hooks that this activity calls on MineFragment while tab 3 is
     * current.
     */
    public interface PermissionsCallBack {
        void onFragmentActivityResult(int requestCode, int resultCode, Intent data);

        void onFragmentRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
