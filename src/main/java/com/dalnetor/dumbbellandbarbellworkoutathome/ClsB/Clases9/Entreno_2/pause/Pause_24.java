/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and a progress bar, plus an ad banner for users without a subscription. A CountDownTimer
 * started in onCreate ticks every 100 ms, updating the text and progress and recording
 * timeRemaining. Any running timer reads the shared isPaused and isCanceled flags and cancels
 * itself on its next tick once either is set. The continue button builds a fresh timer from
 * timeRemaining, so pausing and resuming works by replacing timers rather than suspending one.
 * onStop halts a running countdown and sets resumeOnStart, and onStart replays the continue click
 * to resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that halts the countdown; a timer that sees it true on a tick cancels
	 * itself, and only the continue handler clears it.
	 */
	private  boolean isPaused = false;
	/**
	 * Set when leaving for another screen, so a tick that is still scheduled cancels instead of
	 * touching views or recording time.
	 */
	private  boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; the continue handler starts its replacement
	 * timer from this value.
	 */
	private  long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only when onStop interrupts a running countdown, so onStart resumes it; a countdown the
	 * user had already paused stays paused.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	/**
	 * Spoken when the left arrow is pressed; here it reads the same string resource as
	 * ejercicioName.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;
	private TextView textView;
	/**
	 * Rest length in seconds; it sets both the timer length and the scale of the progress bar.
	 */
	private int duration;
	private ProgressBar progressBar;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
		// the default preferences used for sound settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		// A key that was never saved reads as false, so a missing flag counts as no subscription.
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
		// Both names and the description come from the same exercise resource that the timer's
		// finish announces and opens.
		ejercicio0Name = getResources().getString(R.string.barra_m9_1);
		ejercicioName = getResources().getString(R.string.barra_m9_1);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
		ejercicioGif = "barra_m9_1.gif";
		ejercicioVideo = "BcYNMC6P5To";
		TextView titulo =(TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The view takes the whole GIF as a byte array; if the asset can't be opened the exception
		// is swallowed and the view stays empty while the countdown still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);

			byte[] bytes = IOUtils.toByteArray(inputStream);

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {}
		ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
		ejer24.setImageResource(R.drawable.ic_ejercicios);
		ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image= (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);
		// Final copies so the anonymous click listener can capture them.
		final String finalTituloEjercicio = ejercicioName;
		final String finalDesc = ejercicioDesc;
		final String finalGif = ejercicioGif;
		final String finalVideo = ejercicioVideo;
		LinearLayout info= (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opening the details screen pauses the countdown; it resumes only when continue
				// is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent st = new Intent(Pause_24.this, DetailActCls.class);
				st.putExtra("titulo",finalTituloEjercicio);
				st.putExtra("desc",finalDesc);
				st.putExtra("gif",finalGif);
				st.putExtra("video",finalVideo);
				startActivity(st);
			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any active subscription hides the banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			// Only users with no subscription flag set reach the ad request.
			setUpBottomBanner();
		}

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parses a fixed string, so duration is always 60 here.
		duration = Integer.parseInt("60");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 60 * 1000 = 60000 ms, well within int range before widening to long.
		long tiempotodalsegundos = duration * 1000;
		ImageView infoo = (ImageView) findViewById(R.id.buttonInfoClases);
		infoo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno2(Pause_24.this);
			}
		});
		// Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
		countDownTimer = new CountDownTimer(tiempotodalsegundos, 100){
			@Override
			public void onTick(long millisRemaining){
				// The timer can't be suspended: when paused or canceled it cancels itself, and
				// resuming creates a new timer.
				if (!isPaused && !isCanceled) {
					// Integer division floors the seconds, e.g. 59900 ms shows 59.
					textView.setText(String.valueOf(millisRemaining / 1000));
					// Scales remaining time to 0–100: with duration 60 the divisor is 600, so
					// 45000 ms gives 75.
					int progress = (int) (millisRemaining / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisRemaining;
				} else {
					cancel();
				}
			}

			@Override
			public void onFinish(){
				// Both "pito" and "voz" default to true, so whistle and voice stay on unless a
				// false value is stored.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String tituloEjercicio = (ejercicioName);
					ttsManager.initQueue(tituloEjercicio);
				}
				progressBar.setProgress(0);
				Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
				Pause_24.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task, so back
				// can't return to the rest screen.
				finishAffinity();
			}
		}.start();
		ImageView close = (ImageView) findViewById (R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The exit dialog's close and continue buttons only dismiss it, so the countdown
				// stays paused until the continue icon is pressed.
				new DialogCerrarRutina(Pause_24.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView share = (ImageView) findViewById (R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sharing pauses the countdown first so it doesn't run out while the chooser is
				// open.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		ImageView continuar = (ImageView) findViewById (R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resuming is announced by voice before the new timer starts.
				if (sharedPref.getBoolean("voz", true)) {
					String tituloPausa = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(tituloPausa);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Captures the remaining time before the old timer is canceled so the new one
				// starts where the last tick left off.
				long restante = timeRemaining;
				// Canceling first prevents two timers ticking and both firing onFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the timer built in onCreate; a change to one must
				// be copied to the other.
				countDownTimer = new CountDownTimer(restante, 100){
					@Override
					public void onTick(long millisRemaining){
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisRemaining / 1000));
							int progress = (int) (millisRemaining / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisRemaining;
						} else {
							cancel();
						}
					}
					@Override
					public void onFinish(){
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String tituloEjercicio = (ejercicioName);
							ttsManager.initQueue(tituloEjercicio);
						}
						progressBar.setProgress(0);
						Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
						Pause_24.this.startActivity(myIntent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});
		ImageView pausa = (ImageView) findViewById (R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Pausing stops both the GIF and, via isPaused, the timer on its next tick.
				if (sharedPref.getBoolean("voz", true)) {
					String tituloPausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(tituloPausa);
				}
			}
		});
		ImageView izquierda = (ImageView) findViewById (R.id.left);
		izquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags stop the timer on its next tick so it can't fire onFinish and open a
				// second screen after this one is left.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String tituloEjercicio = ejercicio0Name;
					ttsManager.initQueue(tituloEjercicio);
				}
				Intent myIntent = new Intent(Pause_24.this, MainActivity23.class);
				Pause_24.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				// Plain finish, unlike the timer's finishAffinity, leaves earlier activities in
				// the task.
				finish();
			}
		});
		ImageView derecha = (ImageView) findViewById (R.id.right);
		derecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The right arrow skips the rest of the pause and opens the same screen the timer
				// would open on finishing.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String tituloEjercicio = ejercicioName;
					ttsManager.initQueue(tituloEjercicio);
				}
				Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
				Pause_24.this.startActivity(myIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate; resumeOnStart is false then, so only the animation
		// restarts.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continue handler, which cancels the stopped timer and starts a new one
			// from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only an actively running countdown is stopped and flagged for resume; one already paused
		// or canceled is left alone.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of leaving, and pauses the countdown like the close
		// icon.
		new DialogCerrarRutina(Pause_24.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// DEVICE_ID is registered as a test device in the ad request.
		final AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(request);
		// The listener's callbacks are empty, so ad load and close have no effect on the screen.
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
	private class DialogCerrarRutina{
		/**
		 * Building an instance shows the dialog; no reference is kept, and the dialog closes
		 * itself through its buttons.
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside also dismisses it, leaving the countdown paused.
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show without the default
			// frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// isCanceled keeps any pending tick from updating views before the activity
					// closes and the workout overview screen opens.
					isCanceled = true;
					Pause_24.this.finish();
					startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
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
}
