/*
 * Displays one ImageEntity passed under the "img" extra, filling the screen with the title bar
 * hidden. A non-empty URL is loaded through BitmapUtils with truck_default as its placeholder
 * image. Otherwise an in-memory bitmap is shown; with neither, a toast appears and the screen
 * closes. Tapping the image or pressing back also closes it.
 */
package com.lanbedor.logistics.truck.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lidroid.xutils.BitmapUtils;

/**
 * 查看图片
 */
public class ShowPicAty extends BaseLoadAty {
	private ImageView mPhotoView;
	private BitmapUtils bitmapUtils;

	@Override
	public void init() {
		super.init();
		bitmapUtils = initBitmapUtils(this, R.drawable.truck_default, R.drawable.truck_default);
	}

	@Override
	public View initView() {
		hiddenTitleBar();
		View view = View.inflate(this, R.layout.aty_show_pic, null);
		mPhotoView = (ImageView) view.findViewById(R.id.mPhotoView);
		mPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return view;
	}

	@Override
	public void initData() {
		ImageEntity entity = (ImageEntity)getIntent().getExtras().get("img");
		// The URL takes priority, so the bitmap is only used when the URL is empty.
		if (!TextUtils.isEmpty(entity.getUrl())) {
			bitmapUtils.display(mPhotoView, entity.getUrl());
		}else if(entity.getBitmap() != null){
			mPhotoView.setImageBitmap(entity.getBitmap());
		}else{
			Toast.makeText(getApplicationContext(), "获取图片错误", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	public void btnBack(View view){
		
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finish(); 
	}
}
