/*
 * Runs one 40-second exercise step of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down on a text view and a progress bar, and on completion
 * opens M2. The pause, continue, previous, next, share, info and close controls and the lifecycle
 * callbacks all coordinate through the shared flags isPaused and isCanceled and the stored
 * timeRemaining. A running timer is never stopped directly by those controls; each tick checks the
 * flags and cancels itself. Voice and whistle cues follow the "voz" and "pito" default
 * preferences. Banner and interstitial ads depend on a subscription flag stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
	/**
	 * Private preference file (mode 0) that holds the subscription booleans read by
	 * getSubscribeItemValueFromPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Passed to addTestDevice in every banner and interstitial ad request.
	 */
	public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID"; // <--- YOUR_DEVICE_ID_IS_HERE

	private SharedPreferences sharedPref;
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that interrupts the exercise; a running timer sees it on its next tick
	 * and cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when this screen is being left for good, so onStop does not arrange an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Starts at 0 and is updated only by ticks of a timer that is still running, so it keeps the
	 * last remaining time seen before a pause.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupted a running timer, so that onStart resumes it.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	String ejercicioDesc;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioGif;
	String ejercicioVideo;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never saved reads as false, which counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String id){
		return getPreferenceObject().getBoolean(id, false);
	}

	public void saveSubscribeItemValueToPref(String id, boolean value){
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(id, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the animation and pauses the timer before the info dialog opens; the
				// countdown actually stops on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases8Nivel3 dialogInfoClases = new DialogInfoClases8Nivel3(P2.this);
			}
		});

		// This name is spoken when the user steps back to M1, while ejercicioName is both the
		// title here and the cue spoken when moving on to M2.
		ejercicio0Name = getResources().getString(R.string.z02);

		ejercicioName = getResources().getString(R.string.z15);

		ejercicioDesc = getResources().getString(R.string.Desc_z15);

		ejercicioGif = "z15.gif";

		ejercicioVideo = "SzlE8B9SV6U";

		TextView tituloView = (TextView) findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the GIF view stays empty
		// while the rest of the screen still works.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer2View = (ImageView) findViewById(R.id.ejer2);
		ejer2View.setImageResource(R.drawable.ic_ejercicios);
		ejer2View.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_07);
		
		// Final copies so the anonymous click listener below can capture them.
		final String titulo = ejercicioName;

		final String desc = ejercicioDesc;

		final String gif = ejercicioGif;

		final String video = ejercicioVideo;

		LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
		layoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailIntent = new Intent(P2.this, DetailActCls.class);
				detailIntent.putExtra("titulo", titulo);
				detailIntent.putExtra("desc", desc);
				detailIntent.putExtra("gif", gif);
				detailIntent.putExtra("video", video);
				startActivity(detailIntent);
			}
		});

		//ANUNCIOS
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when it is true the banner is hidden and the nested
		// biyearly and yearly checks just hide it again; when it is false the banner loads
		// whatever the other flags hold.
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
		//ANUNCIOS

		TextView prepara = (TextView) findViewById(R.id.textPausa);
		prepara.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Exercise length in seconds, used both for the timer length and for scaling the progress
		// value.
		duration = Integer.parseInt("40");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains from the opposite end.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		//Text to speech
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Counts down 40 × 1000 = 40,000 ms with a tick every 100 ms.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {

				// Pausing only raises a flag; the running timer cancels itself on its next tick,
				// up to 100 ms later.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText("" + millisUntilFinished / 1000);
					// Percent of the full duration still remaining: with duration 40 the divisor
					// is 400, so 40,000 ms gives 100 and 30,000 ms gives 75.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}
			// Plays the enabled cues, then opens M2 and ends every activity in this task with
			// finishAffinity, so back does not return to this step.
			public void onFinish() {

				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = P2.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}

				progressBar.setProgress(0);

				Intent intent_second = new Intent(P2.this, M2.class);
				startActivity(intent_second);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		};

		countDownTimer.start();

		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the exit confirmation and pauses; the dialog's own buttons never resume
				// the timer.
				new DialogCerrarRutina(P2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//SHARE
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});
		//SHARE

		ImageView continuar = (ImageView) findViewById(R.id.continuar);

		continuar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Speaks the "continue" cue when voice is enabled.
				if (sharedPref.getBoolean("voz", true)) {
					String continuar = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(continuar);
				}

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;
				// Resuming cancels the first timer and starts a fresh one for the stored remainder.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the last remaining time, for example 25,300 ms after a pause at
				// that tick.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {

						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText("" + millisUntilFinished / 1000);
							// Progress stays relative to the full 40 seconds, so resuming at
							// 25,000 ms shows 62, not 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}
					public void onFinish() {

						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicioName = P2.this.ejercicioName;
							ttsManager.initQueue(ejercicioName);
						}

						progressBar.setProgress(0);

						// Same completion path as the first timer: cues, then M2 with the task
						// cleared.
						Intent intentFive = new Intent(P2.this, M2.class);
						startActivity(intentFive);
						overridePendingTransition(0, 0);

						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				// Pausing only sets the flag, so timeRemaining keeps the value of the last running
				// tick and Continue resumes from there.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags are set so the timer stops and onStop does not schedule a resume
				// after leaving for M1.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio0name = ejercicio0Name;
					ttsManager.initQueue(ejercicio0name);
				}

				Intent intentFour= new Intent(P2.this, M1.class);
				startActivity(intentFour);
				overridePendingTransition(0, 0);
				// Unlike completion, finish closes only this activity.
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Skips ahead to M2 without waiting for the countdown; the flags stop this timer
				// and block any resume.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioname = ejercicioName;
					ttsManager.initQueue(ejercicioname);
				}

				Intent intentSix = new Intent(P2.this, M2.class);
				startActivity(intentSix);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//ANUNCIOS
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
		//ANUNCIOS
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible again, since onStop stops it.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the Continue listener, so returning also plays the "continue" cue and starts
			// a new timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that was running when the screen was hidden is resumed later; a pause by
		// the user stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses and asks for confirmation through the same
		// dialog as the close button.
		new DialogCerrarRutina(P2.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Its constructor builds, wires and shows the dialog; no instance state is kept, so each call
	 * makes a new dialog.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside or pressing back dismisses it and leaves the exercise
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears this task's activities, then opens C8ActN3 as the screen shown after
					// leaving the routine.
					finishAffinity();
					Intent intenteleven = new Intent(getApplicationContext(), C8ActN3.class);
					startActivity(intenteleven);
					//ANUNCIOS
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					} else {
						// Reached only when the monthly flag is false; the empty nested checks
						// above do nothing.
						mInterstitialAd.show();
					}
					//ANUNCIOS
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	/**
	 * Loads the bottom banner; its listener callbacks are empty, so loading has no side effects
	 * here.
	 */
	private void setUpBottomBanner() {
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

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			// Only the banner is paused here; the countdown is handled in onStop.
			mBottomBanner.pause();
		}
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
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

	//ANUNCIOS
	private void requestNewInterstitial() {
		// A fresh request is built on each call: once at creation and after every interstitial
		// close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	//ANUNCIOS
}
