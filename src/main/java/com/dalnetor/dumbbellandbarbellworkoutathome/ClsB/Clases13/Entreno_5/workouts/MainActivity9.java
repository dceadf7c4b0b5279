/*
 * Runs one timed step of a giant-set workout. It shows the exercise title and GIF, counts down 35
 * seconds with a progress bar and the seconds on screen, and when time runs out it whistles,
 * speaks the next exercise's name and opens the following pause screen. Two matching
 * CountDownTimer blocks share the isPaused, isCanceled and timeRemaining fields. Pausing only sets
 * flags, and the running timer cancels itself on its next tick; resuming builds a new timer from
 * the stored remaining time. Lifecycle callbacks use the same path: onStop pauses a running
 * countdown and onStart replays the continue button. Subscription flags in a private preference
 * file decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
	
	/**
	 * Exercise data filled in onCreate and reused by the info screen and the spoken prompts;
	 * ejercicioNext is the name announced when moving forward.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, also used to scale the progress value.
	 */
	private int duration;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private InterstitialAd mInterstitialAd;
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Registered as a test device on every ad request built in this class.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Shared countdown state: isPaused stops the current timer at its next tick, isCanceled marks
	 * that the activity is leaving, timeRemaining keeps the milliseconds left at the last tick so
	 * a resume can restart from there, and resumeOnStart records that onStop interrupted a running
	 * countdown.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 keeps the file private to the app; it holds one boolean per subscription product id.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String productId) {

		// Unknown product ids read as false, so a fresh install counts as unsubscribed.
		return getPreferenceObject().getBoolean(productId, false);
	}

	public void saveSubscribeItemValueToPref(String productId, boolean value) {
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(productId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);

		ejercicioName = getResources().getString(R.string.man_m8_13); //Nombre Ejercicio
		ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13); //Descripcion Ejercicio
		ejercicioGif = "man_m8_13.gif"; //GIF Ejercicio
		ejercicioVideo = "PvTe4FS6EcA"; //Video Ejercicio
		ejercicioNext = getResources().getString(R.string.barra_m8_6); //Siguiente Ejercicio

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The GIF is read from the app assets as raw bytes; if the file cannot be opened, the
		// exception is swallowed and the view shows no animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the anonymous listener below capture the current values.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				// Pauses the countdown while the detail screen is shown; it only resumes when the
				// continue button is pressed.
				isPaused = true;

				Intent i = new Intent(MainActivity9.this, DetailActCls.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);
				startActivity(i);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);
		// Fixed 35-second exercise.
		duration = Integer.parseInt("35");

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoGiantSet(MainActivity9.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Whether the banner loads depends only on the monthly flag: if it is set the banner is
		// hidden, otherwise setUpBottomBanner requests an ad.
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

		ImageView ima_confirm = (ImageView) findViewById(R.id.continuar);
		ima_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled before a new one is built, so one countdown drives
				// the views at a time.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the milliseconds saved at the last tick; after a pause with 20400
				// ms left, the new timer counts those 20400 ms down.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Pause handlers only set flags, so the timer stops itself here, up to one
						// 100 ms tick later, leaving timeRemaining at the previous tick's value.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is millis divided by duration*10: with 35 s, 35000/350 =
							// 100 at the start and 17500/350 = 50 halfway, so the value falls from
							// 100 toward 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// The voz setting defaults to true, so speech is on until the user turns it off.
				if (sharedPref.getBoolean("voz", true)) {

					String sn_weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_weiter);
				}
			}
		});

		ImageView button_pause = (ImageView) findViewById(R.id.pausa);
		button_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {

					String sn_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_pause);
				}

				isPaused = true;
			}
		});

		ImageView button_left = (ImageView) findViewById(R.id.left);
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both flags are set so any running timer cancels and onStop does not arrange a
				// resume; then the previous pause screen opens and this activity finishes.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {

					String pausa = getResources().getString(R.string.pausa);
					String eName = ejercicioName;
					ttsManager.initQueue(pausa + eName);
				}

				Intent i = new Intent(MainActivity9.this, Pause_9.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView button_right = (ImageView) findViewById(R.id.right);
		button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same exit as the left button, but it announces and opens the next pause screen.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {

					String pausa = getResources().getString(R.string.pausa);
					String eName = ejercicioNext;
					ttsManager.initQueue(pausa + eName);
				}

				Intent i = new Intent(MainActivity9.this, Pause_10.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Asks for confirmation before leaving the routine and pauses the countdown
				// meanwhile.
				new DialogCerrarRutina(MainActivity9.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");

				startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated so the bar drains in the opposite direction as the progress value drops.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// The TTS manager is created before the listeners above can run, since they speak through
		// it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The first run counts the full 35000 ms and writes each tick's remainder into the field
		// through the outer reference, because this local shares its name.
		long timeRemaining = duration * 1000;
		countDownTimer = new CountDownTimer(timeRemaining, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					MainActivity9.this.timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		// A fresh interstitial is requested at startup and again each time one is closed.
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

	@Override
	protected void onStart() {
		super.onStart();

		gifImageView.startAnimation();
		// The flag is cleared first; then the continue handler restarts the timer from
		// timeRemaining and also speaks its resume prompt if speech is on.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is stopped and marked for resume; a countdown already paused by
		// the user stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back does not leave directly; it opens the confirm dialog and pauses the countdown.
		new DialogCerrarRutina(MainActivity9.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only when a timer runs to zero without cancelling itself through the flags.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle setting, like speech, defaults to on.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {

			String pausa = getResources().getString(R.string.pausa);
			String eName = ejercicioNext;
			ttsManager.initQueue(pausa + eName);
		}

		// The next pause screen replaces this one, with no transition animation.
		startActivity(new Intent(MainActivity9.this, Pause_10.class));
		overridePendingTransition(0, 0);
		finish();
	}

	
	private void setUpBottomBanner() {
		
		// Builds a banner request that registers the test device, then loads it into the bottom
		// banner view.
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

	@Override
	public void onResume() {
		super.onResume();
		// The banner view is resumed, paused and destroyed together with the activity.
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

	
	private class DialogCerrarRutina {

		/**
		 * The dialog is built and shown entirely in the constructor, so callers just create an
		 * instance and drop it.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside or pressing back only dismisses it and leaves the
			// countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

					// Leaving returns to the workout's class screen and shows the interstitial
					// only when the monthly flag is unset.
					Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno5.class);
					startActivity(i);

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// Marking the step cancelled keeps onStop from scheduling a resume as this
					// activity finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Continue only closes the dialog; the countdown stays paused until the
					// on-screen continue button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Each interstitial request also registers the test device before loading.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
