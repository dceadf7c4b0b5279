/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name, an animated GIF
 * read from assets and a 40-second countdown with a progress bar, and can speak cues through the
 * TTS helper. The countdown is steered by the shared fields isPaused, isCanceled and
 * timeRemaining; each running tick saves the time left, and a tick that sees either flag set
 * cancels its own timer, so the continue button can build a new one from the saved time. When the
 * count ends or the user steps right it opens P5, stepping left opens P4, and the close dialog
 * returns to the plan screen. A bottom ad banner loads unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

	/**
	 * Created near the end of onCreate; every spoken cue goes through its initQueue.
	 */
	private TTSManager ttsManager = null;

	//GIF
	private GifImageView gifImageView;

	/**
	 * isPaused makes the next tick cancel the running timer and is cleared only by the continue
	 * button; isCanceled is set when leaving the step; timeRemaining is the last running tick's
	 * millis and the start point of a resumed timer.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;

	String ejercicioGif;
	String ejercicioName;
	String ejercicioNext;
	String ejercicioVideo;
	String ejercicioDesc;
	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Seconds of the step; also the base of the progress percentage.
	 */
	private int duration;

	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is private mode; this file holds subscription flags keyed by product id, apart from
	 * the default preferences that hold voice and whistle settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String subscription) {
		return getPreferenceObject().getBoolean(subscription, false);
	}

	public void saveSubscribeItemValueToPref(String inAppId, boolean status) {
		// commit writes synchronously; its success result is not checked.
		getPreferenceEditObject().putBoolean(inAppId, status).commit();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Opening the info dialog stops the GIF and sets isPaused, so the next tick cancels the
		// countdown until continue is pressed.
		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno16(M4.this);
			}
		});


		ejercicioName = getResources().getString(R.string.z01);
		ejercicioDesc = getResources().getString(R.string.Desc_z01);
		ejercicioGif = "z01.gif";
		ejercicioVideo = "qcRAk5ydfu0";
		ejercicioNext = getResources().getString(R.string.z38);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read the exception is swallowed and the GIF view stays empty.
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


		((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M4.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});


		// Default preferences hold "voz" (voice cues) and "pito" (whistle), both read with true as
		// default.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("40");

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides: the biyearly and yearly checks run inside this branch and
		// hide the banner again, so with monthly false the ad loads whatever the other flags hold.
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


		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Continue animation
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// A resumed count starts from the last saved tick rather than the full duration.
				long totalMillis = timeRemaining;
				// The old timer is cancelled first so two timers never update the same views at
				// once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(totalMillis, 100) {
					public void onTick(long millisUntilFinished) {
						// Update timer text and progress
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Percentage left: with duration 40 the divisor is 400, so 40000 ms
							// gives 100 and 20000 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String js = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(js);
				}
			}
		});


		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pause animation
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String js = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(js);
				}
				isPaused = true;
			}
		});

		// Going back a step: both flags are set so any pending tick cancels the timer before this
		// activity finishes.
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				//voz
				if (sharedPref.getBoolean("voz", true)) {
					String js = getResources().getString(R.string.pausa);
					String jss = ejercicioName;
					ttsManager.initQueue(js + jss);
				}

				// The transition override with zero disables the animation, and finish keeps this
				// step out of the back stack.
				Intent intent = new Intent(M4.this, P4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				M4.this.finish();
			}
		});

		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				//voz
				if (sharedPref.getBoolean("voz", true)) {
					String js = getResources().getString(R.string.pausa);
					String jss = ejercicioNext;
					ttsManager.initQueue(js + jss);
				}

				Intent intent = new Intent(M4.this, P5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				M4.this.finish();
			}
		});


		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(M4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});


		progressBar = findViewById(R.id.progressBar);
		// Rotated so the bar drains from the opposite side as progress falls from 100 to 0.
		progressBar.setRotation(180f);
		textView = findViewById(R.id.timer);


		ttsManager = new TTSManager();
		ttsManager.init(M4.this);

		// 40 * 1000 = 40000 ms, ticking every 100 ms.
		long totalMillis = duration * 1000;
		countDownTimer = new CountDownTimer(totalMillis, 100) {
			public void onTick(long millisUntilFinished) {
				// Update timer text and progress
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}


	/**
	 * On the first start resumeOnStart is false, so only the GIF restarts; the timer from onCreate
	 * is already running.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Continue animation when the activity is started
		gifImageView.startAnimation();
		// Performing the continue click rebuilds the timer from timeRemaining and speaks the
		// continue cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running timer is marked for resuming; one the user already paused stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		// Pause animation when the activity is not visible
		gifImageView.stopAnimation();
	}


	/**
	 * Back shows the exit dialog and pauses the countdown instead of leaving the step.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
		// super.onBackPressed is not called, so back press only shows the dialog
	}

	/**
	 * Called from the timer's onFinish; resets the bar, plays the whistle and next-exercise cue as
	 * configured, then moves on to P5 without animation.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String js = getResources().getString(R.string.pausa);
			String jss = ejercicioNext;
			ttsManager.initQueue(js + jss);
		}
		Intent intent = new Intent(this, P5.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		M4.this.finish();
	}

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;

	/**
	 * The request registers the given test device id; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			public void onAdLoaded() {


			}

			public void onAdClosed() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Forwards lifecycle events to the ad view so it pauses and resumes with the activity.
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
	 * Building an instance shows the exit dialog at once; it needs no reference kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent background lets the layout's own shape show around the content.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled makes any pending tick cancel the timer; finishAffinity closes
					// the activities of this task before the plan screen starts.
					isCanceled = true;
					finishAffinity();
					startActivity(new Intent(
							getApplicationContext(),
							Clase6Nivel2Entreno16.class));
				}
			});
			// Dismissing does not restart the countdown; isPaused stays true until the continue
			// button is pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
