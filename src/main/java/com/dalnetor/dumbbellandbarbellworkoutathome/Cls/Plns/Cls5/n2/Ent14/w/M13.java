/*
 * Runs one timed exercise step: it shows the step's title and looping GIF, counts down a fixed
 * number of seconds on a text label and a progress bar, and then moves on to the P14 screen. Every
 * button handler, the lifecycle callbacks and two identical anonymous timers share the isPaused
 * and isCanceled flags. A tick that sees either flag set cancels its own timer, and resuming
 * builds a fresh timer from the saved timeRemaining. The left arrow opens P13, and the close
 * dialog returns to C5N2E14. Spoken cues play when the "voz" preference is on, and the monthly
 * subscription flag decides whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

	/**
	 * Set once in onCreate and read by the detail intent and the spoken cues; ejercicioNext is the
	 * name of the following step.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	/**
	 * This file holds only the subscription flags; the "voz" and "pito" settings are read from the
	 * default shared preferences in sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * Countdown length in seconds, also used to scale the progress bar: millisUntilFinished / (10
	 * * duration) yields 0..100.
	 */
	private int duration;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the last millisUntilFinished seen by an unpaused tick and stays 0 until the first
	 * tick; the continue handler starts its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
	 */
	private boolean resumeOnStart = false;
	private InterstitialAd mInterstitialAd;
	/* Begin Banner ADD */
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
	/* End Banner ADD*/

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		// A missing key reads as false, so a user counts as unsubscribed by default.
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously and blocks until the value is stored.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Stopping the countdown works through the flag: the next tick, at most 100 ms
				// later, cancels the timer.
				isPaused=true;
				DialogInfoClases5Nivel2Entreno14 dialogInfoClases = new
						DialogInfoClases5Nivel2Entreno14(M13.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo = "Gd_n6VHpwJQ";
		ejercicioNext = getResources().getString(R.string.z33);

		final ImageView imgBackground = (ImageView) findViewById(R.id.image);
		imgBackground.setImageResource(R.drawable.clases_05);
		final TextView txtEjName = (TextView) findViewById(R.id.titulo);
		txtEjName.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		InputStream inputStream = null;
		try {
			// Reads the whole GIF asset into memory as bytes; if opening or reading fails, setup
			// continues without an animation.
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}
		// Final copies so the anonymous click listener can capture them.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;
		ImageView tools = (ImageView) findViewById(R.id.ejer13);
		tools.setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = (LinearLayout) findViewById(R.id.info);

		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// isPaused is already set when the activity stops, so onStop does not arm
				// resumeOnStart and the countdown waits for the continue button after the detail
				// screen closes.
				isPaused=true;
				Intent intent = new Intent(M13.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 35 seconds.
		duration = Integer.parseInt("35");

		/* Begin Banner ADD */
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome: when it is true the banner is hidden,
		// otherwise an ad is requested for it.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}
		/* End Banner ADD */

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes by clearing both flags and replacing the old timer, so that two timers
				// never tick at once.
				gifImageView.startAnimation();
				// Resume the timer
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Starts from timeRemaining; with a 35 s step paused at 20400 ms, the new timer
				// runs 20.4 s and the label shows 20.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (10 * duration));
							progressBar.setProgress(progress);
							// Save the current time remaining
							timeRemaining = millisUntilFinished;
						} else {
							// Cancel the timer when paused or canceled
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// "voz" defaults to true when unset.
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.sn_weiter);
					// ttsManager is created later in onCreate, but click handlers only run after
					// onCreate returns, so it is set by then.
					ttsManager.initQueue(textToSpeak);
				}
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textToSpeak);
				}
				// Pause the timer
				isPaused = true;
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop the timer
				isPaused = true;
				// isCanceled also stops any pending tick, and because the flags are set, onStop
				// does not arm a resume while this screen finishes.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(textToSpeak);
				}
				Intent intent = new Intent(M13.this, P13.class);
				startActivity(intent);
				// Zero resource ids turn off the transition animation between steps.
				overridePendingTransition(0, 0);
				// Finishing keeps the previous step out of the back stack.
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop the timer
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(textToSpeak);
				}
				Intent intent = new Intent(M13.this, P14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView salir = (ImageView) findViewById(R.id.buttonClose);
		salir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor; the pause flag set next keeps the
				// countdown stopped while it is open.
				DialogCerrarRutina dialog = new DialogCerrarRutina(M13.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		ImageView ejShare = (ImageView) findViewById(R.id.buttonShare);
		ejShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Flips the bar so that it drains from the opposite end as the remaining time shrinks.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Must exist before the timer starts, because onFinish and the handlers queue speech
		// through it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Countdown length in milliseconds
		long totalMillis = duration * 1000;

		// Create a new CountDownTimer with the given duration and interval
		countDownTimer = new CountDownTimer(totalMillis, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Example: 17500 ms left with duration 35 gives 17500 / 350 = 50 percent.
					int progress = (int) (millisUntilFinished / (10 * duration));
					progressBar.setProgress(progress);
					// Save the current time remaining
					timeRemaining = millisUntilFinished;
				} else {
					// Cancel the timer when paused or canceled
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		// Start the countdown
		countDownTimer.start();

		// Loads an interstitial right away and reloads it after each close; it is only shown from
		// the close dialog.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();

			}
		});

		requestNewInterstitial();
	}
	// End of onCreate()

	@Override
	protected void onStart() { // inicia gif
		super.onStart();
		gifImageView.startAnimation();
		// Also runs on first launch, when resumeOnStart is false; performClick reuses the continue
		// handler, including its spoken cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() { //para gif
		super.onStop();
		// Only a running countdown is remembered; a step the user paused stays paused after
		// returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancels at once instead of waiting for a tick, since a tick may not run while the
			// activity is stopped.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it pauses and asks through the close dialog.
		DialogCerrarRutina dialog = new DialogCerrarRutina(M13.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	private void onCountdownFinish() {
		// The last tick can land up to 100 ms before the end, so the bar is zeroed here
		// explicitly.
		progressBar.setProgress(0);
		// Whistle
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		// Voz
		if (sharedPref.getBoolean("voz", true)) {
			String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(textToSpeak);
		}
		// Same destination and spoken cue as the right arrow, so finishing in time and skipping
		// lead to the same next step.
		Intent intent = new Intent(M13.this, P14.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// Create ad request
		AdRequest bottomBannerAdReq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		// Begin load bottom mBottomBanner ad.
		mBottomBanner.loadAd(bottomBannerAdReq);

		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner view is looked up in onCreate and forwarded the pause, resume and destroy
		// lifecycle events.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial() {
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2");
		mInterstitialAd.loadAd(builder.build());
	}

	/**
	 * Builds and shows the close-routine dialog inside its constructor; callers do not keep the
	 * instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			// custom dialog
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside tap dismisses it without clearing isPaused, so the countdown
			// stays paused until the continue icon is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
			Button closeButton = dialog.findViewById(R.id.buttonSalir);
			Button continueButton = dialog.findViewById(R.id.buttonContinuar);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens C5N2E14 and then finishes this step; the interstitial is shown only
					// when the monthly flag is false.
					startActivity(new Intent(getApplicationContext(), C5N2E14.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Stops any pending tick before finish() so that the countdown cannot fire
					// onFinish and open P14.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the dialog; the countdown itself resumes through the continue
					// icon.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
