/*
 * Feeds a list of scans to a ListView. Each row shows a title and two icons taken from parallel
 * arrays at the row's position, while getItem returns the Scan at that position. The row count
 * comes from titles, so imageSyncId, imageSensorId and Scans must each have at least as many
 * entries, in the same order.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.database.Scan;

import java.util.List;

public class CustomList extends ArrayAdapter {
	private final Activity context;
	private final String[] titles;
	private final Integer[] imageSyncId;
	private final Integer[] imageSensorId;
	private List<Scan> Scans;

	public CustomList(Activity context, String[] titles, Integer[] imageSyncId, Integer[] imageSensorId, List<Scan> Scans) {
		super(context, R.layout.list_single, titles);
		this.context = context;
		this.titles = titles;
		this.imageSyncId = imageSyncId;
		this.imageSensorId = imageSensorId;
		this.Scans = Scans;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the view passed in is not reused.
		View rowView = inflater.inflate(R.layout.list_single, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageViewSync = (ImageView) rowView.findViewById(R.id.imgsync);
		ImageView imageViewSensor = (ImageView) rowView.findViewById(R.id.imgsensor);

		txtTitle.setText(titles[position]);
		imageViewSync.setImageResource(imageSyncId[position]);
		imageViewSensor.setImageResource(imageSensorId[position]);
		return rowView;
	}

	@Override
	public Scan getItem(int position) {
		return Scans.get(position);
	}
}
