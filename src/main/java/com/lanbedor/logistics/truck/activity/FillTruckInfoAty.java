/*
 * Collects a driver's truck details, up to six truck photos and up to twenty wanted routes, checks
 * them, then posts one JSON request and moves to MainAty on success. init builds a single
 * area-picker popup that every route row reuses; initData loads truck types (falling back to a
 * cached copy), fetches an upload token, seeds the photo grid with an add cell and adds the first
 * route row. Photos move from the grid adapter's handler messages to the pick dialog, then camera
 * or gallery, then CropHelper, then onPhotoCropped, then uploadPic and uploadRequest, which
 * collect remote URLs in imageUrls for submit. The shared params map is cleared before each
 * request that uses it, and the entity field links an add request to the later crop result.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanbedor.common.volleyext.RequestManager;
import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.adapter.GvAdapter;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.entity.TruckTypeEntity;
import com.lanbedor.logistics.truck.entity.W2gEntity;
import com.lanbedor.logistics.truck.pager.ChooseAreaPager;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.CropHandler;
import com.lanbedor.logistics.truck.utils.CropHelper;
import com.lanbedor.logistics.truck.utils.CropParams;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.SystemUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.ViewUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools;
import com.lanbedor.logistics.truck.view.CustomPhotoDialog;
import com.lanbedor.logistics.truck.view.TruckTypeDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler so CropHelper can read mCropParams through getCropParams and deliver the
 * cropped photo to onPhotoCropped; onClick serves the truck type field, the add-route button and
 * the next button.
 */
@SuppressLint("HandlerLeak")
public class FillTruckInfoAty extends BaseLoadAty implements View.OnClickListener,CropHandler {

	/**
	 * Photo grid, backed by imgs through GvAdapter.
	 */
	private GridView gv;
	private GvAdapter adapter;
	private LinearLayout ll_want2go;// 待展示想去的地方
	private ArrayList<W2gEntity> w2gs;// w2g的集合
	/**
	 * Id source for new route entities; it only increases, so ids are not reused after a row is
	 * deleted, and the first row gets 0 because of the post-increment.
	 */
	private int w2gId;
	private TextView btn_want2go;
	/**
	 * Kept as a field so the item listener built inside showTruckTypeDialog can dismiss the same
	 * dialog.
	 */
	private TruckTypeDialog dia;

	/**
	 * One picker serves every route field; each field's click replaces the pager's area callback,
	 * so the chosen area goes to whichever field opened the popup.
	 */
	private ChooseAreaPager pager;
	private PopupWindow pw;
	private View popview;

	private TextView tvTruckType;
	private EditText etPlateNumber;
	private EditText etTruckLength;
	private EditText etTruckWidth;
	private EditText etTruckHeight;
	private EditText etTruckWeight;
	private EditText etLicense;

	private EditText etDriverName;
	private TextView tvPhone;
	private EditText etIdCard;
	/**
	 * These two point only at the most recently inflated row; each row's own entity holds its
	 * views.
	 */
	private TextView tvWantAdd;
	private TextView tvGoAdd;

