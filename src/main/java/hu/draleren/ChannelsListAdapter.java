/*
 * Binds each ChannelsListItem to a reused row and keeps decoded logos in a map keyed by URL.
 * getView fills the texts and tags the image view with the item's logo URL. It then shows either
 * the cached bitmap or the placeholder; with the placeholder it also starts a loadLogo task. The
 * task decodes the logo in the background, then on the UI thread stores it in the shared map and
 * sets it only if the view's tag still names that URL.
 */
package hu.draleren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.elbenix.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One row a channel: its logo, name and theme. Logos load off the UI thread; until or unless one
 * loads, the row shows a placeholder.
 */
public class ChannelsListAdapter extends ArrayAdapter<ChannelsListItem> {
	private int layout;
	/**
	 * Written only in onPostExecute and read in getView, both on the UI thread. Failed loads are
	 * never stored, so a later getView for that URL tries again.
	 */
	private Map<String, Bitmap> logos = new HashMap<String, Bitmap>();

	public ChannelsListAdapter(Context context, int layout,
			ArrayList<ChannelsListItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		ChannelsListItem item = getItem(position);
		((TextView) view.findViewById(R.id.channelname)).setText(item.name);
		((TextView) view.findViewById(R.id.channeltheme)).setText(item.theme);
		ImageView img = (ImageView) view.findViewById(R.id.channelimg);
		// The tag records which URL this view wants now. onPostExecute compares against it because
		// a recycled view may be rebound before its earlier download ends.
		img.setTag(item.img);
		if (logos.containsKey(item.img)) {
			img.setImageBitmap(logos.get(item.img));
		} else {
			img.setImageResource(R.drawable.channelplaceholder);
			// The thread-pool executor lets several rows' logos download in parallel instead of
			// queuing on AsyncTask's serial default.
			new loadLogo(img, item.img).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return view;
	}

	private class loadLogo extends AsyncTask<Void, Void, Bitmap> {
		private ImageView img;
		private String url;

		loadLogo(ImageView img, String url) {
			this.img = img;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				Bitmap logo = BitmapFactory.decodeStream(in);
				in.close();
				return logo;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap logo) {
			// Null leaves the placeholder showing and caches nothing.
			if (logo == null) {
				return;
			}
			logos.put(url, logo);
			// The row may have been reused for another channel meanwhile.
			if (url.equals(img.getTag())) {
				img.setImageBitmap(logo);
			}
		}
	}
}
