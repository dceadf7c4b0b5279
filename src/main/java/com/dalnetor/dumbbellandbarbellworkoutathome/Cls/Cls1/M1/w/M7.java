/*
 * A single timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * runs a 40-second countdown, and then moves on to P8. The timer, the pause and continue buttons
 * and the lifecycle callbacks share state through isPaused, isCanceled and timeRemaining. A
 * running timer is never cancelled directly from a button; it cancels itself on its next tick once
 * a flag is set, and continuing builds a new timer from timeRemaining. Voice prompts and the
 * whistle depend on default shared preferences. Ads are shown unless a subscription flag is stored
 * in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Layout, timer and ads are all set up in onCreate, and every button handler is registered there
 * as well.
 */
public class M7 extends AppCompatActivity {

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private GifImageView gifImageView;
	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	private TTSManager ttsManager = null;
	/**
	 * Pausing only sets this flag; the timer's next onTick sees it and cancels itself, so the
	 * displayed time stays frozen at the last tick.
	 */
	private boolean isPaused = false;
	/**
	 * Set whenever the screen is being left (left, right, or exit from the dialog) so that any
	 * timer still running stops at its next tick.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while unpaused; the continue button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Remembers that the timer was running when the activity stopped, so onStart can resume it
	 * automatically.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private InterstitialAd mInterstitialAd;
	/**
	 * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
	 * of which default to true.
	 */
	private SharedPreferences sharedPref;

	/**
	 * Subscription flags live in this private file, separate from the default preferences used for
	 * voice and whistle.
	 */
	public static final String PREF_FILE = "MyPrfDB" ;
	private SharedPreferences getPreferenceObject(){
		return getApplicationContext().getSharedPreferences(PREF_FILE,0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
		return pref.edit();
	}
	/**
	 * Returns false for any key that was never saved, so a device with no stored subscription is
	 * treated as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key){
		return getPreferenceObject().getBoolean(key,false);
	}

	/**
	 * commit() writes synchronously, so the value can be read back right after this call.
	 */
	public void saveSubscribeItemValueToPref(String key,boolean value){
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z34);
		ejercicioDesc = getResources().getString(R.string.Desc_z34);
		ejercicioGif = "z34.gif";
		ejercicioVideo = "3HQdnyGzHEU";
		ejercicioNext = getResources().getString(R.string.z37);

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_01);

		TextView tituloView = findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
		// be opened, the view stays empty and the screen still works.
		final InputStream inputStream;
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Final copies of the exercise fields, so the anonymous click listener below can put them
		// into the detail Intent.
		final String titu = this.ejercicioName;
		final String des = this.ejercicioDesc;
		final String g = this.ejercicioGif;
		final String v = this.ejercicioVideo;

		ImageView imageEquip = findViewById(R.id.ejer7);
		imageEquip.setImageResource(R.drawable.ic_tool_8);

		LinearLayout linearLayout = findViewById(R.id.info);
		// Opening the detail screen pauses the exercise first, so the countdown does not run on
		// while the user reads.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M7.this, DetailActCls.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",g);
				intent.putExtra("video",v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Countdown length in seconds; the tick handlers also use it to scale the progress bar.
		duration = Integer.parseInt("40");

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The DC1ActM1 constructor is called only for its effect, with this activity
				// passed in; no reference to the object is kept.
				new DC1ActM1(M7.this);
			}
		});

		// ADMOB
		mBottomBanner = this.findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true, and the nested biyearly and
		// yearly checks only repeat the same GONE setting. If the monthly flag is false, the
		// banner loads.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}



		final ImageView continuarClase = findViewById(R.id.continuar);
		continuarClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continuing only has an effect after a pause or cancel; returning here keeps a
				// second timer from starting while one is already running.
				if (!isPaused && !isCanceled) {
					return;
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// A fresh timer is needed because the old one cancelled itself; it counts down
				// from the saved remainder rather than from the full duration.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							// This maps the remaining time onto 0 to 100. For example, with
							// duration 40 the divisor is 400, so 20000 ms left gives 50.
							int p = (int)(millisUntilFinished/(duration*10));
							progressBar.setProgress(p);
							timeRemaining = millisUntilFinished;
						}
						else {
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz",true)){
					String ssn = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ssn);
				}
			}
		});

		ImageView pauseClase = findViewById(R.id.pausa);
		pauseClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz",true)){
					String ssn = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(ssn);
				}
				isPaused = true;
			}
		});

		ImageView leftClase = findViewById(R.id.left);
		leftClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so that the running timer stops at its next tick even after
				// finish().
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)){
					String ssn = getResources().getString(R.string.pausa)+ejercicioName;
					ttsManager.initQueue(ssn);
				}
				Intent intent = new Intent(M7.this, P7.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		final ImageView rightClase = findViewById(R.id.right);
		rightClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true)){
					String ssn = getResources().getString(R.string.pausa)+ejercicioNext;
					ttsManager.initQueue(ssn);
				}
				Intent intent = new Intent(M7.this, P8.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor; the countdown is paused behind it.
				new DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				shareIntent.putExtra(Intent.EXTRA_TEXT, Body);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes the shrinking progress value drain from the
		// opposite side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// The text-to-speech manager must exist before any button handler or the timer's finish
		// calls initQueue.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Initial countdown over the full duration; its onTick and onFinish mirror the timer built
		// by the continue button.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText("" + millisUntilFinished / 1000);
					int p = (int)(millisUntilFinished/(duration*10));
					progressBar.setProgress(p);
					timeRemaining = millisUntilFinished;
				}
				else {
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
		mInterstitialAd.setAdListener(new AdListener() {
			// Each time the interstitial closes, another one is requested, so one is ready for the
			// next exit.
			public void onAdClosed(){
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// The flag is cleared before the click is simulated, so the continue handler runs once and
		// finds isPaused already true from onStop.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that is actually running gets marked for resuming; a paused screen stays
		// paused when it comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(M7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached when the countdown ends: it zeroes the bar, plays the optional whistle, announces
	 * the next exercise and replaces this screen with P8, the same target as the right button.
	 */
	private void onCountdownFinish(){
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito",true)){
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz",true)){
			String ssn = getResources().getString(R.string.pausa)+ejercicioNext;
			ttsManager.initQueue(ssn);
		}
		Intent intent = new Intent(M7.this, P8.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}

	private void setUpBottomBanner() {
		// The configured test device is added to both banner and interstitial requests.
		AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(mAdRequest);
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
	 * Loads the interstitial in the background; show() in the exit dialog only displays whatever
	 * has loaded by then.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * A confirmation dialog for leaving the routine: it is built and shown in its constructor, and
	 * it uses the outer activity's state and preferences.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context mContext){

			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView close = dialog.findViewById(R.id.buttonCerrar);
			Button cerrar = dialog.findViewById(R.id.buttonSalir);
			Button okay = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), C1ActM1.class));

					// The interstitial is skipped only when the monthly flag is true; the nested
					// checks do not change that outcome.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}

					// The timer stops at its next tick, and because the activity finishes, the
					// next screen is C1ActM1.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			okay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
