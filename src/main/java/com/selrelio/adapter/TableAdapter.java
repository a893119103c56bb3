/*
 * Builds each table row afresh as a horizontal LinearLayout, one view per cell, without reusing
 * convertView. The row's grey background shows through the 1-pixel right and bottom margin of each
 * white cell, which draws the grid lines.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A table in a ListView: each row is a line of cells of the given widths; a cell shows text (type
 * 0) or a drawable id (type 1). Cell heights are layout sizes (e.g. -1 match, -2 wrap).
 */
public class TableAdapter extends BaseAdapter {
	private Context context;
	private List<TableRow> table;

	public TableAdapter(Context context, List<TableRow> table) {
		this.context = context;
		this.table = table;
	}

	@Override
	public int getCount() {
		return table.size();
	}

	@Override
	public Object getItem(int position) {
		return table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(0xFFCCCCCC);
		for (TableCell cell : table.get(position).cells) {
			View view;
			// Type 1 needs value to be an Integer drawable id, or the cast fails; any other type
			// shows value as text through String.valueOf.
			if (cell.type == 1) {
				ImageView image = new ImageView(context);
				image.setImageResource((Integer) cell.value);
				view = image;
			} else {
				TextView text = new TextView(context);
				text.setText(String.valueOf(cell.value));
				text.setTextColor(0xFF333333);
				text.setGravity(Gravity.CENTER);
				view = text;
			}
			view.setBackgroundColor(0xFFFFFFFF);
			// The cell's size goes into LayoutParams unchanged, so positive values are pixels with
			// no scaling from dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell.width, cell.height);
			params.setMargins(0, 0, 1, 1);
			row.addView(view, params);
		}
		return row;
	}

	/**
	 * A row holds its cells in display order; the array is used as given.
	 */
	public static class TableRow {
		private TableCell[] cells;

		public TableRow(TableCell[] cells) {
			this.cells = cells;
		}
	}

	/**
	 * Only width is public; the other fields are set once by the constructor.
	 */
	public static class TableCell {
		private Object value;
		public int width;
		private int height;
		private int type;

		public TableCell(Object value, int width, int height, int type) {
			this.value = value;
			this.width = width;
			this.height = height;
			this.type = type;
		}
	}
}
