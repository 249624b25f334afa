/*
 * Hosts the five main tabs. A radio group selects the tab, and a pager that does not swipe shows
 * the page built by PagerFactoryMain. Each switch calls initData on that page before showing it. A
 * global callback registered under "MainAty" lets other screens send an action code in a Bundle to
 * refresh a list, jump to orders, reload the user centre or update the message badge. Startup
 * marks isExit false and asks the server for an update URL, and exit needs two back presses within
 * two seconds.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.application.BaseApplication;
import com.lanbedor.logistics.truck.pager.BaseListPager;
import com.lanbedor.logistics.truck.pager.BasePager;
import com.lanbedor.logistics.truck.pager.GoodsPager;
import com.lanbedor.logistics.truck.pager.MsgCenterPager;
import com.lanbedor.logistics.truck.pager.OrdersPager;
import com.lanbedor.logistics.truck.pager.PagerFactoryMain;
import com.lanbedor.logistics.truck.pager.QuotationPager;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.PackageUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.UpdateManager;
import com.lanbedor.logistics.truck.utils.ViewUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.NoScrollViewPager;
import com.jauker.widget.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */

public class MainAty extends BaseLoadAty implements RadioGroup.OnCheckedChangeListener {

    /**
     * waitTime is the double-back window in milliseconds. touchTime starts at 0, so the first
     * press always shows the toast, because the current time minus 0 is at least 2000.
     */
    private long waitTime = 2000;
    private long touchTime = 0;
    private NoScrollViewPager vpMain;
    private RadioGroup rgTabMain;
    private BadgeView badge;
    private TextView tvBadgeTarget;
    private MainPagerAdapter adapter;

