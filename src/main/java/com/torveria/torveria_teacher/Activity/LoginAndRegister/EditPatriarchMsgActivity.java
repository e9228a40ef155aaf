/*
 * Lets the user edit a parent's given name, family name and relation to the student, then saves
 * them to the server. startEditPatriarchMsg packs the current values into intent extras. onCreate
 * loads the relation labels, builds the views, and fills the fields and spinner from those extras.
 * Tapping the title text runs saveRelation, which checks both names and sends them with the
 * session token and a 1-based relation number. On success it replaces the user held in
 * ApplicationData and closes the screen.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class EditPatriarchMsgActivity extends TitleBaseActivity implements View.OnClickListener {

    /**
     * Relation labels from R.array.patriarch_relation. A spinner position is the index into this
     * array, so it serves both as the adapter data and as the lookup table that turns the incoming
     * relation string back into a position.
     */
    private String[] relations;
    private Spinner spinner;
    private EditText lastNameEdit;
    private EditText firstNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patriarch_message);
        setTitleState();
        bindTitle(true, "家长信息", "保存");
        // title_text is the title view provided by TitleBaseActivity; a click on it is the only
        // path to saveRelation.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRelation();
            }
        });
        // Must run before initView and initData, because both read relations: the adapter is built
        // from it and initData loops over it.
        relations = getResources().getStringArray(R.array.patriarch_relation);
        initView();
        initData();
    }

    /**
     * The first name is checked before the last name, so when both are empty only the first-name
     * toast appears and no request is sent.
     */
    private void saveRelation() {
        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        // Zero-based position in relations; it is shifted by one before sending.
        final int relation = spinner.getSelectedItemPosition();
        if (StringManagerUtil.CheckNull(firstName)) {
            DialogUtil.ShowToast(context, "名不能为空！");
            return;
        } else if (StringManagerUtil.CheckNull(lastName)) {
            DialogUtil.ShowToast(context, "姓不能为空！");
            return;
        }
        // The progress dialog opened here is dismissed in both callbacks below.
        DialogUtil.showDialog(context, "正在保存中……");
        final ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new UserWrapper(), new ParamsBuilder(context).setMethod("user_edit_patriarch_message").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The response object is cast to UserWrapper and replaces the globally held user,
                // so later screens read the edited names from it.
                ApplicationData.setUserWrapper((UserWrapper) data);
                DialogUtil.dismissDialog();
                finish();
            }

            @Override
            public void onFail(String failMsg) {
                // On failure only the dialog closes; the screen and the typed values stay for
                // another try.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setRequestFlag(0);
        // Arguments are passed positionally: token, first name, last name, relation. Example: the
        // third label, position 2, is sent as "3".
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), firstName, lastName, (relation + 1) + "");
    }

    private void initData() {
        final String firstName = getIntent().getStringExtra("firstName");
        final String lastName = getIntent().getStringExtra("lastName");
        final String relation = getIntent().getStringExtra("relation");
        // The last name goes into editText1 and the first name into editText2, matching the
        // assignments in initView.
        lastNameEdit.setText(StringManagerUtil.CheckEmpty(lastName));
        firstNameEdit.setText(StringManagerUtil.CheckEmpty(firstName));
        // Compares the extra with every label. There is no break, so with duplicate labels the
        // last match wins. With no match the spinner keeps its default first item.
        for (int i = 0; i < relations.length; i++) {
            if (relation.equals(relations[i])) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Static entry point; callers pass the current values so the form opens prefilled under the
     * extra keys initData reads.
     */
    public static void startEditPatriarchMsg(Context context, String firstName, String lastName, String relation) {
        Intent intent = new Intent();
        intent.setClass(context, EditPatriarchMsgActivity.class);
        intent.putExtra("firstName", firstName);
        intent.putExtra("lastName", lastName);
        intent.putExtra("relation", relation);
        context.startActivity(intent);
    }

    private void initView() {
        lastNameEdit = (EditText) findViewById(R.id.editText1);
        firstNameEdit = (EditText) findViewById(R.id.editText2);
        spinner = (Spinner) findViewById(R.id.spinner);
        // Collapsed rows use item_relation_layout with its drop_text view showing the label; the
        // open list uses the dropdown layout set on the next line.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, R.layout.item_relation_layout, R.id.drop_text, relations);
        spinnerAdapter.setDropDownViewResource(R.layout.item_relation_dropdown_layout);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both overrides only defer to ArrayAdapter, so each row shows its relation label in the
     * drop_text view.
     */
    private class SpinnerAdapter extends ArrayAdapter {

        public SpinnerAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
