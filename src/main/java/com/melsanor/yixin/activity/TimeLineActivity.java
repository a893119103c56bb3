/*
 * Declares an activity with no behaviour beyond the base Activity.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;

public class TimeLineActivity extends Activity {}
