/*
 * Shows a page of eight tappable titles, each opening a web page together with its own share link,
 * and records page and tap statistics through StatService. The inflated view is cached in
 * rootView, so wiring, resource loading and the page-start event run only on the first
 * onCreateView. Clicks index the same position in textViews, urls and shareUrls, so the three
 * arrays must line up.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Activity.Find.Match1ContentActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;

public class LiveFragment extends Fragment {
    private View rootView;
    private ParentView parentView;
    private TextView[] textViews;
    private String[] urls;
    private String[] shareUrls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later onCreateView calls skip this block and return the cached view, so listeners are
        // attached once and onPageStart fires once for this fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web, container, false);
            initView(rootView);
            // Entry i is the page opened by text view i, so this array needs at least eight
            // entries or a click on a later title fails.
            urls = getResources().getStringArray(R.array.live_urls);

            shareUrls = getResources().getStringArray(R.array.share_urls);
            for (int i = 0; i < shareUrls.length; i++) {
                shareUrls[i] = "http://" + ApplicationData.getServerData().getServerHome() + "/" + shareUrls[i];
            }
            StatService.onPageStart(getActivity(), "直播");
        }
        return rootView;
    }

    private void initView(View rootView) {
        textViews = new TextView[8];
        int[] ress = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8};
        for (int i = 0; i < 8; i++) {
            textViews[i] = (TextView) rootView.findViewById(ress[i]);
            // A final copy of the loop index gives each anonymous listener its own fixed position.
            final int index = i;
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title shown on screen doubles as the event label, so renaming a title
                    // changes how taps are grouped.
                    callStat(textViews[index].getText().toString());
                    Match1ContentActivity.showWeb(getActivity(), new Match1ContentActivity.Data(urls[index], textViews[index].getText().toString(), shareUrls[index]));
                }
            });
        }
    }

    private void callStat(String title) {
        StatService.onEvent(getActivity(), "直播场次", title, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(getActivity(), "直播");
    }
}
