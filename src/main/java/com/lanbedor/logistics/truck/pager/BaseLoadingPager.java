/*
 * Base for pages without a list: a title bar, a content view supplied by the subclass and a
 * loading-state overlay. init prepares Gson, the params map and the request helper with sign and
 * account headers. initView stacks the content, finds the title bar controls and attaches the
 * loading view, whose reload calls initData. initData posts getUrl and getParams and passes only
 * successful results to parseJson$setData.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.LoadingView;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 判断网络和数据展示状态+标题（不需要listView）
 * 
 */
public abstract class BaseLoadingPager extends BasePager {

	public String SP_TAG = getClass().getSimpleName();
	public String SP_TAG_LAST_MODIFY = SP_TAG + "_lastModify";
	private View $view;
	private FrameLayout flContentFmt;
	/** 标题*/
	private View viewTitleBar;
	private TextView tvTitle;
	private ImageButton ibBack;
	private Button btnMore;
	private ImageButton ibMenu;
	// 加载状态视图
	public LoadingView mLoadingView;

	public VolleyTools mVolleyTools;
	public Gson gson;
	public HashMap<String, Object> params;

	public BaseLoadingPager(Context context) {
		super(context);
		// This runs inside the constructor, so subclass field initializers have not run yet when
		// initTitle executes.
		initTitle();
	}

	/**
	 * 初始化标题 (需要在initView()之前)
	 */
	public abstract void initTitle();

	@Override
	public void init() {
		gson = new Gson();
		params = new HashMap<String, Object>();
		// 记得构造传递标志过去
		mVolleyTools = new VolleyTools(context, getClass().getSimpleName());
		// 设置cusHearder
		HashMap<String, String> headers = new HashMap<String, String>();
		// Token and account are read once, when init runs, and stay on this request helper.
		headers.put("sign", SPUtils.getToken(context));
		headers.put("account", SPUtils.getMark(context));
		mVolleyTools.setCusHearders(headers);
	}

	@Override
	public View initView() {
		$view = View.inflate(context, R.layout.fmt_base_tfl, null);
		flContentFmt = (FrameLayout) $view.findViewById(R.id.flContentFmt);

		// 子类的布局
		flContentFmt.addView(initCustomView());

		viewTitleBar = $view.findViewById(R.id.viewTitleBar);
		tvTitle = (TextView) $view.findViewById(R.id.tv_titlebar_title);
		btnMore = (Button) $view.findViewById(R.id.btn_titlebar_more);
		ibBack = (ImageButton) $view.findViewById(R.id.ib_titlebar_back);
		ibMenu = (ImageButton) $view.findViewById(R.id.ib_titlebar_menu);

		FrameLayout flAddLoadView = (FrameLayout) $view.findViewById(R.id.flAddLoadView);
		mLoadingView = new LoadingView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLoadingView.getLoadView().setLayoutParams(lp);
		flAddLoadView.addView(mLoadingView.getLoadView());
		mLoadingView.setLoadingCallback(new LoadingView.LoadingCallback() {
			@Override
			public void reLoad() {
				// 重新加载，在这里实现
				initData();
			}
		});
		// As in BaseListPager, this needs init to have created mVolleyTools first.
		mVolleyTools.setLoadView(mLoadingView);
		return $view;
	}

	public abstract View initCustomView();

	@Override
	public void initData() {
		mVolleyTools.requestData(getUrl(), getParams(), new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					parseJson$setData(result);
				}
			}
		});
	}

	public abstract void parseJson$setData(String result);

	public abstract HashMap<String, Object> getParams();

	public abstract  String getUrl();

	/**
	 * This and the setters below use views found in initView, so call them only after initView.
	 */
	public void hiddenTitleBar() {
		viewTitleBar.setVisibility(View.GONE);
	}

	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	public void setRightBtn(String rightText, int visibility) {
		// Empty or null text keeps the current label. The click listener is attached only when the
		// button is made VISIBLE and is removed for any other visibility.
		if (!TextUtils.isEmpty(rightText)) {
			btnMore.setText(rightText);
		}
		btnMore.setVisibility(visibility);
		btnMore.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightBtn();
			}
		} : null);
	}

	/**
	 * No-op hooks; subclasses override backBtn, rightBtn or menuBtn to handle the title bar clicks
	 * wired by the setters.
	 */
	public void backBtn() {

	}

	public void rightBtn() {

	}

	public void menuBtn() {

	}

	/**
	 * As with setRightBtn, the listener exists only while visibility is VISIBLE.
	 */
	public void setBackBtn(int visibility) {
		ibBack.setVisibility(visibility);
		ibBack.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtn();
			}
		} : null);
	}


	public void setMenuBtn(int visibility) {
		ibMenu.setVisibility(visibility);
		ibMenu.setOnClickListener(visibility == View.VISIBLE ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuBtn();
			}
		} : null);
	}



	/** 加载回调 */
	public interface CustomCallback {
		public void callback(int code, String result);
	}


}