	private List<ImageEntity> imgs;// 展示图片
	private ImageEntity imgAdd;// 添加图片的占位对象
	private CropParams mCropParams;
	/**
	 * File name suffix for saved crops, incremented per crop so each photo gets its own file:
	 * truckimg1, truckimg2 and so on.
	 */
	private int imgFlag = 1;
	/**
	 * Image being handled: message 3 creates it before the pick dialog opens, and onPhotoCropped
	 * fills and uploads it, so a crop result always lands in the entity from the last add request.
	 */
	private ImageEntity entity;
	/**
	 * Receives messages from GvAdapter, which gets this handler in initData, and from failed
	 * uploads: what 1 removes the image carried in obj, 2 opens it full size in ShowPicAty, 3
	 * starts adding a new one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 刪除
				entity = (ImageEntity) msg.obj;
				// The add cell is taken out and re-appended after the removal, so it always stays
				// last in the grid.
				if (imgs.contains(imgAdd)) {// 删除
					imgs.remove(imgAdd);
				}
				imgs.remove(entity);
				// Removing the URL keeps a deleted photo out of submit; an image still uploading
				// has no URL yet and is filtered in onSuccess instead.
				if (imageUrls != null && !TextUtils.isEmpty(entity.getUrl())&& imageUrls.contains(entity.getUrl())) {
					imageUrls.remove(entity.getUrl());
				}
				// The add cell only comes back while there is room: with six photos and a delete,
				// five remain, so the add cell is appended again.
				if (imgs.size() < 6) {// 添加
					if (imgAdd == null) {
						imgAdd = new ImageEntity();
						imgAdd.setAdd(true);
					}
					imgs.add(imgAdd);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// 显示大图
				entity = (ImageEntity) msg.obj;
				Intent in = new Intent(FillTruckInfoAty.this, ShowPicAty.class);
				in.putExtra("img", entity);
				startActivity(in);
				break;
			case 3:
				// 添加
				entity = new ImageEntity();
				showPickDialog();
				break;
			}
		}
	};

	/**
	 * Stays null until the truck type request succeeds, so tapping the type field before then does
	 * nothing.
	 */
	private List<TruckTypeEntity> truckTypes;
	private long truckTypeId;
	private String truckTypeName;

	private long userId;
	/**
	 * Remote URLs of uploaded photos, in order of upload completion; created lazily in
	 * uploadRequest and may hold empty strings from failed uploads, which submit skips.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Upload token, fetched once in initData and fetched again on demand in uploadPic if still
	 * empty.
	 */
	private String token;

	private boolean isEditable = true;// 图片列表Adapter是否可以编辑默认可编辑
	private HttpUtils mHttpUtils;

