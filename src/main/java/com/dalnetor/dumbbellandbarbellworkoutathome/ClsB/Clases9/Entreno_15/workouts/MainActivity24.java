/*
 * Runs one timed exercise screen in a workout routine: it shows the exercise title, an animated
 * GIF from assets and a 35-second countdown with a progress bar and spoken cues, plus a banner and
 * an interstitial ad for users without a stored monthly subscription flag. Pause, info, share and
 * the close dialog only set isPaused (and sometimes isCanceled), and the running timer cancels
 * itself on its next tick when it sees either flag. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick recorded. The left button and the dialog's exit both set
 * isCanceled and finish the activity, going to the pause screen or the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class MainActivity24 extends AppCompatActivity {
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Created and initialised near the end of onCreate; click handlers call it, which is fine only
	 * because clicks arrive after onCreate returns.
	 */
	private TTSManager ttsManager = null;
	/**
	 * Read by every onTick; when true the timer cancels itself instead of updating, so pausing
	 * takes effect on the next 100 ms tick rather than at once.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private SharedPreferences sharedPref;
	private int duration;
	/**
	 * Last millisUntilFinished seen by a running tick, and the start value for the timer built
	 * when the user resumes.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Subscription flags live in this private file (mode 0), apart from the default preferences
	 * that hold the "voz" and "pito" sound settings.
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
	 * Reads a subscription flag, defaulting to false when the key was never stored.
	 */
	public boolean getSubscribeItemValueFromPref(String id) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(id, false);
	}
	/**
	 * commit writes synchronously, so the flag is on disk when this returns.
	 */
	public void saveSubscribeItemValueToPref(String id, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(id, value).commit();
	}
	private AdView mBottomBanner;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
		// Title, description, GIF asset name and video id are also handed to the detail screen by
		// the info click handler.
		ejercicioName = getResources().getString(R.string.barra_m8_2);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
		ejercicioGif = "barra_m8_2.gif";
		ejercicioVideo = "ePEQpEVbALU";
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_09);
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset can't be opened or read, the exception is swallowed and the screen runs
		// without an animation.
		try {
			// get input stream
			InputStream ims = getAssets().open(ejercicioGif);
			byte[] ejercicioGifBytes = IOUtils.toByteArray(ims);
			gifImageView.setBytes(ejercicioGifBytes);
			gifImageView.startAnimation();
		}
		catch(IOException ignored)
		{
		}
		LinearLayout info = findViewById(R.id.info);
		String tituloName = ejercicioName;
		String desc = ejercicioDesc;
		String ejeresGif=ejercicioGif;
		String ejerVideo = ejercicioVideo;
		// Opening details stops the animation and sets isPaused, so the timer halts on its next
		// tick and stays stopped until the continue button is pressed.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
				isPaused = true;
				Intent DetailActCls = new Intent(MainActivity24.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
				DetailActCls.putExtra("titulo", tituloName);
				DetailActCls.putExtra("desc", desc);
				DetailActCls.putExtra("gif", ejeresGif);
				DetailActCls.putExtra("video", ejerVideo);
				startActivity(DetailActCls);
			}
		});
		ImageView ejer30 = findViewById(R.id.ejer24);
		ejer30.setImageResource(R.drawable.ic_tool_8);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Countdown length in seconds; it also scales the progress value, so changing it keeps the
		// bar at 0–100.
		duration = Integer.parseInt("35");

		ImageView infoExcercises = findViewById(R.id.buttonInfoClases);
		infoExcercises.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetTextI18n")
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno5(MainActivity24.this);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden only when the monthly flag is true, whatever the inner checks find;
		// in every other case it is loaded.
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
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				// Replaces any old timer with one that starts from the saved time, after
				// cancelling the old one so two timers never tick at once.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// Actualiza el progreso del ProgressBar
							int progressValue = (int) (millisUntilFinished / (duration * 10));
							// Dividing by duration*10 turns milliseconds into a percentage, for
							// example 17500 / 350 = 50 when half of 35 s is left.
							progressBar.setProgress(progressValue);
							// Actualiza el tiempo restante para poder reanudarlo o cancelarlo
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					@Override
					public void onFinish() {
						onCountdownFinish();
					}

				};
				countDownTimer.start();
				// Spoken cues play only when the "voz" setting is on, and it defaults to on when
				// never set.
				if (sharedPref.getBoolean("voz", true)) {
					String repetirDenuevo = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(repetirDenuevo);
				}

			}
		});
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}
		});
		ImageView left = findViewById(R.id.left);
		// Cancels the countdown, speaks the pause text followed by the exercise name, and replaces
		// this screen with the pause screen without a transition animation.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String NameReferences = ejercicioName;
					ttsManager.initQueue(pausa+NameReferences);
				}
				Intent Pause = new Intent(MainActivity24.this, Pause_24.class);
				startActivity(Pause);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right = findViewById(R.id.right);
		// There is no forward button on this screen; only the left control leaves it.
		right.setVisibility(View.GONE);
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Constructing the dialog is enough to show it; the reference is never used again.
				@SuppressWarnings("UnusedAssignment") DialogCerrarRutina dialogCR = new DialogCerrarRutina(MainActivity24.this);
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
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		progressBar = findViewById(R.id.progressBar);
		// Rotating 180 degrees makes the bar fill from the other end, so it visibly drains as the
		// value falls.
		progressBar.setRotation(180); // gira 180 grados

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);


		// Initial timer, 35 000 ms with a tick every 100 ms; the text shows whole seconds by
		// integer division, for example 34 999 ms shows 34.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@SuppressLint("SetTextI18n")
			@Override   // Inicia el contador y lo muestra en un TextView
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Actualiza el progreso del ProgressBar
					int progressValue = (int) (millisUntilFinished / (duration * 10));
					// Same percentage math as the resume timer: 35 000 / 350 = 100 at the start.
					progressBar.setProgress(progressValue);
					// Actualiza el tiempo restante para poder reanudarlo o cancelarlo
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
		// The countdown starts straight away in onCreate, before the interstitial is set up.
		countDownTimer.start();
		//Interstitial anuncio
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loads a new ad each time one is closed, so the next exit has one ready to show.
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
		@SuppressWarnings("UnusedAssignment") DialogCerrarRutina dialogCR = new DialogCerrarRutina(MainActivity24.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Shared end handler for both timers: clears the bar, shows the end text, stops the GIF, then
	 * plays the whistle and speaks the end text if the "pito" and "voz" settings allow.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz",true)) {
			String endmsj = getResources().getString(R.string.end);
			ttsManager.initQueue(endmsj);
		}
	}
	@SuppressWarnings("deprecation")
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Called only when the monthly flag is false; the listener callbacks are empty.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}
			public void onAdClosed() {
			}
		});
	}
	/**
	 * Passed to both ad request builders as the test device id.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	@Override
	public void onResume() {
		super.onResume();
		// The banner may be hidden but is always looked up in onCreate; the null check guards only
		// against a failed lookup.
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
		// countDownTimer is always assigned in onCreate, so it can be cancelled here without a
		// null check.
		countDownTimer.cancel();

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	@SuppressLint("SetTextI18n")
	private class DialogCerrarRutina {
		@SuppressLint("NonConstantResourceId")
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonExit = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonExit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Goes back to the routine screen, shows the interstitial only when the
					// monthly flag is false, then stops the countdown and closes this screen.
					startActivity(new Intent(MainActivity24.this.getApplicationContext(), Clase9ActivityEntreno15.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Setting the flag stops this activity's countdown on the next tick.
					isCanceled=true;
					dialog.dismiss();
					finish();
				}
			});
			// Dismissing doesn't restart the timer, since the caller already set isPaused.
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
