/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 30
 * seconds on a text label and progress bar, and then moves on to P15 after a whistle and a spoken
 * cue. The click handlers, the lifecycle callbacks and each CountDownTimer share isPaused,
 * isCanceled and timeRemaining. Any handler that pauses or leaves the screen sets these flags, and
 * the timer's next tick cancels it. The continue button starts a fresh timer from the saved
 * remaining time. Banner and interstitial ads are shown unless the subscription flag stored under
 * the monthly id is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

	private SharedPreferences sharedPref;
	private int duration;

	private GifImageView gifImageView;
	private AdView mBottomBanner;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private InterstitialAd mInterstitialAd;
	/**
	 * Passed as the test device to both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Created only after the click handlers are registered; the handlers reach it only when
	 * clicked, so it is set by then.
	 */
	private TTSManager ttsManager = null;

	/**
	 * When either flag is true, the running timer calls cancel() on its next tick instead of
	 * updating the views, so setting a flag is how handlers stop the countdown.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;

	/**
	 * Last millisUntilFinished seen by a live tick; the continue button restarts the countdown
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart can resume it.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this file, not in the default
	 * preferences read into sharedPref.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * An id that was never saved reads as false, so an unknown subscription counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String skuID) {
		SharedPreferences pref = getPreferenceObject();
		boolean value = pref.getBoolean(skuID, false);
		return value;
	}

	/**
	 * commit() writes synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String skuID, boolean isSubscribed) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(skuID, isSubscribed);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo =(ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases8Nivel1(M9.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z88);
		ejercicioDesc = getResources().getString(R.string.Desc_z88);
		ejercicioGif = "z88.gif";
		ejercicioVideo = "rOk4p4_Rjdc";
		ejercicioNext = getResources().getString(R.string.z63);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_07);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is swallowed and the view is left without a
		// GIF; the timer still runs.
		try{
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch(IOException ignored){

		}

		// Final copies so the detail-screen listener can capture them as extras.
		final String titulo1 = ejercicioName;
		final String desc1 = ejercicioDesc;
		String gif = ejercicioGif;
		String text5 = ejercicioVideo;

		final ImageView instrucciones = findViewById(R.id.ejer9);
		instrucciones.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout detalles = findViewById(R.id.info);
		detalles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent instruccion = new Intent(M9.this, DetailActCls.class);
				instruccion.putExtra("titulo", titulo1);
				instruccion.putExtra("desc", desc1);
				instruccion.putExtra("gif", gif);
				instruccion.putExtra("video", text5);
				startActivity(instruccion);
			}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Duration in seconds; every timer and progress calculation below derives from it.
		duration = Integer.parseInt("30");

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// The banner is hidden whenever the monthly flag is true, and only a false monthly flag
		// loads it.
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

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// For example, if the screen was paused with 12,300 ms left, a new 12,300 ms timer
				// is created here.
				final long millisInFuture = timeRemaining;
				final long countDownInterval = 100;
				// Cancelling the previous timer first keeps two timers from ticking on the same
				// views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled){
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 30 the divisor is 300, so 15,000 ms left gives
							// progress 50 and 30,000 ms gives 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;}
						else {
							cancel();
						}}
					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// The "voz" setting defaults to true, so spoken cues play unless the user turned
				// them off.
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
				// Only the flag is set here; the timer stops itself on its next tick, and
				// timeRemaining keeps the last ticked value for resuming.
				isPaused = true;
			}
		});

		ImageView leftImage = findViewById(R.id.left);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags makes the running timer cancel on its next tick, so it cannot
				// call onCountdownFinish after this screen has navigated away.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String leftText = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(leftText);
				}
				Intent backtoclass = new Intent(M9.this, P9.class);
				startActivity(backtoclass);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView rightImage = findViewById(R.id.right);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String leftText = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(leftText);
				}
				Intent backtoclass = new Intent(M9.this, P15.class);
				startActivity(backtoclass);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DialogCerrarRutina(M9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent=new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent,"Share with"));

			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees mirrors it, so it shrinks toward the opposite end as
		// progress falls from 100.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 30 × 1000 = 30,000 ms; with a 100 ms interval the label shows whole seconds by integer
		// division, so 29,950 ms displays as 29.
		final long millisInFuture2 = (duration * 1000);
		final long countDownInterval = 100;

		countDownTimer = new CountDownTimer(millisInFuture2, countDownInterval) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// remaining time as a percentage of the full duration
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		this.mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loading a new ad after each close keeps one ready for the next time the exit dialog is
		// confirmed.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The GIF restarts on every start, even when the countdown itself stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// A countdown that was running when the screen left view is paused and flagged to resume.
		// A countdown the user had paused stays paused when the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

    @Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it pauses the exercise and asks through the
		// exit dialog.
		new DialogCerrarRutina(M9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from onFinish of whichever timer reaches zero. It zeroes the bar, plays the whistle
	 * and speaks cues per the "pito" and "voz" settings, then replaces this screen with P15
	 * without a transition animation.
	 */
	private void onCountdownFinish() {  

		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String pause = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(pause);
		}
		Intent forward = new Intent(M9.this, P15.class);
		startActivity(forward);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Ad requests are built with the test device id; the listener's callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest bannerAdRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();

		mBottomBanner.loadAd(bannerAdRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * Builds and shows a title-less, transparent-background dialog as soon as it is constructed.
	 * Callers pause the exercise around it. Dismissing the dialog does not restart the timer; only
	 * the screen's continue button does.
	 */
	private class DialogCerrarRutina{

		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clears this task's activity stack before starting C8ActN1, so the user
					// cannot come back to this exercise.
					finishAffinity();
					Intent s = new Intent(getApplicationContext(),
							C8ActN1.class);
					startActivity(s);

					// The interstitial is shown only when the monthly subscription flag is false.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {
							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the countdown as cancelled so any timer still pending will not advance
					// to the next exercise.
					isCanceled = true;

				}
			});

			continuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	/**
	 * Forwards the activity's resume, pause and destroy callbacks to the banner; the null checks
	 * guard against an uninitialised banner field.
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

	/**
	 * Called once during onCreate and again after every interstitial close, each time with a fresh
	 * request.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
}
