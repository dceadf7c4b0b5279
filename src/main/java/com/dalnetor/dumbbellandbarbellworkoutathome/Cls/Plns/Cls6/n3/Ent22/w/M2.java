/*
 * Runs one timed exercise step of a workout: it shows the exercise's animated GIF and name and a
 * 35-second countdown, then moves on to P3 when the countdown ends. The countdown is a
 * CountDownTimer whose ticks check the shared isPaused and isCanceled flags; a tick cancels its
 * own timer when either flag is set, and otherwise records timeRemaining so the continue button
 * can build a new timer from that point. The pause, info, share and close buttons and the back key
 * each stop the animation and set isPaused. The previous and next buttons set both flags and
 * switch activity. onStop pauses a running countdown and onStart resumes it by clicking the
 * continue button. Voice prompts and a whistle depend on default preferences, and an ad banner
 * appears unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Created near the end of onCreate, after the button listeners are registered; those listeners
	 * use it only when pressed.
	 */
	private TTSManager ttsManager = null;

	/**
	 * Countdown length in seconds; it also sets the divisor that maps remaining milliseconds to
	 * progress.
	 */
	private int duration;

	String ejercicioName ;
	String ejercicioDesc ;
	String ejercicioGif ;
	String ejercicioVideo ;
	String ejercicioNext ;

	private GifImageView gifImageView;

	/**
	 * Set by every control that interrupts the exercise; a running timer sees it on its next tick
	 * and cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving this screen so that any pending tick stops the timer, even if isPaused is
	 * later cleared.
	 */
	private boolean isCanceled = false;
	/**
	 * Last remaining-milliseconds value seen by a running tick; the continue button restarts from
	 * it.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when it interrupted a running countdown, and read once by the next
	 * onStart.
	 */
	private boolean resumeOnStart = false;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Private file that holds the subscription flags, separate from the default preferences used
	 * for voice and whistle.
	 */
	public final static String PREF_FILE = "MyPrfDB";
	private AdView mBottomBanner;

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	// helper method to get the editor object of the preferences
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
				0);
		return pref.edit();
	}
	// get the value of Subscribe item from the preference
	public boolean getSubscribeItemValueFromPref(String subsId) {
		// A missing key reads as false, so a subscription never saved counts as not bought.
		return getPreferenceObject().getBoolean(subsId, false);
	}
	// save the value of the subscribe item to the preference
	public void saveSubscribeItemValueToPref(String subsId, boolean value) {
		getPreferenceEditObject().putBoolean(subsId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases6Nivel1Entreno22 = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases6Nivel1Entreno22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing in this handler restarts the timer; the countdown resumes only through
				// the continue button.
				gifImageView.stopAnimation();
				isPaused=true;
				DialogInfoClases6Nivel1Entreno22 dialogInfoCls6Pn1Trn22 = new DialogInfoClases6Nivel1Entreno22(M2.this);
			}
		});

		// *** INICIO DE DECLARACION EJERCICIOS *** //

		ejercicioName = this.getResources().getString(R.string.z28);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z28);
		ejercicioGif = "z28.gif";
		ejercicioVideo = "RpBphrBnkzM";
		ejercicioNext = this.getResources().getString(R.string.z37);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);


		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole asset into memory; if opening or reading it throws, the exception is
			// swallowed and the view shows no animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies so the anonymous listener below can capture them and pass them as extras to
		// DetailActCls.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent mas = new Intent(M2.this,DetailActCls.class);
				mas.putExtra("titulo",titu);
				mas.putExtra("desc",des);
				mas.putExtra("gif",gif);
				mas.putExtra("video",video);
				startActivity(mas);
			}
		});
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 35 seconds, so the first timer runs for 35000 ms.
		duration = Integer.parseInt("35");
		// *** INICIA PUBLICIDAD *** //
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// we check if user has bought the monthly subscription,
		// if yes then hide the banner view, if not then set
		// up the banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			// Only the monthly flag decides here: when it is true the banner is hidden, and when
			// it is false setUpBottomBanner loads an ad whatever the other two flags hold.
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
		// *** TERMINA LA PUBLICIDAD *** //

		// *************************************************************************************************************************** //
		// BOTON PARA CONTINUAR CON EL ENTRENAMIENTO DESPUES DEL PAUSA //
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last value a running tick recorded, not from the full duration.
				long time = timeRemaining;
				// Cancels any earlier timer first, so pressing continue while the countdown is
				// still running does not leave two timers updating the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Ticks every 100 ms, so a pause takes effect within about 100 ms.
				countDownTimer = new CountDownTimer(time, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused&&!isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Example: duration 35 gives a divisor of 350, so 35000 ms maps to 100
							// and 17500 ms maps to 50; progress falls toward 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else{
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)) {
					String voz = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(voz);
				}
			}
		});
		// TERMINA DEL BOTON PARA CONTINUAR CON EL ENTRENAMIENTO DESPUES DEL PAUSA //
		// *************************************************************************************************************************** //

		// *************************************************************************************************************************** //
		// BOTON PARA FORZAR PAUSA EN AL ENTRENAMIENTO //
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String voz = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(voz);
				}
				// The flag is set after the speech request; the timer cancels on its next tick and
				// timeRemaining keeps the last running value.
				isPaused = true;
			}
		});
		// FIN DEL BOTON PARA FORZAR PAUSA EN AL ENTRENAMIENTO //
		// *************************************************************************************************************************** //

		// *************************************************************************************************************************** //
		// BOTON PARA IR AL ENTRENAMIENTO ANTERIOR  //
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both flags are set so that a queued tick cancels the timer. The current
				// exercise's name is spoken after the pause phrase, then P2 starts with no
				// transition and this activity finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String next = ejercicioName;
					ttsManager.initQueue(pausa+next);
				}
				Intent intent = new Intent(M2.this, P2.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// FIN DEL BOTON PARA IR AL ENTRENAMIENTO ANTERIOR //
		// *************************************************************************************************************************** //

		// *************************************************************************************************************************** //
		// BOTON PARA IR AL ENTRENAMIENTO SIGUIENTE  //
		ImageView next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				// Same as the previous button, but it speaks the next exercise's name and starts
				// P3.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					ttsManager.initQueue(pausa+next);
				}
				Intent next = new Intent(M2.this, P3.class);
				startActivity(next);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// FIN DEL BOTON PARA IR AL ENTRENAMIENTO SIGUIENTE //
		// *************************************************************************************************************************** //

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same confirmation dialog as the back key and pauses the countdown
				// while it shows.
				DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
				gifImageView.stopAnimation();
				isPaused=true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				// Plain-text share of a fixed message through the system chooser, with the
				// countdown paused.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		// Invert the direction of the progress bar

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
		progressBar.setRotation(180f);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 35 * 1000 = 35000 ms for the first run.
		long time = duration*1000;
		countDownTimer = new CountDownTimer(time, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else{
					// A paused or cancelled timer stops itself; the shown seconds and
					// timeRemaining keep the last running tick.
					cancel();
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Inicia el GIF
		gifImageView.startAnimation();
		// Resumes only a countdown that onStop interrupted; a pause the user chose stays paused
		// after returning.
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue listener, so the resume builds a new timer from timeRemaining
			// and speaks the resume prompt when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Acts only on a running countdown, so a countdown the user already paused is not marked
		// for auto-resume.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		// Para el GIF
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back navigation: the activity stays open, the dialog is shown and
		// the countdown pauses.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
	 * enough to display it. The close and continue buttons only dismiss it and leave isPaused set.
	 * The exit button leaves the workout.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable lets the back key or an outside tap dismiss the dialog, which also
			// leaves the countdown paused.
			dialog.setCancelable(true);
			ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
			dialog.getWindow().setBackgroundDrawable(transparentDrawable);
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
					// isCanceled is set before finishing so that no pending tick keeps running.
					// finishAffinity closes the activities of this task, then
					// Clase6Nivel3Entreno22 is started.
					isCanceled = true;
					finishAffinity();
					Intent next = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
					startActivity(next);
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
	 * Called from the onFinish of either timer once the countdown reaches zero without being
	 * cancelled.
	 */
	private void onCountdownFinish() {
		// Forces the bar to 0, because the last tick may have left a small positive value.
		progressBar.setProgress(0);
		// The whistle and voice prompts each default to on when their preference was never saved.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(pausa+next);
		}
		// Ends the step the same way the next button does: it starts P3 without a transition and
		// finishes this activity.
		Intent beenden = new Intent(M2.this, P3.class);
		startActivity(beenden);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Requests an ad for the bottom banner, with DEVICE_ID registered as a test device; the
	 * listener's callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		// Banner Google Ads
		// Call the GMA Api to get an AdRequest object
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		// starts loading the ad in the background
		mBottomBanner.loadAd(request);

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
		// Forwards the activity lifecycle to the AdView; the same null check guards pause and
		// destroy below.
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
