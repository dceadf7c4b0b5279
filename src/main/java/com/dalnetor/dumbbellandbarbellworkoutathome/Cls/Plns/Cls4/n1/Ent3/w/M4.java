/*
 * Runs one timed exercise screen in portrait: it shows an exercise's title and a looping GIF read
 * from assets, and counts down 20 seconds on a label and a reversed progress bar before handing
 * off to P5. Pause, resume, skip and close controls work through the shared isPaused and
 * isCanceled flags, which every timer tick checks. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick recorded. When the "voz" preference is on, spoken cues go
 * through TTSManager. onStop and onStart pause a running countdown and resume it, and a bottom
 * banner ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

private SharedPreferences sharedPref;
private int duration;
private ProgressBar progressBar;

private TTSManager ttsManager = null;
private TextView textView;
private GifImageView gifImageView;
/**
 * Set by the pause, info, video, share, close and back actions; once true, the next tick of a
 * running timer cancels it instead of updating the screen.
 */
private boolean isPaused = false;
private boolean isCanceled = false;
/**
 * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
 * timer from this value.
 */
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
/**
 * Set by onStop only when a countdown was running, so that onStart restarts it through the
 * continue button.
 */
private boolean resumeOnStart = false;

/**
 * Reads the subscription flags from the PREF_FILE store, which is separate from the default
 * preferences that hold the "voz" and "pito" settings.
 */
private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(
				PREF_FILE, 0).edit(); }
/**
 * A key that was never saved reads as false, which means not subscribed, so the banner is shown.
 */
public boolean getSubscribeItemValueFromPref(String key){
		return getPreferenceObject().getBoolean(key, false); }
public void saveSubscribeItemValueToPref(String key, boolean value){
		getPreferenceEditObject().putBoolean(key, value).commit(); }

public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
public static final String PREF_FILE = "MyPrfDB";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);
		/*info*/
		ImageView info = findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						gifImageView.stopAnimation();
						isPaused = true;
						new DialogInfoClases4Nivel1Entreno3(M4.this);
				}
		});

		// The exercise text, GIF asset name and video id are fixed for this screen; ejercicioNext
		// is the name spoken before moving to P5.
		ejercicioName = getResources().getString(R.string.z01);
		ejercicioDesc = getResources().getString(R.string.Desc_z01);
		ejercicioGif = "z01.gif";
		ejercicioVideo = "qcRAk5ydfu0";
		ejercicioNext = getResources().getString(R.string.z38);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_04);
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		/*gif*/
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
		// while the countdown still runs.
		try {
				InputStream inputStream = getAssets().open(ejercicioGif);
				byte[] bytes = IOUtils.toByteArray(inputStream);
				gifImageView.setBytes(bytes);
				gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		// Final copies are made so the anonymous click listener below can capture them for the
		// detail screen's extras.
		final String titu = ejercicioName ;
		final String des = ejercicioDesc ;
		final String gif = ejercicioGif ;
		final String video = ejercicioVideo ;
		ImageView ejer4 = findViewById(R.id.ejer4);
		ejer4.setImageResource(R.drawable.ic_tool_8);
		LinearLayout playVideo = findViewById(R.id.info);
		playVideo.setOnClickListener(new LinearLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
						gifImageView.stopAnimation();
						isPaused = true;
						Intent intent = new Intent(M4.this, DetailActCls.class);
						intent.putExtra("titulo", titu);
						intent.putExtra("desc", des);
						intent.putExtra("gif", gif);
						intent.putExtra("video", video);
						startActivity(intent);
				}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The countdown length in seconds; the progress formula below also divides by it.
		duration = Integer.parseInt("20");
		/** Admob */
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the branch: when it is true the banner is hidden, and the
		// nested checks only hide it again. When it is false, an ad is requested whatever the
		// other two flags hold.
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
				public void onClick(View v) {
						// Resume always starts a new timer, cancelling any previous one first, so
						// two timers never tick at once.
						gifImageView.startAnimation();
						isPaused = false;
						isCanceled = false;
						long duration = timeRemaining;
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						countDownTimer = new CountDownTimer(duration, 100) {
								public void onTick(long millisUntilFinished) {
										if (!isPaused && !isCanceled) {
												textView.setText(String.valueOf(millisUntilFinished / 1000));
												// The divisor is duration*10, which is 200 for 20 s,
												// so the progress value runs from 100 down to 0; for
												// example, 10000 ms left gives 50.
												int max = (int)(millisUntilFinished / (M4.this.duration*10));
												progressBar.setProgress(max);
												timeRemaining = millisUntilFinished;
										} else {
												cancel();
										}
								}
								public void onFinish() {
										onCountdownFinish();
								}
						}.start();
						if (sharedPref.getBoolean("voz",true)) {
								String text = getResources().getString(R.string.sn_weiter);
								ttsManager.initQueue(text);
						}
				}
		});
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						gifImageView.stopAnimation();
						if (sharedPref.getBoolean("voz",true)) {
								String text = getResources().getString(R.string.sn_pause);
								ttsManager.initQueue(text);
						}
						isPaused = true;
				}
		});
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Both flags are set so that the running timer's next tick cancels it
						// before this screen finishes and P4 opens without an animation.
						isPaused = true;
						isCanceled = true;
						if (sharedPref.getBoolean("voz",true)) {
								String pausa = getResources().getString(R.string.pausa);
								String nameEjercicio = ejercicioName ;
								ttsManager.initQueue(pausa + nameEjercicio);
						}
						String pausa = getResources().getString(R.string.pausa);
						String nameEjercicio = ejercicioName ;
						ttsManager.initQueue(pausa + nameEjercicio);
						Intent left = new Intent(M4.this, P4.class);
						startActivity(left);
						overridePendingTransition(0, 0);
						finish();
				}
		});
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						isPaused = true;
						isCanceled = true;
						if (sharedPref.getBoolean("voz",true)) {
								String pausa = getResources().getString(R.string.pausa);
								String nameEjercicio = ejercicioNext ;
								ttsManager.initQueue(pausa + nameEjercicio);
						}
						// Skipping forward goes to P5, the same screen the countdown's own finish
						// opens.
						Intent right = new Intent(M4.this, P5.class);
						startActivity(right);
						overridePendingTransition(0, 0);
						finish();
				}
		});
		ImageView close = findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// The dialog shows itself from its constructor, so no reference needs to
						// be kept; the countdown is paused while it is open.
						DialogCerrarRutina dialogClose = new DialogCerrarRutina(M4.this);
						gifImageView.stopAnimation();
						isPaused = true;
				}
		});
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new ImageView.OnClickListener(){
				@Override
				public void onClick(View v) {
						gifImageView.stopAnimation();
						isPaused = true;
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						String strL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
						sendIntent.putExtra(Intent.EXTRA_TEXT, strL);
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent, "Share with"));
				}});
		// Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
		// value falls.
		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180.0f);
		textView = findViewById(R.id.timer);
		// The TTS engine is created here, before the first timer starts, because the continue,
		// pause, skip and finish paths all call ttsManager.initQueue.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// With duration at 20, the countdown is 20000 ms, ticking every 100 ms; the label shows
		// whole seconds truncated, so 19950 ms shows 19.
		long duration = this.duration * 1000; // Convertir a milisegundos
		countDownTimer = new CountDownTimer(duration, 100) { // 100 ms de intervalo
				public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
								textView.setText(String.valueOf(millisUntilFinished / 1000));
								int max = (int)(millisUntilFinished / (M4.this.duration*10));
								progressBar.setProgress(max);
								timeRemaining = millisUntilFinished;
						} else {
								cancel();
						}
				}
				public void onFinish() {
						onCountdownFinish();
				}
		}.start();
}
/**
 * This also runs right after onCreate, but resumeOnStart is false then, so only the GIF animation
 * restarts.
 */
