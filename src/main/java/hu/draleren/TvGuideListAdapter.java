/*
 * Fills a row layout with one TvGuideListItem's title, start and end strings exactly as given,
 * with no formatting.
 */
package hu.draleren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.elbenix.R;

import java.util.ArrayList;

/**
 * One row a programme: its title, start and end time.
 */
public class TvGuideListAdapter extends ArrayAdapter<TvGuideListItem> {
	private int layout;

	public TvGuideListAdapter(Context context, int layout,
			ArrayList<TvGuideListItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A null view means no recycled row exists. The layout from the constructor is inflated
		// unattached because the list attaches the returned row itself.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		TvGuideListItem item = getItem(position);
		((TextView) view.findViewById(R.id.programtitle)).setText(item.title);
		((TextView) view.findViewById(R.id.programstart)).setText(item.starttime);
		((TextView) view.findViewById(R.id.programend)).setText(item.endtime);
		return view;
	}
}
