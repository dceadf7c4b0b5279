/*
 * Runs one timed exercise of a workout level. It shows the exercise title, an animated GIF loaded
 * from assets and a 40-second countdown with a rotated progress bar. Each countdown tick saves the
 * remaining time in timeRemaining. Pausing only sets isPaused, so the next tick cancels the timer,
 * and the resume button builds a fresh timer from timeRemaining. When the countdown ends, or the
 * right arrow is pressed, it can whistle and speak the next exercise name, then replaces itself
 * with P9; the left arrow goes to P8. onStop and onStart pause and resume a running countdown, and
 * a banner ad is loaded only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity{

	/**
	 * Private preference file that holds the subscription flags, kept apart from the default
	 * preferences that hold the "voz" and "pito" settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";// Test device
	/**
	 * Exercise length in seconds, also used to turn milliseconds into a percentage: remaining /
	 * (duration * 10) gives 100 down to 0, e.g. 20000 ms left with 40 s gives 20000 / 400 = 50.
	 */
	private int duration; //Time

	private TTSManager ttsManager = null;

	private SharedPreferences sharedPref;
	private AdView mBottomBanner;

	private GifImageView gifImageView;

	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Both flags are checked on every tick; if either is true, the running timer cancels itself.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;

	/**
	 * Last remaining milliseconds stored by an unpaused tick; the resume handler starts its new
	 * timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so onStart can resume it.
	 */
	private boolean resumeOnStart = false;

	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for a SKU that was never saved.
	 */
	public boolean getSubscribeItemValueFromPref(String itemSku) {
		return getPreferenceObject().getBoolean(itemSku, false);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
		getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

		InfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses the exercise; the countdown only continues when
				// the resume button is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases7Nivel2(M8.this);
			}
		});

		ejercicioName = this.getResources().getString(R.string.z93);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z93);
		ejercicioGif = "z93.gif";
		ejercicioVideo = "Q2eWSg5oHZw";
		ejercicioNext = this.getResources().getString(R.string.z88);

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_07);

		TextView txtTitulo = findViewById(R.id.titulo);
		txtTitulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		try {
			// Reads the whole GIF asset into memory; on an IOException the GIF view stays empty
			// and setup carries on.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		ImageView ejer8 = findViewById(R.id.ejer8);
		ejer8.setImageResource(R.drawable.ic_tool_8);

		// Effectively final copies so the anonymous listener below can capture them.
		String titu = ejercicioName;
		String des = ejercicioDesc;
		String gifName = ejercicioGif;
		String videoId = ejercicioVideo;

		LinearLayout ejer88 = findViewById(R.id.info);
		ejer88.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M8.this, DetailActCls.class);
				// Pass the exercise details to DetailActCls
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String secondsY = "40";
		duration = Integer.parseInt(secondsY);

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		//Checking Subscribe for remove ads
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}


		// Resume button
		ImageView continuar = findViewById(R.id.continuar);

		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Cancels any earlier timer so that two timers never tick at once and overwrite
				// timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long remainingTime) {
						if (!isPaused && !isCanceled) {

							textView.setText(String.valueOf(remainingTime / 1000));

							// Same percentage as the first timer, so the bar continues from where
							// it stopped.
							int progressReverse = (int) (remainingTime / (duration * 10));

							progressBar.setProgress(progressReverse);

							timeRemaining = remainingTime;
						}else {
							// A paused or cancelled timer stops itself here, so timeRemaining
							// keeps the value from the last unpaused tick.
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};

				countDownTimer.start();


				// "voz" defaults to true, so spoken cues are on unless turned off.
				if (sharedPref.getBoolean("voz",true)){
					String sn_play = M8.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_play);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);

		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause the countdown when the button is clicked
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)){
					String sn_pause = M8.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_pause);
				}
				// Pausing only sets the flag; the timer cancels itself on its next tick, within
				// 100 ms.
				isPaused = true;

			}
		});

		// leftButton click action
		ImageView leftButton = findViewById(R.id.left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the timer and stops onStop from scheduling a resume,
				// because onStop checks both.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz",true)){
					String sn_pause = M8.this.getResources().getString(R.string.pausa);
					String sn_leftbutton = ejercicioName;
					// The spoken text is the pause string joined directly to the exercise name.
					ttsManager.initQueue(sn_pause+sn_leftbutton);
				}

				// Go to the left activity
				Intent intent = new Intent(M8.this, P8.class);
				startActivity(intent);
				// Turns off the transition animation; finish removes this screen from the back
				// stack so back does not return to it.
				overridePendingTransition(0, 0);
				finish();

			}
		});

		// rightButton click action
		ImageView rightButton = findViewById(R.id.right);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz",true)){
					String sn_pause = M8.this.getResources().getString(R.string.pausa);
					String sn_rightbutton = ejercicioNext;
					ttsManager.initQueue(sn_pause+sn_rightbutton);
				}

				// Go to the right activity
				Intent intent = new Intent(M8.this, P9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Dialog Cerrar Rutina
		ImageView close = (ImageView) findViewById(R.id.buttonClose);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close dialog pauses the countdown until the user resumes it.
				new DialogCerrarRutina(M8.this);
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

				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);

				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated so the bar fills and empties from the opposite side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Created after the listeners are set, which is fine because clicks only arrive after
		// onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Start the countdown timer
		long totalTimeInMilliseconds = duration * 1000;

		// First timer, started at once with a 100 ms tick and the same tick logic as the resume
		// timer.
		countDownTimer = new CountDownTimer(totalTimeInMilliseconds, 100) {
			@Override
			public void onTick(long remainingTime) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(remainingTime / 1000));
					int progressReverse = (int) (remainingTime / (duration * 10));

					progressBar.setProgress(progressReverse);

					timeRemaining = remainingTime;
				}else {
					cancel();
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
		// Restarts the GIF on every start, including the first.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the resume handler, which rebuilds the timer from timeRemaining and speaks
			// the resume cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was running is resumed later; one the user paused stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed(){
		// Back shows the close dialog instead of leaving, and pauses the exercise.
		new DialogCerrarRutina(M8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Define your custom action to be executed when the countdown timer finishes
	private void onCountdownFinish() {

		// Reset the progress bar
		progressBar.setProgress(0);

		// "pito" defaults to true, so the whistle plays unless turned off.
		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle(M8.this.getApplicationContext());
		}

		if (sharedPref.getBoolean("voz",true)){
			String sn_pause = M8.this.getResources().getString(R.string.pausa);
			String sn_rightbutton = ejercicioNext;
			ttsManager.initQueue(sn_pause+sn_rightbutton);
		}
		// Go to the right activity
		Intent intent = new Intent(M8.this, P9.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	//Adv Bottom Banner
	private void setUpBottomBanner() {
		// Test Adv
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// The listener callbacks do nothing; the banner only loads and shows the ad.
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

	//Dialog Cerrar Rutina
	private class DialogCerrarRutina {

		/**
		 * Builds and shows the dialog entirely in the constructor; callers do not keep the
		 * instance.
		 */
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or a tap outside closes it, and the exercise stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable
					(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing leaves the countdown paused until resume is pressed.
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the exercise cancelled, closes this activity and those below it in its
					// task with the same affinity, then opens C7ActN2.
					isCanceled = true;
					finishAffinity();
					Intent intent = new Intent(M8.this.getApplicationContext(), C7ActN2.class);
					startActivity(intent);

				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Back to Exercise
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is found in onCreate and receives these lifecycle calls even when it is
		// hidden.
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
		// Releases the ad view's resources when the activity is destroyed.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
