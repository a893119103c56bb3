/*
 * Lets the user type an invitation code and opens the next register step with it. onCreateView
 * inflates the layout, and onActivityCreated then finds the views in it, so the keyboard service
 * and the edit field are ready before either listener can fire. A touch on the edit area hides the
 * soft keyboard. The confirm button refuses an empty code and otherwise starts the next activity.
 * Analytics page events are sent from onResume and onPause only while isFlag is set.
 */
package com.wangjie.fragmenttabhost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.AccountAndPwdActivity;
import com.melsanor.yixin.activity.BaseFragment;

/**
 * Invitation-code entry inside the register screen, as EditQrcodeActivity: the typed code goes to
 * AccountAndPwdActivity as "result".
 */
public class EditQrcodeFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
	private EditText et_invitcode;
	private InputMethodManager mInputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the container adds the returned view itself.
		return inflater.inflate(R.layout.frgment_editqrcode, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View mParent = getView();
		// The layout is shared with EditQrcodeActivity; here the host screen shows the title.
		mParent.findViewById(R.id.title).setVisibility(View.GONE);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		et_invitcode = (EditText) mParent.findViewById(R.id.et_invitcode);
		// The fragment itself handles touches on the edit area and clicks on the confirm button.
		mParent.findViewById(R.id.layout_edit).setOnTouchListener(this);
		mParent.findViewById(R.id.btn_queren).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			// The "invite" event is counted again on every resume, not only on the first display.
			MobclickAgent.onEvent(getActivity(), "invite");
			MobclickAgent.onPageStart(this.getClass().getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the area still handles it normally after the
	 * keyboard is hidden.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mInputMethodManager.hideSoftInputFromWindow(et_invitcode.getWindowToken(), 0);
		return false;
	}

	@Override
	public void onClick(View v) {
		String code = et_invitcode.getText().toString();
		// Only the exact empty string is refused; the text is not trimmed, so a code of spaces is
		// passed on.
		if (code.equals("")) {
			T.show(getActivity(), "邀请码不能为空!", 1000);
			return;
		}
		Intent intent = new Intent(getActivity(), AccountAndPwdActivity.class);
		intent.putExtra("result", code);
		startActivity(intent);
	}
}
