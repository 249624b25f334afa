/*
 * Shows the profile passed in the launching intent and lets the user change the name and the head
 * picture. The title bar's right button either enters edit mode or, once editable, validates the
 * name and saves the profile. A picture taken or picked comes back through onActivityResult to
 * CropHelper, which reaches onPhotoCropped. There the image is saved locally, shown, and uploaded
 * to the picture server with a token fetched when needed. The editable flag is the shared state
 * that decides what the right button and a back press do.
 */
package com.lanbedor.logistics.truck.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.entity.UserInfoEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.CropHandler;
import com.lanbedor.logistics.truck.utils.CropHelper;
import com.lanbedor.logistics.truck.utils.CropParams;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomAlertDialog;
import com.lanbedor.logistics.truck.view.CustomPhotoDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 修改个人资料页面
 */
public class UserInfoAty extends BaseLoadAty implements CropHandler {
	private ImageView ivHeadView;
	private ImageButton ivEditable;
	private TextView tvUserType, tvMobile;
	private EditText etName;
	/**
	 * Profile received under the "user" extra. Apart from the name, its fields are sent back
	 * unchanged on save.
	 */
	private UserInfoEntity bean;
	private boolean editable = false;// 标识当前是否处于编辑状态
	private ImageEntity entity;// 保存头像的本地路径及上传后返回的图片地址
	/**
	 * Upload token for the picture server. It is fetched in initData and fetched again in
	 * uploadPic if it is still empty.
	 */
	private String token;
	private String name;
	private BitmapUtils bitmapUtils;
	private HttpUtils mHttpUtils;// 用来上传图片到第三方图片服务器
	/**
	 * Created in initData. Its uri is the camera output, the source decoded and saved in
	 * onPhotoCropped, and the cache file cleared in onDestroy.
	 */
	private CropParams mCropParams;
	/**
	 * Suffix for the saved crop file, incremented on each crop so names run truckimg1, then
	 * truckimg2, and so on.
	 */
	private int imgFlag = 1;
	
	@Override
	public View initView() {
		setTitleText("个人资料");
		setBackBtn(View.VISIBLE);
		setRightBtn("编辑", View.VISIBLE);
		View root = View.inflate(this, R.layout.aty_userinfo, null);
		findViews(root);
		return root;
	}

	@SuppressWarnings("deprecation")
	private void findViews(View root) {
		ivHeadView = (ImageView) root.findViewById(R.id.ivHeadView);
		ivEditable = (ImageButton) root.findViewById(R.id.ivEditable);
		tvUserType = (TextView) root.findViewById(R.id.tvUserType);
		etName = (EditText) root.findViewById(R.id.etName);
		tvMobile = (TextView) root.findViewById(R.id.tvMobile);
	}

