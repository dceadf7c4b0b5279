/*
 * Runs a 10-second countdown before an exercise. The screen shows that exercise's animated image,
 * its title and a draining progress bar. When the count ends, it can whistle and speak the
 * exercise name, depending on preferences, and then opens MainActivity8 with finishAffinity. The
 * shared flags isPaused and isCanceled control the timer: any tick that sees either flag set
 * cancels the timer. The continuar handler clears both flags and starts a fresh timer from the
 * remaining millis kept in temps. onStop pauses a running count and onStart resumes it by clicking
 * continuar. Banner and interstitial ads load unless the monthly subscription flag is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

	/**
	 * Default preferences, read only for the "pito" (whistle) and "voz" (voice) switches, both
	 * treated as on when unset.
	 */
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	/**
	 * Length of the countdown in seconds. It sets the starting millis and also scales every
	 * progress update, including those of timers restarted from temps.
	 */
	private int duration;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by every action that halts the count: pause, info, share, the close dialog, back,
	 * navigation and onStop.
	 */
	private boolean isPaused=false;
	/**
	 * Set only when leaving through the arrows or the exit button. Like isPaused, it stops the
	 * timer at its next tick and keeps onStop from arming resumeOnStart.
	 */
	private boolean isCanceled=false;
	private CountDownTimer countDownTimer;
	/**
	 * Armed by onStop only when the count was running, and cleared again in onStart before it
	 * resumes.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Remaining millis recorded by the last tick that ran. Continuing restarts from this value, so
	 * a count paused at 6,200 ms resumes at 6,200 ms.
	 */
	private long temps=0;
	private GifImageView gifImageView;

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicioName, ejercicioDesc,ejercicioGif,ejercicio0Name,ejercicioVideo;

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Yields false for an id that was never saved, which counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemID) {
		return getPreferenceObject().getBoolean(itemID, false);
	}

	public void saveSubscribeItemValueToPref(String itemID, boolean value) {
		// commit() writes to disk synchronously before returning.
		getPreferenceEditObject().putBoolean(itemID, value).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen in portrait so rotation does not recreate the activity mid-count.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);

		ejercicio0Name = getResources().getString(R.string.man_m8_1);
		ejercicioName = getResources().getString(R.string.man_m8_7);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m8_7);
		ejercicioGif="man_m8_7.gif";
		ejercicioVideo="3zouEtlijSo";

		String titulo = ejercicioName;
		((TextView) findViewById(R.id.titulo)).setText(titulo);
		gifImageView = (GifImageView)findViewById(R.id.gifImageView);

		try {
			// The whole asset is read into memory because GifImageView takes raw bytes, not a
			// stream.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException e) {
		}

		ImageView numero = (ImageView)findViewById(R.id.ejer8);
		numero.setImageResource(R.drawable.ic_ejercicios);
		int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
		// SRC_IN keeps the drawable's shape and replaces its colors with the red tint.
		numero.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

		//Paso todos los datos a través de los Intents a la DetailActivity
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video= ejercicioVideo;

		LinearLayout info =(LinearLayout)findViewById(R.id.info);

		// Setting isPaused makes the timer cancel itself within one 100 ms tick, so the count
		// stays frozen while the detail screen is open.
		info.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent intent = new Intent(Pause_8.this, DetailActCls.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);

				startActivity(intent);
			}
		});

		//Bottom banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides here. If it is false the banner loads, whatever the other
		// two flags hold. If it is true, the inner checks only repeat the same hiding.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		String preparate = getResources().getString(R.string.preparate);
		((TextView)findViewById(R.id.textPausa)).setText(preparate);
		//Recuperar los datos
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String durationEntreno ="10";
		duration = Integer.parseInt(durationEntreno);

		progressBar= (ProgressBar) findViewById(R.id.progressBar);
		// Turned half a turn, so the bar empties from the opposite end as the progress value
		// falls.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		//Tiempo en milisegundos
		long duracion = duration*1000;
		ImageView info_giant = (ImageView) findViewById(R.id.buttonInfoClases);
		//Mostrar info
		info_giant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_8.this);
			}
		});

		// Ticks every 100 ms, so a pause or cancel takes effect within about a tenth of a second.
		countDownTimer = new CountDownTimer(duracion, 100) { // adjust the milli seconds here

			@Override
			public void onTick(final long millisUntilFinished) {
				if(!isPaused && !isCanceled){
					// Integer division truncates, so 6,200 ms shows as 6.
					textView.setText(""+millisUntilFinished / 1000);
					// millis/(duration*10) is the percentage of time left. With duration 10,
					// 10,000 ms gives 100 and 6,200 ms gives 62.
					int maxProgress = (int) (millisUntilFinished/(duration*10));
					progressBar.setProgress(maxProgress);
					temps=millisUntilFinished;


				}else{
					// Stops this timer from inside its own tick. temps keeps the value from the
					// last running tick, ready for continuar.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true) ) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true) ) {
					String nombre=ejercicioName;
					ttsManager.initQueue(nombre);
				}

				progressBar.setProgress(0);
				// The count ended normally, so the workout moves on to MainActivity8.
				Intent intent = new Intent(Pause_8.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Closes this activity and the ones below it in the task, so back from the next
				// screen does not return here.
				finishAffinity();
			}

		}.start();

		//Cerrar Entrenamiento
		final ImageView exit_btn = (ImageView) findViewById(R.id.buttonClose);
		//crear ventana de dialogo
		exit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog builds and shows itself in its constructor. Meanwhile the count is
				// paused until continuar is pressed.
				DialogCerrarRutina dialogCerrarRut = new DialogCerrarRutina(Pause_8.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		//Compartir
		ImageView sharebtn = (ImageView) findViewById(R.id.buttonShare);
		sharebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Sharing pauses the count like any other interruption, and it does not resume
				// when the chooser closes.
				isPaused=true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));

			}
		});
		//Continuar en caso de pausa
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Runs both when the user taps continuar and when onStart resumes after the
				// activity was stopped.
				if (sharedPref.getBoolean("voz", true) ) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}

				gifImageView.startAnimation();
				isPaused=false;
				isCanceled=false;

				// A new timer runs only for what was left, for example 6,200 ms. The old timer
				// is cancelled first.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(temps, 100) { // adjust the milli seconds here

					@Override
					public void onTick(final long millisUntilFinished) {
						if(!isPaused && !isCanceled){
							textView.setText(""+millisUntilFinished / 1000);
							// Still divides by the full duration, not temps, so the bar resumes at
							// the level it had, e.g. 6,200 ms again gives 62.
							int maxProgress = (int) (millisUntilFinished/(duration*10));
							progressBar.setProgress(maxProgress);
							temps=millisUntilFinished;
						}else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true) ) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String nombre=ejercicioName;
							ttsManager.initQueue(nombre);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_8.this, MainActivity8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}

				}.start();
			}
		});
		//Pausar tiempo del ejercicio
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only raises the flag. The running timer sees it on its next tick and cancels
				// itself, leaving temps at the paused value.
				isPaused=true;
				if (sharedPref.getBoolean("voz", true) ) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		//pasar entre ejercicios
		ImageView left = (ImageView) findViewById(R.id.left);
		// Goes back to MainActivity7 and announces ejercicio0Name. finish() closes only this
		// screen, unlike the finishAffinity used when the count ends.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true) ) {
					String nombre=ejercicio0Name;
					ttsManager.initQueue(nombre);
				}
				Intent intent = new Intent(Pause_8.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		// Skips the rest of the count and opens the same next screen that onFinish would.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true) ) {
					String nombre=ejercicioName;
					ttsManager.initQueue(nombre);
				}
				Intent intent = new Intent(Pause_8.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		/** Interstitial Ad **/
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

	}
	//cerrar entrenamento
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside touch also just dismisses, so the count stays paused until
			// continuar.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView exit_btn = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button)dialog.findViewById(R.id.buttonSalir);

			Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			exit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Returns to Clase13ActivityEntreno5 and shows the interstitial only when the
					// monthly flag is false.
					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Keeps onStop, which runs as this activity leaves, from arming resumeOnStart.
					isCanceled=true;
					dialog.dismiss();
					finish();
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts on every return to the foreground, whether or not the count
		// itself resumes.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continuar handler: it speaks, clears both flags and restarts from temps.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A count that was already paused or cancelled stays that way after the user returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled directly, because the flag alone would only stop the timer on a later
			// tick.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. It pauses the count and asks for confirmation.
		DialogCerrarRutina dialogCerrarRut = new DialogCerrarRutina(Pause_8.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	private void requestNewInterstitial() {
		String deviceId = DEVICE_ID;
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(deviceId)
				.build();
		// Reloads after each close through the listener set in onCreate.
		mInterstitialAd.loadAd(adRequest);
	}
	private void setUpBottomBanner() {
		String deviceId = DEVICE_ID;
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(deviceId)
				.build();

		// Called only when the monthly subscription flag is false.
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
		// The banner's pause, resume and destroy follow the activity lifecycle, so the ad stops
		// its work while the screen is not shown.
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
