/*
 * An empty fragment that adds nothing to BaseFragment.
 */
package com.wangjie.fragmenttabhost;

import com.melsanor.yixin.activity.BaseFragment;

public class TimelineFregment extends BaseFragment {
}
