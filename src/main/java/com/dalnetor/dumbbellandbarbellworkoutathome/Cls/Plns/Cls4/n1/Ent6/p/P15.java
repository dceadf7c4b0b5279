/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from the app
 * assets, counts 40 seconds down on a text view and a progress bar, then gives a whistle and voice
 * cue and opens the M15 screen. Buttons pause, resume, step back to M14, skip to M15, share, show
 * details or ask to leave the routine. The timer callbacks, the buttons and the lifecycle methods
 * coordinate through the isPaused, isCanceled and timeRemaining fields. Once either flag is set, a
 * running timer cancels itself on its next tick, and resuming builds a fresh timer from the last
 * remaining time. The bottom ad banner loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	/**
	 * Set by every pause path; a running timer sees it on its next 100 ms tick and cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving this screen so the running timer stops updating it; cleared again only by
	 * the play button.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisecond count a tick saw while running; the play button restarts the countdown from
	 * it.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only when onStop halted a running countdown, so onStart knows to resume it.
	 */
	private boolean resumeOnStart = false;
	private int duration;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Mode 0 is the private mode, so only this app can read the file.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		SharedPreferences.Editor editor = pref.edit();
		return editor;
	}
	/**
	 * Missing keys read as false, so a fresh install counts as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, and its success result is ignored here.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel1Entreno6(P15.this);
			}
		});
		ejercicio0Name = getResources().getString(R.string.z43);
		ejercicioName = getResources().getString(R.string.z75);
		ejercicioDesc = getResources().getString(R.string.Desc_z75);
		ejercicioGif = "z75.gif";
		ejercicioVideo = "sFNgGBd9M7w";
		{
			TextView title   = (TextView)findViewById(R.id.titulo);
			title.setText(ejercicioName);
		}
		gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
		// The whole asset is read into memory before playback. If it cannot be opened, the
		// exception is dropped and the countdown still runs without animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		ImageView ejer14   = (ImageView)findViewById(R.id.ejer15);
		ejer14.setImageResource(R.drawable.ic_ejercicios);
		ejer14.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView imagen   = (ImageView)findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_04);
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		// Opens the detail screen with the title, description, GIF file name and video id as
		// extras. It pauses first so the countdown stops while that screen is shown.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P15.this, DetailActCls.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
		// only when all three are false.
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
		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Seconds; with the 1000 multiplier below, the countdown covers 40000 ms and updates every
		// 100 ms.
		duration = Integer.parseInt("40");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it empty from the opposite side as the remaining
		// share falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long totalTime = duration * 1000;
		countDownTimer = new CountDownTimer(totalTime, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 39950 ms shows 39.
					textView.setText("" + millisUntilFinished / 1000);
					// percentage of the countdown still remaining
					int q1 = (int) (millisUntilFinished / (duration*10));
					// The divisor is duration times ten, 400 here, so 30000 ms left gives 75 and
					// the full 40000 gives 100.
					progressBar.setProgress(q1);
					timeRemaining = millisUntilFinished;
				} else {
					// Stops this timer instead of skipping ticks, which leaves timeRemaining at
					// the last running value.
					cancel();
				}
			}
			public void onFinish() {
				// Whistle and voice default to on when these preference keys are absent.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String q2 = ejercicioName;
					ttsManager.initQueue(q2);
				}
				progressBar.setProgress(0);
				Intent b = new Intent(P15.this, M15.class);
				startActivity(b);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen together with the activities below it in the
				// task. The previous and next buttons close only this one.
				finishAffinity();
			}
		}.start();
		ImageView buttonClose   = (ImageView)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog shows itself from its constructor. Dismissing it leaves isPaused set,
				// so the countdown continues only through the play button.
				DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView buttonShare   = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		ImageView play   = (ImageView)findViewById(R.id.continuar);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onStart also reaches this handler through performClick, so an automatic resume
				// speaks the same cue.
				if (sharedPref.getBoolean("voz", true)) {
					String q3 = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(q3);
				}
				gifImageView.startAnimation();
				isPaused = false;
				// Cleared so the new timer runs. The old timer is cancelled before the new one is
				// built.
				isCanceled = false;
				// Read into a local before the new timer is built; the new timer's ticks then
				// write progress back to the field.
				long timeRemaining = P15.this.timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new total is only what was left, but the percentage still divides by the
				// full duration. Pausing at 30000 ms therefore resumes with the bar near 75 rather
				// than refilling to 100.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							int q4 = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(q4);
							P15.this.timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String q5 = ejercicioName;
							ttsManager.initQueue(q5);
						}
						progressBar.setProgress(0);
						Intent b = new Intent(P15.this, M15.class);
						startActivity(b);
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
				if (sharedPref.getBoolean("voz", true)) {
					String q6 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(q6);
				}
			}
		});
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so that any later tick of the running timer cancels it.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// The previous screen's name, ejercicio0Name, is announced before M14 opens;
					// the next button below announces ejercicioName before M15.
					String q7 = ejercicio0Name;
					ttsManager.initQueue(q7);
				}
				Intent a = new Intent(P15.this, M14.class);
				startActivity(a);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String q8 = ejercicioName;
					ttsManager.initQueue(q8);
				}
				Intent a = new Intent(P15.this, M15.class);
				startActivity(a);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF when the screen comes back into view. A countdown paused by onStop
		// resumes; one the user paused stays paused.
		gifImageView.startAnimation();
		// Cleared before the click so a later onStart does not resume a second time.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A countdown the user already paused or cancelled is left alone, and resumeOnStart stays
		// false for it.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled at once rather than waiting for a tick; timeRemaining keeps the last value
			// for the resume in onStart.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the leave confirmation and pauses the countdown
		// and the GIF.
		DialogCerrarRutina dialog = new DialogCerrarRutina(P15.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	@SuppressLint("ValidFragment")
	private class DialogCerrarRutina {
		@SuppressLint("ClickableViewAccessibility")
		private DialogCerrarRutina(final Context context) {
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
					// Setting isCanceled before finishing makes any later tick of a
					// still-scheduled timer cancel it.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), C4N1E6.class));
				};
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
	private void setUpBottomBanner() {
		// Registers DEVICE_ID as a test device on the request before loading it into the banner.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// onCreate assigns the banner view even when it is hidden for subscribers, so these
		// lifecycle calls still reach it.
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
