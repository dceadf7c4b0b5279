/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets
 * and a 35-second countdown that drives a text readout and a progress bar. The isPaused and
 * isCanceled flags are shared by all click handlers and both timer instances. A running timer
 * checks them on every 100 ms tick and cancels itself when either is set, while timeRemaining
 * keeps the last shown time so the continue button can restart from it. When the countdown ends,
 * or next or previous is pressed, the screen opens a pause screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity23 extends AppCompatActivity {

	/**
	 * Registered as a test device on the ad request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Private preferences file holding the subscription flags; it is separate from the default
	 * preferences in sharedPref, which hold the voice and whistle settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, set once in onCreate; it is also the base of the divisor used
	 * for the progress percentage.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;
	/**
	 * Set by every handler that leaves or interrupts the exercise; a ticking timer sees it and
	 * cancels itself, and onStop reads it to decide whether to auto-resume.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is being left for good (previous, next, exit dialog), so onStop will not
	 * schedule a resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick; the continue button builds a new timer from this
	 * value. It stays 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupted a running countdown, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Text spoken after the pause cue when moving forward or when the countdown ends.
	 */
	String ejercicioNext;


	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean val) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		getPreferenceEditObject().putBoolean(key, val).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//1_______________________________INFO EJERCICIO
		ejercicioName = getResources().getString(R.string.man_m6_8);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
		ejercicioGif = "man_m6_8.gif";
		ejercicioVideo = "YarHC7Evw_U";
		ejercicioNext = getResources().getString(R.string.man_m6_8);

		//IMAGE
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		//TITULO
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//GIF
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// If the asset cannot be opened or read, the IOException is swallowed and the GIF view
			// gets no bytes; the rest of the screen still loads.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		//INFO
		//CREAR VARIABLES FINAL PARA METODO ClickListener
		final String titulo1;
		// Anonymous listeners can only capture final locals, so the field values are copied into
		// these.
		titulo1 = ejercicioName;
		final String desc1;
		desc1 = ejercicioDesc;
		final String gif1;
		gif1 = ejercicioGif;
		final String video1;
		video1 = ejercicioVideo;

		//IMAGE
		ImageView img1 = findViewById(R.id.ejer23);
		img1.setImageResource(R.drawable.ic_tool_8);

		//INFO
		LinearLayout Info = findViewById(R.id.info);
		Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				// Setting the flag makes the running timer cancel on its next tick, so the
				// countdown stays frozen while the detail screen is open.
				isPaused = true;

				Intent myIntent = new Intent(MainActivity23.this, DetailActCls.class);
				myIntent.putExtra("titulo", titulo1);
				myIntent.putExtra("desc", desc1);
				myIntent.putExtra("gif", gif1);
				myIntent.putExtra("video", video1);
				startActivity(myIntent);

			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parsed from a constant string, so the countdown is always 35 seconds (35000 ms).
		duration = Integer.parseInt("35");

		//_____________________________________________________________________________2

		//2_______________________________INFO GENERAL
		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				DialogInfoClase9Entreno12 appInfo = new DialogInfoClase9Entreno12(MainActivity23.this);
			}
		});
		//_______________________________________________________________________2-out

		//2_______________________________PUBLICIDAD
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Ads load only when the monthly flag is false; in every other branch the banner is simply
		// hidden.
		if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			setUpBottomBanner();
		} else {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		//_______________________________________________________________________2-out

		//3_______________________________CONTINUAR
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Restarts from the last ticked value: if the pause came at 20400 ms, the new
				// timer runs for 20.4 s.
				long millis = timeRemaining;

				// Cancelling the earlier timer first keeps two timers from ticking at once and
				// both writing timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millis, 100) {
					@Override
					public void onTick(long timeRemaining) {
						// Pausing never stops the timer directly; the flag is checked here, and
						// the timer cancels itself within about 100 ms.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(timeRemaining / 1000));
							// Percent of the duration left, truncated by integer division: with
							// duration 35, 35000 ms gives 35000 / 350 = 100, and 17500 ms gives
							// 50.
							int progress = (int)(timeRemaining / (duration * 10));
							progressBar.setProgress(progress);
							MainActivity23.this.timeRemaining = timeRemaining;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};

				countDownTimer.start();
				// The voice cue plays when the preference is on, and it counts as on when it was
				// never set.
				if (sharedPref.getBoolean("voz", true)) {
					String lang = MainActivity23.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(lang);
				}
			}
		});
		//_______________________________________________________________________3-out

		//4_______________________________PAUSA
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String lang = MainActivity23.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(lang);
				}

				// The timer only stops at its next tick, once it sees this flag.
				isPaused = true;
			}
		});
		//_______________________________________________________________________4-out

		//5_______________________________ANTERIOR
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				isPaused = true;
				// Both flags are set so that onStop, which runs after finish, does not mark the
				// countdown for resume.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String lang = MainActivity23.this.getResources().getString(R.string.pausa);
					ttsManager.initQueue(lang + ejercicioName);
				}


				// Opens the pause screen before this exercise. finish removes this screen so back
				// cannot return to it, and overridePendingTransition(0, 0) drops the switch
				// animation.
				Intent myIntent = new Intent(MainActivity23.this, Pause_23.class);
				startActivity(myIntent);
                overridePendingTransition(0, 0);
				finish();


			}
		});
		//_______________________________________________________________________5-out

		//6_______________________________SIGUIENTE
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String lang = MainActivity23.this.getResources().getString(R.string.pausa);
					ttsManager.initQueue(lang + ejercicioNext);
				}

				// Same flow as the previous button, but it opens Pause_24, the same target that
				// onCountdownFinish uses.
				Intent myIntent = new Intent(MainActivity23.this, Pause_24.class);
				startActivity(myIntent);
                overridePendingTransition(0, 0);
				finish();

			}
		});
		//_______________________________________________________________________6-out

		//7_______________________________CERRAR
		//CERRAR_RUTINA
		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows itself from its constructor; pausing stops the countdown while
				// the user decides.
				new DialogCerrarRutina(MainActivity23.this);

				gifImageView.stopAnimation();

				isPaused = true;

			}
		});
		//_______________________________________________________________________7-out

		//8_______________________________COMPARTIR
		//Compartir la app
		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				// Pausing before the chooser keeps the countdown from running while the share
				// sheet covers the screen.
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		//_______________________________________________________________________8-out

		//9_______________________________PROGRESS-BAR
		// _______________________________ Configurar barra de progreso
		progressBar = findViewById(R.id.progressBar);
		// With the bar rotated 180 degrees it empties from the opposite side as progress falls
		// from 100 to 0.
		progressBar.setRotation(180);

		// _______________________________ Mostrar cuenta regresiva
		textView = findViewById(R.id.timer);

		//init TTS
		this.ttsManager = new TTSManager();
		// TTS is set up before the first timer starts; the click handlers and onCountdownFinish
		// all call initQueue on it.
		this.ttsManager.init(this);

		// First countdown of duration seconds; it uses the same tick logic as the timer the
		// continue button builds.
		long millis = duration * 1000;
		countDownTimer = new CountDownTimer(millis, 100) {
			@Override
			public void onTick(long timeRemaining) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(timeRemaining / 1000));
					int progress = (int)(timeRemaining / (duration * 10));
					progressBar.setProgress(progress);
					MainActivity23.this.timeRemaining = timeRemaining;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		countDownTimer.start();
		//_______________________________FIN PROGRESS-BAR
	}

	// _______________________________START GIF
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Resumes only a countdown that onStop interrupted. It does this by replaying the continue
		// button, which also replays its voice cue and restarts from timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	// _______________________________STOP GIF
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running is marked for resume, so a screen the user paused
		// stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled at once rather than waiting for a tick to notice isPaused.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	//_______________________________________________________________________CERRAR_RUTINA
	@Override
	public void onBackPressed() {
		// Back does not leave the screen; it opens the same exit dialog as the close button and
		// pauses the countdown.
		new DialogCerrarRutina(MainActivity23.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Builds and shows an exit confirmation dialog as soon as it is constructed; no reference to
	 * the instance is kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing the dialog by any route other than the exit button only hides it, and the
			// countdown stays paused until continue is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView image = dialog.findViewById(R.id.buttonCerrar);
			Button button1 = dialog.findViewById(R.id.buttonSalir);
			Button button2 = dialog.findViewById(R.id.buttonContinuar);

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled is set before finish so that onStop does not mark a resume; the
					// user then lands on Clase9ActivityEntreno12.
					isCanceled = true;
					startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
					dialog.dismiss();
					finish();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Called from either timer's onFinish. After the optional whistle and voice cue, it opens the
	 * same pause screen as the next button and finishes this one.
	 */
	private void onCountdownFinish() {
		// Set explicitly so the bar shows empty at the end.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String lang = MainActivity23.this.getResources().getString(R.string.pausa);
			ttsManager.initQueue(lang + ejercicioNext);
		}


		Intent myIntent = new Intent(MainActivity23.this, Pause_24.class);
		startActivity(myIntent);
        overridePendingTransition(0, 0);
		finish();

	}

	/**
	 * Called only when the monthly flag is false. Both listener callbacks are empty, so load and
	 * close events do nothing.
	 */
	private void setUpBottomBanner() {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();

		// Start loading the ad in the background.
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

	@Override
	public void onResume() {
		super.onResume();
		// mBottomBanner is assigned in onCreate before the subscription check, so pause, resume
		// and destroy are forwarded even when the banner is hidden.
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

}
