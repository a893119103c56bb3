/*
 * Composes a community post from the text, a share-or-help radio choice and pictures held in the
 * shared Bimp.selectBitmap list shown in a grid. Send validates the form and shows a busy dialog.
 * It then uploads the pictures one after another to IMG_HOST, collecting each returned url, and
 * only after the last one posts the JSON {stype, sdata, images} under flag(). The static handler
 * passes the post's reply to the static current screen through onPosted, which dismisses the
 * dialog and then either clears the selection and finishes or shows a failure toast. layoutId,
 * sendButtonId, flag and showCount are hooks that ReleaseTangyouquanBackUpActivity overrides to
 * reuse this flow with another layout.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.ljphoto.activity.ImageGridActivity;
import com.ljphoto.activity.PhotoActivity;
import com.ljphoto.util.Bimp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New community post: text, "分享" or "求助", up to nine pictures (chosen into Bimp.selectBitmap).
 * The pictures are uploaded to the media host first, then the post goes to /api/share/{uid}/.
 */
public class ReleaseTangyouquanActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * This one cap bounds both the picker request and the number of grid cells.
	 */
	static final int MAX_PHOTOS = 9;
	/** The screen the reply of the post is for. */
	static ReleaseTangyouquanActivity current;
	private EditText et_title;
	private RadioButton radio_qiuzhu;
	private GridAdapter adapter;
	private ImageUtil imageUtil;
	/**
	 * The urls are filled in upload order, so the post lists images in selection order.
	 */
	private List<String> urls = new ArrayList<String>();

	/** what 1: the post is stored; what 2: it is not. */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen is gone finds current null and is dropped.
			if (current != null) {
				// Only what 1 counts as success; 2 or any other value is treated as failure.
				current.onPosted(msg.what == 1);
			}
			super.handleMessage(msg);
		}
	};

	protected int layoutId() {
		return R.layout.activity_releasetangyouquan;
	}

	protected int sendButtonId() {
		return R.id.activity_selectimg_send;
	}

	/** The NetUtil.send flag whose handler gets the reply. */
	protected String flag() {
		return "ReleaseTangyouquanActivity";
	}

	/** Shows how many pictures are chosen, where the layout has room for it. */
	protected void showCount() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		XXApp.getInstance().addActivity(this);
		// Bimp's lists and max are shared statics, and clearing them here keeps a new post from
		// starting with a previous post's pictures.
		current = this;
		imageUtil = new ImageUtil(this);
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		et_title = (EditText) findViewById(R.id.et_title);
		radio_qiuzhu = (RadioButton) findViewById(R.id.radio_qiuzhu);
		((RadioButton) findViewById(R.id.radio_fenxiang)).setChecked(true);
		findViewById(sendButtonId()).setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardUtil.hideSoftInput(ReleaseTangyouquanActivity.this);
				// The cell at index size is the add cell and opens the picker; any lower index
				// previews that picture. With 2 pictures, positions 0 and 1 preview and position 2
				// adds.
				if (position == Bimp.selectBitmap.size()) {
					Intent intent = new Intent(ReleaseTangyouquanActivity.this, ImageGridActivity.class);
					intent.putExtra("maxphotonum_asddoctor", MAX_PHOTOS);
					startActivity(intent);
				} else {
					startActivity(new Intent(ReleaseTangyouquanActivity.this, PhotoActivity.class)
							.putExtra("ID", position));
				}
			}
		});
		showCount();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("发布");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the picker or the preview can change Bimp.selectBitmap, so the grid and
		// the count are redrawn here.
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	public void onBackPressed() {
		KeyboardUtil.hideSoftInput(this);
		// Going back discards the chosen pictures so they don't carry into the next post.
		Bimp.selectBitmap.clear();
		Bimp.max = 0;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (StringUtil.isBlank(et_title.getText().toString())) {
			T.show(this, "内容不能为空", 1000);
		} else if (!NetUtil.isNetworkConnected(this)) {
			T.show(this, "网络连接有问题!", 1000);
		} else {
			KeyboardUtil.hideSoftInput(this);
			BaseActivity.showDialog2(this, "正在发布...");
			// Clearing urls keeps a retry after a failed attempt from repeating earlier urls; with
			// no pictures, upload(0) posts at once.
			urls.clear();
			upload(0);
		}
	}

	/** Uploads the picture at index, then the next; after the last one sends the post. */
	private void upload(final int index) {
		// The chain ends when index reaches the size. Each next upload starts only from the
		// previous success callback, so uploads never overlap.
		if (index == Bimp.selectBitmap.size()) {
			post();
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.put("filename", new File(Bimp.selectBitmap.get(index).getImagePath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file aborts the whole post, and nothing is sent to the share API.
			onPosted(false);
			return;
		}
		new AsyncHttpClient().post(IMG_HOST + "media/images/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					// The upload reply must be JSON with a "url" string; anything else ends the
					// chain as a failure.
					urls.add(new JSONObject(content).getString("url"));
					upload(index + 1);
				} catch (JSONException e) {
					e.printStackTrace();
					onPosted(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Util.print("发布图片上传失败---" + statusCode);
				onPosted(false);
			}
		});
	}

	private void post() {
		JSONObject object = new JSONObject();
		JSONArray images = new JSONArray();
		try {
			for (String url : urls) {
				images.put(new JSONObject().put("iurl", url));
			}
			// stype is 1 for help and 0 for share, and share is preselected in onCreate.
			object.put("stype", radio_qiuzhu.isChecked() ? 1 : 0);
			object.put("sdata", et_title.getText().toString().trim());
			object.put("images", images);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a stored uid the post goes to /api/share/0/.
		int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		NetUtil.send(this, host + "api/share/" + uid + "/", object, flag());
	}

	void onPosted(boolean ok) {
		BaseActivity.dissMissDialog2(this);
		if (ok) {
			T.show(this, "发布成功", 1000);
			// Only success clears the selection; after a failure the pictures stay so the user can
			// send again.
			Bimp.selectBitmap.clear();
			Bimp.max = 0;
			finish();
		} else {
			T.show(this, "发布失败,请重新发布", 1000);
		}
	}

	/** The chosen pictures and, while there is room, a cell that adds more. */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count includes the add cell and is capped at MAX_PHOTOS. With 3 chosen there are
			// 4 cells, with 8 there are 9 (the add cell last), and with 9 there are 9 cells and no
			// add cell.
			return Math.min(Bimp.selectBitmap.size() + 1, MAX_PHOTOS);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(ReleaseTangyouquanActivity.this);
				// 72 dp is converted to pixels by the screen density; at density 2.0 that gives
				// 144 px.
				int side = (int) (72 * getResources().getDisplayMetrics().density);
				image.setLayoutParams(new AbsListView.LayoutParams(side, side));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Because getCount caps at MAX_PHOTOS, this branch is reached only while fewer than
			// nine pictures are chosen.
			if (position == Bimp.selectBitmap.size()) {
				image.setImageResource(android.R.drawable.ic_menu_add);
				image.setBackgroundColor(0xFFDDDDDD);
			} else {
				imageUtil.getImageLoader().displayImage(
						"file://" + Bimp.selectBitmap.get(position).getImagePath(), image,
						imageUtil.getImageDisplayImageOptions());
			}
			return image;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics run only while the inherited isFlag is true, and onPause checks the same flag
		// so page start and end stay paired.
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
}
