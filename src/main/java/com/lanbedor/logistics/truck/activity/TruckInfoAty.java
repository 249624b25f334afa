/*
 * Shows a truck's stored vehicle, driver and route data and lets the driver edit and resave it.
 * initData loads the record and the truck-type list, and parseJsonSetData fills the form, the
 * photo grid and the route rows, all of which start locked. The right title button toggles edit
 * mode: the first press unlocks fields and prefetches an upload token, and the second runs submit,
 * which validates every field and posts one request holding vehicle, driver and
 * transportDirections parts. New photos go through the pick dialog, CropHelper and onPhotoCropped,
 * then upload in the background, and the returned URLs are merged into the next submission.
 */
package com.lanbedor.logistics.truck.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedor.logistics.truck.R;
import com.lanbedor.logistics.truck.adapter.GvAdapter;
import com.lanbedor.logistics.truck.entity.ImageEntity;
import com.lanbedor.logistics.truck.entity.TruckEntity;
import com.lanbedor.logistics.truck.entity.TruckEntity.TransportDirections;
import com.lanbedor.logistics.truck.entity.TruckTypeEntity;
import com.lanbedor.logistics.truck.entity.UserInfoEntity;
import com.lanbedor.logistics.truck.entity.W2gEntity;
import com.lanbedor.logistics.truck.pager.ChooseAreaPager;
import com.lanbedor.logistics.truck.utils.Constant;
import com.lanbedor.logistics.truck.utils.CropHandler;
import com.lanbedor.logistics.truck.utils.CropHelper;
import com.lanbedor.logistics.truck.utils.CropParams;
import com.lanbedor.logistics.truck.utils.LogUtils;
import com.lanbedor.logistics.truck.utils.SPUtils;
import com.lanbedor.logistics.truck.utils.UIUtils;
import com.lanbedor.logistics.truck.utils.ViewUtils;
import com.lanbedor.logistics.truck.utils.VolleyTools.VolleyCallback;
import com.lanbedor.logistics.truck.view.CustomPhotoDialog;
import com.lanbedor.logistics.truck.view.CustomPhotoDialog.CustomPhotoDialogListener;
import com.lanbedor.logistics.truck.view.TruckTypeDialog;
import com.lanbedor.logistics.truck.view.TruckTypeDialog.ItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler so CropHelper can hand the cropped photo back through onPhotoCropped and
 * read the shared mCropParams through getCropParams.
 */
