/*
 * Runs a 60-second "get ready" countdown before an exercise and shows that exercise's title,
 * looping gif and info. A CountDownTimer ticks every 100 ms to update a seconds label and a
 * progress bar. When it finishes it may whistle and speak the exercise name, then opens
 * MainActivity7. The click handlers, the timer and the lifecycle methods share the isPaused,
 * isCanceled, timeRemaining and resumeOnStart fields. A pause only sets a flag, which the running
 * timer reads on its next tick. Resuming builds a new timer from timeRemaining. The bottom ad
 * banner is hidden when any of three subscription flags stored in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
	/**
	 * Passed to AdRequest.Builder.addTestDevice when the banner's ad request is built.
	 */
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	/**
	 * Preferences file read for the subscription flags; it is separate from the default
	 * preferences that hold the whistle and voice settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Name of the exercise before this one; it is spoken when the user steps back to
	 * MainActivity6.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Set by pause, info, share, close and back; the timer cancels itself on its next tick while
	 * this is true.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving via left, right or the exit button, so onStop does not plan an automatic
	 * resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last running tick; the continue handler starts its new timer from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only if the countdown was running, so onStart resumes it once; a countdown the
	 * user paused stays paused.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemKey)
	{
		return getPreferenceObject().getBoolean(itemKey, false);
	}

	public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue)
	{
		// commit() writes synchronously, so the value is stored before this method returns.
		getPreferenceEditObject().putBoolean(itemKey, itemValue).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicio0Name = getResources().getString(R.string.barra_m2_12);
		ejercicioName = getResources().getString(R.string.man_m2_3);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
		ejercicioGif = "man_m2_3.gif";
		ejercicioVideo = "IlJeJOsm86A";

		final TextView textTitulo = (TextView)  findViewById(R.id.titulo);
		textTitulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The gif is read whole from assets into a byte array; if reading fails the view shows no
		// animation and the screen carries on.
		try
		{
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		final ImageView ejer7 = findViewById(R.id.ejer7);
		ejer7.setImageResource(R.drawable.ic_ejercicios);
		ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
				PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		// Final copies so the anonymous click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		// Stops the gif, pauses the countdown and opens the detail screen with the exercise's
		// title, description, gif and video extras.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		gifImageView.stopAnimation();
		isPaused =  true;
		Intent intent = new Intent(Pause_7.this, DetailActCls.class);
		intent.putExtra("titulo", titulo);
		intent.putExtra("desc", desc);
		intent.putExtra("gif", gif);
		intent.putExtra("video", video);
		startActivity(intent);
			}
		});

		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		// Any active subscription hides the banner
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId))
		{
			mBottomBanner.setVisibility(View.GONE);
		}else{
			setUpBottomBanner();
		}

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		// Default preferences, which hold the "pito" (whistle) and "voz" (voice) switches; both
		// default to true.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("60");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar is flipped 180 degrees, so it drains in the opposite visual direction as
		// progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 60 * 1000 = 60000 ms for the first timer.
		long millisInFuture = duration * 1000;
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused =  true;
				new DialogInfoClase9Entreno6(Pause_7.this);
			}
		});
		// Pause, info, share and close only set isPaused, and the next tick (at most 100 ms later)
		// sees the flag and cancels the timer itself. timeRemaining therefore keeps the value from
		// the last tick that ran, not the exact moment of the tap.
		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Progress is the share of time left: the divisor is 60 * 10 = 600, so 60000
					// ms gives 100 and 30000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					// Only running ticks store the time left, so a later resume continues from
					// here.
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = Pause_7.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}

				progressBar.setProgress(0);

				// Moves on to the exercise screen and clears the task's activities. The zero
				// transition animations make the switch instant.
				Intent intent = new Intent(Pause_7.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0 , 0);
				Pause_7.this.finishAffinity();
			}
		};
		countDownTimer.start();


		ImageView salir = (ImageView)  findViewById(R.id.buttonClose);
		salir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog only offers to exit; isPaused stays true, so dismissing it leaves the
				// countdown paused until continue is tapped.
				new DialogCerrarRutina(Pause_7.this);
				gifImageView.stopAnimation();
				isPaused =  true;
			}
		});

		ImageView share = (ImageView)  findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(pause);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last stored tick. For example, if pause was tapped at 45.5 s
				// and the last tick saw 45600 ms, the new timer runs 45600 ms.
				long millisInFuture = timeRemaining;
				// Cancels any earlier timer so two timers never tick at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer; both write the shared fields, so
				// a change to one should also be made to the other.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicioName = Pause_7.this.ejercicioName;
							ttsManager.initQueue(ejercicioName);
						}

						progressBar.setProgress(0);

						Intent intent = new Intent(Pause_7.this, MainActivity7.class);
						startActivity(intent);
						overridePendingTransition(0 , 0);
						Pause_7.this.finishAffinity();
					}
				};
				countDownTimer.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing keeps timeRemaining and timer state; only the flag and, if enabled, a
				// spoken cue change.
				gifImageView.stopAnimation();
				isPaused =  true;
				if (sharedPref.getBoolean("voz", true)) {
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the old timer stops on its next tick and onStop plans no
				// resume while this screen finishes.
				isPaused =  true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicio0Name = Pause_7.this.ejercicio0Name;
					ttsManager.initQueue(ejercicio0Name);
				}
				Intent intent = new Intent(Pause_7.this, MainActivity6.class);
				startActivity(intent);
				overridePendingTransition(0 , 0);
				// Unlike onFinish, only this activity is finished here, not the whole task.
				Pause_7.this.finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the rest of the countdown and goes straight to MainActivity7, speaking the
				// upcoming exercise name if voice is on.
				isPaused =  true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioName = Pause_7.this.ejercicioName;
					ttsManager.initQueue(ejercicioName);
				}
				Intent intent = new Intent(Pause_7.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0 , 0);
				Pause_7.this.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		// The gif restarts on every start. The countdown only resumes when onStop paused a running
		// timer, and it does so by replaying the continue click, which also speaks the resume
		// phrase if voice is on.
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is cancelled directly here instead of waiting for a tick, so it cannot finish
		// and open the next screen while this activity is stopped.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Back does not leave the screen; it pauses and asks through the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(Pause_7.this);
		gifImageView.stopAnimation();
		isPaused =  true;
	}

	/**
	 * Its constructor builds and shows the exit confirmation dialog at once; the instance itself
	 * is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// Marks the routine cancelled, closes this screen and returns to the routine's
			// overview screen.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isCanceled = true;
					Pause_7.this.finish();
					Pause_7.this.startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
				}
			});
			// Continue only closes the dialog; the countdown stays paused until the screen's own
			// continue button is used.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Called only when no subscription flag is set; builds the request and starts loading the
	 * banner ad.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest;
		adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
