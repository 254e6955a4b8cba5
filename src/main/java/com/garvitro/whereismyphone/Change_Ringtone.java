/*
 * A screen offering five sound choices, one per button. Each button puts a fixed sound name into a
 * result Intent under "text", sets RESULT_OK and finishes, which hands the name back to the
 * caller's onActivityResult. A banner ad loads when the screen is created. The interstitial gets
 * its unit id in onCreate but is only requested in onDestroy, and show_full_ad shows it once it
 * finishes loading.
 */
package com.garvitro.whereismyphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Change_Ringtone extends Activity {

	Button Ring1;
	Button Ring2;
	Button Ring3;
	Button Ring4;
	Button Ring5;

	private InterstitialAd interstitialAd;
	/**
	 * Holds the most recent choice; all five listeners write it and send it straight back.
	 */
	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_ringtone);

		adView();
		// One typeface is loaded from assets and applied to all five buttons.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Hacen.ttf");

		Ring1 = findViewById(R.id.Ring1);
		Ring1.setTypeface(typeFace);
		Ring1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					name = "police";
					Intent i = new Intent();
					i.putExtra("text", name);
					// The result is set before finish() so it reaches MainActivity with the
					// request code it used, 77.
					setResult(RESULT_OK, i);
					finish();

				} catch (Exception e) {
				}

			}
		});

		Ring2 = findViewById(R.id.Ring2);
		Ring2.setTypeface(typeFace);
		Ring2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					name = "cat";
					Intent i = new Intent();
					i.putExtra("text", name);
					setResult(RESULT_OK, i);
					finish();

				} catch (Exception e) {
				}

			}
		});

		Ring3 = findViewById(R.id.Ring3);
		Ring3.setTypeface(typeFace);
		Ring3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					name = "birds";
					Intent i = new Intent();
					i.putExtra("text", name);
					setResult(RESULT_OK, i);
					finish();

				} catch (Exception e) {
				}

			}
		});

		Ring4 = findViewById(R.id.Ring4);
		Ring4.setTypeface(typeFace);
		Ring4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					name = "alarm";
					Intent i = new Intent();
					i.putExtra("text", name);
					setResult(RESULT_OK, i);
					finish();

				} catch (Exception e) {
				}

			}
		});

		Ring5 = findViewById(R.id.Ring5);
		Ring5.setTypeface(typeFace);
		Ring5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					name = "noise";
					Intent i = new Intent();
					i.putExtra("text", name);
					setResult(RESULT_OK, i);
					finish();

				} catch (Exception e) {
				}

			}
		});

		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		// The interstitial is only configured here; the load request waits until onDestroy.
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_FULL));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
			show_full_ad();

		} catch (Exception e) {
		}

	}

	/**
	 * Only registers a listener; the ad is shown later, when loading completes, and isLoaded() is
	 * checked again at that point.
	 */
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

	public void adView() {
		try {
			// Any exception here, for example no view with id adView in the layout, is swallowed,
			// so the screen still opens without a banner.
			AdView adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}
}
