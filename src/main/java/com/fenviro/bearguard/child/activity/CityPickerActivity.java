package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.bean.Area;
import com.fenviro.bearguard.child.widget.TitleLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择省份和城市。res/raw/city 每行一个省份，后跟它的城市，以空格分隔。
 * 结果：RESULT_OK，extras "firstArea"（省份）和 "secondArea"（城市）。
 */
public class CityPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleLayout mTitleLayout;
    private ListView lv_area;

    /**
     * One array per line of the file: index 0 is the province and the rest are its cities.
     */
    private List<String[]> mAreaList = new ArrayList<>();
    /**
     * 已选的省份所在行，为 null 时列表显示省份
     */
    private String[] mProvince;

    @Override
    protected int bindLayout() {
        return R.layout.activity_city_picker;
    }

    @Override
    protected void initView(View rootView) {
        mTitleLayout = $(R.id.mTitleLayout);
        lv_area = $(R.id.lv_area);
    }

    @Override
    protected void initData(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.city), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits on single spaces after trimming the ends. For example, "A B C" gives
                // province A with cities B and C. Two spaces in a row give an empty city name, and
                // an empty line gives a province named "" with no cities.
                mAreaList.add(line.trim().split(" "));
            }
        } catch (Exception e) {
            // On a read error the list keeps the lines read so far, which may be none, leaving an
            // empty province list.
            e.printStackTrace();
        }
        // 返回按钮和返回键一样：在城市列表中回到省份列表
        mTitleLayout.setCustomBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title's back button through onBackPressed, so from the city list it
                // returns to the provinces instead of closing.
                onBackPressed();
            }
        });
        lv_area.setOnItemClickListener(this);
        showProvinces();
    }

    private void showProvinces() {
        mProvince = null;
        List<String> names = new ArrayList<>();
        for (String[] area : mAreaList) {
            names.add(area[0]);
        }
        showList("选择省份", names);
    }

    private void showList(String title, List<String> names) {
        mTitleLayout.setLeftTitle(title);
        lv_area.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mProvince == null) {
            mProvince = mAreaList.get(position);
            // subList(1, length) drops the province name, so list position p shows mProvince[p +
            // 1].
            showList(mProvince[0], Arrays.asList(mProvince).subList(1, mProvince.length));
        } else {
            Intent data = new Intent();
            data.putExtra("firstArea", new Area(mProvince[0]));
            // The +1 skips the province name at index 0. For example, the first city (position 0)
            // is mProvince[1].
            data.putExtra("secondArea", new Area(mProvince[position + 1]));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the city list reopens the province list, and only back from the province list
        // closes the screen.
        if (mProvince != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void viewClick(View view) {

    }
}
