/*
 * Runs one timed exercise screen. It plays an exercise GIF from the app assets and counts down 35
 * seconds with a seconds label and a progress bar, speaking cues when the "voz" preference is on.
 * It then moves to Pause_4, or to Pause_3 or Pause_4 when the user skips back or forward. The
 * countdown timers, the button handlers and the lifecycle callbacks share isPaused, isCanceled and
 * timeRemaining. Setting either flag stops a running timer on its next tick, and timeRemaining
 * lets "continue" restart from where it stopped. Banner and interstitial ads are loaded unless the
 * monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every exercise-specific value is set at the top of onCreate. The rest of the class works only
 * through these fields.
 */
public class MainActivity3 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share, close and back. The running timer checks it on each tick and
	 * cancels itself, so a pause takes effect within about 100 ms rather than at once.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is being left for good, through skip, exit or the end of the countdown,
	 * so no timer keeps driving the UI afterwards.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left, as of the last tick that ran while neither flag was set; the continue
	 * button restarts the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop interrupted a countdown that was still running, so onStart resumes it;
	 * a countdown the user had paused stays paused.
	 */
	private boolean resumeOnStart = false;
	private InterstitialAd mInterstitialAd;

	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this named file, not in the
	 * default preferences used for "voz" and "pito".
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String plan) {
		// A plan that was never saved reads as false, which counts as not subscribed.
		return getPreferenceObject().getBoolean(plan, false);
	}

	public void saveSubscribeItemValueToPref(String plan, boolean value) {
		// commit() writes to disk synchronously before returning.
		getPreferenceEditObject().putBoolean(plan, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);

		ejercicioName = getResources().getString(R.string.barra_m6_8);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
		ejercicioGif = "barra_m6_8.gif";
		ejercicioVideo = "w8tq3-9aLWc";
		ejercicioNext = getResources().getString(R.string.barra_m6_8);
		String titulo = ejercicioName;
		final ImageView back = (ImageView) this.findViewById(R.id.image);
		back.setImageResource(R.drawable.clases_b_07);
		final TextView titu = (TextView) findViewById(R.id.titulo);
		titu.setText(titulo);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the screen carries on
		// without an animation.
		try
		{
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}
		catch (IOException ex) {
		}


		// Final copies so the anonymous click listener below can capture them.
		final String titulo_d = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView icono = (ImageView) this.findViewById(R.id.ejer3);
		icono.setImageResource(R.drawable.ic_tool_8);


		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent go = new Intent(MainActivity3.this, DetailActCls.class);
				go.putExtra("titulo", titulo_d);
				go.putExtra("desc", desc);
				go.putExtra("gif", gif);
				go.putExtra("video", video);
				startActivity(go);
			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Exercise length in seconds. The timers and the progress formula both depend on it.
		duration = Integer.parseInt("35");

		ImageView i_Info = (ImageView) this.findViewById(R.id.buttonInfoClases);
		i_Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoWeider dialogInfo = new DialogInfoWeider(MainActivity3.this);

			}

		});


		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		/**
		 *	Removing Ads
		 */
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}


		ImageView start = (ImageView) this.findViewById(R.id.continuar);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancelling the old timer first keeps two timers from ticking and updating the
				// views at the same time.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Gives the percentage of time left: the divisor is 35 * 10 = 350, so
							// 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							this.cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					final String texto2 = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(texto2);
				}


			}
		});

		// Pausing only sets the flag. The timer cancels itself on its next tick and keeps its
		// timeRemaining for the continue button.
		ImageView stop = (ImageView) this.findViewById(R.id.pausa);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					final String texto2 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto2);
				}
				isPaused = true;
			}

		});


		// Going back to the previous step sets both flags so the timer stops on its next tick. It
		// announces this exercise's name, opens Pause_3 with no transition animation and closes
		// this screen.
		ImageView left = (ImageView) this.findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String texto2 = getResources().getString(R.string.pausa);
					String repeticiones = ejercicioName;
					String completeText = texto2 + repeticiones;
					ttsManager.initQueue(completeText);
				}
				final Intent intent = new Intent(MainActivity3.this, Pause_3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}

		});


		// Same as the left button, but it announces ejercicioNext and opens Pause_4, the same
		// target a finished countdown uses.
		ImageView right = (ImageView) this.findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					final String texto2 = getResources().getString(R.string.pausa);
					String repeticiones = ejercicioNext;
					String completeText = texto2 + repeticiones;
					ttsManager.initQueue(completeText);
				}
				final Intent intent = new Intent(MainActivity3.this, Pause_4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();


			}

		});


		ImageView cerrar = (ImageView) this.findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructing the dialog shows it. The timer then stays paused until the user
				// presses continue, even if the dialog is dismissed.
				MainActivity3.DialogCerrarRutina dialogCerrar = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}

		});


		ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}

		});

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it shrink from the other end as the percentage falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Created after the click listeners are set up but before the first countdown starts, so
		// spoken cues can use it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 * 1000L = 35000 ms; the long literal makes the multiplication use long arithmetic.
		long durationMillis = duration * 1000L;

		countDownTimer = new CountDownTimer(durationMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division shows whole seconds rounded down, so 34999 ms shows 34.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// After an interstitial is closed a new one is requested, so a loaded ad can be ready for
		// the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible again, even while the timer stays
		// paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes by simulating the continue button, which restarts the timer from
			// timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is stopped here and marked for resuming; a
		// paused or cancelled one is left as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}


	/**
	 * super is not called, so back never closes the screen directly; it pauses and asks through
	 * the close dialog.
	 */
	@Override
	public void onBackPressed() {
		MainActivity3.DialogCerrarRutina dialogCerrar = new MainActivity3.DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Runs when the full countdown ends without a pause. It clears the bar, plays a whistle if
	 * "pito" is on (default true), announces the next exercise if "voz" is on and hands over to
	 * Pause_4.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true))
			SoundPool.playWhistle(getApplicationContext());
		if (sharedPref.getBoolean("voz", true)) {
			final String texto2 = getResources().getString(R.string.pausa);
			String repeticiones = ejercicioNext;
			String completeText = texto2 + repeticiones;
			ttsManager.initQueue(completeText);
		}
		final Intent intent = new Intent(MainActivity3.this, Pause_4.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request is built with the DEVICE_ID test device added.
		AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequestBottom);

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
		// The banner lifecycle calls are forwarded only when the view was found.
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
	 * Modal confirmation for leaving the workout. The close icon and the continue button only
	 * dismiss it. The exit button returns to Clase7ActivityNivel_1 and closes this screen.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Intent back;
					back = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
					startActivity(back);
					// Show Interstitial ads

					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}
					else{
						mInterstitialAd.show();
					}

					// Stops any timer still running, on its next tick, before this screen
					// finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	private void requestNewInterstitial() {
		/* Adding test device to the request for testing*/
		AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequestInter);
	}

}
