/*
 * Base for pages that show a pull-to-refresh list loaded from a paged request. init builds the
 * Gson, the params map and the request helper with sign and account headers, and it must run
 * before initView. initView inflates the layout, overlays the loading view and wires the buttons
 * and listeners. initData runs a credit check for two goods pages before requestData, which resets
 * to page 1 and fetches. parseJson$setData appends the parsed items, builds the adapter once and
 * toggles the empty or success state. Pull-down repeats initData, and pull-up pages forward
 * through loadMore.
 */
package com.lanbedor.logistics.truck.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.activity.AgreementAty;
import com.lanbedor.logistics.truck.adapter.BaseListViewAdapter;
import com.lanbedor.logistics.truck.holder.BaseHolder;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.LoadingView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 所有带ListView的Pager
 *
 */
public abstract class BaseListPager<T> extends BasePager {

	public View $view;
	/**
	 * Simple class name of the concrete pager. It is the preference key removed on refresh or on
	 * empty results, and it is compared against names to pick page-specific behaviour.
	 */
	public String SP_TAG = getClass().getSimpleName();//变量名不要和方法名相同
	public String SP_TAG_LAST_MODIFY = SP_TAG + "_lastModify";
	public PullToRefreshListView mListView;
	/**
	 * mDatas is the list that is shown. On the first load it becomes the very list parseJson
	 * returned; later pages are appended to it, and a reset clears it in place.
	 */
	public List<T> mDatas;
	public List<T> mDatasMore;
	public FrameLayout flSearch;
	/**
	 * Current page: requestData resets it to 1 and loadMore advances it, rolling it back on
	 * failure.
	 */
	public int pageNumber = 1;
	public int pageSize = 10;
	public VolleyTools mVolleyTools;
	public LoadingView mLoadingView;
	public Gson gson;
	public HashMap<String, Object> params;
	public BaseListViewAdapter<T> adapter = null;
	public LinearLayout llGoodsEmpty;
	private LinearLayout llBreakContract;
	
	public BaseListPager(Context context) {
		super(context);
	}

