package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for the UI library's Fragment: a support Fragment whose view comes from the
 * onCreateView(org.holoeverywhere.LayoutInflater, ...) that the app's fragments override.
 */
public class Fragment extends android.support.v4.app.Fragment {

	@Override
	public final View onCreateView(android.view.LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(new LayoutInflater(inflater), container,
				savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
}