	@Override
	public void initData() {
		mCropParams = new CropParams();
		// 取第三方图片服务器的token
		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int errCode, String result) {
					if (errCode == Constant.LOAD_SUCCESS_CODE) {
						token = result;
					}
				}
			});
		}
		bean = (UserInfoEntity) getIntent().getExtras().getSerializable("user");
		if (bean != null && !TextUtils.isEmpty(bean.name)) {
			etName.setText(bean.name);
		}
		// Only types 2 and 3 set a label. Any other type keeps the layout's default text.
		if (bean.type == 2) {
			tvUserType.setText("公司");
		} else if (bean.type == 3) {
			tvUserType.setText("司机");
		}
		tvMobile.setText(bean.phone);
		// Created once, with the same placeholder used for loading and for failure.
		if (bitmapUtils == null) {
			bitmapUtils = initBitmapUtils(this, R.drawable.head_quare, R.drawable.head_quare);
		}
		bitmapUtils.display(ivHeadView, bean.img);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void rightBtn() {
		// The first tap enters edit mode and later taps save. Edit mode is left only when the save
		// request succeeds, in submit's callback.
		if (editable) {
			submitInfo();
		} else {
			editable = true;
			etName.setEnabled(true);
			changeRightBtnText("保存");
			ivEditable.setVisibility(View.VISIBLE);
			tvMobile.setTextColor(UIUtils.getColor(R.color.gray_no_important_text));
			tvUserType.setTextColor(UIUtils.getColor(R.color.gray_no_important_text));
			// The head picture is clickable only in edit mode. The success callback in submit
			// removes this listener.
			ivHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showChoosePicDialog();
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	protected void showChoosePicDialog() {
		// A new entity for each dialog drops the URL of any earlier upload, so submit sends only a
		// picture chosen in this round.
		entity = new ImageEntity();
		CustomPhotoDialog dialog = new CustomPhotoDialog(this);
		dialog.show();
		dialog.setCustomOnClickListener(new CustomPhotoDialog.CustomPhotoDialogListener() {
			@Override
			public void onClick(int index) {
				switch (index) {
				case CustomPhotoDialog.PHOTO:
					startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri),
							CropHelper.REQUEST_CAMERA);
					break;
				case CustomPhotoDialog.CHOICE_PHOTO:
					startActivityForResult(CropHelper.buildGalleryIntent(mCropParams),
							CropHelper.REQUEST_GALLERY);
					break;
				}
			}
		});
	}

	// 拍照或选图后返回该方法
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes this activity, as the CropHandler, to CropHelper along with the raw result. The
		// finished crop arrives in onPhotoCropped below.
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	public void submitInfo() {
		if (bean != null) {
			name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(getApplicationContext(), "姓名为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!name.matches("[\\u4E00-\\u9FA5A-Za-z]+[\\u2022]?[\\u4E00-\\u9FA5A-Za-z]+$")) {
				Toast.makeText(getApplicationContext(), "姓名格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
			submit();
		}
	}

	/**
	 * Sends the whole profile: id, address and phone come from the stored bean next to the new
	 * name. idCard, img and driverLicense are added only when present.
	 */
	private void submit() {
		params.clear();
		params.put("id", bean.id);
		params.put("name", name);
		params.put("address", bean.address);
		params.put("phone", bean.phone);
		if (bean.idCard != null) {
			params.put("idCard", bean.idCard);
		}
		if (entity != null) {
			// img is left out until an upload has stored a URL in entity.
			if (!TextUtils.isEmpty(entity.getUrl())) {
				params.put("img", entity.getUrl());
			}
		}
		if (bean.driverLicense != null) {
			params.put("driverLicense", bean.driverLicense);
		}
		mVolleyTools.submitData(Constant.UPDATE_DRIVER_INFO, params,
				new VolleyTools.VolleyCallback() {
					@SuppressWarnings("deprecation")
					@Override
					public void callback(int errCode, String result) {
						// On a failed save the page stays in edit mode, so the user can tap save
						// again.
						if (errCode == Constant.LOAD_SUCCESS_CODE) {
							editable = false;
							etName.setEnabled(false);
							changeRightBtnText("编辑");
							ivEditable.setVisibility(View.GONE);
							tvMobile.setTextColor(UIUtils.getColor(R.color.black_important_text));
							tvUserType.setTextColor(UIUtils.getColor(R.color.black_important_text));
							ivHeadView.setOnClickListener(null);
						}
					}
				});
	}

	/** 
	 * 点击返回按钮时的操作
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// With unsaved edits, a dialog asks first. "继续编辑" does nothing and leaves the page open,
		// while "退出" finishes without the refresh message sent below.
		if (editable) {
			new CustomAlertDialog(UserInfoAty.this).builder()
					.setTitleText("您还有未保存的信息").setMsgText("确定要退出吗？")
					.setPositiveButton("继续编辑", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).setNegativeButton("退出", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserInfoAty.this.finish();
						}
					}).show();
		} else {
			super.onBackPressed();
			// Tells MainAty to refresh the user center after leaving normally.
			UIUtils.sendMsg("MainAty", Constant.ACTION_REFRESH_USER_CENTER);
		}
	}

	@Override
	public void backBtn() {
		onBackPressed();
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// Saves the crop under a new name and shows it at once, before the upload finishes. entity
		// was created in showChoosePicDialog.
		entity.setLocalUrl(CropHelper.saveImg2SD(UserInfoAty.this, mCropParams.uri, "truckimg" + (imgFlag++)));
		ivHeadView.setImageBitmap(CropHelper.decodeUriAsBitmap(UserInfoAty.this, mCropParams.uri));
		uploadPic(entity);
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}

	/** 
	 * 上传图片
	 */
	private void uploadPic(final ImageEntity entity) {
		// Without a token, one is fetched first and the upload starts from its success callback.
		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int errCode, String result) {
					if (errCode == Constant.LOAD_SUCCESS_CODE) {
						token = result;
						uploadRequest(entity);
					} else {
						UIUtils.showToastSafe("上传图片失败,token为空");
					}
				}
			});
		} else {
			uploadRequest(entity);
		}
	}
	
	private void uploadRequest(final ImageEntity entity) {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		// Nothing is sent when saving the crop produced no local path.
		if (!TextUtils.isEmpty(entity.getLocalUrl())) {
			RequestParams pParams = new RequestParams();
			pParams.addBodyParameter("uploadToken", token);
			pParams.addBodyParameter("file", new File(entity.getLocalUrl()));
			mHttpUtils.send(HttpRequest.HttpMethod.POST, Constant.UPLOAD_PIC, pParams, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("response=" + responseInfo.toString());
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// The public URL is the fixed prefix plus the "key" from the response.
						// submit later sends it as img.
						entity.setUrl(Constant.PIC_URL_START + obj.optString("key"));
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.showToastSafe("上传图片失败");
						bitmapUtils.display(ivHeadView, bean.img);// 还原为已保存的头像
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.w(error.getExceptionCode() + " : " + msg);
					UIUtils.showToastSafe("上传图片失败");
					bitmapUtils.display(ivHeadView, bean.img);// 还原为已保存的头像
				}
			});
		}
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		if (getCropParams() != null) {
			// Removes the cached crop file behind the camera uri before the activity is destroyed.
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}
}
