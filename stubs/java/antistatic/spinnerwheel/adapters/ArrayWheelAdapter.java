/*
 * Replacement written for this project of android-spinnerwheel's ArrayWheelAdapter, which no
 * registry serves. Makes one view per item: the item layout (or a plain TextView when none is
 * set) with the item's text in the TextView of the text resource id.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResource = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResource = itemTextResourceId;
	}

	public int getItemsCount() {
		return items.length;
	}

	public View getItem(int index, ViewGroup parent) {
		View view;
		TextView text;
		if (itemResource != 0) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		} else {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			view = text;
		}
		if (text != null) {
			text.setText(String.valueOf(items[index]));
		}
		return view;
	}
}