	@Override
	public void init() {
		gson = new Gson();
		params = new HashMap<String, Object>();
		// 记得构造传递标志过去
		mVolleyTools = new VolleyTools(context, getClass().getSimpleName());
		// 设置cusHearder
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("sign", SPUtils.getToken(context));
		headers.put("account", SPUtils.getMark(context));
		mVolleyTools.setCusHearders(headers);
		// On a failed request, a running pull-to-refresh animation is ended two seconds later and
		// the loading view switches to failure mode.
		mVolleyTools.setFailCallback(new VolleyTools.FailCallBack() {
			@Override
			public void failCallback() {
				if (mListView.isRefreshing()) {
					UIUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 2000);
				}
				mLoadingView.showLoadView(Constant.LOAD_FAIL_MODE);
			}
		});
	}

	@Override
	public View initView() {
		LogUtils.i(SP_TAG + " initView");
		$view = View.inflate(context, R.layout.fmt_base_ll, null);
		mListView = (PullToRefreshListView) $view.findViewById(R.id.listView);
		flSearch = (FrameLayout) $view.findViewById(R.id.flSearch);
		FrameLayout flAddLoadView = (FrameLayout) $view.findViewById(R.id.flAddLoadView);
		mLoadingView = new LoadingView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLoadingView.getLoadView().setLayoutParams(lp);
		flAddLoadView.addView(mLoadingView.getLoadView());
		mLoadingView.setLoadingCallback(new LoadingView.LoadingCallback() {
			@Override
			public void reLoad() {
				BaseListPager.this.reLoad();
			}
		});
		// mVolleyTools comes from init, so init must have run before initView.
		mVolleyTools.setLoadView(mLoadingView);
		
		llGoodsEmpty = (LinearLayout) $view.findViewById(R.id.llGoodsEmpty);
		$view.findViewById(R.id.btnShowAllGoods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看全部货源
				UIUtils.sendMsg("GoodsPager", 1);
			}
		});
		$view.findViewById(R.id.btnShowTruckInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 车辆不完备，前往添加信息
				go2TruckInfoAty();
			}
			
		});
		
		llBreakContract = (LinearLayout) $view.findViewById(R.id.llBreakContract);
		$view.findViewById(R.id.btnShowContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看合同
				Intent intent = new Intent(context, AgreementAty.class);
				context.startActivity(intent);
			}
		});
		
		$view.findViewById(R.id.btnShowOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 订单页（前往order页）
				UIUtils.sendMsg("MainAty", Constant.ACTION_GOTO_ORDER);
			}
		});
		
		// 模块一：添加搜索栏
		View searchBar = initSearchBar();
		// Subclasses that return no search bar leave flSearch empty.
		if (searchBar != null) {
			flSearch.addView(searchBar);
		}
		// 需要刷新和加载监听
		initListener();
		return $view;
	}

	/**
	 * 货源管理中，车辆信息不完备，补全车辆信息
	 */
	protected void go2TruckInfoAty() {
	}
	
	/**
	 * 模块一：搜索栏
	 * @return
	 */
	public View initSearchBar() {
		return null;
	}

	@Override
	public void initData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// 货源有个校验
		if("GoodsRecoPager".equals(getClass().getSimpleName())||"GoodsAllPager".equals(getClass().getSimpleName())){
			params.clear();
			params.put("id", SPUtils.getUserId(context));
			mVolleyTools.sendRequest(Constant.CHECK_CREDIT,params,new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if(code==Constant.LOAD_SUCCESS_CODE){
					requestData();
					llBreakContract.setVisibility(View.GONE);
					}
					else if(code==201){
						llBreakContract.setVisibility(View.VISIBLE);
						if (mListView.isRefreshing()) {
							mListView.onRefreshComplete();
						}
					}
				}
			});
		}
		// 其他页面
		else{
			requestData();
		}
	}

	private void requestData() {
		// A full reload sets the page number back to 1 and empties the list right away; the
		// request uses getParams() exactly as the subclass returns it.
		pageNumber = 1;
		if (mDatas != null) {
			mDatas.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		mVolleyTools.requestData(getUrl(), getParams(), new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					// 防止修改数据的时候，列表停留在当前页。
					if (mDatas != null) {
						mDatas.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
					parseJson$setData(result);

					// 取消刷新
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * 数据的转换
	 * @param json
	 */
	public void parseJson$setData(String json) {
		// 解析数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		mDatasMore = parseJson(json);
		// The toast appears only when a later page, not page 1, comes back empty; an empty first
		// page falls through to the empty-state branch below.
		if ((mDatasMore == null || mDatasMore.size() == 0) && pageNumber != 1) {
			UIUtils.showToastSafe("没有更多数据", Toast.LENGTH_SHORT);
		}
		if (mDatas == null) {
			mDatas = mDatasMore;
		} else {
			mDatas.addAll(mDatasMore);
		}
		// 没数据也需要通知
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 是否有数据
		if (mDatas == null || mDatas.size() == 0) {
			// With nothing to show, the SP_TAG preference is removed. GoodsRecoPager shows its own
			// empty panel; other pages show the loading view's empty mode with the subclass's
			// message and image.
			SPUtils.remove(context, SP_TAG);
			if(getClass().getSimpleName().equals("GoodsRecoPager")){
				llGoodsEmpty.setVisibility(View.VISIBLE);
			}else {
				llGoodsEmpty.setVisibility(View.GONE);
				mLoadingView.showLoadView(Constant.LOAD_EMPTY_MODE, false);
				mLoadingView.setLoadResultMsg(getEmptyViewMsg(), 1);
				mLoadingView.setLoadResultImg(getEmptyViewImg(), 1);
			}
		} else {
			// 设置adapter
			if (adapter == null) {
				adapter = getAdapter(mDatas);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if(getClass().getSimpleName().equals("GoodsRecoPager")){
				llGoodsEmpty.setVisibility(View.GONE);
			}else {
				mLoadingView.showLoadView(Constant.LOAD_SUCCESS_MODE, false);
			}
		}
	}

	/**
	 * 空数据使用的图片
	 * @return
	 */
	public abstract int getEmptyViewImg();

	/**
	 * 空数据使用的文字
	 * @return
	 */
	public abstract String getEmptyViewMsg();

	public abstract List<T> parseJson(String json);

	public abstract HashMap<String, Object> getParams();

	public abstract String getUrl();

	/**
	 * 获取定制的holder
	 * @return
	 */
	public abstract BaseHolder<T> getCustomHolder();

	/**
	 * Adapter whose getHolder returns a new holder from getCustomHolder on each call.
	 */
	public BaseListViewAdapter<T> getAdapter(final List<T> mDatas) {
		return new BaseListViewAdapter<T>(mDatas) {
			@Override
			public BaseHolder<T> getHolder() {
				return getCustomHolder();
			}
		};
	}

	public void setLoadResultMsg(String msg, int mode) {
		mLoadingView.setLoadResultMsg(msg, mode);
	}

	public void setLoadResultImg(int resId, int mode) {
		mLoadingView.setLoadResultImg(resId, mode);
	}

	public void reLoad() {
		initData();
	}

	/**
	 * ListView的刷新和加载监听
	 */
	private void initListener() {
		// BOTH mode enables pull-down, which refreshes, and pull-up, which loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts its header row at position 0, so the first data
				// row, at position 1, maps to index 0.
				go2Detail(position - 1);
			}
		});
	}

	public abstract void go2Detail(int position);

	/**
	 * 刷新时调用
	 * 
	 * 1、清空缓存2、重新加载
	 */
	public void refreshData() {
		// Drops the cached entry under SP_TAG before reloading from page 1.
		SPUtils.remove(context, SP_TAG);
		initData();// 重新加载数据
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		// The page number advances before the request. After page 1, for example, pull-up asks for
		// pageNo 2, and a non-success code rolls it back to 1 so the next pull-up retries page 2.
		pageNumber++;
		HashMap<String, Object> params = getParams();
		// 在后面追加效果不显著，需要先去除再添加。
		params.remove("pageNo");
		params.put("pageNo", pageNumber);
		mVolleyTools.requestData(getUrl(), params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					parseJson$setData(result);
					mListView.onRefreshComplete();
				} else {
					pageNumber--;
				}
			}
		});

	}

}
