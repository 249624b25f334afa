/*
 * Builds a two-column picker, with provinces on the left and the chosen province's cities on the
 * right, both filled from a raw JSON resource that Gson parses into a tree of Area objects.
 * initView must run before initData, because initData sets adapters on the list views initView
 * found. Tapping a province records its index in provinceAdapter.selected and points cityAdapter
 * at that province's city list. Tapping a city reads that index back to report the pair.
 * callback() clears both states.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区（省、市）的页面，放在全屏的PopupWindow里显示。
 * Areas come from res/raw/area.json; "全国" + "全国" (id 100000) means nationwide. Tapping a city
 * hands (province name, city name, city id) to the AreaCallBack.
 */
public class ChooseAreaPager extends BasePager {

	private ListView lvProvince;
	private ListView lvCity;
	private List<Area> provinces;
	private AreaAdapter provinceAdapter;
	private AreaAdapter cityAdapter;
	private AreaCallBack areaCallBack;

	public ChooseAreaPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// nothing
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.pager_choose_area, null);
		lvProvince = (ListView) view.findViewById(R.id.lvProvince);
		lvCity = (ListView) view.findViewById(R.id.lvCity);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 显示该省的城市
				provinceAdapter.selected = position;
				// Redraw so only the tapped row is blue; for example, tapping row 3 colors row 3
				// and returns the previously chosen row to the normal color.
				provinceAdapter.notifyDataSetChanged();
				// The city adapter now shares the province's own list, not a copy.
				cityAdapter.areas = provinces.get(position).cities;
				cityAdapter.notifyDataSetChanged();
				// Scroll back to the first city, otherwise the new list would open at the previous
				// list's scroll position.
				lvCity.setSelection(0);
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on a province having been tapped first: the city list stays empty until
				// then, so no city row exists to tap. areaCallBack must be set before any city is
				// tapped.
				Area province = provinces.get(provinceAdapter.selected);
				Area city = cityAdapter.areas.get(position);
				areaCallBack.setArea(province.name, city.name, city.id);
			}
		});
		return view;
	}

	@Override
	public void initData() {
		// 读取地区数据
		InputStream in = context.getResources().openRawResource(R.raw.area);
		try {
			// Decodes the stream as UTF-8 so names read the same whatever the platform's default
			// charset.
			provinces = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
					new TypeToken<List<Area>>() {
					}.getType());
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure fall back to an empty list so the adapters below still receive a
			// list.
			provinces = new ArrayList<Area>();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		provinceAdapter = new AreaAdapter(provinces);
		// The city column stays empty until a province is tapped.
		cityAdapter = new AreaAdapter(new ArrayList<Area>());
		lvProvince.setAdapter(provinceAdapter);
		lvCity.setAdapter(cityAdapter);
	}

	public void setAreaCallBack(AreaCallBack areaCallBack) {
		this.areaCallBack = areaCallBack;
	}

	/**
	 * PopupWindow收起时调用：回到未选择省份的状态
	 */
	public void callback() {
		// -1 matches no row, so every province returns to the normal color.
		provinceAdapter.selected = -1;
		provinceAdapter.notifyDataSetChanged();
		// A fresh empty list empties the city column; the parsed province data itself is left
		// untouched.
		cityAdapter.areas = new ArrayList<Area>();
		cityAdapter.notifyDataSetChanged();
		lvProvince.setSelection(0);
	}

	public interface AreaCallBack {
		void setArea(String province, String city, long addressId);
	}

	/**
	 * 省或市：area.json的一项
	 */
	private static class Area {
		/**
		 * Gson fills these fields by reflection, so their names must match the JSON keys; cities
		 * holds a province's nested list.
		 */
		long id;
		String name;
		List<Area> cities;
	}

	private class AreaAdapter extends BaseAdapter {
		List<Area> areas;
		int selected = -1;// 选中的位置，选中的变蓝

		AreaAdapter(List<Area> areas) {
			this.areas = areas;
		}

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built in code, so a recycled row casts straight back and
			// only needs its text and color reset.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(context);
				tv.setTextSize(16);
				// 15dp side padding and 12dp vertical padding, converted to pixels for the screen
				// density.
				tv.setPadding(UIUtils.dip2px(15), UIUtils.dip2px(12), UIUtils.dip2px(15), UIUtils.dip2px(12));
			}
			tv.setText(areas.get(position).name);
			tv.setTextColor(UIUtils.getColor(position == selected ? R.color.blue : R.color.black_important_text));
			return tv;
		}
	}
}
