/*
 * A 60-second rest screen between exercises. It shows the next exercise's title, its animated GIF
 * from assets and a countdown with a progress bar. When the countdown ends it plays the whistle
 * and speaks, each only if enabled, then opens MainActivity15 and clears this task's activities.
 * The buttons and lifecycle callbacks steer the running timer only through the shared isPaused,
 * isCanceled and timeRemaining fields: each tick checks the flags and cancels itself, and resuming
 * builds a new timer from timeRemaining. The bottom banner ad is hidden when any of three
 * subscription flags is stored as true in "MyPrfDB".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

	/**
	 * Default shared preferences, kept apart from the "MyPrfDB" store; only the "pito" (whistle)
	 * and "voz" (voice) toggles are read from it, and both default to true.
	 */
	private SharedPreferences sharedPref;
	public static final String PREF_FILE = "MyPrfDB";

	String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * isPaused makes the next tick cancel the timer without updating the UI; isCanceled marks that
	 * the screen is being left, so onStop does not schedule an automatic resume.
	 */
	private boolean isPaused = false, isCanceled = false;
	/**
	 * Last millisUntilFinished written by a tick that ran while not paused; the continue button
	 * builds its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was actually running, and cleared by onStart once it
	 * has been used.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String value) {
		// A key that was never written reads as false, so a missing subscription record counts as
		// not subscribed.
		return getPreferenceObject().getBoolean(value, false);
	}

	public void saveSubscribeItemValueToPref(String value, boolean flag) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(value, flag);
		// commit() writes synchronously and returns only after the write has finished.
		editor.commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(screenOrientation);
		setContentView(R.layout.activity_clase_ejercicio_weider);

		// Both names load the same string resource; the left button speaks ejercicio0Name, while
		// the right button and timer completion speak ejercicioName.
		ejercicio0Name = getResources().getString(R.string.man_m6_8);
		ejercicioName = getResources().getString(R.string.man_m6_8);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
		ejercicioGif = "man_m6_8.gif";
		ejercicioVideo = "YarHC7Evw_U";

		final TextView ejer = findViewById(R.id.titulo);
		ejer.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF asset is read into memory before it is handed to the view; on an
		// IOException the screen goes on without a loaded animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer15 = findViewById(R.id.ejer15);
		ejer15.setImageResource(R.drawable.ic_ejercicios);
		ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView img_ejer = findViewById(R.id.image);
		img_ejer.setImageResource(R.drawable.clases_b_07);

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		// Tapping the info row pauses the countdown and opens DetailActCls with the extras
		// "titulo", "desc", "gif" and "video".
		LinearLayout bptrue = findViewById(R.id.info);
		bptrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_15.this,DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif", g);
				intent.putExtra("video",v);
				startActivity(intent);
			}

		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any active subscription hides the banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		}
		else {
			setUpBottomBanner();
		}

		TextView prepare = findViewById(R.id.textPausa);
		prepare.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
		// 60 seconds, so total is 60,000 ms.
		duration = Integer.parseInt("60"); // total time in second
		progressBar = findViewById(R.id.progressBar);
		// The 180-degree rotation turns the bar around, so it shrinks in the opposite direction as
		// progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		final long total = duration * 1000; // 1000 equals 1 second

		ImageView infoButton = findViewById(R.id.buttonInfoClases);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoWeider(Pause_15.this);
			}

		});

		// Ticks every 100 ms; integer division for the label means 59,950 ms shows "59".
		countDownTimer = new CountDownTimer(total, 100) { // tick every 100 ms
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Progress is milliseconds divided by duration*10 = 600, giving the percentage
					// left: 60,000 ms gives 100 and 30,000 ms gives 50.
					int i = (int) ((millisUntilFinished / (duration * 10)));
					progressBar.setProgress(i);
					timeRemaining = millisUntilFinished;
				} else {
					// Once paused or canceled, the timer stops itself here; timeRemaining keeps
					// the value from the last tick that ran.
					cancel();
				}
			}

			// finishAffinity closes this activity and those below it with the same affinity, so
			// Back from MainActivity15 does not return to this pause.
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0); // reset progressBar
				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();

			}
		}.start();

		ImageView bp = findViewById(R.id.buttonClose);
		bp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the exit confirmation and pauses both the countdown and the animation
				// while it is open.
				DialogCerrarRutina c = new DialogCerrarRutina(Pause_15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Shares a plain-text store link through the system chooser; the countdown is
				// paused first.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String sharingText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.putExtra(Intent.EXTRA_TEXT,sharingText);
				startActivity(Intent.createChooser(sendIntent,"Share with"));
			}
		});

		// Starts a fresh timer from timeRemaining, after cancelling the previous one.
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Resuming speaks the resume prompt only when "voz" is enabled, then restarts the
				// GIF and clears both flags so the new timer's ticks take effect.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Cancelling first stops the old timer if it is still running, so two timers never
				// tick at once and onFinish cannot fire twice.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration rather than the resumed length,
							// so the bar picks up where it stopped: resuming at 30,000 ms shows
							// 50.
							int i = (int) ((millisUntilFinished / (duration * 10)));
							progressBar.setProgress(i);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Like the first timer, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						progressBar.setProgress(0); // reset progressBar
						Intent intent = new Intent(Pause_15.this, MainActivity15.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The running timer sees the flag within 100 ms on its next tick and cancels
				// itself; the GIF stops at once.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}

		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Setting both flags makes the running timer cancel on its next tick and keeps
				// onStop from scheduling a resume after this activity is replaced; finish() closes
				// only this activity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_15.this, MainActivity14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same as the left button but moves forward to MainActivity15 and speaks this
				// exercise's name.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Inicio el gif
		gifImageView.startAnimation();
		// Resuming reuses the continue button's handler, so the resume prompt is also spoken when
		// "voz" is enabled.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was running is paused and marked for resume; one the user had
		// paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		// Pauso el gif
		gifImageView.stopAnimation();
	}

	/* Eject in Return Button */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so Back never leaves directly; it shows the exit
		// dialog and pauses.
		DialogCerrarRutina c = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;

	}

	/**
	 * The dialog is built and shown inside the constructor, so creating an instance is enough. The
	 * close and continue buttons only dismiss it and leave isPaused set, so the countdown stays
	 * paused until the continue button on the screen is pressed.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show without the default
			// dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir   = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					// isCanceled is set before finish() so onStop does not mark the countdown for
					// resume; the user then lands on Clase7ActivityNivel_1.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/* Fin alerta salir clase*/
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	// Banner Bottom
	private AdView mBottomBanner;

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device; the listener callbacks do nothing.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// mBottomBanner is assigned in onCreate even when hidden, so resume, pause and destroy
		// also run on the hidden banner.
		if (mBottomBanner != null)
			mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}

}
