/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF from assets and counts
 * down 35 seconds, updating a number and a circular progress bar. When the countdown ends, or the
 * right arrow is pressed, it moves on to Pause_11; the left arrow goes to Pause_10. Pausing only
 * sets flags: the running timer sees them on its next tick and cancels itself, and the continue
 * button rebuilds a timer from the saved remaining time. onStop and onStart reuse that same pause
 * and continue path, and the default preferences "voz" and "pito" switch the spoken messages and
 * the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

	/**
	 * Rotated 180 degrees in onCreate; the timer lowers its progress as time runs out.
	 */
	private ProgressBar progressBar;
	private TextView textView;


	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * Set true by the pause, navigation, info, share, close and back actions; each timer tick
	 * checks it and cancels the countdown once it is set.
	 */
	private boolean isPaused = false;
	/**
	 * Set by leaving the screen through an arrow or the exit dialog, so onStop does not arm an
	 * automatic resume for a screen that is closing.
	 */
	private boolean isCanceled = false;
	/**
	 * Length of the exercise in seconds; it gives both the starting time in milliseconds and the
	 * divisor of the progress calculation.
	 */
	private int duration;
	/**
	 * Last remaining time a running tick reported, in milliseconds; the continue button starts its
	 * new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Armed only by onStop when it interrupts a running countdown, and consumed by the next
	 * onStart.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;
	/**
	 * Subscription flags live in this named file, apart from the default preferences that hold the
	 * voice and whistle switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private android.content.SharedPreferences.Editor getPreferenceEditObject() {
		android.content.SharedPreferences pref = getApplicationContext().
				getSharedPreferences(PREF_FILE, 0);

		return pref.edit();
	}

	/**
	 * Reads false when the key was never stored.
	 */
	public boolean getSubscribeItemValueFromPref(String subItemID) {
		return getPreferenceObject().getBoolean(subItemID, false);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String subItemID, boolean value) {
		getPreferenceEditObject().putBoolean(subItemID, value).commit();
	}
	/**
	 * Passed to the ad request as a test device so that device gets test ads.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


		// Datos del ejercicio
		ejercicioName = getResources().getString(R.string.barra_m7_14);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
		// Asset file name, used both for the GIF here and as an extra for the detail screen.
		ejercicioGif = "barra_m7_14.gif";
		ejercicioVideo = "kP3lsV51r_w";
		// Spoken after the pause phrase when the right arrow is pressed or the countdown finishes.
		ejercicioNext = getResources().getString(R.string.barra_m7_14);


		// imagen superior
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_16);

		// title
		TextView textview = (TextView) findViewById(R.id.titulo);
		textview.setText(ejercicioName);


		// gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream gifInputStream;
		// Reads the whole asset into memory for the GIF view; if reading fails, the screen still
		// runs without the animation.
		try {
			gifInputStream = getAssets().open(ejercicioGif);
			byte[] gifLength = IOUtils.toByteArray(gifInputStream);
			gifImageView.setBytes(gifLength);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Ejercicio imagen
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer10);
		ejercicioImage.setImageResource(R.drawable.ic_tool_8);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
		// Opens the exercise details with a paused timer; because isPaused is already true, onStop
		// will not arm a resume, so the user must press continue on return.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(MainActivity10.this, DetailActCls.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);
				startActivity(i);
			}
		});

		// Holds "voz" and "pito", both of which default to true when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("35");

		ImageView btnInfo = findViewById(R.id.buttonInfoClases);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase16(MainActivity10.this);
			}
		});


		//banners
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner is hidden when the monthly flag is true; otherwise the ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId) == true){
				mBottomBanner.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		// Resumes after any pause by building a fresh timer, since a timer that cancelled itself
		// is not restarted.
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long time = timeRemaining;
				// Builds a new timer from the last saved remaining time, after cancelling the
				// paused one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick logic as the first timer, but it starts from timeRemaining instead of
				// the full duration.
				countDownTimer = new CountDownTimer(time, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Actualizar el texto del TextView con el tiempo restante
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Actualizar el progreso del indicador circular
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							// Guardar el tiempo restante para futuros usos
							timeRemaining = millisUntilFinished;
						} else {
							// Si el temporizador se pausa o se cancela, cancelar la cuenta regresiva
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				if (sharedPref.getBoolean("voz", true)) {
					String unpausemsg = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(unpausemsg);
				}

			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Only raises the flag, so the countdown stops on its next 100 ms tick and timeRemaining
		// keeps the last reported value.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausemsg = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausemsg);
				}
				isPaused = true;
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		// Goes back to Pause_10, announcing the current exercise, and finishes this screen without
		// an animation.
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String proximoEjercicio = getResources().getString(R.string.pausa);
					String nextMovementName = ejercicioName;
					ttsManager.initQueue(proximoEjercicio + nextMovementName);
				}
				Intent intent = new Intent(MainActivity10.this, Pause_10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView nextEjercicio2 = (ImageView) findViewById(R.id.right);
		// Skips ahead to Pause_11 with the same announcement as a finished countdown.
		nextEjercicio2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String proximoEjercicio = getResources().getString(R.string.pausa);
					String nextMovementName = ejercicioNext;
					ttsManager.initQueue(proximoEjercicio + nextMovementName);
				}
				Intent intent = new Intent(MainActivity10.this, Pause_11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView btnClose = findViewById(R.id.buttonClose);
		// Shows the exit dialog and pauses; choosing continue there does not restart the timer.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView btnShare = findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Girar la ProgressBar 180 grados
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// Created before onCreate returns, so the click handlers that speak already have it ready.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 seconds gives 35000 ms, ticking every 100 ms.
		long time = duration * 1000;
		countDownTimer = new CountDownTimer(time, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Actualizar el texto del TextView con el tiempo restante
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Actualizar el progreso del indicador circular
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					// Guardar el tiempo restante para futuros usos
					timeRemaining = millisUntilFinished;
				} else {
					// Si el temporizador se pausa o se cancela, cancelar la cuenta regresiva
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}

	/**
	 * When onStop paused a running countdown, onStart clicks continue, which restarts the timer
	 * and speaks the resume message.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running gets paused here and marked for resuming; a
		// screen the user already paused or left stays as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * super is not called, so back opens the exit dialog instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(MainActivity10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Sets the progress to 0, plays the whistle and speaks the next exercise when those
	 * preferences allow it, then replaces this screen with Pause_11, the same place the right
	 * arrow leads.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String proximoEjercicio = getResources().getString(R.string.pausa);
			String nextMovementName = ejercicioNext;
			ttsManager.initQueue(proximoEjercicio + nextMovementName);
		}
		startActivity(new Intent(this, Pause_11.class));
		overridePendingTransition(0, 0);
		finish();
	}


	/**
	 * Building an instance shows the exit dialog; the constructor wires all three buttons and
	 * calls show.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the screen as cancelled so onStop does not arm a resume, then goes
					// back to ClaseB_16Activity and finishes.
					isCanceled = true;

					Intent intent = new Intent(getApplicationContext(), ClaseB_16Activity.class);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}
			});

			// Only closes the dialog; the countdown stays paused until the continue button is
			// pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	//ADMOB
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener(){

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is created only in onCreate, so this check guards the lifecycle calls here
		// and in onPause and onDestroy.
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

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}

	}

}
