/*
 * Runs one timed exercise step as a 35-second countdown screen, showing the exercise name, an
 * animated GIF from assets and a progress ring, with an ad banner unless a subscription flag is
 * stored. The shared flags isPaused and isCanceled drive everything: every handler that leaves or
 * interrupts the step sets them, and the running CountDownTimer cancels itself on its next tick
 * once either is true. Continuing builds a fresh timer from timeRemaining, the value the last tick
 * saved. When the countdown ends, or the arrow buttons are used, it speaks an optional cue and
 * replaces itself with the previous or next step screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		// Stopping the GIF and setting isPaused halts the countdown within one 100 ms tick while
		// the info dialog is open; it only resumes when the user presses continue.
		buttonInfoClases.setOnClickListener(v -> {
			gifImageView.stopAnimation();
			isPaused = true;

			new DialogInfoClases7Nivel1(M10.this);
		});
		
		
		ejercicioName = getResources().getString(R.string.z63);
		ejercicioDesc = getResources().getString(R.string.Desc_z63);
		ejercicioGif = "z63.gif";
		ejercicioVideo = "W-whbDygCLM";
		ejercicioNext = getResources().getString(R.string.z45);


		// Establecer la imagen de fondo de la actividad con base al grupo muscular 	
		ImageView imageView = findViewById(R.id.image);

			imageView.setImageResource(R.drawable.clases_07);
		
		
		
		// Establecer el texto del título de la actividad con el nombre de la imagen
		TextView tituloView = findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);
		
		
			gifImageView = findViewById(R.id.gifImageView);
		try {
			// If the asset can't be read, the IOException is swallowed and the view stays empty,
			// but the timer still runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		
		}

		String titulo = ejercicioName;
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;


		ImageView ejer10 = findViewById(R.id.ejer10);
		ejer10.setImageResource(R.drawable.ic_tool_8);

		LinearLayout linearLayout = findViewById(R.id.info);
		// Opening the detail screen pauses the step the same way, passing the four local copies
		// made above as extras.
		linearLayout.setOnClickListener(v -> {
			gifImageView.stopAnimation();
			isPaused = true;
			
			Intent intent = new Intent(M10.this, DetailActCls.class);
			intent.putExtra("titulo", titulo);
			intent.putExtra("desc", desc);
			intent.putExtra("gif", gif);
			intent.putExtra("video", video);
			
			startActivity(intent);
		});
	
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Obtener el valor del tiempo del ejercicio
		duration = Integer.parseInt("35");

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Any one of the three subscription flags being true hides the banner; a missing key reads
		// as false, so ads show by default.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) ||
				getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ||
				getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
			//remove ads
			mBottomBanner.setVisibility(View.GONE);
		}else{
			setUpBottomBanner();
		}




		
		// Establecer el botón "Continuar"
		ImageView buttonContinuar = findViewById(R.id.continuar);
		// Resumes from the last saved timeRemaining. Any previous timer is cancelled first so two
		// timers never tick at once and both write the same views.
		buttonContinuar.setOnClickListener(v -> {
			gifImageView.startAnimation();
			isPaused = false;

			isCanceled = false;
			
			// Reanudar el ejercicio
			long tiempoRestante = timeRemaining;
			
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(tiempoRestante, 100) {
				public void onTick(long millisUntilFinished) {
					if (isPaused || isCanceled) {
						cancel();
					} else {
						// Actualizar el texto del cronómetro
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						
						// Actualizar la barra de progreso
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						
						// Guardar el tiempo restante
						timeRemaining = millisUntilFinished;
					}
				}
				
				public void onFinish() {
					onCountdownFinish();
				}
			}.start();

			if (sharedPref.getBoolean("voz", true)) {
				String text21 = getResources().getString(R.string.sn_weiter);
				ttsManager.initQueue(text21);
			}
		});
		
		// Establecer el botón "Pausar"
		ImageView buttonPausar = findViewById(R.id.pausa);
		// Pausing only sets the flag; the timer notices on its next tick, cancels itself and
		// leaves timeRemaining at the last value it saved.
		buttonPausar.setOnClickListener(v -> {
			gifImageView.stopAnimation();

			if (sharedPref.getBoolean("voz", true)) {
				String text3 = getResources().getString(R.string.sn_pause);
				ttsManager.initQueue(text3);
			}
			
			// Pausar el ejercicio
			isPaused = true;
		});
		
		// Establecer el botón "left"
		ImageView buttonL = findViewById(R.id.left);
		// Setting both flags stops the timer before leaving, so it can't fire onCountdownFinish
		// and open the next screen after this one has moved back.
		buttonL.setOnClickListener(v -> {

			isPaused = true;

			isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					
					String text6 = getResources().getString(R.string.pausa);
					String text6_1 = ejercicioName;
					ttsManager.initQueue(text6 + text6_1);
				}
				Intent intent = new Intent(M10.this, P10.class);
				startActivity(intent);
				// Passing 0, 0 turns off the transition animation, so the swap between steps is
				// instant.
				overridePendingTransition(0, 0);
				finish();
		});
		
		// Establecer el botón "right"
		ImageView buttonR = findViewById(R.id.right);
		// Skipping forward goes to the same next screen that a finished countdown opens, but
		// without the whistle.
		buttonR.setOnClickListener(v -> {
			// Pausar el ejercicio
			isPaused = true;

			isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					
					String text6 = getResources().getString(R.string.pausa);
					String text6_1 = ejercicioNext;
					ttsManager.initQueue(text6 + text6_1);
				}
				Intent intent = new Intent(M10.this, P11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
		});
		
		// Establecer el botón "Cerrar"
		ImageView buttonClose = findViewById(R.id.buttonClose);
		// The dialog's own close and continue buttons only dismiss it; the step stays paused until
		// the continue button on the screen is pressed.
		buttonClose.setOnClickListener(v -> {
			// Detener el ejercicio
				new DialogCerrarRutina(M10.this);
				gifImageView.stopAnimation();
				isPaused = true;
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(v -> {
			// Detener el ejercicio
			gifImageView.stopAnimation();
			isPaused = true;

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

			startActivity(Intent.createChooser(share, "Share with"));
		});
		
		
		// Establecer el círculo de progreso
		progressBar = findViewById(R.id.progressBar);
		// Rotating the ring by 180 degrees changes the side from which the emptying ring drains.
		progressBar.setRotation(180);
		
		// Establecer el text-cronómetro
		textView = findViewById(R.id.timer);
		
		// Inicializar y empezar ttsManager para avisar al usuario en caso de que se active el ajuste de texto a voz
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		// Iniciar el cronómetro con el tiempo definido para el ejercicio
		final long totalMilliSeconds = duration * 1000;
		// The first timer starts at the full 35,000 ms. Each tick shows whole seconds by integer
		// division, so 34,999 ms shows 34.
		countDownTimer = new CountDownTimer(totalMilliSeconds, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Actualizar el texto del cronómetro
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					
					// Actualizar la barra de progreso
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					
					// Guardar el tiempo restante
					timeRemaining = millisUntilFinished;
				}
			}
			
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}

/**
 * Also runs right after onCreate, where resumeOnStart is still false. After a return from the
 * background, the simulated click restarts the timer from timeRemaining and also speaks the
 * continue cue if voice is on.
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

	/**
	 * Only a running countdown is marked for auto-resume; a step the user had paused stays paused
	 * when the screen comes back.
	 */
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
	
	/**
	 * Back shows the exit dialog and pauses the step instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() {
					new DialogCerrarRutina(M10.this);
					gifImageView.stopAnimation();
					isPaused = true;
	}
	
	
	/**
	 * Runs when the timer reaches zero without being cancelled. The whistle and the voice cue each
	 * depend on their own preference, and both default to on.
	 */
	private void onCountdownFinish() {
		// Detener el ejercicio
		progressBar.setProgress(0);
		
		// Reproducir un sonido de finalización
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		
		// Avisar al usuario mediante texto a voz, si está activada la preferencia
		if (sharedPref.getBoolean("voz", true)) {
			
			String text9 = getResources().getString(R.string.pausa);
			String text9_1 = ejercicioNext;
			ttsManager.initQueue(text9 + text9_1);
		}
		
		// Iniciar la siguiente actividad
		Intent intent = new Intent(M10.this, P11.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Step length in seconds, used both for the start time in milliseconds and for the progress
	 * divisor.
	 */
	private int duration;
	/**
	 * Set by every interrupting handler. Read by each timer tick and by onStop.
	 */
	private boolean isPaused = false;
	/**
	 * Once true, the screen is leaving. The continue button clears it again.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that wasn't cancelled. It is the start value for a
	 * resumed timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop while the countdown is running, and cleared by onStart once it has
	 * resumed.
	 */
	private boolean resumeOnStart = false;
	
	// AdMob.
	private AdView mBottomBanner;
	/**
	 * Default app preferences holding the "voz" and "pito" switches. These are a different store
	 * from PREF_FILE, which holds the subscription flags.
	 */
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;


	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
			Button buttonExitRoutine = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

			buttonClose.setOnClickListener((View v) -> dialog.dismiss());

			// Marks the step as cancelled, closes every activity in this task, then opens the
			// routine's overview screen as a fresh start.
			buttonExitRoutine.setOnClickListener((View v) -> {

				isCanceled=true;
				finishAffinity();

				startActivity(new Intent(getApplicationContext(), C7ActN1.class));
			});

			buttonContinue.setOnClickListener((View v) -> dialog.dismiss());
			dialog.show();
		}
	}

	/**
	 * Named preference file holding one boolean per subscription id, read by
	 * getSubscribeItemValueFromPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemKey) {
		return getPreferenceObject().getBoolean(itemKey, false);
	}

	/**
	 * commit writes synchronously, so the flag is stored before the call returns.
	 */
	public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
		getPreferenceEditObject().putBoolean(itemKey, value).commit();
	}
	/**
	 * Builds a request that names a test device, loads the banner and attaches a listener whose
	 * callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		// Request a test ad.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}


			@Override
			public void onAdClosed() {
				// Code to be executed when the ad is closed.
			}
		});
	}
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The banner can be absent from the layout, so it is null-checked before use; the same
		// check appears in onPause and onDestroy.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}    }

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
