/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an
 * animation read from assets, counts down 40 seconds with a progress bar, then plays optional
 * whistle and speech cues and moves on to M2. Pause, info, share, close and back only set
 * isPaused; the running timer checks that flag on its next tick and cancels itself. The continue
 * button and onStart then build a fresh timer from the saved timeRemaining. Left and right jump
 * straight to M1 or M2, and subscription flags kept in a private preferences file decide whether
 * banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

	/**
	 * Exercise data set in onCreate; ejercicio0Name is spoken when moving back to M1,
	 * ejercicioName when moving on to M2.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;

	private AdView mBottomBanner;

	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds; it is also the divisor base for the progress calculation in
	 * onTick.
	 */
	private int duration;
	private  ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Shared by the timers and every button; either flag makes the active timer cancel itself on
	 * its next tick.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private InterstitialAd mInterstitialAd;
	/**
	 * Last millisUntilFinished seen by a tick; continuing restarts the countdown from this value
	 * rather than from the full duration.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set in onStop when a running countdown was interrupted, so onStart can resume it
	 * automatically.
	 */
	private boolean resumeOnStart = false;
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is MODE_PRIVATE; both helpers open the same PREF_FILE that holds the subscription
	 * flags.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}


	/**
	 * Returns false for any key never saved, so a device with no stored flag is treated as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String issubscribeItem) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(issubscribeItem, false);
	}public void saveSubscribeItemValueToPref(String issubscribeItem, boolean value) {
		// commit writes synchronously, so a following read sees the new value at once.
		getPreferenceEditObject().putBoolean(issubscribeItem, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
		ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		botonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stopping the animation and setting isPaused freezes the screen while the info
				// dialog is open; the user resumes with the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno15(P2.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z63);
		ejercicioName = getResources().getString(R.string.z33);
		ejercicioDesc = getResources().getString(R.string.Desc_z33);
		ejercicioGif = "z33.gif";
		ejercicioVideo = "R4repvKqAmw";
		// Final local copies let the anonymous click listener below capture these values.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;
		TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
		tituloEjercicio.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset can't be read the exception is swallowed, so the view shows no animation
		// but the rest of the screen and the timer still start.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}
		ImageView tipo =(ImageView) findViewById(R.id.ejer2);
		tipo.setImageResource(R.drawable.ic_ejercicios);
		tipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView plan =(ImageView) findViewById(R.id.image);
		plan.setImageResource(R.drawable.clases_05);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(P2.this,DetailActCls.class);
				i.putExtra("titulo", title);
				i.putExtra("desc", description);
				i.putExtra("gif", gifName);
				i.putExtra("video", videoId);
				startActivity(i);
			}});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
		// the other flags hold, and when false the banner is loaded.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}

		//PROGRESS BAR
		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Fixed 40-second countdown, giving 40000 ms below.
		duration = Integer.parseInt("40");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
		progressBar.setRotation (180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long durationInMillis = duration * 1000;

		// Ticks every 100 ms, so a pause or cancel takes effect within one tick interval.
		countDownTimer = new CountDownTimer(durationInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// cancel() stops further ticks and onFinish, leaving timeRemaining at the last
				// value recorded before the pause.
				if (isPaused || isCanceled) {
					cancel();
				}else{
					// Update UI with the remaining time
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Update progress bar
					int progress = (int) (millisUntilFinished / (duration * 10));
					// Progress is the remaining share of the full duration on a 0 to 100 scale:
					// with duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
					// gives 50.
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// Both cue settings default to true when the user never changed them.
				if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
				if (sharedPref.getBoolean("voz",true)) {
					String name = ejercicioName;
					ttsManager.initQueue(name);
				}
				progressBar.setProgress(0);
				Intent i = new Intent(P2.this, M2.class);
				startActivity(i);
				overridePendingTransition (0, 0);
				// finishAffinity closes this activity and those below it in the task, so the next
				// exercise starts with no history behind it.
				finishAffinity();

			}
		}; countDownTimer.start();
		//PROGRESS BAR

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens first; pausing then stops the countdown while the user decides
				// whether to quit.
				new DialogCerrarRutina(P2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a new timer from timeRemaining because a cancelled CountDownTimer cannot
				// be restarted; this handler is also called by onStart to resume after the screen
				// was hidden.
				if (sharedPref.getBoolean("voz",true)) {
					String name = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(name);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long durationInMillis = timeRemaining;

				if (countDownTimer != null) {
					// Cancels any old timer so two countdowns never update the same views.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(durationInMillis, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						}else{
							// Update UI with the remaining time
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Update progress bar
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}
					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String name = ejercicioName;
							ttsManager.initQueue(name);
						}
						progressBar.setProgress(0);
						Intent i = new Intent(P2.this, M2.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Only sets the flag; the timer notices it on its next tick and cancels itself,
				// keeping timeRemaining for resume.
				isPaused = true;
				if (sharedPref.getBoolean("voz",true)) {
					String name = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(name);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags makes the current timer cancel itself, so its onFinish can't
				// also launch M2 after this activity finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String name = ejercicio0Name;
					ttsManager.initQueue(name);
				}
				Intent i = new Intent(P2.this, M1.class);
				startActivity(i);
				overridePendingTransition (0, 0);
				finish();
			}
		});
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping ahead works like the timer finishing, but uses finish() instead of
				// finishAffinity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)) {
					String name = ejercicioName;
					ttsManager.initQueue(name);
				}
				Intent i = new Intent(P2.this, M2.class);
				startActivity(i);
				overridePendingTransition (0, 0);
				finish();
			}
		});

		// The interstitial loads up front so it can be shown when the user quits the routine; the
		// close listener reloads it so a fresh ad is ready for any later show.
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
		// Restarts the animation on every start; on first launch resumeOnStart is false, so the
		// timer started in onCreate is left alone.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Clicking continue reuses its logic to rebuild the timer from timeRemaining and
			// speaks the resume cue if enabled.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for resume; a user pause stays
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
		// Back opens the same quit dialog as the close button instead of leaving immediately.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Building an instance creates and shows the dialog; the object itself is not kept.
	 */
	private class DialogCerrarRutina{
		private DialogCerrarRutina(final Context context){

			final Dialog mDialog = new Dialog(context);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setCancelable(true);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mDialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears the task and opens C5N3E15 before the ad check; the interstitial is
					// shown only when the monthly subscription flag is false.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N3E15.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}

					}else {
						//All InterstitialAd
						mInterstitialAd.show();
					}

					// Marks the countdown cancelled so any pending tick stops it before it can
					// open M2.
					isCanceled = true;
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			mDialog.show();

		}
	}


	private void requestNewInterstitial() {
		// The builder marks DEVICE_ID as a test device before the request is sent.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


	/**
	 * onResume, onPause and onDestroy forward the activity lifecycle to the banner so it pauses,
	 * resumes and releases its resources along with the screen.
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
}