	/**
	 * Builds the area picker once per activity; the popup fills the screen and is focusable, and
	 * every dismissal, whatever was chosen, calls pager.callback().
	 */
	@Override
	public void init() {
		super.init();
		RequestManager.init(this);
		pager = new ChooseAreaPager(this);
		pager.initData();
		popview = pager.getRootView();

		pw = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pager.callback();
			}
		});

	}

	// 显示车型的dialog
	private void showTruckTypeDialog(List<TruckTypeEntity> items) {
		// Picking an item stores both the display name and the id; submit detects "not chosen" by
		// comparing the label with the hint text, then sends the id and the name.
		dia = new TruckTypeDialog(this, items)
				.builder()
				.setTitleText("请选择车型")
				.setOnItemClickListener(
						new TruckTypeDialog.ItemClickListener() {
							@Override
							public void onItemClick(String truckType, long id) {
								tvTruckType.setText(truckType);
								truckTypeId = id;
								truckTypeName = truckType;
								dia.dismiss();
							}
						});
		dia.show();
	}

	@Override
	public View initView() {
		setTitleText("车辆信息");
		setBackBtn(View.VISIBLE);
		// initData writes to tvPhone and gv, so it relies on findViews having run here first.
		View view = View.inflate(this, R.layout.aty_fill_truck_info, null);
		findViews(view);
		return view;
	}

	// 找控件
	private void findViews(View view) {
		gv = (GridView) view.findViewById(R.id.gv);
		ll_want2go = (LinearLayout) view.findViewById(R.id.ll_want2go);
		btn_want2go = (TextView) view.findViewById(R.id.btn_want2go);
		btn_want2go.setOnClickListener(this);
		tvTruckType = (TextView) view.findViewById(R.id.tvTruckType);
		tvTruckType.setOnClickListener(this);
		etPlateNumber = (EditText) view.findViewById(R.id.etPlateNumber);
		etTruckLength = (EditText) view.findViewById(R.id.etTruckLength);
		etTruckWidth = (EditText) view.findViewById(R.id.etTruckWidth);
		etTruckHeight = (EditText) view.findViewById(R.id.etTruckHeight);
		etTruckWeight = (EditText) view.findViewById(R.id.etTruckWeight);
		etLicense = (EditText) view.findViewById(R.id.etLicense);
		etDriverName = (EditText) view.findViewById(R.id.etDriverName);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		etIdCard = (EditText) view.findViewById(R.id.etIdCard);
		// The next button has no field; its clicks reach onClick and are told apart by view id.
		view.findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Created here and returned through getCropParams; its uri is the camera target, the
		// source read in onPhotoCropped and the file cleared in onDestroy.
		mCropParams = new CropParams();
		// 获取车型数据
		params.clear();
		// When the reply has entries, the first entry's updateDate and the raw JSON are cached; an
		// empty list is rebuilt from the cached JSON instead, and a failed request leaves
		// truckTypes null.
		params.put("updateDate", SPUtils.getTruckTypeUpdateDate(FillTruckInfoAty.this));

		mVolleyTools.sendRequest(Constant.GET_TRUCK_TYPE, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					Type type = new TypeToken<ArrayList<TruckTypeEntity>>() {
					}.getType();
					truckTypes = gson.fromJson(result, type);
					if (truckTypes != null && truckTypes.size() > 0) {
						SPUtils.saveTruckTypeUpdateDate(FillTruckInfoAty.this, truckTypes.get(0).updateDate);
						SPUtils.saveTruckTypeString(FillTruckInfoAty.this, result);
					} else {
						truckTypes = gson.fromJson(SPUtils.getTruckTypeString(FillTruckInfoAty.this), type);
					}
				}
			}
		});
		
		// Fetched up front so the first photo upload usually finds a token ready.
		if (TextUtils.isEmpty(token)) {
			// 获取上传图片的token
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if (code == Constant.LOAD_SUCCESS_CODE) {
						token = result;
					}
				}
			});
		}

		userId = SPUtils.getUserId(this);
		// The phone number comes from preferences and is shown read-only, but submit still checks
		// it against REG_PHONE.
		tvPhone.setText(SPUtils.getMobile(this));

		// 初始化gv
		imgs = new ArrayList<ImageEntity>();
		// The list is new here, so the grid always starts with only the add cell.
		if (imgs.size() < 6) {
			imgAdd = new ImageEntity();
			imgAdd.setAdd(true);
			imgs.add(imgAdd);
		}
		if (adapter == null) {
			adapter = new GvAdapter(this, imgs, handler, isEditable);

			gv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Adds the first, undeletable route row, so submit always has at least one row to check.
		addW2g();
	}

	/**
	 * The camera writes to mCropParams.uri, and both camera and gallery results come back through
	 * onActivityResult; Cancel re-adds the add cell if there is room and it is missing.
	 */
	public void showPickDialog() {
		CustomPhotoDialog customPhotoDialog = new CustomPhotoDialog(this);
		customPhotoDialog.show();
		customPhotoDialog.setCustomOnClickListener(new CustomPhotoDialog.CustomPhotoDialogListener() {
			@Override
			public void onClick(int choice) {
				switch (choice) {
				case CustomPhotoDialog.PHOTO:
					// 拍照
					Intent takePictureFromCameraIntent = CropHelper.buildCaptureIntent(mCropParams.uri);
					startActivityForResult(takePictureFromCameraIntent, CropHelper.REQUEST_CAMERA);
					break;
				case CustomPhotoDialog.CHOICE_PHOTO:
					// 相册选图
					Intent pickPhotoFromGalleryIntent = CropHelper.buildGalleryIntent(mCropParams);
					startActivityForResult(pickPhotoFromGalleryIntent, CropHelper.REQUEST_GALLERY);
					break;
				case CustomPhotoDialog.CANCEL:
					// 取消
					if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
						imgs.add(imgAdd);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	// 无论图片编辑还是图片裁切执行完成都会返回到这个方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to CropHelper with this activity as the CropHandler.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		// 取消时恢复添加图片的占位
		if (resultCode == RESULT_CANCELED) {
			if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
				imgs.add(imgAdd);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTruckType:
			// 车型
			if (truckTypes != null) {
				showTruckTypeDialog(truckTypes);
			}
			break;
		case R.id.btn_want2go:
			// 想去的地方
			addW2g();
			break;
		case R.id.btn_next:
			// 下一步
			submit();
			break;
		}
	}

	/**
	 * Adds one route row, at most twenty, and refuses while any existing row lacks a source or
	 * destination city; for example, with one row whose destination is blank, tapping add only
	 * shows a toast.
	 */
	private void addW2g() {
		// 设置为最多添加20条期望线路
		if (w2gs == null) {
			w2gs = new ArrayList<W2gEntity>();
		}
		if (w2gs.size() < 20) {
			if (w2gs.size() > 0) {
				for (W2gEntity en : w2gs) {
					if (TextUtils.isEmpty(en.getSrcCity())
							|| TextUtils.isEmpty(en.getDesCity())) {
						Toast.makeText(getApplicationContext(), "请填写完整后再添加", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			final W2gEntity w2gEntity = new W2gEntity(w2gId++);
			final View view = View.inflate(FillTruckInfoAty.this,R.layout.view_want2go, null);
			// Each row is a fixed 50dp tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(50));
			view.setLayoutParams(params);

			// 初始化一条期望线路
			tvWantAdd = (TextView) view.findViewById(R.id.tvWant);
			w2gEntity.setSrc(tvWantAdd);
			// 每个tv设置onClick事件
			w2gEntity.getSrc().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is shown at the bottom, anchored to the parent of the route list.
					pw.showAtLocation((View) (ll_want2go.getParent()),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						@Override
						public void setArea(String province, String city,
								long addressId) {
							// The new id is written first so checkW2g tests the candidate pair; on
							// a duplicate the old id is put back, the text is left as it was and
							// the popup stays open for another choice.
							long temId = w2gEntity.getSrcAddressId();
							w2gEntity.setSrcAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setSrcAddressId(temId);
							} else {
								w2gEntity.getSrc()
										.setText(province + city);
								w2gEntity.setSrcCity(city);
								w2gEntity.setSrcProvince(province);
								pw.dismiss();
							}

						}
					});
				}
			});
			tvGoAdd = (TextView) view.findViewById(R.id.tvGo);
			w2gEntity.setDes(tvGoAdd);
			w2gEntity.getDes().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.showAtLocation((View) (ll_want2go.getParent()),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						@Override
						public void setArea(String province, String city,
								long addressId) {
							// Same sequence as the source field, applied to the destination id.
							long temId = w2gEntity.getDesAddressId();
							w2gEntity.setDesAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setDesAddressId(temId);
							} else {

								w2gEntity.getDes()
										.setText(province + city);
								w2gEntity.setDesCity(city);
								w2gEntity.setDesProvince(province);
								pw.dismiss();
							}
						}
					});
				}
			});
			ImageButton ibDeleteW2g = (ImageButton) view.findViewById(R.id.ibDeleteW2g);
			ibDeleteW2g.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes both the row view and its entity; the ids of other rows are
					// unchanged.
					ViewUtils.removeSelfFromParent(view);
					w2gs.remove(w2gEntity);
				}
			});

			ll_want2go.addView(view);
			w2gs.add(w2gEntity);
			// 如果只有一条 就要隐藏删除按钮
			if (ll_want2go.getChildCount() == 1) {
				ibDeleteW2g.setVisibility(View.INVISIBLE);
			}
		} else {
			UIUtils.showToastSafe("最多添加20条期望线路");
		}
	}

	/**
	 * Returns true when some other entity has the same source and destination ids; equals skips
	 * the entity itself. Example: rows A(1→2) and B(1→5); choosing destination 2 for B makes it
	 * 1→2, which matches A.
	 */
	private boolean checkW2g(W2gEntity en1) {
		boolean isExits = false;
		if (w2gs.size() > 1) {
			for (W2gEntity en : w2gs) {
				if (!en.equals(en1)) {
					if (en.getSrcAddressId() == en1.getSrcAddressId()
							&& en.getDesAddressId() == en1.getDesAddressId()) {
						isExits = true;
						return isExits;
					}
				}
			}
		}
		return isExits;
	}

	// 提交所有数据
	public void submit() {
		// 获取车牌号
		String plateNumber = etPlateNumber.getText().toString().trim();
		if (TextUtils.isEmpty(plateNumber)) {
			Toast.makeText(getApplicationContext(), "车牌号为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!plateNumber.matches(Constant.REG_PLATE_NUMBER)) {
			UIUtils.showToastSafe("车牌号格式错误");
			return;
		}

		// 获取车型
		String truckType = tvTruckType.getText().toString().trim();
		if (truckType.equals("请选择车型")) {
			Toast.makeText(getApplicationContext(), "请选择车型", Toast.LENGTH_SHORT).show();
			return;
		}

		// 车长
		String truckLength = etTruckLength.getText().toString().trim();
		// Optional dimension: text over four characters is rejected first, then anything
		// REG_XIAOSHU rejects, so parseFloat only ever sees text the pattern accepted; last,
		// values of zero or below are refused.
		if (!TextUtils.isEmpty(truckLength)) {
			if (truckLength.length() > 4) {
				UIUtils.showToastSafe("车长必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (!truckLength.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车长必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (Float.parseFloat(truckLength) <= 0) {
				UIUtils.showToastSafe("车长必须大于0");
				return;
			}
		}

		// 车宽
		String truckWidth = etTruckWidth.getText().toString().trim();
		if (!TextUtils.isEmpty(truckWidth)) {
			if (truckWidth.length() > 4) {
				UIUtils.showToastSafe("车宽必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (!truckWidth.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车宽必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (Float.parseFloat(truckWidth) <= 0) {
				UIUtils.showToastSafe("车宽必须大于0");
				return;
			}
		}

		// 车高
		String truckHeight = etTruckHeight.getText().toString().trim();
		if (!TextUtils.isEmpty(truckHeight)) {
			if (truckHeight.length() > 4) {
				UIUtils.showToastSafe("车高必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (!truckHeight.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车高必须小于4位字符，最多只能有一位小数");
				return;
			}
			if (Float.parseFloat(truckHeight) <= 0) {
				UIUtils.showToastSafe("车高必须大于0");
				return;
			}
		}

		// 载重
		String truckWeight = etTruckWeight.getText().toString().trim();
		// Same three checks as the dimensions, except that weight is required.
		if (TextUtils.isEmpty(truckWeight)) {
			Toast.makeText(getApplicationContext(), "载重为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (truckWeight.length() > 4) {
				UIUtils.showToastSafe("载重必须小于4位字符，最多只能有一位小数");
				return;
			} else if (!truckWeight.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("载重必须小于4位字符，最多只能有一位小数");
				return;
			} else if (Float.parseFloat(truckWeight) <= 0) {
				UIUtils.showToastSafe("载重必须大于0");
				return;
			}
		}
		// 行驶证号
		String license = etLicense.getText().toString().trim();
		if (!TextUtils.isEmpty(license)) {
			// The license number is only length-checked, up to 18 characters.
			if (license.length() > 18) {
				UIUtils.showToastSafe("行驶证号最大为18位");
				return;
			}
		}

		// 姓名
		String driverName = etDriverName.getText().toString().trim();
		if (TextUtils.isEmpty(driverName)) {
			Toast.makeText(getApplicationContext(), "司机姓名为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!driverName.matches(Constant.REG_NAME)) {
				UIUtils.showToastSafe("姓名格式错误");
				return;
			}
		}
		// 电话
		String phone = tvPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "联系电话为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!phone.matches(Constant.REG_PHONE)) {
				UIUtils.showToastSafe("电话号码非法");
				return;
			}
		}
		// 身份证号 非必填
		String idCard = etIdCard.getText().toString().trim();
		// The ID card is optional and is checked against REG_IDCARD only when it is filled in.
		if (!TextUtils.isEmpty(idCard)) {
			if (!idCard.matches(Constant.REG_IDCARD)) {
				Toast.makeText(getApplicationContext(), "身份证号不合法", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 检测期望线路
		if (TextUtils.isEmpty(w2gs.get(w2gs.size() - 1).getSrcCity())
				|| TextUtils.isEmpty(w2gs.get(w2gs.size() - 1).getDesCity())) {
			Toast.makeText(getApplicationContext(), "请完善期望流向", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 上传所有数据
		params.clear();
		try {
			JSONObject vehicle = new JSONObject();
			vehicle.put("plateNumber", plateNumber);
			vehicle.put("modelId", truckTypeId);
			vehicle.put("modelName", truckTypeName);
			vehicle.put("driverId", userId);
			// 照片
			if (imageUrls != null && imageUrls.size() > 0) {
				JSONArray truckImgs = new JSONArray();
				for (String url : imageUrls) {
					if (!TextUtils.isEmpty(url)) {
						truckImgs.put(url);
					}
				}
				vehicle.put("imgs", truckImgs);
			}

			if (!TextUtils.isEmpty(license)) {
				vehicle.put("vehicleLicense", license);
			}

			if (!TextUtils.isEmpty(truckLength)) {
				// Dimensions are sent multiplied by 100, for example 12.5 becomes 1250.0; omitted
				// fields are left out of the JSON.
				vehicle.put("longness", Float.parseFloat(truckLength) * 100);
			}

			if (!TextUtils.isEmpty(truckWidth)) {
				vehicle.put("width", Float.parseFloat(truckWidth) * 100);
			}

			if (!TextUtils.isEmpty(truckHeight)) {
				vehicle.put("height", Float.parseFloat(truckHeight) * 100);
			}

			// Weight is always present and is sent multiplied by 1000, for example 1.5 becomes
			// 1500.0.
			vehicle.put("loadCapacity", Float.parseFloat(truckWeight) * 1000);
			params.put("vehicle", vehicle);

			JSONObject driver = new JSONObject();
			driver.put("id", userId);
			if (!TextUtils.isEmpty(idCard)) {
				driver.put("idCard", idCard);
			}
			driver.put("name", driverName);
			driver.put("phone", phone);
			params.put("driver", driver);

			JSONArray transportDirections = new JSONArray();
			for (int i = 0; i < w2gs.size(); i++) {
				JSONObject transportObj = new JSONObject();
				transportObj.put("carrierId", userId);
				transportObj.put("carrierType", 3);
				transportObj.put("fromId", w2gs.get(i).getSrcAddressId());
				// Display names are the province and city joined with no separator, matching the
				// text shown in the row.
				transportObj.put("fromName",w2gs.get(i).getSrcProvince() + w2gs.get(i).getSrcCity());
				transportObj.put("toId", w2gs.get(i).getDesAddressId());
				transportObj.put("toName",w2gs.get(i).getDesProvince() + w2gs.get(i).getDesCity());
				transportDirections.put(transportObj);
			}
			params.put("transportDirections", transportDirections);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// On success the returned id is saved as the truck id and the app moves to MainAty; other
		// codes are not handled in this callback.
		mVolleyTools.submitData(Constant.ADD_TRUCK, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if (code == Constant.LOAD_SUCCESS_CODE) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							long truckId = obj.optLong("id");
							SPUtils.saveTruckId(FillTruckInfoAty.this, truckId);
							jump(MainAty.class);
							finishAll("MainAty");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
	}

	/**
	 * Asks for the account id behind passportId; for type 3 or 2 it stores the unread-message
	 * flag, the mark, the user id and isExit, then goes through jump2Main; any other type shows a
	 * login failure toast. Parse errors are only printed.
	 */
	public void getRealUserId(String passportId) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("passportId", passportId);

		mVolleyTools.submitData(Constant.GET_REAL_ID, map, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {

				try {
					if (code == Constant.LOAD_SUCCESS_CODE) {
						JSONObject jsonObject = new JSONObject(result);
						int realId = jsonObject.getInt("id");
						int type = jsonObject.getInt("type");
						if (type == 3 || type == 2) {// 登录成功
							if (jsonObject.has("msgNum")) {
								int unReadMessageNum = jsonObject.getInt("msgNum");
								// Any count above zero is stored as true, so for example 3 unread
								// messages are kept only as "has messages".
								boolean hasUnreadMsg = unReadMessageNum > 0;
								SPUtils.saveIsHaveMsg(FillTruckInfoAty.this, hasUnreadMsg);
							}

							if (jsonObject.has("mark")) {
								String mark = jsonObject.getString("mark");
								SPUtils.saveMark(FillTruckInfoAty.this, mark);
							}

							SPUtils.saveUserId(FillTruckInfoAty.this, realId);
							SPUtils.putBoolean(FillTruckInfoAty.this, "isExit", true);
							jump2Main();
						} else {
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 跳转到主界面
	private void jump2Main() {
		// With a push registration id, the move to MainAty waits for sendPushId2Server to succeed;
		// without one, it happens at once.
		String rid = JPushInterface.getRegistrationID(this);
		if (!TextUtils.isEmpty(rid)) {
			sendPushId2Server();
		} else {
			jump(MainAty.class);
			finishAll("MainAty");
		}
	}

	// 获取registrationId成功之后 需要调用方法通知服务器
	public void sendPushId2Server() {
		// Sends the push id together with the stored user id and device UUID; the move to MainAty
		// happens only on a success code, so a failed call leaves the user on this screen.
		params.clear();
		params.put("pushId", JPushInterface.getRegistrationID(this));
		params.put("accountId", SPUtils.getUserId(this));
		params.put("loginSystem", 2);
		params.put("deviceType", 2);
		params.put("deviceId", SystemUtils.getUUID(this));
		mVolleyTools.submitData(Constant.SAVE_JPUSH_ID, params, new VolleyTools.VolleyCallback() {
			@Override
			public void callback(int code, String result) {
				if (code == Constant.LOAD_SUCCESS_CODE) {
					jump(MainAty.class);
					finishAll("MainAty");
				}
			}
		});
	}

	@Override
	public void onPhotoCropped(Uri mImageUri) {
		// 保存剪切后的图片并获取本地路径
		String path = CropHelper.saveImg2SD(FillTruckInfoAty.this,mCropParams.uri, "truckimg" + (imgFlag++));
		// 还原需要移除的占位图
		if (imgs.contains(imgAdd)) {
			imgs.remove(imgAdd);
		}
		entity.setLocalUrl(path);
		imgs.add(entity);
		if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
			imgs.add(imgAdd);
		}
		adapter.notifyDataSetChanged();
		uploadPic(entity);
	}

	/**
	 * If the token request fails, the photo stays in the grid with no URL and is not submitted.
	 */
	private void uploadPic(final ImageEntity entity) {
		// 1.先拿到token
		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN, params, new VolleyTools.VolleyCallback() {
				@Override
				public void callback(int code, String result) {
					if (code == Constant.LOAD_SUCCESS_CODE) {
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

	/**
	 * One HttpUtils instance is created lazily and reused for every upload.
	 */
	private void uploadRequest(final ImageEntity entity) {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}

		// 2.进行文件上传
		if (!TextUtils.isEmpty(entity.getLocalUrl())) {
			RequestParams picParams = new RequestParams();
			picParams.addBodyParameter("uploadToken", token);
			picParams.addBodyParameter("file", new File(entity.getLocalUrl()));
			if (imageUrls == null) {
				imageUrls = new ArrayList<String>();
			}

			mHttpUtils.send(HttpRequest.HttpMethod.POST, Constant.UPLOAD_PIC, picParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								// The URL always goes onto the entity but goes into imageUrls only
								// if the image is still in the grid, so a photo deleted during its
								// upload is never submitted.
								if (imgs.contains(entity)) {// 上传完成前已删除的图片不提交
									imageUrls.add(Constant.PIC_URL_START
											+ obj.optString("key"));
								}
								entity.setUrl(Constant.PIC_URL_START
										+ obj.optString("key"));
							} catch (JSONException e) {
								e.printStackTrace();
								UIUtils.showToastSafe("上传图片失败");
								// An unreadable reply is treated like a deletion: message 1
								// removes the photo from the grid.
								handler.obtainMessage(1, entity).sendToTarget();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.w(error.getExceptionCode() + " : " + msg);
							// The empty string added here stays in imageUrls, because message 1
							// finds no URL on the entity to remove, and submit skips it.
							imageUrls.add("");// 添加一个空串占位
							UIUtils.showToastSafe("上传图片失败");
							handler.obtainMessage(1, entity).sendToTarget();
						}
					});
		}
	}

	/**
	 * Nothing is done here; onActivityResult already restores the add cell when the user cancels.
	 */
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

	@Override
	protected void onDestroy() {
		// Deletes the cached crop file at the shared uri before the activity is destroyed.
		if (getCropParams() != null) {
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}
}
