/*
 * Shows the country list from CountryUtil as "name +code" rows and returns the tapped country to
 * the caller. It must be started with startActivityForResult, since the result is its only output.
 * The row position also goes back as "index", which the login screens store and later turn back
 * into a country with CountryUtil.get.
 */
package com.selrilia.qlink.app.common.account.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.util.CountryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desc   :选择国家/地区，结果以"country"(及其在列表中的位置"index")返回
 */
public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Kept so onItemClick can map a row position back to its Country; rows and entries share the
     * same order.
     */
    private List<Country> mList;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CountryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_country);
        mListView = (ListView) findViewById(R.id.country_lv);
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_country_title);
        mList = CountryUtil.getList(this);
        List<String> names = new ArrayList<>();
        for (Country country : mList) {
            // Same "%s +%d" label format the login screens show.
            names.add(String.format(Locale.getDefault(), "%s +%d", country.getName(), country.getCode()));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Callers read this back with getParcelableExtra("country").
        intent.putExtra("country", mList.get(position));
        // The row position in mList, which callers save as "country_index".
        intent.putExtra("index", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
