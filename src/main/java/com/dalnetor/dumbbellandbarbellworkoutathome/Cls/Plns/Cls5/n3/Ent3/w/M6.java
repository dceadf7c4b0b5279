/*
 * Runs one timed exercise screen: it shows the exercise GIF and title, counts down 20 seconds with
 * a progress bar, and moves on to P7 when time runs out, or to P6 or P7 when the arrows are
 * pressed. The flags isPaused and isCanceled are shared by every button handler and both timers. A
 * running timer checks them on each 100 ms tick and cancels itself once either is set, while
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to pause a running countdown while the screen is
 * hidden and restart it on return. Spoken cues and the whistle depend on the "voz" and "pito"
 * entries of the default preferences, and the ad banner depends on subscription flags kept in a
 * separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity{
	// timer
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Exercise length in seconds; onCreate sets it to 20, and it is also the divisor base for the
	 * progress bar.
	 */
	private int duration;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the most recent active tick; it is not updated after a pause, so
	 * resuming starts from that value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart knows to restart it.
	 */
	private boolean resumeOnStart = false;

	// sonido
	private TTSManager ttsManager = null;
	/**
	 * Default preferences holding the voice and whistle switches, which are separate from the
	 * PREF_FILE store used for subscriptions.
	 */
	private SharedPreferences sharedPref;

	// ADS AND SHARED NAME DATA
	public static final String PREF_FILE = "MyPrfDB";
	private AdView mBottomBanner;

	private SharedPreferences getPreferenceObject() {
		return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String PREF_NAME) {
		return getPreferenceObject().getBoolean(PREF_NAME, false);
	}
	public void saveSubscribeItemValueToPref(String PREF_NAME, boolean value) {
		// commit writes synchronously, so the flag is stored before this returns.
		getPreferenceEditObject().putBoolean(PREF_NAME, value).commit();
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		// BOTON INFO
		ImageView infoImage = findViewById(R.id.buttonInfoClases);
		infoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the info dialog pauses the GIF and sets isPaused, so the timer cancels
				// itself at its next tick; only the continue button restarts it.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno3(M6.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z73);
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		ejercicioGif = "z73.gif";
		ejercicioVideo = "CfPpScpPQVc";
		ejercicioNext = getResources().getString(R.string.z102);

		ImageView img = findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_05);

		// GIF
	    TextView title = findViewById(R.id.titulo);
		title.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) { }

		// BOTON DETALLE
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(M6.this, DetailActCls.class);
				i.putExtra("titulo", titulo);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// TIEMPO DE EJERCICIO
		String x = "20";
        // 20 seconds, which the main timer turns into 20000 ms.
        duration = Integer.parseInt(x);

		// ANUNCIOS
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when true the banner is hidden (the nested checks just
		// hide it again), otherwise an ad request is loaded.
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

		// BOTON CONTINUAR, PAUSA o STOP
		ImageView imgCont = findViewById(R.id.continuar);
		imgCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resuming cancels the earlier timer and starts a new one from the last tick's
				// remaining time.
				long timerRemaining = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timerRemaining, 100) {
					@SuppressLint("SetTextI18n")
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// duration*10 is 1% of the total in ms, so the progress runs from 100
							// down to 0; with 20 s, 10000 ms left gives 10000/200 = 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// A pause or cancel is noticed here within about one tick, and the
							// timer stops itself instead of being stopped by the button.
							this.cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});
		ImageView imgPause = findViewById(R.id.pausa);
		imgPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// Pause only sets the flag; the running timer cancels itself on its next tick and
				// timeRemaining keeps its value.
				isPaused = true;
			}
		});

		// BOTON IZQUIERDA
		ImageView imageViewIzq = findViewById(R.id.left);
		imageViewIzq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags makes the timer cancel at its next tick, so it cannot fire
				// onCountdownFinish after this screen has already moved on.
				isCanceled = true;
				// VOZ DE VOLVER AL EJERCICIO ANTERIOR
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioName;
					ttsManager.initQueue(text + text2);
				}
				// LLAMAR AL EJERCICIO
				Intent intent = new Intent(M6.this, P6.class);
				startActivity(intent);
				// Zero animations make the switch to the neighbouring exercise instant; finish
				// removes this screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// BOTON DERECHA
		ImageView imageViewRight = findViewById(R.id.right);
		imageViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				// VOZ DE IR AL SIGUIENTE EJERCICIO
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String text2 = ejercicioNext;
					ttsManager.initQueue(text + text2);
				}
				// LLAMAR AL EJERCICIO
				Intent intent = new Intent(M6.this, P7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// BOTON CERRAR
		final ImageView imageView = findViewById(R.id.buttonClose);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not restart the timer when dismissed; the user has to press
				// continue.
				new DialogCerrarRutina(M6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// BOTON COMPARTIR
		final ImageView imageViewShare = findViewById(R.id.buttonShare);
		imageViewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		// TIMER
		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar empty in the opposite direction.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		// The TTS manager is created here, after the listeners, but they only use it when clicked.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		long duracion = duration * 1000;
		countDownTimer = new CountDownTimer(duracion, 100) {
			@SuppressLint("SetTextI18n")
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division floors the seconds, so 19999 ms shows as 19.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					this.cancel();
				}
			}
			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();
	}

	// SE INICIA LA ANIMACION DEL GIF
	@Override
	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate; resumeOnStart is still false then, so only the GIF
		// restarts.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue button's handler, which clears the flags, starts a timer from
			// timeRemaining and speaks the continue cue if voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	// SE PARA LA ANIMACION DEL GIF
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running is marked for resuming; one the user paused stays
		// paused after the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	// EVENTO: AL TERMINAR EL CICLO
	private void onCountdownFinish() {
		// Clears the bar, since the last tick may have left a small non-zero value.
		progressBar.setProgress(0);
		// PITO
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		// VOZ
		if (sharedPref.getBoolean("voz", true)) {
			// Announces the next exercise by name before moving on.
			String text = getResources().getString(R.string.pausa);
			String text2 = ejercicioNext;
			ttsManager.initQueue(text + text2);
		}
		// CEAR INTENT PARA INVOCAR PROXIMA ACTIVIDAD
		Intent intent;
		// The countdown running out leads to the same P7 screen as the right arrow.
		intent = new Intent(M6.this, P7.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	// BOTON ATRAS
	@Override
	public void onBackPressed(){
		// Back does not leave directly: it pauses the timer and GIF and asks for confirmation
		// through the dialog.
		new DialogCerrarRutina(M6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// ALERT
	private class DialogCerrarRutina {
		/**
		 * Building the object shows the dialog; the close icon and continue button only dismiss it
		 * and leave the timer paused.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// MARCAR COMO CANCELADO PARA NO CONTINUAR EL COUNTDOWN
					isCanceled = true;
					// finishAffinity closes this screen and the activities below it in the task
					// before the routine screen C5N3E3 is started fresh.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N3E3.class));
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	//BANNER ADS
	private void setUpBottomBanner() {
		final String ADTESTDEVICE = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
		// Builds a request that registers a test device and loads it into the bottom banner; the
		// listener callbacks do nothing.
		AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(ADTESTDEVICE).build();
		mBottomBanner.loadAd(mAdRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdClosed() {}
		});
	}

	// variables
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	// gif
	private GifImageView gifImageView;

	public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

	@Override
	public void onResume() {
		// Forwards the activity lifecycle to the banner so ad loading follows the screen's
		// visibility; the null checks skip this when the view was not found.
		super.onResume();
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
