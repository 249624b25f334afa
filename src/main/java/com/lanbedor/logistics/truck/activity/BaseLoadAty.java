/*
 * Base for screens that load data over the network. init builds the request helper with saved sign
 * and account headers. initRootView then wraps the subclass view from initView in a shared layout
 * with a title bar and a loading overlay. The overlay's reload callback reruns initData, so
 * subclasses can load in initData and get retry for free. The title bar helpers look up their
 * views lazily and wire clicks to overridable hooks.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.LoadingView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

/**
 * 带有加载框的activity基类
 * 
 */
public abstract class BaseLoadAty extends BaseAty {

	/**
	 * Shared request parameter map: subclasses clear and refill it before each request, so one
	 * request's values must not be relied on after the next one is built.
	 */
	public Gson gson;
	public FragmentManager mFragmentManager;
	public LoadingView mLoadingView;
	private FrameLayout flContent;

	// =============volley请求相关
	public VolleyTools mVolleyTools;

	// =============请求参数相关
	public HashMap<String, Object> params;

	private TextView tvTitle;
	private Button btnMore;
	private ImageButton ibBack, ibMenu;
	private View viewTitleBar;

	/**
	 * Runs before initRootView, so mVolleyTools already exists when initRootView hands it the
	 * loading view.
	 */
	@Override
	public void init() {
		gson = new Gson();
		mFragmentManager = getSupportFragmentManager();
		params = new HashMap<String, Object>();
		mVolleyTools = new VolleyTools(this, getClass().getSimpleName());
		// 获取本地保存的token和mark
		HashMap<String, String> headers = new HashMap<String, String>();
		// Headers are read once when the screen is created; a token saved later is not picked up
		// by this instance.
		headers.put("sign", SPUtils.getToken(this));
		headers.put("account",SPUtils.getMark(this));

		mVolleyTools.setCusHearders(headers);
	}

	@Override
	protected void initRootView() {
		setContentView(R.layout.aty_base);
		flContent = (FrameLayout) findViewById(R.id.flContent);
		// The subclass builds its content here, during initRootView and before the loading overlay
		// exists.
		flContent.addView(initView());
		// 初始化LoadingView
		RelativeLayout rlAddLoadView = (RelativeLayout) findViewById(R.id.rlAddLoadView);
		mLoadingView = new LoadingView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoadingView.getLoadView().setLayoutParams(lp);
		rlAddLoadView.addView(mLoadingView.getLoadView());
		mLoadingView.setLoadingCallback(new LoadingView.LoadingCallback() {

            @Override
            public void reLoad() {
                // Retry from the loading view simply reruns initData, so initData must tolerate
                // being called more than once.
                initData();
            }
        });
		mVolleyTools.setLoadView(mLoadingView);
	}

	@Override
	public void initData() {
	}

	public void hiddenTitleBar() {
		if (viewTitleBar == null) {
			viewTitleBar = findViewById(R.id.viewTitleBar);
		}
		viewTitleBar.setVisibility(View.GONE);
	}

	public void setTitleText(String title) {
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
		}
		tvTitle.setText(title);
	}

	public void setRightBtn(String rightText, int visibility) {
		if (btnMore == null) {
			btnMore = (Button) findViewById(R.id.btn_titlebar_more);
		}
		// An empty or null label keeps whatever text the button already shows.
		if (!TextUtils.isEmpty(rightText)) {
			btnMore.setText(rightText);
		}
		btnMore.setVisibility(visibility);
		// The click listener is removed whenever the button is not made visible.
		btnMore.setOnClickListener(visibility == View.VISIBLE?new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightBtn();
			}
		}:null);
	}
	
	public void changeRightBtnText(String text){
		// Only has an effect after setRightBtn has looked up the button.
		if(btnMore!=null){
			btnMore.setText(text);
		}
	}

	public void setBackBtn(int visibility) {
		if (ibBack == null) {
			ibBack = (ImageButton) findViewById(R.id.ib_titlebar_back);
		}
		ibBack.setVisibility(visibility);
		ibBack.setOnClickListener(visibility == View.VISIBLE?new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtn();
			}
		}:null);
	}

	public void setMenuBtn(int visibility) {
		if (ibMenu == null) {
			ibMenu = (ImageButton) findViewById(R.id.ib_titlebar_menu);
		}
		ibMenu.setVisibility(visibility);
		ibMenu.setOnClickListener(visibility == View.VISIBLE?new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuBtn();
			}
		}:null);
	}
	public void backBtn() {
		// Calls the inherited onBackPressed, skipping any onBackPressed override in a subclass.
		super.onBackPressed();
	}
	
	public void menuBtn() {
		
	}

	public void rightBtn() {
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests are cancelled whenever the screen stops, including when another screen
		// covers it.
		mVolleyTools.cancelRequest();
	}

	/**
	 * Each call creates a new BitmapUtils with these defaults; callers should keep and reuse the
	 * returned instance.
	 */
	public BitmapUtils initBitmapUtils(Context context,int loadingImg,int LoadFailImg) {
		// 初始化BitmapUtils
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(loadingImg);
		bitmapUtils.configDefaultLoadFailedImage(LoadFailImg);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);// 设置显示图片类型
		bitmapUtils.configMemoryCacheEnabled(true);// 设置可以缓存
		bitmapUtils.configDiskCacheEnabled(true);// 设置可以磁盘缓存
		return bitmapUtils;
	}

	/**
	 * 内容View
	 * 
	 * @return
	 */
	public abstract View initView();
}
