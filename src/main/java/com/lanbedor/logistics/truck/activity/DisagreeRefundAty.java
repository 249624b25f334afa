/*
 * Screen for refusing a refund request. It takes a reason and up to three evidence images. Each
 * picked or captured image is cropped, saved, shown in the grid and uploaded at once with an
 * upload token fetched from the server. The resulting URLs are collected for the final submission.
 * A Handler receives grid events from the adapter: 1 deletes an image, 2 opens it full screen, 3
 * starts picking a new one. A placeholder "add" tile, imgAdd, is kept as the last grid item while
 * fewer than three images are present.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.adapter.GvAdapter;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.CropHandler;
import com.lanbedor.logistics.truck.utils.CropHelper;
import com.lanbedor.logistics.truck.utils.CropParams;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomPhotoDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DisagreeRefundAty extends BaseLoadAty implements CropHandler{
/**
 * Increments per cropped image to give each saved file a distinct name.
 */
private int imgFlag = 1;
	private EditText etReason;
	private GridView gv;
	private GvAdapter adapter;
	
	private CropParams mCropParams;
	private List<ImageEntity> imgs;
	private List<String> imageUrls;
	private HttpUtils mHttpUtils;
	private String token;
	/**
	 * entity is the image currently being added or acted on; imgAdd is the single placeholder tile
	 * object.
	 */
	private ImageEntity entity, imgAdd;

	private long orderRefundId;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 删除图片
				entity = (ImageEntity) msg.obj;
				// The placeholder is taken out first so it can be appended again at the end and
				// never appear twice.
				if (imgs.contains(imgAdd)) {
					imgs.remove(imgAdd);
				}
				imgs.remove(entity);
				if (imageUrls != null && !TextUtils.isEmpty(entity.getUrl())
						&& imageUrls.contains(entity.getUrl())) {
					imageUrls.remove(entity.getUrl());
				}
				if (imgs.size() < 6) {
					if (imgAdd == null) {
						imgAdd = new ImageEntity();
						imgAdd.setAdd(true);
					}
					imgs.add(imgAdd);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:// 查看图片
				entity = (ImageEntity) msg.obj;
				Intent in = new Intent(DisagreeRefundAty.this, ShowPicAty.class);
				in.putExtra("img", entity);
				startActivity(in);
				break;
			case 3:// 添加图片
				// A fresh entity is prepared here and filled in by onPhotoCropped once the crop
				// completes.
				entity = new ImageEntity();
				showPickDialog();
				break;
			}
		}
	};
	private boolean isEditable = true;
	
	@Override
	public View initView() {
		setTitleText("拒绝退款");
		setBackBtn(View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_refused_refund, null);
		etReason = (EditText) view.findViewById(R.id.etReason);
		gv = (GridView) view.findViewById(R.id.gvImgReason);
		return view;
	}

	@Override
	public void initData() {
		mCropParams = new CropParams();
		// The caller must pass orderRefundId as a long extra.
		orderRefundId = (Long) getIntent().getExtras().get("orderRefundId");
		// 获取上传Token
		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.submitData(Constant.GET_TOKEN,
					params, new VolleyTools.VolleyCallback() {

						@Override
						public void callback(int code, String result) {
							if (code == Constant.LOAD_SUCCESS_CODE) {
								token = result;
							}
						}
					});
		}
		if (imgs == null) {// 重新加载时沿用已选的图片，adapter显示的也是这个列表
			imgs = new ArrayList<ImageEntity>();
		}
		// On the first call imgAdd is null and imgs is empty, so contains returns false and a
		// placeholder is created and added.
		if (imgs.size() < 3 && !imgs.contains(imgAdd)) {// 最多三张
			imgAdd = new ImageEntity();
			imgAdd.setAdd(true);
			imgs.add(imgAdd);
		}
		// On reload the existing adapter is kept and refreshed, because it already shows the imgs
		// list.
		if (adapter == null) {
			adapter = new GvAdapter(this, imgs, handler,isEditable);
			gv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The View argument is unused.
	 */
	public void btnDisagree(View v) {
		String reason = etReason.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			Toast.makeText(getApplicationContext(), "请填写退款理由",
					Toast.LENGTH_SHORT).show();
		} else {
			params.clear();
			params.put("orderRefundId", orderRefundId);
			// Only non-empty URLs are sent; failed uploads leave an empty string in imageUrls,
			// which is skipped here.
			if (imageUrls != null && imageUrls.size() > 0) {
				JSONArray urls  = new JSONArray();
				for (String url : imageUrls) {
					if(!TextUtils.isEmpty(url)){
						urls.put(url);
					}
				}
				params.put("imgs", urls);
			}
			params.put("reason", reason);
			mVolleyTools.submitData(Constant.REFUSED_REFUND,
					params, new VolleyTools.VolleyCallback() {

						@Override
						public void callback(int code, String result) {
							if (code == Constant.LOAD_SUCCESS_CODE) {
								// Reports result code 998 to the calling screen before closing.
								setResult(998);
								finish();
							}
						}
					});
		}
	}

	public void showPickDialog() {
		CustomPhotoDialog customPhotoDialog = new CustomPhotoDialog(this);
		customPhotoDialog.show();
		customPhotoDialog
				.setCustomOnClickListener(new CustomPhotoDialog.CustomPhotoDialogListener() {

					@Override
					public void onClick(int choice) {
						switch (choice) {
						case CustomPhotoDialog.PHOTO:
							Intent intent = CropHelper
									.buildCaptureIntent(mCropParams.uri);
							startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
							break;
						case CustomPhotoDialog.CHOICE_PHOTO:
							startActivityForResult(
									CropHelper.buildGalleryIntent(mCropParams),
									CropHelper.REQUEST_GALLERY);
							break;
						case CustomPhotoDialog.CANCEL:
							// Dismissing the dialog restores the placeholder if it was taken away
							// and there is still room.
							if (imgs.size() < 3 && !imgs.contains(imgAdd)) {
								imgs.add(imgAdd);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CropHelper handles the request codes; cancellation is handled below separately.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		// Cancelling the camera or gallery restores the placeholder tile.
		if (resultCode == RESULT_CANCELED && imgs.size() < 3
				&& !imgs.contains(imgAdd)) {
			imgs.add(imgAdd);
			adapter.notifyDataSetChanged();
		}
	}

		@Override
		public void onPhotoCropped(Uri uri) {
			// Saves the image from mCropParams.uri, not the uri argument, as truckimg1, truckimg2
			// and so on.
			String path = CropHelper.saveImg2SD(this, mCropParams.uri,"truckimg"+(imgFlag++));
			if (imgs.contains(imgAdd)) {
				imgs.remove(imgAdd);
			}
			entity.setLocalUrl(path);
			imgs.add(entity);
			// Example: [A, +] becomes [A, new, +]; [A, B, +] becomes [A, B, new] with no
			// placeholder because three images is the limit.
			if (imgs.size() < 3 && !imgs.contains(imgAdd)) {
				imgs.add(imgAdd);
			}
			adapter.notifyDataSetChanged();
			uploadPic(entity);
		}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	private void uploadPic(final ImageEntity entity){
		// Token missing, for example if the prefetch has not finished: fetch it, then upload; if
		// the fetch fails, upload is skipped.
		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN,
					params, new VolleyTools.VolleyCallback() {

						@Override
						public void callback(int code, String result) {
							if (code == Constant.LOAD_SUCCESS_CODE) {
								token = result;
								uploadRequest(entity);
							}else {
								UIUtils.showToastSafe("上传图片失败,token为空");//获取token失败，不再进行上传流程
							}
						}
					});
		} else {
			uploadRequest(entity);
		}
	}
	private void uploadRequest(final ImageEntity entity){
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		// Entities without a local file path are never uploaded.
		if (!TextUtils.isEmpty(entity.getLocalUrl())) {
			RequestParams picParams = new RequestParams();
			picParams.addBodyParameter("uploadToken", token);
			picParams.addBodyParameter("file", new File(entity.getLocalUrl()));
			if (imageUrls == null) {
				imageUrls = new ArrayList<String>();
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					Constant.UPLOAD_PIC, picParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								// An image deleted while its upload was running is still given a
								// URL but is not added to the submission list.
								if (imgs.contains(entity)) {// 上传完成前已删除的图片不提交
									imageUrls.add(Constant.PIC_URL_START
											+ obj.optString("key"));
								}
								// The URL is stored on the entity so deleting it later also
								// removes it from imageUrls.
								entity.setUrl(Constant.PIC_URL_START
										+ obj.optString("key"));
							} catch (JSONException e) {
								e.printStackTrace();
								UIUtils.showToastSafe("上传图片失败");
								// A response that cannot be parsed is handled like a delete,
								// removing the image from the grid.
								handler.obtainMessage(1, entity).sendToTarget();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.w(error.getExceptionCode() + " : " + msg);
							// Adds an empty entry to imageUrls, then removes the image from the
							// grid through the same delete message.
							imageUrls.add("");
							UIUtils.showToastSafe("上传图片失败");
							handler.obtainMessage(1, entity).sendToTarget();
						}
					});
		}

	}

	@Override
	protected void onDestroy() {
		if (getCropParams() != null) {
			// Deletes the cached crop file when the screen is destroyed.
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}
}
