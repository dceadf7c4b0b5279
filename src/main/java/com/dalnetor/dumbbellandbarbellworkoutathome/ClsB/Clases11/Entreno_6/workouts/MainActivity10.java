/*
 * Runs one timed exercise screen: it shows a GIF from the app assets and counts down 35 seconds on
 * a label and a progress bar. When the count ends it may play a whistle and speak a prompt,
 * depending on the "pito" and "voz" default preferences, then opens Pause_11. Pausing and resuming
 * share isPaused, isCanceled and timeRemaining: each tick cancels its own timer once either flag
 * is set, and the continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to stop a running count and restart it later. Subscription booleans in the MyPrfDB
 * file decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

	/**
	 * Banner ad view; it is hidden or loaded in onCreate depending on the subscription flags, and
	 * the lifecycle methods below forward pause, resume and destroy to it.
	 */
	private AdView mBottomBanner;
	/**
	 * Name of the private preference file that holds the subscription booleans, separate from the
	 * default preferences read for "voz" and "pito".
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Passed as the test device id when the banner's ad request is built.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private TextView textView;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TTSManager ttsManager = null;
	/**
	 * Set by the pause, info, share, close and back actions; the next tick sees it and cancels the
	 * timer.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is left through an arrow or the exit button; only the continue button
	 * clears it.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisecond count seen by a running tick, so the continue button can restart from where
	 * the count stopped.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop interrupted a count that was running, so onStart knows to restart it.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Countdown length in seconds, used both to build the first timer and as the divisor for the
	 * progress percentage.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		// Reports false for a key that was never stored.
		return getPreferenceObject().getBoolean(key, false);
	}

	@SuppressLint("CommitPrefEdits")
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, so the value is on disk when this returns.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


		ejercicioName = getResources().getString(R.string.man_m7_1);
		ejercicioDesc =  getResources().getString(R.string.Desc_man_m7_1);
		ejercicioGif = "man_m7_1.gif";
		ejercicioVideo = "yqgVG9zGJmY";
		// ejercicioNext is only used in the spoken prompt played before a Pause_11 screen opens.
		ejercicioNext = getResources().getString(R.string.man_m7_1);

		final ImageView mImageIcon = findViewById (R.id.image);
		mImageIcon.setImageResource(R.drawable.clases_b_14);

		final TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		final InputStream inputStream;
		// Reads the whole GIF asset into memory; if it cannot be read, the exception is ignored
		// and the view stays without animation.
		try {
			inputStream = getAssets().open(ejercicioGif);
			final byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (final IOException ignored) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		final ImageView imageView13 = findViewById(R.id.ejer10);
		imageView13.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout layout = findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Opening the detail screen pauses the count; because isPaused is already true,
				// onStop will not mark it for resumption, so it waits for the continue button.
				isPaused = true;
				Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Fixed 35-second exercise length.
		String timerString = "35";
		duration = Integer.parseInt(timerString);

		final ImageView img = findViewById(R.id.buttonInfoClases);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase14(MainActivity10.this);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// The monthly flag alone decides: when true the banner is hidden whatever the nested
		// checks find, and when false the ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE); // do not display the ad
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		final ImageView imageView = findViewById(R.id.continuar);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears both flags, cancels any old timer and starts a new one of timeRemaining
				// milliseconds; for example, a pause at 20,400 ms left resumes with a 20,400 ms
				// timer.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 35 the divisor is 350, so 35,000 ms left gives 100 and
							// 17,500 ms gives 50.
							int percentage = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(percentage);
							timeRemaining = millisUntilFinished;
						} else {
							// Once a flag is set, the count stops within one 100 ms tick and
							// timeRemaining keeps its last value.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};


				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					final String weiter = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, but clicks only arrive after
					// onCreate returns, so it is set by then.
					ttsManager.initQueue(weiter);
				}
			}
		});

		final ImageView imageView1 = findViewById(R.id.pausa);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					final String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				// Pausing only raises the flag; the timer stops itself on its next tick.
				isPaused = true;
			}
		});

		final ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the running timer cancels itself instead of opening
				// Pause_11 after this screen has moved to Pause_10.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String pausa = getResources().getString(R.string.pausa);
					final String nex = ejercicioName;
					ttsManager.initQueue(pausa + nex);
				}
				Intent intent = new Intent(MainActivity10.this, Pause_10.class);
				startActivity(intent);
				// Passing zeros disables the enter and exit animations, so the screens swap
				// instantly.
				overridePendingTransition(0, 0);
				finish(); // finalize current activity
			}
		});

		final ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the left arrow, but it leads to Pause_11, the screen the countdown would
				// open on finishing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String pausa = getResources().getString(R.string.pausa);
					final String nex = ejercicioNext;
					ttsManager.initQueue(pausa + nex);
				}
				Intent intent = new Intent(MainActivity10.this, Pause_11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish(); // finalize current activity
			}
		});

		final ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the dialog's exit button leaves; closing or continuing just dismisses it,
				// and the count stays paused until the continue button is pressed.
				new DialogCerrarRutina(MainActivity10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView imageView2 = findViewById(R.id.buttonShare);
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendInt = new Intent(Intent.ACTION_SEND);
				sendInt.setType("text/plain");
				sendInt.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor" +
						".dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(sendInt,"Share with"));
			}

		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated by 180 degrees, so the bar drains in the opposite direction as the remaining
		// time falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// TTS
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Timer
		long durationInSeconds = (duration * 1000);
		countDownTimer = new CountDownTimer(durationInSeconds, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int percentage = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(percentage);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		// The count starts as soon as the screen is created, with no user action.
		countDownTimer.start();

	}

	// For the Gif to start when class runs
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Restarts a count that onStop interrupted by simulating the continue button, which
		// rebuilds the timer from timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	// Prevent the Gif from running when the class is in background
	@Override
	protected void onStop() {
		super.onStop();
		// Only a count that was running is marked for resumption; one the user paused stays paused
		// when the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	// Dialog when pressing the back button
	@Override
	public void onBackPressed() {
		// Back shows the same confirmation dialog as the close button instead of leaving the
		// screen.
		new DialogCerrarRutina(MainActivity10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Its constructor builds, wires and shows the dialog; callers do not keep the object.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The flag makes the countdown stop on its next tick, so it does not open the
					// next screen. The dialog is then dismissed and this activity finished.
					isCanceled = true;
					// Leaving returns to Clase11ActivityEntreno6 rather than the previous screen.
					startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
					dialog.dismiss();
					finish();
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Called from onFinish of both the first timer and any timer rebuilt by the continue button.
	 */
	private void onCountdownFinish() {
		// Update UI
		progressBar.setProgress(0);
		// Open new activity
		if (sharedPref.getBoolean("pito", true)) {
			// Whistle and voice are each controlled by their own preference key, and both are on
			// when the key is unset.
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			final String pausa = getResources().getString(R.string.pausa);
			final String nex = ejercicioNext;
			ttsManager.initQueue(pausa + nex);
		}
		Intent intent = new Intent(MainActivity10.this, Pause_11.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish(); // finalize current activity
	}

	private void setUpBottomBanner() {
		// The configured device is registered as a test device on the ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Both callbacks are empty, so load and close events have no effect here.
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null checks guard calls made before or without the view being found.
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