    @Override
    protected void onNewIntent(Intent intent) {
        // Flag "通知" selects the message centre, and any other value or no flag selects goods.
        // Checking a tab fires onCheckedChanged, which switches the page. If that tab is already
        // checked, RadioGroup does not fire the listener.
        String flag = intent.getStringExtra("flag");
        if ("通知".equals(flag))
            rgTabMain.check(R.id.rbTabMsgCenter);
        else
            rgTabMain.check(R.id.rbTabGoods);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void init() {
        super.init();
        // Marks the app as in use. LoginAty and the double-back exit set the same key to true.
        SPUtils.putBoolean(this, "isExit", false);
        checkUpdate();//检查更新信息
        addCallback();
    }

    /**
     * 检查更新信息
     */
    public void checkUpdate() {
        params.clear();
        params.put("appVersion", PackageUtils.getVersionName());//app当前版本
        params.put("appType", 2);
        params.put("deviceType", 2);
        mVolleyTools.sendRequest(Constant.CHECK_UPDATE, params, new VolleyTools.VolleyCallback() {
            @Override
            public void callback(int code, String result) {
                if (code == Constant.LOAD_SUCCESS_CODE) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without "url" means no update is offered, so UpdateManager is
                        // created only when a link is present. Parse errors are printed and
                        // otherwise ignored.
                        if (jsonObject.has("url")) {//apk地址下载链接
                            UpdateManager updateManager = new UpdateManager(MainAty.this);
                            String url = jsonObject.getString("url");
                            updateManager.checkUpdate(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }



    @Override
    public View initView() {
        hiddenTitleBar();
        View view = View.inflate(this, R.layout.aty_main, null);
        vpMain = (NoScrollViewPager) view.findViewById(R.id.vpMain);
        rgTabMain = (RadioGroup) view.findViewById(R.id.rgTabMain);
        // The tab is checked before the listener is attached, so this first check does not call
        // switchCurrentPager. initData loads the visible page instead.
        rgTabMain.check(R.id.rbTabGoods);
        rgTabMain.setOnCheckedChangeListener(this);

        tvBadgeTarget = (TextView) view.findViewById(R.id.tvBadgeTarget);
        // A 12dp badge attached to the target text view. Its count of 1 or 0 later encodes whether
        // an unread message exists.
        badge = new BadgeView(this);
        badge.setTargetView(tvBadgeTarget);
        badge.setWidth(UIUtils.dip2px(12));
        badge.setHeight(UIUtils.dip2px(12));
        badge.setBadgeMargin(0,UIUtils.dip2px(2),UIUtils.dip2px(7),0);
        badge.setTextColor(UIUtils.getColor(R.color.red_point));
        return view;
    }

    @Override
    public void initData() {
        // The adapter is created once. Later initData calls only tell the pager its pages may have
        // changed.
        if (adapter == null) {
            adapter = new MainPagerAdapter();
            vpMain.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        PagerFactoryMain.createPager(this, vpMain.getCurrentItem()).initData();
        // Shows or hides the badge from the unread flag stored in preferences, for example by
        // LoginAty.
        setBadge(SPUtils.getIsHaveMsg(this));
    }


    private void addCallback() {
        UIUtils.addGlobalCallBack("MainAty", new BaseApplication.HandlerCallBack() {
            @Override
            public void callBack(Bundle data) {
                int callbackType = data.getInt("action");
                switch (callbackType) {
                    case Constant.ACTION_REFRESH_GOODS_LIST://刷新货源
                        // If goods is already visible, its current inner list refreshes in place.
                        // Otherwise checking the goods tab switches to it, and that switch runs
                        // initData.
                        if(vpMain.getCurrentItem()==PagerFactoryMain.TAB_GOODS) {
                            // The casts rely on the factory returning a GoodsPager for TAB_GOODS
                            // and on each inner page being a BaseListPager. The quotation, order
                            // and message cases refresh even when their tab is not visible.
                            GoodsPager p= (GoodsPager) PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_GOODS);
                            ((BaseListPager)p.getPagerItem(p.viewPager.getCurrentItem())).refreshData();
                        }else{
                            rgTabMain.check(R.id.rbTabGoods);
                        }
                        break;
                    case Constant.ACTION_REFRESH_QUOTE_LIST://刷新报价
                        QuotationPager p2= (QuotationPager) PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_QUOTATION);
                        ((BaseListPager)p2.getPagerItem(p2.viewPager.getCurrentItem())).refreshData();

                        break;
                    case Constant.ACTION_REFRESH_ORDER_LIST://刷新订单
                        OrdersPager p3= (OrdersPager) PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_ORDERS);
                        ((BaseListPager)p3.getPagerItem(p3.viewPager.getCurrentItem())).refreshData();
                        break;
                    case Constant.ACTION_REFRESH_MSG_LIST://刷新消息中心
                        MsgCenterPager p1= (MsgCenterPager) PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_MSG_CENTER);
                        ((BaseListPager)p1.getPagerItem(p1.viewPager.getCurrentItem())).refreshData();
                        break;
                    case Constant.ACTION_REFRESH_MSG_POINT://消息角标
                        setBadge(SPUtils.getIsHaveMsg(MainAty.this));
                        break;
                    // Checking the tab switches to the orders page, then its inner pager is set to
                    // the first item.
                    case Constant.ACTION_GOTO_ORDER://切换到订单页第一项
                        rgTabMain.check(R.id.rbTabOrders);
                        OrdersPager p4= (OrdersPager) PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_ORDERS);
                        p4.viewPager.setCurrentItem(0);
                        break;
                    case Constant.ACTION_REFRESH_USER_CENTER://刷新个人中心
                        PagerFactoryMain.createPager(MainAty.this, PagerFactoryMain.TAB_USER_CENTER).initData();
                        break;
                }
            }
        });
    }

    /**
     * A badge count of 1 means shown. The count changes only when the state differs: true with
     * count 0 sets 1, and false with count 1 sets 0.
     */
    public void setBadge(boolean visable) {
        boolean current = badge.getBadgeCount() == 1;//角标状态
        if (current != visable) {
            badge.setBadgeCount(!visable ? 0 : 1);
        }
    }

    public void switchCurrentPager(int position) {
        // The page's data loads before the pager moves to it.
        PagerFactoryMain.createPager(this, position).initData();
        vpMain.setCurrentItem(position);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 marks an unknown button id, and in that case no switch happens.
        int position = -1;
        switch (checkedId) {
            case R.id.rbTabGoods:
                position = PagerFactoryMain.TAB_GOODS;
                break;
            case R.id.rbTabMsgCenter:
                position = PagerFactoryMain.TAB_MSG_CENTER;
                break;
            case R.id.rbTabQuotation:
                position = PagerFactoryMain.TAB_QUOTATION;
                break;
            case R.id.rbTabOrders:
                position = PagerFactoryMain.TAB_ORDERS;
                break;
            case R.id.rbTabUserCenter:
                position = PagerFactoryMain.TAB_USER_CENTER;
                break;
            default:
                break;
        }
        if (position != -1) {
            switchCurrentPager(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                // Example: a press at 10000 ms with touchTime 0 shows the toast and stores 10000.
                // A press at 11500 is within 2000, so the app exits and isExit is set true. A
                // press at 12500 instead would show the toast again. Returning true stops the
                // default back handling.
                if ((currentTime - touchTime) >= waitTime) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    touchTime = currentTime;
                } else {
                    exitApp();//关闭应用
                    SPUtils.putBoolean(this, "isExit", true);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always exposes five pages, one per tab, and builds each from the factory's page for that
     * position.
     */
    private class MainPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page's view from the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            BasePager basePager = PagerFactoryMain.createPager(MainAty.this, position);
            View rootView = basePager.getRootView();//获取当前页面对象的布局
            // The root view may still be attached from an earlier instantiation. Detaching it
            // first is needed because addView refuses a view that already has a parent.
            if (rootView.getParent() != null) {
                ViewUtils.removeSelfFromParent(rootView);
            }
            container.addView(rootView);
            return rootView;
        }
    }
}
