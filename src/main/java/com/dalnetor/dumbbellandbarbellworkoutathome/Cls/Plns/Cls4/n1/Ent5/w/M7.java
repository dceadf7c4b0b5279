/*
 * Runs one timed exercise step of a workout screen: it shows the exercise title, a looping GIF
 * read from assets, a 40-second countdown as text and a progress bar, and plays spoken and whistle
 * cues. Every countdown timer reads the shared flags isPaused and isCanceled on each tick and
 * stores the remaining milliseconds in timeRemaining. The pause, leave and dialog actions only set
 * those flags, and the continue button builds a fresh timer from timeRemaining. onStop and onStart
 * use the same path so the countdown can resume after the screen is hidden. Finishing or the right
 * arrow opens P8, the left arrow opens P7, and the close dialog returns to C4N1E5. Subscription
 * flags kept in a separate preference file decide whether ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private TextView textView;
	private ProgressBar progressBar;

	private int duration;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; continuing restarts the countdown from
	 * here.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it once and then
	 * clears the flag.
	 */
	private boolean resumeOnStart = false;

	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Subscription flags live in this file, opened with mode 0 (private), apart from the default
	 * preferences that hold the "voz" and "pito" cue settings.
	 */
	private SharedPreferences getPreferenceObject(){
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A key that was never saved reads as false, so the user counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemID) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(itemID, false);
	}

	public void saveSubscribeItemValueToPref(String itemID, boolean isSubscribed) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit writes synchronously, so a later read in the same process sees the new value.
		editor.putBoolean(itemID, isSubscribed).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		//Dialog informativo Equipo
		ImageView buttonInfoEquipment = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoEquipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the GIF and setting isPaused lets the running timer cancel itself on
				// its next tick; only the continue button starts it again.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases4Nivel1Entreno5 dialogInfoClases = new DialogInfoClases4Nivel1Entreno5(M7.this);
			}
		});

		//Id ejercicios
		ejercicioName = getResources().getString(R.string.z102);
		ejercicioDesc = getResources().getString(R.string.Desc_z102);
		ejercicioGif = "z102.gif";
		ejercicioVideo = "qWGC6RQJqGk";
		ejercicioNext = getResources().getString(R.string.z37);

		//Titulo
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_04);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//Gif
		gifImageView = (GifImageView)findViewById(R.id.gifImageView);

		// The whole asset is read into memory for the GIF view; on an IOException the view stays
		// empty and the countdown still runs.
		InputStream stream = null;
		try {
			stream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(stream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		//Dialog informativo
		String title = ejercicioName;
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;

		ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
		ejer7.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(M7.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Parsed as 40, so each set lasts 40 seconds and the progress divisor below is 400.
		duration = Integer.parseInt("40");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Any of the three subscription keys hides the banner; only when all three are false is an
		// ad requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		//Boton Inicio
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes from timeRemaining rather than from the full duration, so a pause keeps
				// the seconds already done.
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				long time = timeRemaining;
				// The old timer is cancelled first so that two timers never tick and write to the
				// same views at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(time, 100) {
					@Override
					public void onTick(long l) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(l / 1000));
							// l / (duration * 10) gives the percentage left, e.g. 20000 ms / 400 =
							// 50, and 40000 ms / 400 = 100.
							int timeProgress = (int) (l / (duration * 10));
							progressBar.setProgress(timeProgress);

							timeRemaining = l;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_weiter);
					// ttsManager is created further down in onCreate, before any click can be
					// dispatched, so it is set here.
					ttsManager.initQueue(texto);
				}
			}
		});

		//Boton Pausar
		ImageView pausar = (ImageView) findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
				isPaused = true;
			}
		});

		//Boton IZQ
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes the running timer cancel on its next tick, so it never
				// reaches onFinish and opens P8 after this screen has moved to P7.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName);
				}

				Intent intent = new Intent(M7.this, P7.class);
				M7.this.startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Boton DER
		ImageView right = (ImageView) findViewById(R.id.right);
		// Goes to the same next screen (P8) as a finished countdown, only earlier.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
				}

				Intent intent = new Intent(M7.this, P8.class);
				M7.this.startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Dialog cerrar
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog also pauses the countdown; choosing to keep going only closes
				// the dialog, and the user must press continue to restart the timer.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		//Boton compartir
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				String appUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, appUrl);
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		//Progressbar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it shrink in the opposite direction as the
		// remaining percentage drops.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);
		ttsManager =  new TTSManager();
		ttsManager.init(this);

		// 40 × 1000 = 40000 ms total, ticking every 100 ms; the first countdown starts as soon as
		// the screen is created.
		long time = duration * 1000;
		countDownTimer = new CountDownTimer(time, 100) {
			@Override
			public void onTick(long l) {
				// Each tick checks the flags and cancels itself, so a pause or leave takes effect
				// on the next tick, within 100 ms.
				if (!isPaused && !isCanceled) {
					// Integer division shows whole seconds, e.g. 39900 ms displays as 39.
					textView.setText(String.valueOf(l / 1000));
					int timeProgress = (int) (l / (duration * 10));
					progressBar.setProgress(timeProgress);

					timeRemaining = l;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		//Espacio en blanco
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
		mInterstitialAd.setAdUnitId(adUnitId);

		// The result of isLoaded is not used; the listener and the load request below do the
		// setup.
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				// A new ad is requested after each close so the interstitial can be shown again
				// later.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		// onStart also runs right after onCreate, when resumeOnStart is still false, so only the
		// GIF starts there.
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler so the resume path matches a user tap, including the
			// spoken cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running is marked for resume; one the user paused stays
		// paused after the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it never closes the screen directly; it opens the exit
		// confirmation and pauses the countdown.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

		gifImageView.stopAnimation();
		isPaused = true;
	}

	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog= new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so a back press or touch outside closes only the dialog and leaves the
			// countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			//Cerrar Dialog
			ImageView buttonCerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			//Salir de la rutina
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity clears this task's activities before the plan screen C4N1E5
					// opens.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C4N1E5.class));

					// Only non-subscribers see the interstitial
					if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
							&& !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						mInterstitialAd.show();
					}
					// Marks the countdown as cancelled so any tick that still arrives stops the
					// timer.
					isCanceled = true;
				}
			});

			//Seguir ejercitadome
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
	 * Runs only when a timer ends without being cancelled by the pause or cancel flags; the bar is
	 * set to 0 because the last tick may report a small value above it.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		// The whistle and voice cues each default to on when their preference key is missing.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String texto = getResources().getString(R.string.pausa);
			// Announces the next exercise's name after the pause text, then moves to P8 without a
			// transition animation and closes this screen.
			ttsManager.initQueue(texto + ejercicioNext);
		}
		Intent intent = new Intent(M7.this, P8.class);
		M7.this.startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device for the ad library.
		final AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(request);
		// Both callbacks are empty, so loading or closing the banner has no effect on the screen.
		mBottomBanner.setAdListener(new AdListener(){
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
		// The banner field is set in onCreate even for subscribers, where it is hidden but never
		// loaded; pause, resume and destroy are passed to it in both cases.
		if (mBottomBanner != null){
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

	//Request de Spazio en Blanco
	private void requestNewInterstitial() {
		// Reloads the one interstitial instance kept in mInterstitialAd, both at startup and after
		// each close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
