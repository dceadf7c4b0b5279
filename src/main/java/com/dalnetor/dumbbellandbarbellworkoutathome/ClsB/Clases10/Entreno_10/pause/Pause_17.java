/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, asset
 * GIF and description while a CountDownTimer ticks every 100 ms and updates a seconds label and a
 * progress bar. The pause, info, share, close and back handlers only set isPaused, and navigation
 * also sets isCanceled. The running timer sees these flags on its next tick and cancels itself, so
 * timeRemaining keeps the last value it showed. The continue button builds a fresh timer from
 * timeRemaining, and onStop/onStart use that same button to resume a countdown that was live when
 * the screen left view. When the count ends, or next/previous is pressed, the app opens a
 * neighbouring workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

public class Pause_17 extends AppCompatActivity {

	private GifImageView gifImageView;

	private AdView mBottomBanner;
	private ProgressBar progressBar;
	/**
	 * Rest length in seconds; it sets the timer length and is also the divisor that scales
	 * remaining milliseconds to progress.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	/**
	 * While true, ticks stop updating the views and cancel the timer; onStop checks it to decide
	 * whether a resume is owed.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last remaining milliseconds shown by a tick; the continue handler restarts from it, so it is
	 * the only record of progress once a timer is cancelled.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was live, so onStart restarts just those countdowns
	 * and not ones the user paused.
	 */
	private boolean resumeOnStart = false;
	private TextView textView;



	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


	/**
	 * Named preference file holding subscription flags; the sound and voice switches are read from
	 * the default preferences instead.
	 */
	public final static String PREF_FILE = "MyPrfDB";

	@SuppressLint("ApplySharedPref")
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	@SuppressLint("ApplySharedPref")
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	@SuppressLint("ApplySharedPref")
	public boolean getSubscribeItemValueFromPref(String key) {
		// A missing key reads as false, so with no stored subscription the banner ad is loaded.
		return getPreferenceObject().getBoolean(key, false);
	}

	@SuppressLint("ApplySharedPref")
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously, so the flag is on disk when this returns.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



		// ejercicio0Name is what the previous button speaks; here it holds the same string as
		// ejercicioName.
		ejercicio0Name = getResources().getString(R.string.man_m9_7);
		ejercicioName  = getResources().getString(R.string.man_m9_7);
		ejercicioDesc  = getResources().getString(R.string.Desc_man_m9_7);
		ejercicioGif   = "man_m9_7.gif";
		ejercicioVideo = "P0K-WxUm-OA";



		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is swallowed and the screen runs without an
		// animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer17 = findViewById(R.id.ejer17);
		ejer17.setImageResource( R.drawable.ic_ejercicios);
		ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		final String titulo1 = ejercicioName;
		final String desc1   = ejercicioDesc;
		final String gif1    = ejercicioGif;
		final String video1  = ejercicioVideo;

