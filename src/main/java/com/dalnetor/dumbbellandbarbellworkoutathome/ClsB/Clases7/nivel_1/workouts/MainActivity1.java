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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;

	private SharedPreferences sharedPref;

	String ejercicioGif, ejercicioDesc, ejercicioName, ejercicioVideo, ejercicioNext;

	public static final String PREF_FILE = "MyPrfDB";

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	/**
	 * Mode 0 is the private mode; the subscription flags live in their own file, apart from the
	 * default preferences used for voice and whistle.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(MainActivity1.PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences(MainActivity1.PREF_FILE, 0);
		SharedPreferences.Editor editor = preferences.edit();
		return editor;
	}
	public boolean getSubscribeItemValueFromPref(String item) {
		SharedPreferences pref = getPreferenceObject();
		// An item never saved counts as not subscribed.
		return pref.getBoolean(item, false);
	}
	public void saveSubscribeItemValueToPref(String item, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit() writes synchronously, so the value is on disk when this returns.
		editor.putBoolean(item, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bloquea la rotación de la pantalla
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_weider);

		// Inicializa variables y atributos
		ejercicioName = getResources().getString(R.string.barra_m6_8);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
		ejercicioGif = "barra_m6_8.gif";
		ejercicioVideo = "w8tq3-9aLWc";
		ejercicioNext = getResources().getString(R.string.barra_m6_8);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_07);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read the exception is ignored and the view simply stays without
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the click listener below can capture them.
		final String titulo2 = ejercicioName;
		final String desc2 = ejercicioDesc;
		final String gif2 = ejercicioGif;
		final String video2 = ejercicioVideo;

		ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
		ejer1.setImageResource(R.drawable.ic_tool_8);

		LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
		ejercicio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Abre los detalles del ejercicio
				gifImageView.stopAnimation();
				// Stops the countdown while the detail screen is open; it only resumes through the
				// continue button.
				isPaused = true;
				Intent detallesE = new Intent(MainActivity1.this, DetailActCls.class);
				detallesE.putExtra("titulo", titulo2);
				detallesE.putExtra("desc", desc2);
				detallesE.putExtra("gif", gif2);
				detallesE.putExtra("video", video2);
				startActivity(detallesE);
			}
		});

		// Duración fija del ejercicio en segundos
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The duration is fixed here rather than read from sharedPref.
		String durationPref = "35";
		duration = Integer.parseInt(durationPref);

		// Dialogo con info acerca de utilizar Weider Pro App ***********************************************

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoWeider(MainActivity1.this);
			}
		});

		// Ads ********************************************************************************

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
		// below only hide it again.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
			setUpBottomBanner();
		} else {
			// Hace invisible los ads
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				// Hace invisible los ads
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					// Hace invisible los ads
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				// Inicia un nuevo temporizador con el tiempo restante

				isPaused = false;  // Resetea el estado del timepo despues de pausar con el botón detener
				isCanceled = false;  // Resetea el estado del timepo despues de cancelar con el botón detener

				// timeRemaining is only written on ticks that ran unpaused, so it holds the last
				// value shown before the pause.
				long timeLeft = timeRemaining; // Mantiene registro del time remaining cuando se detiene

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeLeft, 100) {
					@Override
					public void onTick(long timeLeft) {
						// Pausing never stops this timer directly: the next tick, within about 100
						// ms, sees the flag and cancels it, and a cancelled timer never reaches
						// onFinish. Resuming always builds a fresh timer from timeRemaining.
						if (!isPaused && !isCanceled) {
							// Actualiza los segundos
							textView.setText(String.valueOf(timeLeft / 1000));

							// Actualiza la barra de la regresión
							int progress = (int) (timeLeft / (duration * 10));
							progressBar.setProgress(progress);

							timeRemaining = timeLeft; // Actualiza el Progreso
						}
						else {
							cancel(); // Cancela el timepo
						}
					}
					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// Comprueba el estado de la opción de notificaciones de voz y toca el mensaje
				if (sharedPref.getBoolean("voz", true)) {
					String iniciar = getResources().getString(R.string.sn_weiter);
					// Reproduce la frase
					ttsManager.initQueue(iniciar);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				// Comprueba el estado de la opción de notificaciones de voz y toca el mensaje de pausa
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					// Reproduce la frase
					ttsManager.initQueue(pausa);
				}

				isPaused = true;  // Detiene el timepo
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Llama al dialogo para cerrar la rutina
				MainActivity1.DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
				// Stops gif
				gifImageView.stopAnimation();

				isPaused = true;  // Detiene el timepo
				isCanceled = true;
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling the countdown here keeps onFinish from opening the pause screen a
				// second time.
				isPaused = true;  // Detiene el timepo
				isCanceled = true;

				// Comprueba el estado de la opción de notificaciones de voz y toca el mensaje
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					ttsManager.initQueue(pausa + ejercicioNext);
				}

				// Inicia el activity
				Intent intent = new Intent(MainActivity1.this, Pause_2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Llama al dialogo para cerrar la rutina
				MainActivity1.DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
				gifImageView.stopAnimation();
				isPaused = true;  // Detiene el timepo
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				// Stops gif
				gifImageView.stopAnimation();

				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		// Inicializa la barra de la regresión
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated so the bar shrinks towards the opposite side as the time runs down.
		progressBar.setRotation(180);

		// Inicializa el textview
		textView = (TextView) findViewById(R.id.timer);

		// Activa TextToSpeech
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Inicia el timepo
		long durationInMillis = duration * 1000;

		// Inicia la cuenta regresiva
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long timeLeft) {
				// Same rule as the resumed timer: a set flag makes this timer cancel itself, so
				// onCountdownFinish runs only if the full countdown passes with neither flag set.
				if (!isPaused && !isCanceled) {
					// Actualiza el texto de cada item
					textView.setText(String.valueOf(timeLeft / 1000));

					// Actualiza la barra de la regresión
					int progress = (int) (timeLeft / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = timeLeft; // Actualiza el Progreso
				}
				else {
					cancel(); // Cancela el timepo
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		// Inicia Ads *********************************************

		// Inicialzar Ids
		mInterstitialAd = new InterstitialAd(getApplicationContext());

		// Definir el Id del interstitial ad
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {

			// Requests the next ad as soon as one closes, so a later show() has one ready.
			@Override
			public void onAdClosed() {
				// Cuando se cierra el anuncio intersticial, se pide otro anuncio
				requestNewInterstitial();
			}
		});


		// Crear nueva solicitud de anuncio al llamar a "requestNewInterstitial ()"
		requestNewInterstitial();
	}

	// Reanuda el gif al iniciar ************************************************************************
	// ********************************************************************************************************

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
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Llama al dialogo para cerrar la rutina
		MainActivity1.DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
		gifImageView.stopAnimation();

		isPaused = true;  // Detiene el timepo
	}

	// Boolean para la pausa y cancelación para cuando se presione el botón
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private long timeRemaining = 0; // Variable para realizar un seguimiento del cambio durante la pausa
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;

	// Tema a realizar cuando finaliza el countdown timer
	private void onCountdownFinish() {
		// Resetea la barra de la regresión
		progressBar.setProgress(0);

		// Comprueba el estado del pitido
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		// Comprueba el estado de la opción de notificaciones de voz y toca el mensaje
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			// Reproduce la frase
			ttsManager.initQueue(pausa + ejercicioNext);
		}

		// Inicia la pausa y cierra este activity
		Intent intent = new Intent(MainActivity1.this, Pause_2.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		// Closing this screen keeps it off the back stack once the pause screen is open; the zero
		// transition makes the switch instant.
		finish();


	}

	// Clase Dialog (cuadro del dialogo)
	private class DialogCerrarRutina {
		/**
		 * Building the object shows the dialog at once; the exit button starts the class screen
		 * and cancels the countdown, while the close and continue buttons only dismiss it.
		 */
		private DialogCerrarRutina(final Context context) {
			//Crea un objeto de diálogo y le pide que no tenga un título y luego establezca el diseño de  
			//la presentación como uno personalizado
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or a tap outside dismisses it, the same as the close and
			// continue buttons.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			// Establece cada botón
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// Cerrar el dialogo cuando se toca el buttonCerrar de (esta dentro del dialog/el cuadrado del dialogo)
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Cuando se toca buttonSalir (dentro del dialog) se INICIA Clase7ActivityNivel_1
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Iniciar el nuevo activity si se toca el button
					Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
					startActivity(intent);

					// Muestra el anuncio si no hay suscripción mensual
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
						mInterstitialAd.show();
					} else {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}

					// Stops the countdown so it cannot open the pause screen after the user has
					// left for the class screen.
					isCanceled = true;  // Cancela el timepo
					dialog.dismiss();
					finish();
				}
			});

			// Cerrar el dialog cuando se toca buttonContinuar de (esta dentro del dialog/el cuadrado del dialogo)
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Ahora establece el dialog (el cuadrado) y lo muestra
			dialog.show();

		}
	}

	// Boton Publicidad *****************************************************************************
	// **********************************************************************************************

	private void setUpBottomBanner() {
		// Colocar un anuncio en el banner del fondo
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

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

	// Resume the adView
	@Override
	public void onResume() {
		super.onResume();
		// Resume el AdView
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	// Pausa el adView
	@Override
	public void onPause() {
		super.onPause();
		// Pausa el AdView
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	// Llama al adview destroy() metodo
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destruye el AdView
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	// InterstitialAd / Opción **************************************************************
	// **************************************************************************************

	private void requestNewInterstitial() {
		// Both ad requests register DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Carga la unidad de anuncio
		mInterstitialAd.loadAd(adRequest);
	}
}
