/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, and counts down 35 seconds, updating a number and a progress bar every 100 ms. The
 * buttons and the timer callbacks share the isPaused and isCanceled flags: setting either one
 * makes the running timer cancel itself on its next tick, and "continue" builds a fresh timer from
 * timeRemaining. When the time runs out or the right arrow is tapped the screen moves to Pause_7,
 * and the left arrow moves to Pause_6. onStop and onStart pause and resume a running countdown,
 * and the stored subscription flags decide whether a bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Spoken after the "pausa" prefix when the countdown ends or the right arrow is tapped, before
	 * moving to Pause_7.
	 */
	String ejercicioNext;
	private AdView mBottomBanner;
	/**
	 * Passed to addTestDevice when the banner ad request is built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Name of the preference file holding subscription flags, kept apart from the default
	 * preferences held in sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private TTSManager ttsManager = null;
	/**
	 * Default preferences read for the "voz" (spoken cues) and "pito" (whistle) switches, both
	 * treated as on when absent.
	 */
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Exercise length in seconds, used both for the starting milliseconds and as the progress
	 * divisor in onTick.
	 */
	private int duration;
	/**
	 * Neither timer checks these flags until its next tick, so a pause takes effect within 100 ms
	 * by the timer cancelling itself.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick, the start value for each rebuilt timer; it stays 0 until
	 * the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, and consumed by onStart.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so a device with no stored purchase is treated as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously and returns only after the write is done.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);

		final String titu, des, g, v;

		ejercicioName = getResources().getString(R.string.man_m1_4);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
		ejercicioGif = "man_m1_4.gif";
		ejercicioVideo = "LIIHDA4dnPM";
		ejercicioNext = getResources().getString(R.string.man_m1_4);


		ImageView originalImage = (ImageView) findViewById(R.id.image);
		originalImage.setImageResource(R.drawable.clases_b_01);

		TextView ejer = (TextView) findViewById(R.id.titulo);
		ejer.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final locals so the anonymous info listener below can capture the values it sends to the
		// detail screen.
		titu = ejercicioName;
		des = ejercicioDesc;
		g = ejercicioGif;
		v = ejercicioVideo;

		ImageView img6 = (ImageView) findViewById(R.id.ejer6);
		img6.setImageResource(R.drawable.ic_tool_8);

		LinearLayout infoActBtn = (LinearLayout) findViewById(R.id.info);
		infoActBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//stop GIF Image
				gifImageView.stopAnimation();
				// Stops the countdown at its next tick; nothing in this listener restarts it, so
				// it resumes only through onStart's resume path or the continue button.
				isPaused = true;

				Intent inten = new Intent(MainActivity6.this, DetailActCls.class);
				inten.putExtra("titulo", titu);
				inten.putExtra("desc", des);
				inten.putExtra("gif", g);
				inten.putExtra("video", v);
				startActivity(inten);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// 35 seconds, giving a first timer of 35,000 ms.
		duration = Integer.parseInt("35");

		ImageView infoBtnImg = (ImageView) findViewById(R.id.buttonInfoClases);
		infoBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//stop GIF Image
				gifImageView.stopAnimation();
				isPaused = true;

				// Leaves isPaused set, so the countdown stays stopped after this dialog closes
				// until "continue" is pressed.
				DialogInfoWeider cdd = new DialogInfoWeider(MainActivity6.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Subscribers of any plan get no banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			// Subscribers get the view hidden and no ad request is made.
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
		btncontinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//play GIF Image
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Each resume builds a new timer from timeRemaining; the old one is cancelled
				// first, so only the new one runs.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// For example, pausing at 20,400 ms left starts a new 20,400 ms timer whose first
				// tick shows 20.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress runs from 100 down to 0: with duration 35 the divisor is
							// 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
							int progressValue = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressValue);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// The spoken cue is on unless "voz" was stored as false.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView btnpausa = (ImageView) findViewById(R.id.pausa);
		btnpausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//stop GIF Image
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}
		});

		ImageView btnleft = (ImageView) findViewById(R.id.left);
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the timer and keeps onStop from scheduling a resume
				// while this screen is replaced.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String var = getResources().getString(R.string.pausa);
					String formati = ejercicioName;
					ttsManager.initQueue(var + formati);
				}

				Intent intent = new Intent(MainActivity6.this, Pause_6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Finishing removes this screen, so going back from the pause screen does not
				// return here.
				finish();
			}
		});

		ImageView btnright = (ImageView) findViewById(R.id.right);
		btnright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String var = getResources().getString(R.string.pausa);
					String formati = ejercicioNext;
					ttsManager.initQueue(var + formati);
				}

				Intent intent = new Intent(MainActivity6.this, Pause_7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
		buttonclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Building the dialog shows it at once, and the countdown stops because isPaused
				// is set.
				DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity6.this);

				//stop GIF Image
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
		buttonshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//stop GIF Image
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
		// Rotating by 180 degrees mirrors the bar, so it drains from the other side as progress
		// falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Created in onCreate before any click can be handled, since the listeners above call
		// initQueue on it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Start with the full duration
		long totalTime = duration * 1000;

		// Create a countdown timer with the desired duration and a tick interval of 100ms
		countDownTimer = new CountDownTimer(totalTime, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Calculate the progress value based on the remaining time and duration
					int progressValue = (int) (millisUntilFinished / (duration * 10));
					// Set the progress of the ProgressBar
					progressBar.setProgress(progressValue);
					// Keep track of the remaining time
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();

		//play GIF Image
		gifImageView.startAnimation();
		// A click on "continue" rebuilds the timer from timeRemaining, restarts the GIF and speaks
		// the resume cue, reusing that listener's logic.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume, so a timer the user paused stays paused
		// on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelling here stops the timer at once instead of waiting for the next tick.
			countDownTimer.cancel();
		}

		//stop GIF Image
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so the back key only opens the close dialog and
		// pauses the countdown.
		DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity6.this);

		//stop GIF Image
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * An inner class, so its buttons can set isCanceled and call startActivity and finish on the
	 * activity.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context activity) {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by back or by tapping outside leaves isPaused set, so the countdown needs
			// "continue" to restart.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// if button is clicked, close the custom dialog
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown as cancelled so any pending tick stops it before the
					// screen closes.
					isCanceled = true;
					startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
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
	 * Called from onFinish of both the first and the rebuilt timers. It clears the bar, plays the
	 * whistle and the spoken cue when enabled, then moves to Pause_7 without a transition
	 * animation.
	 */
	private void onCountdownFinish() {
		// Set the progress of the ProgressBar to 0 when the countdown is finished
		progressBar.setProgress(0);
		// Play the sound when the countdown is finished
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String var = getResources().getString(R.string.pausa);
			String formati = ejercicioNext;
			ttsManager.initQueue(var + formati);
		}
		Intent intent = new Intent(MainActivity6.this, Pause_7.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device through the ads library builder.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is assigned in onCreate even when it is hidden for subscribers, so lifecycle
		// calls still reach it.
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
}
