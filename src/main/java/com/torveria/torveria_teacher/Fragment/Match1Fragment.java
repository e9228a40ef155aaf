/*
 * Shows eight tappable labels, each opening Match1ContentActivity with the label text plus the URL
 * and share URL at the same index in two string-array resources. Each share entry is prefixed with
 * the scheme and the server home. The view is inflated once and cached. Page tracking starts on
 * first creation and ends in onDestroy, and each tap records an event carrying the label text.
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

public class Match1Fragment extends Fragment{
    private View rootView;
    private TextView[]textViews;
    private String[]urls;
    private String[]shareUrls;
    private ParentView parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached rootView makes inflation, array loading and the page-start call happen once
        // per fragment instance.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.match1_fragment,container,false);
            initView(rootView);
            urls=getResources().getStringArray(R.array.live_urls);
            shareUrls=getResources().getStringArray(R.array.share_urls);
            // For example, an entry "a/b" becomes the scheme, then the server home, then "/a/b".
            for(int i=0;i<shareUrls.length;i++){
                shareUrls[i]="http://"+ApplicationData.getServerData().getServerHome()+"/"+shareUrls[i];
            }
            StatService.onPageStart(getActivity(), "直播");
        }
        return rootView;
    }

    private void initView(View view) {
        textViews=new TextView[8];
        int[]ress={R.id.text1,R.id.text2,R.id.text3,R.id.text4,R.id.text5,R.id.text6,R.id.text7,R.id.text8};
        // Each listener captures its own final index, so label i uses urls[i] and shareUrls[i];
        // both arrays need at least eight entries.
        for(int i=0;i<8;i++){
            textViews[i]=(TextView)view.findViewById(ress[i]);
            final int index=i;
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callStat(textViews[index].getText().toString());
                    Match1ContentActivity.showWeb(getActivity(),new Match1ContentActivity.Data(urls[index], textViews[index].getText().toString(), shareUrls[index]));
                }
            });
        }
    }
    private void callStat(String name){
        StatService.onEvent(getActivity(), "直播场次", name, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(getActivity(), "直播");
    }
}
