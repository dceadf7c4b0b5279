/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF and counts down 40 seconds with a progress bar and seconds label, then moves on to the next
 * screen, P8. The countdown, the pause/continue/skip buttons, onStop/onStart and the close dialog
 * coordinate through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 * Spoken cues and a whistle are gated by the "voz" and "pito" default preferences. Ads are loaded
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

	/**
	 * Name of the preferences file that holds the subscription flags, separate from the default
	 * preferences used for the sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;

	private TTSManager ttsManager = null;
	/**
	 * Set by every button that stops the countdown; a running timer notices it on its next tick,
	 * at most 100 ms later, and cancels itself.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last milliseconds-left value seen by a tick; the continue button starts a new timer from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when it interrupts a running countdown, so that onStart restarts it once.
	 */
	private boolean resumeOnStart = false;

	private int duration;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private GifImageView gifImageView;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false when the product id has never been saved.
	 */
	public boolean getSubscribeItemValueFromPref(String productId) {
		return getPreferenceObject().getBoolean(productId, false);
	}
	/**
	 * commit() writes synchronously and blocks until the value is stored.
	 */
	public void saveSubscribeItemValueToPref(String productId, boolean value) {
		getPreferenceEditObject().putBoolean(productId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Exercise data for this screen: the GIF is read from assets, the video id is passed to
		// the detail screen, and ejercicioNext names the exercise spoken before moving on.
		ejercicioName = getResources().getString(R.string.z101);
		ejercicioDesc = getResources().getString(R.string.Desc_z101);
		ejercicioGif = "z101.gif";
		ejercicioVideo = "zZxMxLtjVgI";
		ejercicioNext = getResources().getString(R.string.z08);

		ImageView  imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_01);

		final TextView tvTitulo = findViewById(R.id.titulo);
		tvTitulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the screen runs with no
		// animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer7 = findViewById(R.id.ejer7);
		ejer7.setImageResource(R.drawable.ic_tool_8);

		LinearLayout button_video = findViewById(R.id.info);
		// Opening the detail screen only sets isPaused; the countdown stops on its next tick and
		// waits for the continue button.
		button_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(M7.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds; the timer length and the progress formula both derive from
		// it.
		duration = Integer.parseInt("40");

		ImageView button_info = findViewById(R.id.buttonInfoClases);
		button_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DC1ActM2(M7.this);
			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true the banner is hidden and never
		// loaded, otherwise the banner request is made.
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

		ImageView button_continuar = findViewById(R.id.continuar);
		button_continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Copies the saved remaining time before the new timer's ticks start overwriting
				// timeRemaining.
				final long remaining = timeRemaining;

				// Cancels the previous timer so that two timers cannot tick and both call
				// onCountdownFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText("" + millisUntilFinished / 1000);
							// Progress is millisUntilFinished divided by duration*10, so it scales
							// the time left to 0–100: with 40 s, 40000 ms gives 100 and 20000 ms
							// gives 50.
							int progress = (int)(millisUntilFinished/(duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				// The "voz" preference defaults to true, so the spoken cue plays unless it has
				// been turned off.
				if(sharedPref.getBoolean("voz", true)) {
					String resume = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(resume);
				}
			}
		});

		ImageView button_pausa = findViewById(R.id.pausa);
		button_pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; timeRemaining keeps the value from the last tick, so
				// continue resumes about where the countdown stopped.
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				isPaused = true;
			}
		});

		ImageView button_left = findViewById(R.id.left);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes any running timer cancel itself instead of firing
				// onCountdownFinish after this screen has moved on.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String nextName = ejercicioName;
					ttsManager.initQueue(pausa + nextName);
				}

				// Goes back to the P7 screen; the right button and a finished countdown both go
				// forward to P8.
				Intent intent = new Intent(M7.this, P7.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView button_right = findViewById(R.id.right);
		button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String nextName = ejercicioNext;
					ttsManager.initQueue(pausa + nextName);
				}

				Intent intent = new Intent(M7.this, P8.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView button_close = findViewById(R.id.buttonClose);
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not stop the countdown; the isPaused flag set just below makes
				// the timer cancel itself on its next tick.
				new DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView button_share = findViewById(R.id.buttonShare);
		button_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees turns it so it empties from the opposite side as
		// progress falls toward 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 seconds becomes 40000 ms; the 100 ms tick interval gives about 400 updates over the
		// whole countdown.
		int timeInMilliSeconds = duration * 1000;

		countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
			public void onTick(long millisUntilFinished) {

				// A tick that finds either flag set cancels the timer without touching the label,
				// bar or timeRemaining.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText("" + millisUntilFinished / 1000);
					int progress = (int)(millisUntilFinished/(duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}

		};
		countDownTimer.start();

		// The interstitial is created and loaded every time, but it is shown only from the close
		// dialog when the monthly flag is false.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		final String MY_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);
		mInterstitialAd.setAdUnitId(MY_AD_UNIT_ID);
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				// Loads a fresh ad after one closes so that the next show() has an ad ready.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Also runs on the first start after onCreate, where resumeOnStart is still false and
		// nothing is clicked.
		if (resumeOnStart) {
			resumeOnStart = false;
			// Simulating the continue click reuses its path: the GIF restarts, the flags clear and
			// a new timer starts from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for resumption; one the user has
		// paused stays paused when the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen at once; it opens the same confirmation dialog as the
		// close button.
		new DialogCerrarRutina(M7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called only by a timer that reached zero without being cancelled; it resets the bar, plays
	 * the cues enabled in the preferences and replaces this screen with P8.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);

		// The "pito" preference defaults to true, so the whistle plays unless it has been turned
		// off.
		if(sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String nextName = ejercicioNext;
			ttsManager.initQueue(pausa + nextName);
		}

		Intent intent = new Intent(this, P8.class);
		startActivity(intent);
		// A transition of 0,0 switches screens with no animation, and finish() removes this screen
		// from the back stack.
		overridePendingTransition(0,0);
		finish();
	}

	/**
	 * Builds the banner request with the DEVICE_ID test device and loads it; the listener
	 * callbacks take no action.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(M7.DEVICE_ID)
				.build();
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
		// The banner is always assigned in onCreate, but these lifecycle forwards still guard
		// against null.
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
	 * Used both at startup and after each interstitial closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(M7.DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Confirmation dialog shown from the close button and from back: exit returns to C1ActM2 and
	 * ends this screen, while continue and the X only dismiss the dialog.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView close = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), C1ActM2.class);
					startActivity(intent);

					// The interstitial is shown only when the monthly flag is false; show() is
					// called whether or not an ad has finished loading.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// Marks the countdown as cancelled so a timer that is still running stops on
					// its next tick instead of opening P8 after this screen exits.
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
}
