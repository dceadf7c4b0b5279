/*
 * Runs a 60-second rest countdown before the next exercise of a workout, with the exercise's name,
 * animated GIF and description shown on screen and an optional bottom ad banner. The countdown
 * lives in one timer object plus three flags, isPaused, isCanceled and resumeOnStart, that the
 * timer callbacks, button handlers and lifecycle methods share. Pausing only sets a flag, and the
 * next tick then cancels the timer. Resuming starts a fresh timer from the last ticked value in
 * timeRemaining. When the countdown ends, or the user skips forward or back, another workout
 * activity is started and this one closes, optionally with a whistle and the exercise name spoken.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

	/**
	 * Name of the private preference file that holds the subscription flags, kept apart from the
	 * default preferences that hold the sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private SharedPreferences sharedPref;
	/**
	 * Speaks the exercise name and the pause and resume cues. It is set up once in onCreate and
	 * shared by every handler.
	 */
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last live tick. It is the only record of progress, so resuming
	 * depends on it being current.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart can restart it once.
	 */
	private boolean resumeOnStart = false;
	private AdView mBottomBanner;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}
	/**
	 * Reads a subscription flag by item id and returns false when the flag was never saved.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		return getPreferenceObject().getBoolean(itemId, false);
	}
	/**
	 * commit() writes synchronously, so the flag is on disk before this returns.
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean value) {
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


		ejercicio0Name = getResources().getString(R.string.barra_m8_1);
		ejercicioName = getResources().getString(R.string.barra_m8_1);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
		ejercicioGif = "barra_m8_1.gif";
		ejercicioVideo = "EM6dZSEsgFk";


		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
		// view stays blank and the screen still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer = findViewById(R.id.ejer14);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_14);

		// Final copies so the anonymous click listener below can capture them.
		final String titulo_f = ejercicioName;
		final String desc_f = ejercicioDesc;
		final String gif_f = ejercicioGif;
		final String video_f = ejercicioVideo;

		LinearLayout detail = findViewById(R.id.info);
		// Opening the detail screen pauses the countdown. It does not resume by itself; the
		// continue button has to be pressed.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent cuentaAtrasIntent = new Intent(Pause_14.this, DetailActCls.class);
				cuentaAtrasIntent.putExtra("titulo", titulo_f);
				cuentaAtrasIntent.putExtra("desc", desc_f);
				cuentaAtrasIntent.putExtra("gif",gif_f);
				cuentaAtrasIntent.putExtra("video",video_f);
				startActivity(cuentaAtrasIntent);
			}
		});

		// Suscripciones
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is saved as true. Otherwise an ad is
		// requested for it.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}


		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are
		// treated as on when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar empty from the other end as the count drops.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Total countdown in milliseconds: 60 × 1000 = 60000.
		final long comienzo = duration * 1000;

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase14(Pause_14.this);
			}
		});


		// The timer is created with a 100 ms interval. Each tick either shows the time or cancels
		// the timer if a pause or cancel flag has been raised since the last tick.
		countDownTimer = new CountDownTimer(comienzo, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							// Whole seconds left, truncated. For example, 59950 ms shows as 59.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Scales milliseconds to progress units by dividing by duration × 10 =
							// 600. So 60000 ms gives 100 and 30000 ms gives 50.
							int units = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(units);
							// Saved only on live ticks, so after a pause the value is the last
							// time shown, not the moment the flag was set.
							timeRemaining = millisUntilFinished;
						}
					}
					// At zero, the next exercise is announced and started. finishAffinity closes
					// this activity together with those below it in the same task affinity, so the
					// rest screen is not left on the back stack.
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicioName = Pause_14.this.ejercicioName;
							ttsManager.initQueue(ejercicioName);
						}
						progressBar.setProgress(0);
						Intent cuentaAtrasIntent = new Intent(Pause_14.this, MainActivity14.class);
						startActivity(cuentaAtrasIntent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				};
		countDownTimer.start();


		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The close dialog pauses the countdown. Dismissing the dialog does not restart
				// it.
				new DialogCerrarRutina(Pause_14.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		// Resumes from timeRemaining. The old timer is cancelled first so that two timers never
		// update the same views. The flags are cleared before the new timer starts, because its
		// first tick would otherwise cancel it at once.
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remainingTime = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish behaviour as the first timer, but counting from the saved
				// remaining time. The progress bar therefore carries on from where it stopped
				// rather than refilling.
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int units = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(units);
							timeRemaining = millisUntilFinished;
						}
					}
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String nombreEjercicio = ejercicioName;
							ttsManager.initQueue(nombreEjercicio);
						}
						progressBar.setProgress(0);
						Intent cuentaAtrasIntent = new Intent(Pause_14.this, MainActivity14.class);
						startActivity(cuentaAtrasIntent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		// Pausing only raises the flag, and the running timer stops itself on its next tick.
		// timeRemaining keeps the value that continue will resume from.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					if (sharedPref.getBoolean("voz", true)) {
						String text = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(text);
					}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Both flags are raised so the running timer cancels itself and onStop does not
				// arm an automatic resume while the previous exercise screen opens.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String nombreEjercicio = ejercicio0Name;
					ttsManager.initQueue(nombreEjercicio);
				}
				Intent cuentaAtrasIntent = new Intent(Pause_14.this, MainActivity13.class);
				startActivity(cuentaAtrasIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Skips the rest and opens the next exercise screen directly. Unlike the timer's
				// own finish, only this activity is closed.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = Pause_14.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}
				Intent cuentaAtrasIntent = new Intent(Pause_14.this, MainActivity14.class);
				startActivity(cuentaAtrasIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each time the interstitial is closed, another one is requested, so an ad is ready for
		// the next exit.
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
		gifImageView.startAnimation();
		// Restarts a countdown that onStop interrupted by simulating a tap on continue, which also
		// replays the spoken resume cue. The flag is cleared first so this happens only once per
		// stop.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A countdown that is already paused or cancelled is left alone, so the user's own pause
		// survives the app going to the background.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(Pause_14.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds the interstitial request with the DEVICE_ID constant registered as a test device,
	 * then starts loading.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Loads the banner with the same request setup as the interstitial. The listener's callbacks
	 * do nothing.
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

	/**
	 * Confirmation dialog for leaving the routine. Only its exit button leaves the screen, while
	 * the close and continue buttons just dismiss it and leave the countdown paused.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
			final Button buttonExitArena = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					dialog.dismiss();
				}
			});

			// Exit returns to the routine's main screen. It shows the interstitial when the
			// monthly flag is not set, and raises isCanceled so that onStop does not schedule a
			// resume.
			buttonExitArena.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					}else{
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	}
}
