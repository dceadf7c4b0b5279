/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title and looping GIF,
 * counts down 35 seconds on a text timer and progress bar, then moves on to the next pause screen.
 * Pause, start, info, share and close controls all work through the shared flags isPaused and
 * isCanceled. A running CountDownTimer checks these flags on each tick and cancels itself once
 * either is set, keeping the last remaining time in timeRemaining so Start can rebuild a timer
 * from that point. Voice cues and a whistle are switched by the "voz" and "pito" entries in the
 * default preferences. The bottom ad is hidden when any of three subscription flags is true in a
 * separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class MainActivity12 extends AppCompatActivity {
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private  GifImageView gifImageView;
	private  AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	// file name to store subscription status
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Default app preferences, read for the "voz" and "pito" toggles, both on when absent;
	 * subscription flags use the PREF_FILE store instead.
	 */
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; the Start handler builds its new timer
	 * from this value.
	 */
	private  long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when it interrupts a running countdown, so onStart resumes just that
	 * case.
	 */
	private boolean resumeOnStart = false;
	String ejercicioGif,ejercicioDesc,ejercicioName,ejercicioVideo,ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

			ejercicioName = getResources().getString(R.string.man_m1_20);
			ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
			ejercicioGif = "man_m1_20.gif";
			ejercicioVideo = "P_jkzJaUPWI";
			ejercicioNext = getResources().getString(R.string.man_m8_1);


			ImageView mTitleIcon = (ImageView) findViewById(R.id.image);
			mTitleIcon.setImageResource(R.drawable.clases_b_09);
			TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
			nombreEjercicio.setText(ejercicioName);

			gifImageView = (GifImageView) findViewById(R.id.gifImageView);
			try {
				InputStream inputStream = getAssets().open(ejercicioGif);
				byte[] bytes = IOUtils.toByteArray(inputStream);
				gifImageView.setBytes(bytes);
				gifImageView.startAnimation();
			} catch (IOException ex) {
			}

			// Copies taken now for the info button's handler, which passes them to DetailActCls as
			// the titulo, desc, gif and video extras.
			final String ejercicitoName = ejercicioName;
			final String ejercicitoDesc = ejercicioDesc;
			final String ejercicitoGif = ejercicioGif;
			final String ejercicitoVideo = ejercicioVideo;
			ImageView mTitleIcon1 = (ImageView) findViewById(R.id.ejer12);
			mTitleIcon1.setImageResource(R.drawable.ic_tool_8);

			LinearLayout moreButton1 = (LinearLayout) findViewById(R.id.info);
			moreButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					final Intent objetivos = new Intent(MainActivity12.this, DetailActCls.class);
					objetivos.putExtra("titulo", ejercicitoName);
					objetivos.putExtra("desc", ejercicitoDesc);
					objetivos.putExtra("gif", ejercicitoGif);
					objetivos.putExtra("video", ejercicitoVideo);
					startActivity(objetivos);

				}
			});


			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			// Length of the exercise in seconds; it sets the first timer's total (35 * 1000 =
			// 35000 ms) and the progress divisor in both tick handlers.
			duration = Integer.parseInt("35");

			ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
			buttonInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					// Stops the GIF and sets isPaused before building the info dialog, so the
					// countdown cancels itself at its next tick.
					DialogInfoClase9Entreno5 newFragment = new DialogInfoClase9Entreno5(MainActivity12.this);
				}
			});

			mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

			// Any one of the monthly, biyearly or yearly flags being true hides the banner; only
			// when all three are false or absent is an ad requested.
			if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
				//  hide the ad
				mBottomBanner.setVisibility(View.GONE);
			} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				//  hide the ad
				mBottomBanner.setVisibility(View.GONE);
			} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
				//  hide the ad
				mBottomBanner.setVisibility(View.GONE);
			} else {
				setUpBottomBanner();
			}


			ImageView buttonStart =(ImageView) findViewById(R.id.continuar);
			buttonStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.startAnimation();
					isPaused = false;
					isCanceled = false;
					// Cancels any older timer first, so two timers never tick on the same views at
					// once.
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// Resumes from timeRemaining, the value stored by the last unpaused tick, at
					// the same 100 ms tick rate.
					countDownTimer = new CountDownTimer(timeRemaining, 100) {



						@Override
						public void onTick(long millisUntilFinished) {
							if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
								int seconds = (int) (millisUntilFinished / 1000);
								textView.setText(String.valueOf(seconds));
								// Maps the remaining time to a 0–100 scale: with duration 35 the
								// divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
								int progress = (int) (millisUntilFinished / (duration * 10));
								progressBar.setProgress(progress);
								timeRemaining = millisUntilFinished; // Save the time remaining
							} else {
								// Pausing never stops the timer directly; the next tick sees the
								// flag and cancels, so up to one 100 ms interval passes and
								// timeRemaining keeps the last value shown.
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

						String sonido = getResources().getString(R.string.sn_weiter);
						// ttsManager is assigned later in onCreate, but this handler only runs on
						// a click, which comes after onCreate has returned.
						ttsManager.initQueue(sonido);
					}

				}
			});


			ImageView buttonPausa =(ImageView) findViewById(R.id.pausa);
			buttonPausa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					gifImageView.stopAnimation();

					if (sharedPref.getBoolean("voz", true)) {

						String sonido = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(sonido);
					}

					// Only sets the flag; the timer cancels on its next tick, and Start resumes it
					// from timeRemaining.
					isPaused = true;
				}
			});


			ImageView buttonLeft =(ImageView) findViewById(R.id.left);
			buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPaused = true;
					// Both flags are set so a running timer cancels at its next tick and cannot
					// reach onFinish while this activity hands over to Pause_12.
					isCanceled = true; // Cancel the Timer
					if (sharedPref.getBoolean("voz", true)) {

						String sonido = getResources().getString(R.string.pausa);
						String finalSonido = ejercicioName;
						ttsManager.initQueue(sonido+finalSonido);
					}
					final Intent objetivos = new Intent(MainActivity12.this, Pause_12.class);
					startActivity(objetivos);
					// A zero transition makes the switch to the pause screen happen without
					// animation; finish removes this screen from the back stack.
					overridePendingTransition(0,0);
					finish();
				}
			});

			ImageView buttonRight =(ImageView) findViewById(R.id.right);
			buttonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPaused = true;
					isCanceled = true; // Cancel the Timer
					if (sharedPref.getBoolean("voz", true)) {

						String sonido = getResources().getString(R.string.pausa);
						String finalSonido = ejercicioNext;
						ttsManager.initQueue(sonido+finalSonido);
					}
					// Goes to Pause_13, the same screen a completed countdown opens, announcing
					// the next exercise's name first.
					final Intent objetivos = new Intent(MainActivity12.this, Pause_13.class);
					startActivity(objetivos);
					overridePendingTransition(0,0);
					finish();
				}
			});



			ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Creating the object builds and shows the close dialog; the instance itself
					// is not kept.
					DialogCerrarRutina newFragment = new DialogCerrarRutina(MainActivity12.this);
					gifImageView.stopAnimation();
					isPaused = true;
				}
			});

			ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
			buttonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
					startActivity(Intent.createChooser(i, "Share with"));
				}
			});



			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// Rotated 180 degrees so the bar is drawn from the opposite end.
			progressBar.setRotation(180);
			textView = (TextView) findViewById(R.id.timer);

			ttsManager = new TTSManager();
			ttsManager.init(this);
			// Starts the first countdown at the full duration; later timers come from the Start
			// handler and use timeRemaining.
			final long TOTAL_TIME = duration * 1000; // Note the conversion to milliseconds
			countDownTimer = new CountDownTimer(TOTAL_TIME, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
						int seconds = (int) (millisUntilFinished / 1000);
						textView.setText(String.valueOf(seconds));
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished; // Save the time remaining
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
		// Restarts the GIF when returning from DetailActCls or the share chooser, which stopped
		// it. A countdown paused there stays paused until Start is pressed; one paused by onStop
		// resumes.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running gets paused here and flagged for onStart; one the
		// user already paused or canceled stays that way.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();

	}




	@Override
	public void onBackPressed() {

		// Back opens the close dialog instead of leaving, and pauses the countdown and GIF while
		// it is shown.
		DialogCerrarRutina newFragment = new DialogCerrarRutina(MainActivity12.this);
		gifImageView.stopAnimation();
		isPaused = true;

	}

	/**
	 * Runs when a timer reaches zero: it empties the bar, plays the whistle and voice cue if their
	 * toggles are on, then replaces this screen with Pause_13.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {

			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {

			String sonido = getResources().getString(R.string.pausa);
			String finalSonido = ejercicioNext;
			ttsManager.initQueue(sonido + finalSonido);
		}

		final Intent objetivos = new Intent(this, Pause_13.class);
		startActivity(objetivos);
		overridePendingTransition(0, 0);
		finish();
	}


	/**
	 * Builds and shows a three-button dialog from its constructor; two buttons only dismiss it,
	 * leaving the countdown paused until Start is pressed.
	 */
	private class DialogCerrarRutina {
		private  DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			dialog.findViewById(R.id.buttonCerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();


				}
			});

			dialog.findViewById(R.id.buttonSalir).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Marks the countdown canceled before leaving for Clase10ActivityEntreno9, so
					// no tick or finish runs after this screen closes.
					isCanceled = true; // Cancel the Timer
					final Intent objetivos = new Intent(MainActivity12.this.getApplicationContext(), Clase10ActivityEntreno9.class);
					startActivity(objetivos);

					dialog.dismiss();
					finish();
				}
			});

			dialog.findViewById(R.id.buttonContinuar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();


				}
			});



			dialog.show();

		}
	}


	private void setUpBottomBanner() {

		// Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks
		// are empty.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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



		private SharedPreferences getPreferenceObject () {
			return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		}

	private SharedPreferences.Editor getPreferenceEditObject () {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();}


		// check subscription status from SharedPref
		public boolean getSubscribeItemValueFromPref (String key){
			// Returns false when the key was never saved, so a missing flag counts as not
			// subscribed.
			return getPreferenceObject().getBoolean(key, false);
		}

		public void saveSubscribeItemValueToPref (String key,boolean value){
			// commit writes the flag synchronously before returning.
			getPreferenceEditObject().putBoolean(key, value).commit();
		}

		@Override
		public void onResume () {
			super.onResume();
			// Forwards the activity's lifecycle to the banner view; the null checks skip the call
			// when mBottomBanner has not been assigned.
			if (null != mBottomBanner)
				mBottomBanner.resume();
		}
		@Override
		public void onPause () {
			super.onPause();
			if (null != mBottomBanner) mBottomBanner.pause();
		}

		@Override
		public void onDestroy () {
			super.onDestroy();
			if (null != mBottomBanner) mBottomBanner.destroy();
		}




}
