/*
 * Runs one timed exercise step. It loops a GIF from the app assets, counts down 35 seconds on a
 * text readout and a progress bar, and then moves on to P12. The left arrow goes to P11 and the
 * right arrow goes to P12. Every timer tick checks the shared flags isPaused and isCanceled and
 * cancels its timer when either is set. timeRemaining keeps the last ticked milliseconds so the
 * continue button can build a new timer from that point. The bottom banner is loaded, and the
 * interstitial shown on exit, only when the stored monthly subscription flag is false. The "voz"
 * and "pito" default preferences control the voice prompts and the whistle, and both count as
 * enabled when absent.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

	/**
	 * Added as a test device to both the banner request and the interstitial request.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Private preferences file that holds the subscription flags, kept apart from sharedPref,
	 * which is the default preferences file read for "voz" and "pito".
	 */
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicioName;
	String ejercicioNext;
	String ejercicioDesc;
	String ejercicioGif;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, also used for the progress divisor duration * 10; with 35 the
	 * divisor is 350.
	 */
	private int duration;
	private GifImageView gifImageView;
	/**
	 * Pausing stops the timer and does not suspend it: the next tick that sees this flag cancels
	 * the timer, and continue later builds a new one.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving the step; like isPaused, it makes the next tick cancel the timer, and
	 * onStop skips its resume bookkeeping when either flag is set.
	 */
	private boolean isCanceled = false;
	String ejercicioVideo;
	/**
	 * Updated only by ticks that run while the step is active, so it stays 0 until the first such
	 * tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private InterstitialAd mInterstitialAd;
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so an unknown subscription counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemName) {
		return getPreferenceObject().getBoolean(itemName, false);
	}
	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		// commit() writes synchronously and returns only after the value is stored.
		getPreferenceEditObject().putBoolean(itemName, value).commit();
	}

	/**
	 * Builds the screen and wires every button to the shared flags, then starts the first
	 * 35-second timer and requests an interstitial. Button handlers that use ttsManager only run
	 * after this method returns, by which time ttsManager has been created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno15(M11.this);
			}
		});
		// Fixed content for this step: the name, description, GIF asset and video id go to the
		// detail screen, and the next exercise's name is spoken on leaving.
		ejercicioName = getResources().getString(R.string.z74);
		ejercicioDesc = getResources().getString(R.string.Desc_z74);
		ejercicioGif = "z74.gif";
		ejercicioVideo ="RbeZLKiAk50";
		ejercicioNext = getResources().getString(R.string.z78);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		TextView textHeader = (TextView) findViewById(R.id.titulo);
		textHeader.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStream = null;
		try {
			// Reads the whole asset into memory before handing it to the view; on an IOException
			// no animation is shown and the countdown still runs.
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}
		// Final copies that the anonymous info listener captures.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView icon = (ImageView) findViewById(R.id.ejer11);
		icon.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// isPaused is already true when onStop runs, so coming back from the detail screen
				// does not resume the timer; the user has to press continue.
				isPaused = true;
				Intent intent = new Intent(M11.this, DetailActCls.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",g);
				intent.putExtra("video",v);
				startActivity(intent);
			}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("35");

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden when the monthly flag is true and loaded otherwise; the nested
		// biyearly and yearly checks leave that outcome unchanged.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming always replaces the timer: any old instance is canceled and a new one
				// counts down from timeRemaining.
				gifImageView.startAnimation();

				// Reinicia la pausa y la cancelación al reanudar el temporizador
				isPaused = false;
				isCanceled = false;

				// Obtiene el tiempo restante del último temporizador iniciado
				long remainingTime = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Uses the same tick logic as the first timer built in onCreate, so any change to
				// one should be made to both.
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Integer division floors, so 34,999 ms shows 34.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 35 the divisor is 350, so 35,000 ms gives 100 and
							// 12,250 ms gives 35.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en milisegundos
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();

				// Anuncia la reanudación si está habilitada la opción de voz
				if (sharedPref.getBoolean("voz", true)) {
					String utterance = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(utterance);
				}
			}
		});

		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detiene la animación del GIF
				gifImageView.stopAnimation();

				// Si está habilitada la opción de voz, lee "Pause"
				if (sharedPref.getBoolean("voz", true)) {
					String utterance = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(utterance);
				}

				// Actualiza el estado de pausa
				isPaused = true;
			}
		});

		ImageView buttonLeft = (ImageView)findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activa la pausa del temporizador
				isPaused = true;

				// Activa la cancelación del temporizador
				isCanceled = true;

				// The spoken text is the "pausa" string followed directly by the name, with no
				// separator added between them.
				if (sharedPref.getBoolean("voz", true)) {
					String str1 = getResources().getString(R.string.pausa);
					String str2 = ejercicioName;
					String combinedString = str1 + str2;
					ttsManager.initQueue(combinedString);
				}

				// The flags set above make the next tick cancel this timer, so it does not also
				// finish and start P12. finish() removes this screen, and the zero transition
				// makes the switch instant.
				Intent intent = new Intent(M11.this, P11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Activa la pausa del temporizador
				isPaused = true;

				// Activa la cancelación del temporizador
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String str1 = getResources().getString(R.string.pausa);
					// Says the same announcement that onCountdownFinish makes, so this button acts
					// as finishing the step early.
					String str2 = ejercicioNext;
					String combinedString = str1 + str2;
					ttsManager.initQueue(combinedString);
				}

				Intent intent = new Intent(M11.this, P12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog with its continue or close button does not restart the timer;
				// only the on-screen continue button does.
				new DialogCerrarRutina(M11.this);
				// Detiene la animación del GIF
				gifImageView.stopAnimation();

				// Activa la pausa del temporizador
				isPaused = true;

			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detiene la animación del GIF
				gifImageView.stopAnimation();

				// Activa la pausa del temporizador
				isPaused = true;

				// Sends the store listing address as plain text through the system chooser.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String contentUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				share.putExtra(Intent.EXTRA_TEXT, contentUrl);
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		progressBar = findViewById(R.id.progressBar);
		// Turns the bar by 180 degrees, so it fills from the opposite side.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 × 1000 = 35,000 ms, with ticks every 100 ms.
		final long TIME_COUNTDOWN_IN_MILLIS = duration * 1000;
		countDownTimer = new CountDownTimer(TIME_COUNTDOWN_IN_MILLIS, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Actualiza el tiempo restante en milisegundos
				} else {
					cancel();
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		// Loaded here and reloaded after each close, so the exit dialog has an ad to show.
		mInterstitialAd = new InterstitialAd(getApplicationContext());

		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener() {
			// Runs after the user closes a shown interstitial.
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// After an interrupted countdown this replays a continue click, which rebuilds the timer
		// from timeRemaining and speaks the resume prompt if voice is on.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is marked for resuming; a step the user
		// paused or left stays paused when it comes back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly: it opens the exit dialog and pauses the step, and super is
		// not called.
		new DialogCerrarRutina(M11.this);
		// Detiene la animación del GIF
		gifImageView.stopAnimation();

		// Activa la pausa del temporizador
		isPaused = true;
	}

	// Metodo para realizar cualquier acción cuando el temporizador finalice
	private void onCountdownFinish() {
		// Called from either timer's onFinish; it reads neither flag, so it relies on the ticks
		// having already canceled any paused timer.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String str1 = getResources().getString(R.string.pausa);
			String str2 = ejercicioNext;
			String combinedString = str1 + str2;
			ttsManager.initQueue(combinedString);
		}
		// Crea un Intent para reemplazar la actividad actual por la nueva
		Intent intent = new Intent(this, P12.class);
		startActivity(intent);
		overridePendingTransition(0,0);
		// Finaliza la actividad actual
		finish();
	}


	/*
	 * BANNERS
	 */

	private void setUpBottomBanner() {
		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Marks the test device before the request is built.
		adRequestBuilder.addTestDevice(DEVICE_ID);

		// Start loading the ad.
		mBottomBanner.loadAd(adRequestBuilder.build());

		// Set an AdListener on the AdView to respond to lifecycle events.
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
			// mBottomBanner is set in onCreate even when it is hidden, so a hidden banner still
			// receives these lifecycle calls.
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
	 * Each call loads a new ad into the same InterstitialAd instance.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows the exit confirmation inside its constructor; callers create it only for
	 * that effect.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable, a tap outside the dialog or Back dismisses it the same way as the
			// continue button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting isCanceled below stops this activity's timer so it never reaches
					// onCountdownFinish, and the activity is then finished.
					startActivity(new Intent(getApplicationContext(), C5N1E15.class));

					// show() runs only when the monthly flag is false; the nested reads do not
					// change what happens.
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else{
						mInterstitialAd.show();
					}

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
}
