/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and animated
 * GIF, counts down 40 seconds with a text readout and a progress bar, then moves on to the next
 * screen. Every timer shares the isPaused, isCanceled and timeRemaining fields. Buttons and
 * lifecycle callbacks only set the flags, the running timer cancels itself on its next tick, and
 * the continue button builds a new timer from the saved remaining time. Spoken cues and the
 * whistle each depend on a default preference, and ads appear unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
	/**
	 * Default preferences, read for the "voz" switch that gates TTS and the "pito" switch that
	 * gates the whistle; both count as on when the key is absent.
	 */
	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;
	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
	 * into a progress value.
	 */
	private int duration;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
	 */
	private boolean resumeOnStart = false;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	/**
	 * Private file (mode 0 is MODE_PRIVATE) for subscription booleans, kept apart from the default
	 * preferences used for the voice and whistle settings.
	 */
	public static final String PREF_FILE= "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	//Read Preference Value from Key
	public boolean getSubscribeItemValueFromPref(String key){
		// A missing key reads as false, so an unrecorded subscription counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}

	//Save Preference Value From Key
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously; its boolean result is discarded.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	/**
	 * Per-screen exercise data, filled once in onCreate and read later by click handlers and
	 * onCountdownFinish.
	 */
	String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z37);
		ejercicioDesc = getResources().getString(R.string.Desc_z37);
		ejercicioGif = "z37.gif";
		ejercicioVideo = "rOmAC7jScvU";
		ejercicioNext = getResources().getString(R.string.z40);

		ImageView imgCategoria = findViewById(R.id.image);
		imgCategoria.setImageResource(R.drawable.clases_01);
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView)findViewById(R.id.gifImageView);
		byte[] bytes = null;
		try{
			// The whole asset is read into memory and handed to the GIF view; an IOException is
			// swallowed, leaving the view blank while the countdown still runs.
			bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e){
		}

		// Final copies so the anonymous listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView imgEjer1 = findViewById(R.id.ejer11);
		imgEjer1.setImageResource(R.drawable.ic_tool_8);

		LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
		// isPaused is set before leaving, so onStop will not arm resumeOnStart and the countdown
		// stays paused on return until continue is pressed.
		linearInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M11.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}

		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 40 seconds; totalTime below becomes 40 * 1000 = 40000 ms.
		duration = Integer.parseInt("40");

		ImageView imgInfo = findViewById(R.id.buttonInfoClases);
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				final DC1ActM7  dc1actM7 = new DC1ActM7(M11.this);
			}
		});

		mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when it is true the banner is hidden, otherwise it is
		// loaded; the nested biyearly and yearly checks only repeat the hide.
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
				// Cancels any earlier timer so two never tick at once, then resumes from
				// timeRemaining with 100 ms ticks.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long l) {
						// Pausing is lazy: handlers only set flags, and the timer cancels itself
						// here without touching timeRemaining, so the last shown value is kept for
						// resuming.
						if(isPaused || isCanceled){
							cancel();
						} else {
							textView.setText(String.valueOf(l/1000));
							// Maps remaining ms onto 0..100: with duration 40, l = 30000 gives
							// 30000 / 400 = 75, and the full 40000 gives 100.
							int progress = (int) (l/(duration*10));
							progressBar.setProgress(progress);
							timeRemaining = l;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					String str = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(str);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String str = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(str);
				}
				isPaused = true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so a tick still arriving before this activity is gone cancels
				// instead of updating views; the next screen opens with no transition animation.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String str = getResources().getString(R.string.pausa);
					final String str3 = ejercicioName;
					ttsManager.initQueue(str + str3);
				}
				Intent intent = new Intent(M11.this, P11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the left button but opens P12, the screen onCountdownFinish also opens,
				// and announces ejercicioNext.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String str = getResources().getString(R.string.pausa);
					final String str3 = ejercicioNext;
					ttsManager.initQueue(str + str3);
				}
				Intent intent = new Intent(M11.this, P12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		ImageView imgClose = findViewById(R.id.buttonClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the exit confirmation and pauses the countdown; dismissing the dialog
				// without exiting leaves it paused until continue is pressed.
				final DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina (M11.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView imgShare = findViewById(R.id.buttonShare);
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent,"Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar is mirrored and drains from the opposite end as progress
		// falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// TTS is set up here, before any click handler or onCountdownFinish can queue speech.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long totalTime = duration*1000;

		// First run covers the full 40000 ms; later runs come from the continue button.
		countDownTimer = new CountDownTimer(totalTime, 100) {
			@Override
			public void onTick(long l) {
				if(isPaused || isCanceled){
					cancel();
				} else {
					textView.setText(String.valueOf(l / 1000));
					int progress = (int) (l / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = l;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		// Prepare the Interstitial Ad_1
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// Insert the Ad_1 Unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();
		// Prepare an Interstitial Ad_1 Listener
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// Load the Interstitial Ad_1
		requestNewInterstitial();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts on every start; when onStop interrupted a running countdown, a
		// simulated continue tap clears the flags and rebuilds the timer from timeRemaining.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Only a running countdown, neither paused nor canceled, is marked for resume, so a pause
		// by the user survives backgrounding.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back behaves like the close button: confirm dialog plus pause.
		final DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina (M11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation in its constructor; the instance itself keeps no
	 * state.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside touch dismisses it like the close and continue controls, with the
			// countdown still paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView imgCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar= (Button) dialog.findViewById(R.id.buttonContinuar);

			imgCerrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exit returns to C1ActM7 and shows the interstitial only when the monthly
					// flag is false; isCanceled then stops any pending tick before the activity
					// finishes.
					final Intent intent = new Intent(getApplicationContext(),
							C1ActM7.class);
					startActivity(intent);
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			continuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}

	}

	/**
	 * Runs when a timer reaches zero: empties the bar, plays the whistle and speaks the next
	 * exercise as the preferences allow, then replaces this screen with P12 without animation.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}if (sharedPref.getBoolean("voz", true)) {
			String str = getResources().getString(R.string.pausa);
			final String str3 = ejercicioNext;
			ttsManager.initQueue(str + str3);
		}
		startActivity(new Intent(this, P12.class));
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner(){
		// The request registers DEVICE_ID as a test device; the listener callbacks do nothing.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);

		// Set the ad listener.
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
		// Passes the activity's resume, pause and destroy on to the banner ad view.
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) mBottomBanner.pause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) mBottomBanner.destroy();
	}

	/**
	 * Builds a request with the same test device and loads the interstitial; called from onCreate
	 * and again after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);

	}
}
