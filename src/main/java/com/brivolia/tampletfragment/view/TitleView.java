/*
 * A reusable title bar that inflates its layout into itself and wires two buttons, a title and a
 * progress spinner. The constructor hides both buttons and the title, so nothing shows until a set
 * method makes it visible. Button clicks come back through this view's onClick, which forwards
 * each to the listener stored for that side. Each set call replaces the stored listener, and the
 * remove calls clear it.
 */
package com.brivolia.tampletfragment.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.selrelio.util.T;

/**
 * 自定义标题栏组件：左右两个按钮+文字标题+进度条
 */
public class TitleView extends FrameLayout implements View.OnClickListener {
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTitle;
	/**
	 * Package-private, unlike the other views; its starting visibility comes from the layout, and
	 * only the progress methods change it.
	 */
	ProgressBar ivTitleProgress;

	public interface OnLeftButtonClickListener {
		public abstract void onClick(View v);
	}

	public interface OnRightButtonClickListener {
		public abstract void onClick(View v);
	}

	/**
	 * Null until a set call stores one; onClick checks for null before forwarding.
	 */
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;

	public void setLeftButton(String text,
			OnLeftButtonClickListener onClickListener) {
		mLeftBtn.setText(text);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = onClickListener;
	}

	public void setLeftButton(int stringID,
			OnLeftButtonClickListener onClickListener) {
		mLeftBtn.setText(stringID);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = onClickListener;
	}

	/**
	 * Clears text and listener; INVISIBLE keeps the button's space in the layout, unlike GONE.
	 */
	public void removeLeftButton() {
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.INVISIBLE);
		mOnLeftButtonClickListener = null;
	}

	/**
	 * Only hides the button; text and listener remain, so showLeftButton brings back the same
	 * behaviour.
	 */
	public void hiddenLeftButton() {
		mLeftBtn.setVisibility(View.INVISIBLE);
	}

	public void showLeftButton() {
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String text,
			OnRightButtonClickListener onClickListener) {
		mRightBtn.setText(text);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = onClickListener;
	}

	public void setRightButton(int stringID,
			OnRightButtonClickListener onClickListener) {
		mRightBtn.setText(stringID);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = onClickListener;
	}

	public void removeRightButton() {
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		mOnRightButtonClickListener = null;
	}

	/**
	 * Changes text and shows the button but leaves the stored right listener as it was.
	 */
	public void setRightButtonText(String text) {
		mRightBtn.setText(text);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public Button getLeftButton() {
		return mLeftBtn;
	}
	
	@SuppressLint("NewApi")
	public void setLeftButtonBackgroundResource(int resid) {
		mLeftBtn.setBackgroundDrawable(getResources().getDrawable(resid));
	}

	public void hiddenRightButton() {
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	public void showRightButton() {
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public void showTitleProgressBar() {
		ivTitleProgress.setVisibility(View.VISIBLE);
	}

	public void hiddenTitleProgressBar() {
		// GONE, unlike the buttons' INVISIBLE, also removes the spinner's space from the layout.
		ivTitleProgress.setVisibility(View.GONE);
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated views become children of this FrameLayout, which is
		// why findViewById below can find them.
		inflater.inflate(R.layout.title_view, this, true);

		mLeftBtn = (Button) findViewById(R.id.left_btn);
		// Both buttons start hidden and send their clicks to this view's onClick.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mLeftBtn.setOnClickListener(this);

		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);

		ivTitleProgress = (ProgressBar) findViewById(R.id.ivTitleProgress);

		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String text) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}
	
	public void setTitle(int stringID) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(stringID);
	}
	
	public TextView getTitleView() {
		return mTitle;
	}
	@Override
	public void onClick(View v) {
		// Dispatch by id; a click on a side with no listener stored is ignored.
		if (v.getId() == R.id.left_btn) {
			if (mOnLeftButtonClickListener != null)
				mOnLeftButtonClickListener.onClick(v);
		}

		if (v.getId() == R.id.right_btn) {
			if (mOnRightButtonClickListener != null)
				mOnRightButtonClickListener.onClick(v);
		}
	}
	/**
	 * Places the right button at the right edge, vertically centred, with a right margin picked
	 * from device width: 720 gives 30, 480 gives 20, 540 gives 15, and anything above 800 gives
	 * 45. Other widths, such as 600, get no margin.
	 */
	public void setRightButtonBg(Activity activity, int resid,int h,int w) {
		RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		if (T.getDeviceWidth(activity) == 720) {
			lp.setMargins(0, 0, 30, 0);
		} else if (T.getDeviceWidth(activity) == 480) {
			lp.setMargins(0, 0, 20, 0);
		} else if (T.getDeviceWidth(activity) == 540) {
			lp.setMargins(0, 0, 15, 0);
		} else if (T.getDeviceWidth(activity) > 800) {
			lp.setMargins(0, 0, 45, 0);
		}
			
		mRightBtn.setLayoutParams(lp);
		// The params just set are read back so height and width go onto the same object; only the
		// four width cases apply h and w, and any other width, such as 600, keeps WRAP_CONTENT.
		ViewGroup.LayoutParams p=mRightBtn.getLayoutParams();
		if (T.getDeviceWidth(activity) == 720) {
			p.height = h;
			p.width = w;
		} else if (T.getDeviceWidth(activity) == 480) {
			p.height = h;
			p.width = w;
		} else if (T.getDeviceWidth(activity) == 540) {
			p.height = h;
			p.width = w;
		} else if (T.getDeviceWidth(activity) > 800) {
			p.height = h;
			p.width = w;
		}
			
		mRightBtn.setLayoutParams(p);
		mRightBtn.setVisibility(View.VISIBLE);
		// Background is set last, after size and visibility, so it is drawn at the final size.
		mRightBtn.setBackgroundResource(resid);
	}
	
	public void setRightButtonTextBg(int resid) {
		// The value goes to setTextColor, so it is read as a colour value, not as a resource id.
		mRightBtn.setTextColor(resid);
	}
	public Button getRightButton() {
		return mRightBtn;
	}

}
