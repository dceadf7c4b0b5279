/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and its
 * looping animation, counts down 30 seconds on a text view and a progress bar, then opens M6 and
 * closes the task's activities. The isPaused and isCanceled flags are shared state: the pause,
 * info, share, close, back and navigation handlers set them, and the running timer reads them on
 * every tick and cancels itself. Continuing never restarts the old timer; it builds a new
 * CountDownTimer from timeRemaining. onStop and onStart pair through resumeOnStart so a countdown
 * halted by leaving the screen restarts on return. Stored subscription flags decide whether the
 * banner loads and whether the preloaded interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

	/****************************************************************************
	 SHAREDPREFERENCES
	 shared preferences declare
	 ****************************************************************************/
	private SharedPreferences getPreferenceObject() {
		//mode private, This mode only the calling application can access the prefrences
		return getApplicationContext().getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
	}

	/**
	 * Opens a fresh editor on the same private file that getPreferenceObject reads, so nothing
	 * written here persists until the caller commits.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences.Editor editor;
		editor = getApplicationContext().getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE).edit();
		return editor;
	}

	/**
	 * Private file holding the subscription flags; the whistle and voice toggles live in the
	 * default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/*******************************************************************************/

	public boolean getSubscribeItemValueFromPref(String key) {
		// A key that was never written reads as false, so an unknown subscription counts as not
		// subscribed.
		boolean value = getPreferenceObject().getBoolean(key, false);
		return value;
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns only after the write completes.
		editor.commit();
	}

	//AD

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Default preferences holding the "pito" whistle and "voz" voice toggles; every read here
	 * treats a missing value as on.
	 */
	private SharedPreferences sharedPref;
	private TextView textView;
	/**
	 * Countdown length in seconds; it sizes each timer and also scales every progress value.
	 */
	private int duration;
	private ProgressBar progressBar;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private TTSManager ttsManager = null;
	/**
	 * Either flag makes the running timer cancel on its next tick; isCanceled also marks the
	 * screen as being left, so onStop will not schedule a resume.
	 */
	private boolean isPaused =false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last displayed tick, and the starting length of the timer that
	 * continue builds.
	 */
	private long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when a running countdown was halted, and cleared by onStart when it
	 * resumes.
	 */
	private boolean resumeOnStart = false;

	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;
	/**
	 * ejercicio0Name is announced when moving back to M5; ejercicioName is the title, the detail
	 * text and the name announced when moving forward.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private com.felipecsl.gifimageview.library.GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed portrait keeps a rotation from recreating the activity. A recreated activity would
		// run onCreate again and start the countdown over.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicio0Name = getResources().getString(R.string.est_53);
		ejercicioName = getResources().getString(R.string.est_54);
		ejercicioDesc = getResources().getString(R.string.Desc_est_54);
		// Asset name used both to load the animation below and as an extra for the detail screen.
		ejercicioGif = "est_54.gif";
		ejercicioVideo = "Xwr91DKy9-k";

		ejer8 = findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);
		ejer9 = findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);
		ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be opened or read, the exception is swallowed and the view simply
		// shows no animation; the rest of the screen still works.
		try {
			final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imagen = findViewById(R.id.image);
		imagen.setImageResource(R.drawable.est_clases_11);

		LinearLayout info = findViewById(R.id.info);
		final String title=ejercicioName;
		final String desc=ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;
		// Opening the detail screen pauses the countdown so it does not run out while the
		// description is read.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent intent = new Intent(P6.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		/* AD_BANNER */
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is set the banner is hidden, and otherwise
		// the banner is loaded. The biyearly and yearly checks run only inside that branch.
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


		TextView texto = findViewById(R.id.textPausa);
		texto.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds, here 30.
		duration = Integer.parseInt("30");
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar half a turn draws its fill from the opposite end.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 30 seconds become 30000 ms, reported in steps of 100 ms.
		final long millisInFuture = (duration) * 1000;
		final long countDownInterval = 100;

		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing only sets flags, and the timer cancels itself on its next tick, at most
				// 100 ms later.
				// timeRemaining keeps the last value shown, which continue resumes from.
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 29950 ms shows 29.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps the remaining ms to 0..100: with duration 30 the divisor is 300, so
					// 15000 ms gives 50.
					int pg = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(pg);
					timeRemaining=millisUntilFinished;
				} else {
					cancel();
				}
			}
			@Override
			public void onFinish() {

				// Whistle and voice are on unless the user turned them off; after them, M6 opens
				// with no transition and finishAffinity closes this activity and those below it in
				// the task.
				if (sharedPref.getBoolean("pito", true)) {
					com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}
				progressBar.setProgress(0);

					Intent intent = new Intent(P6.this, M6.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finishAffinity();
			}
		}.start();

		/* Cerrar rutina */
		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens right away, and the countdown stops on its next tick once
				// isPaused is set.
				new DialogCerrarRutina(P6.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		/* Compartir rutina */
		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares the app's store listing as plain text through a system chooser.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		/* Continuar */
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Announces the resume, restarts the animation and clears both flags before the
				// new timer starts, because the new timer checks them on every tick.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The remaining time is captured first, and the old timer is cancelled so that
				// only one timer drives the views.
				long temp = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick logic as the first timer, but progress is still scaled by the full
				// duration: resuming at 12000 ms starts the bar at 40, not 100.
				countDownTimer = new CountDownTimer(temp, countDownInterval) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int pg = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(pg);
							timeRemaining=millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicioName = com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6.this.ejercicioName;
							ttsManager.initQueue(ejercicioName);
						}

						progressBar.setProgress(0);
						// Same hand-off as the first timer's finish: open M6 and clear the task.
						Intent intent = new Intent(P6.this, M6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		/* Pausa*/
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing does not cancel the timer directly; the flag stops it within one tick
				// interval.
				gifImageView.stopAnimation();
				isPaused=true;

				if (sharedPref.getBoolean("voz", true)) {
					String pause=getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		/* Left */
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled as well keeps onStop from scheduling a resume while this
				// screen goes away.
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6.this.ejercicio0Name;
					ttsManager.initQueue(ejercicioName);
				}
				Intent intent = new Intent(P6.this, M5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finish closes only this screen, unlike the end of the countdown, which uses
				// finishAffinity.
				finish();
			}
		});

		/* Right */
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// Ad unit id comes from string resources.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Create ad listener
		mInterstitialAd.setAdListener(new AdListener() {
			// Reloading after each close means a later show has a fresh ad ready.
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		// First load happens at creation so an ad can be ready by the time the user exits.
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the animation each time the screen becomes visible, the first start included.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler, so a resume also clears the flags, announces itself
			// when voice is on and rebuilds the timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was running is marked for resume; one the user had paused stays
		// paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled at once instead of waiting for the next tick, since the
			// screen is no longer visible.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it pauses and asks for confirmation through the dialog.
		new DialogCerrarRutina(P6.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/*Ad Interstitial*/
	private void requestNewInterstitial() {
		// Every request is tagged with the DEVICE_ID test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows the exit confirmation entirely in its constructor; callers never keep the
	 * instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside tap also dismisses it. No dismiss path clears isPaused, so the
			// countdown stays halted until continue is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
				public void onClick(View v) {
					// Exiting opens C12Act, shows the interstitial to users without the monthly
					// flag, and sets isCanceled so onStop does not schedule a resume before this
					// screen finishes.
					Intent i = new Intent(getApplicationContext(), C12Act.class);
					startActivity(i);

					if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
						mInterstitialAd.show();
					}
					isCanceled=true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing alone keeps the countdown paused; resuming still takes the
					// continue button.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/*Ad Banner*/
	private void setUpBottomBanner() {
		AdRequest adBottomRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		// The banner request starts before its listener is attached, and both listener callbacks
		// are empty.
		mBottomBanner.loadAd(adBottomRequest);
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
			// Forwards the activity's resume to the banner.
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			// Forwards the pause to the banner while the screen is not in the foreground.
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			// Releases the banner together with the activity.
			mBottomBanner.destroy();
		}
	}
}
