/*
 * Fills one page of the face grid from the app's face map, whose LinkedHashMap keeps code order,
 * so page p holds entries p * NUM up to p * NUM + NUM - 1.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the chat face grid: XXApp.NUM faces of the face map, from page * XXApp.NUM on, and
 * the delete key last (position XXApp.NUM).
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private int page;
	private List<Integer> faces;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.page = page;
		faces = new ArrayList<Integer>(XXApp.getInstance().getFaceMap().values());
	}

	@Override
	public int getCount() {
		// One cell more than NUM, for the delete key.
		return XXApp.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_face = (ImageView) convertView;
		if (iv_face == null) {
			iv_face = (ImageView) LayoutInflater.from(context).inflate(R.layout.face, parent, false);
		}
		// Example with NUM 20: page 2, position 5 gives index 45; position 20 shows the delete key
		// whatever its index.
		int index = page * XXApp.NUM + position;
		if (position == XXApp.NUM) {
			iv_face.setImageResource(android.R.drawable.ic_input_delete);
		} else if (index < faces.size()) {
			iv_face.setImageResource(faces.get(index));
		} else {
			// Past the last face the cell is cleared, since a recycled view would still show its
			// earlier face.
			iv_face.setImageDrawable(null);
		}
		return iv_face;
	}
}
