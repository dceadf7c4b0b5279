/*
 * Runs one timed exercise step of a workout routine. It shows the exercise name and a GIF loaded
 * from assets, counts down 40 seconds with a text readout and a progress bar, and then moves on to
 * the next step screen. Pausing works by setting isPaused or isCanceled, which makes the next
 * timer tick cancel the timer while timeRemaining keeps the last value; the continue button then
 * builds a fresh timer from that value. onStop and onStart share resumeOnStart to pause and resume
 * a running countdown when the activity leaves and returns to the foreground. Voice cues and a
 * whistle depend on the default preferences "voz" and "pito", while subscription flags in a
 * private preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

	/**
	 * Name of the preference file (mode 0 is MODE_PRIVATE) holding subscription flags, kept apart
	 * from the default preferences used for the sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * A missing key reads as false, so a user with no stored flag counts as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously before returning, unlike apply().
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
    private TTSManager ttsManager = null;
	/**
	 * Set by pause, info, share, close and back; the next onTick sees it and cancels the timer
	 * instead of updating the display.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving this step for another screen, so a still-running timer stops on its next
	 * tick.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last displayed tick; the continue button restarts from here, so
	 * a resume can replay up to one 100 ms interval.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop interrupted a running countdown; onStart then resumes it by clicking
	 * continue.
	 */
	private boolean resumeOnStart = false;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	/** Duration of wait **/
	private int duration;
	private AdView mBottomBanner;

	private InterstitialAd mInterstitialAd;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Name, description, asset GIF file, video id and next-step name for this step; the names
		// also feed the spoken cues for moving back or forward.
		ejercicioName = getResources().getString(R.string.z41);
		ejercicioDesc = getResources().getString(R.string.Desc_z41);
		ejercicioGif = "z41.gif";
		ejercicioVideo = "dfI5p6mjDFo";
		ejercicioNext = getResources().getString(R.string.z42);

		ImageView img_maquina = (ImageView) findViewById(R.id.image);
		img_maquina.setImageResource(R.drawable.clases_20);
		TextView title_txt = (TextView) findViewById(R.id.titulo);
		title_txt.setText(ejercicioName);

		// Getting reference to the ImageView
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Loading bytes from asset
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			// Setting the source bytes
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer = (ImageView) findViewById(R.id.ejer9);
		ejer.setImageResource(R.drawable.ic_tool_8);

		// Info button
		LinearLayout info_button = (LinearLayout) findViewById(R.id.info);
		info_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Opens the detail screen with this exercise's data as extras; isPaused stays true
				// on return, so the user must press continue.
				Intent i = new Intent(M9.this, DetailActCls.class);
				i.putExtra("titulo", titulo);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Step length in seconds, used both for the timer length and as the base of the progress
		// divisor.
		duration = Integer.parseInt("40");

		ImageView btn_info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
		btn_info_clases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases20NoEquip(M9.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides between hiding the banner and loading it; the nested
		// checks set the same GONE state again.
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

		// "Continue" button
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Start countdown again from where it left off
				final long remaining = timeRemaining;
				final long interval = 100; // Update interval in milliseconds
				// Cancelling any previous timer keeps two timers from ticking and writing to the
				// views at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remaining, interval) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							// Same tick logic as the first timer built at the end of onCreate.
							long seconds = millisUntilFinished / 1000;
							// Update text view with seconds remaining
							textView.setText(String.valueOf(seconds));
							// Calculate progress percentage
							int progress = (int) ((millisUntilFinished / (duration * 10)));
							// Update progress bar with progress percentage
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

				// Voice prompts default to on when the "voz" key has never been set.
				if (sharedPref.getBoolean("voz", true) == true) {
					String menEn = getResources().getString(R.string.sn_weiter);
					String menSpeech = menEn;
					ttsManager.initQueue(menSpeech);
				}

			}
		});

		// "Pause" button
		ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
		btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true) == true) {
					String menEn = getResources().getString(R.string.sn_pause);
					String menSpeech = menEn;
					ttsManager.initQueue(menSpeech);
				}
				// Pause the countdown timer
				isPaused = true;
			}
		});

		// left button
		ImageView btn_left = (ImageView) findViewById(R.id.left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags stop the current timer on its next tick before this screen is
				// replaced by the previous step.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true) == true) {
					String menEn = getResources().getString(R.string.pausa);
					String menSpeech = menEn + ejercicioName;
					ttsManager.initQueue(menSpeech);
				}
				Intent intent = new Intent(M9.this, P9.class);
				startActivity(intent);
				// Zero animations make the swap between step screens instant.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// right button
		ImageView btn_right = (ImageView) findViewById(R.id.right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true) == true) {
					String menEn = getResources().getString(R.string.pausa);
					String menSpeech = menEn + ejercicioNext;
					ttsManager.initQueue(menSpeech);
				}
				// Skipping forward opens the same next-step screen that the timer reaches when it
				// finishes.
				Intent intent = new Intent(M9.this, P10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Close button
		ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the dialog pauses the countdown; dismissing it does not resume it.
				new DialogCerrarRutina(M9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Share button
		ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				// Try to invoke the intent.
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated half a turn, so the bar is drawn mirrored while its value falls toward 0.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		
		// Created before the timer starts, and before any click can be handled, so every callback
		// that speaks finds it set.
		ttsManager = new TTSManager();
        ttsManager.init(this);

		// Create a new instance of CountDownTimer
		final long millisInFuture = duration * 1000; // Convert seconds to milliseconds;
		final long interval = 100; // Update interval in milliseconds

		countDownTimer = new CountDownTimer(millisInFuture, interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// With duration 40 the divisor is 400, so 40000 ms left gives progress 100 and
					// 10000 ms gives 25; the bar counts down from 100 toward 0.
					long seconds = millisUntilFinished / 1000;
					// Update text view with seconds remaining
					textView.setText(String.valueOf(seconds));
					// Calculate progress percentage
					int progress = (int) ((millisUntilFinished / (duration * 10)));
					// Update progress bar with progress percentage
					progressBar.setProgress(progress);

					timeRemaining = millisUntilFinished;
				} else {
					// Cancelling here is how a pause takes effect; timeRemaining keeps the value
					// from the previous tick.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		// Start the countdown timer
		countDownTimer.start();

		// The interstitial is shown only from the close dialog's exit button, and a new one loads
		// after each close.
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
		// The GIF restarts on every return to the foreground, even while the countdown stays
		// paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue button's listener to build a new timer from timeRemaining and
			// speak the resume cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for automatic resume; one the user
		// paused stays paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it opens the confirm dialog and pauses.
		new DialogCerrarRutina(M9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	private void onCountdownFinish() {
		// Plays the whistle if "pito" is on and announces the next exercise if "voz" is on, then
		// replaces this screen with the next step.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true) == true) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true) == true) {
			String menEn = getResources().getString(R.string.pausa);
			String menSpeech = menEn + ejercicioNext;
			ttsManager.initQueue(menSpeech);
		}
		Intent intent = new Intent(M9.this, P10.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Confirmation dialog that is built and shown by its constructor; callers only create an
	 * instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background leaves only the layout's own drawn shape visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			btn_cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btn_salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit returns to the routine screen and, without the monthly flag, shows the
					// interstitial over it.
					Intent intent = new Intent(getApplicationContext(), Cl20Act.class);
					startActivity(intent);

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Cancel the countdown timer
					isCanceled = true;
					dialog.dismiss();
					// With isCanceled set and isPaused already true, onStop will not mark the
					// countdown for resumption.
					finish();
				}
			});

			btn_continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses the dialog; the countdown stays paused until the screen's
					// continue button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private void setUpBottomBanner() {
		// Each request registers DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		// Both callbacks are empty, so load and close events change nothing here.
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
		// Forwards resume, pause and destroy to the banner so it follows the activity lifecycle.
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
	 * Called once in onCreate and again after every interstitial close, so a fresh ad is requested
	 * for the next exit.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
