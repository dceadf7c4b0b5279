/*
 * Runs a timed rest screen before the next exercise: it shows the exercise's animated GIF, counts
 * down 60 seconds on a text label and a progress bar, then plays a whistle and speaks the exercise
 * name (each switchable in default preferences) before opening MainActivity6 and closing the
 * task's activities. Pausing never stops the timer directly; listeners set the shared isPaused or
 * isCanceled flags, and the next tick cancels the timer. Resuming builds a new timer from
 * timeRemaining. onStop pauses a running countdown and sets resumeOnStart, so onStart can replay
 * the continue button. Banner and interstitial ads are loaded unless the monthly subscription flag
 * is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
	/**
	 * Name of the preferences file that holds the subscription booleans; the whistle and voice
	 * switches are read from the default preferences instead.
	 */
	public final static String PREF_FILE = "MyPrfDB";
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;
	private TextView textView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private TTSManager ttsManager = null;
	/**
	 * Read by every tick: when either flag is true, the running timer cancels itself within 100
	 * ms.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last remaining time in milliseconds stored by a running tick; the continue button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	private int duration;
	private ProgressBar progressBar;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never stored reads as false, so the user counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String Key) {
		SharedPreferences profilePref = getPreferenceObject();
		return profilePref.getBoolean(Key, false);
	}

	public void saveSubscribeItemValueToPref(String Key, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit writes synchronously before returning.
		editor.putBoolean(Key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		final String titulo;
		final String desc;
		final String gif;
		final String video;

		// Both name fields read the same string resource; ejercicio0Name is the one spoken when
		// moving back with the left arrow.
		ejercicio0Name = getResources().getString(R.string.man_m7_34);
		ejercicioName = getResources().getString(R.string.man_m7_34);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
		ejercicioGif = "man_m7_34.gif";
		ejercicioVideo = "LyRT_si_a7k";

		((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		InputStream inputStream = null;
		// The whole GIF is read from assets into memory for the view. An IOException is swallowed,
		// leaving the screen with no animation.
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}

		catch (IOException e) {
		}

		ImageView Ejer6 = (ImageView) findViewById(R.id.ejer6);
		Ejer6.setImageResource(R.drawable.ic_ejercicios);
		Ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		// The rest length is fixed at 60 seconds.
		int time = Integer.parseInt("60");

		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_b_09);

		// These final copies let the info listener below capture the values.
		titulo = ejercicioName;
		desc = ejercicioDesc;
		gif = ejercicioGif;
		video = ejercicioVideo;

		LinearLayout infoEj = (LinearLayout) findViewById(R.id.info);
		infoEj.setOnClickListener(new View.OnClickListener() {
			// Setting isPaused stops the countdown at the next tick, and onStop will not set
			// resumeOnStart, so after returning from the detail screen the user must press
			// continue.
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_6.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner =  findViewById(R.id.av_bottom_banner);
		// Only the monthly key decides here: when it is true the banner is hidden (the inner
		// checks only hide it again), otherwise a banner ad is requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			setUpBottomBanner();
		}

		((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

		// Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both count as
		// on when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		duration = Integer.parseInt(time + "");
		progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);//Text to speech
		// Converts seconds to milliseconds: 60 becomes 60000.
		long millisInTime = (duration * 1000);

		ImageView infoClase12 = (ImageView) findViewById(R.id.buttonInfoClases);
		infoClase12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClase9Entreno8 dialogInfoClase12 = new DialogInfoClase9Entreno8(Pause_6.this);
			}
		});


		// Ticks every 100 ms so a pause flag takes effect quickly.
		countDownTimer = new CountDownTimer(millisInTime,100) {
			public void onTick(long millisUntilFinished) {
				// The pause button never cancels the timer directly; the next tick, within 100 ms,
				// sees the flag and cancels itself. timeRemaining keeps the value from the last
				// running tick.
				if (!isPaused && !isCanceled) {
					// Whole seconds, truncated: 59950 ms shows as 59.
					textView.setText(millisUntilFinished / 1000 + "");
					int durationTen = duration * 10;
					// Progress is remaining ms divided by duration*10: with 60 s the divisor is
					// 600, so 60000 ms gives 100 and 45000 ms gives 75, falling to 0.
					int progressVal = (int) (millisUntilFinished / (durationTen));
					progressBar.setProgress(progressVal);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			// Reached only if no tick cancelled the timer first, that is, the full time ran
			// without a pause or skip.
			public void onFinish() {
				if(sharedPref.getBoolean("pito",true))
					SoundPool.playWhistle(getApplicationContext());


				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
					progressBar.setProgress(0);
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so back from
				// MainActivity6 does not return here.
				finishAffinity();
			}
		}.start();

		// Cerrar Entrenamiento
		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog shows itself in its constructor; the flag pauses the countdown while
				// it is open.
				DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Compartir App
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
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

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Speaks the resume phrase when voice is on; onStart's performClick also runs
				// this, so an automatic resume is announced too.
				if(sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resuming cancels the old timer and starts a fresh one from the last saved
				// remaining time.
				long timeRemainingCopy = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemainingCopy,100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(millisUntilFinished / 1000 + "");
							// Same progress formula as the first timer, based on the full duration
							// rather than the remaining time.
							int per = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(per);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Same finishing steps as the first timer: whistle, spoken name, then
					// MainActivity6 with the task closed.
					public void onFinish() {
						if(sharedPref.getBoolean("pito",true))
							SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only the flag is set; the timer cancels itself on its next tick and
				// timeRemaining keeps the last value.
				isPaused = true;
				if(sharedPref.getBoolean("voz",true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting isCanceled as well stops any running timer and keeps onStop from
				// scheduling a resume. Only this activity is finished, unlike the finishAffinity
				// after a completed countdown.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skips the rest and goes straight to MainActivity6, speaking the same name the
				// countdown would have spoken.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Occur when an ad is closed.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// Ad
		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF that onStop stopped.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continue button, which rebuilds the timer from timeRemaining and clears
			// both flags.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is interrupted and marked for resume; if the user had already
		// paused or skipped, returning leaves it as it was.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled directly here rather than waiting for a tick, since isPaused is set in the
			// same step.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Back does not leave the screen; it pauses the countdown and asks through the close dialog.
	 */
	public void onBackPressed(){
		DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// Request new interstitial for the next time
	private void requestNewInterstitial() {
		// Both the banner and interstitial requests are built with the same test device id.
		AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequestInter);
	}

	// Show bottom banner
	private void setUpBottomBanner() {
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Set the adListener
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdClosed() {}
		});
	}

	// Resume for bottom banner
	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle with resume, pause and destroy.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	// Pause for bottom banner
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

	/**
	 * Builds and shows the exit confirmation in its constructor; callers never keep the instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog does not resume the countdown; the screen's continue
					// button must be pressed.
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit opens the workout screen, then shows an interstitial unless the monthly
					// key is true; the inner checks do nothing.
					startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
					//Ad
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					}
					else {
						mInterstitialAd.show();
					}
					// Marks the countdown as cancelled so no tick or onStop resumes it before the
					// activity finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like the close icon, this only dismisses; the countdown stays paused.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

}
