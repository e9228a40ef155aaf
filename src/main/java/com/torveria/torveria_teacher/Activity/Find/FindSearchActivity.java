/*
 * Runs a search screen that first shows a SearchMessageFragment in the content container and
 * switches to a SearchContentFragment on the first search. A search can start from the confirm
 * button, which reads the EditText, or from the fragment's pressSearchHistory callback. Either
 * path makes the switch at most once, guarded by isShowMessage, and then calls callSearch.
 * callSearch hands the text to the content fragment and saves it to history.
 */
package com.torveria.torveria_teacher.Activity.Find;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Fragment.SearchContentFragment;
import com.torveria.torveria_teacher.Fragment.SearchMessageFragment;
import com.torveria.torveria_teacher.Helper.HistoryHelper;
import com.torveria.torveria_teacher.R;

public class  FindSearchActivity extends  TitleBaseActivity implements SearchMessageFragment.CallPressSearch{
    private View back,confirm;
    private EditText search;

    private SearchMessageFragment searchMessageFragment;
    private SearchContentFragment searchContentFragment;
    /**
     * True while the message fragment is shown. changeToContentFragment clears it, so the switch
     * happens once and later searches reuse the attached content fragment.
     */
    private boolean isShowMessage=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_search);
        setTitleState();

        initView();
        initFragment();
    }

    private void initFragment(){
        searchMessageFragment=new SearchMessageFragment();
        // Created here but attached later, so the same instance receives every setSearchText call
        // made by callSearch.
        searchContentFragment=new SearchContentFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, searchMessageFragment, "searchMessageFragment");
        transaction.commitAllowingStateLoss();
    }
    private void initView(){
        back=findViewById(R.id.back);
        search=(EditText)findViewById(R.id.search);
        confirm=findViewById(R.id.confirm);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the text is read. The switch runs before
                // callSearch so the content fragment is the one in the container when it gets the
                // query.
                FunUntil.hideSoftInput(search,context);
                String searchStr=search.getText().toString();
                if(isShowMessage){
                   changeToContentFragment(searchStr);
                }
                callSearch(searchStr);
            }
        });
    }

    private void changeToContentFragment(String searchStr){
        Bundle bundle=new Bundle();
        bundle.putString("searchStr",searchStr);
        // The first query travels as the argument "searchStr", set before the replace transaction
        // is committed.
        searchContentFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, searchContentFragment, "searchContentFragment");
        transaction.commitAllowingStateLoss();
        isShowMessage=false;
    }

    private void callSearch(String searchStr){
         searchContentFragment.setSearchText(searchStr);
         // setSearchText above runs for every query, but history is written only when
         // StringManagerUtil.CheckNull does not flag the text, with type argument 1.
         if(!StringManagerUtil.CheckNull(searchStr))
            HistoryHelper.SaveHistory(context,1,searchStr);
    }

    @Override
    public void pressSearchHistory(String str) {
        if(!StringManagerUtil.CheckNull(str)){
            if(isShowMessage){
                changeToContentFragment(str);
            }
            callSearch(str);
            // The chosen history entry is copied into the box, so a later confirm press repeats
            // that search.
            search.setText(str);
        }

    }


}
