/*
 * Shows one list of channels, built from a JSON array string passed in the fragment arguments
 * under "channels". The arguments must be set before onCreateView runs, because both the list data
 * and the "userchannels" string are read from them. Tapping a channel whose access flag is 1 opens
 * PlayerActivity with the item's id and the unchanged "userchannels" string. Any other channel
 * shows an access-error dialog instead.
 */
package hu.elbenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.draleren.ChannelsListAdapter;
import hu.draleren.ChannelsListItem;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment {
	private View rootView;
	private ListView list;
	private ChannelsListAdapter adapter;
	private ArrayList<ChannelsListItem> items;
	private AlertDialog dialogBox = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_channels, container,
				false);

		list = (ListView) rootView.findViewById(R.id.channelscontlist);
		// The adapter wraps this same list, so loaddata must fill this instance rather than
		// replace it.
		items = new ArrayList<ChannelsListItem>();
		adapter = new ChannelsListAdapter(getActivity(),
				R.layout.channellistitem, items);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ChannelsListItem item = (ChannelsListItem) parent
						.getItemAtPosition(position);

				// Only an access value of exactly 1 opens the player; 0 or any other value shows
				// the error dialog.
				if (item.access == 1) {
					Intent i = new Intent(getActivity(), PlayerActivity.class);
					i.putExtra("itemid", item.id);
					i.putExtra("userchannels",getArguments().getString("userchannels"));

					startActivity(i);
				} else {
					makeAndShowDialogBox(1);
				}

			}
		});
		
		String channelsString = getArguments().getString("channels");
		JSONArray channels;
		try {
			 // If the string fails to parse, the exception is swallowed and the list stays empty.
			 channels = new JSONArray(channelsString);
			 loaddata(channels);
		} catch (JSONException e) {
		}
		

		return rootView;
	}

	/**
	 * Clears and refills the shared items list. Each entry needs the string keys img, name and
	 * theme and the int keys id and access; an entry missing any of them is skipped and the others
	 * are still added. It does not notify the adapter itself.
	 */
	public void loaddata(JSONArray data) {
		items.clear();

		for (int i = 0; i < (data.length()); i++) {
			try {
				JSONObject tempdata = data.getJSONObject(i);
				items.add(new ChannelsListItem(tempdata.getString("img"),
						tempdata.getString("name"), tempdata.getString("theme"),
						tempdata.getInt("id"), tempdata.getInt("access")));
			} catch (JSONException e) {
			}
		}
	}

	private void makeAndShowDialogBox(int type) {
		if (type == 1) {
			// Only type 1 builds a dialog; it is kept in dialogBox and then shown.
			dialogBox = new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle(R.string.hlsacceserror)
					.setMessage(R.string.hlsacceserrordesc)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								// The OK button has no action; the dialog simply closes.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		dialogBox.show();
	}

}
