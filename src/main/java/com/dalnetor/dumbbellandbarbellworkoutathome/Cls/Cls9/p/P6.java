/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and starts a 40-second
 * countdown that updates a number and a progress bar every 100 ms. When the countdown ends, it can
 * play a whistle and speak the exercise name, then opens M6. The fields isPaused, isCanceled and
 * timeRemaining are shared between the timer callbacks and the buttons. Pause, close, info and
 * navigation only set flags, and each timer's onTick stops updating once a flag is set. Continuing
 * starts a fresh timer from timeRemaining. A banner and an interstitial ad are loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

	private InterstitialAd mInterstitialAd;
	/**
	 * Added as a test device to both the banner and the interstitial ad requests built below.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	private AdView mBottomBanner;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * isPaused stops the running timer at its next tick and is cleared only by the continue
	 * button. isCanceled is set when leaving through the previous, next or exit actions.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the last value seen by onTick, so resuming restarts from the last recorded tick and
	 * may repeat up to one 100 ms interval.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was actually running, so onStart resumes it
	 * automatically; a user-made pause stays paused.
	 */
	private boolean resumeOnStart = false;

	/**
	 * The subscription flags live in this private preferences file, separate from the default
	 * preferences that hold the sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key
	) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously, so a read right after this call sees the new value.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value
	) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// ejercicio0Name is spoken when moving back to M5, and ejercicioName when the countdown
		// ends or when moving on to M6.
		ejercicio0Name = getResources().getString(R.string.z09);
		ejercicioName = getResources().getString(R.string.z10);
		ejercicioDesc = getResources().getString(R.string.Desc_z10);
		ejercicioGif = "z10.gif";
		ejercicioVideo = "dCf5YExPDwE";

		TextView titulo = (TextView) findViewById(R.id.titulo);
		String ejercicioTitulo = ejercicioName;
		titulo.setText(ejercicioTitulo);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset can't be read, the exception is swallowed and the view stays empty while
		// the countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer6);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape from its alpha and paints it entirely in the red color.
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_09);

		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String pic = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
		// Opening the detail screen pauses the countdown first. Because isPaused is already true
		// when onStop runs, resumeOnStart is not set, and the user must tap continue after
		// returning.
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P6.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", pic);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//banner ... if user is subscribed, remove the banner ads and if not subscribed let show the ads.
		mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly key decides here. When it is true the banner is hidden, and the inner
		// checks only hide it again; when it is false the banner is loaded.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId
		)) {
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId
			)) {
				mBottomBanner.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId
				)) {
					mBottomBanner.setVisibility(View.GONE);
				}

			}
		} else {
			setUpBottomBanner();
		}

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);


		// The default preferences hold "pito" (whistle) and "voz" (spoken cues), and both read as
		// enabled when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Counted in seconds; the timer takes 40 × 1000 = 40000 ms, and the progress formula below
		// also depends on this value.
		duration = Integer.parseInt("40");
		progressBar = findViewById(R.id.progressBar);
		// Rotate the progress bar 180 degrees to make it clockwise
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);


		ttsManager = new TTSManager();
		ttsManager.init(P6.this);
		// Start the timer
		long millisInFuture = duration * 1000;
		ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases9NoEquip(P6.this);
			}
		});
		// Ticks every 100 ms. Pausing never stops this timer directly: the next tick sees the flag
		// and calls cancel().
		countDownTimer = new CountDownTimer(millisInFuture, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

				// The display and timeRemaining change only while neither flag is set, so the
				// on-screen value freezes at the moment of pausing.
				if (!isPaused && (!isCanceled)) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Dividing by duration × 10 = 400 turns milliseconds into a fraction of 100.
					// For example, 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0. The
					// text above truncates, so 39999 ms shows 39.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;

				} else {
					cancel();
				}


			}

			@Override
			public void onFinish() {

				// The sounds and speech are triggered before navigation, and the TTS manager
				// created in onCreate is used.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName; // The text you want to say
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0); // Reset progress bar to zero
				// Code to start the next exercise activity
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0, 0); // Set transition animation to none
				// finishAffinity closes this activity and the ones beneath it in the task, so M6
				// becomes the only screen left, unlike the previous and next buttons, which call
				// finish().
				finishAffinity();
			}

		}.start();

		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close and back both open the confirm dialog and pause the countdown. Dismissing
				// the dialog leaves it paused.
				DialogCerrarRutina dialogo = new DialogCerrarRutina(P6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});


		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false; // Step 2: Set isPaused to false while continuing
				isCanceled = false;

				// Start a new CountDownTimer with the remaining time
				long formattedTime = timeRemaining;

				// Cancelling the old timer first prevents two timers from ticking at once when
				// continue is tapped repeatedly. For example, after pausing at 23400 ms, the new
				// timer counts from 23400 down.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(formattedTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && (!isCanceled)) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {

						// Code to be executed when countdown finishes
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName; // The text you want to say
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0); // Reset progress bar to zero
						// Code to start the next exercise activity
						Intent intent = new Intent(P6.this, M6.class);
						startActivity(intent);
						overridePendingTransition(0, 0); // Set transition animation to none
						finishAffinity();
					}
				};

				// Start the countdown timer
				countDownTimer.start();

			}
		});


		ImageView pausar = (ImageView) findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets only isPaused, so the running timer stops at its next tick and
				// timeRemaining keeps the last value for the continue button.
				gifImageView.stopAnimation();

				isPaused = true; // Step 1: Pause the countdown
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

			}
		});


		ImageView previousButton = (ImageView) findViewById(R.id.left);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags are set so the running timer stops before this activity finishes and
				// M5 opens.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String nxtexr = ejercicio0Name; // The text you want to say
					ttsManager.initQueue(nxtexr);
				}
				Intent intent = new Intent(P6.this, M5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView nextButton = (ImageView) findViewById(R.id.right);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same as the previous button, but it speaks this exercise's name and opens M6
				// without waiting for the countdown to end.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String nxtexr = ejercicioName; // The text you want to say
					ttsManager.initQueue(nxtexr);
				}
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});



		//Timer Ads
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Requests a new ad each time one is closed, so another interstitial is loading before the
		// exit action shows it again.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Code to be executed when when the interstitial ad is closed.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		//Timer Ads End

	}

	@Override
	protected void onStart() {
		super.onStart();
		// start animating the new GIF bytes
		gifImageView.startAnimation();
		// onStart also runs on the first launch, where resumeOnStart is false. Later, performClick
		// reuses the continue handler, including its spoken cue and a new timer from
		// timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A countdown that is already paused or cancelled is left alone, so only a running
		// countdown is marked to resume.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		// stop animating the new GIF bytes
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; leaving goes through the dialog's exit button.
		DialogCerrarRutina dialogo = new DialogCerrarRutina(P6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {

		AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequestBanner);


		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
// Code to be executed when when the user is about to return
// to the app after tapping on an ad.
			}

			@Override
			public void onAdLoaded() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's lifecycle to the banner view, so it pauses, resumes and is
		// released together with this screen.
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
	 * Builds and shows the exit confirmation as soon as it is constructed, so callers keep no
	 * reference for later use.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context activity) {
			final Dialog dialog = new Dialog(activity);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Touching outside or pressing back dismisses it the same way as the close icon,
			// leaving the countdown paused.
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView me_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			me_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens Cl9Act and shows the interstitial only when the monthly flag is false.
					// The inner checks have no effect on the result. It then marks the countdown
					// cancelled and finishes this screen.
					Intent intent = new Intent(getApplicationContext(), Cl9Act.class);
					startActivity(intent);


					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId
					)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId
						)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId
							);
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			// Only closes the dialog; the countdown resumes only through the continue button on
			// the main screen.
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
