/*
 * Runs one timed exercise of a workout sequence: it shows the exercise name and animated GIF,
 * counts down 35 seconds on a text view and a progress bar, then moves on to a pause screen before
 * the next exercise. Two flags, isPaused and isCanceled, are shared by every button handler, the
 * lifecycle methods and the countdown callbacks. A running timer cancels itself on its next tick
 * once either flag is set, and timeRemaining keeps the last ticked value so the continue button
 * can start a fresh timer from there. Voice prompts and the whistle depend on the default shared
 * preferences, and the bottom banner is hidden when any subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Clase MainActivity
 */

public class MainActivity12 extends AppCompatActivity {
	/**
	 * TTS manager
	 */
	private TTSManager ttsManager = null;
	/**
	 * ProgressBar
	 */
	private ProgressBar progressBar;
	/**
	 * TextView de tiempo restante
	 */
	private TextView textView;
	/**
	 * Duracion
	 */
	private int duration;
	/**
	 * Propiedades
	 */
	private SharedPreferences sharedPref;
	/**
	 * Verifica que se pauso
	 */
	private boolean isPaused = false;
	/**
	 * Verifica que se cancelo
	 */
	private boolean isCanceled = false;
	/**
	 * Timepo de Restante
	 */
	private long timeRemaining = 0;
	/**
	 * Current countdown; the continue handler cancels it and replaces it with a new instance, so
	 * only one is meant to be live at a time.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so onStart can restart it through the continue
	 * button; cleared before that click.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Lee la imagen animada
	 */
	private GifImageView gifImageView;
	/**
	 * ID del dispositivo de prueba para anuncios
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Name, description, GIF asset file and video id of this exercise, filled in onCreate and
	 * passed to the detail screen.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	/**
	 * Name of the following exercise, spoken when leaving toward Pause_13.
	 */
	String ejercicioNext;


