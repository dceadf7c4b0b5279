/*
 * Runs one timed exercise step as an activity: it shows the exercise name and GIF and counts down
 * 35 seconds, then whistles or speaks according to the default preferences "pito" and "voz" and
 * moves on to M10. Countdown state is shared through isPaused, isCanceled and timeRemaining. Ticks
 * cancel the running timer once either flag is set, and the continue button builds a fresh timer
 * from timeRemaining. onStop and onStart pause and later resume a running countdown. Subscription
 * flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity{

	/**
	 * This private file holds only the subscription flags; the sound and voice switches are read
	 * from the default shared preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * This is the name spoken by the left button.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	/**
	 * Every banner and interstitial request registers this value as a test device.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * The countdown length in seconds, which also serves as the base for the progress formula.
	 */
	private int duration;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private InterstitialAd mInterstitialAd;
	private TTSManager ttsManager = null;
	/**
	 * Set by every action that stops the display. The tick handler reads it and cancels the timer,
	 * so a pause takes effect within about one 100 ms tick.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another step or exiting. Like isPaused it stops ticks, and it also
	 * keeps onStop from arming an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * The remaining milliseconds seen by the last tick. It stays 0 until the first tick and is the
	 * starting point for every resume.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only after onStop has interrupted a running countdown; onStart consumes it.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A flag that was never saved reads as false, which counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemName){
		return getPreferenceObject().getBoolean(itemName, false);
	}

	public void saveSubscribeItemValueToPref(String item, boolean value) {
		// commit() writes synchronously; its boolean result is ignored.
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView infoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases);
		infoClasesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the exercise list and pauses the countdown. Closing the dialog does not
				// resume it; the continue button must be pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno1(P10.this);
			}
		});

		ejercicio0Name= getResources().getString(R.string.z32);
		ejercicioName= getResources().getString(R.string.z64);
		ejercicioDesc= getResources().getString(R.string.Desc_z64);
		ejercicioGif = "z64.gif";
		ejercicioVideo = "kJTcAzsC1Go";

		final TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// If the asset cannot be read, the view keeps no animation, but the later start and
			// stop calls on it still run.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		ImageView imagenselected = (ImageView) findViewById(R.id.ejer10);
		imagenselected.setImageResource(R.drawable.ic_ejercicios) ;
		// SRC_IN tints the icon fully red to mark this step's slot (ejer10) in the progress strip.
		imagenselected.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView foto = (ImageView) findViewById(R.id.image);
		foto.setImageResource(R.drawable.clases_05) ;

		// These final copies are what the anonymous click listener captures for the detail screen
		// extras.
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifFile =ejercicioGif ;
		final String videoId = ejercicioVideo;
		LinearLayout infoLin = (LinearLayout) findViewById(R.id.info);
		infoLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P10.this, DetailActCls.class);
				intent.putExtra("titulo",titulo2);
				intent.putExtra("desc",desc);
				intent.putExtra("gif",gifFile);
				intent.putExtra("video",videoId);
				startActivity(intent);
			}
		});

		// Bottom Baner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner is hidden only when the monthly flag is set; in every other case an ad is
		// loaded.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// 35 seconds becomes 35000 ms below.
		duration = Integer.parseInt("35");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The rotation mirrors the bar so it drains in the opposite direction.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long milliSecondsInFuture = duration * 1000;

		countDownTimer = new CountDownTimer(milliSecondsInFuture, 100) {
			@Override
			public void onTick(long millisRemaining) {

				// The timer cancels itself from inside its own tick, which is how the flags stop
				// it without holding a reference.
				if(isPaused || isCanceled){
					this.cancel();
				}else {
					// Integer division shows whole seconds; 34999 ms displays as 34.
					textView.setText(String.valueOf(millisRemaining / 1000));
					// For example, 35000 / (35 * 10) = 100 at the start and 17500 / 350 = 50
					// halfway, so progress falls from 100 toward 0.
					int progress = (int) (millisRemaining / (duration * 10));
					progressBar.setProgress(progress);

					timeRemaining = millisRemaining;
				}
			}

			@Override
			public void onFinish() {

				// Both settings default to true when they were never stored.
				if (sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					String nextExercise = ejercicioName;
					ttsManager.initQueue(nextExercise);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task, and the
				// zero transition hides the switch.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm dialog only pauses; dismissing it leaves the countdown stopped.
				new P10.DialogCerrarRutina(P10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown is paused first so it cannot expire while the share chooser is
				// open.
				gifImageView.stopAnimation();
				isPaused = true;

				Intent myIntent = new Intent(Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				String shareSub = "Share with";
				myIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
				startActivity(Intent.createChooser(myIntent, shareSub));
			}
		});

		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sharedPref.getBoolean("voz", true)){
					String slowSpeedText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(slowSpeedText);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// For example, pausing at 20400 ms starts a new 20400 ms timer that shows 20 with
				// progress 20400 / 350 = 58.
				long millisInFuture = timeRemaining;

				// The old timer is cancelled before it is replaced, so only one timer drives the
				// views at a time.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (isPaused || isCanceled) {
							this.cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress still uses the full duration, so the bar continues from
							// where it stopped instead of restarting at 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
							if (sharedPref.getBoolean("pito", true)){
								SoundPool.playWhistle(getApplicationContext());
							}
							if (sharedPref.getBoolean("voz", true)) {
								String nextExercise = ejercicioName;
								ttsManager.initQueue(nextExercise);
							}
						progressBar.setProgress(0);

						Intent intent = new Intent(P10.this, M10.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The timer is not cancelled here; the next tick sees the flag and cancels itself.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String slowSpeedText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(slowSpeedText);
				}
			}

		});

		ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags stops the current timer and keeps onStop from arming a resume
				// while this activity leaves.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					// The previous exercise's name is announced when going back.
					String nextExercise = ejercicio0Name;
					ttsManager.initQueue(nextExercise);
				}

				Intent intent = new Intent(P10.this, M9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finish() closes only this activity, unlike the finishAffinity that runs when the
				// timer expires.
				finish();
			}
		});

		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String nextExercise = ejercicioName;
					ttsManager.initQueue(nextExercise);
				}

				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// A new interstitial is requested after each one closes, so a later exit has one ready to
		// show.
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
		// The animation restarts on every start, including the first one after onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// performClick reuses the continue logic, including the spoken resume phrase when
			// voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was still running is resumed automatically; one the user paused
		// stays paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit confirmation instead of finishing the activity.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner(){
		AdRequest bottomBannerRequest;
		bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(bottomBannerRequest);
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
		// The null checks cover lifecycle calls that reach these methods before the banner view is
		// assigned.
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
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * As an inner class it calls the activity's finishAffinity, startActivity and preference
	 * helpers directly.
	 */
	private class DialogCerrarRutina{
		private DialogCerrarRutina (Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is cleared and C5N3E1 started before the interstitial check, so the
					// ad shows over the new screen.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N3E1.class));

					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					}else{
						// Only users without the monthly flag see the interstitial on exit.
						mInterstitialAd.show();
					}
					// Setting this flag keeps onStop from arming an automatic resume as the
					// activity goes away.
					isCanceled = true;
				}
			});

			btnContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This only dismisses the dialog; isPaused stays true until the continue
					// button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
