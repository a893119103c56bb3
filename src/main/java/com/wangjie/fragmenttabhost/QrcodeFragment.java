package com.wangjie.fragmenttabhost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.BaseFragment;

/**
 * First page of the register screen. Scanning the invitation QR code needs a camera library the
 * app does not have, so the page offers to type the code instead: its button puts an
 * EditQrcodeFragment in this fragment's place (back returns here).
 */
public class QrcodeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_qr_scan, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.btn_edit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		getFragmentManager().beginTransaction()
				.replace(getId(), new EditQrcodeFragment())
				.addToBackStack(null)
				.commit();
	}
}
