/*
 * Shows and edits the signed-in user's profile: nickname, name, birthday, sex, area and head
 * photo. Values are read from preferences on every resume and edited through one shared set of
 * three WheelViews, whose meaning is set by wheelViewFlag. The confirm button posts the choice as
 * JSON for the stored uid. A head photo is taken or picked, cropped, shrunk into the cache folder
 * and uploaded. The static handler then posts the returned URL back as the user's head.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.example.testpic.Bimp;
import com.example.testpic.FileUtils;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.Logs;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.UserResult;
import com.melsanor.yixin.model.result.UserdmResult;
import com.melsanor.yixin.model.result.UserextResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * The static fields below let the static handler reach the most recently created instance's
 * activity, view, loader, options and uid.
 */
public class PersonalInfoActivity extends SwipeBackActivity implements
		OnClickListener {
	private TitleView mTitle;

	private static ImageView iv_head;
	private RelativeLayout rl_sex;
	private static int uid;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private WheelView wheelView3;
	private String text_name;
	private String text_brith;
	private String text_area;
	private String text_xm;
	private int index_sex;

	static ImageLoader imageLoader;
	private static Activity mActivity;
	private String theLarge;
	static DisplayImageOptions photooptions;

	private RelativeLayout root;
	private LinearLayout layoutWheelView;
	private Button jalvador_address_Button_leftBar;
	private Button jalvador_address_Button_rightBar;
	private RelativeLayout rl_area;
	private RelativeLayout rl_brith;
	private RelativeLayout rl_height;
	private TextView tv_sex;
	private TextView tv_area;
	private TextView tv_xm;
	private TextView tv_brith;
	private TextView tv_detailAdd;

	private Uri photoUri = null;
	private TextView et_name;
	private Button btn_queren;
	String[] provinceArray = new String[8];
	private LayoutInflater inflater;

	/**
	 * Only XXApp.countries and XXApp.cities feed the area wheels; this table and the countries
	 * field below are not read by onClick.
	 */
	final String cities[][] = {
			{ "东城区", "西城区", "崇文区", "宣武区", "朝阳区", "海淀区", "丰台区", "石景山区",
					"通州区", "平谷区", "顺义区", "怀柔区", "昌平区", "门头沟区", "房山区",
					"大兴区", "密云县", "延庆县" },
			{ "嘉兴市" },
			{ "武汉", "宜昌", "黄石", "十堰", "荆州", "襄樊", "鄂州", "荆门", "孝感", "黄冈", "咸宁",
					"随州", "仙桃", "天门", "潜江", "恩施", "神农架" }

	};
	String[] countries = { "北京市", "浙江省", "湖北" };

	/**
	 * Wires views and listeners, sets wheel sizing and loads uid from preferences, defaulting to
	 * 0. Field values are filled later by initdata in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		MobclickAgent.updateOnlineConfig(this);

		XXApp.getInstance().addActivity(this);
		// Set before initImg, which reads mActivity's application context.
		mActivity = this;
		initImg();

		root = (RelativeLayout) findViewById(R.id.root);

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("个人信息");
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// Resets Bimp's drr, bmp and max, hides the keyboard and calls the superclass
		// onBackPressed directly, so this class's override and its FileUtils.deleteDir call are
		// skipped here.
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				KeyboardUtil.hideSoftInput(PersonalInfoActivity.this);
				PersonalInfoActivity.super.onBackPressed();
			}
		});

		iv_head = (ImageView) findViewById(R.id.iv_head);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);

		rl_brith = (RelativeLayout) findViewById(R.id.rl_brith);
		rl_height = (RelativeLayout) findViewById(R.id.rl_height);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);

		rl_area.setOnClickListener(this);
		rl_brith.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_sex.setOnClickListener(this);

		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		wheelView2 = (WheelView) findViewById(R.id.month);
		wheelView3 = (WheelView) findViewById(R.id.day);

		// Each wheel shows three rows: the selected one plus one above and one below.
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);

		// ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static on WheelView, so they apply to every
		// wheel. Devices narrower than 800 get 50 and 25, others get 95 and 45.
		if (T.getDeviceWidth(this) < 800) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;

			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;

			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;

			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;

			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
		}

		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		btn_queren = (Button) findViewById(R.id.btn_queren);
		// et_name is bound to the tv_height view, and rl_height opens the nickname editor, so this
		// view shows the nickname.
		et_name = (TextView) findViewById(R.id.tv_height);
		tv_xm = (TextView) findViewById(R.id.tv_xm);
		tv_brith = (TextView) findViewById(R.id.tv_brith);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_detailAdd = (TextView) findViewById(R.id.tv_detailAdd);

		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);

		// Tapping the head opens the camera/gallery popup and records a page-visit event for the
		// current uid through send.
		iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(mActivity, root);
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("page", "user_shangchuan_touxiang");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Read again from preferences instead of using the static uid field.
				int uid = PreferenceUtils.getPrefInt(
						PersonalInfoActivity.this, "uid", 0);

				send("https://api.service.example:8293/api/visitpage/" + uid
						+ "/", jsonData);

			}
		});
	}

	/**
	 * initdata runs on every resume, so values saved to preferences while away (for example by
	 * ModifyActivity or handler case 1) show when the user returns.
	 */
	protected void onResume() {
		super.onResume();

		// Analytics page tracking runs only when isFlag is set; onPause checks the same flag, so
		// start and end calls stay paired.
		if (isFlag) {
			MobclickAgent.onEvent(this, "persionalInfo");
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}

		initdata();

	};

	@Override
	public void onPause() {
		super.onPause();

		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Copies nickname, birthday, address, name and sex from preferences into fields and views.
	 * Missing strings default to empty and sex defaults to 0.
	 */
	private void initdata() {
		text_name = PreferenceUtils.getPrefString(mActivity, "nickname", "");
		text_brith = PreferenceUtils.getPrefString(mActivity, "birthday", "");
		text_area = PreferenceUtils.getPrefString(mActivity, "address", "");
		text_xm = PreferenceUtils.getPrefString(mActivity, "name", "");
		index_sex = PreferenceUtils.getPrefInt(mActivity, "sex", 0);
		PreferenceUtils.getPrefInt(mActivity, "sex", 0);
		// Handler case 4 stores the head as the server base plus the returned path. A stored value
		// equal to the bare base therefore has no path, and the default drawable is shown instead.
		if (!"http://api.service.example:8000/".equals(PreferenceUtils
				.getPrefString(mActivity, "head", ""))) {
			imageLoader.displayImage(
					PreferenceUtils.getPrefString(mActivity, "head", ""),
					iv_head, photooptions);
		} else {
			iv_head.setImageResource(R.drawable.nan);
		}

		et_name.setText(text_name);
		tv_xm.setText(text_xm);
		System.out.println("text_brith" + text_brith);
		tv_brith.setText(text_brith);
		tv_area.setText(text_area);
		// Sex codes match sex_arr indexes: 0 shows the first label, 1 the second. Any other value
		// leaves tv_sex as it was.
		if (0 == index_sex) {
			tv_sex.setText("男");
		}
		if (1 == index_sex) {
			tv_sex.setText("女");
		}
	}

	/**
	 * The panel is hidden at once, and the push-down animation is attached to it.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Selects what the wheels are editing: 2 birthday, 3 sex, 4 area. With 1, confirm adds nothing
	 * to the request.
	 */
	int wheelViewFlag;

	/**
	 * Handles the wheel panel's cancel and confirm buttons and the rows that open the panel or
	 * other screens. Each row sets wheelViewFlag and adapters before showing the panel, and
	 * confirm reads them back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			break;
		// Confirm builds {"userext": {...}} for the active field, updates the view and posts it,
		// then hides the panel. A rejected date breaks out before sending and leaves the panel
		// open.
		case R.id.jalvador_address_Button_rightBar:
			JSONObject jsonObjectAll = new JSONObject();
			JSONObject userjson = new JSONObject();
			// Wheel one's text is needed by every mode: the year, the sex label or the province.
			String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
			if (wheelViewFlag == 1) {

			} else if (wheelViewFlag == 2) {
				String text2 = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				String text3 = wheelView3.getTextItem(wheelView3
						.getCurrentItem());
				// The date is built from the wheel texts. For example, year item 30 from 1940 is
				// 1970, with month 03 and day 05, giving "1970-03-05", which
				// TimeUtil.isBeforeFromNow must accept.
				if (!TimeUtil.isBeforeFromNow(text1 + "-" + text2 + "-" + text3)) {
					T.showShort(this, "请选择正确的日期");
					break;
				} else {
					tv_brith.setText(text1 + "-" + text2 + "-" + text3);
					text_brith = text1 + "-" + text2 + "-" + text3;

					try {
						userjson.put("birthday", text_brith);
						jsonObjectAll.put("userext", userjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (wheelViewFlag == 3) {

				tv_sex.setText(text1);
				// The sent sex code is the wheel index, matching the 0/1 mapping in initdata.
				index_sex = wheelView1.getCurrentItem();
				try {
					userjson.put("sex", index_sex);
					jsonObjectAll.put("userext", userjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (wheelViewFlag == 4) {
				// Area is stored as "province,city", the two wheel texts joined by a comma.
				String text2 = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				tv_area.setText(text1 + "," + text2);
				text_area = text1 + "," + text2;
				try {
					userjson.put("address", text_area);
					jsonObjectAll.put("userext", userjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// When offline, a message is shown and nothing is sent, yet the view already shows the
			// new value until initdata runs again.
			if (NetUtil.isNetworkConnected(this)) {
				NetUtil.send(mActivity,
						"https://api.service.example:8293/api/userdetail/"
								+ uid + "/", jsonObjectAll,
						"PersonalInfoActivity");
			} else {
				T.show(this, "网络连接有问题!", 1000);
			}
			hideWheelView();
			break;
		// Sex uses only the first wheel, with the two sex_arr labels. The other wheels are hidden.
		case R.id.rl_sex:
			wheelView1.setCurrentItem(0);
			wheelViewFlag = 3;
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);

			wheelView1.setAdapter(new ArrayWheelAdapter<String>(sex_arr));
			wheelView1.setLabel("");
			showWheelView();
			break;
		case R.id.btn_queren:
			Intent intent = new Intent(this, DetailInfoActivity.class);
			startActivity(intent);
			break;
		// Nickname editing is done by ModifyActivity, which receives the current nickname and flag
		// 0. The new value appears through initdata on resume.
		case R.id.rl_height:
			wheelView1.setCurrentItem(0);
			Intent intent1 = new Intent(this, ModifyActivity.class);
			intent1.putExtra("name", text_name);
			intent1.putExtra("flag", 0);
			startActivity(intent1);
			break;
		case R.id.rl_brith:
			wheelViewFlag = 2;
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);

			// The year wheel runs from 1940 to the current year, and its start item 30 is 1970.
			int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());

			wheelView1.setAdapter(new NumericWheelAdapter(1940, thisYear));

			wheelView1.setLabel("年");
			wheelView1.setCyclic(true);
			wheelView1.setCurrentItem(30, false);
			// "%02d" pads months and days to two digits, so 3 becomes "03", the form used in the
			// date string.
			wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);
			wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);

			showWheelView();
			break;
		// Area uses two non-cyclic wheels. The second lists the cities of the province chosen in
		// the first, starting with province 0.
		case R.id.rl_area:

			wheelView1.setCurrentItem(0);
			wheelView1.setCyclic(false);
			wheelView2.setCyclic(false);
			wheelViewFlag = 4;

			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.GONE);

			System.out.println("---搞--" + wheelView1.getWidth() + "---"
					+ wheelView2.getWidth());
			wheelView1.setLabel("");
			wheelView2.setLabel("");
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(XXApp.countries));
			wheelView2.setAdapter(new ArrayWheelAdapter<String>(
					XXApp.cities[wheelView1.getCurrentItem()]));

			// A changing listener is added on every tap of this row. The flag check keeps it from
			// replacing wheel two's adapter while the wheels serve birthday or sex.
			wheelView1.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {

					if (wheelViewFlag == 4) {
						wheelView2
								.setAdapter(new ArrayWheelAdapter<String>(
										XXApp.cities[newValue]));
						// The new city list opens at its middle entry, for example index 8 of 17.
						wheelView2
								.setCurrentItem(XXApp.cities[newValue].length / 2);
					}
				}
			});

			showWheelView();
			break;

		default:
			break;
		}
	}

	/**
	 * Besides the default back action, this deletes FileUtils' folder and resets Bimp's shared
	 * state.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FileUtils.deleteDir();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, final int FLAG_CHOOSE) {
		// Starts the platform crop activity for a 1:1 image with 200 by 200 output. return-data
		// asks for the bitmap in the result extras, which onActivityResult falls back to when no
		// URI comes back. FLAG_CHOOSE 1 uses request code 1 (after camera) and 2 uses 13 (after
		// gallery). Other values start nothing.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		String temp = Build.MANUFACTURER;
		Util.print("temp--" + temp);
		intent.putExtra("return-data", true);

		intent.putExtra("noFaceDetection", true);

		// The request code is how onActivityResult tells the camera route from the gallery route.
		if (FLAG_CHOOSE == 1) {
			startActivityForResult(intent, 1);
		} else if (FLAG_CHOOSE == 2) {
			startActivityForResult(intent, 13);
		}
	}

	/**
	 * Launches the camera to write a new JPEG in DCIM/Camera, request code 11. If external storage
	 * is not mounted, savePath stays empty and a toast is shown instead.
	 */
	private void takePhoto() {
		// 判断是否挂载了SD卡
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		// 没有挂载SD卡，无法保存文件
		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(this, "无法保存照片，请检查SD卡是否挂载", 0);
			return;
		}

		// Names the file "c_" plus a fourteen-digit timestamp to the second, so two shots in the
		// same second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "c_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		// Kept in the field because the request 11 handler crops this URI. The camera writes to it
		// through EXTRA_OUTPUT.
		photoUri = Uri.fromFile(out);// 获取URI
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 11);
	}

	/**
	 * Opens a chooser over image pickers for external media, request code 0.
	 */
	private void pickPhoto() {
		Intent intent = Intent.createChooser(new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				"选择图片");
		startActivityForResult(intent, 0);
	}

	/**
	 * Drives the photo chain: 0 (picked) crops as 13, and 11 (camera) crops as 1. Both 1 and 13
	 * resolve a file path, shrink a copy into the cache folder, add it to Bimp.drr and upload it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/* 如果不是成功取得图片直接返回 */
		Logs.i("**************");
		System.out.println("onActivityResult------" + resultCode);
		// Cancelled or failed steps end the chain here, so no crop or upload follows.
		if (resultCode != Activity.RESULT_OK)
			return;

		String newPhotoPath = null;
		switch (requestCode) {
		case 0:
			if (data != null) {
				// 相册中选择第一次进行剪裁
				startPhotoZoom(data.getData(), 2);
			}
			break;
		// Crop result after the camera. The data URI is used if present; otherwise the cropped
		// bitmap from the "data" extra is inserted into MediaStore to get a URI.
		case 1:
			// 拍照后剪裁的结果
			photoUri = data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };
			// 获取URI
			if (photoUri == null) {
				Bundle mBundler = data.getExtras();
				photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), (Bitmap) mBundler.get("data"),
						null, null));
			}

			// Resolves the URI to a file path through the MediaStore DATA column of the first row.
			Cursor actualimagecursor = managedQuery(photoUri, proj, null, null,
					null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();

			theLarge = actualimagecursor
					.getString(actual_image_column_index);
			Logs.i(theLarge + "......");

			// An empty path, or an IOException while shrinking, leaves newPhotoPath null. The
			// check below then shows a failure toast and skips the upload.
			if (StringUtils.notEmpty(theLarge)) {
				File files = new File(theLarge);
				File dirs = new File(Constants.CACHE_IMAGE_FILE_PATH);
				if (!dirs.exists()) {
					dirs.mkdirs();
				}

				String imagePathAfterCompasss = Constants.CACHE_IMAGE_FILE_PATH
						+ files.getName();

				try {
					// The orientation tag is read first and then written onto the saved copy, so
					// the copy keeps the source orientation tag.
					ExifInterface sourceExif = new ExifInterface(theLarge);
					String orientation = sourceExif
							.getAttribute(ExifInterface.TAG_ORIENTATION);

					// The cache copy keeps the source file name inside
					// Constants.CACHE_IMAGE_FILE_PATH, so a later photo with the same name
					// replaces it.
					Bitmap bitmap = ImageUtils.getSmallBitmap(theLarge, 200);

					ImageUtils.saveImageToSD(imagePathAfterCompasss, bitmap, 80);

					ExifInterface exif = new ExifInterface(
							imagePathAfterCompasss);
					exif.setAttribute(ExifInterface.TAG_ORIENTATION,
							orientation);
					exif.saveAttributes();

					newPhotoPath = imagePathAfterCompasss;
					System.out.println("拍照的照片路劲-----" + newPhotoPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (newPhotoPath == null) {
				T.show(this, "上传失败", 1000);
				break;
			}
			Bimp.drr.add(newPhotoPath);
			upload1(newPhotoPath, 1);
			break;
		case 11:
			// 照相
			startPhotoZoom(photoUri, 1);
			break;
		// Crop result after a gallery pick, resolved the same way as case 1.
		case 13:

			photoUri = data.getData();

			String[] projs = { MediaStore.Images.Media.DATA };
			// 获取URI
			if (photoUri == null) {
				Bundle mBundler = data.getExtras();
				photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), (Bitmap) mBundler.get("data"),
						null, null));
			}

			// 从相册中选择的话，要从媒体数据库中取出图片的信息
			Cursor actualimagecursors = managedQuery(photoUri, projs, null,
					null, null);
			int actual_image_column_indexs = actualimagecursors
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursors.moveToFirst();

			newPhotoPath = actualimagecursors
					.getString(actual_image_column_indexs);
			File file = new File(newPhotoPath);
			File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH
					+ file.getName();

			// Unlike case 1, an IOException here is swallowed and newPhotoPath keeps the original
			// media path, which is then uploaded.
			try {
				ExifInterface sourceExif = new ExifInterface(newPhotoPath);
				String orientation = sourceExif
						.getAttribute(ExifInterface.TAG_ORIENTATION);

				Bitmap bitmap = ImageUtils.getSmallBitmap(newPhotoPath, 200);

				ImageUtils.saveImageToSD(imagePathAfterCompass, bitmap, 80);
				ExifInterface exif = new ExifInterface(imagePathAfterCompass);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
				newPhotoPath = imagePathAfterCompass;
				System.out.println("相册的照片路劲-----" + newPhotoPath);
			} catch (IOException e) {
			}

			Bimp.drr.add(newPhotoPath);

			upload1(newPhotoPath, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the last URL returned by upload1's response.
	 */
	String url;

	/**
	 * 图片处理
	 * 
	 * @param filepath
	 * @param index
	 */
	public void upload1(String filepath, final int index) {
		// Posts the file as multipart field "filename", together with "index", to the image upload
		// path. If the file is missing, the exception is printed and the post still goes out.
		String path = "http://api.service.example:8000/media/images/";
		File myFile = new File(filepath);
		System.out.println("path----" + myFile.getAbsolutePath());
		System.out.println("filepath----" + filepath);

		RequestParams params = new RequestParams();
		try {
			params.put("filename", myFile);
			params.put("index", index);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("上传图片成功---" + index + statusCode + "---content---"
						+ content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On success, the JSON "url" value is passed to the static handler as what 3
					// under "response". A reply without "url" throws JSONException, which is
					// printed, so no head update follows.
					url = (String) jsonObject.get("url");

					Message message = new Message();
					message.what = 3;

					Bundle bundle = new Bundle();
					bundle.putString("response", url);

					message.setData(bundle);
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed upload only shows a toast. The head and preferences are left unchanged.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				T.show(mActivity, "上传失败", 1000);
				System.out.println("上传失败---");
				System.out.println("arg0---" + arg0);
				System.out.println("arg1---" + arg1);
				System.out.println("arg2---" + arg2);
				System.out.println("arg3---" + arg3);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				System.out.println("bytesWritten---" + bytesWritten
						+ "--totalSize--" + totalSize);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("onFinish---");
			}

		});
	}

	/**
	 * A bottom sheet with camera, gallery and cancel buttons. The constructor shows it at once
	 * over parent, so creating one is enough to display it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(final Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.jalvador_wheelview_push_up));
			// Fills the whole window, focusable and dismissible by an outside touch. A background
			// drawable is set because older PopupWindow versions need one for outside touches to
			// dismiss.
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Camera and gallery buttons start their activity first and then dismiss without an
			// exit animation.
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickPhoto();
					dismiss();
				}
			});
			// Cancel plays the push-down animation and dismisses only in onAnimationEnd, so the
			// sheet stays until the animation has finished.
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(mContext,
							R.anim.jalvador_wheelview_push_down);

					ll_popup.startAnimation(anim);

					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							dismiss();
						}
					});
				}
			});

		}

	}

	/**
	 * Static so the upload callback can reach it. It uses only static fields, which point at the
	 * latest activity instance. Every message carries its payload as the "response" string.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				String response = msg.getData().getString("response");
				System.out.println("修改个人返回---" + response);
				switch (msg.what) {
				// Expects a JSON response with "user", "userdm" and "userext" objects. A missing
				// key throws JSONException, which is caught, so preferences stay as they were.
				// Only sex, nickname, birthday and address are saved.
				case 1:
					System.out.println("修改个人成功---" + response);
					T.show(mActivity, "修改成功", 1000);
					try {
						JSONObject jsonObject1 = new JSONObject(response);
						JSONObject userStr = (JSONObject) jsonObject1
								.get("user");
						JSONObject userdmStr = (JSONObject) jsonObject1
								.get("userdm");
						JSONObject userextStr = (JSONObject) jsonObject1
								.get("userext");

						Gson gson2 = new Gson();
						UserResult userResult = gson2.fromJson(
								userStr.toString(), UserResult.class);
						UserdmResult userdmResult = gson2.fromJson(
								userdmStr.toString(), UserdmResult.class);
						UserextResult userextResult = gson2.fromJson(
								userextStr.toString(), UserextResult.class);

						PreferenceUtils.setPrefInt(mActivity, "sex",
								userextResult.getSex());
						PreferenceUtils.setPrefString(mActivity, "nickname",
								userResult.getNickname());
						PreferenceUtils.setPrefString(mActivity, "birthday",
								userextResult.getBirthday());
						PreferenceUtils.setPrefString(mActivity, "address",
								userextResult.getAddress());

						System.out.println("修订的地址---"
								+ userextResult.getAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					System.out.println("what2---" + response);
					T.show(mActivity, "修改失败", 1000);
					System.out.println("修改失败---" + response);

					break;
				// Receives the uploaded image URL and posts it as {"user": {"head": url}} for uid,
				// tagged "PersonalInfoActivity-upload". The success toast shows right after
				// sending, before any reply.
				case 3:
					System.out.println("上传头像成功---" + response);

					JSONObject jsonObjectAll = new JSONObject();
					JSONObject userjson = new JSONObject();
					try {
						userjson.put("head", response);
						jsonObjectAll.put("user", userjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (NetUtil.isNetworkConnected(mActivity)) {
						NetUtil.send(mActivity,
								"https://api.service.example:8293/api/userdetail/"
										+ uid + "/", jsonObjectAll,
								"PersonalInfoActivity-upload");
						T.show(mActivity, "上传头像成功", 1000);
					} else {
						T.show(mActivity, "网络连接有问题!", 1000);
					}
					// Clears Bimp's shared photo list, bitmaps and count after each upload,
					// whether or not it was sent.
					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;
					break;
				// Deletes FileUtils' folder and resets Bimp, then reads user.head from the
				// response. The image is shown and stored with the server base prefixed, which is
				// the form initdata compares against.
				case 4:

					FileUtils.deleteDir();

					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;

					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject userStr = (JSONObject) jsonObject
								.get("user");

						Gson gson3 = new Gson();
						UserResult userResult1 = gson3.fromJson(
								userStr.toString(), UserResult.class);
						System.out.println("头像最后的地址---"
								+ userResult1.getHead());
						imageLoader.displayImage("http://api.service.example:8000/"
								+ userResult1.getHead(), iv_head, photooptions);
						PreferenceUtils.setPrefString(mActivity, "head",
								"http://api.service.example:8000/" + userResult1.getHead());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case 5:
					T.show(mActivity, "修改失败", 1000);
					System.out.println("修改失败---" + response);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Built with gallery placeholders, but the head uses photooptions.
	 */
	DisplayImageOptions options;

	/**
	 * Configures the shared ImageLoader singleton and builds both option sets. The loader threads
	 * run at NORM_PRIORITY - 2, the disk cache is limited to 60 MD5-named files, and the most
	 * recent tasks load first.
	 */
	public void initImg() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mActivity.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wxxmpp_icon_gallery_normal)
				.showImageForEmptyUri(R.drawable.wxxmpp_icon_gallery_normal)
				.showImageOnFail(R.drawable.wxxmpp_icon_gallery_normal)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Has no loading, empty or failure placeholders, so the head view keeps its current image
		// until a load succeeds.
		photooptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Wheel labels for sex. Index 0 and 1 are the codes sent and read back from preferences.
	 */
	String[] sex_arr = new String[] { "男", "女" };

	/**
	 * The back key also resets Bimp before default handling, which then reaches onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.drr.clear();
			Bimp.bmp.clear();
			Bimp.max = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

}
