/*
 * Runs a screen where the user fills in a record date, category and complication with a shared
 * wheel panel, adds photos from the camera or gallery, and submits a description with the uploaded
 * image URLs. Each photo path goes into the static Bimp.drr list, and a background loader decodes
 * it into Bimp.bmp. The grid then queues a per-photo upload the first time its cell binds. Upload
 * progress and failures come back to the grid's handler by grid position, and each successful
 * upload appends the server's URL to urls. The confirm button packs urls, rtime and the
 * description into one JSON payload, and the static handler at the bottom reacts to the result.
 * The Bimp lists and Bimp.max are shared static state, so every exit path (title back button,
 * system back, successful upload) clears all three together.
 */
package com.example.testpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.Logs;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.ReleaseTangyouquanActivity;
import com.melsanor.yixin.model.IMMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import me.maxwin.view.MyGridView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * Registered as the click listener for the date, category and complication labels, both wheel-bar
 * buttons and the confirm button; onClick separates them by view id.
 */
public class PublishedActivity extends SwipeBackActivity implements OnClickListener
{

	private MyGridView noScrollgridview;
	/**
	 * Its item count follows Bimp.drr.size() plus one trailing add cell, so it must be refreshed
	 * whenever drr changes.
	 */
	private GridAdapter adapter;
	private TextView activity_selectimg_send;
	private XXService mService = null;
	/**
	 * Fixed pool of four threads that runs ReleaseThread uploads, so at most four photos upload at
	 * once; shut down in onDestroy.
	 */
	ExecutorService mExcetuorService = null;
	/**
	 * Category wheel items; confirming index 3 makes ll3 visible and any other index hides it.
	 */
	String[] bcflArr = new String[] { "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院", "体征", "影像" };
	String[] bfzsxArr = new String[] { "眼", "心脏", "肾脏", "足", "血液", "神经系统" };
	String[] blzpArr = new String[] { "病历卡", "处方", "化验单", "影像", "血液", "其他" };
	private WheelView wheelView3;
	private LinearLayout layoutWheelView;
	/* 1代表日期wheel，2代表病程分类wheel，3代表并发症wheel，4代表图片标题wheel */
	int wheelViewFlag;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private Button jalvador_address_Button_leftBar;
	private Button jalvador_address_Button_rightBar;
	private int clickIndex;
	/**
	 * Synchronized because upload callbacks append to it while onClick may read it. Entries follow
	 * completion order, not grid order, and only finished uploads are present when the payload is
	 * built.
	 */
	private List<String> urls;
	private TextView tv_date;
	private TextView tv_bcfl;
	private TextView tv_bfzsx;
	private Button btn_delect;
	/**
	 * Sent as "rtime". It starts from the current time in onCreate; confirming the date wheel
	 * replaces it with year-month-day, e.g. 2014, 03, 07 gives "2014-03-07".
	 */
	String rtime;
	private int uid;
	String text_bcfl;
	String text_bfzsx;
	private EditText et_title;
	private LinearLayout ll3;
	String text_blzp;
	private Button btn_queren;
	ImageLoader imageLoader;
	ImageUtil imageUtil;
	/**
	 * Written only by photo(); nothing in this class reads it back.
	 */
	private String path = "";
	private TitleView mTitle;
	/**
	 * Size handed to setRightButtonBg. Widths 480 and 540 give height 50, 720 gives 70 and
	 * anything over 800 gives 100; any other width leaves mH and mW at 0.
	 */
	int mW;
	int mH;
	/**
	 * Grid position whose title text opened the wheel in mode 4; the right bar button writes the
	 * chosen title back to that cell.
	 */
	public int grid_item_title_postion;
	/**
	 * Static so the static handler can reach the screen; it always holds the most recently created
	 * instance.
	 */
	static Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		mExcetuorService = Executors.newFixedThreadPool(4);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("上传病历");
		mActivity = this;
		XXApp.getInstance().addActivity(mActivity);
		imageUtil = new ImageUtil(this);
		// 记录当前时间
		rtime = TimeUtil.getDateConvert(System.currentTimeMillis() + "", 3);
		urls = Collections.synchronizedList(new ArrayList<String>());
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		// Clears the shared Bimp state before leaving, just as onBackPressed does, so the next
		// visit starts with an empty grid.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener()
		{
			@Override
			public void onClick(View button)
			{
				FileUtils.deleteDir();
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				KeyboardUtil.hideSoftInput(PublishedActivity.this);
				PublishedActivity.super.onBackPressed();
			}
		});
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();

		// Example: a 1080-wide device takes the last branch and gets height 100; a 600-wide device
		// matches no branch and keeps 0.
		if (com.selrelio.util.T.getDeviceWidth(mActivity) == 720)
		{
			mH = 70;
			mW = LayoutParams.WRAP_CONTENT;

		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) == 480)
		{
			mH = 50;
			mW = LayoutParams.WRAP_CONTENT;
		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) == 540)
		{
			mH = 50;
			mW = LayoutParams.WRAP_CONTENT;

		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) > 800)
		{
			mH = 100;
			mW = LayoutParams.WRAP_CONTENT;
		}
		mTitle.setRightButtonBg(mActivity, 0, mH, mW);
		mTitle.setRightButton("添加", new TitleView.OnRightButtonClickListener()
		{

			@Override
			public void onClick(View button)
			{

				Intent intent = new Intent(mActivity, ReleaseTangyouquanActivity.class);
				mActivity.startActivity(intent);
			}
		});
		// Init runs after the title setup and wires every other view, including the grid whose
		// adapter starts the loader thread.
		Init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Records a page visit keyed "br_bl_shangchuan" each time the screen resumes, not just on
		// first creation.
		JSONObject jsonData = new JSONObject();
		try
		{
			jsonData.put("page", "br_bl_shangchuan");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		send("https://api.medapp.example:8293/api/visitpage/" + uid + "/", jsonData);
	}

	/**
	 * 初始化控件
	 */
	public void Init()
	{
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_bcfl = (TextView) findViewById(R.id.tv_bcfl);
		tv_bfzsx = (TextView) findViewById(R.id.tv_bfzsx);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		String data = TimeUtil.getDateTimeForYear2();
		tv_date.setText("(" + data + ")");
		tv_date.setOnClickListener(this);
		tv_bcfl.setOnClickListener(this);
		tv_bfzsx.setOnClickListener(this);
		/** 病历描述 */
		et_title = (EditText) findViewById(R.id.et_title);
		/** 滚轮选择布局 */
		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		wheelView2 = (WheelView) findViewById(R.id.month);
		wheelView3 = (WheelView) findViewById(R.id.day);
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);
		// ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static WheelView fields, so these values apply
		// to every wheel in the process, not only these three.
		if (com.selrelio.util.T.getDeviceWidth(this) < 800)
		{
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50; // 附加item的高度
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50; // 附加item的高度
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50; // 附加item的高度
			WheelView.TEXT_SIZE = 25;
		} else
		{
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95; // 附加item的高度
			WheelView.TEXT_SIZE = 50;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95; // 附加item的高度
			WheelView.TEXT_SIZE = 50;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95; // 附加item的高度
			WheelView.TEXT_SIZE = 50;
		}
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		jalvador_address_Button_leftBar.setOnClickListener(PublishedActivity.this);
		jalvador_address_Button_rightBar.setOnClickListener(PublishedActivity.this);
		/** 确认 */
		btn_delect = (Button) findViewById(R.id.btn_delect);
		btn_delect.setOnClickListener(this);
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starting the loader here makes the grid show paths already in Bimp.drr, for example when
		// the screen is reopened before the shared state was cleared.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				KeyboardUtil.hideSoftInput(PublishedActivity.this);
				clickIndex = position;
				// The cell at index Bimp.bmp.size(), which is the add cell once every path has a
				// decoded bitmap, opens the camera/gallery popup; any other cell opens
				// PhotoActivity with its position as "ID".
				if (position == Bimp.bmp.size())
				{
					new PopupWindows(PublishedActivity.this, noScrollgridview);
				} else
				{
					Intent intent = new Intent(PublishedActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);

					startActivity(intent);
				}
			}
		});
		activity_selectimg_send = (TextView) findViewById(R.id.activity_selectimg_send);
		activity_selectimg_send.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				FileUtils.deleteDir();
			}
		});

	}

	public String getString(String text)
	{
		String path = null;
		if (text == null)
		{
			path = "";
		} else
		{
			for (int i = text.length() - 1; i > 0; i--)
			{
				text.charAt(i);
			}
		}
		return path;
	}

	/**
	 * Starts the camera with an output file named by the current milliseconds under myimage on
	 * external storage, keeping its path in path; the result arrives with request code
	 * TAKE_PICTURE.
	 */
	public void photo()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_delect :// 点击完成
				// An empty description blocks submission entirely; no payload is built and no
				// visit is recorded.
				if (et_title.getText().toString().equals(""))
				{
					T.show(this, "提醒不能为空", 1000);

				} else
				{
					// Builds {"rtime":…, "medicaladvice":…, "imgs":[{"name":"病例","url":…}, …]},
					// one imgs entry per URL in urls; with two finished uploads, imgs holds two
					// objects.
					JSONObject jsonObjectAll = new JSONObject();
					JSONObject jsonObject = null;
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < urls.size(); i++)
					{
						jsonObject = new JSONObject();
						try
						{
							jsonObject.put("name", "病例");
							jsonObject.put("url", urls.get(i));
							jsonArray.put(jsonObject);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					try
					{
						jsonObjectAll.put("rtime", rtime);
						jsonObjectAll.put("medicaladvice", et_title.getText().toString());
						jsonObjectAll.put("imgs", jsonArray);

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					if (NetUtil.isNetworkConnected(mActivity))
					{
						// The progress dialog opened here is closed by dissMissDialog2 in the
						// static handler.
						BaseActivity.showDialog2(this, "正在上传");
						NetUtil.send(this, "https://api.medapp.example:8293/api/mediacal/" + uid + "/", jsonObjectAll, "PublishedActivity");
					} else
					{
						T.show(mActivity, "网络连接有问题!", 1000);
					}
					// The button-press visit "br_bl_shangchuan_anniu" is reported whether or not
					// the network check passed.
					JSONObject jsonData = new JSONObject();
					try
					{
						jsonData.put("page", "br_bl_shangchuan_anniu");
					} catch (JSONException e1)
					{
						e1.printStackTrace();
					}
					int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
					send("https://api.medapp.example:8293/api/visitpage/" + uid + "/", jsonData);
				}
				break;
			case R.id.jalvador_address_Button_leftBar :// 点击左边按钮
				hideWheelView();
				break;
			case R.id.jalvador_address_Button_rightBar :// 点击右边按钮
				// wheelViewFlag records which label opened the panel, so the same confirm button
				// writes the selection to the date, category, complication or a grid cell title.
				if (wheelViewFlag == 1)
				{
					String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
					String text2 = wheelView2.getTextItem(wheelView2.getCurrentItem());
					String text3 = wheelView3.getTextItem(wheelView3.getCurrentItem());
					tv_date.setText("(" + text1 + text2 + text3 + ")");
					rtime = text1 + "-" + text2 + "-" + text3;
				}
				if (wheelViewFlag == 2)
				{
					String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
					tv_bcfl.setText(text1);
					text_bcfl = text1;
					if (wheelView1.getCurrentItem() == 3)
					{
						ll3.setVisibility(View.VISIBLE);
					} else
					{
						ll3.setVisibility(View.GONE);
					}
				}
				if (wheelViewFlag == 3)
				{
					String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
					tv_bfzsx.setText(text1);
					text_bfzsx = text1;
				}
				if (wheelViewFlag == 4)
				{
					String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
					text_blzp = text1;
					// getChildAt counts the grid's on-screen children, so this relies on the
					// cell's position matching its child index.
					View griditemView = noScrollgridview.getChildAt(grid_item_title_postion);
					GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) griditemView.getTag();
					holder.item_grid_text_title.setText(text1);
				}
				hideWheelView();
				break;
			case R.id.tv_date :// 时间
				wheelViewFlag = 1;
				wheelView2.setVisibility(View.VISIBLE);
				wheelView3.setVisibility(View.VISIBLE);
				// 1940 to 2014 gives 75 years, so item 74 preselects 2014; month and day use
				// "%02d" so rtime gets two-digit parts.
				wheelView1.setAdapter(new NumericWheelAdapter(1940, 2014));
				wheelView1.setLabel("年");
				wheelView1.setCurrentItem(74, false);
				wheelView1.setCyclic(true);
				wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
				wheelView2.setLabel("月");
				wheelView2.setCyclic(true);
				wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				wheelView3.setLabel("日");
				wheelView3.setCyclic(true);
				showWheelView();
				break;
			case R.id.tv_bcfl :// 分类
				wheelViewFlag = 2;
				wheelView2.setVisibility(View.GONE);
				wheelView3.setVisibility(View.GONE);
				wheelView1.setAdapter(new ArrayWheelAdapter<String>(bcflArr));
				wheelView1.setCurrentItem(0, false);
				wheelView1.setCyclic(false);
				wheelView1.setLabel("");
				showWheelView();

				break;
			case R.id.tv_bfzsx :// 症状
				wheelViewFlag = 3;
				wheelView2.setVisibility(View.GONE);
				wheelView3.setVisibility(View.GONE);
				wheelView1.setAdapter(new ArrayWheelAdapter<String>(bfzsxArr));
				wheelView1.setCurrentItem(0, false);
				wheelView1.setCyclic(false);
				wheelView1.setLabel("");
				showWheelView();

				break;
		}
	}

	// 上传一张照片
	public void upload1(String filepath, int index, int position)
	{
		File myFile = new File(filepath);
		// This field holds the file of the most recent upload1 call.
		bitmapPath = filepath;
		RequestParams params = new RequestParams();
		try
		{
			params.put("filename", myFile);
			// If the file is missing, the cell is marked failed and no post goes out.
			params.put("index", Integer.valueOf(index));

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			adapter.handler.sendMessage(adapter.handler.obtainMessage(3, position, 0, "-1"));
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// A new client per upload, so concurrent uploads from the pool do not share one client.
		client.post("https://api.medapp.example:8000/media/images/", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				System.out.println("上传图片成功---" + index + statusCode + "---content---" + content);
				String url;
				try
				{
					// Reads the "url" field of the response; if the body is not JSON with that
					// field, no URL is added and the cell still looks finished.
					url = (String) new JSONObject(content).get("url");
					urls.add(url);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				super.onFailure(arg0, arg1, arg2, arg3);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = position;
				msg.obj = "-1";
				adapter.handler.sendMessage(msg);
				System.out.println("上传失败---");
				System.out.println("arg0---" + arg0);
				System.out.println("arg1---" + arg1);
				System.out.println("arg2---" + arg2);
				System.out.println("arg3---" + arg3);
			};

			public void onProgress(int bytesWritten, int totalSize)
			{
				super.onProgress(bytesWritten, totalSize);
				float count = bytesWritten;
				float total = totalSize;
				// Example: 51200 of 204800 bytes gives 25.0, which the "######" pattern formats as
				// "25", so the cell shows "25%". Only an exact "100%" string hides the overlay in
				// refreshView.
				float ss = (count / total) * 100;
				DecimalFormat decimalFormat = new DecimalFormat("######");
				String p = String.valueOf(decimalFormat.format(ss));
				String p2 = p + "%";
				Message msg = new Message();
				msg.what = 2;
				msg.obj = p2;
				msg.arg1 = position;
				Logs.i(String.valueOf(bytesWritten) + "**" + totalSize);
				adapter.handler.sendMessage(msg);

			};

			public void onFinish()
			{
				super.onFinish();
				System.out.println("onFinish---");
			}

		});
	}

	/**
	 * Count is Bimp.drr.size() + 1, with the trailing add cell. getView binds thumbnails and
	 * queues uploads, handler applies upload messages on the thread that built the adapter, and
	 * loading decodes pending paths in the background.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter
	{
		DisplayImageOptions options;
		DisplayImageOptions photooptions;
		private LayoutInflater inflater; // 视图容器
		private boolean shape;
		/**
		 * Paths already handed to the pool; getView runs many times per cell, and this list keeps
		 * each path to one upload, including a path that appears twice in drr.
		 */
		private List<String> queuedPaths = new ArrayList<String>();

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		/**
		 * Last status string from a handler message; refreshView shows it as the progress text.
		 */
		private String value;

		public void setGridAdapter(String mstr)
		{
			value = mstr;

		}

		public GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public void update()
		{
			loading();
		}

		public int getCount()
		{
			return Bimp.drr.size() + 1;
		}

		public Object getItem(int arg0)
		{

			return null;
		}

		public long getItemId(int arg0)
		{

			return 0;
		}

		private int selectedPosition = -1;// 选中的位置

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.uploadFailTv = (ImageView) convertView.findViewById(R.id.upload_faile_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.item_grid_textview);
				holder.item_grid_text_title = (TextView) convertView.findViewById(R.id.item_grid_text_title);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.drr.size())
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_photo));
				// With nine photos the add cell's image is hidden, so nine is the most the grid
				// offers to add.
				if (position == 9)
				{
					holder.image.setVisibility(View.GONE);
				}
			} else
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.item_grid_text_title.setVisibility(View.VISIBLE);
				// Thumbnails and uploads wait until at least one bitmap has been decoded; the
				// loader's what 1 refresh rebinds the cells afterwards.
				if (Bimp.bmp.size() > 0)
				{
					ImageLoader imageLoader = imageUtil.getImageLoader();
					imageLoader.displayImage("file:///" + Bimp.drr.get(position), holder.image, imageUtil.getImageDisplayImageOptions());
					// The first bind of a photo cell queues an upload of its file on the pool. The
					// position travels with it so that progress messages reach the right cell.
					if (!queuedPaths.contains(Bimp.drr.get(position)))
					{
						queuedPaths.add(Bimp.drr.get(position));
						mExcetuorService.execute(new ReleaseThread(Bimp.drr.get(position), 1, position));
					}
				}
			}
			if (position == Bimp.drr.size())
			{
				holder.item_grid_text_title.setVisibility(View.GONE);
			}
			// Each bind replaces the listener so the click always records the cell's current
			// position before opening the wheel in mode 4.
			holder.item_grid_text_title.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					wheelViewFlag = 4;
					wheelView2.setVisibility(View.GONE);
					wheelView3.setVisibility(View.GONE);
					wheelView1.setAdapter(new ArrayWheelAdapter<String>(blzpArr));
					wheelView1.setCurrentItem(0, false);
					wheelView1.setCyclic(false);
					wheelView1.setLabel("");
					showWheelView();
					grid_item_title_postion = position;

				}
			});

			return convertView;
		}

		public class ViewHolder
		{
			public TextView item_grid_text_title;
			public ImageView image;
			public TextView tv;
			public ImageView uploadFailTv;
			public ImageView colverImageView;
		}

		/**
		 * Created in Init on the UI thread, so messages sent from upload and loader threads are
		 * applied there. what 1 refreshes the grid, 2 shows progress, 3 shows failure and 5
		 * retries the upload for the position in arg1.
		 */
		Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1 :
						Util.print("tmac-------4");
						adapter.notifyDataSetChanged();
						break;
					case 2 :
						Util.print("tmac-------5");
						GridAdapter.this.value = (String) msg.obj;
						refreshView(msg.arg1, value, true);
						break;
					case 3 :
						Util.print("tmac-------6");
						GridAdapter.this.value = (String) msg.obj;
						refreshView(msg.arg1, value, false);
						break;
					case 5 :
						Util.print("tmac-------7");
						// A retry re-reads the path from Bimp.drr by position and bypasses
						// queuedPaths, so it uploads again even though the path is already listed.
						mExcetuorService.execute(new ReleaseThread(Bimp.drr.get(msg.arg1), 1, msg.arg1));
						break;
					default :
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Has three display states. While uploading below "100%" it shows the translucent cover
		 * and percent text. At "100%" it clears both overlays. On failure it shows the fail cover
		 * and a retry icon that posts what 5 for this index.
		 */
		public void refreshView(final int index, String strValue, boolean isUpload)
		{
			View mView = noScrollgridview.getChildAt(index);
			ViewHolder holderOne = new ViewHolder();
			holderOne.tv = (TextView) mView.findViewById(R.id.item_grid_textview);
			holderOne.colverImageView = (ImageView) mView.findViewById(R.id.item_grid_cover_imageview);
			holderOne.uploadFailTv = (ImageView) mView.findViewById(R.id.upload_faile_iv);
			if (!strValue.equals("100%") && isUpload)
			{
				Util.print("大黄--------1");
				holderOne.colverImageView.setImageResource(R.drawable.record_translate);
				holderOne.colverImageView.setVisibility(View.VISIBLE);
				holderOne.tv.setVisibility(View.VISIBLE);
				holderOne.tv.setText(value);
				holderOne.uploadFailTv.setVisibility(View.GONE);
			} else if (strValue.equals("100%") && isUpload)
			{
				Util.print("大黄--------2");
				holderOne.colverImageView.setVisibility(View.GONE);
				holderOne.tv.setVisibility(View.GONE);
				holderOne.uploadFailTv.setVisibility(View.GONE);
			} else
			{
				Util.print("大黄--------3");
				holderOne.colverImageView.setVisibility(View.VISIBLE);
				holderOne.tv.setVisibility(View.GONE);
				holderOne.colverImageView.setImageResource(R.drawable.upload_fail);
				holderOne.uploadFailTv.setVisibility(View.VISIBLE);
				holderOne.uploadFailTv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Message msg = new Message();
						msg.what = 5;
						msg.arg1 = index;
						handler.sendMessage(msg);

					}
				});
			}

		}

		/**
		 * 设置数据
		 */
		public void loading()
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					while (true)
					{
						if (Bimp.max == Bimp.drr.size())
						{
							Util.print("tmac-------2");
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else
						{
							try
							{
								Util.print("tmac-------3");
								if (Bimp.drr.size() > 0)
								{
									String path = Bimp.drr.get(Bimp.max);
									System.out.println(path);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									// 压缩质量，并保存到SD卡
									String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									FileUtils.saveBitmap(bm, "" + newStr);
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								// Advancing max on failure keeps a bad file from stalling the
								// loop, but that path then has no bitmap, so bmp ends up shorter
								// than drr.
								Bimp.max += 1;

							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Request code shared by the gallery chooser and photo(); onActivityResult handles it as a
	 * gallery result.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Path of the file passed to the most recent upload1 call.
	 */
	private String bitmapPath;

	/**
	 * The constructor shows the popup at the bottom of parent right away, so creating one is
	 * enough to display it.
	 */
	public class PopupWindows extends PopupWindow
	{

		public PopupWindows(final Context mContext, View parent)
		{

			final View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.jalvador_wheelview_push_up));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that focus and outside-touch settings let a touch
			// outside the popup dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// 启动系统相机
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					pickPhoto();
					dismiss();
				}
			});
			// Cancel waits for the slide-down animation to end before dismissing, so the panel is
			// seen leaving.
			bt3.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.jalvador_wheelview_push_down);
					ll_popup.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener()
					{
						public void onAnimationStart(Animation animation)
						{
						}

						public void onAnimationRepeat(Animation animation)
						{
						}

						public void onAnimationEnd(Animation animation)
						{
							dismiss();
						}
					});
				}
			});

		}
	}

	private void hideWheelView()
	{
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(PublishedActivity.this, R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView()
	{
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(PublishedActivity.this, R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Needs mounted external storage and writes to DCIM/Camera as "c_" plus a 14-digit timestamp.
	 * The path is kept in theLarge because a capture with EXTRA_OUTPUT returns no path in its
	 * result intent.
	 */
	private void takePhoto()
	{
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
		}

		// 没有挂载SD卡，无法保存文件
		if (StringUtils.empty(savePath))
		{
			UIHelper.ToastMessage(this, "无法保存照片，请检查SD卡是否挂载", 0);
			return;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fileName = "c_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);

		theLarge = savePath + fileName;// 该照片的绝对路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/**
	 * Results come back with request code TAKE_PICTURE and are read from the returned intent's
	 * data URI.
	 */
	private void pickPhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), TAKE_PICTURE);
	}

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * Absolute path the camera was told to write to; read when the PHOTO_REQUEST_TAKEPHOTO result
	 * arrives.
	 */
	private String theLarge;

	/**
	 * Only RESULT_OK is handled. Both sources are downscaled with getSmallBitmap at 600, saved at
	 * quality 80 under the same file name in the cache directory, and given the original EXIF
	 * orientation, since re-encoding the bitmap does not carry it over.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult------" + resultCode);
		if (resultCode != RESULT_CANCELED && resultCode == RESULT_OK)
		{
			String photoPath = null;
			switch (requestCode)
			{
				case TAKE_PICTURE :// 相册返回的图片
					if (data != null)
					{
						Uri thisUri = data.getData();// 选中图片的Uri
						// A non-standard URI resolves directly to a path; otherwise the path is
						// looked up through the media store.
						String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

						// 如果是标准Uri
						if (StringUtils.empty(thePath))
						{
							photoPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
						} else
						{
							photoPath = thePath;
						}
						// 获取照片的旋转角度并保存
						ExifInterface exifInterface;
						File file = new File(photoPath);
						File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists())
						{
							dir.mkdirs();
						}
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();
						String orientation;
						try
						{
							exifInterface = new ExifInterface(photoPath);// photoPath：相册的绝对路径
							// 获取图片旋转角度
							orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
							// 保存图片
							ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(photoPath, 600), 80);
							exifInterface = new ExifInterface(imagePathAfterCompass);
							// 设置照片的旋转角度
							exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
							exifInterface.saveAttributes();
							photoPath = imagePathAfterCompass;
							System.out.println("相册的照片路劲-----" + photoPath);
						} catch (IOException e)
						{
						}
					} else
					{
						return;
					}
					break;
				case PHOTO_REQUEST_TAKEPHOTO :// 拍照
					ExifInterface exifInterface;
					if (StringUtils.notEmpty(theLarge))
					{
						File file = new File(theLarge);
						File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists())
						{
							dir.mkdirs();
						}
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();
						String orientation;
						try
						{
							exifInterface = new ExifInterface(theLarge);// theLarge:拍照的图片的绝对路径
							// 获取图片旋转角度
							orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
							// 保存图片
							ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(theLarge, 600), 80);
							exifInterface = new ExifInterface(imagePathAfterCompass);
							// 设置照片的旋转角度
							exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
							exifInterface.saveAttributes();
							photoPath = imagePathAfterCompass;
							System.out.println("拍照的照片路劲-----" + photoPath);
						} catch (IOException e)
						{
							// On failure the uncompressed camera file is used instead.
							photoPath = theLarge;
						}
					}
					break;
			}
			// Adding the path and calling update starts a new loader thread that decodes it and
			// triggers the refresh that queues its upload.
			Bimp.drr.add(photoPath);// 把图片路经加入到drr
			adapter.update();
			// 保存照片的路径
			PreferenceUtils.setPrefString(this, "lastBingliPicPath", photoPath);
		}
	}

	@Override
	protected void onDestroy()
	{
		// shutdown stops new uploads from being accepted; uploads already queued still run.
		mExcetuorService.shutdown();
		super.onDestroy();
	}

	/**
	 * Clears the same shared static state as the title back button, so a later visit does not see
	 * this session's photos.
	 */
	public void onBackPressed()
	{
		super.onBackPressed();
		FileUtils.deleteDir();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	/**
	 * Passed only to executor.execute, which calls run on a pool thread; the Thread itself is
	 * never started.
	 */
	class ReleaseThread extends Thread
	{
		String path;
		int index;
		/**
		 * Grid position used to route progress and failure messages; index is sent as the "index"
		 * form field and is 1 at both call sites.
		 */
		int postion;

		public ReleaseThread(String path, int index, int position)
		{
			this.path = path;
			this.index = index;
			this.postion = position;
		}

		@Override
		public void run()
		{
			super.run();
			upload1(path, index, postion);
		}
	}

	/**
	 * Handles the record upload result. It first closes the progress dialog, then on what 1 clears
	 * the shared photo state, finishes the screen and sends an IM notice; on what 2 it only
	 * reports failure.
	 */
	public static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!Thread.currentThread().isInterrupted())
			{
				BaseActivity.dissMissDialog2(mActivity);
				Bundle data = msg.getData();
				String response = (String) data.getString("response");
				System.out.println("上传返回---" + response);
				switch (msg.what)
				{
					case 1 :
						T.show(mActivity, "上传成功", 1000);
						FileUtils.deleteDir();
						Bimp.drr.clear();
						Bimp.bmp.clear();
						Bimp.max = 0;
						// finish only schedules the screen's destruction, so the notice below is
						// still built and sent.
						mActivity.finish();
						// 病例上传完之后，对方需要反馈系统消息
						XXService mXxService = XXApp.getInstance().getmXxService();
						// The recipient is the "druid" preference plus the BaseActivity.YUMING
						// suffix; the sender is "uid" with the same suffix, in a type 8 message
						// with a random UUID id and empty content.
						int duid = PreferenceUtils.getPrefInt(mActivity, "druid", 0);
						// 发送给谁
						String userJid = duid + BaseActivity.YUMING;
						IMMessage imMessage = new IMMessage();
						int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);// 发送者id
						imMessage.setJid(uid + BaseActivity.YUMING);
						imMessage.setName(PreferenceUtils.getPrefString(mActivity, "name", ""));
						imMessage.setFromJid("");
						imMessage.setHeadPicUrlStr("");
						imMessage.setPicUrlStr("");
						imMessage.setPicPath("");
						String time = TimeUtil.getDate() + "";
						System.out.println("发送的时间---time--" + time);
						imMessage.setTime(time);
						imMessage.setMsgId(UUID.randomUUID().toString());
						imMessage.setType(8);
						imMessage.setContent("");
						imMessage.setSfType(0);
						Gson gson = new Gson();
						String json = gson.toJson(imMessage);
						// With no running service the notice is skipped silently while the upload
						// still counts as a success.
						if (mXxService != null)
						{
							mXxService.sendMessage(userJid, json, imMessage.getMsgId());
						}
						System.out.println("发送病例信息---mWithJabberID--" + userJid + "--json--" + json);

						break;
					case 2 :
						System.out.println("what2---" + response);
						T.show(mActivity, "上传失败", 1000);
						break;
					default :
						break;
				}
			}
			super.handleMessage(msg);
		};

	};

}
