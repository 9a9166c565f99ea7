package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view. No ad server is here: the view keeps the request it was
 * given and shows a plain empty box.
 */
public class AdView extends View {
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEEEEE);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	/**
	 * The real AdView has no such getter.
	 */
	public AdRequest getRequest() {
		return request;
	}
}
