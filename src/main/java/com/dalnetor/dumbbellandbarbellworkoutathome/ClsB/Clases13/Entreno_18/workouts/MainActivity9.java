/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF from
 * assets, counts down 35 seconds with a text readout and a progress bar, then opens the next pause
 * screen. The isPaused and isCanceled flags are shared by the buttons, the lifecycle callbacks and
 * the countdown: the timer cancels itself on its next tick when either flag is set, and the
 * continue button rebuilds it from timeRemaining. Subscription flags in a private preference file
 * decide whether the banner ad is set up and whether the interstitial is shown when leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {


	/**
	 * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both of
	 * which count as on when unset.
	 */
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;

	private int duration;
	private TTSManager ttsManager = null;


	/**
	 * Set by every control that stops the countdown; a running timer sees it on its next 100 ms
	 * tick and cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the screen is being left, so a stopped timer is never treated as resumable.
	 */
	private boolean isCanceled = false;
	/**
	 * Remaining milliseconds as of the last live tick, used by the continue button to restart from
	 * the same point.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was actually running, so onStart resumes it
	 * automatically.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	// Preference file holding the subscription state
	public final static String PREF_FILE = "MyPrfDB";
	/**
	 * Exercise texts and asset names filled in onCreate and reused by the info screen, the spoken
	 * cues and the navigation buttons.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	/**
	 * Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never stored reads as false, so a fresh install counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(key, false);
	}

	/**
	 * commit writes to disk synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

		final ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		TextView nombre_ejercicio = findViewById(R.id.titulo);
		nombre_ejercicio.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF is read into a byte array and passed to the view; if the asset can't be
		// opened, the screen carries on without the animation.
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

		ImageView info_body = findViewById(R.id.ejer9);
		info_body.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			// Pauses both the animation and the countdown before opening the detail screen;
			// resuming needs the continue button.
			public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

				Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Exercise duration in seconds
		String duracion_s = "35";
        // Countdown length in seconds; the timer, the progress math and the text readout all
        // derive from it.
        duration = Integer.parseInt(duracion_s);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
				new DialogInfoClase9Entreno11(MainActivity9.this);
			}
		});

		//AdMob Bottom Banner Init <if not purchased ever>
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly key decides the outcome: when it is true the banner is hidden, and the
		// inner checks merely hide it again; otherwise the banner ad is loaded.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			// Set up bottom ad
			setUpBottomBanner();
		}

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both flags so the new timer's ticks are not cancelled straight away.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long milisegundos = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Any old timer is cancelled first so two timers never tick together; e.g. paused
				// at 21400 ms, the new timer starts from 21400 and the readout shows 21.
				countDownTimer = new CountDownTimer(milisegundos, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000L);
                            // max is duration * 10 = 350, so 35000 ms gives progress 100, 17500 ms
                            // gives 50 and the bar drains toward 0 as time runs out.
                            int max = duration * 10;
                            int progress = (int) (millisUntilFinished / max);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(texto);
				}
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves isCanceled false, so the continue button can resume from timeRemaining.
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
				isPaused = true;
			}
		});

		ImageView previous = findViewById(R.id.left);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags stop the countdown before this screen is left for the previous pause
				// screen.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(texto);
				}

				Intent intent = new Intent(MainActivity9.this, Pause_9.class);
				startActivity(intent);
				// Zero resources turn off the transition animation between the exercise and pause
				// screens.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(texto);
				}

				// Goes to the same pause screen that the countdown reaches on its own.
				Intent intent = new Intent(MainActivity9.this, Pause_10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog only appears here; the countdown is paused until the user picks an
				// option.
				new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
			}
		});
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
				// Pauses the workout, then shares the store link as plain text through the system
				// chooser.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar drains from the opposite end as progress falls.
		progressBar.setRotation(180);
		// Both views must be assigned before the timer below starts, because its first tick writes
		// to them.
		textView = findViewById(R.id.timer);

		// The button handlers call initQueue on this manager; it is created here, before any click
		// can be handled.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 35 seconds becomes 35000 ms, ticking every 100 ms.
		int duration_ms = 1000 * duration;
		countDownTimer = new CountDownTimer(duration_ms, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000L);
                    int max = duration * 10;
                    int progress = (int) (millisUntilFinished / max);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloads after each close so a later show has a fresh ad ready.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Simulates the continue button, rebuilding the timer from timeRemaining after the screen
		// returns to the foreground.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for auto-resume; one already paused by the user stays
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

		// Replaces the default back action with the close-routine dialog and pauses the workout
		// instead of finishing.
		new DialogCerrarRutina(MainActivity9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached only when the countdown runs out; paused or cancelled timers cancel before
	 * finishing.
	 */
	private void onCountdownFinish() {
		// Play the whistle and announce the next exercise if enabled, then move on
		progressBar.setProgress(0);
		// The whistle and the spoken cue each depend on their own switch, both on when unset.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String texto = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(texto);
		}

		Intent intent = new Intent(MainActivity9.this, Pause_10.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();

	}

	//AdMob Bottom Banner
	private void setUpBottomBanner() {
		// Builds the ad request with the device ID below added as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// Forwards the lifecycle to the banner so it pauses, resumes and releases its resources
		// together with the screen.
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
		AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest2);
	}

	//AdMob test device ID
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Its constructor builds and shows the close-routine dialog; the object itself is not kept,
	 * since the listeners hold all needed state.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or a touch outside dismisses it like the close icon, leaving the workout
			// paused.
			dialog.setCancelable(true);
			// A color of 0 is fully transparent, so only the layout's own shapes are visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the routine screen, then finishes this one so the exercise is not left
					// on the back stack.
					Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno18.class);
					startActivity(intent);

					// Interstitial only for users without a subscription
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// Marks the countdown cancelled so it can't be resumed before the activity
					// finishes.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses; the countdown stays paused until the screen's continue
					// button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
