/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * fifty-second countdown with a progress bar, and gives spoken or whistle cues according to the
 * voice and whistle preferences. Pause, info, share, close and back set isPaused, and the running
 * timer cancels itself on its next tick while timeRemaining keeps the last time seen. The continue
 * button builds a new timer from that value. Subscription flags, read from a separate preference
 * file, decide whether the bottom banner and the exit interstitial appear. The back arrow moves to
 * P15 and the exit dialog returns to Cl3Act, and both finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
	/**
	 * Private preference file holding the subscription flags; it is distinct from the default
	 * preferences that hold the voice and whistle switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private InterstitialAd mInterstitialAd;
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false when the key was never stored, so a missing subscription flag counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	/**
	 * Once set, the next tick cancels the timer; only the continue button clears it.
	 */
	private boolean isPaused = false;
	/**
	 * Set only when leaving the screen; like isPaused, it makes the next tick cancel the timer.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick, which continue restarts from; it stays 0 until
	 * the first such tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private TextView textView;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	/**
	 * Exercise length in seconds; it also scales the progress value.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z105);
		ejercicioDesc = getResources().getString(R.string.Desc_z105);
		ejercicioGif = "z105.gif";
		ejercicioVideo = "Yas0kF33MVE";

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_03);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is dropped and the GIF view stays empty while
		// the rest of the screen still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				isPaused = true;
				Intent intent = new Intent(M15.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		((ImageView) findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("50");

		((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases3NoEquip(M15.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// A true monthly flag hides the banner, and the inner biyearly and yearly checks only hide
		// it again. The banner is loaded only when the monthly flag is false.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last stored tick rather than the full duration; pausing at
				// 32400 ms starts a new timer of 32.4 s.
				long remainingTime = timeRemaining;
				// Cancels the previous timer so that two timers never update the same views.
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Whole seconds left, truncated: 49900 ms shows 49.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// duration * 10 is 500, so 50000 ms gives progress 100 and 12500 ms
							// gives 25; the bar drains from 100 to 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// Voice cues count as on when the "voz" key has never been set.
				if (sharedPref.getBoolean("voz", true)) {
					String say1 = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, before any click can run.
					ttsManager.initQueue(say1);
				}
			}
		});

		((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String say0 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(say0);
				}
				// Only the flag is set; the timer stops at its next tick and timeRemaining keeps
				// the last value.
				isPaused = true;
			}
		});

		((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags stop the timer before the screen moves to the previous exercise.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String say = getResources().getString(R.string.pausa);
					String ej = ejercicioName;
					ttsManager.initQueue(say + ej);
				}
				Intent intent = new Intent(M15.this, P15.class);
				startActivity(intent);
				// Zero transition animations make the switch to P15 instant, and finish drops this
				// screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar empties from the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Created before the first timer starts so that ticks and the finish handler can speak.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// The first run covers the full 50000 ms and starts as soon as the screen is created.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		// The interstitial is shown only from the exit dialog; it is loaded here and reloaded
		// after each close so an ad can be ready next time.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible again, such as on return from the
		// detail screen; the timer itself stays paused until continue.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop(){
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the exit dialog and pauses like the close button.
		new DialogCerrarRutina(M15.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from whichever timer finishes: it resets the bar and the text, stops the GIF, then
	 * plays the whistle and the spoken end cue, both of which count as on when unset.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String say = getResources().getString(R.string.end);
			ttsManager.initQueue(say);
		}
	}

	/**
	 * The constructor builds and shows a titleless dialog with a transparent background, and
	 * nothing keeps the instance. The close icon and the continue button only dismiss it, so the
	 * exercise stays paused until continue on the main screen.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the class list, shows the interstitial only when the monthly flag is
					// false, then finishes this screen.
					startActivity(new Intent(getApplicationContext(), Cl3Act.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Stops the countdown on its next tick. This activity itself is then finished.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Builds a fresh request on each call; it is also called from onAdClosed, so another ad loads
	 * after each one is shown.
	 */
	private void requestNewInterstitial() {
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Loads the banner once; its listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Do Nothing
			}

			@Override
			public void onAdLoaded() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's resume to the banner.
		if(mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the activity's pause to the banner.
		if(mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever timer is current so that no tick touches the views after destruction.
		countDownTimer.cancel();
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
