/*
 * Runs one timed exercise step of a workout. It shows the exercise title, loops its GIF from
 * assets, and counts down 35 seconds on a text view and a flipped progress bar, speaking cues
 * through TTSManager when the "voz" preference allows. The countdown state lives in isPaused,
 * isCanceled and timeRemaining: handlers and onStop set the flags, the next tick cancels the
 * running timer, and the continue button builds a new timer from timeRemaining. When time runs out
 * or the right arrow is pressed it opens P12, and the left arrow opens P11. Close or Back shows an
 * exit dialog, and ads appear unless the monthly subscription flag is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
	/**
	 * Added as the test device to both ad requests built here, the banner and the interstitial.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	
	private TTSManager ttsManager = null;
	/**
	 * Set by the info, pause, share, close and Back handlers; the running timer checks it on every
	 * tick and cancels itself, so a pause takes effect within about 100 ms.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another step or exiting; like isPaused it stops the timer on its next
	 * tick, and it keeps onStop from marking the countdown for resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran; the continue button restarts from this value,
	 * which stays 0 until the first tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it once and then
	 * clears it.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Countdown length in seconds; it sets both the timer length and the progress scale.
	 */
	private int duration;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both read with
	 * default true; subscription flags live in the separate MyPrfDB file.
	 */
	private SharedPreferences sharedPref;
	public static final String PREF_FILE = "MyPrfDB";
	private AdView mBottomBanner;
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String pref_key) {
		return getPreferenceObject().getBoolean(pref_key, false);
	}
	public void saveSubscribeItemValueToPref(String pref_key, boolean value) {
		// commit writes synchronously; its boolean result is ignored.
		getPreferenceEditObject().putBoolean(pref_key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With portrait fixed, rotating the device does not recreate the activity and restart the
		// countdown at 35 seconds.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		final ImageView clsButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		clsButtonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the animation and the countdown before the info dialog covers the screen.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel1Entreno1(M11.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z33);
		ejercicioDesc = getResources().getString(R.string.Desc_z33);
		ejercicioGif = "z33.gif";
		ejercicioVideo = "R4repvKqAmw";
		ejercicioNext = getResources().getString(R.string.z55);
		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_06);
		TextView ejeName = (TextView) findViewById(R.id.titulo);
		ejeName.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole GIF is read into memory before the view decodes it; on IOException the view
		// stays empty while the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		// Final copies so the click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ImageView imgClase = (ImageView) findViewById(R.id.ejer11);
		imgClase.setImageResource(R.drawable.ic_tool_8);

		LinearLayout clsinfo = (LinearLayout) findViewById(R.id.info);
		clsinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M11.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("35");
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// When the monthly flag is stored true the banner is hidden; otherwise an ad is loaded
		// into it.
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
		// Reanudar
		final ImageView clsButtonContinuar = (ImageView) findViewById(R.id.continuar);
		clsButtonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancels the old timer first so two timers never tick at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Resumes from the last ticked value with the same 100 ms tick logic as the first
				// timer.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int totalDuration = duration * 10;
							int progress = (int)(millisUntilFinished / (totalDuration));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				// Speaks the resume cue only when voice is on.
				if (sharedPref.getBoolean("voz", true)){
					final String str = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(str);

				}
			}
		});
		// Pausar
		final ImageView clsButtonPausar = (ImageView) findViewById(R.id.pausa);
		clsButtonPausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)){
					final String str = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(str);

				}
				isPaused = true;
			}
		});
		// Sonido Izquierda
		final ImageView clsButtonLeft = (ImageView) findViewById(R.id.left);
		clsButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the timer's next tick cancels it, even after this activity
				// finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					final String n1 = getResources().getString(R.string.pausa);
					final String n2 = ejercicioName;
					ttsManager.initQueue(n1 + n2);
				}
				Intent intent = new Intent(M11.this, P11.class);
				startActivity(intent);
				// Passing 0, 0 switches steps without a transition animation.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// Sonido Derecha
		final ImageView clsButtonRight = (ImageView) findViewById(R.id.right);
		clsButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					final String n1 = getResources().getString(R.string.pausa);
					final String n2 = ejercicioNext;
					ttsManager.initQueue(n1 + n2);
				}
				Intent intent = new Intent(M11.this, P12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// Cerrar / Exit
		final ImageView clsButtonClose = (ImageView) findViewById(R.id.buttonClose);
		clsButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina alert = new DialogCerrarRutina(M11.this);
				gifImageView.stopAnimation();
				// The dialog's continue and close buttons only dismiss it, so the countdown stays
				// paused until the main continue button is pressed.
				isPaused = true;
			}
		});
		// Share
		final ImageView clsButtonShare = (ImageView)findViewById(R.id.buttonShare);
		clsButtonShare.setOnClickListener(new View.OnClickListener() {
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

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees mirrors it, so it drains from the opposite end as progress
		// falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 35 seconds gives 35000 ms.
		final int countdowntimer = duration * 1000;
		countDownTimer = new CountDownTimer(countdowntimer, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int totalDuration = duration * 10;
					// Dividing by duration*10 scales milliseconds to 100 down to 0: 35000/350 is
					// 100, 17500/350 is 50, and anything below 350 ms gives 0.
					int progress = (int)(millisUntilFinished / (totalDuration));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

				public void onFinish() {
					onCountdownFinish();
				}
		};
		// The countdown starts as soon as the screen is created, with no extra tap.
		countDownTimer.start();
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loads a fresh ad after each close so a later exit has one ready.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF that onStop stopped.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler, so resuming after the app returns also restarts from
			// timeRemaining and speaks the resume cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume; one the user paused stays paused on
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it pauses and asks through the exit dialog.
		DialogCerrarRutina alert = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from onFinish of either timer; it resets the bar, plays the whistle and voice cues if
	 * enabled, then moves on to P12 just as the right arrow does.
	 */
	private void onCountdownFinish() {
			progressBar.setProgress(0);
			if (sharedPref.getBoolean("pito", true)){
				SoundPool.playWhistle(getApplicationContext());
			}
		if (sharedPref.getBoolean("voz", true)){
			final String n1 = getResources().getString(R.string.pausa);
			final String n2 = ejercicioNext;
			ttsManager.initQueue(n1 + n2);
		}
			Intent intent = new Intent(M11.this, P12.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
	}


	/**
	 * All work happens in the constructor, which builds, wires and shows the dialog; the instance
	 * keeps no state.
	 */
	private class DialogCerrarRutina{
		private DialogCerrarRutina(final Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A cancelable dialog also closes on Back or an outside touch, leaving the countdown
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
			}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes every activity in this task, then starts Clase6Nivel1Entreno1 as the
					// new screen.
					finishAffinity();
					startActivity(new Intent(M11.this.getApplicationContext(), Clase6Nivel1Entreno1.class));
					// Users without the monthly flag see the interstitial; those with it see none.
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the countdown canceled so no pending tick or onStop can resume it.
					isCanceled = true;
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Loads an ad into the bottom banner; called from onCreate only when the monthly flag is not
	 * set.
	 */
	private void setUpBottomBanner() {
		AdRequest bottomRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(bottomRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Do Nothing
			}

			@Override
			public void onAdLoaded() {
				// Do Nothing
			}
		});
	}

	public void onResume() {
		super.onResume();
		// The banner is looked up in onCreate, and the null check guards against its view being
		// missing.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	/**
	 * Loads the next interstitial; called once in onCreate and again each time an ad is closed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
}
