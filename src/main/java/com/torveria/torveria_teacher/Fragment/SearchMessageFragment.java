/*
 * Shows saved search history as a list of tappable tags. A tap passes the tag's text to the host
 * activity through CallPressSearch. The delete button clears the history and rebuilds the list
 * from the now-cleared store. Reading and clearing both use the FindHistoryType key with
 * HistoryHelper.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.TabViewAdapter;
import com.torveria.lzclib.View.TabView;
import com.torveria.torveria_teacher.Helper.HistoryHelper;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageFragment extends Fragment {
    private TabView tabView;
    private CallPressSearch callPressSearch;
    private SearchTabAdapter searchTabAdapter;
    private View delete;
    /**
     * History category key used for both reading and deleting, so both act on the same stored set.
     */
    public static final int FindHistoryType = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CallPressSearch, otherwise attaching throws
        // ClassCastException.
        callPressSearch = (CallPressSearch) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tabView = view.findViewById(R.id.tabView);
        delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });
        tabView.setMultiSelect(false);
        searchTabAdapter = new SearchTabAdapter(getActivity());
        // Loads the saved entries for FindHistoryType with 10 as the count argument. The adapter
        // reads this list for both its count and its labels.
        searchTabAdapter.stringList = HistoryHelper.GetHistory(getActivity(), FindHistoryType, 10);
        tabView.setAdapter(searchTabAdapter);
        // Tags only report clicks; no selected state is kept.
        tabView.setCanChoice(false);
        tabView.setOnTabClickListener(new TabView.onTabClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (callPressSearch != null) {
                    // The clicked position indexes the same list the tags were built from.
                    callPressSearch.pressSearchHistory(searchTabAdapter.stringList.get(position));
                }
            }
        });
    }

    private void clearHistory(){
        HistoryHelper.DeleteHistory(getActivity(), FindHistoryType);
        searchTabAdapter.stringList = HistoryHelper.GetHistory(getActivity(), FindHistoryType, 10);
        // Setting the adapter again makes TabView rebuild its tags from the reloaded list, which
        // may be empty.
        tabView.setAdapter(searchTabAdapter);
    }

    private class SearchTabAdapter extends TabViewAdapter {

        private List<String> stringList = new ArrayList<>();

        private SearchTabAdapter(Context context) {
            super(context);
        }

        @Override
        public View bindData(int i, ViewGroup viewGroup) {
            // Inflates a fresh tag view for index i each time it is asked and labels it with the
            // stored text.
            View view = LayoutInflater.from(context).inflate(R.layout.search_find_tab_layout, viewGroup, false);
            TextView textView = view.findViewById(R.id.tab_name);
            textView.setText(stringList.get(i));
            return view;
        }

        @Override
        public boolean setChoice(int i, boolean isFirstChoice, View view, List<Integer> selectList) {
            // Returns true for every choice request.
            return true;
        }

        @Override
        public int getCount() {
            return stringList.size();
        }
    }

    public interface CallPressSearch {
        void pressSearchHistory(String s);
    }

    public interface onChoiceListener {
        void onChoice(int position);
    }

}
