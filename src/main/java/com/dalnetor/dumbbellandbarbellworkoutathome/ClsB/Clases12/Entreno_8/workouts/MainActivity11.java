/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, a GIF read
 * from assets and a 35-second countdown with a draining progress bar, and it speaks cues by
 * text-to-speech when the "voz" setting is on. The countdown, the buttons and the lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and
 * the next tick then cancels the timer. Continuing builds a new timer from the last remaining
 * time. When the countdown ends or the right arrow is pressed, it moves to Pause_12, and the left
 * arrow moves to Pause_11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

	private  TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Set by every control that interrupts the exercise. The running timer checks it on each tick
	 * and cancels itself, so setting it stops the countdown within about 100 ms.
	 */
	private boolean isPaused = false;
	/**
	 * Marks a countdown ended for good by navigation or exit, and it keeps onStop from arming a
	 * resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick, used as the start value of the timer the continue button
	 * builds. It stays 0 until the first tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
	 * user had not paused.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	private com.google.android.gms.ads.AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * A separate preference file for subscription flags. The "voz" and "pito" settings are read
	 * from the default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private SharedPreferences getPreferenceObject() {

		return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {

		return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
	}

	/**
	 * Returns false for a key that was never stored.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit writes synchronously, so the flag is on disk before this returns.
	 */
	public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
		getPreferenceEditObject().putBoolean(pref_key, value).commit();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// obtenemos información del ejercicio
		ejercicioName = getResources().getString(R.string.man_m3_5);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
		ejercicioGif = "man_m3_5.gif";
		ejercicioVideo = "i4hJLPsjNgU";
		ejercicioNext = getResources().getString(R.string.man_m3_5);

		//imagen
		ImageView imagenCLase = findViewById(R.id.image);
		imagenCLase.setImageResource(R.drawable.clases_b_15);

		//título
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		byte[] bytes;
		try {
			// Reads the whole GIF asset into memory. On an IOException the view stays empty, and
			// the later start and stop calls still run on it.
			bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
			// sin gif si el asset no se puede leer
		}

		// Final copies, so the anonymous listener below can capture them.
		final String titulo2 = ejercicioName;
		final String desc2 = ejercicioDesc;
		final String gif2 = ejercicioGif;
		final String video2 = ejercicioVideo;

		ImageView nombre = (ImageView) this.findViewById(R.id.ejer11);
		nombre.setImageResource(R.drawable.ic_tool_8);

		//texto info
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				//stop gif
				gifImageView.stopAnimation();

				//variables tiempo
				isPaused = true;
				//Objeto con la clase de contenido del cuadro de diálogo personalizado
				Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc2);
				intent.putExtra("gif", gif2);
				intent.putExtra("video", video2);
				// isPaused is set before leaving, so onStop does not arm resumeOnStart. On return
				// the GIF restarts, but the countdown waits for continue.
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//duración
		int endTime = 35;
		// duration is in seconds. The timers multiply it by 1000 for milliseconds and by 10 for
		// the progress scale.
		duration = Integer.parseInt(String.valueOf(endTime));

		//botón info
		ImageView botonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
		botonInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//stop gif
				gifImageView.stopAnimation();

				//variables tiempo
				isPaused = true;

				new DialogInfoClase15(MainActivity11.this);

			}

		});


		//banner
		mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag picks the branch. When it is true the banner is hidden, whatever
		// the nested checks find, and when it is false the banner is loaded.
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

		//continuar
		ImageView go = (ImageView) findViewById(R.id.continuar);
		go.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//start gif
				gifImageView.startAnimation();

				//variables de tiempo
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled first so two timers never tick at once. The new one
				// starts from timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						// Si boleano isPaused es true, cancelar el timer
						if (isPaused || isCanceled) {
							cancel();
						} else {
							// Shows whole seconds left, rounded down, so 34999 ms displays 34.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int scaleToUse = 10;
							// With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
							// ms gives 50, and the bar falls to 0 as time runs out.
							int percentageComplete = (int) (millisUntilFinished / (duration * scaleToUse));
							progressBar.setProgress(percentageComplete);
							// Saved on every tick, so a pause keeps the last value for the next
							// continue.
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {

						onCountdownFinish();

					}

				}.start();

				//sonido
				if (sharedPref.getBoolean("voz", true)) {

					//texto
					String texto = getResources().getString(R.string.sn_weiter);
					texto = texto + "";
					ttsManager.initQueue(texto);
				}

			}
		});

		//pausa
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Pause only sets the flag. The timer cancels on its next tick, and timeRemaining keeps
		// the value continue will resume from.
		pausa.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//stop gif
				gifImageView.stopAnimation();

				//sonido
				if (sharedPref.getBoolean("voz", true)) {

					//texto
					String texto = getResources().getString(R.string.sn_pause);
					texto = texto + "";
					ttsManager.initQueue(texto);
				}

				//variables de tiempo
				isPaused = true;
			}
		});

		//flecha izquierda
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//varibales timer
				isPaused = true;
				// isCanceled keeps onStop from arming a resume while this screen finishes.
				isCanceled = true;

				//sonido
				if (sharedPref.getBoolean("voz", true)) {

					//texto
					String texto2 = getResources().getString(R.string.pausa);
					String texto3 = ejercicioName;
					String texto = texto2 + texto3;
					ttsManager.initQueue(texto);

				}

				Intent intent = new Intent(MainActivity11.this, Pause_11.class);
				startActivity(intent);
				// The screens switch with no animation, and finish closes this one after the next
				// one starts.
				overridePendingTransition(0, 0);
				finish();
			}

		});

		//flecha derecha
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//varibales timer
				isPaused = true;
				// Same stop-and-leave steps as the left arrow, but the voice names ejercicioNext
				// and the target is Pause_12.
				isCanceled = true;

				//sonido
				if (sharedPref.getBoolean("voz", true)) {

					//texto
					String texto2 = getResources().getString(R.string.pausa);
					String texto3 = ejercicioNext;
					String texto = texto2 + texto3;
					ttsManager.initQueue(texto);

				}

				//ir a next
				Intent intent = new Intent(MainActivity11.this, Pause_12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}

		});

		//botón cerrar
		ImageView cerrar = (ImageView) this.findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//cuadro de diálogo
				new DialogCerrarRutina(MainActivity11.this);

				//stop gif
				gifImageView.stopAnimation();

				//variables tiempo
				isPaused = true;
			}

		});

		//botón share
		ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				//stop gif
				gifImageView.stopAnimation();

				//variables tiempo
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}

		});

		// barra progreso
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The 180-degree rotation makes the bar drain from the opposite side as progress falls
		// toward 0.
		progressBar.setRotation(180);

		// timer
		textView = (TextView) findViewById(R.id.timer);

		//text to speech
		ttsManager = new TTSManager();
		// Created before any click can run, because clicks, including the performClick in onStart,
		// arrive only after onCreate returns.
		ttsManager.init(this);

		// countdown
		countDownTimer = new CountDownTimer(duration * 1000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Si boleano isPaused es true, cancelar el timer
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int scaleToUse = 10;
					int percentageComplete = (int) (millisUntilFinished / (duration * scaleToUse));
					progressBar.setProgress(percentageComplete);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {

				onCountdownFinish();

			}

		}.start();

		//interstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		//interstitial banner sdk
		mInterstitialAd.isLoaded();
		// Reloading when an interstitial closes keeps a fresh ad ready for the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// The first load, so an ad may be ready when the exit dialog's leave button shows it.
		requestNewInterstitial();
	}

	@Override
	protected void onStart(){
		super.onStart();

		// Restarts the animation even when isPaused is true. A countdown paused by onStop resumes;
		// one the user paused stays paused until continue is pressed.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Only a running countdown is stopped here. It is cancelled directly rather than left to
		// the next tick, so it cannot finish while the screen is hidden.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	/**
	 * Back does not leave directly. It opens the exit dialog and pauses the countdown, as the
	 * close button does.
	 */
	@Override
	public void onBackPressed() {

		//cuadro de diálogo
		new DialogCerrarRutina(MainActivity11.this);

		//stop gif
		gifImageView.stopAnimation();

		//variables tiempo
		isPaused = true;

	}

	/**
	 * Called from either timer's onFinish. The whistle and the voice each default to on when their
	 * setting was never stored, and then it moves to Pause_12 as the right arrow does.
	 */
	private void onCountdownFinish() {

		// Handle countdown finish
		progressBar.setProgress(0);

		//pitido
		if (sharedPref.getBoolean("pito", true)) {

			SoundPool.playWhistle(getApplicationContext());
		}
		//sonido
		if (sharedPref.getBoolean("voz", true)) {

			//texto
			String texto2 = getResources().getString(R.string.pausa);
			String texto3 = ejercicioNext;
			String texto = texto2 + texto3;
			ttsManager.initQueue(texto);

		}

		//ir a next
		Intent intent = new Intent(MainActivity11.this, Pause_12.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	// Bottom Banner
	private void setUpBottomBanner() {
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		// Load ads into Banner Ads
		mBottomBanner.loadAd(adRequest);

		// Set an AdListener for the AdView, so the Activity can take action when an ad has finished loading.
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
		// The banner is paused, resumed and destroyed along with the activity, even when it was
		// hidden and never loaded.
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

	// Interstitial banner sdk
	private void requestNewInterstitial() {
		// Same test-device request as the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	//dialog cerrar rutina
	private class DialogCerrarRutina {
		/**
		 * The constructor builds and shows the dialog, and no reference is kept, so callers only
		 * write new DialogCerrarRutina(...). Because it is cancelable, back or a tap outside
		 * dismisses it, as the close icon does.
		 */
		private DialogCerrarRutina(Context mContext) {
			// Preparativos antes de abrir el cuadro de diálogo
			final Dialog dialog = new Dialog(mContext);

			// Cuadro de diálogo sin título
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Si falso, el dialogo no se cancela automáticamente entonces debemos agregarle un botón de cerrar
			dialog.setCancelable(true);

			// Fijar fondo de la ventana como transparente
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Fijar contenido del cuadro de diálogo
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			// Referencia a los controles y demás widgets
			ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

			Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			//click en cerrar
			mButtonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing leaves the countdown paused until the continue image is pressed.
					dialog.dismiss();
				}
			});

			//click en salir
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//ir a main
					Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
					startActivity(intent);

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						// The interstitial is shown only when the monthly flag is false, and when
						// that flag is true no ad appears.
						mInterstitialAd.show();
					}

					// isCanceled makes any timer still running cancel on its next tick, and it
					// keeps onStop from arming a resume while the activity finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			//click en seguir
			mButtonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like the close icon, this only dismisses, so the countdown stays paused
					// until the continue image is pressed.
					dialog.dismiss();
				}
			});

			// Mostrar el cuadro de diálogo
			dialog.show();

		}
	}



}
