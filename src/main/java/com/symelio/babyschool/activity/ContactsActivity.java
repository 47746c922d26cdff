/*
 * Shows the school phone book as groups of contacts in an expandable list, with a search box that
 * swaps in a flat result list. onCreate first fills the groups from the locally stored copy, then
 * asks the server for a fresh copy and rebuilds the groups when retVal is 1. Every entry is a
 * "tel:name" string split at the first two colon-separated parts. Typing in the box runs
 * XHDBizProxy.searchDhb and refills searchlist, which the search adapter shares.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.alibaba.fastjson.JSONArray;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.ContactsAdapter;
import com.symelio.babyschool.adapter.ContactsSearchAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.ContactsEntity;
import com.symelio.babyschool.entity.ContactsGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity{

    Context context;
    @AbIocView(click="OnClick",id=R.id.back_iv)
    ImageView back_iv;
    @AbIocView(id = R.id.title_tv)
    TextView title_tv;
    @AbIocView(id=R.id.listView)
    ExpandableListView listView;
    ContactsAdapter adapter;

    @AbIocView(click="OnClick",id=R.id.cha_iv)
    ImageView cha_iv;
    @AbIocView(id=R.id.search_et)
    EditText search_et;

    @AbIocView(id=R.id.search_listView)
    ListView search_listView;
    /**
     * The same list object is given to searchAdapter and is cleared and refilled on every text
     * change.
     */
    List<ContactsEntity> searchlist = new ArrayList<ContactsEntity>();
    //电话本分组
    List<ContactsGroupEntity> list = new ArrayList<ContactsGroupEntity>();
    ContactsSearchAdapter searchAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ontacts);
        context = this;
        title_tv.setText("校内电话本");
        back_iv.setVisibility(View.VISIBLE);
        search_et.addTextChangedListener(watcher);
        searchAdapter = new ContactsSearchAdapter(context, searchlist);
        search_listView.setAdapter(searchAdapter);
        adapter = new ContactsAdapter(context, list);
        listView.setAdapter(adapter);
        // The stored copy lets the list show before the server replies; a null result leaves the
        // groups empty.
        JSONArray array=XHDBizProxy.getLocalDHB(context);
        if(array!=null){
            list.clear();
            for (int i = 0; i < array.size(); i++) {
                ContactsGroupEntity groupEntity = new ContactsGroupEntity();
                groupEntity.setName(array.getJSONObject(i)
                        .getString("t"));
                JSONArray pArray = array.getJSONObject(i)
                        .getJSONArray("ms");
                List<ContactsEntity> contactsEntities = new ArrayList<ContactsEntity>();
                // Attached before it is filled; the group keeps the reference, so the later adds
                // appear in it.
                groupEntity.setList(contactsEntities);
                list.add(groupEntity);
                for (int j = 0; j < pArray.size(); j++) {
                    ContactsEntity entity = new ContactsEntity();
                    // Splitting "a:b" gives tel "a" and name "b"; with "a:b:c" the third part is
                    // dropped. An entry with no colon throws at index 1.
                    entity.setTel(pArray.getString(j).split(":")[0]);
                    entity.setName(pArray.getString(j).split(":")[1]);
                    contactsEntities.add(entity);

                }
            }
            adapter.setList(list);
        }
        try {
            XHDBizProxy.getXiaoNeiDHB(context, new AfterInvoker() {

                @Override
                protected void afterInvoker(int retVal, Object ret) {
                    // Any other retVal keeps whatever the stored copy produced.
                    if (retVal == 1) {
                        JSONArray conArray = JSONArray.parseArray(ret
                                .toString());

                        list.clear();
                        for (int i = 0; i < conArray.size(); i++) {
                            ContactsGroupEntity groupEntity = new ContactsGroupEntity();
                            groupEntity.setName(conArray.getJSONObject(i)
                                    .getString("t"));
                            JSONArray pArray = conArray.getJSONObject(i)
                                    .getJSONArray("ms");
                            List<ContactsEntity> contactsEntities = new ArrayList<ContactsEntity>();
                            groupEntity.setList(contactsEntities);
                            list.add(groupEntity);
                            for (int j = 0; j < pArray.size(); j++) {
                                ContactsEntity entity = new ContactsEntity();
                                entity.setTel(pArray.getString(j).split(":")[0]);
                                entity.setName(pArray.getString(j).split(":")[1]);
                                contactsEntities.add(entity);
                            }
                        }
                        adapter.setList(list);
                        // The groups were rebuilt, so they are expanded again here rather than
                        // relying on the loop at the end of onCreate.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    } else {
                        return;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expands the groups present now, which are those built from the stored copy.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }
    public void OnClick(View v) throws Exception{
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.cha_iv:
                // Clearing the text fires the watcher, which hides the results and shows the
                // grouped list again.
                search_et.setText("");
            break;
            default:
                break;
        }
    }
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text shows the grouped list and empties the results; any other text shows the
            // results instead.
            if (search_et.getText().toString().equals("")) {
                cha_iv.setVisibility(View.GONE);
                search_listView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                searchlist.clear();
            } else {
                cha_iv.setVisibility(View.VISIBLE);
                search_listView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                searchlist.clear();

                initSearch(search_et.getText().toString());

            }
            // Both branches end here, so the adapter shows the emptied or refilled results.
            searchAdapter.setList(searchlist);

        }
    };
    /**
     * Appends matches in the same "tel:name" form to searchlist, which the caller has already
     * cleared.
     */
    private void initSearch(String key) {
        List<String> strings = XHDBizProxy.searchDhb(context, key);
        System.out.println(strings.toString());
        for (int j = 0; j < strings.size(); j++) {
            ContactsEntity entity = new ContactsEntity();
            entity.setTel(strings.get(j).split(":")[0]);
            entity.setName(strings.get(j).split(":")[1]);
            searchlist.add(entity);
        }
    }
}
