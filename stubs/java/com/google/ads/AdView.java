package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner, which no registry here serves: a plain view that fetches and
 * shows no ad, and reports ready once an ad was requested.
 */
public class AdView extends View
{
	private boolean ready = false;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
	}

	public void loadAd(AdRequest request)
	{
		// Only flags ready and fetches nothing; in the SDK, isReady turns true only once an ad has
		// been received, not when one is requested.
		ready = true;
	}

	public boolean isReady()
	{
		return ready;
	}
}
