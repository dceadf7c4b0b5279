/*
 * Runs one timed exercise step of a workout routine: it plays an exercise animation loaded from
 * assets, counts down 40 seconds on a text label and a progress bar, and then moves on to the next
 * step's screen. The flags isPaused and isCanceled and the saved timeRemaining are shared by the
 * button listeners, the lifecycle callbacks and the timer's onTick. Pausing only sets a flag; the
 * timer stops itself on its next tick, and the continue button builds a fresh timer from
 * timeRemaining. Spoken cues play when the "voz" preference is on. Banner and interstitial ads are
 * skipped when a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

	/** Device ID for testing. */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Exercise title, description, asset file name, video id and the next exercise's title, all
	 * set once in onCreate.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Length of this step in seconds; it is used both for the start time and as the progress
	 * divisor.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Read by onTick on every tick; once true, the running timer cancels itself.
	 */
	private boolean isPaused=false;
	/**
	 * Set when leaving the step so that a timer still ticking stops instead of reaching
	 * onCountdownFinish.
	 */
	private boolean isCanceled=false;
	/**
	 * Milliseconds left at the last tick that ran while not paused; the continue button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so onStart can resume it.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

    /**
     * Name of the shared preference.
     */
    public static final String PREF_FILE="MyPrfDB";

    /**
     * Getting the preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds the purchase flags and is separate from the
        // default preferences read at 167.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Getting the preference editable object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Get purchase value from prefs
     * @param key
     * @return
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so ads stay on until a purchase flag has been saved as
        // true.
        return getPreferenceObject().getBoolean(key, false);
    }

	/**
	 * Save purchase value in PREF
	 * @param key
	 * @param value
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {

		// commit() writes synchronously before returning.
		getPreferenceEditObject().putBoolean(key,value).commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// Stopping the animation and setting isPaused halts the countdown at its next tick
				// while the info dialog is open.
				gifImageView.stopAnimation();
				isPaused=true;
                new DialogInfoClases5Nivel1Entreno5(M11.this);
            }
        });

		ejercicioName=getResources().getString(R.string.z33);
		ejercicioDesc=getResources().getString(R.string.Desc_z33);
		ejercicioGif="z33.gif";
		ejercicioVideo="R4repvKqAmw";
		ejercicioNext=getResources().getString(R.string.z55);
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		TextView exercise = findViewById(R.id.titulo);
		exercise.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		try {
			// If the asset can't be opened or read, the catch below does nothing and the view is
			// left without an animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException ex) {

		}

		// Final copies so the anonymous click listener can capture them.
		final String title=ejercicioName;
		final String desc=ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;

		ImageView tool = findViewById(R.id.ejer11);
		tool.setImageResource(R.drawable.ic_tool_8);
		LinearLayout clic = findViewById(R.id.info);
		clic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent intent = new Intent(M11.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Gives 40 seconds for this step.
		duration= Integer.parseInt("40");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// The banner is hidden whenever the monthly flag is true; the inner checks only repeat the
		// same GONE state. Without the monthly flag the banner is loaded, whatever the other two
		// flags hold.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else{
			setUpBottomBanner();
		}

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused=false;
				isCanceled=false;
				final String letsPlay= getResources().getString(R.string.sn_weiter);
				// Resume the countdown from where it was paused
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Starts from the remaining time with a 100 ms tick interval. If it is started
				// before any tick was recorded, timeRemaining is still 0.
				countDownTimer = new CountDownTimer(timeRemaining,100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor is duration*10 = 400, so 40000 ms left gives 100, 20000
							// ms gives 50 and 399 ms gives 0. The value is the percentage of time
							// still left.
							int progressNow = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(progressNow);
							timeRemaining=millisUntilFinished;
						}
						else{
							// Paused or cancelled: this timer stops, and timeRemaining keeps the
							// last value written while running.
							cancel();
						}
					}
					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// Speech is on unless the "voz" preference has been stored as false.
				if (sharedPref.getBoolean("voz",true)){
					String repText= letsPlay;
					ttsManager.initQueue(repText);
				}
			}
		});

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)){
					String repText= getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(repText);
				}
				isPaused=true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags are set before leaving, so the old timer cancels itself rather than
				// firing onCountdownFinish and opening P12 again.
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz",true)){
					String repText= getResources().getString(R.string.pausa);
					String nameRep=ejercicioName;
					ttsManager.initQueue(repText + nameRep);
				}
				Intent intent = new Intent(M11.this, P11.class);
				startActivity(intent);
				// Zero animation ids switch screens without a transition.
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz",true)){
					String repText= getResources().getString(R.string.pausa);
					String nameRep=ejercicioNext;
					ttsManager.initQueue(repText + nameRep);
				}
				Intent intent = new Intent(M11.this, P12.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the exit prompt and pauses the countdown while the prompt is open.
				new DialogCerrarRutina(M11.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				// Shares a plain-text store link through the system chooser, pausing the step
				// first.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));

			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A half-turn rotation makes the bar fill from the opposite end, so it shrinks toward that
		// side as progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 * 1000 = 40000 ms.
		long timeLimit = (duration)*1000;

		// Same tick logic as the continue button's timer. When it runs out, onCountdownFinish
		// advances to P12.
		countDownTimer = new CountDownTimer(timeLimit,100) {
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progressNow = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(progressNow);
					timeRemaining=millisUntilFinished;
				}
				else{
					cancel();
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// After an interstitial is closed, another is requested so a loaded ad is ready for the
		// next show.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// The flag is cleared before the click, so a later onStart does not resume twice; the
		// click rebuilds the timer from timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for resume; a paused one stays
		// paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks through the exit dialog and pauses
		// meanwhile.
		new DialogCerrarRutina(M11.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * Exit confirmation dialog built and shown by its constructor. Leaving clears the task and
	 * returns to the routine screen, while continuing only dismisses the dialog and leaves the
	 * countdown paused.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside or pressing back dismisses the dialog without leaving.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrarDialog= (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir= dialog.findViewById(R.id.buttonSalir);
			Button continuar= dialog.findViewById(R.id.buttonContinuar);
			buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes this activity and those below it in the task, then opens the
					// routine's start screen C5N1E5.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N1E5.class));
					// The interstitial is shown only when the monthly flag is false; whatever the
					// other flags hold, nothing is shown when it is true.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}
					else{
						mInterstitialAd.show();
					}
					// Stops any timer still ticking from calling onCountdownFinish after the exit.
					isCanceled=true;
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

	/**
	 * Called from either timer's onFinish: it clears the bar, plays the whistle if "pito" is on,
	 * announces the next exercise and replaces this screen with P12.
	 */
	private void onCountdownFinish() {
			progressBar.setProgress(0);
			if (sharedPref.getBoolean("pito",true)){
				SoundPool.playWhistle(getApplicationContext());
			}
			if (sharedPref.getBoolean("voz",true)){
				String repText=getResources().getString(R.string.pausa);
				String nameRep=ejercicioNext;
				ttsManager.initQueue(repText + nameRep);
			}
			Intent intent = new Intent(M11.this, P12.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			finish();
	}

	private void setUpBottomBanner() {
		// Same value as the class constant DEVICE_ID. It is passed to the builder as a test
		// device.
		final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's lifecycle to the banner; the null check covers the case where
		// the view isn't found.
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

	private void requestNewInterstitial() {
			// Used at startup and after each close, so the ad is loaded before the exit dialog can
			// show it.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();
			mInterstitialAd.loadAd(adRequest);
	}
}
