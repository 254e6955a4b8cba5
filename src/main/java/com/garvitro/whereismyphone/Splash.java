/*
 * A splash screen that finishes itself after a 500 ms delay and starts MainActivity through its
 * action string. Its interstitial ad is configured in onCreate, requested in onDestroy, and shown
 * by the listener from show_full_ad once loading completes.
 */
package com.garvitro.whereismyphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends Activity {

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// finish() only marks this activity for closing, so startActivity below still runs
				// from this context.
				finish();

				try {
					Intent i = new Intent(
							"com.garvitro.whereismyphone.MainActivity");
					startActivity(i);
				} catch (Exception e) {
				}

			}
		}, 500);

		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_FULL));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the splash screen, which happens right after the delayed finish(), triggers
		// the ad load.
		try {
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
			show_full_ad();

		} catch (Exception e) {
		}

	}

	public void show_full_ad() {
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}

}
