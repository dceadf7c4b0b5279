/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from the app's assets, counts down a fixed number of seconds with a progress bar and
 * optional spoken cues, and then opens the following rest screen. The pause, continue, next,
 * previous and exit controls share the isPaused, isCanceled and timeRemaining fields with the
 * countdown timers. Each timer cancels itself on the next tick once either flag is set. onStop and
 * onStart pause and restart a running countdown through resumeOnStart. Banner and interstitial ads
 * are shown only when the stored flag for the monthly subscription id is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

	/**
	 * Passed to addTestDevice in both the banner request and the interstitial request.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


	/**
	 * Name of the private preferences file that holds the subscription flags; the voice and
	 * whistle settings are read from the default shared preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Exercise data filled in onCreate; ejercicioNext is spoken when the countdown ends or the
	 * next button is pressed.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private TextView textView;
	private ProgressBar progressBar;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	private GifImageView gifImageView;

	/**
	 * isPaused is set by every control that halts the exercise, while isCanceled is set only when
	 * the screen is being left; the timers check both on every tick.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran; the continue button builds a new timer of
	 * this length.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was still running, so onStart restarts only a
	 * countdown the user had not paused.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Countdown length in seconds; it sets the total time and also scales the progress value.
	 */
	private int duration;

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

	/***
	 * Get the Inapp Purchase Details from Shared Preferences
	 * @param itemId In-App Item Id
	 * @return the stored access flag, false if none is stored
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		// Returns false for any id that has never been saved.
		return getPreferenceObject().getBoolean(itemId, false);
	}



	/***
	 * Save the Inapp Purchase Details to Shared Preferences
	 * @param itemId In-App Item Id
	 * @param value In-App Access (true/false)
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean value) {
		// commit writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicioName = getResources().getString(R.string.man_m2_3);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
		ejercicioGif = "man_m2_3.gif";
		ejercicioVideo = "IlJeJOsm86A";
		ejercicioNext = getResources().getString(R.string.man_m2_3);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		byte[] bytes = null;
		try {
			// The whole GIF is read into memory; if the asset cannot be opened, the exception is
			// ignored and the view stays empty while the rest of the screen still works.
			bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies captured by the info button listener, which passes them to the detail
		// screen as extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;


		ImageView instrucciones = (ImageView) findViewById(R.id.ejer13);
		instrucciones.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Setting isPaused makes the running timer cancel itself on its next tick; the
				// countdown resumes only through the continue button.
				isPaused = true;
				Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		// The default preferences hold the "voz" and "pito" switches, and both count as on when
		// they are unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("35");

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno9(MainActivity13.this);
			}
		});

		/* Ads */
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


		// When the monthly flag is stored as true the banner is hidden and no ad is requested;
		// otherwise the banner is loaded.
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
		/* Fin Ads */

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The continue button restarts the countdown from timeRemaining. The old timer is
				// cancelled first so that two timers never update the views or call
				// onCountdownFinish at the same time.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Example with duration 35: the divisor is 350, so 35000 ms left gives
							// 100, 17500 ms gives 50, and values under 350 ms give 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				// ttsManager is created later in onCreate, but a click can only arrive after
				// onCreate has returned, so it is set by then.
				if (sharedPref.getBoolean("voz", true) ) {
					String tts1 = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(tts1);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String scuenta = (getResources().getString(R.string.sn_pause));
					ttsManager.initQueue(scuenta);
				}
				isPaused = true;
			}
		});

		ImageView siguiente = findViewById(R.id.right);
		siguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags are set before leaving, so the old timer cancels itself instead of
				// reaching onCountdownFinish and opening a second rest screen.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String tts1 = getResources().getString(R.string.pausa);
					String tts2 = ejercicioNext;
					ttsManager.initQueue(tts1 + tts2);
				}

				// Pause_14 is the same screen that onCountdownFinish opens; the previous button
				// goes to Pause_13 instead.
				Intent ScreenB = new Intent(MainActivity13.this, Pause_14.class);
				startActivity(ScreenB);
				// Passing 0 for both animations switches the screen change with no transition.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView anterior = findViewById(R.id.left);
		anterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String tts1 = getResources().getString(R.string.pausa);
					// Going back announces this screen's own exercise name rather than
					// ejercicioNext.
					String tts2 = ejercicioName;
					ttsManager.initQueue(tts1 + tts2);
				}

				Intent ScreenB = new Intent(MainActivity13.this, Pause_13.class);
				startActivity(ScreenB);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's close and continue buttons only dismiss it, so the countdown stays
				// paused until the continue button on the screen is pressed.
				new DialogCerrarRutina(MainActivity13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent myIntent = new Intent(Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				String body =
						"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				myIntent.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(myIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// The bar is drawn rotated by half a turn, so it drains toward the opposite edge.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// This must exist before the first timer can finish, because onCountdownFinish may speak
		// through it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 seconds becomes 35000 ms, counted down in ticks of 100 ms.
		long time = (duration * 1000);

		// This first timer matches the one built by the continue button except for its starting
		// length.
		countDownTimer = new CountDownTimer(time, 100) {
			@Override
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

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		// Create the InterstitialAd and set the adUnitId
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();


		// A new ad is requested after each close so that the next show has one ready.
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
		// The animation follows visibility; a running countdown is paused while the screen is
		// stopped and resumed here.
		gifImageView.startAnimation();
		// performClick reuses the continue handler, so the countdown restarts from timeRemaining
		// and the resume cue is spoken when voice is on.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is paused here; one the user paused or left
		// stays as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// The back key opens the exit dialog and pauses the countdown instead of closing the
		// screen.
		new DialogCerrarRutina(MainActivity13.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from onFinish of whichever timer is running. It resets the bar, plays the whistle if
	 * "pito" is on, announces the next exercise if "voz" is on, then opens the rest screen and
	 * finishes this one.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito", true)) {
			Context applicationContext = getApplicationContext();
			SoundPool.playWhistle(applicationContext);
		}

		if (sharedPref.getBoolean("voz", true)) {
			String tts1 = getResources().getString(R.string.pausa);
			String tts2 = ejercicioNext;
			ttsManager.initQueue(tts1 + tts2);
		}

		Intent ScreenB = new Intent(MainActivity13.this, Pause_14.class);
		startActivity(ScreenB);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Loads the bottom banner with a request that names the test device; the listener callbacks do
	 * nothing.
	 */
	private void setUpBottomBanner() {

		AdRequest bottomBannerAdRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(bottomBannerAdRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});

	}

	/**
	 * The AdView is paused, resumed and destroyed along with the activity lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Resume the AdView.

		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pause the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Each instance builds and shows the exit confirmation dialog in its constructor and is not
	 * kept afterwards. The close and continue buttons only dismiss it, while the exit button
	 * leaves the workout.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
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
					// Exiting opens the workout list screen first, then shows the interstitial
					// when the monthly flag is false, and finishes this screen.
					Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
					startActivity(i);

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the countdown as ended for good, so any timer still running cancels
					// itself on its next tick.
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
	 * Builds a request naming the test device and loads it into the interstitial; it is called
	 * from onCreate and again after each ad is closed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
}
