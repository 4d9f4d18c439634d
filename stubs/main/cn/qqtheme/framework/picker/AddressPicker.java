/*
 * Stand-in for cn.qqtheme.framework.picker.AddressPicker from the AndroidPicker library (an early
 * 1.x release, which no package registry serves). It has only the members UserInfoActivity calls.
 *
 * The data is read by the caller with Gson from the asset city.json, a JSON array of provinces:
 *   [{"name":"广东省","cities":[{"name":"广州市","counties":[{"name":"天河区"}]}]}]
 * show() asks for the province, then the city, then the county, each in a single-choice dialog
 * (the item given to setSelectedItem starts checked), and passes the three names to the listener.
 * Backing out of a dialog picks nothing.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker {
    private Activity mActivity;
    private ArrayList<Province> mProvinces;
    private String mSelectedProvince = "";
    private String mSelectedCity = "";
    private String mSelectedCounty = "";
    private OnAddressPickListener mListener;

    public AddressPicker(Activity activity, ArrayList<Province> data) {
        mActivity = activity;
        mProvinces = data;
    }

    public void setSelectedItem(String province, String city, String county) {
        mSelectedProvince = province;
        mSelectedCity = city;
        mSelectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    public void show() {
        choose("选择省份", mProvinces, mSelectedProvince, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final Province province = mProvinces.get(which);
                choose("选择城市", province.cities, mSelectedCity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final City city = province.cities.get(which);
                        choose("选择区县", city.counties, mSelectedCounty, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mListener.onAddressPicked(province.name, city.name, city.counties.get(which).name);
                            }
                        });
                    }
                });
            }
        });
    }

    private void choose(String title, List<? extends Area> areas, String selected, DialogInterface.OnClickListener listener) {
        String[] names = new String[areas.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).name;
            if (names[i].equals(selected)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mActivity).setTitle(title).setSingleChoiceItems(names, checked, listener).show();
    }

    public static class Area {
        String name;
    }

    public static class Province extends Area {
        List<City> cities;
    }

    public static class City extends Area {
        List<County> counties;
    }

    public static class County extends Area {
    }

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);
    }
}
