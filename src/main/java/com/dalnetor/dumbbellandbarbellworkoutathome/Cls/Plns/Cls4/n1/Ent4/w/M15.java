/*
 * Runs one timed exercise screen. It shows the exercise name, an animated GIF read from assets and
 * a 20-second countdown with a progress bar. It has pause, resume and back-step controls, can
 * speak cues aloud, and hides ads for subscribers. Button handlers and the countdown share state:
 * the isPaused and isCanceled flags, which every tick checks, and timeRemaining, which every tick
 * records and resume reads. The back step opens P15, and leaving through the exit dialog opens
 * C4N1E4, where an interstitial may show first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

	/**
	 * Name of the preferences file holding the subscription flags. It is separate from the default
	 * preferences, which hold the "voz" and "pito" settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	// Your device id
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, which also scales the progress value in each tick.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;
	/**
	 * Every tick checks these two flags, and either one being true makes the running timer cancel
	 * itself.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick. The resume button starts a new timer from this value.
	 */
	private long timeRemaining = 0;
	/**
	 * Only the most recent timer is referenced here, because resume replaces it. onDestroy
	 * therefore cancels only that one.
	 */
	private CountDownTimer countDownTimer;
	private GifImageView gifImageView;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	// get subscribe item value from Preference
		public boolean getSubscribeItemValueFromPref(String itemId) {
			return getPreferenceObject().getBoolean(itemId, false);
		}

		// save subscribe value to Preference
		public void saveSubscribeItemValueToPref(String itemId, boolean value) {
			// commit writes synchronously, and its boolean result is ignored here.
			getPreferenceEditObject().putBoolean(itemId, value).commit();
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				// Setting the flag halts the running timer at its next tick, within 100 ms. The
				// remaining time stays in timeRemaining.
				isPaused=true;
				DialogInfoClases4Nivel1Entreno4 info = new DialogInfoClases4Nivel1Entreno4(M15.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z55);
		ejercicioDesc = getResources().getString(R.string.Desc_z55);
		ejercicioGif="z55.gif";
		ejercicioVideo="yadSyxuu0DA";

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		ImageView imageView = (ImageView)findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_04);
		gifImageView = findViewById(R.id.gifImageView);

		try
		{
			// If the asset cannot be read, the IOException is swallowed and the GIF view stays
			// without an animation.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}
		catch (IOException ex) { }

		// Final copies let the anonymous click listener below capture these values.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		LinearLayout button= (LinearLayout) findViewById(R.id.info);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				isPaused=true;
				Intent intent = new Intent(M15.this, DetailActCls.class);
			 	intent.putExtra("titulo", titu);
			 	intent.putExtra("desc", des);
			 	intent.putExtra("gif", g);
			 	intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		ImageView ejer8 = (ImageView)findViewById(R.id.ejer8);
		ejer8.setImageResource(R.drawable.ic_tool_8);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		duration = Integer.parseInt("20");

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		//This will check if the monthly item is purchase
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		}
		//This will check if the BiYearly item is purchase
		else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		}
		//This will check if the Yearly item is purchase
				else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}else{
			setUpBottomBanner();
		}


		((ImageView) findViewById(R.id.continuar))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gifImageView.startAnimation();
						isPaused = false; // Resume the timer
						isCanceled = false;
						// This local copy shadows the field. The new timer starts from the
						// milliseconds left at the last recorded tick.
						long timeRemaining = M15.this.timeRemaining;
						if (countDownTimer != null) {
							// The old timer is cancelled first so two timers cannot tick at once.
							countDownTimer.cancel();
						}
						countDownTimer = new CountDownTimer(timeRemaining, 100) {

							public void onTick(long millisUntilFinished) {
								if (!isPaused && !isCanceled) {
									textView.setText(String
											.valueOf(millisUntilFinished / 1000));

									// For 20 seconds the divisor is 200, so 20000 ms gives 100 and
									// 15000 ms gives 75. The progress falls from 100 toward 0.
									int i = (int) (millisUntilFinished / (duration * 10));
									progressBar.setProgress(i);
									M15.this.timeRemaining = millisUntilFinished;

								} else {
									// The timer stops itself once paused or canceled. Resuming
									// depends on building a fresh timer, not on restarting this
									// one.
									this.cancel(); // Cancel the timer immediately
									return; // Exit the method
								}
							}

							public void onFinish() {
								onCountdownFinish();
							}
						}.start();

						// "voz" defaults to true, so cues are spoken until the setting is stored
						// as false.
						if (sharedPref.getBoolean("voz", true)) {
							String disableButton = getResources()
									.getString(R.string.sn_weiter);
							ttsManager.initQueue(disableButton);
						}
					}
				});

		((ImageView) findViewById(R.id.pausa))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gifImageView.stopAnimation();
						if (sharedPref.getBoolean("voz", true)) {
							String disableButton = getResources().getString(
									R.string.sn_pause);
							ttsManager.initQueue(disableButton);
						}
						isPaused = true;

					}
				});

		((ImageView) findViewById(R.id.left))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Marking the timer canceled makes it stop at its next tick, before this
						// screen moves to P15. Passing 0, 0 removes the transition animation, and
						// finish drops this screen from the back stack.
						isPaused=true;
						isCanceled = true;
						if (sharedPref.getBoolean("voz", true)) {
						String disableButton = getResources().getString(
								R.string.pausa); 
						// Reads the activity field, so the spoken text is the pause string
						// followed directly by the exercise name.
						String ejercicioName = M15.this.ejercicioName;
						ttsManager.initQueue(disableButton + ejercicioName);
						}
						Intent intent2 = new Intent(M15.this, P15.class);
						startActivity(intent2);
						overridePendingTransition(0, 0);
						finish();

					}
				});

		((ImageView) findViewById(R.id.right))
				.setVisibility(View.GONE);
				
		ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The constructor builds and shows the dialog itself, so the object is not kept.
				DialogCerrarRutina pausar = new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused=true;
				
			}
		});

		ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused=true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it fill and drain from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// init TTS manager
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Countdown in millisseconds and interval
		long max = duration * 1000;
		countDownTimer = new CountDownTimer(max, 100) {

			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int i = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(i);
					M15.this.timeRemaining = millisUntilFinished;
				} else {
					this.cancel(); // Cancel the timer immediately
					return; // Exit the method
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		// Create a interstitial ad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.interstitial_ad_unit_id));

		// Check if interstitial ad is loaded
		mInterstitialAd.isLoaded();

		// Set an AdListerner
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
		gifImageView.startAnimation();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();

	}
	
	@Override
	public void onBackPressed() {
				DialogCerrarRutina pausar = new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused=true;


	}

	/**
	 * Exit confirmation dialog. All its work happens in the constructor, which wires the buttons
	 * and then shows the dialog.
	 */
	private class DialogCerrarRutina  {
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A cancelable dialog can be dismissed with back or an outside tap. That leaves the
			// screen paused, because only the resume button restarts the timer.
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close and continue buttons only dismiss the dialog. Neither clears
					// isPaused, so the countdown stays stopped until resume is pressed.
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// C4N1E4 is started before the ad check. The interstitial shows only when none
					// of the three subscription flags is true.
					startActivity(new Intent(getApplicationContext(), C4N1E4.class));
					//for SubsActivity
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

					}else{
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

						}else{
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}else{
								mInterstitialAd.show();
							}
						}
					}
					// Marking the timer canceled stops any timer still running before the activity
					// finishes.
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

	// Called when count finish
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
		String disableButton = getResources().getString(R.string.end);
		ttsManager.initQueue(disableButton);
		}

	}

	private void requestNewInterstitial() {
		// Every interstitial request registers the DEVICE_ID test device.
		AdRequest adRequest2 = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest2);
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID).build();
		// The banner is loaded before its listener is attached. Both listener callbacks are empty.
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

	@Override
	public void onResume() {
		super.onResume();
		// mBottomBanner is assigned in onCreate even for subscribers, whose banner is only hidden,
		// so it is paused and resumed with the activity either way.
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

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// countDownTimer is set in onCreate, so it is non-null here. Only the latest timer is
		// cancelled.
		countDownTimer.cancel();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}

	}
}
