/*
 * Lets the user pick a province and then a city from two parallel string arrays in resources. A
 * province tap stores the province in ChoosedAreaManager, then either closes the screen or redraws
 * both views. A city tap stores the city and closes. getCities reads the stored province back from
 * ChoosedAreaManager, so the province must be set before it is called.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChoosedAreaManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.CityAreaView;
import com.seldaro.yxgllib.ui.widget.Cityinfo;
import com.seldaro.yxgllib.ui.widget.ProvinceAreaView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: 左侧省份, 右侧所选省份的城市; 选中结果存入ChoosedAreaManager(发送事件1053).
 * 选定城市, 或选定没有下级城市的省份后关闭
 */
public class ChooseAreaActivity extends NewBaseActivity {

    private ProvinceAreaView mProvinceView;
    private CityAreaView mCityView;
    // area_cities与area_provinces一一对应, 每项为逗号分隔的城市
    private String[] mProvinces;
    private String[] mCities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_area_layout);
        ((TextView) findViewById(R.id.title)).setText(R.string.choose_area_title);
        findViewById(R.id.llLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProvinces = getResources().getStringArray(R.array.area_provinces);
        mCities = getResources().getStringArray(R.array.area_cities);
        mProvinceView = (ProvinceAreaView) findViewById(R.id.provinceAreaView);
        mCityView = (CityAreaView) findViewById(R.id.cityAreaView);
        mProvinceView.setOnCityNameClick(new ProvinceAreaView.OnCityNameClickListener() {
            @Override
            public void onProvinceClick(Cityinfo cityinfo) {
                ChoosedAreaManager.getInstance().setChoosedProvince(cityinfo.getCity_name());
                // Checked after setChoosedProvince because getCities looks up the province just
                // stored.
                if (getCities().isEmpty()) {
                    finish();
                } else {
                    showAreas();
                }
            }
        });
        mCityView.setOnCityNameClick(new CityAreaView.OnCityNameClickListener() {
            @Override
            public void onCityNameClick(Cityinfo info) {
                ChoosedAreaManager.getInstance().setChoosedCity(info.getCity_name());
                finish();
            }
        });
        // The first draw shows the cities of any province already stored in ChoosedAreaManager, or
        // none if that province matches no entry.
        showAreas();
    }

    private void showAreas() {
        // The province views are rebuilt from mProvinces on every call, together with the current
        // city list.
        List<Cityinfo> provinces = new ArrayList<Cityinfo>();
        for (String p : mProvinces) {
            provinces.add(new Cityinfo(p));
        }
        mProvinceView.addSelectedProvinceViews(provinces);
        mCityView.addSelectedCityViews(getCities());
    }

    /** 当前所选省份的城市 */
    private List<Cityinfo> getCities() {
        List<Cityinfo> cities = new ArrayList<Cityinfo>();
        String province = ChoosedAreaManager.getInstance().getProvince();
        // Matches by equal name at the same index in both arrays, and an empty city entry adds
        // nothing. For example, an entry "A,B" yields two Cityinfo objects, and a province not in
        // the array yields an empty list.
        for (int i = 0; i < mProvinces.length; i++) {
            if (mProvinces[i].equals(province) && !TextUtils.isEmpty(mCities[i])) {
                for (String c : mCities[i].split(",")) {
                    cities.add(new Cityinfo(c));
                }
            }
        }
        return cities;
    }

    /**
     * No requests are sent from this screen, so there is nothing to handle.
     */
    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
