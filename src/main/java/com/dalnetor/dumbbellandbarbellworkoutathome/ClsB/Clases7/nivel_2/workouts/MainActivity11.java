/*
 * Runs one timed exercise of a superset workout: it shows the exercise name and looping GIF,
 * counts down 35 seconds on a text label and a progress bar, and then moves to the next pause
 * screen. A single CountDownTimer is driven by the shared flags isPaused and isCanceled: the
 * buttons set those flags, the next tick cancels the timer, and the 'Continuar' button starts a
 * new timer over the saved timeRemaining. onStop and onStart use resumeOnStart to stop and resume
 * a running countdown across the activity going out of view. Subscription flags stored in
 * preferences decide whether the banner and interstitial ads are shown, and spoken cues are read
 * through TTSManager when the "voz" setting is on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
	
	public static final String PREF_FILE = "MyPrfDB";
	
	/**
	 * Subscription flags live in the private "MyPrfDB" file, separate from the default preferences
	 * that hold the "voz" and "pito" settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	
	/**
	 * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	
	public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
		// commit() writes synchronously, so the flag is on disk before this returns.
		getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
	}
	
	// Ad Ids
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	
	private GifImageView gifImageView;
	
	// Declaración de variables
	private SharedPreferences sharedPref;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds; it is used both for the timer length and as the divisor for the
	 * progress percentage.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left, as of the last tick that ran uncancelled; 'Continuar' restarts from this
	 * value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when a running countdown was interrupted, so that onStart resumes it
	 * once.
	 */
	private boolean resumeOnStart = false;
	
	//Datos ejercicio.
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	
	/**
	 * Name of the following exercise, spoken when moving on to Pause_12.
	 */
	String ejercicioNext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_superset);
        
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";
	
        ejercicioNext = getResources().getString(R.string.man_m6_5);
	
		ImageView ejercicio1 = (ImageView) findViewById(R.id.image);
		ejercicio1.setImageResource(R.drawable.clases_b_07);
		
		TextView nameEjercicio = (TextView) findViewById(R.id.titulo);
		nameEjercicio.setText(ejercicioName);
		
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		
		// The GIF is read whole from assets into a byte array; if the asset cannot be opened the
		// IOException is swallowed and the view is simply left without animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
        
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer11);
        ejercicio2.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		// Opening the detail screen sets isPaused, so the next tick cancels the timer; onStop then
		// sees isPaused and does not set resumeOnStart, so the user must press 'Continuar' on
		// return.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		// Inicializar variables
		sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
		duration = Integer.parseInt("35");
		
		//Boton 'Info' Clases.
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoSuperSet(MainActivity11.this);
			}
		});
		
		
		// Ad banners
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		
		// The banner is hidden whenever the monthly flag is stored true, whatever the biyearly and
		// yearly flags say; only when the monthly flag is false is a banner ad requested.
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
		
		// Boton 'Continuar' al reiniciar.
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		// Resumes a paused countdown by building a fresh timer from timeRemaining, because a
		// cancelled timer is not restarted. Example: paused at 20400 ms left, the new timer runs
		// 20400 ms and the label continues from 20.
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Fija el tiempo restante como la duración de la cuenta regresiva
				long remainingTime = timeRemaining;
				
				// Each resume creates a new timer over the saved remainder rather than restarting
				// the full duration; the paused one is cancelled first.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long milisUntilFinish) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(milisUntilFinish / 1000));
							// Remaining milliseconds divided by duration*10 gives the percentage
							// left: with duration 35 the divisor is 350, so 35000 ms gives 100 and
							// 17500 ms gives 50.
							progressBar.setProgress((int) (milisUntilFinish / (duration * 10)));
							timeRemaining = milisUntilFinish;
						}
					}
					
					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				
				// "voz" defaults to true, so voice cues play unless the setting was turned off.
				if (sharedPref.getBoolean("voz", true)) {
					String continune = getResources().getString(R.string.sn_weiter);
					String startExercise = continune;
					ttsManager.initQueue(startExercise);
				}
			}
		});
		
		// Boton 'Pausa'.
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Pausing only sets the flag; the timer stops on its next tick (within about 100 ms), and
		// timeRemaining keeps the last value written before that.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					String startExercise = pausa;
					ttsManager.initQueue(startExercise);
				}
				isPaused = true;
			}
		});
		
		// Boton 'Atrás' pausa.
		ImageView left = findViewById(R.id.left);
		// Both isPaused and isCanceled are set so the current timer cancels itself on its next
		// tick before this activity finishes.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pause the workout
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					// The spoken cue is the pause phrase followed by the current exercise name,
					// since going back leads to the pause screen before this exercise.
					String startExercise = pausa + name;
					ttsManager.initQueue(startExercise);
				}
				
				// Start the new activity for the workout
				Intent intent = new Intent(MainActivity11.this, Pause_11.class);
				startActivity(intent);
				
				// Override the default activity transition animation (optional)
				overridePendingTransition(0, 0);
				
				// Close the current activity
				finish();
			}
		});
		
		// Boton 'Siguiente' pausa.
		ImageView right = (ImageView) findViewById(R.id.right);
		// Skips ahead the same way the finished countdown does, going to Pause_12 and announcing
		// the next exercise.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause the workout
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String name = ejercicioNext;
					String startExercise = pausa + name;
					ttsManager.initQueue(startExercise);
				}
				
				// Start the new activity for the workout
				Intent intent = new Intent(MainActivity11.this, Pause_12.class);
				startActivity(intent);
				
				// Override the default activity transition animation (optional)
				overridePendingTransition(0, 0);
				
				// Close the current activity
				finish();
			}
		});
		
		// Boton 'Cerrar'.
		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		// The dialog does not restart anything, so closing it with 'Continuar' or the X leaves the
		// countdown paused until the 'Continuar' button is pressed.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity11.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		// Boton 'Share'.
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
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
		
		// Inicializa el ProgressBar y el TextView
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The rotation flips the bar so it appears to drain from the opposite side.
		progressBar.setRotation(180);
		// textView and progressBar must be assigned before the timer starts below, because every
		// onTick writes to both.
		textView = (TextView) findViewById(R.id.timer);
		
		// Inicializar el motor de síntesis de voz.
		ttsManager = new TTSManager();
		// The TTS engine is created after the click listeners are set; that is fine because
		// listeners can only fire after onCreate returns.
		ttsManager.init(this);
		
		
		// Configura la duración en milisegundos
		long durationInMillis = duration * 1000;
		
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			
			@Override
			public void onTick(long milisUntilFinish) {
				// Cancelling from inside onTick is how pause, back, next and close stop this
				// timer, since those handlers only set flags.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Actualiza el TextView y el ProgressBar
					textView.setText(String.valueOf(milisUntilFinish / 1000));
					progressBar.setProgress((int) (milisUntilFinish / (duration * 10)));
					
					// Actualiza el tiempo restante
					timeRemaining = milisUntilFinish;
				}
			}
			
			
			@Override
			public void onFinish() {
				// Llama a onCountdownFinish() cuando se haya completado la cuenta regresiva.
				onCountdownFinish();
			}
		}.start();
		
		//AD INTERTICIAL
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloading when an interstitial is closed keeps a fresh ad requested for the next time
		// the exit dialog shows one.
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs on first launch, when resumeOnStart is still false, so only the GIF is
		// started.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the 'Continuar' handler so the resumed timer, flags and voice cue are the
			// same as a manual resume.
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
	
	/**
	 * Atras
	 */
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses and asks for confirmation through the same
		// dialog as the close button.
		new DialogCerrarRutina(MainActivity11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Finaliza ejercicio
	 */
	private void onCountdownFinish() {
		
		// Restablecer el ProgressBar a 0%
		progressBar.setProgress(0);
		
		// "pito" defaults to true, so the whistle plays unless it was switched off.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			// Leer texto
			String nextExercise = pausa + next;
			ttsManager.initQueue(nextExercise);
		}
		
		// A finished countdown always leads to Pause_12, the same screen the 'Siguiente' button
		// opens.
		Intent i = new Intent(this, Pause_12.class);
		startActivity(i);
		
		// Cierra la actividad actual
		overridePendingTransition(0, 0);
		// Finishing removes this exercise from the back stack, so going back from the pause screen
		// does not return here.
		finish();
	}
	
	/**
	 * Setting up Bottom/Footer Banner
	 */
	private void setUpBottomBanner() {
		//Set Up Ad Request for Bottom Banner
		AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// DEVICE_ID is passed as a test device to this request and to the interstitial request.
		mBottomBanner.loadAd(bottomBannerRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			
			@Override
			public void onAdLoaded() {
			}
		});
	}
	
	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the AdView so the banner pauses, resumes and is
		// released along with the screen.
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
		}
	}
	
	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	
	/**
	 * Ads Interstitial
	 */
	private void requestNewInterstitial() {
		// Each call starts a new load; show() in the exit dialog shows whichever ad has loaded by
		// then.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/*
	 Tu rutina
	 */
	private class DialogCerrarRutina {
		/**
		 * The constructor builds and shows the dialog immediately, so callers only need to create
		 * the object.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the custom layout draw its own shape.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button saliarCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuarCerrar = (Button) dialog.findViewById(R.id.buttonContinuar);
			
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			saliarCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving opens the workout's class screen, shows an interstitial only when
					// the monthly flag is false, and sets isCanceled so the timer cannot resume
					// before finish() closes this activity.
					startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
					
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
								/* do nothing */
							}
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			
			continuarCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
		}
	}
}
