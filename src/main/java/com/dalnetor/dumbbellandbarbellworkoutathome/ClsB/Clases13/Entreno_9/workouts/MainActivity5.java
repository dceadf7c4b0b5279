/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF from assets and a 35-second countdown that drives a text label and a progress bar. The
 * countdown and the start, pause, previous, next and close buttons share the isPaused, isCanceled
 * and timeRemaining fields. A paused timer cancels itself on its next tick, and the start button
 * builds a new timer from timeRemaining. When the countdown ends or the next button is pressed,
 * the screen speaks the next exercise if voice is enabled and replaces itself with Pause_6, while
 * the previous button goes to Pause_5. Subscription flags stored in a private preferences file
 * decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
	/**
	 * Name of the private preferences file that holds the subscription booleans; the voice and
	 * whistle switches are read from the default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Milliseconds left as of the last running tick; the start button resumes from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the timer was running, so that onStart can resume it.
	 */
	private boolean resumeOnStart = false;
	private InterstitialAd mInterstitialAd;
	private com.google.android.gms.ads.AdView mBottomBanner;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	String ejercicioNext;
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	/**
	 * Opens the subscription preferences in private mode (0) through the application context.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false for an id that was never saved, so an unknown subscription counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(final String id) {
		return getPreferenceObject().getBoolean(id, false);
	}
	public void saveSubscribeItemValueToPref(final String id, final boolean value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		getPreferenceEditObject().putBoolean(id, value).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
		ejercicioName = getResources().getString(R.string.barra_m2_3);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);
		// Asset file name, loaded below as raw bytes into the GIF view.
		ejercicioGif = "barra_m2_3.gif";
		ejercicioVideo = "HTWaWHZBueY";
		ejercicioNext = getResources().getString(R.string.barra_m2_3);
		ImageView fotoEjercicio = (ImageView) findViewById(R.id.image);
		fotoEjercicio.setImageResource(R.drawable.clases_b_09);
		TextView tituloEjercicio =  (TextView) findViewById(R.id.titulo);
		tituloEjercicio.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is ignored and the GIF view stays empty while
		// the rest of the screen is still set up.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}
		// Copied into local variables so the click listener below can capture them.
		String titulo = ejercicioName;
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;
		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);
		LinearLayout Info = (LinearLayout) findViewById(R.id.info);
		// Opens the detail screen with the title, description, GIF name and video id as extras.
		// The timer is flagged paused so it cancels on its next tick, and onStop will not arm an
		// automatic resume.
		Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
		   	    intent.putExtra("titulo", titulo);
		   	 	intent.putExtra("desc", desc);
		   	 	intent.putExtra("gif", gif);
		   	 	intent.putExtra("video", video);
			    startActivity(intent);
			}
		});
		// The default preferences hold the "voz" and "pito" switches, each read with true as the
		// default.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		//seconds
		duration = Integer.parseInt("35");
		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno2(MainActivity5.this);
			}
		});
		//setting up banner ad
		this.mBottomBanner = (com.google.android.gms.ads.AdView)this.findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true, and the inner biyearly and
		// yearly checks only run in that branch; otherwise a banner ad request is made.
		boolean monthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		if(monthlySubscribed){
			mBottomBanner.setVisibility(View.GONE);
			boolean biYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
			if(biYearlySubscribed){
				mBottomBanner.setVisibility(View.GONE);
				boolean yearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
				if(yearlySubscribed){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else{
			setUpBottomBanner();
		}
		ImageView btnStart = (ImageView) findViewById(R.id.continuar);
		// Resumes the workout by clearing both flags and cancelling any current timer. It then
		// starts a new timer of timeRemaining milliseconds with the same tick logic as the first
		// timer in onCreate.
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished /1000));
							// Same scaling as the initial timer in onCreate.
							int progress = (int)(millisUntilFinished/(duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}
					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// The voice cue is queued after the new timer has already started.
				if (sharedPref.getBoolean("voz", true)) {
					String extras1 = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(extras1);
				}
			}
		});
		// Pausing only sets the flag; the timer stays alive until its next tick sees isPaused and
		// cancels itself, which leaves timeRemaining at the last shown value.
		ImageView btnStop = (ImageView) findViewById(R.id.pausa);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String extras4 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(extras4);
				}
				isPaused = true;
			}
		});
		ImageView btnLeft = (ImageView) findViewById(R.id.left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting isCanceled as well keeps onStop from arming a resume, and the running
				// timer cancels on its next tick before this activity finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String siguiente = getResources().getString(R.string.pausa);
					String nombre = ejercicioName;
					String siguienteText = siguiente+nombre;
					ttsManager.initQueue(siguienteText);
				}
				// overridePendingTransition(0, 0) suppresses the switch animation, and finish
				// removes this screen from the back stack.
				Intent intent = new Intent(MainActivity5.this, Pause_5.class);
		  		startActivity(intent);
		  		overridePendingTransition(0, 0);
		  		finish(); 
			}
		});
		ImageView btnRight = (ImageView) findViewById(R.id.right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same as the previous button, but it announces ejercicioNext and moves to
				// Pause_6, the same target as a finished countdown.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String siguiente = getResources().getString(R.string.pausa);
					String nombre = ejercicioNext;
					String siguienteText = siguiente+nombre;
					ttsManager.initQueue(siguienteText);
				}
				Intent intent = new Intent(MainActivity5.this, Pause_6.class);
		  		startActivity(intent);
		  		overridePendingTransition(0, 0);
		  		finish();
			}
		});
		ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog only offers the choice. Pausing here means the countdown cancels on
				// its next tick while the user decides, and Continue in the dialog only dismisses
				// it, so the start button is needed to resume.
				new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pauses before handing off to the system share chooser with a plain-text message.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so that the bar, whose value falls as time runs out, drains from the
		// opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Created after the listeners are registered, but before any click can be delivered, since
		// onCreate has not returned yet.
		ttsManager = new TTSManager();
		ttsManager.init(this);


		// The initial 35-second run starts as soon as the screen is created and ticks every 100
		// ms.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Seconds are truncated, so 34999 ms shows 34.
					textView.setText(String.valueOf(millisUntilFinished /1000));
					// With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
					// 50, and the value falls toward 0 at the end.
					int progress = (int)(millisUntilFinished/(duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}
			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
		// The listener requests a fresh ad after each one is closed, so a new load follows every
		// show.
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
	//Restart gifImage after gone
	@Override
	protected void onStart() {
	    super.onStart();
	    gifImageView.startAnimation();
	    if (resumeOnStart) {
	    	resumeOnStart = false;
	    	findViewById(R.id.continuar).performClick();
	    }
	}//onStart
	//The image stops if another activity appears in front of it...
	@Override
	protected void onStop() {
	    // Only a running timer is paused here; a timer the user already paused or canceled stays
	    // that way after returning.
	    super.onStop();
	    if (!isPaused && !isCanceled) {
	    	resumeOnStart = true;
	    	isPaused = true;
	    	countDownTimer.cancel();
	    }
	    gifImageView.stopAnimation();
	}
	// Back button
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it shows the same exit dialog as the close button and
		// pauses the countdown.
		new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Called from both timers' onFinish. It sets the bar to 0 because the last tick can leave it
	 * above zero, then whistles and speaks if enabled, and finally replaces the screen with
	 * Pause_6.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// pito sound
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String siguiente = getResources().getString(R.string.pausa);
			String nombre = ejercicioNext;
			String siguienteText = siguiente+nombre;
			ttsManager.initQueue(siguienteText);
		}
		Intent intent = new Intent(MainActivity5.this, Pause_6.class);
  		startActivity(intent);
  		overridePendingTransition(0, 0);
  		finish();
	}
	/**
	 * Builds and shows the exit confirmation inside its constructor, so callers only create an
	 * instance.
	 */
	private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
        	final Dialog dialog = new Dialog(context);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		// Because the dialog is cancelable, back or an outside tap dismisses it just like the
    		// close icon and Continue, without resuming the timer.
    		dialog.setCancelable(true);
    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
    		dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);	
    		ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
    		Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
    		Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
    		
    		buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    				dialog.dismiss();	        
                }
    		});
    		
    		buttonSalir.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {		
					// Starts Clase13ActivityEntreno9 first, then shows the interstitial unless the
					// monthly flag is set. isCanceled keeps the timer from running or resuming
					// while this activity finishes.
					Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno9.class);
					startActivity(intent);
					boolean monthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
					if(monthlySubscribed){
						boolean biYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
						if(biYearlySubscribed){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}
					else{
						mInterstitialAd.show();
					}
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
    }//Dialog exit
	private void setUpBottomBanner(){
		// Each banner request registers DEVICE_ID as a test device.
		AdRequest adBottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adBottomRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			@Override
			public void onAdLoaded() {
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's resume and pause to the banner so that its ad work follows the
		// screen being in the foreground.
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
		// Releases the banner when the activity is destroyed.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	//intestitial ad
	private void requestNewInterstitial() {
		// Called once in onCreate and again from onAdClosed, so each shown interstitial is
		// followed by a new load.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
