/*
 * Static screen that shows the breach agreement layout with a title and a visible back button.
 */
package com.lanbedor.logistics.truck.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;

public class AgreementAty extends BaseAty{
	@Override
	protected void initRootView() {
		setContentView(R.layout.aty_agreement);
		((TextView) findViewById(R.id.tv_titlebar_title)).setText("违约协议");
		ImageButton ibBack = (ImageButton) findViewById(R.id.ib_titlebar_back);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping back behaves like the system back key, closing this screen.
				onBackPressed();
			}
		});
	}
}
