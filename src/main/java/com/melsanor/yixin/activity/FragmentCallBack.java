package com.melsanor.yixin.activity;

import com.selrelio.service.XXService;
import com.wangjie.fragmenttabhost.MainActivity;

/**
 * What a tab fragment asks of the screen that hosts it.
 */
public interface FragmentCallBack {
	XXService getService();

	MainActivity getMainActivity();
}
