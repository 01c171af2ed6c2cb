/*
 * An AdData for interstitials, built by InterstitialAdImpl for each ad in an API reply.
 */
package com.galtedor.adsdk.interstitial;

import android.content.Context;

import com.galtedor.adsdk.data.AdData;

public class InterstitialAdData extends AdData {

	InterstitialAdData(Context context) {
		super(context);
	}
}
