/*
 * Runs one timed exercise screen: it shows a looping exercise animation and a 35-second countdown
 * with a seconds label and progress bar, and can announce steps by speech and play a whistle. When
 * the countdown ends or the right arrow is tapped it opens Pause_10, and the left arrow opens
 * Pause_9; each closes this screen. Pausing works through the shared isPaused and isCanceled
 * flags, which each timer tick checks, and timeRemaining, which the continue button uses to start
 * a fresh timer. Flags saved in a private preference file decide whether the banner and
 * interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

	private GifImageView gifImageView;
	/**
	 * Created near the end of onCreate; click handlers that speak can only run after onCreate
	 * returns, so it is set by then.
	 */
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last running tick; the continue button starts its new countdown
	 * from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the countdown was running, so that onStart restarts it by clicking the
	 * continue button.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Countdown length in seconds; also the divisor that scales remaining time to the progress
	 * bar's 0 to 100 range.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	//INICIO IAPP
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	//FIN	IAPP

	//INICIO IAPP
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		SharedPreferences pref = getPreferenceObject();
		// An unknown key reads as false, i.e. not subscribed.
		return pref.getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit() writes synchronously, so the flag is on disk when this returns.
		editor.putBoolean(key, value).commit();
	}
	//FIN	IAPP

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicioName = getResources().getString(R.string.barra_m3_10);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_10);
		ejercicioGif = "barra_m3_10.gif";
		ejercicioVideo = "E3_Kr-3FZwE";
		ejercicioNext = getResources().getString(R.string.barra_m3_15);

		ImageView ind = findViewById(R.id.image);
		ind.setImageResource(R.drawable.clases_b_09);

		TextView tex = findViewById(R.id.titulo);
		tex.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		try {
			// The whole GIF asset is read into memory; if it can't be opened the view stays empty
			// and setup goes on.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView signimageView = findViewById(R.id.ejer9);
		signimageView.setImageResource(R.drawable.ic_tool_8);
		LinearLayout linearLayout = findViewById(R.id.info);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Pauses the countdown before opening the detail screen, which gets the title,
				// description, GIF file name and video id as extras.
				Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String value = "35";
		// 35 seconds; the first timer runs for 35 * 1000 = 35000 ms.
		duration = Integer.parseInt(value);

		ImageView buttonInfoClases5 = findViewById(R.id.buttonInfoClases);
		buttonInfoClases5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Creating the dialog object is enough; the countdown is left paused.
				DialogInfoClase9Entreno10 dialogInfoClase9Entreno10 = new DialogInfoClase9Entreno10(MainActivity9.this);
			}
		});

/*INICIO IAPP*/		//Banner Publicidad inferior
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
		// ad request is made for it.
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
/*FIN		IAPP*/

		ImageView buttonContinuar2 = findViewById(R.id.continuar);
		buttonContinuar2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both flags first, because the new timer's ticks cancel themselves while
				// either one is set.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resume from the time left when the previous countdown stopped
				if (countDownTimer != null) {
					// Stops any earlier timer so two timers never update the same views.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps remaining ms to 0 to 100: with duration 35 the divisor is 350,
							// so 35000 ms gives 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10L));
							progressBar.setProgress(progress);
							MainActivity9.this.timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// The "voz" setting turns speech on or off and counts as on when it was never
				// saved.
				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(introText);
				}
			}
		});

		ImageView buttonPausa2 = findViewById(R.id.pausa);
		buttonPausa2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(introText);
				}
				// The timer stops at its next tick, within 100 ms; timeRemaining keeps the last
				// running value for the continue button.
				isPaused = true;
			}
		});

		ImageView buttonIzquierda2 = findViewById(R.id.left);
		buttonIzquierda2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled as well stops onStop from marking the countdown for resume
				// while this screen goes away.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.pausa);
					// Speaks the pause text followed by this exercise's name, since the left arrow
					// leads to Pause_9.
					introText = introText + ejercicioName;
					ttsManager.initQueue(introText);
				}

				Intent intent = new Intent(MainActivity9.this, Pause_9.class);
				startActivity(intent);
				// Zero animations make the switch to the pause screen instant; finish() removes
				// this screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonDerecha2 = findViewById(R.id.right);
		buttonDerecha2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String introText = getResources().getString(R.string.pausa);
					// Unlike the left arrow, announces the next exercise, matching what happens
					// when the countdown ends.
					introText = introText + ejercicioNext;
					ttsManager.initQueue(introText);
				}
				Intent intent = new Intent(MainActivity9.this, Pause_10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the exit dialog; its continue button just dismisses it, so the
				// countdown resumes only through the screen's continue button.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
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

		progressBar = findViewById(R.id.progressBar);
		// Rotated half a turn so the bar, which shrinks as time runs out, is drawn mirrored.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
		ttsManager.init(this);

		// Initial countdown with 100 ms ticks; each running tick updates the label, the bar and
		// timeRemaining.
		countDownTimer = new CountDownTimer(duration * 1000L, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10L));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// Reached only when the timer runs out without being canceled by a pause.
				onCountdownFinish();
			}
		}.start();

/*INICIO IAPP*/		//Fullscreen Publicidad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loads a new ad after each one is closed, so the next show() has one ready.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
/*FIN		IAPP*/

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the screen becomes visible, including after the detail screen.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler so resuming after the app comes back follows the same
			// path as a manual resume.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume; one the user paused stays paused on
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog instead of leaving right away, and pauses the countdown
		// meanwhile.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows a title-less exit dialog when constructed; no reference to it needs to be
	 * kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context mContext) {
			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside or pressing back dismisses the dialog and leaves the countdown
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the workout screen before finishing this one, so the user lands there
					// after exiting.
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));
/*INICIO IAPP*/
						if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					} else {
						// Shown only when the monthly subscription flag is false.
						mInterstitialAd.show();
					}
/*FIN		IAPP*/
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

	private void onCountdownFinish() {
		// Empties the bar, since the last tick may have left a small value.
		progressBar.setProgress(0);
		// The "pito" setting controls the whistle and counts as on when never saved.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String introText = getResources().getString(R.string.pausa);
			introText = introText + ejercicioNext;
			ttsManager.initQueue(introText);
		}

		// Same target as the right arrow: the pause screen before the next exercise.
		Intent intent = new Intent(MainActivity9.this, Pause_10.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

/*INICIO IAPP*/	//Banner Publicidad inferior
	private void setUpBottomBanner() {
		// The fixed device id marks requests from that device as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			public void onAdClosed() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the banner so it pauses, resumes and is released with
		// the screen.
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
/*FIN		IAPP*/

/*INICIO IAPP*/	//Fullscreen Publicidad
	private void requestNewInterstitial() {
		// Called once at setup and again after each interstitial closes.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
/*FIN		IAPP*/
}
