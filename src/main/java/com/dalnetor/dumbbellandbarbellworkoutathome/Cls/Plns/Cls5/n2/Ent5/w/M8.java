/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and its animated
 * GIF from assets, counts down 45 seconds with a text readout and a rotated progress bar, and on
 * finish plays a whistle, announces the next exercise by text-to-speech and moves on to P9.
 * Pausing works through the isPaused and isCanceled flags, which the buttons, the lifecycle
 * callbacks and each timer's onTick share; onTick cancels its own timer on the first tick after
 * either flag is set. timeRemaining keeps the last tick's value so the continue button can start a
 * fresh timer from there. An ad banner is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;

	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private int duration;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused or canceled. It stays 0 until
	 * the first such tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so that onStart resumes it. A timer the user
	 * paused stays paused after the app returns.
	 */
	private boolean resumeOnStart = false;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);


		ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);


		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the info dialog pauses the countdown, and nothing here resumes it. The
				// user has to press the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel2Entreno5 dialogInfoClases = new DialogInfoClases5Nivel2Entreno5(M8.this);
			}
		});

		//Programacion del ejercicio
		ejercicioName = getResources().getString(R.string.z37);
		ejercicioDesc = getResources().getString(R.string.Desc_z37);
		ejercicioGif = "z37.gif";
		ejercicioVideo = "rOmAC7jScvU";
		ejercicioNext = getResources().getString(R.string.z32);
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		//Configuraci[on principal de la Actividad
		ImageView clase = findViewById(R.id.image);
		clase.setImageResource(R.drawable.clases_05);
		TextView ejercicio = findViewById(R.id.titulo);
		ejercicio.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);


		try{
			// The whole asset is read into memory for the GIF view. If it cannot be opened,
			// setBytes and startAnimation are skipped and the rest of the screen still loads.
			InputStream inputStream = getAssets().open(""+ ejercicioGif +"");
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch(IOException ex){}



		ImageView herramienta = findViewById(R.id.ejer8);
		herramienta.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(M8.this, DetailActCls.class);
				i.putExtra("titulo",title);
				i.putExtra("desc",desc);
				i.putExtra("gif",gifName);
				i.putExtra("video",videoId);
				startActivity(i);
			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 45 seconds, which the timer setup below turns into 45000 ms and which the progress
		// formula also divides by.
		duration = Integer.parseInt("45"); // Duration in seconds

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any one of the three stored subscription flags hides the banner. Only when all three are
		// false is an ad requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
			} else {
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				} else {
					setUpBottomBanner();
				}
			}
		}




		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remainingTime = timeRemaining;
				// Resumes from the last tick's timeRemaining rather than the full duration, after
				// cancelling the paused timer.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// A fresh timer is built because a cancelled one is not restarted. Its length is
				// the remaining time, while the progress formula still uses the full duration, so
				// the bar continues from where it stopped.
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is the remaining time as a percent of the full duration,
							// for example 45000 / (45 * 10) = 100 at the start and 22500 / 450 =
							// 50 halfway.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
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
				countDownTimer.start();
				// The "voz" preference, which defaults to true, controls every spoken cue on this
				// screen.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				// The timer is not cancelled here. Its next onTick sees the flag, cancels itself
				// and leaves timeRemaining at the last shown value.
				isPaused = true;
			}
		});

		ImageView izquierda = findViewById(R.id.left);
		izquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Setting isCanceled as well as isPaused stops any pending tick from updating the
				// views or going on to onFinish while this activity finishes.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejercicioPrevio = ejercicioName;
					ttsManager.initQueue(pausa + ejercicioPrevio);
				}
				// Previous step. With no transition animation and finish(), the swap looks like an
				// in-place change of exercise.
				Intent i = new Intent(M8.this, P8.class);
				startActivity(i);
				overridePendingTransition(0 , 0);
				finish();

			}
		});

		ImageView derecha = findViewById(R.id.right);
		derecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejercicioSiguiente = ejercicioNext;
					ttsManager.initQueue(pausa + ejercicioSiguiente);
				}
				Intent i = new Intent(M8.this, P9.class);
				startActivity(i);
				overridePendingTransition(0 , 0);
				finish();

			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor, so no reference needs to be kept.
				new DialogCerrarRutina(M8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "" + shareBody + "");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
		// value falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// The TTS manager is created before any timer starts. The button listeners above only call
		// it after a click, by which time it exists.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long timeInSeconds = duration;
		long millisInFuture = timeInSeconds * 1000; // Convert seconds to milliseconds
		long countDownInterval = 100; // Interval in milliseconds

		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division drops the fraction, so 44900 ms shows as 44.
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
				onCountdownFinish();
			}
		};
		countDownTimer.start();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate. On that first start resumeOnStart is still false, so
		// only the animation starts.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Goes through the continue button's listener, so the resume follows exactly the same
			// path as a user tap, including the spoken cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that is actually running is stopped here and marked for resume.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen. It pauses and asks for confirmation through the close
		// dialog.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Forces the bar to empty, because the last tick may have left a small nonzero value.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String ejercicioSiguiente = ejercicioNext;
			ttsManager.initQueue(pausa + ejercicioSiguiente);
		}
		// The same target as the right arrow, so a finished countdown and skipping ahead both lead
		// to P9.
		Intent i = new Intent(M8.this, P9.class);
		startActivity(i);
		overridePendingTransition(0 , 0);
		finish();
	}
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing leaves the timer paused. Resuming is left to the continue button.
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isCanceled = true;
					// finishAffinity closes this activity and the ones below it in the task before
					// the routine's start screen C5N2E5 is opened. isCanceled stops any pending
					// tick first.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N2E5.class));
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

	private void setUpBottomBanner() {

		// Reached only when no subscription flag is stored. The listener callbacks are empty, so
		// loading the ad has no effect on the timer.
		AdRequest adRequestBottom = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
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
		// Resume the AdView if it is not null.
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

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE. This store is separate from the default preferences that hold
		// "voz" and "pito".
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String key) {
		// Reads false when a key was never saved, so an unknown plan counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, so the flag is on disk before this returns.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

}
