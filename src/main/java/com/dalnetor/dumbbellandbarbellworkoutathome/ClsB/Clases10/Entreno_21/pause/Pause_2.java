/*
 * Runs a 60-second rest countdown before an exercise in a workout. It shows the exercise's title,
 * animated GIF and a progress bar, with buttons to pause, resume, skip ahead, go back, share or
 * quit. The isPaused and isCanceled flags are read on each 100 ms tick, so a pause takes effect
 * when the next tick cancels the timer, and resuming builds a new timer from timeRemaining. onStop
 * and onStart pause and resume through the same flags, and a quit dialog ends the routine.
 * Subscription flags in a private preference file decide whether a banner is loaded and whether an
 * interstitial is shown on quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step: when its timer ends it opens MainActivity2, and the back arrow opens
 * MainActivity1.
 */
public class Pause_2 extends AppCompatActivity {
	/**
	 * Marked as a test device on both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Requested in onCreate and again each time one is closed, so an ad can be ready when the quit
	 * dialog shows it.
	 */
	private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
	/**
	 * Name of the preference file that holds the subscription flags, kept apart from the default
	 * preferences read for the sound and voice settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().
				getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor
	getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().
						getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
	 */
	public boolean
	getSubscribeItemValueFromPref(String subscribeItemID) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(subscribeItemID, false);
	}
	public void
	saveSubscribeItemValueToPref(String
	                             subscribeItemID, boolean value) {
		SharedPreferences.Editor editor =
				getPreferenceEditObject();
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		editor.putBoolean(subscribeItemID, value).commit();
	}

	private ProgressBar progressBar;
	/**
	 * Rest length in seconds, set to 60 in onCreate. The tick callbacks read it through
	 * Pause_2.this to scale the progress bar.
	 */
	private int duration;
	private TextView textView;
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
	private GifImageView gifImageView;
	/**
	 * True while the countdown must not advance. Any tick that sees it set cancels the running
	 * timer.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another step or quitting, so a late tick stops the timer instead of
	 * updating views.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick. The resume button restarts the countdown from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
	 * had not paused.
	 */
	private boolean resumeOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		// Both names come from the same string. The back button speaks ejercicio0Name, while skip
		// and the timer's end speak ejercicioName.
		ejercicio0Name = (getResources().getString(R.string.barra_m3_8));
		ejercicioName = (getResources().getString(R.string.barra_m3_8));
		ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_8));
		ejercicioGif = ("barra_m3_8.gif");
		ejercicioVideo = ("s9szaaMkMdY");

		TextView tituloText=(TextView)findViewById(R.id.titulo);
		tituloText.setText(ejercicioName);


		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
		// the view stays empty and the rest of the screen still works.
		try {
			byte[] bytes =
					IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		ImageView ejer2=(ImageView)findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_ejercicios);
		ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image=(ImageView)findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		// Final copies let the anonymous click listener capture these values.
		final String titulo=ejercicioName;
		final String desc=ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;
		final LinearLayout info = (LinearLayout) findViewById(R.id.info);
		// Pauses the countdown and opens the detail screen. Because isPaused is already true when
		// onStop runs, resumeOnStart stays false and the timer waits for the resume button on
		// return.
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent comprar = new Intent(Pause_2.this, DetailActCls.class);
				comprar.putExtra("titulo",titulo);
				comprar.putExtra("desc",desc);
				comprar.putExtra("gif",gif);
				comprar.putExtra("video",video);
				startActivity(comprar);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides here. When it is true the banner is hidden, and the nested
		// biyearly and yearly checks set the same GONE value; when it is false the banner ad is
		// loaded.
		if (getSubscribeItemValueFromPref(
				SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(
					SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref
						(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			setUpBottomBanner();
		}

		TextView pausa=(TextView)findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		// PREFERENCES ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The value is parsed from a fixed string rather than read from settings, so the rest is
		// always 60 seconds.
		String secondsStr = "60";
		int seconds = Integer.parseInt(secondsStr);
		duration = seconds;

		progressBar = findViewById(R.id.progressBar);
		// Turns the bar half around, so it is drawn from the opposite side as its progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		// A single TTS manager serves the whole screen: pause, resume, skip, back and the timer's
		// end all queue speech through it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		long seconds1 = duration;
		// This local shadows the field. It holds milliseconds (60 × 1000 = 60000) and is the
		// timer's start value, while the field keeps 60 seconds.
		long duration = seconds1 * 1000;

		// BOT0N INFO CLASES ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView info_clases=(ImageView)findViewById(R.id.buttonInfoClases);
		// Pauses the countdown before showing the class info dialog, which its constructor shows.
		info_clases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno10(Pause_2.this);
			}
		});

		//TEMPORIZADOR ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		countDownTimer = new CountDownTimer(duration, 100) {
			// Runs about every 100 ms. The seconds label uses integer division, so 59999 ms shows
			// 59.
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Dividing by duration × 10 = 600 maps milliseconds onto 0–100: 60000 ms gives
					// 100, 30000 ms gives 50 and 599 ms gives 0.
					int progress = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
					progressBar.setProgress(progress);

					// Store the remaining time
					timeRemaining = millisUntilFinished;
				} else {
					cancel(); // Cancel the countdown timer
				}
			}

			@Override
			public void onFinish() {
				// Both the whistle and the spoken exercise name default to on when the "pito" or
				// "voz" key was never stored.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ready = ejercicioName;
					ttsManager.initQueue(ready);
				}
				progressBar.setProgress(0);

				Intent comprar = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(comprar);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task with the same
				// affinity, so going back from the next step does not return to this rest screen.
				finishAffinity();

			}
		}.start();

		// BOT0N CERRAR ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView cerrar=(ImageView)findViewById(R.id.buttonClose);
		// Shows the quit dialog and pauses. Choosing continue in the dialog leaves the timer
		// paused until resume is pressed.
		cerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		// BOT0N SHARE ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView share=(ImageView)findViewById(R.id.buttonShare);
		// Pauses the countdown and offers the app's store listing as plain text through the system
		// share chooser.
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		// BOTON REANUDAR ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView reanudar = (ImageView) findViewById(R.id.continuar);
		// Clears both flags before building the new timer; otherwise its first tick would see
		// isPaused and cancel it at once. onStart also reaches this handler through performClick.
		reanudar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resume the countdown timer from the remaining time
				long remainingTime = timeRemaining;
				// A new timer is built after the paused one is cancelled. It counts from the
				// milliseconds left at the last tick before the pause.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish behaviour as the first timer, but counting from
				// timeRemaining. For example, a pause at 42300 ms left restarts with 42 shown and
				// progress 70.
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							int progress = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
							progressBar.setProgress(progress);

							// Store the remaining time
							timeRemaining = millisUntilFinished;
						} else {
							cancel(); // Cancel the countdown timer
						}
					}
					@Override
					public void onFinish() {

						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ready = ejercicioName;
							ttsManager.initQueue(ready);
						}

						progressBar.setProgress(0);

						Intent comprar = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(comprar);
						overridePendingTransition(0, 0);
						finishAffinity();

					}
				}.start();
			}
		});

		// BOTON PAUSAR ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView pausar = (ImageView) findViewById(R.id.pausa);
		// Only raises the flag and stops the GIF. The timer is cancelled by its next tick, so
		// timeRemaining keeps the value from the last unpaused tick.
		pausar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String atras = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(atras);
				}
			}
		});

		//BOTON ANTERIOR ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView prev = (ImageView) findViewById(R.id.left);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled makes the next tick cancel the timer, so it does not go on to
				// open MainActivity2 after this screen is gone.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio = ejercicio0Name;
					ttsManager.initQueue(ejercicio);
				}

				// Unlike the timer's end, this path uses finish(), so only this activity closes.
				Intent comprar = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(comprar);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		//BOTON SIGUIENTE ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		ImageView skip = (ImageView) findViewById(R.id.right);
		// Skips the rest of the countdown and opens MainActivity2 at once, speaking ejercicioName
		// when voice is on.
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio = ejercicioName;
					ttsManager.initQueue(ejercicio);
				}

				Intent comprar = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(comprar);
				overridePendingTransition(0, 0);
				finish();

			}
		});


		// Built with the application context and the unit id from resources. It is shown only from
		// the quit dialog.
		mInterstitialAd =
				new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString
				(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Requests a new ad each time one is closed.
		mInterstitialAd.setAdListener(new
				                              AdListener() {
					                              @Override
					                              public void onAdClosed() {
						                              requestNewInterstitial();
					                              }
				                              });
		requestNewInterstitial();

	}
	/**
	 * Also runs on the first start, when resumeOnStart is false and only the GIF animation starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the resume button's handler, which also speaks the resume phrase when voice
			// is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Only a running countdown is paused here, so one the user paused stays paused after they
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled at once rather than left for the next tick.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Back opens the quit dialog instead of leaving, and pauses the countdown the same way the
	 * close button does.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(Pause_2.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().
				addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Called only for users without the monthly flag. The listener overrides just call the
	 * superclass.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().
				addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new
				                            AdListener() {
					                            @Override
					                            public void onAdLoaded() {
						                            super.onAdLoaded();
					                            }
					                            @Override
					                            public void onAdClosed() {
						                            super.onAdClosed();
					                            }
				                            });
	}

	/**
	 * Passes the activity lifecycle on to the banner. The null checks skip these calls if
	 * findViewById found no banner.
	 */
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


	//DialogCerrarRutina (SALIDA) ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private class DialogCerrarRutina {
		/**
		 * Creating an instance builds and shows the dialog, and callers keep no reference to it.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back dismisses it just as the continue button does, leaving the
			// countdown paused.
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show through.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			// This starts the routine screen, then dismisses the dialog and finishes this activity.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent playBbActivity = new Intent
							(getApplicationContext(), Clase10ActivityEntreno21.class);
					startActivity(playBbActivity);

					// As with the banner, only the monthly flag matters: subscribers skip the
					// interstitial and everyone else gets mInterstitialAd.show().
					if (getSubscribeItemValueFromPref(
							SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(
								SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref
									(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Set before finish so that a tick arriving in between cancels the timer
					// rather than reaching onFinish.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			// Only dismisses the dialog. The countdown stays paused until the resume button is
			// pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

}
