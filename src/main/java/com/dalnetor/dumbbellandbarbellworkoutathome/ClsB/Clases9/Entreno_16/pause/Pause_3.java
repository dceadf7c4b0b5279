/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and an info link, with an optional whistle and spoken cue when time runs out. The isPaused
 * and isCanceled flags are the shared control state: every button and lifecycle callback sets
 * them, and the running timer checks them on each tick to stop itself. Resuming builds a fresh
 * timer from timeRemaining, the last value a tick recorded. When the countdown ends, or on Next,
 * the activity moves to MainActivity3; Previous goes to MainActivity2. The bottom ad banner is
 * hidden when any of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
	private GifImageView gifImageView;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	//Añadir Subscripcion
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Preferences file shared by the subscription read and write helpers; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	/**
	 * A key never written reads as false, so a user counts as unsubscribed until
	 * saveSubscribeItemValueToPref stores true.
	 */
	public boolean getSubscribeItemValueFromPref(String preFID) {
		SharedPreferences sharePre = getPreferenceObject();
		return sharePre.getBoolean(preFID, false);
	}

	public void saveSubscribeItemValueToPref(String preFID, boolean b) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(preFID, b);
		// commit writes synchronously before returning, so a read right after this call sees the
		// new value.
		editor.commit();
	}
	//Fin Añadir Subscripcion
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//***** Declarar variables contenidas en el panel pausa *****

		ejercicio0Name = getResources().getString(R.string.man_m7_1);
		// ejercicio0Name and ejercicioName hold the same string; the Previous button speaks the
		// first, while the Next button and the end of the countdown speak the second.
		ejercicioName = getResources().getString(R.string.man_m7_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
		ejercicioGif = ("man_m7_1.gif");
		ejercicioVideo = ("yqgVG9zGJmY");

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);


		// Leer GIF desde el archivo
		try {
			// The whole asset is read into memory for the GIF view; on IOException the view stays
			// empty and the screen otherwise works normally.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

		//***** Lo declaramos final para luego usarlo en el intent de la ventana
		//con información del ejercicio ******
		final String title = ejercicioName;
		// Copied into final locals so the anonymous click listener below can capture them.
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Setting isPaused stops the countdown at its next tick, and returning from the
				// detail screen does not restart it, because onStop only arms resumeOnStart while
				// the timer is still running. The user must press Continue.
				isPaused = true;
				Intent certana;
				certana = new Intent(Pause_3.this, DetailActCls.class);
				certana.putExtra("titulo", title);
				certana.putExtra("desc", desc);
				certana.putExtra("gif", gif);
				certana.putExtra("video", video);
				startActivity(certana);
			}
		});
		//Adicion entrenos gratis
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Hide the banner for any active subscription
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
			// Any one of the monthly, biyearly or yearly flags hides the banner; only when all
			// three are false is an ad requested.
			mBottomBanner.setVisibility(View.GONE);
		} else {
			// ***** Banners Ads Producción *****
			setUpBottomBanner();
		}

		//***** Declarar el Texto del Título de Pausa *****
		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		//***** Declarar Variables generales para el progresBar *****
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Rest length in seconds; the tick math below scales the bar against this value, so
		// changing it keeps the progress range at 0 to 100.
		duration =  Integer.parseInt("60");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees draws it reversed.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		//***** Inicializar Control Voz *****
		ttsManager = new TTSManager();
		ttsManager.init(this);

		//***** Duración Cronómetro progressBar *****
		long durationMillis = duration * 1000;


		//***** Implementación clases informativas en el panel Pausa
		ImageView seticeract = (ImageView) findViewById(R.id.buttonInfoClases);
		seticeract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Building the info dialog is enough to show it; the countdown pauses at its next
				// tick and waits for Continue.
				new DialogInfoClase9Entreno4(Pause_3.this);
			}
		});

		//******************** Cronómetro para la barra progreso *********************************

		countDownTimer = new CountDownTimer(durationMillis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Progress is a percentage of the full rest time. With duration 60 the divisor
					// is 600, so 60000 ms gives 100 and 30000 ms gives 50. The seconds text uses
					// integer division, so 59900 ms shows 59.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					// Recorded only while running, so after a pause timeRemaining holds the value
					// from the last active tick, which Continue restarts from.
					timeRemaining = millisUntilFinished;
				} else {
					// A pause or cancel takes effect here, on the first tick after the flag
					// changes, rather than at the moment the button is pressed.
					cancel();
				}
			}

			public void onFinish() {
				// Lanzar accion cuando el progressBar Termina la cuenta
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String command = ejercicioName;
					ttsManager.initQueue(command);
				}
				progressBar.setProgress(0);
				Intent certana = new Intent(Pause_3.this,MainActivity3.class);
				startActivity(certana);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so Back on
				// the next exercise does not return to this rest screen.
				finishAffinity();
			}
		}.start();

		//***** Añadimos las funciones a los botones de la ventana Pausa *****

		//***** Botón Cerrar *****
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the close dialog also freezes the countdown at its next tick; dismissing
				// the dialog leaves it paused.
				new DialogCerrarRutina(Pause_3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//***** Botón Compartir *****
		ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
		buttonCompartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Shares a plain-text store link through the system chooser and pauses the
				// countdown meanwhile.
				final Intent tact = new Intent(Intent.ACTION_SEND);
				tact.setType("text/plain");
				final String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				tact.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(tact, "Share with"));
			}
		});

		//***** Botón Continuar *****
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String command = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(command);
				}
				gifImageView.startAnimation();
				isPaused = false;
				// Both flags are cleared before the new timer starts; otherwise its first tick
				// would cancel it again.
				isCanceled = false;
				//******************** Cronómetro para la barra progreso *********************************

				if (countDownTimer != null) {
					// The old timer is cancelled first so two timers never tick at once and both
					// write timeRemaining.
					countDownTimer.cancel();
				}
				// Starts a new timer for the time left instead of resuming the old one, so a pause
				// at 42000 ms continues from 42000 ms. Its tick and finish logic matches the first
				// timer.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						// Lanzar acción cuando el progressBar termina la cuenta
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String command = ejercicioName;
							ttsManager.initQueue(command);
						}
						progressBar.setProgress(0);
						Intent certana = new Intent(Pause_3.this,MainActivity3.class);
						startActivity(certana);
						overridePendingTransition(0, 0);
						finishAffinity();
					}

				}.start();
			}
		});

		//***** Botón Pausa *****
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pause only sets the flag and speaks a cue; the timer object is cancelled on its
				// own next tick.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String command = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(command);
				}
			}
		});

		//***** Botón Anterior *****
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// isCanceled blocks onStop from arming an automatic resume while this activity is
				// being finished.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {

					String command = ejercicio0Name;
					ttsManager.initQueue(command);
				}
				Intent certana = new Intent(Pause_3.this,MainActivity2.class);
				startActivity(certana);
				overridePendingTransition(0, 0);
				// Unlike the countdown end, this uses plain finish(), so only this activity is
				// closed.
				finish();
			}
		});

		//***** Botón Siguiente *****
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String command = ejercicioName;
					ttsManager.initQueue(command);
				}
				Intent certana = new Intent(Pause_3.this,MainActivity3.class);
				startActivity(certana);
				overridePendingTransition(0, 0);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF, which onStop halted, every time the screen becomes visible again.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes a countdown that onStop interrupted by running the Continue button's
			// handler, including its spoken cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for automatic resume; one the user
		// paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back is replaced by the close-routine dialog, and the countdown pauses.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Building an instance shows the dialog. The close icon and the continue button only dismiss
	 * it, so the countdown stays paused until the activity's Continue button is pressed.
	 */
	private class DialogCerrarRutina
	{
		private DialogCerrarRutina(Context context)
		{

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);

			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marking the routine as cancelled stops any timer tick and keeps onStop from
					// scheduling a resume before the routine screen opens.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(),
							Clase9ActivityEntreno16.class));
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	// ===================== Banners ADS PRODUCCION =========================
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;

	/**
	 * Loads one banner ad; it is called only when no subscription flag is set. The listener
	 * callbacks are empty.
	 */
	private void setUpBottomBanner() {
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

	/**
	 * Called when leaving the activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The banner field stays null if findViewById found no view, so each lifecycle forward is
		// guarded.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			// Releases the banner's resources when the activity is destroyed.
			mBottomBanner.destroy();
		}
	}
}
