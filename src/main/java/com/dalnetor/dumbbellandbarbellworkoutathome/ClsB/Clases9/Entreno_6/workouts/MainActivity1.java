/*
 * Runs one timed exercise screen: it plays an exercise GIF from the app assets, counts down 35
 * seconds on a progress bar and a text label, and then opens the Pause_2 screen. Pause, resume,
 * skip and exit buttons stop the running timer by setting the isPaused and isCanceled flags, and a
 * new timer is built from the last remembered timeRemaining. Spoken cues and a whistle depend on
 * the "voz" and "pito" keys in the default preferences. Subscription flags stored in a separate
 * preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
	// region Constant Value
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Name of the preference file that holds subscription flags, separate from the default
	 * preferences read into sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	// endregion
	// region Private member
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private TTSManager ttsManager = null;
	/**
	 * Set by any button that interrupts the exercise; a running timer sees it on its next tick and
	 * cancels itself.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Milliseconds left, updated on every tick; the continuar button restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the timer was running, so that onStart resumes it automatically.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Exercise length in seconds; the tick handlers also use it to scale the progress value.
	 */
	private int duration;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	
	// endregion
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Reads a subscription flag by item id; a key never saved reads as false, so a missing
	 * purchase counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		return getPreferenceObject().getBoolean(itemId, false);
	}
	public void saveSubscribeItemValueToPref(String itemId, boolean value) {
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// ejercicioNext is spoken after the pause text when the exercise ends or is skipped.
		ejercicioName = getResources().getString(R.string.man_m2_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
		ejercicioGif = "man_m2_1.gif";
		ejercicioVideo = "EsdA3JnQwq8";
		ejercicioNext = getResources().getString(R.string.man_m2_1);
		((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
		((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

		// The GIF is read from assets as a byte array; if the asset cannot be opened, the
		// IOException is swallowed and the view stays empty.
		gifImageView = findViewById(R.id.gifImageView);
		byte[] getUriData;
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			getUriData = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(getUriData);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// Final copies let the click listener below pass the exercise details to DetailActCls as
		// intent extras.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((ImageView)findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			public void onClick (View v){
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A 35-second exercise, so the first timer runs 35 * 1000 = 35000 ms.
		duration = Integer.parseInt("35");
		((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno6(MainActivity1.this);
			}
		});
		// AdMob bottom banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true; only when it is false is an ad
		// requested and loaded.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}

		((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last saved remaining time: if the pause came at 20400 ms, the
				// new timer runs 20400 ms. Any older timer is cancelled first so two timers never
				// tick at once.
				long durationResumeRemaining = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(durationResumeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Scales the remaining time to a 0–100 value: 35000 / (35 * 10) = 100
							// at the start, and 17500 / 350 = 50 halfway.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// ttsManager is created later in onCreate, but this listener only runs after
				// onCreate has returned, so it is already set.
				if (sharedPref.getBoolean("voz", true)) {
					String textReadyGo = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textReadyGo);
				}
			}
		});

		((ImageView) findViewById(R.id. pausa)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String textReadyGo = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textReadyGo);
				}
				// The flag only takes effect on the next 100 ms tick, when onTick cancels the
				// timer; timeRemaining keeps the value from the last tick.
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set, so the timer stops even if the dialog's continuar button is
				// used; only the screen's own continuar button restarts it.
				new DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;
				isCanceled = true;
			}
		});

		((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips ahead: the timer is stopped through the flags and the pause screen opens
				// at once, with no whistle. Unlike onCountdownFinish, this handler does not call
				// finish().
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textReadyGo = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					ttsManager.initQueue(textReadyGo+next);
				}
				Intent mainIntent = new Intent(MainActivity1.this, Pause_2.class);
				MainActivity1.this.startActivity(mainIntent);
				overridePendingTransition(0, 0);
			}
		});

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar visibly shrinks from the opposite end as the progress
		// value drops toward 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		long durationLong = duration * 1000;
		// Ticks every 100 ms. The label shows whole seconds by integer division, so 34999 ms shows
		// "34".
		countDownTimer = new CountDownTimer(durationLong, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loads a fresh interstitial each time one is closed, so another is ready the next
				// time the routine is exited.
				requestNewInterstitial();
			}
		});

		// Request the first ad
		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// The flag is cleared before the simulated click so the timer resumes only once per return
		// to the foreground.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that is actually running is paused here; a timer the user already paused
		// stays paused after returning, because resumeOnStart is left false.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();

	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only when a countdown runs to zero without being cancelled. It moves progress to 0,
	 * plays the whistle and speaks the next exercise when those preferences are on, then replaces
	 * this screen with Pause_2.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String textReadyGo = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(textReadyGo + next);
		}

		Intent mainIntent = new Intent(MainActivity1.this, Pause_2.class);
		startActivity(mainIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Builds an ad request with the fixed device id registered as a test device and loads it into
	 * the bottom banner.
	 */
	private void setUpBottomBanner() {

		// Create ad request

		AdRequest adRequest = new AdRequest.Builder()

				.addTestDevice(DEVICE_ID)

				.build();
		// Load banner for ad
		mBottomBanner.loadAd(adRequest);
		// Set events for ad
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

		// The null check guards the banner lifecycle calls; the same pattern repeats in onPause
		// and onDestroy.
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
	/**
	 * Builds an interstitial request with the same test device id and starts loading it; the ad is
	 * shown later from the exit dialog.
	 */
	private void requestNewInterstitial() {
		String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(deviceId)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Builds and shows the exit confirmation dialog as soon as it is constructed; no reference to
	 * it is kept. Its buttons either dismiss it or leave the routine.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the dialog layout's own shape show without the
			// default frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button btnSalir = dialog.findViewById(R.id.buttonSalir);
			Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

			btnCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving returns to the Clase9ActivityEntreno6 screen, and this activity
					// finishes. The interstitial is shown only when the monthly subscription flag
					// is false.
					Intent mainIntent = new Intent(getApplicationContext(), Clase9ActivityEntreno6.class);
					startActivity(mainIntent);
					// region my admob

					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else {
						// Show the ad (if available) when leaving the routine
						mInterstitialAd.show();
					}

					// endregion
					isCanceled = true;
					// isCanceled keeps the timer from running again, and finish() removes this
					// exercise from the back stack.
					dialog.dismiss();
					finish();
				}
			});
			btnContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}
}
