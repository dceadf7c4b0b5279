/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise title, a GIF read
 * from assets and a 40-second countdown that drives a text label and a progress bar. When the
 * countdown ends it can play a whistle and speak the exercise name, then opens M8 and closes the
 * task's activities; the arrow buttons jump to M7 or M8 instead. Pause, dialogs and leaving the
 * screen set isPaused, which makes the next timer tick cancel the timer, while timeRemaining keeps
 * the last ticked value so the continue button can start a new timer from there. Ads load only
 * when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

	/**
	 * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) flags, both of
	 * which count as on when never stored.
	 */
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;
	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private TextView textView;
	/**
	 * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
	 * progress.
	 */
	private int duration;
	private ProgressBar progressBar;
	/**
	 * Any tick that finds either flag true cancels its own timer, which is how pausing works
	 * without calling cancel directly; isCanceled marks that the user has navigated away.
	 */
	private boolean isPaused = false, isCanceled = false;
	/**
	 * Milliseconds left at the last running tick; the continue button starts its new timer from
	 * this value, and it is 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so that onStart restarts it by simulating a
	 * tap on the continue button.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	/**
	 * Private preference file that holds the subscription booleans, separate from the default
	 * preferences in sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	//Setting and SharePreference for SUBSCRIPTION
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String item) {
		// Returns false for a key that was never saved, so a fresh install counts as not
		// subscribed.
		return getPreferenceObject().getBoolean(item, false);
	}

	public void saveSubscribeItemValueToPref(String item, boolean value) {
		// commit() writes to disk synchronously on the calling thread, unlike apply().
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		//Boton Info
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the GIF and flags the timer to cancel on its next tick before the info
				// dialog object is built with this activity.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel2Entreno11 dialogInfoClases = new DialogInfoClases5Nivel2Entreno11(P8.this);
			}
		});

		//Datos Ejercicios
		ejercicio0Name = getResources().getString(R.string.z52);
		ejercicioName = getResources().getString(R.string.z55);
		ejercicioDesc = getResources().getString(R.string.Desc_z55);
		ejercicioGif = "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";

		//Titulo Pantalla
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//GifImageView
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
		// while the rest of setup continues.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		//Imagen
		ImageView ejer = (ImageView) findViewById(R.id.ejer8);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView images = (ImageView) findViewById(R.id.image);
		images.setImageResource(R.drawable.clases_05);

		//INICIO ACTIVITY DETALLE EJERCICIO
		final String titulo1 = ejercicioName;
		final String desc1 = ejercicioDesc;
		final String gif1 = ejercicioGif;
		final String video1 = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;
				//Pasar datos a la siguiente activity
				Intent activity = new Intent(P8.this, DetailActCls.class);
				activity.putExtra("titulo", titulo1);
				activity.putExtra("desc", desc1);
				activity.putExtra("gif", gif1);
				activity.putExtra("video", video1);

				startActivity(activity);
			}
		});
		//FIN ACTIVITY DETALLE EJERCICIO

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true the banner is hidden and the nested
		// checks only repeat the same GONE state; when false a banner ad is requested.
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


		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Evaluates to 40, so the timer below runs for 40000 ms.
		duration = Integer.parseInt("40");
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar fills and drains from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Ticks every 100 ms; for example at 25300 ms left the label shows 25 and progress is
		// 25300 / (40 * 10) = 63, so progress falls from 100 at the start to 0 at the end.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
			public void onTick(long leftTimeInMilliseconds) {
				if (!isPaused && !isCanceled) {
					long seconds = leftTimeInMilliseconds / 1000;
					textView.setText(String.valueOf(seconds));
					int progressValue = (int) (leftTimeInMilliseconds / (duration * 10));
					progressBar.setProgress(progressValue);
					timeRemaining = leftTimeInMilliseconds;
				} else {
					// Cancelling from inside the tick stops the countdown without resetting
					// timeRemaining, which still holds the last running value.
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
				//SharedPreference pito
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				//SharedPreference voz
				if (sharedPref.getBoolean("voz", true)) {
					String textPronounceExercise = ejercicioName;
					ttsManager.initQueue(textPronounceExercise);
				}

				progressBar.setProgress(0);

				// The next screen is started before finishAffinity, which then finishes this
				// activity and those below it in the task with the same affinity, so going back
				// cannot return into the sequence.
				Intent proximoEjercicio = new Intent(P8.this, M8.class);
				startActivity(proximoEjercicio);
				overridePendingTransition(0,0);
				finishAffinity();
			}
		};
		countDownTimer.start();

		//Boton Close
		ImageView buttonClose1 = (ImageView) findViewById(R.id.buttonClose);
		buttonClose1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCerrarRutina myDialog = new DialogCerrarRutina(P8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//Boton Share
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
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

		// Continue resumes from timeRemaining; for example a pause at 25300 ms starts a 25300 ms
		// timer, and because progress still divides by duration the bar resumes at 63 rather than
		// refilling.
		ImageView continuar =  findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sharedPref.getBoolean("voz", true)) {

					String textPronounce = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textPronounce);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Create and start a new timer
				if (countDownTimer != null) {
					// Cancelling the old timer first ensures only one timer updates the label and
					// progress bar; pressing continue while running restarts from the last tick.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long remainingTime) {
						if (!isPaused && !isCanceled) {
							long seconds = remainingTime / 1000;
							textView.setText(String.valueOf(seconds));

							int progressValue = (int) (remainingTime / (duration * 10));
							progressBar.setProgress(progressValue);
							timeRemaining = remainingTime;
						} else {
							this.cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String textPronounceExercise = ejercicioName;
							ttsManager.initQueue(textPronounceExercise);
						}

						progressBar.setProgress(0);

						Intent proximoEjercicio = new Intent(P8.this, M8.class);
						startActivity(proximoEjercicio);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				};
				countDownTimer.start();
			}
		});

		//Boton Pausa
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		// Pause does not cancel the timer itself; the next tick sees isPaused and cancels it, so
		// the display can lag by up to one 100 ms tick.
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {

					String textPronounce = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textPronounce);
				}

			}
		});


		//Boton Atras
		ImageView atras = (ImageView) findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled as well keeps the old timer from running on or firing
				// onFinish after this screen leaves.
				isPaused = true;
				isCanceled = true;

				//SharedPreference voz
				if (sharedPref.getBoolean("voz", true)) {
					// Going back announces the previous exercise's name, loaded from R.string.z52
					// in onCreate.
					String textPronounceExercise = ejercicio0Name;
					ttsManager.initQueue(textPronounceExercise);
				}

				Intent prevActivity = new Intent(P8.this, M7.class);
				startActivity(prevActivity);
				overridePendingTransition(0,0);
				// Unlike onFinish, only this activity is finished, so earlier activities in the
				// task remain.
				finish();

			}
		});

		//Boton Siguiente
		ImageView siguiente = (ImageView) findViewById(R.id.right);
		siguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				//SharedPreference voz
				if (sharedPref.getBoolean("voz", true)) {
					String textPronounceExercise = ejercicioName;
					ttsManager.initQueue(textPronounceExercise);
				}

				Intent nextActivity = new Intent(P8.this, M8.class);
				startActivity(nextActivity);
				overridePendingTransition(0,0);
				finish();

			}
		});

		// Interstitial ad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		boolean mIsAdLoaded = mInterstitialAd.isLoaded();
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
		// Runs on every start, including the first one right after onCreate has already started
		// the animation.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running timer is paused and marked for automatic resume; if the user had paused
		// it, it stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Builds and shows the exit confirmation in its constructor, so callers need not keep the
	 * instance. Close and continue only dismiss it and do not clear isPaused, so the timer stays
	 * stopped until the continue button on the screen is tapped.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrarRutina1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir1 = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			//Cerrar Dialog
			buttonCerrarRutina1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			//Cerrar Rutina
			buttonSalir1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//Cerrar Todas Las Activity
					finishAffinity();
					//Abrir Actividad
					Intent activity = new Intent(getApplicationContext(), C5N2E11.class);
					startActivity(activity);

					//if not subscribed show InterstitialAd
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// Stops any tick that might still run from firing onFinish and opening M8
					// after the exit.
					isCanceled = true;
				}
			});

			//Boton Continuar
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the exit confirmation, pausing the GIF and
		// timer while it is open.
		DialogCerrarRutina myDialog = new DialogCerrarRutina(P8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void requestNewInterstitial() {
		// Both the interstitial and banner requests register DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		// The listener callbacks are empty, so loading the banner has no further effect on this
		// screen.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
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
		// Call the 'resume' callback on the AdView. This lets the ad-related operations, such as impressions and clicks,
		// occur while the app is running.
		if (mBottomBanner != null) {
			// For subscribers the banner was hidden and never loaded, but it is still resumed,
			// paused and destroyed here.
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Call the 'pause' callback on the BannerAd to notify the ad that the user's focus has left the app.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Call the 'destroy' callback on the BannerAd to ensure that all resources are properly released.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
