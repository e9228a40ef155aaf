/*
 * Lets the user pick a regional server. The list is fetched from the public server home,
 * optionally filtered by a search string. Tapping a row stores the chosen server and opens
 * LoginActivity. When the reply carries a location, that location is cached and shown, and the
 * matching servers are flagged current and moved to the top. The search button, the clear button
 * and a ten-tap debug switch all cancel pending "app_server_get" requests and reload through
 * GetData.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Adapter.ServerListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.Location;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Data.ServerDataAll;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceServerActivity extends RefreshRecycleListActivity<ServerData> {

    private ServerListAdapter adapter;
    private View clear;
    private Button confirm;
    private EditText search;
    /**
     * The search text last sent. A new request is made only when the field's text differs from it.
     */
    private String currentSearch = "";
    /**
     * debugClickCount counts title taps, and lastClickTime lets a long gap reset that count. Once
     * isDebug is set, it stays on for the life of this screen.
     */
    private int debugClickCount = 0;
    private long lastClickTime;
    private boolean isDebug = false;
    private TextView locationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_server);
        setTitleState();
        REQUEST_COUNT = Integer.MAX_VALUE;
        bindTitle(true, "地区选择", -1);
        adapter = new ServerListAdapter(context);
        initView();
        initMyView();
        isMore = false;
        GetData();
    }

    private void setLocationText() {
        // A GPS location is preferred over the IP one. If neither exists, the label is left
        // untouched.
        Location location = ApplicationData.getGpsLocation() == null ? ApplicationData.getIpLocation() : ApplicationData.getGpsLocation();
        if (location != null) {
            // Shows "province,city" when both parts are set, only the part that is set when just
            // one is, and 未知 when neither is. For example, province "P" with city "C" gives "P,C",
            // and city "C" alone gives "C".
            if (StringManagerUtil.CheckNull(location.getCity()) || StringManagerUtil.CheckNull(location.getProvince())) {
                if (StringManagerUtil.CheckNull(location.getCity()) && StringManagerUtil.CheckNull(location.getProvince())) {
                    locationView.setText("未知");
                } else {
                    locationView.setText(StringManagerUtil.CheckNull(location.getCity()) ? location.getProvince() : location.getCity());
                }
            } else {
                locationView.setText(location.getProvince() + "," + location.getCity());
            }
        }
    }

    private void initMyView() {
        //连续点击标题10次进入调试模式
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gap of more than 2000 ms restarts the count. Taps at 0 s, 1.5 s and 4 s leave
                // the count at 1 after the third tap, because the 2.5 s gap resets it.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    debugClickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                debugClickCount++;
                // Only the tenth tap turns debug mode on. Later taps push the count past 10 and do
                // nothing more.
                if (debugClickCount == 10) {
                    isDebug = true;
                    ResolveDataHelperLib.cancelAllRequest("app_server_get");
                    // If a load is already running, GetData is called directly. Otherwise the
                    // reload goes through the parent view's startload.
                    if (parentView.checkIsLoadingState()) {
                        GetData();
                    } else {
                        parentView.startload();
                    }
                }
            }
        });
        locationView = (TextView) findViewById(R.id.location);
        setLocationText();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's ServerData becomes the app-wide server before login opens, and
                // this screen then closes.
                ApplicationData.setServerData(adapter.getList().get(position));
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onHeadClick(View view, int position) {

            }

            @Override
            public void onFootClick(View view, int position) {

            }
        });
        search = (EditText) findViewById(R.id.search);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action is routed to the confirm button, so both paths share its
        // check. confirm is looked up below, before any editor action can fire.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean isPerformed = false;
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    confirm.performClick();
                    isPerformed = true;
                }
                return isPerformed;
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the field is empty, so a reload happens only when the last sent
                // search was not already empty.
                search.setText("");
                if (!currentSearch.equals(search.getText().toString())) {
                    currentSearch = "";
                    ResolveDataHelperLib.cancelAllRequest("app_server_get");
                    if (parentView.checkIsLoadingState()) {
                        GetData();
                    } else {
                        parentView.startload();
                    }
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming unchanged text does nothing, and the keyboard is hidden only when a
                // new search starts.
                if (!currentSearch.equals(search.getText().toString())) {
                    currentSearch = search.getText().toString();
                    ResolveDataHelperLib.cancelAllRequest("app_server_get");
                    if (parentView.checkIsLoadingState()) {
                        GetData();
                    } else {
                        parentView.startload();
                    }
                    FunUntil.hideSoftInput(search, context);
                }
            }
        });
    }

    @Override
    public void GetData() {
        cancelRequest();
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new ServerDataAll(),
                new ParamsBuilder(context).setMethod("app_server_get").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                ServerDataAll serverDataAll = (ServerDataAll) o;
                // A reply with no location, or with both province and city empty, is shown in
                // server order. Otherwise the location is cached as the IP location and shown, and
                // the list is reordered by dealData.
                if (serverDataAll.getLocation() == null || (StringManagerUtil.CheckNull(serverDataAll.getLocation().getProvince())
                        && StringManagerUtil.CheckNull(serverDataAll.getLocation().getCity()))) {
                    onSuccessDo(serverDataAll.getServerDataList());
                } else {
                    ApplicationData.setIpLocation(serverDataAll.getLocation());
                    setLocationText();
                    onSuccessDo(dealData(serverDataAll));
                }
            }

            @Override
            public void onFail(String message) {
                onFailDeal();
            }
        });
        // This request goes to the public server home, not to a regional server. Its tag lets the
        // cancelAllRequest calls above find it.
        resolveDataHelperLib.setRequestHTTP(ApplicationData.getPublicServerHome());
        resolveDataHelperLib.setTAG("app_server_get");
        // The first argument is "debug" after the ten-tap switch and null otherwise. The second is
        // the current search text, which is empty when there is none.
        resolveDataHelperLib.StartGetData(isDebug ? "debug" : null, currentSearch);
    }

    private List<ServerData> dealData(ServerDataAll serverDataAll) {
        //与当前位置匹配的服务器标记为当前并排到前面
        List<ServerData> serverDataLocations = new ArrayList<>();
        String province = serverDataAll.getLocation().getProvince();
        String city = serverDataAll.getLocation().getCity();
        List<ServerData> removeList = new ArrayList<>();
        // Matching servers keep their relative order at the front, and the rest follow in their
        // original order. Servers [A, B, C] where only B matches give [B (current), A, C]. The
        // matches are also removed from the reply's own list.
        for (ServerData serverData : serverDataAll.getServerDataList()) {
            String serverProvince = serverData.getServerProvince();
            String serverCity = serverData.getServerCity();
            // A server matches on province or on city, each by substring in either direction. For
            // example, a location province "AB" matches a server province "ABC".
            if (haveContain(serverProvince, province) || haveContain(serverCity, city)) {
                serverData.setCurrent(true);
                serverDataLocations.add(serverData);
                removeList.add(serverData);
            }
        }
        serverDataAll.getServerDataList().removeAll(removeList);
        serverDataLocations.addAll(serverDataAll.getServerDataList());
        return serverDataLocations;
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 两个字符串是否有包含
     */
    private boolean haveContain(String value, String other) {
        // Returns false when either string is null or empty as judged by CheckNull. Otherwise it
        // returns true when one string contains the other.
        boolean result = false;
        if (!StringManagerUtil.CheckNull(value) && !StringManagerUtil.CheckNull(other)) {
            if (value.contains(other) || other.contains(value)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses, for example when a tapped server
        // opens LoginActivity.
        FunUntil.hideSoftInput(search, context);
    }
}
