/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts 35 seconds
 * down on a text view and progress bar, and speaks cues through a TTS helper when the "voz"
 * preference allows. Each countdown tick checks the shared isPaused and isCanceled flags and
 * cancels itself when either is set, saving the remaining milliseconds in timeRemaining so the
 * continue button can start a fresh timer from there. When time runs out, or the user taps next or
 * back, the screen announces the next step, opens Pause_6 or Pause_5 and finishes. Stopping the
 * activity mid-count pauses it, and onStart resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

	private GifImageView gifImageView;
	private TTSManager ttsManager = null;

	/**
	 * Timers never read the pause or cancel buttons directly; they poll these two flags on each
	 * tick and cancel themselves, so a pause takes effect within one 100 ms tick.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick while running; the continue button starts its new timer
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the count was running, so onStart resumes exactly the counts the
	 * system interrupted and not ones the user paused.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Exercise length in seconds; tick handlers read it as MainActivity5.this.duration because
	 * local variables named duration hold milliseconds.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;

	private SharedPreferences sharedPref;

	private InterstitialAd mInterstitialAd;

	private AdView mBottomBanner;
	/**
	 * Store for the subscription flags, separate from the default preferences that hold "voz" and
	 * "pito".
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	//preference objects
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is a private store; each call looks the store up again instead of caching it.
		return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE ,
				0);
		return pref.edit();
	}

	//getting the saved data of subscribed items purchased
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	//saving the purchased items
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously and its success result is discarded.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicioName = getResources().getString(R.string.barra_m3_15);//PONER NOMBRE
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
		ejercicioGif = "barra_m3_15.gif";  //PONER NOMBRE
		ejercicioVideo = "2kt9o2PNYZ0";
		// Spoken after the "pausa" string when the next button is tapped or the count finishes.
		ejercicioNext = getResources().getString(R.string.barra_m3_15); //PONER NOMBRE SIGUIENTE

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_09);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

// gif
		gifImageView = findViewById(R.id.gifImageView);

		// If the asset cannot be read, the exception is swallowed and the screen runs without an
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous click listener can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;  //PONER VIDEO
// ejercicio
		ImageView ImageEjercicio = findViewById(R.id.ejer5);
		ImageEjercicio.setImageResource(R.drawable.ic_tool_8);

// información
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				gifImageView.stopAnimation();
				// Only the flag is set; the running timer cancels itself on its next tick and
				// keeps timeRemaining, so continue can resume.
				isPaused = true;

				Intent intent = new Intent (MainActivity5.this, DetailActCls.class);

				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		//preferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 35 seconds; multiplied by 1000 for the first timer and by 10 as the progress divisor.
		duration = Integer.parseInt("35");

// botón información clases
		ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno3(MainActivity5.this);
			}
		});

		//To load banner ad
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome: when true the banner is hidden, otherwise
		// setUpBottomBanner loads it.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

// botón continuar
		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			// Clearing both flags before building the timer matters, since a set flag would make
			// the new timer cancel on its first tick.
			gifImageView.startAnimation();
			isPaused = false;
			isCanceled = false;

			long duration = timeRemaining;
			// Cancelling any earlier timer keeps two timers from ticking and writing timeRemaining
			// at once.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(duration, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (isPaused || isCanceled) {
						cancel();
					} else {
						textView.setText(String.valueOf((millisUntilFinished / 1000)));
						// With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
						// gives 50 and values under 350 ms give 0.
						int currentProgress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
						progressBar.setProgress(currentProgress);
						timeRemaining = millisUntilFinished;
					}
				}
				@Override
				public void onFinish() {
					onCountdownFinish();
				}
			}.start();

			// Spoken through ttsManager, which onCreate creates after these listeners are set but
			// before any click can arrive.
			if (sharedPref.getBoolean("voz", true)) {
				String speak = getResources().getString(R.string.sn_weiter);
				ttsManager.initQueue(speak);//retoma
			}
			}
		});

// botón pausa
		ImageView buttonPausa = findViewById(R.id.pausa);
				// Stops the GIF and announces the pause, then sets isPaused so the timer stops at
				// its next tick.
				buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String speak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(speak);
				}
				isPaused = true;
			}
		});

// botón/flecha atrás
		ImageView buttonBack = findViewById(R.id.left);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				isPaused = true;
				// isCanceled as well as isPaused, so onStop does not mark the count for resuming
				// while this activity finishes.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String speak = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(speak);
				}

				Intent intent = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(intent);

				// Zero resources turn off the transition animation between the two screens.
				overridePendingTransition(0, 0);
				finish();
			}
		});

// botón/flecha siguiente
		ImageView buttonNext = findViewById(R.id.right);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String speak = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(speak);
				}

				Intent intent = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				finish();
			}
		});


// botón cerrar
		ImageView botonCerrar_ = findViewById(R.id.buttonClose);
		botonCerrar_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the close dialog pauses the count; choosing continue in it only
				// dismisses the dialog, and the user resumes with the continue button.
				new DialogCerrarRutina(MainActivity5.this);
			gifImageView.stopAnimation();
			isPaused = true;
			}
		});

// compartir
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

// Contador

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains from the other end as the value falls from 100 to
		// 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(MainActivity5.this);

		// Milliseconds, shadowing the seconds field; 35 becomes 35000.
		long duration = this.duration * 1000;
		// Must start after progressBar and textView are assigned, since its ticks write to both.
		countDownTimer = new CountDownTimer(duration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf((millisUntilFinished / 1000)));
					int currentProgress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
					progressBar.setProgress(currentProgress);
					timeRemaining = millisUntilFinished;
				}
			}
			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		//To load ad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loads a new interstitial each time one closes, so a later show has a fresh ad.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

// Funciones (para que se inicie el gif al entrar)
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen becomes visible, including on return from the
		// detail screen or the share chooser.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Clicking continue reuses its logic: it clears the flags, starts a timer from
			// timeRemaining and speaks the resume cue.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A count that is already paused or canceled is left alone, so returning to the screen
		// keeps it paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

// dialog cerrar rutina
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: the screen stays open until the user confirms exit
		// in the dialog.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The constructor builds, wires and shows the dialog; the instance is not stored anywhere.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
					// Returns to the workout's class screen, shows the interstitial when the
					// monthly flag is false, then finishes this activity.
					Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
					startActivity(intent);

						// subscribers see no interstitial
						if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
								getSubscribeItemValueFromPref(SubsActivity.yearlyId);
							}
						} else {
							mInterstitialAd.show();
						}

					// Marks the count canceled so onStop does not queue a resume while the
					// activity finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

// Funciones (contador)
	private void onCountdownFinish() {
		// Sets the bar to 0 because the last tick can leave a small non-zero value; the whistle
		// plays only when "pito" is true, which is its default.
		progressBar.setProgress(0);
		if(sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());

		if(sharedPref.getBoolean("voz", true)) {
			String speak = getResources().getString(R.string.pausa) + ejercicioNext;//PONER SIGUIENTE
			ttsManager.initQueue(speak);
		}
		Intent intent = new Intent(MainActivity5.this, Pause_6.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Both ad requests register DEVICE_ID as a test device.
	 */
	private void setUpBottomBanner(){

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			@Override
			public void onAdLoaded() {}});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards lifecycle events to the banner; the field is set in onCreate, so the null
		// checks guard only a missing view.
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

	//ad loading
	private void requestNewInterstitial() {
		AdRequest adRequest;
		adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)    //test device
				.build();
		mInterstitialAd.loadAd(adRequest);


	}

}
