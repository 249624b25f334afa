/*
 * Shows a three-option dialog for taking a photo, choosing one or cancelling; each button reports
 * its constant to the registered listener and then dismisses the dialog. The buttons are wired in
 * onCreate, which runs when the dialog is first shown.
 */
package com.lanbedor.logistics.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbedor.logistics.truck.R;

/**
 * 拍照/选择照片dialog
 */

public class CustomPhotoDialog extends Dialog {
	
	/**
	 * This must be set before any option is tapped, because each click handler calls it without
	 * checking for null.
	 */
	private CustomPhotoDialogListener customOnClickListener;
	/**
	 * Codes passed to CustomPhotoDialogListener.onClick: 0 for the photo button, 1 for choose
	 * photo and 2 for cancel.
	 */
	public static final int PHOTO = 0;
	public static final int CHOICE_PHOTO = 1;
	public static final int CANCEL = 2;

	public CustomPhotoDialog(Context context) {
		super(context, R.style.MyDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choose_pic);
		// A tap outside does not close the dialog, but the back key can still cancel it, and then
		// no listener callback is made.
		this.setCanceledOnTouchOutside(false);
		TextView photo = (TextView) this.findViewById(R.id.photo);
		TextView choicePhoto = (TextView) this.findViewById(R.id.choice_photo);
		TextView cancel = (TextView) this.findViewById(R.id.cancel);
		photo.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customOnClickListener.onClick(PHOTO);
				CustomPhotoDialog.this.dismiss();
			}
		});
		
		choicePhoto.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customOnClickListener.onClick(CHOICE_PHOTO);
				CustomPhotoDialog.this.dismiss();
			}
		});
		
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customOnClickListener.onClick(CANCEL);
				CustomPhotoDialog.this.dismiss();
			}
		});
	}

	public interface CustomPhotoDialogListener {
		public void onClick(int type);
	}

	public void setCustomOnClickListener(
			CustomPhotoDialogListener customOnClickListener) {
		this.customOnClickListener = customOnClickListener;
	}
	
}