@SuppressLint("HandlerLeak")
public class TruckInfoAty extends BaseLoadAty implements OnClickListener,
		CropHandler {

	/**
	 * The full-screen popup and its area pager are created once in init and shared by every route
	 * row; each row rebinds the pager's callback before showing the popup.
	 */
	private View popview;
	private PopupWindow pw;
	private ChooseAreaPager pager;
	/**
	 * Inputs enabled and disabled together when edit mode changes; plate number and phone are not
	 * in this list, so edit mode only recolours them.
	 */
	private List<View> views;
	private EditText etPlateNumber;
	private TextView tvTruckType;
	private EditText etTruckLength;
	private EditText etTruckWidth;
	private EditText etTruckHeight;
	private EditText etTruckWeight;
	private EditText etLicense;
	private EditText etDriverName;
	private TextView tvPhone;
	private EditText etIdCard;
	private GridView gv;
	private LinearLayout ll_want2go;
	private RelativeLayout btn_want2go_rl;
	private TextView btn_want2go;
	/**
	 * Route rows in display order; each entity also holds its row's source and destination
	 * TextViews and delete button, so the list drives both the UI state and the submitted
	 * transportDirections.
	 */
	private List<W2gEntity> w2gs;
	/**
	 * True between the first and second press of the right title button; read by rightBtn, the
	 * truck-type listener and the grid adapter.
	 */
	private boolean isEditable = false;
	/**
	 * Increasing counter that gives every route row, loaded or added, a distinct id for its
	 * W2gEntity.
	 */
	private int w2gId = 0;
	private TextView tvWantAdd;
	private TextView tvGoAdd;
	/**
	 * Grid items: photos followed by at most one add tile, six items at most in total.
	 */
	private List<ImageEntity> imgs;
	private GvAdapter adapter;
	/**
	 * Photo currently being added or acted on; message 3 creates it, onPhotoCropped fills its
	 * local path and uploadPic sends it.
	 */
	private ImageEntity entity;
	/**
	 * The single add-tile entity; the code removes it before changing imgs and re-appends it
	 * afterwards so it always stays last.
	 */
	private ImageEntity imgAdd;
	private List<TruckTypeEntity> truckTypes;
	private CropParams mCropParams;
	private UserInfoEntity userBean;
	private Drawable rightDrawable;
	/**
	 * Upload token, fetched lazily by rightBtn or uploadPic and then reused for every upload.
	 */
	private String token;
	private HttpUtils mHttpUtils;
	/**
	 * Server URLs of photos uploaded in this screen; submit combines them with the photos the
	 * record already had.
	 */
	private ArrayList<String> imageUrls;
	private TruckTypeDialog dia;
	/**
	 * Set only by the truck-type dialog; while truckTypeName is empty, submit falls back to the
	 * model loaded from the server.
	 */
	private long truckTypeId;
	private String truckTypeName;
	/**
	 * Suffix for saved crop files, so each crop gets its own name: truckimg1, truckimg2 and so on.
	 */
	private int imgFlag = 1;
	private TruckEntity truckEntity;

	@Override
	public void init() {
		// views is created here and filled by findViewsAndInitListener, so init has to run before
		// initView.
		super.init();
		// 初始化popwindow
		pager = new ChooseAreaPager(this);
		pager.initData();
		popview = pager.getRootView();
		pw = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Closing the popup, whether by a pick or by tapping outside, is forwarded to the pager
		// through pager.callback().
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				pager.callback();
			}
		});

		views = new ArrayList<View>();

	}

	@Override
	public View initView() {

		setTitleText("车辆信息");
		setBackBtn(View.VISIBLE);
		setRightBtn("编辑", View.VISIBLE);
		View view = View.inflate(this, R.layout.aty_truck_info, null);
		findViewsAndInitListener(view);
		return view;
	}

	/**
	 * Binds the form widgets; length, width, height, weight, license, name and ID card go into
	 * views so rightBtn and submit can toggle them as a group.
	 */
	private void findViewsAndInitListener(View view) {

		etPlateNumber = (EditText) view.findViewById(R.id.etPlateNumber);
		tvTruckType = (TextView) view.findViewById(R.id.tvTruckType);
		etTruckLength = (EditText) view.findViewById(R.id.etTruckLength);
		etTruckWidth = (EditText) view.findViewById(R.id.etTruckWidth);
		etTruckHeight = (EditText) view.findViewById(R.id.etTruckHeight);
		etTruckWeight = (EditText) view.findViewById(R.id.etTruckWeight);
		etLicense = (EditText) view.findViewById(R.id.etLicense);
		etDriverName = (EditText) view.findViewById(R.id.etDriverName);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		etIdCard = (EditText) view.findViewById(R.id.etIdCard);
		views.add(etTruckLength);
		views.add(etTruckWidth);
		views.add(etTruckHeight);
		views.add(etTruckWeight);
		views.add(etLicense);
		views.add(etDriverName);
		views.add(etIdCard);
		gv = (GridView) view.findViewById(R.id.gv);

		ll_want2go = (LinearLayout) view.findViewById(R.id.ll_want2go);
		btn_want2go_rl = (RelativeLayout) view
				.findViewById(R.id.btn_want2go_rl);
		btn_want2go = (TextView) view.findViewById(R.id.btn_want2go);
		btn_want2go.setOnClickListener(this);
		// isEditable is still false here, so the truck-type field starts with no listener and
		// rightBtn attaches one later.
		tvTruckType.setOnClickListener(isEditable ? this : null);

	}

	@Override
	public void initData() {
		mCropParams = new CropParams();
		// The launching Intent must carry a serializable "user" extra; its id becomes driverId,
		// the driver id and carrierId in submit.
		userBean = (UserInfoEntity) getIntent().getExtras().getSerializable(
				"user");
		// params is one shared map, so it is cleared before each request to keep keys from the
		// previous call out.
		params.clear();
		params.put("id", SPUtils.getTruckId(this));
		mVolleyTools.requestData(Constant.GET_TRUCK_INFO, params,
				new VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						if (code == Constant.LOAD_SUCCESS_CODE) {
							parseJsonSetData(result);
						}
					}
				});
		
		params.clear();
		// Sends the date of the last cached type list; the server answer decides whether the cache
		// is refreshed.
		params.put("updateDate", SPUtils.getTruckTypeUpdateDate(this));
		mVolleyTools.sendRequest(Constant.GET_TRUCK_TYPE, params,
				new VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						if (code == Constant.LOAD_SUCCESS_CODE) {
							Type type = new TypeToken<ArrayList<TruckTypeEntity>>() {
							}.getType();
							truckTypes = gson.fromJson(result, type);
							
							// A non-empty answer replaces the cache and stores the first item's
							// updateDate; an empty answer means the cached JSON is parsed instead,
							// so truckTypes can still be null if nothing was ever cached.
							if(truckTypes != null && truckTypes.size() > 0){
								SPUtils.saveTruckTypeUpdateDate(TruckInfoAty.this, truckTypes.get(0).updateDate);
								SPUtils.saveTruckTypeString(TruckInfoAty.this, result);
							}else{
								truckTypes = gson.fromJson(
										SPUtils.getTruckTypeString(TruckInfoAty.this), type);
							}
						}
					}
				});

	}

	/**
	 * Fills the whole screen from the truck JSON, rebuilds the photo list with a trailing add
	 * tile, and turns each transport direction into a locked route row.
	 */
	protected void parseJsonSetData(String result) {
		truckEntity = gson.fromJson(result,
				TruckEntity.class);
		etPlateNumber.setText(truckEntity.vehicle.plateNumber);
		tvTruckType.setText(truckEntity.vehicle.modelName);
		// The server sends sizes scaled by 100 and capacity by 1000; for example longness 960
		// gives 9.6f and shows "9.6", while 1000 gives "10.0", which the replace shortens to "10".
		etTruckLength.setText(String.valueOf(truckEntity.vehicle.longness / 100f).replace(".0", ""));
		etTruckWidth.setText(String.valueOf(truckEntity.vehicle.width / 100f).replace(".0", ""));
		etTruckHeight.setText(String.valueOf(truckEntity.vehicle.height / 100f).replace(".0", ""));
		etTruckWeight.setText(String.valueOf(truckEntity.vehicle.loadCapacity / 1000f).replace(".0", ""));
		etLicense.setText(truckEntity.vehicle.vehicleLicense);
		etDriverName.setText(truckEntity.vehicle.driverName);
		tvPhone.setText(truckEntity.vehicle.driverPhone);
		etIdCard.setText(truckEntity.vehicle.driverIdCard);

		List<String> imgUrls = truckEntity.vehicle.imgs;

		imgs = new ArrayList<ImageEntity>();

		for (String imgUrl : imgUrls) {
			ImageEntity ie = new ImageEntity();
			ie.setUrl(imgUrl);
			imgs.add(ie);
		}
		// With fewer than six photos an add tile is appended; six photos leave the grid without
		// one.
		if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
			imgAdd = new ImageEntity();
			imgAdd.setAdd(true);
			imgs.add(imgAdd);
		}
		// The adapter is built once and keeps a reference to imgs; later calls only notify it.
		if (adapter == null) {
			adapter = new GvAdapter(this, imgs, handler, isEditable);
			gv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		List<TransportDirections> directions = truckEntity.transportDirections;
		List<W2gEntity> list = new ArrayList<W2gEntity>();
		// The server's full from and to names go into srcCity and desCity, with no province, which
		// is why submit sends the city text alone for these rows.
		for (TransportDirections td : directions) {
			W2gEntity we = new W2gEntity(w2gId++);
			we.setDesAddressId(td.toId);
			we.setDesCity(td.toName);
			we.setSrcAddressId(td.fromId);
			we.setSrcCity(td.fromName);
			list.add(we);
		}
		addW2g(list);

	}

	/**
	 * Receives grid actions from GvAdapter: 1 removes a photo, 2 opens it full size, 3 starts
	 * adding one; uploadRequest also posts 1 when an upload fails.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 删除图片
				if (imgs.contains(imgAdd)) {
					imgs.remove(imgAdd);
				}
				entity = (ImageEntity) msg.obj;
				imgs.remove(entity);
				// A removed photo's uploaded URL is also dropped from imageUrls so submit no
				// longer sends it.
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

			case 2:
				// 查看大图
				entity = (ImageEntity) msg.obj;
				Intent in = new Intent(TruckInfoAty.this, ShowPicAty.class);
				in.putExtra("img", entity);
				startActivity(in);
				break;

			case 3:
				// 添加图片
				entity = new ImageEntity();
				showPickDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * First press enters edit mode and unlocks the form; the next press runs submit, which leaves
	 * edit mode only after the server accepts the save.
	 */
	@Override
	public void rightBtn() {
		if (rightDrawable == null)
			rightDrawable = getResources()
					.getDrawable(R.drawable.ic_arrow_right_gray);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
		// its intrinsic minimum size.
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		if (isEditable) {
			submit();
		} else {
			// Fetches the upload token ahead of time so a photo added during editing can upload
			// without waiting for it.
			if (TextUtils.isEmpty(token)) {
				params.clear();
				mVolleyTools.sendRequest(Constant.GET_TOKEN, params,
						new VolleyCallback() {
							@Override
							public void callback(int code, String result) {
								if (code == Constant.LOAD_SUCCESS_CODE) {
									token = result;
								}
							}
						});
			}

			isEditable = true;
			changeRightBtnText("保存");
			adapter.setEditable(true);

			btn_want2go_rl.setVisibility(View.VISIBLE);
			etPlateNumber.setTextColor(UIUtils
					.getColor(R.color.gray_edit_text_tip));
			tvTruckType.setCompoundDrawables(null, null, rightDrawable, null);
			tvPhone.setTextColor(UIUtils
					.getColor(R.color.gray_edit_text_tip));

			int i;

			for (i = 0; i < views.size(); i++) {
				views.get(i).setEnabled(true);
			}

			for (i = 0; i < w2gs.size(); i++) {
				W2gEntity we = w2gs.get(i);
				we.getSrc().setClickable(true);
				we.getDes().setClickable(true);
				// The first route row keeps its delete button hidden, so at least one row always
				// remains.
				if (i != 0) {
					we.getIbDel().setVisibility(View.VISIBLE);
				}
			}

		}
		// The truck-type field opens the dialog only while editing.
		tvTruckType.setOnClickListener(isEditable ? this : null);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Checks each field in screen order and stops at the first error with a toast; only when all
	 * pass does it build the vehicle, driver and transportDirections JSON and post it.
	 */
	private void submit() {

		String plateNumber = etPlateNumber.getText().toString().trim();
		if (TextUtils.isEmpty(plateNumber)) {
			Toast.makeText(getApplicationContext(), "车牌号为空", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (!plateNumber
				.matches(Constant.REG_PLATE_NUMBER)) {
			UIUtils.showToastSafe("车牌号格式错误");
			return;
		}

		String truckType = tvTruckType.getText().toString().trim();
		// The field still shows the placeholder text when no type was ever set.
		if (truckType.equals("请选择车型")) {
			Toast.makeText(getApplicationContext(), "请选择车型", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Length, width and height are optional; a filled value must be at most four characters,
		// match REG_XIAOSHU and parse above zero.
		String truckLength = etTruckLength.getText().toString().trim();
		if (!TextUtils.isEmpty(truckLength)) {
			if (truckLength.length() > 4) {
				UIUtils.showToastSafe("车长必须小于4位字符，最多只能有一位小数");
				return;
			} else if (!truckLength.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车长必须小于4位字符，最多只能有一位小数");
				return;
			} else {
				if (Float.parseFloat(truckLength) <= 0) {
					UIUtils.showToastSafe("车长必须大于0");
					return;
				}
			}
		}

		String truckWidth = etTruckWidth.getText().toString().trim();
		if (!TextUtils.isEmpty(truckWidth)) {
			if (truckWidth.length() > 4) {
				UIUtils.showToastSafe("车宽必须小于4位字符，最多只能有一位小数");
				return;
			} else if (!truckWidth.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车宽必须小于4位字符，最多只能有一位小数");
				return;
			} else {
				if (Float.parseFloat(truckWidth) <= 0) {
					UIUtils.showToastSafe("车宽必须大于0");
					return;
				}
			}
		}

		String truckHeight = etTruckHeight.getText().toString().trim();
		if (!TextUtils.isEmpty(truckHeight)) {
			if (truckHeight.length() > 4) {
				UIUtils.showToastSafe("车高必须小于4位字符，最多只能有一位小数");
				return;
			} else if (!truckHeight.matches(Constant.REG_XIAOSHU)) {
				UIUtils.showToastSafe("车高必须小于4位字符，最多只能有一位小数");
				return;
			} else {
				if (Float.parseFloat(truckHeight) <= 0) {
					UIUtils.showToastSafe("车高必须大于0");
					return;
				}
			}
		}

		String truckWeight = etTruckWeight.getText().toString().trim();
		// Capacity is required and passes the same three checks as the dimensions.
		if (TextUtils.isEmpty(truckWeight)) {
			Toast.makeText(getApplicationContext(), "载重为空", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (truckWeight.length() > 4) {
			UIUtils.showToastSafe("载重必须小于4位字符，最多只能有一位小数");
			return;
		} else if (!truckWeight.matches(Constant.REG_XIAOSHU)) {
			UIUtils.showToastSafe("载重必须小于4位字符，最多只能有一位小数");
			return;
		} else {
			if (Float.parseFloat(truckWeight) <= 0) {
				UIUtils.showToastSafe("载重必须大于0");
				return;
			}
		}

		String license = etLicense.getText().toString().trim();
		if (!TextUtils.isEmpty(license) && (license.length() > 18)) {
			UIUtils.showToastSafe("行驶证号最大为18位");
			return;
		}

		String driverName = etDriverName.getText().toString().trim();
		if (TextUtils.isEmpty(driverName)) {
			Toast.makeText(getApplicationContext(), "司机姓名为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!driverName
				.matches(Constant.REG_NAME)) {
			UIUtils.showToastSafe("姓名格式错误");
			return;
		}

		String phone = tvPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "联系电话为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!phone.matches(Constant.REG_PHONE)) {
			UIUtils.showToastSafe("电话号码格式错误");
			return;
		}

		String idCard = etIdCard.getText().toString().trim();
		if (!TextUtils.isEmpty(idCard)
				&& !idCard.matches(Constant.REG_IDCARD)) {
			Toast.makeText(getApplicationContext(), "身份证号不合法",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the last route row is checked here; addW2g already refuses a new row while an
		// earlier one is incomplete.
		if (w2gs.isEmpty()
				|| TextUtils.isEmpty(w2gs.get(w2gs.size() - 1).getSrcCity())
				|| TextUtils.isEmpty(w2gs.get(w2gs.size() - 1).getDesCity())) {
			Toast.makeText(getApplicationContext(), "请完善期望流向",
					Toast.LENGTH_SHORT).show();
			return;
		}

		params.clear();
		try {
			JSONObject vehicle = new JSONObject();
			vehicle.put("id", SPUtils.getTruckId(this));
			vehicle.put("plateNumber", plateNumber);
			// Without a dialog pick in this session, the loaded model name and id are sent again.
			if(TextUtils.isEmpty(truckTypeName)){
				vehicle.put("modelName", truckEntity.vehicle.modelName);
				vehicle.put("modelId", truckEntity.vehicle.modelId);
			}else{
				vehicle.put("modelName", truckTypeName);
				vehicle.put("modelId", truckTypeId);
			}
			
			vehicle.put("driverId", userBean.id);
			JSONArray truckImgs = new JSONArray();

			// Photos that already came from the server, having no local path, are sent by URL, and
			// freshly uploaded ones come from imageUrls, skipping empty entries; when the first
			// item is the add tile there are no photos and an empty array is sent.
			if (imgs != null && imgs.size() > 0 && !imgs.get(0).equals(imgAdd)) {
				for (ImageEntity en : imgs) {
					if (!en.equals(imgAdd)) {
						if (TextUtils.isEmpty(en.getLocalUrl())) {
							truckImgs.put(en.getUrl());
						}
					}
				}
				if (imageUrls != null && imageUrls.size() > 0) {
					for (String url : imageUrls) {
						if (TextUtils.isEmpty(url)) {
							continue;
						}
						truckImgs.put(url);
					}
					vehicle.put("imgs", truckImgs);
				}
				vehicle.put("imgs", truckImgs);
			} else if (imgs == null || imgs.size() <= 0
					|| imgs.get(0).equals(imgAdd)) {
				vehicle.put("imgs", truckImgs);
			}
 			
			if (!TextUtils.isEmpty(license)) {
				vehicle.put("vehicleLicense", license);
			}
			if (!TextUtils.isEmpty(truckLength)) {
				// Converts back to the server's scale: "9.6" becomes 960.0 and a capacity of "15"
				// becomes 15000.0.
				vehicle.put("longness",
						Float.parseFloat(truckLength) * 100);
			}
			if (!TextUtils.isEmpty(truckWidth)) {
				vehicle.put("width", Float.parseFloat(truckWidth) * 100);
			}
			if (!TextUtils.isEmpty(truckHeight)) {
				vehicle.put("height", Float.parseFloat(truckHeight) * 100);
			}
			vehicle.put("loadCapacity", Float.parseFloat(truckWeight) * 1000);

			params.put("vehicle", vehicle);

			JSONObject driver = new JSONObject();
			driver.put("id", userBean.id);
			if (!TextUtils.isEmpty(idCard)) {
				driver.put("idCard", idCard);
			}
			driver.put("name", driverName);
			driver.put("phone", phone);

			params.put("driver", driver);

			JSONArray transportDirections = new JSONArray();
			JSONObject transportObj = null;
			for (int i = 0; i < w2gs.size(); i++) {
				transportObj = new JSONObject();

				transportObj.put("carrierId", userBean.id);
				transportObj.put("carrierType", 3);
				transportObj.put("fromId", w2gs.get(i).getSrcAddressId());
				transportObj.put("toId", w2gs.get(i).getDesAddressId());

				// Rows chosen with the picker have a province and send province plus city; rows
				// loaded from the server have none and send the stored name as is.
				if (TextUtils.isEmpty(w2gs.get(i).getSrcProvince())) {
					transportObj.put("fromName", w2gs.get(i).getSrcCity());
				} else {
					transportObj.put("fromName", w2gs.get(i).getSrcProvince()
							+ w2gs.get(i).getSrcCity());
				}

				if (TextUtils.isEmpty(w2gs.get(i).getDesProvince())) {
					transportObj.put("toName", w2gs.get(i).getDesCity());
				} else {
					transportObj.put("toName", w2gs.get(i).getDesProvince()
							+ w2gs.get(i).getDesCity());
				}

				transportDirections.put(transportObj);
			}
			params.put("transportDirections", transportDirections);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only a successful save leaves edit mode; on failure the screen stays editable so the
		// user can retry.
		mVolleyTools.submitData(Constant.UPDATE_TRUCK_INFO, params,
				new VolleyCallback() {
					@Override
					public void callback(int code, String result) {
						if (code == Constant.LOAD_SUCCESS_CODE) {
							isEditable = false;
							adapter.setEditable(false);
							changeRightBtnText("编辑");
							btn_want2go_rl.setVisibility(View.GONE);
							tvTruckType.setCompoundDrawables(null, null, null,
									null);
							etPlateNumber.setTextColor(UIUtils
									.getColor(R.color.black_important_text));
							tvPhone.setTextColor(UIUtils
									.getColor(R.color.black_important_text));

							int i;
							for (i = 0; i < views.size(); i++) {
								views.get(i).setEnabled(false);
							}
							for (i = 0; i < w2gs.size(); i++) {
								W2gEntity we = w2gs.get(i);
								we.getSrc().setClickable(false);
								we.getDes().setClickable(false);
								// Every delete button is hidden again, including the first row's,
								// and the src and des texts stop responding.
								we.getIbDel().setVisibility(View.INVISIBLE);
							}
							adapter.setEditable(false);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 从相册选择或拍照
	 */
	public void showPickDialog() {
		// Lets the user take a photo or pick one from the gallery; either way the result reaches
		// onActivityResult and then CropHelper.
		CustomPhotoDialog customPhotoDialog = new CustomPhotoDialog(
				TruckInfoAty.this);
		customPhotoDialog.show();
		customPhotoDialog
				.setCustomOnClickListener(new CustomPhotoDialogListener() {
					@Override
					public void onClick(final int choice) {
						switch (choice) {
						// 从相机选取
						case CustomPhotoDialog.PHOTO:
							// The camera writes its picture to mCropParams.uri, the same URI
							// onPhotoCropped later reads from.
							Intent intent = CropHelper
									.buildCaptureIntent(mCropParams.uri);
							startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
							break;
						// 从相册选取
						case CustomPhotoDialog.CHOICE_PHOTO:
							startActivityForResult(
									CropHelper.buildGalleryIntent(mCropParams),
									CropHelper.REQUEST_GALLERY);
							break;
						// 取消
						case CustomPhotoDialog.CANCEL:
							// Cancelling puts the add tile back if it is missing and the grid
							// still has room.
							if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
								imgs.add(imgAdd);
							}
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CropHelper dispatches camera, gallery and crop results to this class's CropHandler
		// methods.
		CropHelper.handleResult(this, requestCode, resultCode, data);

		// A cancelled camera, gallery or crop screen restores the add tile under the same six-item
		// limit.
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

		// Does nothing until the truck-type list has arrived or been read from the cache.
		case R.id.tvTruckType:
			if (truckTypes != null) {
				showTruckTypeDialog(truckTypes);
			}
			break;

		case R.id.btn_want2go:
			addW2g();
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化车型选择对话框 需要一个车型列表list
	 */
	private void showTruckTypeDialog(List<TruckTypeEntity> items) {
		// Picking a type updates the field and remembers its name and id for submit, then closes
		// the dialog.
		dia = new TruckTypeDialog(this, items).builder()
				.setTitleText("请选择车型")
				.setOnItemClickListener(new ItemClickListener() {
					@Override
					public void onItemClick(String name, long id) {
						tvTruckType.setText(name);
						truckTypeId = id;
						truckTypeName = name;
						dia.dismiss();
					}
				});
		dia.show();
	}

	/**
	 * Appends one empty route row, at most 20, and only when every existing row already has both a
	 * source and a destination.
	 */
	private void addW2g() {

		if (w2gs == null)
			w2gs = new ArrayList<W2gEntity>();

		if (w2gs.size() < 20) {

			if (w2gs.size() > 0) {
				for (W2gEntity en : w2gs) {
					if (TextUtils.isEmpty(en.getSrcCity())
							|| TextUtils.isEmpty(en.getDesCity())) {
						Toast.makeText(getApplicationContext(), "请填写完整后再添加",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			// Each row's closures capture its own W2gEntity and view, so later picks and deletes
			// touch only that row.
			final W2gEntity w2gEntity = new W2gEntity(w2gId++);

			final View view = View.inflate(this, R.layout.view_want2go, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, UIUtils.dip2px(50));
			view.setLayoutParams(params);

			tvWantAdd = (TextView) view.findViewById(R.id.tvWant);
			w2gEntity.setSrc(tvWantAdd);
			w2gEntity.getSrc().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Anchored to the route container's parent at the bottom; the callback is
					// rebound to this row's source before each pick.
					pw.showAtLocation(
							(View) ll_want2go.getParent(),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						public void setArea(String province, String city,
								long addressId) {
							// The new id is applied before the duplicate check so checkW2g
							// compares the candidate route; on a match the old id is restored and
							// the text stays unchanged.
							long temId = w2gEntity.getSrcAddressId();
							w2gEntity.setSrcAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setSrcAddressId(temId);
								return;
							}
							w2gEntity.getSrc().setText(province + city);
							w2gEntity.setSrcCity(city);
							w2gEntity.setSrcProvince(province);
							pw.dismiss();
						}
					});

				}
			});
			tvGoAdd = (TextView) view.findViewById(R.id.tvGo);
			w2gEntity.setDes(tvGoAdd);
			w2gEntity.getDes().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pw.showAtLocation(
							(View) ll_want2go.getParent(),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						public void setArea(String province, String city,
								long addressId) {
							long temId = w2gEntity.getDesAddressId();
							w2gEntity.setDesAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setDesAddressId(temId);
								return;
							}
							w2gEntity.getDes().setText(province + city);
							w2gEntity.setDesCity(city);
							w2gEntity.setDesProvince(province);
							pw.dismiss();
						}
					});

				}
			});

			final ImageButton ibDeleteW2g = (ImageButton) view
					.findViewById(R.id.ibDeleteW2g);
			w2gEntity.setIbDel(ibDeleteW2g);
			ibDeleteW2g.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Removes both the row's view and its entity, keeping the layout and w2gs in
					// step.
					ViewUtils.removeSelfFromParent(view);
					w2gs.remove(w2gEntity);
				}
			});

			ll_want2go.addView(view);
			w2gs.add(w2gEntity);
			// Only the very first row in the container gets a hidden delete button, so at least
			// one row always remains.
			if (ll_want2go.getChildCount() == 1) {
				ibDeleteW2g.setVisibility(View.INVISIBLE);
			}
		} else {
			UIUtils.showToastSafe("最多添加20条期望线路");
		}
	}

	/**
	 * Builds rows for routes loaded from the server; unlike the single-row version it has no limit
	 * of 20, and rows start locked until rightBtn unlocks them.
	 */
	private void addW2g(List<W2gEntity> list) {

		if (w2gs == null)
			w2gs = new ArrayList<W2gEntity>();

		// If any existing row is incomplete, the whole list is dropped with a toast and no rows
		// are added.
		if (w2gs.size() > 0) {
			for (W2gEntity en : w2gs) {
				if (TextUtils.isEmpty(en.getSrcCity())
						|| TextUtils.isEmpty(en.getDesCity())) {
					Toast.makeText(getApplicationContext(), "请填写完整后再添加",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {

			final W2gEntity w2gEntity = list.get(i);

			final View view = View.inflate(this, R.layout.view_want2go, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, UIUtils.dip2px(50));
			view.setLayoutParams(params);

			tvWantAdd = (TextView) view.findViewById(R.id.tvWant);
			// Collapses the doubled "全国全国" name from the server to a single "全国" before it is
			// shown and stored.
			if (w2gEntity.getSrcCity().equals("全国全国")) {
				w2gEntity.setSrcCity("全国");
			}
			tvWantAdd.setText(w2gEntity.getSrcCity());
			w2gEntity.setSrc(tvWantAdd);
			w2gEntity.getSrc().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pw.showAtLocation(
							(View) ll_want2go.getParent(),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						public void setArea(String province, String city,
								long addressId) {
							long temId = w2gEntity.getSrcAddressId();
							w2gEntity.setSrcAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setSrcAddressId(temId);
								return;
							}
							w2gEntity.getSrc().setText(province + city);
							w2gEntity.setSrcCity(city);
							w2gEntity.setSrcProvince(province);
							pw.dismiss();
						}
					});

				}
			});
			tvGoAdd = (TextView) view.findViewById(R.id.tvGo);
			if (w2gEntity.getDesCity().equals("全国全国")) {
				w2gEntity.setDesCity("全国");
			}
			tvGoAdd.setText(w2gEntity.getDesCity());
			w2gEntity.setDes(tvGoAdd);
			w2gEntity.getDes().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pw.showAtLocation(
							(View) ll_want2go.getParent(),
							Gravity.BOTTOM, 0, 0);
					pager.setAreaCallBack(new ChooseAreaPager.AreaCallBack() {
						public void setArea(String province, String city,
								long addressId) {
							long temId = w2gEntity.getDesAddressId();
							w2gEntity.setDesAddressId(addressId);
							if (checkW2g(w2gEntity)) {
								UIUtils.showToastSafe("不能添加重复路线，请重新选择");
								w2gEntity.setDesAddressId(temId);
								return;
							}
							w2gEntity.getDes().setText(province + city);
							w2gEntity.setDesCity(city);
							w2gEntity.setDesProvince(province);
							pw.dismiss();
						}
					});

				}
			});

			final ImageButton ibDeleteW2g = (ImageButton) view
					.findViewById(R.id.ibDeleteW2g);
			w2gEntity.setIbDel(ibDeleteW2g);
			w2gEntity.getIbDel().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ViewUtils.removeSelfFromParent(view);
					w2gs.remove(w2gEntity);
				}
			});

			ll_want2go.addView(view);
			w2gs.add(w2gEntity);
			// Loaded rows are read-only until edit mode; rightBtn makes them clickable again and
			// shows delete for all but the first.
			w2gEntity.getSrc().setClickable(false);
			w2gEntity.getDes().setClickable(false);
			w2gEntity.getIbDel().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true when another row has the same source and destination ids as en1; en1 itself is
	 * skipped by equals. For example, with rows 1→2 and 3→2, changing the second row's source to 1
	 * gives 1→2 and returns true.
	 */
	private boolean checkW2g(W2gEntity en1) {
		if (w2gs.size() > 1) {
			for (W2gEntity en : w2gs) {
				if (en.equals(en1)) {
					continue;
				}
				if (en.getSrcAddressId() == en1.getSrcAddressId()
						&& en.getDesAddressId() == en1.getDesAddressId()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		/*
		 * 本地
		 */
		String path = CropHelper.saveImg2SD(this, mCropParams.uri, "truckimg"
				+ imgFlag++);
		// Saves the crop to storage under a name such as truckimg1, then moves the add tile behind
		// the new photo.
		if (imgs.contains(imgAdd)) {
			imgs.remove(imgAdd);
		}

		entity.setLocalUrl(path);
		imgs.add(entity);

		// Example: four photos plus the tile give four, then five with the new photo, then six
		// with the tile re-added; five photos reach six without a tile.
		if (imgs.size() < 6 && !imgs.contains(imgAdd)) {
			imgs.add(imgAdd);
		}
		// The grid shows the local file at once, and the upload then runs in the background.
		adapter.notifyDataSetChanged();

		/*
		 * 上传
		 */
		uploadPic(entity);

	}

	/**
	 * Uploads immediately when a token is known; otherwise fetches one first and uploads in its
	 * callback, or shows an error when the token request fails.
	 */
	private void uploadPic(final ImageEntity entity) {

		if (TextUtils.isEmpty(token)) {
			params.clear();
			mVolleyTools.sendRequest(Constant.GET_TOKEN, params,
					new VolleyCallback() {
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
	 * Posts the local file with the token as multipart data; the returned key, prefixed with
	 * PIC_URL_START, becomes the photo's server URL.
	 */
	private void uploadRequest(final ImageEntity entity) {
		// instantiation httpUtils.
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}

		// Only photos with a local path are uploaded; photos loaded from the server already have a
		// URL.
		if (!TextUtils.isEmpty(entity.getLocalUrl())) {

			RequestParams picParams = new RequestParams();
			picParams.addBodyParameter("uploadToken", token);
			picParams.addBodyParameter("file",
					new File(entity.getLocalUrl()));
			if (imageUrls == null) {
				imageUrls = new ArrayList<String>();
			}
			mHttpUtils.send(HttpMethod.POST, Constant.UPLOAD_PIC, picParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// 上传成功get url
								JSONObject obj = new JSONObject(
										responseInfo.result);
								if (imgs.contains(entity)) {// 上传完成前已删除的图片不提交
									imageUrls
											.add(Constant.PIC_URL_START
													+ obj.optString("key"));
								}
								// The URL is set even when the photo was deleted meanwhile;
								// imageUrls alone decides what submit sends.
								entity.setUrl(Constant.PIC_URL_START
										+ obj.optString("key"));
							} catch (JSONException e) {
								e.printStackTrace();
								UIUtils.showToastSafe("上传图片失败");
								// An unreadable response is handled like a failed upload: message
								// 1 removes the photo from the grid.
								handler.obtainMessage(1, entity).sendToTarget();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.w(error.getExceptionCode() + " : " + msg);
							// An empty entry is added, which submit skips, and the photo is
							// removed through message 1.
							imageUrls.add("");
							UIUtils.showToastSafe("上传图片失败");
							handler.obtainMessage(1, entity).sendToTarget();
						}
					});
		}

	}

	/**
	 * Left empty; onActivityResult's RESULT_CANCELED branch restores the add tile instead.
	 */
	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}

	/**
	 * CropHelper builds its intents and output file from these shared params.
	 */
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
		// Deletes the cached crop file at mCropParams.uri before the activity goes away.
		if (getCropParams() != null) {
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}
}
