/*
 * Wraps an inflated status layout with three panels: a loading area with a progress bar and a
 * message, a failure panel and an empty panel. Callers attach getLoadView() to their screen and
 * switch panels with showLoadView. Text and images for the empty and failure panels are set with
 * type code 1 or 2. The retry buttons on both panels go through reLoad to whichever
 * LoadingCallback is registered.
 */
package com.lanbedor.logistics.truck.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.UIUtils;

/**
 * @Description: 数据获取加载等状态的提示
 */
public class LoadingView {

	private View mLoadingView;
	private View mProgressView;
	private View mRootView;
	private TextView mLoadingMsg;

	private View mLoadFailView;
	private ImageView mLoadFailImg;
	private TextView mLoadFailMsg;

	private View mLoadEmptyView;
	private ImageView mLoadEmptyImg;
	private TextView mLoadEmptyMsg;

	private LoadingCallback mCallback;

	public interface LoadingCallback {
		public void reLoad();
	}

	public LoadingView(Context ctx) {
		// The layout is inflated without a parent, so the caller must add getLoadView() to a
		// layout before any of it is shown.
		mRootView = View.inflate(ctx, R.layout.view_loading, null);
		findViews(mRootView);
	}

	/**
	 * @Description: 获取View
	 */
	public View getLoadView() {
		return mRootView;
	}

	public void setLoadingMsg(String label) {
		// A null or empty label clears the text. In both cases the message is made visible, and
		// showLoadView never hides it again.
		if (!TextUtils.isEmpty(label)) {
			mLoadingMsg.setText(label);
		} else {
			mLoadingMsg.setText("");
		}
		mLoadingMsg.setVisibility(View.VISIBLE);
	}

	private void findViews(View root) {
		// 正在加载
		mLoadingView = root.findViewById(R.id.loadingView);
		mProgressView = root.findViewById(R.id.progressBar);
		mLoadingMsg = (TextView) root.findViewById(R.id.tvMessage);
		// 加载失败
		mLoadFailView = root.findViewById(R.id.loadFailView);
		mLoadFailImg = (ImageView) root.findViewById(R.id.loadFailImg);
		mLoadFailMsg = (TextView) root.findViewById(R.id.loadFailMsg);
		// Both retry buttons share reLoad, so the callback cannot tell whether the tap came from
		// the failure panel or the empty panel.
		root.findViewById(R.id.loadFailBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reLoad();
					}
				});
		// 加载为空
		mLoadEmptyView = root.findViewById(R.id.loadEmptyView);
		mLoadEmptyImg = (ImageView) root.findViewById(R.id.loadEmptyImg);
		mLoadEmptyMsg = (TextView) root.findViewById(R.id.loadEmptyMsg);
		root.findViewById(R.id.loadEmptyBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reLoad();
					}
				});
	}

	/**
	 * @Description: 加载失败或为空时重新获取数据
	 */
	public void reLoad() {
		// When no callback is registered, a retry tap does nothing.
		if (mCallback != null) {
			mCallback.reLoad();
		}
	}

	/**
	 * @Description: 设置会调方法
	 */
	public void setLoadingCallback(LoadingCallback callback) {
		mCallback = callback;
	}

	/**
	 * @Description: 更改加载内容信息（1：加载为空，2：加载失败）
	 */
	public void setLoadResultMsg(String msg, int type) {
		// Only 1 (empty) and 2 (failure) are handled; any other type changes nothing.
		switch (type) {
		case 1:
			mLoadEmptyMsg.setText(msg);
			break;
		case 2:
			mLoadFailMsg.setText(msg);
			break;
		}
	}

	/**
	 * @Description: 更改加载图片
	 * @param resId
	 *            资源ID
	 * @param type
	 *            加载类型（1：加载为空，2：加载失败）
	 */
	public void setLoadResultImg(int resId, int type) {
		// This uses the same 1/2 codes as setLoadResultMsg, not the Constant mode values that
		// showLoadView takes.
		switch (type) {
		case 1:
			mLoadEmptyImg.setImageDrawable(UIUtils.getDrawable(resId));
			break;
		case 2:
			mLoadFailImg.setImageDrawable(UIUtils.getDrawable(resId));
			break;
		}
	}

	/**
	 * @Description: 只显示与加载类型对应的View
	 * @param type
	 *            加载类型（101：加载失败，102：加载成功，103：加载为空，104：正在加载）
	 */
	public void showLoadView(int type) {
		// Success mode hides the whole container. Loading shows only the progress bar, and failure
		// and empty each show only their own panel. Any other value leaves the container visible
		// with all three inner views hidden. The background is always reset to the transparent
		// colour.
		mLoadingView.setBackgroundColor(UIUtils
				.getColor(R.color.trans));
		mLoadingView.setVisibility(type == Constant.LOAD_SUCCESS_MODE ? View.GONE
				: View.VISIBLE);
		mProgressView
				.setVisibility(type == Constant.LOAD_LOADING_MODE ? View.VISIBLE
						: View.GONE);
		mLoadFailView.setVisibility(type == Constant.LOAD_FAIL_MODE ? View.VISIBLE
				: View.GONE);
		mLoadEmptyView.setVisibility(type == Constant.LOAD_EMPTY_MODE ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * @param type
	 *            加载类型（101：加载失败，102：加载成功，103：加载为空，104：正在加载）
	 * @param colorTrance
	 *            是否透明
	 */
	public void showLoadView(int type, boolean colorTrance) {
		// The visibility rules match the one-argument form, but the background is transparent when
		// colorTrance is true and white otherwise.
		mLoadingView.setBackgroundColor(colorTrance ? UIUtils
				.getColor(R.color.trans) : UIUtils
				.getColor(R.color.white));
		mLoadingView.setVisibility(type == Constant.LOAD_SUCCESS_MODE ? View.GONE
				: View.VISIBLE);
		mProgressView
				.setVisibility(type == Constant.LOAD_LOADING_MODE ? View.VISIBLE
						: View.GONE);
		mLoadFailView.setVisibility(type == Constant.LOAD_FAIL_MODE ? View.VISIBLE
				: View.GONE);
		mLoadEmptyView.setVisibility(type == Constant.LOAD_EMPTY_MODE ? View.VISIBLE
				: View.GONE);
	}

}
