/*
 * Builds a dialog listing truck types, each row showing a picture loaded through BitmapUtils and a
 * name, and reports the tapped entry's name and id to an ItemClickListener. The constructor keeps
 * the list and the display and prepares a caching image loader; builder() then inflates the
 * layout, attaches the adapter and creates the Dialog. Calls must follow that order, because
 * setCancelable, setCanceledOnTouchOutside, the title setters, show and dismiss all use fields
 * that stay null until builder() has run. The setters return this so they can be chained after
 * builder().
 */
package com.lanbedor.logistics.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.TruckTypeEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TruckTypeDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout llayout_bg;
	private TextView truckTypeTitle;
	private Display display;
	private ItemClickListener listener;
	private List<TruckTypeEntity> mDatas;
	private BitmapUtils bitmapUtils;

	public TruckTypeDialog(Context context, List<TruckTypeEntity> datas) {
		this.context = context;
		// The list is kept by reference, and the adapter and click handler read it on each call,
		// so its contents at that moment decide the rows and positions.
		this.mDatas = datas;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		bitmapUtils = initBitmapUtils(context, R.drawable.truck_default,
				R.drawable.truck_default);
	}

	/**
	 * The loading placeholder and the failure image are both the default truck drawable here.
	 * Memory and disk caching are on, so rows scrolled back into view can reuse pictures already
	 * loaded.
	 */
	public BitmapUtils initBitmapUtils(Context context, int loadingImg,
			int LoadFailImg) {
		// 初始化BitmapUtils
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(loadingImg);// 默认加载图片
		bitmapUtils.configDefaultLoadFailedImage(LoadFailImg);// 加载失败图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888); // 设置图片的解码类型
		// 设置内存缓存开启
		bitmapUtils.configMemoryCacheEnabled(true);
		// 设置磁盘缓存开启
		bitmapUtils.configDiskCacheEnabled(true);
		return bitmapUtils;
	}

	public TruckTypeDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_truck_type, null);

		// 获取自定义Dialog布局中的控件
		llayout_bg = (LinearLayout) view.findViewById(R.id.llayout_bg);
		truckTypeTitle = (TextView) view.findViewById(R.id.truckTypeTitle);
		ListView lvTruckType = (ListView) view.findViewById(R.id.lvTruckType);
		lvTruckType.setAdapter(new TruckTypeAdapter());
		lvTruckType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener is read at tap time, so setOnItemClickListener may be called before
				// or after builder(). With no listener set, taps are ignored, and the dialog stays
				// open either way.
				if (listener != null) {
					listener.onItemClick(mDatas.get(position).name,
							mDatas.get(position).id);
				}
			}
		});
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		// By default the back key cancels the dialog and outside taps do not; the chained setters
		// can change both later.
		dialog.setCancelable(true);
		// After the content is set, the panel is sized from the screen. On a 1080 x 1920 display
		// it becomes 810 x 748 px, because the cast truncates 748.8.
		dialog.setContentView(view);
		// 调整dialog背景大小
		llayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.75),
				(int) (display.getHeight() * 0.39)));
		return this;
	}

	public TruckTypeDialog setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public TruckTypeDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public TruckTypeDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public TruckTypeDialog setTitleText(String text) {
		truckTypeTitle.setText(text);
		return this;
	}

	public TruckTypeDialog setTitleVisible(int visibile) {
		truckTypeTitle.setVisibility(visibile);
		return this;
	}

	public TruckTypeDialog setTitleColor(int color) {
		truckTypeTitle.setTextColor(color);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 适配器
	 * 
	 */
	private class TruckTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This returns the position, not the entity id; the click handler finds the entity by
			// position and does not use this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its cached holder and skips the view lookups; both views are
			// set again on every call, so each row shows the entry at its current position.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.listview_item_truck_type, null);
				holder = new ViewHolder();
				holder.truckPic = (ImageView) convertView
						.findViewById(R.id.ivTruckType);
				holder.truckName = (TextView) convertView
						.findViewById(R.id.tvTT);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 加载车型图片
			bitmapUtils.display(holder.truckPic, mDatas.get(position).img);

			holder.truckName.setText(mDatas.get(position).name);
			return convertView;
		}

	}

	class ViewHolder {
		public ImageView truckPic;
		public TextView truckName;
	}

	public interface ItemClickListener {
		public void onItemClick(String name, long id);
	}
}
