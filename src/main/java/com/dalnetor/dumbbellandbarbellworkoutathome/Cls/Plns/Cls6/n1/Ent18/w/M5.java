/*
 * Runs one timed exercise screen of 35 seconds, with a looping exercise GIF, a countdown label and
 * a progress bar, and spoken cues when the "voz" preference is on. One CountDownTimer at a time
 * drives the display. The shared flags isPaused and isCanceled make its next tick cancel it, and
 * timeRemaining lets the continue button restart it where it stopped. On finish, or on the right
 * arrow, it moves to P6; the left arrow moves to P5. Ads are shown unless the stored monthly
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Exercise length in whole seconds; it sets both the initial timer length and the progress
	 * divisor.
	 */
	private int duration;

	private ProgressBar progressBar;
	private TextView textView;

	private TTSManager ttsManager = null;

	/**
	 * Checked on every tick; when either this or isCanceled is true, the running timer cancels
	 * itself on its next tick rather than at once.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while unpaused; the continue button restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart resumes it through the
	 * continue button.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;


	private AdView mBottomBanner;
	// Create an ad.
	private InterstitialAd mInterstitialAd;

	private GifImageView gifImageView;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	/**
	 * Subscription flags live in the private "MyPrfDB" store (mode 0), which is separate from the
	 * default preferences that hold the "voz" and "pito" switches.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(M5.PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(M5.PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * Uses commit(), so the write finishes before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Building the dialog object is enough to show it; the timer is paused first so it
				// stops on its next tick.
				DialogInfoClases6Nivel1Entreno18 alert = new DialogInfoClases6Nivel1Entreno18(M5.this);

			}
		});

		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo = "Gd_n6VHpwJQ";
		ejercicioNext = getResources().getString(R.string.z11);

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_06);

		TextView tituloView = findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the GIF asset cannot be read, the exception is swallowed and the screen runs with no
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the anonymous click listener pass these values to the detail screen.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer1 = findViewById(R.id.ejer5);
		ejer1.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i2 = new Intent(M5.this, DetailActCls.class);
				i2.putExtra("titulo", titulo);
				i2.putExtra("desc", desc);
				i2.putExtra("gif", gif);
				i2.putExtra("video", video);
				startActivity(i2);
			}
		});

		// The spoken cues and the whistle are read from these default preferences at the moment
		// each one fires.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		duration = Integer.parseInt("35");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides the banner: when it is true the banner is hidden, and the
		// nested checks set the same GONE state again; when it is false the banner is loaded.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			// monthly is set
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				// biyearly is set
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					// yearly is set
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Create an object of CountDownTimer
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the saved timeRemaining, ticking every 100 ms, with the same
				// display logic as the first timer.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					// Callback function, fired on regular interval
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));

							// Maps the time left to a percentage-like value: with duration 35 the
							// divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
							int  progress = (int ) (millisUntilFinished/(duration*10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Callback function, fired when the time is up
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference defaults to true, so speech is on until it is turned off.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// This only sets the flag; the running timer stops at its next tick, and
				// timeRemaining keeps the last value a tick saved.
				isPaused = true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Setting both flags stops the running timer before this screen is replaced.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					text += ejercicioName;
					ttsManager.initQueue(text);
				}

				// Goes to the previous exercise screen with no animation and finishes this one, so
				// the back stack does not grow.
				Intent i2 = new Intent(M5.this, P5.class);
				startActivity(i2);

				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					text += ejercicioNext;
					ttsManager.initQueue(text);
				}

				// Goes on to the next exercise, the same target as the timer's finish.
				Intent i2 = new Intent(M5.this, P6.class);
				startActivity(i2);

				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Opens the exit-confirmation dialog and pauses the countdown.
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DialogCerrarRutina alert = new DialogCerrarRutina();
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});


		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,  shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));

			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains in the opposite direction.
		progressBar.setRotation(180f);
		textView = (TextView) findViewById(R.id.timer);

		// Created before any button can be tapped; the click handlers call initQueue on it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The first countdown runs for the whole duration, e.g. 35 × 1000 = 35000 ms.
		int timeMilisec = duration * 1000;
		// Create an object of CountDownTimer
		countDownTimer = new CountDownTimer(timeMilisec, 100) {
			// Callback function, fired on regular interval
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));

					int  progress = (int ) (millisUntilFinished/(duration*10));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			// Callback function, fired when the time is up
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		// Create the InterstitialAd and set it up.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// The ad unit id comes from a string resource.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		// Reloads after each close so another interstitial is ready when the exit dialog shows
		// one.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}

		});

		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();

		gifImageView.startAnimation();
		// The flag is cleared before the click so that a later stop can set it again.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resuming; a paused or canceled one stays stopped
		// after the user returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not leave directly; it asks for confirmation through the dialog and pauses
		// meanwhile.
		DialogCerrarRutina alert = new DialogCerrarRutina();
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called by either timer when it runs out; the progress bar is reset to 0 because the last
	 * tick may have left a small value.
	 */
	private void onCountdownFinish () {

		progressBar.setProgress(0);

		// The whistle plays only when the "pito" preference is on, which is the default.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.pausa);
			text += ejercicioNext;
			ttsManager.initQueue(text);
		}

		Intent intent = new Intent(M5.this, P6.class);
		startActivity(intent);

		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * The constructor builds and shows the dialog at once, so creating an instance is the whole
	 * call.
	 */
	private class DialogCerrarRutina  {
		private DialogCerrarRutina() {
			final Dialog dialog;
			dialog = new Dialog(M5.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			// Exit returns to the Clase6Nivel1Entreno18 screen and finishes this one.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i2 = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
					startActivity(i2);

					// As with the banner, the monthly flag alone decides: the interstitial is
					// shown only when it is false.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						// monthly is set
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							// biyearly is set
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// Marks the countdown canceled so any running timer stops on its next tick.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			// Continue only closes the dialog; the countdown stays paused until the continue
			// button on the screen is tapped.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

				}
			});

			dialog.show();
		}

	}

	private void setUpBottomBanner() {
		// Both ad requests register DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	// Set up the AdView for resume state.
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused, resumed and destroyed along with this activity.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	// Set up the AdView for pause state.
	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}

	}

	// Set up the AdView for destruction.
	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			// Destroy the AdView.
			mBottomBanner.destroy();
		}

	}

	/**
	 * Builds a fresh request each time, used once at startup and again after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

}
