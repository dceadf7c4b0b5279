/*
 * Runs one timed exercise screen. It shows a title and an animated GIF loaded from assets, counts
 * down 35 seconds with a progress bar and optional spoken cues, and then opens the pause screen. A
 * single CountDownTimer field is shared by onCreate and the continue button. The isPaused and
 * isCanceled flags stop a timer from inside its onTick, and timeRemaining keeps the last ticked
 * value so continue can build a new timer from it. onStop marks a running countdown for resumption
 * and onStart replays the continue click. The banner is set up and the interstitial shown only
 * when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
	/**
	 * Preference file read and written by the subscription helpers below; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	public static final String PREF_FILE = "MyPrfDB";				// Nombre del Archivo (preferencia) [ Para Archivo de sharedPref ]   ---->		Data Subscritas
	private SharedPreferences getPreferenceObject(){				// Obtener Archivo de Pref. Compartida
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){		// Obtener Archivo de Pref. Compartida para Editar
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // Guardando Datos en (1) Archivo de Pref.Comp.
		return pref.edit();
	}
	/**
	 * Returns false when the key was never stored, so a missing entry counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String SKU_ITEM){
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(SKU_ITEM,false);
	}
	public void saveSubscribeItemValueToPref(String SKU_ITEM, boolean value){
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(SKU_ITEM,value);
		// commit writes synchronously; its boolean result is not checked here.
		editor.commit();
	}

	public static final String DEVICE_ID               = "899ABEC6DA55F3824DEA401D5FBA9793";	//Devide-1
	private InterstitialAd  mInterstitialAd;							//AdMob_Intersticial 01
	private AdView          mBottomBanner;                              //AdMob_Segundo Banner

	private GifImageView gifImageView;
	/**
	 * Fixed values for this exercise, filled in onCreate; ejercicioNext is appended to the spoken
	 * pause message.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private ProgressBar progressBar;											// Barra de Progreso
	private TTSManager ttsManager = null;										// Preferencia de Sonidos

	/**
	 * Both timers read these flags on every tick; if either is true, the next tick cancels that
	 * timer and the display freezes at its last value.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private int duration;														// Duracion
	/**
	 * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
	 * timer from this value.
	 */
	private long timeRemaining = 0;												// Tiempo restante
	private CountDownTimer countDownTimer;
	/**
	 * Set in onStop when a running countdown was interrupted, so onStart can resume it once.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences sharedPref;										// Preferencias
	private TextView textView;													// Timer Count Regresivo

	@Override
	protected void onCreate(Bundle savedInstanceState) {						// Inicio =================

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		// Portrait Orientation
		setContentView(R.layout.activity_clase_ejercicio_weider);

		ejercicioName = getResources().getString(R.string.man_m1_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
		ejercicioGif = "man_m1_1.gif";
		ejercicioVideo = "aVGlkS5OG_o";
		ejercicioNext = getResources().getString(R.string.man_m1_1);

		{
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setImageResource(R.drawable.clases_b_01);
		}

		{
			TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
			textViewTitulo.setText(ejercicioName);
		}

		gifImageView = (GifImageView) findViewById(R.id.gifImageView); 	// Visualizar 'GIFS'

		// The GIF is read from the app assets as a whole byte array; on IOException the view stays
		// empty and the rest of the screen still loads.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Final copies so the anonymous click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		{
			ImageView imageview = (ImageView) findViewById(R.id.ejer1);
			imageview.setImageResource(R.drawable.ic_tool_8);
		}

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				// Passes the four exercise fields to the detail screen as extras keyed titulo,
				// desc, gif and video.
				Intent intent = new Intent(MainActivity1.this, DetailActCls.class);

				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);

				startActivity(intent);

			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);		// Obtener Preferencias

		// Seconds; the progress formula in onTick divides by duration times 10, so this must not
		// be zero.
		duration = Integer.parseInt("35");									// Duración (Tiempo en Seg.)

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				DialogInfoWeider dialogAyuda = new DialogInfoWeider(MainActivity1.this); //MostrarCuadro
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); 	// Primer Bottom Banner

		// Only the monthly flag decides the branch. When it is true the banner is hidden and the
		// inner checks only hide it again; when it is false the banner is loaded whatever the
		// other two flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){  	// SUBS-MENSUAL
			mBottomBanner.setVisibility(View.GONE);						// Ocultar

			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){		// Seis-meses
				mBottomBanner.setVisibility(View.GONE);						// Ocultar

				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){		// Un-año : Ocultar
					mBottomBanner.setVisibility(View.GONE);						// Ocultar
				}
			}
		} else                                                      		// El usuario no estaba suscrito
			setUpBottomBanner();                                        	// Función definida(Abajo) que No esta subscrito

		ImageView continuar = (ImageView) 	findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled first so two timers never write to the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Starts from timeRemaining rather than the full duration, ticking every 100 ms.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					public void onTick(long millisUntilFinished) {

						if (!isPaused&& !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							// Percentage of the full duration: millis / (duration*10) equals
							// millis*100 / (duration*1000). With 35 s and 17500 ms left, 17500 /
							// 350 = 50.
							int progress = (int) (millisUntilFinished / (duration *10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						} else {
							// Cancelling from inside onTick ends this timer and leaves
							// timeRemaining at the last unpaused tick.
							cancel();
						}
					}

					public void onFinish() {

						onCountdownFinish();
					}
				}.start();

				// "voz" defaults to true, so voice cues play unless false was stored.
				if (sharedPref.getBoolean("voz", true)) {
					String textMessage = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textMessage);
				}
			}
		});

		ImageView pausa = (ImageView) 	findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String textMessage = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textMessage);
				}
				isPaused = true;
			}
		});

		ImageView left = (ImageView) 	findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Also marks the countdown canceled, so closing the dialog leaves the timer
				// stopped until continue is pressed.
				new DialogCerrarRutina(MainActivity1.this);  			//MostrarCuadro
				gifImageView.stopAnimation();
				isPaused = true;
				isCanceled = true;

			}
		});

		ImageView right = (ImageView) 	findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Stops the countdown before opening the pause screen; unlike onCountdownFinish,
				// this path does not call finish.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String textMessage = getResources().getString(R.string.pausa);
					String nextEjercicius = ejercicioNext;
					ttsManager.initQueue(textMessage + nextEjercicius);
				}

				Intent intent = new Intent(MainActivity1.this,Pause_2.class);    //Pasar a la pausa.
				startActivity(intent);
				overridePendingTransition(0, 0);

			}
		});

		ImageView buttonClose = (ImageView) 	findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Pauses without setting isCanceled, so onStop will not arm a resume while the
				// dialog is open.
				new DialogCerrarRutina(MainActivity1.this);  			//MostrarCuadro
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView btnCompartir = (ImageView) 	findViewById(R.id.buttonShare);
		btnCompartir.setOnClickListener(new View.OnClickListener() {   // Botón Compartir
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Intent.ACTION_SEND);			// Compartir vía Intent
				intent.setType("text/plain");
				String share= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
				startActivity(intent.createChooser(intent, "Share with"));
			}
		});

		{
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// Rotated 180 degrees so the bar drains from the opposite end as the progress value
			// falls.
			progressBar.setRotation(180);

			textView = (TextView) findViewById(R.id.timer);                     //TextView Encontrado desde el ID

			// Created inside onCreate, so it exists before any click listener above can call
			// initQueue.
			ttsManager = new TTSManager();

			ttsManager.init(this);

			// 35 * 1000L = 35000 ms; the long literal keeps the product in long arithmetic.
			long durationInMilliseconds = duration * 1000L;

			countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {

				public void onTick(long millisUntilFinished) {

					// Same pause and cancel check as the continue timer; both write timeRemaining.
					if (!isPaused&& !isCanceled) {
						textView.setText("" + millisUntilFinished / 1000);
						int progress = (int) (millisUntilFinished / (duration *10));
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

																	// Primer InterticialAd_01 - Crear.
		mInterstitialAd = new InterstitialAd(getApplicationContext());			// Crear
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Each time the interstitial is closed, a new one is requested so the next show has a
		// loaded ad.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();												// Solicitar Nuevo Interticial.

	}

	@Override
	protected void onStart() {
		super.onStart();

		gifImageView.startAnimation();
		// The flag is cleared before the click so the resume runs once; performClick reuses the
		// continue listener, which rebuilds the timer from timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is marked; one the user paused stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back opens the exit dialog and pauses instead of closing the screen.
		new DialogCerrarRutina(MainActivity1.this);  			//MostrarCuadro
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The dialog is built, wired and shown in the constructor; callers discard the instance.
	 */
	private class DialogCerrarRutina{                               // Dialogo estilo Clase
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	//Quitar Barra Título Dialog
			// Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);  //CUADRO DE DIALOGO - VIEW

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {

					// Opens the routine screen before this activity finishes; the interstitial
					// below runs only when the monthly flag is false.
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));

																				//Punto NO_SUSCRITOS: Muestra InterticialAd_01
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){  	// MENSUAL/SUSCR
						// NO_Mostrar -----> Mensual : Suscrito.
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){  	// SEIS-MESES/SUSCR
							// NO_Mostrar -----> Seis meses : Suscrito.
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){  	// UN-AÑO/SUSCR.
								// NO_Mostrar -----> Un año : Suscrito.

							}
						}
					}else														//NO_sUSCRITO
						mInterstitialAd.show();									//Mostrar InterticialAd_01

					// Canceled so no later tick or onStop resume restarts the countdown after
					// leaving.
					isCanceled = true;

					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Called from onFinish of either timer, ending the exercise and moving on to the pause screen.
	 */
	private void onCountdownFinish() {
		// The last tick can arrive above zero, so the bar is cleared explicitly.
		progressBar.setProgress(0);

		// "pito" controls the whistle and defaults to true like "voz".
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String textMessage = getResources().getString(R.string.pausa);; //Dijo "Pause" Descanso.
			String nextEjercicius = ejercicioNext;
			ttsManager.initQueue(textMessage + nextEjercicius);
		}
		Intent intent = new Intent(this, Pause_2.class);
		startActivity(intent);
		overridePendingTransition(0, 0);

		// Finished so going back from the pause screen does not return to a completed exercise.
		finish();
	}

	/**
	 * Called only for users whose monthly flag is false; the request registers DEVICE_ID as a test
	 * device.
	 */
	private void setUpBottomBanner(){	// Si el usuario no se ha subscrito Todos los Bannears, Aparecerán en la actividad.
		AdRequest adRequest = new     AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// CARGADO
			}
			@Override
			public void onAdClosed() {
				super.onAdClosed();								//CERRADO
			}
		});
	}
	/**
	 * The banner follows the activity lifecycle; mBottomBanner is assigned in onCreate before
	 * these callbacks run.
	 */
	@Override
	public void onResume() {			// Reanudar el banner
		super.onResume();
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}
	@Override
	public void onPause() {				// Pausar el banner
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}
	@Override
	public void onDestroy() {			// Destruir el banner
		super.onDestroy();
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}
	/**
	 * Builds a request with the same test device; called once from onCreate and again after every
	 * close.
	 */
	private void requestNewInterstitial() {   // Interstitial Ad Request
		AdRequest adRequest = new     AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

}
