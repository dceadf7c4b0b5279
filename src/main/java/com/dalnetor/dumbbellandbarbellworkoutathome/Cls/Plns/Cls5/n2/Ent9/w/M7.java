/*
 * An activity that runs one timed exercise in a workout sequence. It shows the exercise's title
 * and an animated GIF loaded from assets, and counts down 40 seconds on a text label and a
 * progress bar. The timer is never paused directly: buttons and lifecycle callbacks set the
 * isPaused and isCanceled flags, the running timer cancels itself on its next tick, and resuming
 * starts a new timer from the saved timeRemaining. When the countdown ends, or the user taps next,
 * the screen opens P8; tapping back opens P7. Voice prompts and a whistle depend on user
 * preferences, and ads are shown only when none of the three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class M7 extends AppCompatActivity {

	/**
	 * Default shared preferences, read for the "voz" (voice prompt) and "pito" (whistle) switches;
	 * both default to true when absent.
	 */
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;
	// Set a variable to determine if it is paused or not
	private boolean isPaused = false;
	/**
	 * Set when the user leaves this exercise, so a live timer cancels itself and onStop does not
	 * schedule a resume.
	 */
	private boolean isCanceled = false;
	// Track the time left, used for pausing/resuming
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart can resume it.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Exercise length in seconds; the progress math divides by duration * 10.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Exercise data for this screen; ejercicioNext names the following exercise in voice prompts.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private GifImageView gifImageView;

	// Build your test ads
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * File holding the subscription flags, separate from the default preferences in sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private com.google.android.gms.ads.AdView mBottomBanner;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	//get shared preference object
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	//get shared preference editor object
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	//get value from Shared Preference
	public boolean getSubscribeItemValueFromPref(String item) {
		// Unknown keys read as false, so no stored value means not subscribed.
		return getPreferenceObject().getBoolean(item, false);
	}

	//save value to Shared Preference
	public void saveSubscribeItemValueToPref(String item, boolean value) {
		// commit writes synchronously, so the value is on disk before this method returns.
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Constructing the dialog shows it; the timer stays paused until the user taps
				// resume.
				new DialogInfoClases5Nivel2Entreno9(M7.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z102);
		ejercicioDesc = getResources().getString(R.string.Desc_z102);
		ejercicioGif = "z102.gif";
		ejercicioVideo = "qWGC6RQJqGk";
		ejercicioNext = getResources().getString(R.string.z37);

		//imagenes en secuencia
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		// Hides sequence views ejer11 to ejer15 in the shared exercise layout.
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		ImageView j = (ImageView) findViewById(R.id.image);
		j.setImageResource(R.drawable.clases_05);

		TextView t = (TextView) findViewById(R.id.titulo);
		t.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStream = null;
		// If the asset cannot be read, the exception is ignored and the screen runs without the
		// animation.
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the anonymous click listener below capture this exercise's values.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		ImageView tool = (ImageView) findViewById(R.id.ejer7);
		tool.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M7.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		// Voice and whistle settings come from the default preferences, not from PREF_FILE.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Timer of 40 seconds
		duration = Integer.parseInt("40");

		// Tell AdMob that we want to load a banner
		mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
		// Each subscription key is checked in turn; any one set to true hides the banner, and only
		// when all three are false is an ad loaded.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
			} else {
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				} else {
					setUpBottomBanner();
				}
			}
		}

		ImageView resume = (ImageView) findViewById(R.id.continuar);
		resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Pausing never cancels a timer directly; the old timer stops itself on its next
				// tick once it sees isPaused. Any timer still live is cancelled here, and a fresh
				// one starts from the last remaining time it recorded.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Whole seconds remaining drive the label, and millis / (duration *
							// 10) gives a percentage: with 40 seconds the divisor is 400, so 20000
							// ms gives 50.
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

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					// ttsManager is created later in onCreate, but click listeners only run after
					// onCreate returns, so it is set by then.
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// The timer is not cancelled here; its next tick sees the flag and cancels itself,
				// with timeRemaining kept from the last unpaused tick.
				isPaused = true;
			}
		});


		ImageView back = (ImageView) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags stop the current timer, so it cannot fire onCountdownFinish after
				// this screen has moved on.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text1 = getResources().getString(R.string.pausa);
					String text2 = ejercicioName;
					ttsManager.initQueue(text1 + text2);
				}
				Intent intent = new Intent(M7.this, P7.class);
				startActivity(intent);
				// A zero animation makes the switch between exercise screens immediate.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text1 = getResources().getString(R.string.pausa);
					String text2 = ejercicioNext;
					ttsManager.initQueue(text1 + text2);
				}
				Intent intent = new Intent(M7.this, P8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Constructing DialogCerrarRutina builds and shows the confirm dialog; pausing at
				// once stops the countdown while it is open.
				new M7.DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain toward the opposite end as progress falls
		// from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// TTS must be initialised before any handler calls initQueue.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Calculate the duration in milliseconds
		long durationInMilliseconds = duration * 1000;

// Create and start the CountDownTimer
		countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Check if it's paused or canceled and disable onTick if so
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					// Update your UI with the countdown value
					timeRemaining = millisUntilFinished;
				} else {
					// If paused or canceled, cancel the timer
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		// Create the InterstitialAd and set the adUnitId
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
		// Defined in res/values/strings.xml
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		// Set an AdListener
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loading a fresh ad on close keeps one ready for the next exit through the
				// dialog.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming goes through the resume button's handler, so it restarts from timeRemaining
			// and gives the same voice prompt.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume; one paused or cancelled by the user stays
		// that way when the activity comes back.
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

	// Call this method when the countdown timer finishes
	private void onCountdownFinish() {
		// Progress is set to 0 directly, because the last tick can come up to 100 ms before the
		// end and leave the bar above zero.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String text1 = getResources().getString(R.string.pausa);
			String text2 = ejercicioNext;
			ttsManager.initQueue(text1 + text2);
		}
		// Finishing the countdown goes on to the same next screen as the next button.
		Intent intent2 = new Intent(M7.this, P8.class);
		startActivity(intent2);
		overridePendingTransition(0, 0);
		finish();

	}

	/**
	 * Create a request and load the bottom banner.
	 * If the request succeeded, the ad is displayed.
	 */
	private void setUpBottomBanner() {
		// Requests carry the DEVICE_ID test device, the same as the interstitial requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return
				// to the app after tapping on an ad.
			}
		});
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The null check guards the lifecycle calls; the banner is found in onCreate even when
		// subscribed users have it hidden.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/**
	 * Called when leaving the activity
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Called when destroying the activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial() {

		// Create and load new ad
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	@SuppressWarnings("all")
	private class DialogCerrarRutina {


		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so the back key or an outside tap dismisses it like continuar, leaving
			// the timer paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Returns to the routine's overview screen; the interstitial is shown only
					// when none of the three subscription flags is set.
					startActivity(new Intent(getApplicationContext(), C5N2E9.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					} else {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
						} else {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							} else {
								mInterstitialAd.show();
							}
						}
					}
					// Stops any timer still alive before finish, so it cannot reach
					// onCountdownFinish and open P8.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only dismisses; the countdown stays paused until the user taps resume.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
