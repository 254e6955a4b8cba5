/*
 * The main screen, which starts listening and plays a stored sound in response. Start and
 * Stop_Sound each create a RecorderThread, hand it to a new DetectorThread, register this activity
 * as its OnSignalsDetectedListener, start both and move the task to the background. When
 * onWhistleDetected is called, the music volume is raised to its maximum and the player `ring`
 * starts. `ring` is built from a raw resource name saved in the SharedPreferences file "test"
 * under "namevalue". Change opens Change_Ringtone with request code 77, and onActivityResult
 * rebuilds the player and saves the name.
 */
package com.garvitro.whereismyphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements OnSignalsDetectedListener {

	ImageView Start;
	ImageView Stop_Sound;
	ImageView Exit;
	ImageView Change;
	ImageView Share;

	/**
	 * MediaPlayer.create returns null when the resource can't be opened, so this can be null until
	 * a valid sound is chosen.
	 */
	MediaPlayer ring;
	/**
	 * Stays at the saved preference until Change_Ringtone returns a new name.
	 */
	String ringtoneName = "";

	private RecorderThread recorderThread;
	private DetectorThread detectorThread;

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		adView();

		Start = findViewById(R.id.Start);
		Start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// Sends the whole task to the background so listening continues while the
					// screen is hidden.
					moveTaskToBack(true);

					recorderThread = new RecorderThread();
					recorderThread.start();

					detectorThread = new DetectorThread(recorderThread);
					// The listener is registered before start(), so the detector has a target from
					// its first run.
					detectorThread.setOnSignalsDetectedListener(MainActivity.this);
					detectorThread.start();

					Toast.makeText(MainActivity.this,
							"الان يمكنك التصفير", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					Toast.makeText(MainActivity.this,
							"يوجد خطأ قد حدث", Toast.LENGTH_SHORT).show();

				}

			}
		});

		Stop_Sound = findViewById(R.id.Stop_Sound);
		Stop_Sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// With no sound saved yet there is no player; detection restarts all the same.
					if (ring != null && ring.isPlaying()) {
						ring.pause();
					}

					// After pausing, listening is restarted exactly as Start does.
					moveTaskToBack(true);

					recorderThread = new RecorderThread();
					recorderThread.start();

					detectorThread = new DetectorThread(recorderThread);
					detectorThread.setOnSignalsDetectedListener(MainActivity.this);
					detectorThread.start();

				} catch (Exception e) {
				}

			}
		});

		Exit = findViewById(R.id.Exit);
		Exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Ends the process at once, taking any recorder and detector threads with it.
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
				}
			}
		});

		Change = findViewById(R.id.Change);
		Change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					// Create ad request.
					AdRequest adRequest = new AdRequest.Builder().build();
					// Begin loading your interstitial.
					interstitialAd.loadAd(adRequest);
					show_full_ad();

				} catch (Exception e) {
				}

				try {
					// stop() leaves the player unusable until it is prepared again; this is
					// covered because onActivityResult replaces it when the chooser returns.
					if (ring.isPlaying()) {
						ring.stop();
					}

				} catch (Exception e) {
				}

				try {
					Intent i = new Intent("com.garvitro.whereismyphone.Change_Ringtone");
					// Request code 77 must match the check in onActivityResult.
					startActivityForResult(i, 77);
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "يوجد خطأ قد حدث",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		Share = findViewById(R.id.Share);
		Share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"\nhttp://market.android.com/details?id=com.garvitro.whereismyphone");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);

			}
		});

		// Restore preferences
		SharedPreferences settings = getSharedPreferences("test",
				MODE_PRIVATE);
		// The empty default applies until a choice has been saved.
		ringtoneName = settings.getString("namevalue", "");

		ring = MediaPlayer.create(this, Uri.parse("android.resource://"
				+ "com.garvitro.whereismyphone" + "/raw/" + ringtoneName));

		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_FULL));

	}

	@Override
	public void onWhistleDetected() {
		// runOnUiThread keeps the player and audio calls on the main thread, whichever thread
		// reports the signal.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// Flag 0 changes the volume without showing any volume UI.
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					// If ring is null, this throws, and the catch falls back to the "birds" sound.
					ring.start();
				} catch (Exception e) {
					// Fall back to the default ringtone
					ring = MediaPlayer.create(MainActivity.this, Uri
							.parse("android.resource://"
									+ "com.garvitro.whereismyphone" + "/raw/"
									+ "birds"));
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					ring.start();
				}

				
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first Back press so the activity isn't closed by it; repeated key events go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Destroying this activity ends the whole process, so listening never outlives it.
			android.os.Process.killProcess(android.os.Process.myPid());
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
	
	public void adView() {
		try {
			AdView adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On cancel, ringtoneName keeps its old value, yet the player is still rebuilt and
		// ringtoneName is saved again.
		if (resultCode == RESULT_OK) {
			if (requestCode == 77) {
				ringtoneName = data.getStringExtra("text");
			}
		}

		if (ring != null) {
			// Releases the old player before replacing it so its native resources are freed.
			ring.release();
		}
		ring = MediaPlayer.create(this, Uri.parse("android.resource://"
				+ "com.garvitro.whereismyphone" + "/raw/" + ringtoneName));
		SharedPreferences settings = getSharedPreferences("test", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("namevalue", ringtoneName);
		// commit() writes synchronously, so the next onCreate reads this name back.
		editor.commit();
		
	}

}