		LinearLayout imgInfo = findViewById(R.id.info);
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The flag stays set when the detail screen closes, because onStop sees isPaused
				// and does not schedule a resume; the user must press continue.
				isPaused = true;
				Intent intent;
				intent = new Intent(Pause_17.this, DetailActCls.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc1);
				intent.putExtra("gif", gif1);
				intent.putExtra("video", video1);
				startActivity(intent);
			}
		});


		mBottomBanner =  findViewById(R.id.av_bottom_banner);
		// When the monthly flag reads true, the banner is hidden; otherwise an ad request is made.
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



		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String durationStr = "60";
		// "60" parses to 60, giving a timer of 60 * 1000 = 60000 ms below.
		duration = Integer.parseInt(durationStr);

		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees draws the bar reversed, so it drains from the opposite side.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);


		ttsManager = new TTSManager();
		// TTS is initialised before the timer and button handlers that queue speech.
		ttsManager.init(Pause_17.this);


		long millisInFuture = duration * 1000L;


		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno6(Pause_17.this);
			}
		});


		//-- inicio del clock
		countDownTimer = new CountDownTimer(millisInFuture,100L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pause, close, info and navigation only set flags, and the next tick, at most
				// 100 ms later, calls cancel() instead of updating.
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 59950 ms shows "59" and the final second
					// shows "0".
					textView.setText(String.valueOf(millisUntilFinished / 1000L));
					// Scales remaining milliseconds to a value from 100 down to 0: at 60000 ms the
					// divisor is 600, giving 100, and 30000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else{
					cancel();
				}
			}

			@Override
			public void onFinish() {

				// Both the whistle and the voice default to on when the keys are absent.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					CharSequence text = ejercicioName;
					ttsManager.initQueue(text.toString());
				}
				progressBar.setProgress(0);

				//-- inicia la siguiente clase
				Intent intent;
				intent = new Intent(Pause_17.this, MainActivity17.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity() closes this activity and the ones below it in the task, so back
				// from the next workout does not return to this rest screen.
				finishAffinity();
			}
		}.start();


		//-- Boton para cerrar
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the exit dialog pauses the countdown; dismissing the dialog leaves it
				// paused.
				new DialogCerrarRutina(Pause_17.this);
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
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=" +
								"com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});


		//-- Boton para continuar
		ImageView buttonContinuar  = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also runs when onStart triggers a resume through performClick, so the continue
				// phrase is spoken then as well.
				if (sharedPref.getBoolean("voz", true)) {
					String textContinue = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textContinue);
				}
				gifImageView.startAnimation();
				isPaused = false;
				// Both flags are cleared before the new timer starts; otherwise its first tick
				// would cancel it at once.
				isCanceled = false;
				// A new timer starts from the saved remaining time, after the first one is
				// cancelled.
				long millisInFuture = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, 100L) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000L));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}else{
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							CharSequence text = ejercicioName;
							ttsManager.initQueue(text.toString());
						}
						progressBar.setProgress(0);
						//-- inicia la siguiente clase
						Intent intent;
						intent = new Intent(Pause_17.this, MainActivity17.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		//-- Boton Pausa
		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Only the flag changes here; the timer cancels itself on its next tick, and
				// timeRemaining keeps the value shown then.
				if (sharedPref.getBoolean("voz", true)) {
					String textPause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textPause);
				}
			}
		});


		//-- BotonPrevious
		ImageView previo = findViewById(R.id.left);
		previo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// isCanceled keeps any tick that fires before the screen closes from updating the
				// views, and it stops onStop from scheduling a resume.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					CharSequence text = ejercicio0Name;
					ttsManager.initQueue(text.toString());
				}
				Intent intent;
				//-- inicia la clase anterior
				intent = new Intent(Pause_17.this, MainActivity16.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finish() closes only this screen, unlike the finishAffinity() used when the
				// countdown ends.
				finish();
			}
		});

		//-- BotonNext
		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					CharSequence text = ejercicioName;
					ttsManager.initQueue(text.toString());
				}
				Intent intent;
				//-- inicia la siguiente clase
				intent = new Intent(Pause_17.this, MainActivity17.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


	}


	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts on every start, even when the countdown stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler so a countdown interrupted by onStop restarts from
			// timeRemaining with the same flag resets.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is cancelled at once rather than on its next tick, so no tick runs while the
		// screen is stopped; an already paused countdown is left untouched.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens the exit dialog and pauses the countdown.
		new DialogCerrarRutina(Pause_17.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device with the ads SDK.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
			}
			@Override public void onAdClosed() { }
		});
	}


	@Override
	public void onResume(){
		super.onResume();
		// The banner's resume, pause and destroy follow the activity lifecycle; the null checks
		// cover the field never being assigned.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}


	@Override
	public void onPause(){
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


	private class DialogCerrarRutina{

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// With cancelable set, back or a touch outside also closes the dialog, and the
			// countdown stays paused as with the close button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar    = dialog.findViewById(R.id.buttonCerrar);
			Button    buttonSalir     = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar    = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit marks the countdown cancelled, finishes this screen and opens the
					// workout list activity.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));

				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continue only dismisses the dialog; the countdown resumes only when the main
					// continue button is pressed.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}



}
