/*
 * Runs one timed exercise step of a workout: it shows a looping GIF from assets and counts down 65
 * seconds on a text timer and progress bar. When the count ends it plays a whistle and/or speaks
 * the exercise name, then opens M10 and clears the task. The pause, continue, previous (M9) and
 * next (M10) buttons, the info and share actions and the close dialog all talk to the timer
 * through the shared isPaused and isCanceled flags, which each 100 ms tick checks before
 * cancelling itself. Continue builds a new timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume around backgrounding. Ads appear only when the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {


	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Name of the preference file that holds subscription flags keyed by SKU id, opened in private
	 * mode (0).
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinish seen by a tick that was still running; the continue button starts its
	 * new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so onStart restarts timers stopped by the
	 * system but not those the user paused.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;


	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	//Pro
	public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
		// A missing key reads as false, so an unknown SKU counts as not subscribed.
		return getPreferenceObject().getBoolean(ITEM_SKU, false);
	}

	public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
		// commit writes synchronously, so a read right after sees the new value.
		getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isPaused makes the running timer cancel itself on its next tick; it only
				// starts again through the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases7Nivel1 dialogInfoGrupsMuscul = new DialogInfoClases7Nivel1(P10.this);
			}
		});


		ejercicio0Name = getResources().getString(R.string.z88);
		ejercicioName = getResources().getString(R.string.z63);
		ejercicioDesc = getResources().getString(R.string.Desc_z63);
		ejercicioGif = "z63.gif";
		ejercicioVideo = "W-whbDygCLM";


		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);


		// The whole GIF asset is read into memory. On IOException the view is left without an
		// image and setup carries on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}


		ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
		ejercicio10.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape but replaces its pixels with colorRojo.
		ejercicio10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imagen = (ImageView) findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_07);

		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(P10.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});


		// Banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: if it is false the banner is loaded, otherwise it is
		// hidden; the nested biyearly and yearly checks set the same GONE state again.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != false) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != false) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) != false) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else
			setUpBottomBanner();


		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);


		// The default preferences hold the "pito" (whistle) and "voz" (voice) settings, and both
		// are read as true when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("65");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Flips the bar so that it drains from the opposite end as the progress value falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);


		// TTS (Voz)
		ttsManager = new TTSManager();
		ttsManager.init(this);


		// Contador
		long countTime = duration * 1000;
		// countTime is 65 × 1000 = 65000 ms, with a tick every 100 ms.
		countDownTimer = new CountDownTimer(countTime, 100) {
			public void onTick(long millisUntilFinish) {
				if (!isPaused && !isCanceled) { // Verificar si el temporizador está pausado
					// Integer division truncates, so 64999 ms shows as 64.
					textView.setText(String.valueOf(millisUntilFinish / 1000));
					// Maps the remaining time onto 0–100: ms / (65 × 10) = ms / 650, so 65000
					// gives 100 and 32500 gives 50.
					int progress = (int) (millisUntilFinish / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinish; // Guardar el tiempo restante
				} else {
					// After a pause or cancel the timer stops at its next tick and is never
					// restarted; timeRemaining keeps the value from the last running tick.
					cancel(); // Cancelar el temporizador si está pausado
				}
			}

			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String str = ejercicioName;
					ttsManager.initQueue(str);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				// Closes this activity and those below it in the task, so pressing back from M10
				// does not return here.
				finishAffinity();
			}
		}.start();


		// Salir de la clase
		ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
		buttonclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is built first and isPaused is set after it, so the countdown stops
				// at its next tick while the dialog is showing.
				DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});


		ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
		buttonshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				// Sends a fixed plain-text message through the system share chooser.
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		// Boton Continuar
		ImageView replaybutton = (ImageView) findViewById(R.id.continuar);
		replaybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Speaks the resume phrase before the timer is rebuilt, only when "voz" is on or
				// unset.
				if (sharedPref.getBoolean("voz", true)) {
					String strWeiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(strWeiter);
				}

				gifImageView.startAnimation();
				isPaused = false; // Establecer el valor de isPaused a false al reanudar el temporizador
				isCanceled = false;

				// A new timer is built from the last ticked value after the previous one is
				// cancelled. The value can be up to one 100 ms tick behind the real pause moment.
				long tiempoRestante = timeRemaining; // Obtener el tiempo restante guardado (milisegundos)

				// Cancels the old timer before replacing it, so that two timers never tick at the
				// same time.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(tiempoRestante, 100) {
					public void onTick(long millisUntilFinish) {
						if (!isPaused && !isCanceled) { // Verificar si el temporizador está pausado/cancelado
							textView.setText(String.valueOf(millisUntilFinish / 1000));
							// Uses the original duration, so the bar picks up where it stopped:
							// 30000 ms gives 30000 / 650 = 46.
							int progress = (int) (millisUntilFinish / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinish; // Guardar el tiempo restante
						} else {
							cancel(); // Cancelar el temporizador si está pausado
						}
					}

					// Like the first timer, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String str = ejercicioName;
							ttsManager.initQueue(str);
						}

						progressBar.setProgress(0);

						Intent intent = new Intent(P10.this, M10.class);
						startActivity(intent);

						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});


		// Boton Pause
		ImageView pausebutton = (ImageView) findViewById(R.id.pausa);
		pausebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Only sets the flag; the actual cancel happens inside the next onTick.
				isPaused = true; // Establecer el valor de isPaused a true al pausar el temporizador

				if (sharedPref.getBoolean("voz", true)) {
					String strPausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(strPausa);
				}
			}
		});


		// Boton volver anterior ejercicio
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true; // Establecer el valor de isPaused a true al pausar el temporizador
				// isCanceled also stops onStop from marking the timer for resume while this screen
				// goes away.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					// Announces ejercicio0Name before moving back to M9.
					String str = ejercicio0Name;
					ttsManager.initQueue(str);
				}

				Intent intent = new Intent(P10.this, M9.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				// finish closes only this activity, unlike the finishAffinity used when the
				// countdown ends.
				finish();
			}
		});


		// Boton Siguiente ejercicio
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true; // Establecer el valor de isPaused a true al pausar el temporizador
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					// Announces ejercicioName before opening M10, the same screen the countdown
					// leads to.
					String str = ejercicioName;
					ttsManager.initQueue(str);
				}

				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				finish();
			}
		});


/*-------------------------------------------------------------------------------------*/
		// Intersticial
		String intersticial;
		intersticial = getResources().getString(R.string.interstitial_ad_unit_id);
		// The interstitial is loaded once here and loaded again after each close, so a fresh ad is
		// ready the next time.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(intersticial);
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
/*---------------------------------------------------------------------------------------*/

	}


	@Override
	protected void onStart() {
		super.onStart();

		// The GIF restarts on every start, even when the timer stays paused by the user.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// performClick runs the continue listener, which rebuilds the timer from timeRemaining
			// and speaks the resume phrase if "voz" is on.
			findViewById(R.id.continuar).performClick();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that is still running is paused and marked for resume.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}


	// Dialog Cerrar la rutina
	private class DialogCerrarRutina {

		/**
		 * The constructor builds and shows the dialog itself, so callers do not need to keep the
		 * instance.
		 */
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside tap dismisses the dialog; either way the timer stays paused until
			// continue is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the task and opens C7ActN1, shows the interstitial only when the
					// monthly flag is false, and sets isCanceled so that onStop does not schedule
					// a resume.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C7ActN1.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != false) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != false) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) != false) {
							}
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing does not resume the countdown; the continue button on the main
					// screen does that.
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	@Override
	public void onBackPressed() {
		// Back opens the same confirmation dialog as the close button and pauses the timer the
		// same way.
		DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}


	/**
	 * sets up admob banner
	 */
	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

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
		// Passes the activity's resume to the banner AdView, and likewise pause and destroy below.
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


	/**
	 * Called from onCreate and again from onAdClosed, so each closed interstitial is followed by a
	 * new load.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}


}
