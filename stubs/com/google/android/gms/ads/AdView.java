package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view. No ad server is here: the view keeps the request it was
 * given and shows a plain empty box.
 */
public class AdView extends View {
	private b_2 request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEEEEE);
	}

	/** Loads an ad for the request. */
	public void a(b_2 request) {
		this.request = request;
	}

	public b_2 getRequest() {
		return request;
	}
}
