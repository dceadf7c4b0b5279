/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise title and an animated
 * GIF loaded from assets, and opens MainActivity6 when the countdown ends. A CountDownTimer ticks
 * every 100 ms, updating a seconds label and a rotated progress bar and recording the milliseconds
 * left. The pause, info, share and close handlers set isPaused so the next tick cancels the timer,
 * and the continue handler builds a new timer from timeRemaining. onStop halts a running countdown
 * and marks it so onStart resumes it through the continue button. Subscription flags in a private
 * preferences file decide whether ads load, while whistle and voice cues follow the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	/**
	 * Every tick checks both flags, and either one being true makes the live timer cancel itself
	 * on its next tick. Setting a flag never stops the timer at once.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the millisUntilFinished of the last tick that ran with both flags false. The continue
	 * handler restarts the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * onStop sets this only when the countdown was running, and onStart clears it after use.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	/**
	 * Given in seconds. It sets both the starting length of the countdown and the progress scale.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;

	private SharedPreferences sharedPref;


	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	/**
	 * Each call opens the "MyPrfDB" file through the application context. A missing key reads as
	 * false, so when no purchase flag is stored the ads are shown.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * commit() writes synchronously and returns whether it succeeded, but that result is dropped
	 * here.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	/**
	 * Spoken when the left button goes back. Here it holds the same string resource as
	 * ejercicioName.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//ejercicio0

		ejercicio0Name = getResources().getString(R.string.man_m2_1);

		ejercicioName = getResources().getString(R.string.man_m2_1);


		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);

		ejercicioGif = "man_m2_1.gif";

		ejercicioVideo = "EsdA3JnQwq8";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole asset is read into memory before decoding. On an IOException the view stays
		// empty, but the countdown still runs.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {

		}

		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),
				R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_14);

		// Copies captured by the anonymous info listener.
		final String finalTitulo = ejercicioName;
		final String finalDesc = ejercicioDesc;
		final String finalGif = ejercicioGif;
		final String finalVideo = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_6.this, DetailActCls.class);
				intent.putExtra("titulo", finalTitulo);
				intent.putExtra("desc", finalDesc);
				intent.putExtra("gif", finalGif);
				intent.putExtra("video", finalVideo);
				startActivity(intent);
			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome. When it is false the banner loads; when it is
		// true the banner is hidden, and the biyearly and yearly checks only set GONE again.
		if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			setUpBottomBanner();
		} else {
			mBottomBanner.setVisibility(View.GONE);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// "pito" (whistle) and "voz" (voice) default to true, so both cues play unless they are
		// stored as false.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// The bar is turned 180 degrees, so its shrinking progress is drawn from the opposite end.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 60 * 1000 = 60000 ms. The int product is widened to long and stays far from overflow at
		// this size.
		long millisecondes = duration * 1000;


		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClase14(Pause_6.this);
			}
		});


		countDownTimer = new CountDownTimer(millisecondes, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 59950 ms shows "59" and the last second shows
					// "0".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Divides by duration * 10 = 600, which gives a 0–100 scale: 60000 ms becomes
					// 100 and 30000 ms becomes 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// The cancel comes from the tick itself. timeRemaining keeps the value from
					// the previous live tick, so the pause can lose up to about 100 ms.
					cancel();
				}
			}

			@Override
			public void onFinish() {

				// When the countdown ends, it plays the whistle, speaks the exercise name, and
				// empties the bar. It then opens MainActivity6 with no animation, and
				// finishAffinity closes this activity along with those below it that share its
				// affinity.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio = ejercicioName;
					ttsManager.initQueue(ejercicio);
				}

				progressBar.setProgress(0);

				Intent mainPage = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(mainPage);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();


		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog's close and continue buttons only dismiss it and never restart the
				// timer. The countdown stays stopped until the continue button on this screen is
				// pressed.
				new DialogCerrarRutina(Pause_6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The countdown is paused before the share chooser takes focus.
				gifImageView.stopAnimation();
				isPaused = true;

				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		ImageView imageButtonContinue = findViewById(R.id.continuar);
		imageButtonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Resuming speaks a message, restarts the GIF, clears both flags, and builds a new
				// timer from timeRemaining.
				if (sharedPref.getBoolean("voz", true)) {
					String weiterMessage = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiterMessage);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long millisecondes = timeRemaining;

				// The old timer is cancelled first so that two timers cannot tick and each finish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer body repeats the first one. Any change to how ticks or the finish
				// behave must be made in both places.
				countDownTimer = new CountDownTimer(millisecondes, 100) {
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
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicio = ejercicioName;
							ttsManager.initQueue(ejercicio);
						}

						progressBar.setProgress(0);

						Intent mainPage = new Intent(Pause_6.this, MainActivity6.class);
						startActivity(mainPage);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();

			}
		});

		ImageView imageButtonPause = findViewById(R.id.pausa);
		imageButtonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the flag is set here. The running timer cancels itself on its next tick,
				// and timeRemaining keeps the time left.
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pauseMessage = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pauseMessage);
				}
			}
		});


		ImageView imageButtonL = findViewById(R.id.left);
		imageButtonL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Setting both flags stops the countdown. This uses finish() instead of
				// finishAffinity(), so activities below this one stay alive.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio0 = ejercicio0Name;
					ttsManager.initQueue(ejercicio0);
				}

				Intent mainPage = new Intent(Pause_6.this, MainActivity5.class);
				startActivity(mainPage);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Skipping forward does the same thing as finishing the countdown, but without the whistle
		// and with finish() instead of finishAffinity().
		ImageView imageButtonR = findViewById(R.id.right);
		imageButtonR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio = ejercicioName;
					ttsManager.initQueue(ejercicio);
				}

				Intent mainPage = new Intent(Pause_6.this, MainActivity6.class);
				startActivity(mainPage);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		// The interstitial is created for every user but shown only from the exit dialog. It is
		// requested now and again after each close, so a fresh ad can be loaded.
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
	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts every time the activity becomes visible. performClick reuses the
		// continue handler, including its spoken message, to rebuild the timer.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is halted and marked for resuming here. If the user paused it
		// before leaving, it stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen. It pauses the countdown and asks for confirmation in the
		// same way as the close button.
		new DialogCerrarRutina(Pause_6.this);
		gifImageView.stopAnimation();
		isPaused = true;

	}

	/**
	 * Each request registers DEVICE_ID as a test device.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Building an instance creates and shows the dialog, and no reference to it is kept. Its
	 * buttons use this activity's fields and preference helpers.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new
					ColorDrawable(android.graphics.Color.TRANSPARENT));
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
				public void onClick(View view) {

					// Exiting opens the class screen and shows the interstitial only when the
					// monthly flag is false. It then sets isCanceled and finishes, so the
					// countdown cannot open the next exercise.
					Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
					startActivity(intent);

					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

						mInterstitialAd.show();

					} else {

						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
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
	}
	/**
	 * Loads one banner request. Both listener callbacks are empty, so nothing reacts to load or
	 * close events.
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
	@Override
	public void onResume() {
		super.onResume();
		// The null check protects these lifecycle calls if the banner lookup in onCreate never
		// happened.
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

	/**
	 * Destroying the banner here releases its ad resources together with the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
