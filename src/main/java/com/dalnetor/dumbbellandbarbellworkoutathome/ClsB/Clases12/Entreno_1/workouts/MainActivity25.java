/*
 * Runs one timed step of a giant-set workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds with a 100 ms CountDownTimer, and opens Pause_26 when time runs out.
 * Skipping back opens Pause_25 and skipping ahead opens Pause_26. Handlers never stop a timer
 * directly: they set isPaused or isCanceled, the timer cancels itself on its next tick, and Play
 * builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause and
 * resume when the screen is left, and saved preferences control the spoken cues, the whistle and
 * whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity25 extends AppCompatActivity {

		private TTSManager ttsManager = null;
		/**
		 * isPaused makes the running timer cancel itself and isCanceled marks the step as left;
		 * onTick checks both, and onStop only acts when neither is set.
		 */
		private boolean isPaused = false;
		private boolean isCanceled = false;
		private TextView textView;
		private ProgressBar progressBar;
		private AdView mBottomBanner;
		private GifImageView gifImageView;

		/**
		 * Milliseconds left as of the last tick that ran; it starts at 0 and only onTick updates
		 * it, so Play resumes from this value.
		 */
		private long timeRemaining = 0;
		private CountDownTimer countDownTimer;
		/**
		 * Set by onStop when the countdown was running, so onStart can restart it by simulating a
		 * Play click.
		 */
		private boolean resumeOnStart = false;
		private SharedPreferences sharedPref;
		/**
		 * Step length in seconds, set to 35 in onCreate and used both for the starting time and
		 * for the progress scale.
		 */
		private int duration;

		//Test Devices.....
		public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

		//Preference file where the subscription states are saved.....
		public static final String PREF_FILE = "MyPrfDB";

		/**
		 * Mode 0 is private mode, and the file is opened through the application context so every
		 * call reads the same store.
		 */
		private SharedPreferences getPreferenceObject(){
			return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		}

		private SharedPreferences.Editor getPreferenceEditObject(){
			SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
			return pref.edit();
		}

		/**
		 * Returns false for any item never saved, so an unknown subscription counts as not
		 * purchased.
		 */
		public boolean getSubscribeItemValueFromPref(String itemID){
			return getPreferenceObject().getBoolean(itemID, false);
		}

		/**
		 * commit writes synchronously, and its success result is ignored.
		 */
		public void saveSubscribeItemValueToPref(String itemID, boolean value){
			getPreferenceEditObject().putBoolean(itemID, value).commit();
		}

	String titulo;
	String video;
	String desc;
	String gif;
	String voz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);


		// Texts come from string resources; voz is spoken when moving ahead to Pause_26, while
		// titulo is spoken when going back.
		titulo=getResources().getString(R.string.man_m1_16);
		desc=getResources().getString(R.string.Desc_man_m1_16);
		// The GIF is read from assets under this file name, and video is only passed on to the
		// detail screen.
		gif= "man_m1_16" + ".gif";
		video="9JRRe3zgWZE";
		voz=getResources().getString(R.string.man_m1_21);


		ImageView ejercicioImagen = (ImageView) findViewById(R.id.image);
		ejercicioImagen.setImageResource(R.drawable.clases_b_01);

		TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
		ejercicioTitulo.setText(titulo);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole asset is read into memory for GifImageView; on IOException the view shows no
		// animation and the step still runs.
		try {
			InputStream gifStream = getAssets().open(gif);
			byte[] bytes = IOUtils.toByteArray(gifStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies let the anonymous click listener capture the current values.
		final String titu = titulo;
		final String des=desc;
		final String g=gif;
		final String v=video;

		final ImageView imageView = (ImageView) findViewById(R.id.ejer25);
		imageView.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout Info = (LinearLayout) findViewById(R.id.info);
		Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The timer stops on its next tick; because the step is now paused, onStop will
				// not mark it for resuming, so the user must press Play after returning.
				isPaused = true;
				Intent intent = new Intent(MainActivity25.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration=Integer.parseInt("35");

		ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoGiantSet buttonInfo = new DialogInfoGiantSet(MainActivity25.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		//Hide the banner ad if the monthly subscription has been purchased, otherwise load it.....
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

		ImageView buttonPlay = (ImageView)findViewById(R.id.continuar);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Each Play cancels the earlier timer and builds a new one from the last saved time
				// left.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Example: paused with 20000 ms left, Play builds a 20000 ms timer ticking every
				// 100 ms, so the shown seconds continue from 20.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// A pause or skip ends this timer from inside its own tick, at most about
						// 100 ms after the flag was set, leaving timeRemaining at the last shown
						// value.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Scales remaining time to percent of the full step: with duration 35
							// the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
							int progressPercentage = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressPercentage);

							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				// Voice cues play unless the voz preference has been saved as false.
				if (sharedPref.getBoolean("voz",true)) {
					String sn_weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_weiter);
				}
			}
		});

		ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)) {
					String sn_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_pause);
				}
				isPaused = true;
			}
		});

		final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags stop the timer and keep onStop from scheduling a resume before finish
				// closes this screen.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String nextex = getResources().getString(R.string.pausa);
					String nextEx = titulo;
					ttsManager.initQueue(nextex + nextEx);
				}
				Intent intent = new Intent(MainActivity25.this, Pause_25.class);
				startActivity(intent);
				// Zero animation ids turn off the transition, so the next screen replaces this one
				// without animation.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView)findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String nextex = getResources().getString(R.string.pausa);
					String nextEx = voz;
					ttsManager.initQueue(nextex + nextEx);
				}
				Intent intent = new Intent(MainActivity25.this, Pause_26.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor; the step stays paused while it is
				// open and resumes only through Play.
				DialogCerrarRutina buttonInfo = new DialogCerrarRutina(MainActivity25.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");

				String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

				i.putExtra(Intent.EXTRA_TEXT, share);
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees flips the bar, so it empties from the opposite side as time runs
		// down.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		// Created after the listeners are set but before any can run, since clicks only arrive
		// after onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Seconds to milliseconds: 35 becomes 35000, well within int range.
		long millisInFuture = duration*1000;

		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Same self-cancelling check as the Play timer, so the first countdown and any
				// resumed one react to the flags alike.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					int progressPercentage = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressPercentage);

					timeRemaining = millisUntilFinished;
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
		// The GIF restarts on every start, including the first one after onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the Play button so the timer is rebuilt from timeRemaining and the resume
			// cue is spoken.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running step is marked for resuming; a step the user paused stays paused when the
		// screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the confirm dialog and pauses the step.
		DialogCerrarRutina buttonInfo = new DialogCerrarRutina(MainActivity25.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle plays unless the pito preference is false, then the spoken cue, then the
		// same move to Pause_26 as the right-hand button.
		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz",true)) {
			String nextex = getResources().getString(R.string.pausa);
			String nextEx = voz;
			ttsManager.initQueue(nextex + nextEx);
		}
		Intent intent = new Intent(MainActivity25.this, Pause_26.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Confirmation dialog built and shown by its constructor; the close icon and Continue only
	 * dismiss it and leave the step paused, while Exit cancels the step and returns to the workout
	 * list screen.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isCanceled = true;
					Intent intent = new Intent(MainActivity25.this.getApplicationContext(), Clase12ActivityEntreno1.class);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private void setUpBottomBanner(){

		//Create Ad Request
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		//Load Ad
		mBottomBanner.loadAd(adRequest);

		// Both callbacks are empty, so ad load and close events change nothing on this screen.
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
		// Lifecycle calls are forwarded to the banner so it resumes, pauses and is released
		// together with the activity.
		super.onResume();

		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(mBottomBanner != null) {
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
