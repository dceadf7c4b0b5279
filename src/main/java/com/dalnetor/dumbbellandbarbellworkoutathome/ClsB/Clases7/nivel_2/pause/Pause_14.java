/*
 * Runs a 10-second countdown screen that shows the next exercise's title and animated GIF, then
 * moves to MainActivity14. The countdown is a chain of CountDownTimer objects: each tick checks
 * the shared isPaused and isCanceled flags and cancels itself when either is set, leaving
 * timeRemaining as the point to restart from. The pause, info, share and close actions only set
 * isPaused; the continue control builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and resume a running countdown. Subscription flags read from a private
 * preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds, set to 10 in onCreate; it is the basis for both the timer
	 * length and the progress scale.
	 */
	private int duration;
	private SharedPreferences sharedPref;

	private GifImageView gifImageView;
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	//TTS object
	private TTSManager ttsManager = null;
	//timer
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that was not paused; the continue handler starts its new
	 * timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a countdown that was still running, so that onStart
	 * resumes that countdown and no other.
	 */
	private boolean resumeOnStart = false;

	//interstitial and banner
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	
	//Shared preference
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Reads the app's private "MyPrfDB" file (mode 0 is private). Subscription flags live there,
	 * apart from the default preferences that hold the whistle and voice settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	//retrieving booleans
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	//saving booleans
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes to disk synchronously before returning.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixing portrait keeps the activity from being recreated on rotation, which would rebuild
		// and restart the countdown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_superset);

		Resources res = getResources();

		// Name of the previous exercise; the back arrow speaks it while returning to
		// MainActivity13.
		ejercicio0Name = res.getString(R.string.barra_m6_8);

		ejercicioName = res.getString(R.string.barra_m6_6);
		ejercicioDesc = res.getString(R.string.Desc_barra_m6_6);
		// The GIF file name is an asset path; the same value is passed on to DetailActCls.
		ejercicioGif = "barra_m6_6.gif";
		ejercicioVideo = "k17nuDRp2l0";

		TextView txtTitulo = (TextView) findViewById(R.id.titulo);
		txtTitulo.setText(ejercicioName);

		//Gif animation
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be opened, the failure is ignored and the view stays without
		// animation, while the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignore) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer14);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_07);

		//Data passed to DetailActCls
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		// Opening the detail screen sets isPaused first. When this activity then stops, onStop
		// sees the flag and does not set resumeOnStart, so the countdown stays paused after
		// returning.
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_14.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);

			}
		});

		//bottom banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Any one of the three subscription flags being true hides the banner; only when all three
		// are false is a banner ad requested.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		}else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
			mBottomBanner.setVisibility(View.GONE);
		}else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
			mBottomBanner.setVisibility(View.GONE);
		}else {
			setUpBottomBanner();
		}

		// textPausa keeps the "get ready" label. The same field is then pointed at the timer view,
		// which is the one the ticks update.
		textView = (TextView) findViewById(R.id.textPausa);
		textView.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// 10 seconds gives millisInFuture = 10000, so a full bar reads 10000 / (10 * 10) = 100 and
		// falls to 0 at the end.
		duration = Integer.parseInt("10");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turning the bar 180 degrees makes it shrink from the opposite side as progress drops.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

	/* add textToSpeech
	* */
		ttsManager = new TTSManager();
		// The TTS engine is set up here, before any timer callback or button queues speech on it.
		ttsManager.init(this);

		long millisInFuture = (duration * 1000);

	/*buttonInfoClases onclick
		 * */
		ImageView infoDialog = (ImageView) findViewById(R.id.buttonInfoClases);
		infoDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoSuperSet(Pause_14.this);

			}
		});

	/*
	Timer clases
	 */
		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing takes effect at the next tick, at most 100 ms later. That tick cancels
				// the timer without updating timeRemaining, so the resume point is the last tick
				// shown.
				if (isPaused || isCanceled) {
					//If the user request cancel
					cancel();
				} else {
					//Display the remaining time
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Worked example: with 5000 ms left, the text shows 5000 / 1000 = 5 and the
					// progress is 5000 / 100 = 50. At 9999 ms the integer division shows 9.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// "pito" (whistle) and "voz" (voice) are read from the default shared preferences.
				// Both default to true when never set.
				boolean playWhistle = sharedPref.getBoolean("pito", true);
				if (playWhistle) {
					//Play when time up
					SoundPool.playWhistle(getApplicationContext());
				}
				//Read text to speech
				boolean playVoice = sharedPref.getBoolean("voz", true);
				if (playVoice) {
					String str = ejercicioName;
					ttsManager.initQueue(str);
				}
				//Cycle is done...
				progressBar.setProgress(0);
				//Go to next cycle
				Intent int2 = new Intent(Pause_14.this, MainActivity14.class);
				startActivity(int2);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the same task, so
				// going back from MainActivity14 does not return to this countdown.
				finishAffinity();
			}
		}.start();

		//Close routine dialog
		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Building DialogCerrarRutina shows the dialog right away; the instance itself is
				// not used afterwards.
				DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_14.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

	/*ImageView share
	 */
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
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

	/* add continue onclick
	 */
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Speaks the resume phrase. Because onStart resumes through performClick on this
				// control, the phrase is also spoken when the app comes back to the foreground.
				boolean playVoice = sharedPref.getBoolean("voz", true);
				if (playVoice) {
					Resources res = getResources();
					String str = res.getString(R.string.sn_weiter);
					ttsManager.initQueue(str);
				}

				gifImageView.startAnimation();
				isPaused = false;

				//If its canceled set it to not cancel anymore.
				isCanceled = false;

				//timer continue
				long millisInFuture = timeRemaining;

				// The old timer is cancelled first, and a fresh one is built for whatever
				// time was left.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer repeats the first timer's tick and finish logic, but runs for only
				// the remaining time. The progress still divides by the full duration, so the bar
				// continues from where it stopped rather than refilling.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							//If the user request cancel
							cancel();
						} else {
							//Display the remaining time
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							//set the time remaining
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						boolean playWhistle = sharedPref.getBoolean("pito", true);
						if (playWhistle) {
							SoundPool.playWhistle(getApplicationContext());
						}
					//announce the next exercise
						boolean playVoice = sharedPref.getBoolean("voz", true);
						if (playVoice) {
							String str = ejercicioName;
							ttsManager.initQueue(str);
						}
					//reset el progresbar
						progressBar.setProgress(0);

						Intent int2 = new Intent(Pause_14.this, MainActivity14.class);
						startActivity(int2);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				// The pause icon stops the animation and the countdown but stays on this screen;
				// only the continue control restarts them.
				boolean playVoice = sharedPref.getBoolean("voz", true);
				if (playVoice) {
					Resources res = getResources();
					String str = res.getString(R.string.sn_pause);
					ttsManager.initQueue(str);
				}
			}
		});

	/*atras
	 */
		ImageView atras = (ImageView) findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting isCanceled as well as isPaused stops any running timer at its next tick,
				// so it cannot reach onFinish and open MainActivity14 after the user has navigated
				// away.
				isPaused = true;
				isCanceled = true;
				boolean playVoice = sharedPref.getBoolean("voz", true);
				if (playVoice) {
					String str = ejercicio0Name;
					ttsManager.initQueue(str);
				}
				// Unlike onFinish, only this activity is finished here, so earlier activities in
				// the task are kept.
				Intent intent = new Intent(Pause_14.this, MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finish();

			}
		});
	/*skip
	 */
		ImageView skip = (ImageView) findViewById(R.id.right);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping goes straight to MainActivity14 without the whistle, as if the
				// countdown had ended.
				isPaused = true;
				isCanceled = true;
				boolean playVoice = sharedPref.getBoolean("voz", true);
				if (playVoice) {
					String str = ejercicioName;
					ttsManager.initQueue(str);
				}
				Intent intent = new Intent(Pause_14.this, MainActivity14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				finish();

			}
		});

		//interstitial
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		// After an interstitial is closed, a new one is loaded so the next show call has an ad
		// ready.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// The first interstitial is requested at creation so it may be loaded by the time the user
		// exits through the dialog.
		requestNewInterstitial();

	}

	/*Gif start and stop
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts here; a countdown paused by onStop resumes, one the user paused
		// stays paused.
		gifImageView.startAnimation();
		// The flag is cleared before the click so a later start does not resume twice.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is interrupted and marked for resuming. One
		// that was already paused or canceled is left as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/*back opens the close dialog
   * */
	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it pauses the countdown and asks through the
		// close dialog.
		DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/*cuadro de dialog cerrar
	 */
	private class DialogCerrarRutina {

		/**
		 * The dialog is cancelable, so tapping outside it or pressing back dismisses it.
		 * Dismissing it in any way other than Salir leaves the countdown paused until the continue
		 * control is tapped.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Salir opens the class screen for this level; the interstitial, if shown,
					// appears on top of it.
					startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
					//subscribers get no interstitial
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
					}else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
					}else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					}else{
						mInterstitialAd.show();
					}

					// isCanceled makes any timer that is still scheduled cancel itself at its next
					// tick after this activity finishes.
					isCanceled = true;

					dialog.dismiss();
					finish();
				}
			});

			// Continuar only closes the dialog; it does not restart the countdown.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	}

	/*ad request
	* */
	private void requestNewInterstitial() {
		// Each request registers DEVICE_ID as a test device with the ads library.
		AdRequest adRQ = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
			mInterstitialAd.loadAd(adRQ);

	}

	/*ad request
	* */
	private void setUpBottomBanner() {
		AdRequest adRQ = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
			mBottomBanner.loadAd(adRQ);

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
		// The banner is assigned in onCreate; the null check guards these lifecycle calls if that
		// assignment did not happen.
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