	private AdView mBottomBanner;
	/**
	 * Separate preference file for the subscription booleans, apart from the default preferences
	 * that hold voz and pito.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is MODE_PRIVATE; the preferences are looked up again on each call.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	/**
	 * A key that was never stored reads as false, so an unsubscribed user gets the ad banner.
	 */
	public boolean getSubscribeItemValueFromPref(String key){
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value){
		getPreferenceEditObject().putBoolean(key, value).commit();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fixed to portrait, so turning the device does not recreate the activity and restart the
		// countdown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_giantset);

		ejercicioName = getResources().getString(R.string.barra_m3_8);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
		ejercicioGif = "barra_m3_8.gif";
		ejercicioVideo = "s9szaaMkMdY";

		ejercicioNext = getResources().getString(R.string.barra_m3_5);

		ImageView cabecera1 = (ImageView) findViewById(R.id.image);
		cabecera1.setImageResource(R.drawable.clases_b_03);

		TextView ElemntoTitle = (TextView) findViewById(R.id.titulo);
		ElemntoTitle.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole GIF asset into memory; if it cannot be opened, the view is left
			// without animation and the screen still loads.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {}

		// Final copies so the anonymous click listener can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView Elemntoevl = (ImageView) findViewById(R.id.ejer12);
		Elemntoevl.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout iconoInfo = (LinearLayout) findViewById(R.id.info);
		// Setting isPaused before opening the detail screen stops the timer at its next tick;
		// because the flag is already set, onStop does not arm resumeOnStart, so the user must
		// press continue on return.
		iconoInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				isPaused = true;

				Intent Intent1 = new Intent(MainActivity12.this, DetailActCls.class);
				Intent1.putExtra("titulo", title);
				Intent1.putExtra("desc", desc);
				Intent1.putExtra("gif", gif);
				Intent1.putExtra("video", video);

				startActivity(Intent1);
			}
		});


		/**
		 * Inicando las Preferencias
		 */
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Exercise length in seconds, also used as the base for the progress percentage.
		duration = Integer.parseInt("35");

		final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				// Only constructed here; the countdown stays paused until continue is pressed.
				DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(MainActivity12.this);

			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// If any one of the three subscription keys is true, the banner is hidden; otherwise an ad
		// is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			// Si está suscrito a algún nivel (Mensual, BiAnual o Anual), ocultar anuncios.
			mBottomBanner.setVisibility(View.GONE);

		} else {
			setUpBottomBanner();
		}

		/**
		 * Continua entrenamiento
		 */

		final ImageView iconoContinuar = (ImageView) findViewById(R.id.continuar);
		// Resumes from timeRemaining: clears both flags, cancels any old timer and starts a new
		// one for the remaining length.
		iconoContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Captured before the new timer starts, because its ticks overwrite timeRemaining.
				long localTimeRemaining = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = (new CountDownTimer(localTimeRemaining, 100) {


					public void onTick(long millisUntilFinished) {
						// called every 100 milliseconds
						if ((isPaused == false) && (isCanceled == false)) {

							/**
							 * Mientras se ejecuta el time que reste de tiempo en el textview
							 */
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							/**
							 * Se va actualizando el progreso del ProgressBar
							 */
							int porcentageActual = (int)(millisUntilFinished / (duration*10));


							// Percentage of the full length still left: with duration 35 the
							// divisor is 350, so 17500 ms remaining gives 50.
							progressBar.setProgress(porcentageActual);

							/**
							 * Tiempo restante en este momneto
							 */
							timeRemaining = millisUntilFinished;
						} else {
							// A paused or canceled state stops this timer from inside its own
							// tick; timeRemaining keeps the value from the previous tick.
							cancel();
						}
					}

					public void onFinish() {

						/**
						 * Cuando se termine el tiempo
						 */
						onCountdownFinish();
					}
				}).start();

				// Voice prompts are on by default when voz was never stored.
				if (sharedPref.getBoolean("voz", true) == true) {
					String Continuar = getResources().getString(R.string.sn_weiter);

					ttsManager.initQueue(Continuar);
				}
			}

		});
		/**
		 * Pausa de entrenamiento
		 **/
		final ImageView iconoPausa = (ImageView) findViewById(R.id.pausa);
		// Only sets the flag; the timer cancels itself at its next tick, within about 100 ms.
		iconoPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true) == true) {
					String Pausa = getResources().getString(R.string.sn_pause);

					ttsManager.initQueue(Pausa);
				}
				isPaused = true;
			}
		});

		/**
		 * Vuelve al ejercicio anterior
		 */
		final ImageView iconoIzquierda = (ImageView) findViewById(R.id.left);
		// Goes to Pause_12 with both flags set, so the tick cancels the timer and onStop does not
		// schedule a resume.
		iconoIzquierda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true) == true) {
					String Pausa = getResources().getString(R.string.pausa);

					ttsManager.initQueue(Pausa + ejercicioName);
				}

				/**
				 * Cargamos dialogo Pause
				 */
				Intent intent = new Intent(MainActivity12.this, Pause_12.class);
				startActivity(intent);

				// No transition animation, so the switch to the pause screen is instant.
				overridePendingTransition(0, 0);

				// finish removes this exercise screen from the back stack.
				finish();
			}
		});

		/**
		 * Pasa al siguiente ejercicio
		 */

		final ImageView iconoDerecha = (ImageView) findViewById(R.id.right);
		// Ends the exercise early and reaches the same Pause_13 screen as a finished countdown,
		// but without the whistle.
		iconoDerecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true) == true) {
					String Pausa = getResources().getString(R.string.pausa);

					ttsManager.initQueue(Pausa + ejercicioNext);
				}


				/**
				 * Cargamos dialogo Pause
				 */
				Intent intent = new Intent(MainActivity12.this, Pause_13.class);
				startActivity(intent);

				overridePendingTransition(0, 0);

				finish();
			}
		});

		/**
		 * Regresar
		 */
		final ImageView iconoClose = (ImageView) findViewById(R.id.buttonClose);
		// Same behaviour as the back button: pauses and asks for confirmation.
		iconoClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina dialogatras = new DialogCerrarRutina(MainActivity12.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});



		/**
		 * botones de compartir
		 **/
		ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);

		// Pauses the exercise and shares a plain-text message through the system chooser.
		buttonshare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = ((ProgressBar) findViewById(R.id.progressBar));
		// Rotated 180 degrees so the bar shrinks from the opposite side as the percentage falls.
		progressBar.setRotation(180);
		textView = ((TextView) findViewById(R.id.timer));

		/**
		 * Inicando TTS manager
		 */
		ttsManager = new TTSManager();
		// Initialised after the listeners are wired up; the listeners that use it only run once
		// onCreate has returned.
		ttsManager.init(MainActivity12.this);

		// 35 seconds become 35000 ms, the length of the first timer.
		final long localDuration = ((long) duration) * 1000;

		// Ticks every 100 ms; the text shows whole seconds by integer division, so 34999 ms reads
		// 34.
		countDownTimer = (new CountDownTimer(localDuration, 100) {
			public void onTick(long millisUntilFinished) {
				if ((isPaused == false) && (isCanceled == false)) {

					/**
					 * Mientras se ejecuta el time que reste de tiempo en el textview
					 */
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					/**
					 * Se va actualizando el progreso del ProgressBar
					 */
					int calc = (int)(millisUntilFinished/(duration*10));

					// At the start, 35000 / 350 = 100; at 3500 ms left it is 10.
					progressBar.setProgress(calc);

					/**
					 * Guarda el tiempo restante
					 */
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				/**
				 * Al terminar el tiempo
				 */
				onCountdownFinish();
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every start, even while the countdown stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler, so the resumed timer starts from timeRemaining and the
			// continue phrase is spoken again.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is suspended here; a pause or cancel chosen by the user is left
		// alone, so coming back does not resume it.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * hacia atrás
	 */

	@Override
	public void onBackPressed() {
		// Replaces the default back action: shows the exit confirmation and pauses instead of
		// leaving.
		DialogCerrarRutina dialogatras = new DialogCerrarRutina(MainActivity12.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Se llama cuando termina el tiempo del ejercicio
	 */
	private void onCountdownFinish() {
		// Clears whatever value the last tick left on the bar.
		progressBar.setProgress(0);

		/**
		 * Ajustes de whistle voz y bitido
		 */
		if (sharedPref.getBoolean("pito", true) == true) {

			// The whistle is on by default when pito was never stored.
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true) == true) {
			String Pausa = getResources().getString(R.string.pausa);

			ttsManager.initQueue(Pausa + ejercicioNext);
		}

		/**
		 * Cargamos dialogo Pause
		 */
		Intent intent = new Intent(MainActivity12.this, Pause_13.class);
		// A natural finish leads to Pause_13, the same screen the next button opens.
		startActivity(intent);

		overridePendingTransition(0, 0);

		finish();
	}

	/**
	 * Adds de banner
	 */

	private void setUpBottomBanner() {

		// The request registers DEVICE_ID as a test device for ad delivery.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		// Both listener callbacks are empty, so load and close events have no effect.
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
		// The banner is forwarded resume, pause and destroy even when a subscription has hidden
		// it.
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
	 * Exit confirmation that is built and shown entirely in its constructor; callers do not keep
	 * the instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so the back key dismisses it like the close icon, leaving the countdown
			// paused.
			dialog.setCancelable(true);
			// A transparent window background lets only the layout's own shape show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView botoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button botonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button botoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			/**
			 * Despliega cuadro de dialogo para la
			 * confirmacion de multiples botones (dinamico)
			 */
			/**
			 * Cierra el cuadro de dialogo
			 */
			botoncerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					dialog.dismiss();
				}
			});
			/**
			 * Cierra rutina
			 */
			botonsalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// isCanceled keeps pending ticks and onStop from continuing or resuming the
					// countdown while the activity closes.
					isCanceled = true;
					/**
					 *  Abre ventana principal
					 */
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
					dialog.dismiss();
					finish();
				}
			});
			/**
			 * Continua
			 */
			botoncontinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {

					// Only dismisses; the countdown stays paused until the activity's continue
					// button is pressed.
					dialog.dismiss();
				}
			});
			dialog.show();
		}



	}
}