@Override
protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming through performClick reuses the continue logic, including the spoken resume
			// cue when voice is enabled.
			findViewById(R.id.continuar).performClick();
		}
}
@Override
protected void onStop() {
		super.onStop();
		// A countdown that the user had already paused or cancelled is left as is and is not
		// resumed automatically on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
}
/**
 * Builds a cancelable, untitled dialog with a transparent background. The close and continue
 * buttons only dismiss it and do not restart the countdown; the user must press continue on the
 * main screen.
 */
private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_cerrar_rutina);
				ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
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
								// finishAffinity closes this task's activities, and then the
								// routine overview C4N1E3 is started from the application context.
								isCanceled = true;
								finishAffinity();
								startActivity(new Intent(getApplicationContext(), C4N1E3.class));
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
@Override
public void onBackPressed() {
		// Back opens the exit confirmation instead of leaving the screen, and pauses the countdown
		// and the animation.
		DialogCerrarRutina dialogClose = new DialogCerrarRutina(M4.this);
		gifImageView.stopAnimation();
		isPaused = true;
}
/**
 * Called from the timer's onFinish. It zeroes the bar, plays the whistle if "pito" is on (true by
 * default), announces the next exercise if "voz" is on, and replaces this screen with P5.
 */
private void onCountdownFinish() {
		progressBar.setProgress(0);
		/** pito */
		if (sharedPref.getBoolean("pito",true)) {
				SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz",true)) {
				String pausa = getResources().getString(R.string.pausa);
				String nameEjercicio = ejercicioNext;
				ttsManager.initQueue(pausa + nameEjercicio);
		}

		Intent intent = new Intent(M4.this, P5.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
}
private AdView mBottomBanner;
private void setUpBottomBanner() {
		// The request is registered against the fixed test device id; the listener callbacks are
		// empty, so load and close events have no effect.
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
 * mBottomBanner is always assigned in onCreate, but an ad is loaded only when the monthly flag is
 * false; resume, pause and destroy are passed to it in step with the activity.
 */
@Override
public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
				mBottomBanner.resume();
		}
}
@Override
public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
				mBottomBanner.pause();  }
}
@Override
public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
				mBottomBanner.destroy(); }
}
}
