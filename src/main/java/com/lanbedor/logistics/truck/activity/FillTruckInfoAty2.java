/*
 * Screen built on BaseLoadAty whose initView returns null content.
 */
package com.lanbedor.logistics.truck.activity;

import android.view.View;

public class FillTruckInfoAty2 extends BaseLoadAty{

	@Override
	public View initView() {
		return null;
	}
}
