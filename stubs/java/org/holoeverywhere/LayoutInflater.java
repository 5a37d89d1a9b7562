package org.holoeverywhere;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the UI library's LayoutInflater: hands inflate on to Android's.
 */
public class LayoutInflater {
	private final android.view.LayoutInflater inflater;

	public LayoutInflater(android.view.LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		return inflater.inflate(resource, root, attachToRoot);
	}
}
