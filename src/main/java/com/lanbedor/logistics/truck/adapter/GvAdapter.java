/*
 * Feeds a grid of picture cells from a shared list of ImageEntity items. An item flagged isAdd
 * draws an add button, and every other item draws a picture from a local path or a URL. getView
 * binds each cell and wires its taps to the supplied Handler: the add cell sends what 3, a picture
 * tap sends what 2 with the entity, and a delete tap sends what 1 with the entity. The isEditable
 * flag decides whether the add cell and the delete icons are shown.
 */
package com.lanbedor.logistics.truck.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.utils.ImageUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 选择多张图片的adatper
 */
public class GvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the grid
	 * redraws.
	 */
	private List<ImageEntity> picList;
	private BitmapUtils bitmapUtils;
	private Handler handler;
	private boolean isEditable;

	/**
	 * Visibility is read only inside getView, so the new value shows on cells bound after this
	 * call.
	 */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public GvAdapter(Context context, List<ImageEntity> picList,
			Handler handler,boolean isEditable) {
		this.context = context;
		this.picList = picList;
		this.handler = handler;
		this.isEditable = isEditable;
		bitmapUtils = initBitmapUtils(context, R.drawable.truck_default,
				R.drawable.truck_default);
	}

	@Override
	public int getCount() {
		return this.picList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.view_pic_item,
					null);
			holder.cvPic = (ImageView) convertView
					.findViewById(R.id.cvPic);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind because recycled views keep their holder; without
		// this, a reused cell would report the entity of its previous position.
		final ImageEntity imageEntity = picList.get(position);
		if (imageEntity.isAdd()) {
			holder.cvPic.setImageResource(R.drawable.btn_addimg);
			holder.ivDelete.setImageResource(R.drawable.icon_del);
			holder.cvPic.setVisibility(isEditable ? View.VISIBLE : View.GONE);
			holder.ivDelete.setVisibility(View.GONE);
		} else {
			// A non-empty local path wins, and its bitmap is decoded within this call; otherwise
			// the URL goes to BitmapUtils, which shows the truck placeholder while loading or on
			// failure.
			if(!TextUtils.isEmpty(imageEntity.getLocalUrl())){//判断是加载的网络图片还是本地图片
				holder.cvPic.setImageBitmap(ImageUtils.getBitmapByPath(imageEntity.getLocalUrl()));
			}else{
				bitmapUtils.display(holder.cvPic, imageEntity.getUrl());
			}
			holder.ivDelete.setImageResource(R.drawable.icon_del);
			holder.cvPic.setVisibility(View.VISIBLE);
			holder.ivDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		}
		holder.cvPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (imageEntity.isAdd()) {
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.obj = imageEntity;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = Message.obtain();
				msg.obj = imageEntity;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView cvPic;
		ImageView ivDelete;
	}

	/***
	 * 初始化BitmapUtils
	 * @param context
	 *            上下文信息
	 * @param loadingImg
	 *            加载中占位图
	 * @param LoadFailImg
	 *            加载失败占位图
	 * @return
	 */
	public BitmapUtils initBitmapUtils(Context context, int loadingImg,
			int LoadFailImg) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(loadingImg);
		bitmapUtils.configDefaultLoadFailedImage(LoadFailImg);
		// ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888, halving memory
		// per decoded image at lower colour depth; only the memory cache is kept, so evicted
		// remote images are fetched again.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(false);
		return bitmapUtils;
	}

}
