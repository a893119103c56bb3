package com.melsanor.yixin.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.ljphoto.util.Bimp;

/**
 * The community post screen of the community tab: the same post, laid out with a picture count
 * and a send button; its reply comes through its own handler.
 */
public class ReleaseTangyouquanBackUpActivity extends ReleaseTangyouquanActivity {

	/** what 1: the post is stored; what 2: it is not. */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (current != null) {
				current.onPosted(msg.what == 1);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected int layoutId() {
		return R.layout.activity_releasetangyouquan2;
	}

	@Override
	protected int sendButtonId() {
		return R.id.btn_fenxiang;
	}

	@Override
	protected String flag() {
		return "ReleaseTangyouquanBackUpActivity";
	}

	@Override
	protected void showCount() {
		((TextView) findViewById(R.id.tv_count)).setText("图片(" + Bimp.selectBitmap.size() + "/"
				+ MAX_PHOTOS + ")");
	}
}
