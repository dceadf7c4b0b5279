/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown that drives a text readout and a progress bar. Two flags,
 * isPaused and isCanceled, are shared by the buttons, the lifecycle callbacks and the timer ticks;
 * a tick that sees either flag cancels its own timer, and the continue button starts a new timer
 * from the last saved remaining time. When the countdown ends or the right arrow is tapped, the
 * screen moves on to Pause_20, the left arrow goes to Pause_19, and the exit dialog returns to
 * Clase13ActivityEntreno18.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

	/**
	 * Created and initialised near the end of onCreate; the click handlers that queue speech can
	 * only run after that.
	 */
	private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share, close and back, and cleared only by the continue button; while
	 * set, ticks stop updating the views and cancel the timer.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving the screen through the arrows or the exit dialog; ticks treat it like
	 * isPaused, and onStop skips its auto-resume when it is set.
	 */
	private boolean isCanceled = false;

	/**
	 * Length of the countdown in seconds, used both for the millisecond total and for the progress
	 * divisor.
	 */
	private int duration;

	private ProgressBar progressBar;
	private TextView textView;

	private GifImageView gifImageView;

	/**
	 * Exercise data handed to the detail screen and used in the spoken cues.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;


	public final static String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

	private SharedPreferences sharedPref;

	public static final String PREF_FILE = "MyPrfDB";


	/**
	 * Only ticks that update the views write this, so after a pause it holds the value from the
	 * last tick, at most about 100 ms before the pause.
	 */
	private long timeRemaining = 0; //Variable to store the remaining time
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so the next onStart resumes it.
	 */
	private boolean resumeOnStart = false;






	/**
	 * Mode 0 is Context.MODE_PRIVATE; this reads the same file that saveSubscribeItemValueToPref
	 * writes.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Missing keys read as false, so a device with no stored purchase is treated as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously, and its success result is ignored.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// ejercicioNext gets the same string as the name, so the cue spoken before Pause_20 names
		// this same exercise.
		ejercicioName = getResources().getString(R.string.barra_m9_10);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
		ejercicioGif = "barra_m9_10.gif";
		ejercicioVideo = "ochDgxyniyw";
		ejercicioNext = getResources().getString(R.string.barra_m9_10);

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_09);

		// Final copies so the anonymous info listener below can capture them.
		final String titu = this.ejercicioName;
		final String des = this.ejercicioDesc;
		final String g = this.ejercicioGif;
		final String v = this.ejercicioVideo;

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole GIF into memory; on an IOException the view is left without an
			// animation and the screen carries on.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer19);
		ejer.setImageResource(R.drawable.ic_tool_8);



		final LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the detail screen pauses the countdown; it resumes only through the
				// continue button.
				gifImageView.stopAnimation();
				isPaused = true;


				Intent act1 = new Intent(MainActivity19.this, DetailActCls.class);

				act1.putExtra("titulo", titu);
				act1.putExtra("desc", des);
				act1.putExtra("gif", g);
				act1.putExtra("video",v);


				startActivity(act1);

			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 35 seconds, so the countdown below runs for 35 * 1000 = 35000 ms.
		duration = Integer.parseInt("35");


		//BOTON INFORMACION
		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				// The dialog helper is only constructed and no reference is kept; the countdown
				// stays paused afterwards.
				DialogInfoClase9Entreno11 dialogo = new DialogInfoClase9Entreno11(MainActivity19.this);
			}

		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


		/*ANUNCIOS*/

		boolean monthlyPackagePurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

		// The banner is loaded only when the monthly flag is false.
		if (monthlyPackagePurchased){

			mBottomBanner.setVisibility(View.GONE);

			// These nested checks run only when the monthly flag is true, and each one only hides
			// the banner again.
			boolean BiannualyPackagePurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

			if (BiannualyPackagePurchased){

				mBottomBanner.setVisibility(View.GONE);

				boolean AnualyPackagePurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

				if (AnualyPackagePurchased){

					mBottomBanner.setVisibility(View.GONE);

				}

			}
		} else {
			setUpBottomBanner();
		}



		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reanudar el temporizador desde el tiempo restante
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remaining = timeRemaining;
				// Starts a fresh timer from the last value saved by a tick, after cancelling the
				// paused one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Percentage of the full length left: with duration 35 the divisor is
							// 350, so 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							// Actualizar la variable de tiempo restante
							timeRemaining = millisUntilFinished;
						} else {
							cancel(); // Cancelar el temporizador cuando está en pausa o cancelado
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference defaults to true, so spoken cues play unless turned off.
				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(introText);
				}
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(introText);
				}


				// The timer is not cancelled here; its next tick sees the flag and cancels itself,
				// leaving timeRemaining at the last ticked value.
				isPaused = true;

			}
		});


		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes any tick that still arrives cancel the timer instead of
				// touching the views, so onFinish does not start another pause screen.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.pausa);
					String introText2 = ejercicioName;

					String introText3 = introText + introText2;
					ttsManager.initQueue(introText3);
				}

				Intent intent = new Intent(MainActivity19.this, Pause_19.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finish() removes this screen, so Back from the pause screen does not return
				// here.
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.pausa);
					String introText2 = ejercicioNext;

					String introText3 = introText + introText2;
					ttsManager.initQueue(introText3);
				}

				Intent intent = new Intent (MainActivity19.this, Pause_20.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the exit confirmation and pauses the countdown while it is shown.
				DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity19.this);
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


				// Offers a plain-text store link through the system chooser.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);

				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});


		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated by 180 degrees, so the falling progress value visually drains the bar from the
		// opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long durationInMillis = duration * 1000;
		// Ticks every 100 ms so a pause takes effect within about a tenth of a second.
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					// Actualizar la variable de tiempo restante
					timeRemaining = millisUntilFinished;
				} else {
					cancel(); // Cancelar el temporizador cuando está en pausa o cancelado
				}
			}

			@Override
			public void onFinish() {

				onCountdownFinish();


			}
		}.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();

		// onStart also runs right after onCreate, when resumeOnStart is still false, so the first
		// timer is not restarted.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is stopped and marked for resuming; a countdown the user paused
		// stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit confirmation instead of leaving, and pauses the countdown.
		DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Shared end of both countdown timers: it clears the bar, plays the cues and moves on to
	 * Pause_20.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle preference also defaults to true.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String introText = getResources().getString(R.string.pausa);
			String introText2 = ejercicioNext;

			String introText3 = introText + introText2;
			ttsManager.initQueue(introText3);
		}
		Intent intent = new Intent(MainActivity19.this, Pause_20.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private AdView mBottomBanner;

	/**
	 * Builds a request that registers the given device id as a test device, then loads it into the
	 * bottom banner.
	 */
	private void setUpBottomBanner() {
		AdRequest bannerRequest = new AdRequest.Builder()
				.addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
				.build();
		mBottomBanner.loadAd(bannerRequest);


		// Set the adListener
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
		// Forwards the activity lifecycle to the banner view, which the ads library expects for
		// pausing and releasing the ad.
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
	 * Builds and shows the exit confirmation as soon as it is constructed, so callers only need to
	 * create it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			// custom dialog
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			imageCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves the countdown flagged as cancelled before opening the workout screen
					// and finishing this one.
					isCanceled = true; // Cancel the timer

					Intent intent = new Intent (getApplicationContext(), Clase13ActivityEntreno18.class);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

			// Dismissing leaves isPaused set, so the countdown resumes only through the continue
			// icon.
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
