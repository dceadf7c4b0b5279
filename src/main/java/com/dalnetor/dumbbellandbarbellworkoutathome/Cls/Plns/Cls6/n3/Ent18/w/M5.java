/*
 * Runs one timed exercise step: it shows a looping GIF from assets, counts down a fixed number of
 * seconds and then opens the next screen. onCreate wires the buttons, then starts a CountDownTimer
 * whose ticks update the seconds text and a reversed progress bar and record timeRemaining. The
 * pause, info, share and close paths set isPaused, and the next tick cancels the timer; the resume
 * button replaces it with a new timer built from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running timer and resume it later. The banner and interstitial ads are
 * shown only when none of the three subscription flags in the MyPrfDB preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Written on each tick that is not paused or canceled, so it holds the last shown remaining
	 * milliseconds; the resume button uses it as the new timer's length.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, and cleared by onStart when it resumes, so a
	 * step the user paused stays paused after returning.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Length of the step in seconds; it sets the total milliseconds and also scales the progress
	 * value.
	 */
	private int duration;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;

	String ejercicioName;
	String ejercicioNext;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	// getPreference is used for subscription method call.
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the app.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false when the key was never saved, so a device with no stored purchase counts as
	 * not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String KEY_ITEM_PURCHASE) {
		return getPreferenceObject().getBoolean(KEY_ITEM_PURCHASE, false);
	}

	public void saveSubscribeItemValueToPref(String KEY_ITEM_PURCHASE, boolean value) {
		// commit writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(KEY_ITEM_PURCHASE, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView imageButtonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
		imageButtonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses the step; the timer stops on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno18(M5.this);
			}
		});

		ejercicioName =getResources().getString(R.string.z45);
		ejercicioDesc =getResources().getString(R.string.Desc_z45);
		ejercicioGif ="z45.gif";
		ejercicioVideo ="Gd_n6VHpwJQ";

		ejercicioNext =getResources().getString(R.string.z11);

		ImageView image = (ImageView)findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// A failed asset read is ignored, leaving the view without an animation while the rest of
		// the screen and the timer still start.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) { }

		// Final copies so the anonymous click listener below can capture them.
		final String titulo2 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		final ImageView equipamiento = (ImageView)findViewById(R.id.ejer5);
		equipamiento.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout linear = (LinearLayout)findViewById(R.id.info);
			linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
					isPaused = true;
					// The detail screen gets the exercise's title, description, GIF file name and
					// video id as extras.
					Intent i = new Intent(M5.this, DetailActCls.class);
					i.putExtra("titulo", titulo2);
					i.putExtra("desc", desc);
					i.putExtra("gif", gif);
					i.putExtra("video", video);
					startActivity(i);
		}
	});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Parses to 35, so the step lasts 35 seconds.
		duration = Integer.parseInt("35");

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any one of the monthly, biyearly or yearly flags hides the banner; only when all three
		// are false is an ad requested.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
			} else {
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				} else {
					setUpBottomBanner();
				}
			}
		}

		ImageView imageButtonMedia2 = (ImageView) findViewById(R.id.continuar);
		imageButtonMedia2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resuming cancels the paused timer and starts a fresh one from the last saved
				// timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Ticks every 100 ms, so a pause takes effect within about one tick.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The paused flag is checked here, and cancelling stops the timer before
						// timeRemaining is overwritten, keeping the value from the last running
						// tick.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Dividing by duration * 10 turns milliseconds into a percentage: with
							// 35 s, 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference defaults to true, so spoken prompts are on unless the user
				// turned them off.
				if(sharedPref.getBoolean("voz", true)==true) {
					String back = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(back);
				}
			}
		});

		ImageView imageButtonMedia3 = (ImageView) findViewById(R.id.pausa);
		imageButtonMedia3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if(sharedPref.getBoolean("voz", true)==true) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}
		});

		ImageView imageButtonLeft = (ImageView)findViewById(R.id.left);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the timer on its next tick and keeps onStop from arming
				// an automatic resume after leaving.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)==true) {
					String back = getResources().getString(R.string.pausa);
					ttsManager.initQueue(back + ejercicioName);
				}
				// Left opens P5 and right opens P6, the same screen reached when the countdown
				// ends.
				Intent intent = new Intent(M5.this, P5.class);
				startActivity(intent);
				// Zero resources disable the transition animation between steps.
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView imageButtonRight = (ImageView)findViewById(R.id.right);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled=true;
				if(sharedPref.getBoolean("voz", true)==true) {
					String next = getResources().getString(R.string.pausa);
					ttsManager.initQueue(next + ejercicioNext);
				}
				Intent intentn=new Intent(M5.this, P6.class);
				startActivity(intentn);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView imageButtonClose = (ImageView) findViewById(R.id.buttonClose);
		imageButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit dialog and pauses; choosing to continue in the dialog does not
				// clear isPaused, so the resume button restarts the timer.
				new DialogCerrarRutina(M5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
		imageButtonShare.setOnClickListener(new View.OnClickListener() {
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

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain from the opposite side as the progress
		// falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 1000 * 35 gives 35000 ms for the first timer.
		long totalTimeMillis = 1000 * duration;

		countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Each time an interstitial closes, another is requested so one is loaded for the next
		// exit.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	protected void onStart() {
		super.onStart();
		// Restarts the GIF that onStop stopped.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Simulating the resume click builds a new timer from timeRemaining and speaks the
			// resume prompt.
			findViewById(R.id.continuar).performClick();
		}
	}

	protected void onStop() {
		super.onStop();
		// Acts only when the timer is running; a step already paused or canceled is left as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the exit dialog and pauses the step.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Reached when a timer runs to zero; it zeroes the bar, plays a whistle if "pito" is on
	 * (default true), announces the next exercise if voice is on and opens P6.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if(sharedPref.getBoolean("pito", true)==true) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz", true)==true) {
			String back = getResources().getString(R.string.pausa);
			ttsManager.initQueue(back + ejercicioNext);
		}
		Intent intent = new Intent(M5.this, P6.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}

	private void setUpBottomBanner() {
		// The request marks the given device id as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
	 * The banner is paused and resumed with the activity; the null check covers the case where the
	 * view was not found.
	 */
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Constructing an instance builds and shows the exit dialog at once; nothing else holds the
	 * instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close icon and the continue button just dismiss, leaving the step
					// paused.
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the screen of the whole workout before the interstitial is shown over
					// it.
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
					// Subscribers of any plan get no interstitial
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					} else {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
						} else {
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							} else {
								mInterstitialAd.show();
							}
						}
					}
					// Marks the step canceled so the timer stops and onStop does not arm an
					// automatic resume.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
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
	 * Also called after each interstitial closes, so every load uses a fresh request with the same
	 * test device.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
