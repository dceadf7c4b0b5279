/*
 * Runs one timed exercise of a workout: it shows the exercise's title and looping GIF, counts down
 * 45 seconds with a progress bar and seconds text, and plays a whistle and spoken cues according
 * to the default preferences. The pause, info, share, close and left buttons all set isPaused,
 * which each countdown timer checks on every tick and then cancels itself; the start button builds
 * a fresh timer from timeRemaining. The left button moves to P15 and the exit dialog goes to
 * C5N3E9, both finishing this activity. Subscription flags kept in a separate private preference
 * file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

	private GifImageView gifImageView ;
	private ProgressBar progressBar;
	private TextView textView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	// Creating the SharedPreferences variable
	private SharedPreferences sharedPref;
	// Creating a variable to be used with the TTS request
	private TTSManager ttsManager = null;

	// Creating variables for text snippets that will be used
	String ejercicioDesc;
	String ejercicioName;
	// Setting variable for the gif
	String ejercicioGif;
	//Setting variable for Youtube
	String ejercicioVideo;

	/**
	 * Exercise length in seconds, parsed in onCreate; it scales both the initial timer and the
	 * progress value.
	 */
	private int duration;
	/**
	 * Set by every control that halts the exercise; a running timer sees it on its next tick and
	 * cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving the exercise; it stops a running timer the same way isPaused does, and only
	 * the start button clears it.
	 */
	private boolean isCanceled = false;

	/**
	 * Milliseconds left, saved on each tick that is not cancelled, so a resumed timer continues
	 * from the last tick before the pause.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;

	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;
	/**
	 * Name of the private preference file holding the subscription flags, separate from the
	 * default preferences.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Your Test Device

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String subKey) {
		return getPreferenceObject().getBoolean(subKey, false);
	}

	public void saveSubscribeItemValueToPref(String subKey, boolean value) {
		// commit writes synchronously, so the flag is on disk before this returns.
		getPreferenceEditObject().putBoolean(subKey, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The dialog is built and shown by its constructor; the object itself is not kept.
				new DialogInfoClases5Nivel3Entreno9(M15.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z64);
		ejercicioDesc = getResources().getString(R.string.Desc_z64);
		ejercicioGif = "z64.gif";
		ejercicioVideo = "kJTcAzsC1Go";


		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);


		TextView title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		gifImageView = findViewById(R.id.gifImageView);

		// The GIF is read whole from the app assets into a byte array; if the asset can't be read,
		// the view stays empty and setup continues.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Final copies so the click listener below can capture the values for the detail screen.
		final String title2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				isPaused = true;
				Intent intent = new Intent(M15.this, DetailActCls.class);
				intent.putExtra("titulo", title2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		ImageView iBuMiniThree = findViewById(R.id.ejer10);
		iBuMiniThree.setImageResource(R.drawable.ic_tool_8);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//Setting variable for the duration length for this gif
		final String durationLength = "45";

		//Set Durationlength variable to integer
		duration = Integer.parseInt(durationLength);

		//Bottom Banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is set the banner is hidden, and the inner
		// checks just hide it again; otherwise an ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

		ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
		buttonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The old timer is cancelled so that two timers never tick and write timeRemaining
				// at once.
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				// Counts down from the last saved remaining time rather than the full duration, so
				// a resume continues where the pause left off.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long l) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(l / 1000));
							// Same progress formula as the first timer: with duration 45, l / 450
							// gives 100 at 45000 ms and 50 at 22500 ms.
							int countdownProgress = (int) (l / (duration * 10));
							progressBar.setProgress(countdownProgress);
							timeRemaining = l;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView pauseBUtton = (ImageView) findViewById(R.id.pausa);
		pauseBUtton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				isPaused = true;
			}
		});

		// Going back cancels the timer, speaks the pause cue followed by the exercise name, and
		// opens P15 without a transition animation before finishing.
		ImageView leftButton = (ImageView) findViewById(R.id.left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String exercise = ejercicioName;
					ttsManager.initQueue(pausa + exercise);
				}

					Intent intent = new Intent(M15.this, P15.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView rightButton = (ImageView) findViewById(R.id.right);
		// There is no forward step from this exercise, so the right arrow is hidden.
		rightButton.setVisibility(View.GONE);

		// Image Close: shows the close routine dialog
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Image Share
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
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
		//Setting up the progressBar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar empties in the opposite direction as the progress value
		// falls.
		progressBar.setRotation(180);

		//Setting up the textView
		textView = (TextView) findViewById(R.id.timer);

		//Setting up the TTS
		ttsManager = new TTSManager();
		// Created before the first timer starts, since the start, pause and finish paths all call
		// initQueue on it.
		ttsManager.init(this);

		// 45 seconds gives 45000 ms.
		long countdownTime = duration * 1000;
		// Create From Duration


		countDownTimer = new CountDownTimer(countdownTime, 100) {
			@Override
			public void onTick(long l) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(l / 1000));
					int countdownProgress = (int) (l / (duration * 10));
					progressBar.setProgress(countdownProgress);
					// Not updated on the tick that cancels, so the saved value is from the
					// previous tick.
					timeRemaining = l;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		// AdmobInterstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// A new ad is loaded each time one is closed, so the next exit has one ready.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the animation restarts here; the timer's state is unaffected by onStart and onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it shows the same exit dialog as the close button and
		// pauses the exercise.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation in its constructor: the close icon and continue both
	 * just dismiss it, and exit leaves the workout.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so touching outside or pressing back dismisses it like continue does.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			//ACCIONES** Cerrar rutina***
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
					{
						// Exiting opens C5N3E9 and sets isCanceled, so any running timer cancels
						// itself on its next tick. The dialog is then dismissed and this activity
						// finished.
						startActivity(new Intent(getApplicationContext(), C5N3E9.class));

						// As with the banner, the interstitial is shown only when the monthly flag
						// is unset; the nested checks change nothing.
						if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

							if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

								if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
								}
							}

						} else {
							mInterstitialAd.show();
						}
					}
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
	 * Called by whichever timer reaches zero: it empties the bar, shows the end text, stops the
	 * GIF, then plays the whistle and spoken end cue if their preferences allow.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String end = getResources().getString(R.string.end);
			ttsManager.initQueue(end);
		}
	}

	//AdMobInterstitial
	private void requestNewInterstitial() {
		// The request is tagged with DEVICE_ID, so on that device the server returns test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		// Called at creation and again after each close, so there is always a loaded or loading
		// ad.
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Requests a banner ad for subscribers without the monthly flag; the listener callbacks are
	 * empty and do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the ad is closed.
			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();
		// The banner is paused and resumed with the activity so it stops refreshing while the
		// screen is hidden.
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
		// Cancelling here keeps a pending timer from touching views after the activity is gone;
		// countDownTimer is always set by onCreate.
		countDownTimer.cancel();

			if (mBottomBanner != null) {
				mBottomBanner.destroy();
			}

	}

}
