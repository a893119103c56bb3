/*
 * Replacement written for this project of Crouton (the served Crouton keeps isShowing() and
 * detachViewGroup() package-private, and the app calls them). show() adds the custom view at the
 * top of the activity's view group with the given id; it goes away after the configured duration,
 * on hide(), or on clearCroutonsForActivity().
 */
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class Crouton {

	/** Croutons shown and not yet hidden. */
	private static final List<Crouton> shown = new ArrayList<Crouton>();

	private final Activity activity;
	private final View customView;
	private final int viewGroupResId;
	private final Configuration configuration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hideLater = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private ViewGroup viewGroup;

	private Crouton(Activity activity, View customView, int viewGroupResId, Configuration configuration) {
		this.activity = activity;
		this.customView = customView;
		this.viewGroupResId = viewGroupResId;
		this.configuration = configuration;
	}

	public static Crouton make(Activity activity, View customView, int viewGroupResId, Configuration configuration) {
		return new Crouton(activity, customView, viewGroupResId, configuration);
	}

	/** True while the custom view is on screen, whichever Crouton put it there. */
	public boolean isShowing() {
		return customView.getParent() != null;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		viewGroup = (ViewGroup) activity.findViewById(viewGroupResId);
		viewGroup.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shown.add(this);
		handler.postDelayed(hideLater, configuration.durationInMilliseconds);
	}

	/** Takes the custom view off the screen, also when another Crouton showed it. */
	public void hide() {
		for (Crouton crouton : new ArrayList<Crouton>(shown)) {
			if (crouton.customView == customView) {
				crouton.remove();
			}
		}
		if (customView.getParent() instanceof ViewGroup) {
			((ViewGroup) customView.getParent()).removeView(customView);
		}
	}

	/** Lets go of the view group this Crouton was shown in, taking the view out of it first. */
	public void detachViewGroup() {
		if (viewGroup != null && customView.getParent() == viewGroup) {
			viewGroup.removeView(customView);
		}
		viewGroup = null;
	}

	public static void clearCroutonsForActivity(Activity activity) {
		for (Crouton crouton : new ArrayList<Crouton>(shown)) {
			if (crouton.activity == activity) {
				crouton.remove();
			}
		}
	}

	private void remove() {
		handler.removeCallbacks(hideLater);
		shown.remove(this);
		detachViewGroup();
	}
}
