/*
 * Shows one channel's programmes as a list. onCreateView sets a TvGuideListAdapter over the items
 * list, then parses the "programs" argument string back into a JSONArray. loaddata fills items
 * with each entry's title, start time and end time.
 */
package hu.elbenix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hu.draleren.TvGuideListAdapter;
import hu.draleren.TvGuideListItem;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvGuideFragment extends Fragment {

	private View rootView;
	private ListView list;
	private TvGuideListAdapter adapter;
	private ArrayList<TvGuideListItem> items = new ArrayList<TvGuideListItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_tvgiude, container, false);
		list = (ListView) rootView.findViewById(R.id.tvguidecontlist);
		adapter = new TvGuideListAdapter(getActivity(),
				R.layout.tvguidelistitem, items);
		list.setAdapter(adapter);
		String programsString = getArguments().getString("programs");
		// A string that does not parse leaves items empty, so the list shows nothing rather than
		// failing.
		try {
			JSONArray programs = new JSONArray(programsString);
			loaddata(programs);
		} catch (JSONException e) {

		}

		return rootView;
	}

	public void loaddata(JSONArray data) {
		// items belongs to the fragment instance, so clearing it keeps a repeated onCreateView
		// from listing the programmes twice.
		items.clear();
		for (int i = 0; i < data.length(); i++) {
			try {
				// An entry lacking title, starttime or endtime is skipped, and the remaining
				// entries are still added.
				JSONObject tempdata = data.getJSONObject(i);
				items.add(new TvGuideListItem(tempdata.getString("title"),
						tempdata.getString("starttime"), tempdata
								.getString("endtime")));
			} catch (JSONException e) {

			}

		}
	}
}
