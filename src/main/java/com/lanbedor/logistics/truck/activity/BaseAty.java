/*
 * Base class for every screen, tracking live instances in a shared static list and the resumed one
 * in a static field. onCreate fixes the setup order for subclasses: init, then initRootView, then
 * initData. The static helpers read that shared list to finish screens in bulk, find the newest
 * one or check whether a screen of a given class is open.
 */
package com.lanbedor.logistics.truck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * activity基类
 */
public abstract class BaseAty extends FragmentActivity {

	/**
	 * Non-null only between onResume and onPause, so it is null while every screen is paused.
	 */
	private static BaseAty mForegroundActivity = null;
	/**
	 * Instances in creation order: added in onCreate and removed in onDestroy, so the last element
	 * is the most recently created screen still alive.
	 */
	private static final List<BaseAty> mActivities = new LinkedList<BaseAty>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which is why it comes before initRootView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivities.add(this);
		init();
		initRootView();
		initData();
	}

	@Override
	protected void onDestroy() {
		mActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mForegroundActivity = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared on pause; getForegroundActivity therefore returns null while switching screens.
		mForegroundActivity = null;
		super.onPause();
	}

	/**
	 * 初始化、获取参数
	 */
	protected void init() {
	}

	/**
	 * 初始化rootView,包括：setContentView,View初始化,控件的初始化,
	 */
	protected abstract void initRootView();

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}

	/**
	 * 界面跳转
	 * 
	 * @param clazz
	 */
	public void jump(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * 销毁所有的界面
	 */
	public static void finishAll() {
		List<BaseAty> copy;
		// A snapshot is iterated so the list can change during the loop without disturbing it.
		synchronized (mActivities) {
			copy = new ArrayList<BaseAty>(mActivities);
		}
		for (BaseAty activity : copy) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有界面，除去指定的界面
	 * 
	 * @param exceptClassName
	 *            指定的Activity名称
	 */
	public static void finishAll(String exceptClassName) {
		List<BaseAty> copy;
		synchronized (mActivities) {
			copy = new ArrayList<BaseAty>(mActivities);
		}
		for (BaseAty activity : copy) {
			// Matches by simple class name only, so every instance of the excepted class is kept
			// open.
			if (!activity.getClass().getSimpleName().equals(exceptClassName))
				activity.finish();
		}
	}

	/**
	 * 界面栈中是否存在界面实例
	 * 
	 * @return
	 */
	public static boolean hasActivity() {
		return mActivities.size() > 0;
	}

	/**
	 * 获取最顶层前台activity
	 * 
	 * @return
	 */
	public static BaseAty getForegroundActivity() {
		return mForegroundActivity;
	}

	/**
	 * 获取当前界面实例
	 * 
	 * @return
	 */
	public static BaseAty getCurrentActivity() {
		List<BaseAty> copy;
		synchronized (mActivities) {
			copy = new ArrayList<BaseAty>(mActivities);
		}
		// Returns the newest tracked screen, or null when none is alive.
		return copy.size() > 0 ? copy.get(copy.size() - 1) : null;
	}

	/**
	 * 根据类名，获取该Activity是否存在
	 * 
	 * @param simpleName
	 * @return
	 */
	public static boolean isAtyExists(String simpleName) {
		for (BaseAty aty : mActivities) {
			if (aty.getClass().getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}

	/** 退出应用程序 */
	public void exitApp() {
		// 结束所有的Activity
		finishAll();
		// Ends the process right after the finish requests, without waiting for the screens to be
		// destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
