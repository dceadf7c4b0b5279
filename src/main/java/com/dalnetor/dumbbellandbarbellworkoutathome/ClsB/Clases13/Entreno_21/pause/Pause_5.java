/*
 * Runs a timed rest screen before one exercise. It loads that exercise's GIF from assets, counts
 * down 60 seconds with digits and a progress bar, and on time-out plays a whistle, speaks the
 * exercise name and opens MainActivity5. The isPaused and isCanceled flags are shared by the
 * buttons, the lifecycle callbacks and the timer: each tick checks them and cancels its own timer
 * once either is set, while timeRemaining keeps the last ticked value so continuar can start a
 * fresh timer from it. onStop pauses a running timer and sets resumeOnStart, so that onStart
 * resumes it by clicking continuar.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
	/**
	 * Passed to addTestDevice in setUpBottomBanner, so a device with this id receives test ads
	 * instead of live ones.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Filled in onCreate. ejercicio0Name is spoken when left goes back to MainActivity4, and
	 * ejercicioName when moving on to MainActivity5 or when the countdown ends.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	/**
	 * Separate private preferences file that holds the subscription booleans keyed by SubsActivity
	 * ids; the voice and whistle settings live in the default preferences read into sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE,  0); return pref.edit();}
	/**
	 * A key that was never saved reads as false, so a missing flag counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);}
	/**
	 * commit() writes synchronously on the calling thread.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();}

	private TTSManager ttsManager = null;
	/**
	 * Either flag makes the next tick cancel its timer. isCanceled is set only when the screen is
	 * being left, and continuar clears both.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds. It gives both the total milliseconds and the progress divisor
	 * duration * 10.
	 */
	private int duration;

	private GifImageView gifImageView;

	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicio0Name = getResources().getString(R.string.man_m2_2);
		ejercicioName = getResources().getString(R.string.man_m2_2);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
		ejercicioGif = "man_m2_2.gif";
		ejercicioVideo = "Vy5iwRwEq6g";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);


		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole asset is read into memory before the view gets it. On an IOException the view
		// is left without an animation and the rest of the screen still sets up.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		ImageView ejer_imag4 = findViewById(R.id.ejer5);
		ejer_imag4.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN recolors only the opaque pixels of the ejer5 icon with colorRojo, keeping its
		// shape.
		ejer_imag4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		// Final copies, so the anonymous listener below can capture them.
		final String ej0_nombre = ejercicioName;
		final String ej0_desc = ejercicioDesc;
		final String ej0_gif = ejercicioGif;
		final String ej0_video = ejercicioVideo;
		final LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Stopping is not immediate: the running timer cancels itself on its next tick,
				// within about 100 ms. On return from DetailActCls, onStop has seen isPaused
				// already true and did not set resumeOnStart, so the countdown stays stopped until
				// continuar is tapped.
				isPaused = true;

				final Intent intent = new Intent(Pause_5.this, DetailActCls.class);
				intent.putExtra("titulo", ej0_nombre);
				intent.putExtra("desc", ej0_desc);
				intent.putExtra("gif", ej0_gif);
				intent.putExtra("video", ej0_video);
				Pause_5.this.startActivity(intent);
			}
		});

		// Bottom Banner AdMob
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// If the user has active subscription, remove mBottomBanner ads
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			// If the user has active subscription, remove mBottomBanner ads
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				// If the user has active subscription, remove mBottomBanner ads
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			// Load an ad into the AdMob banner view.
			setUpBottomBanner();

		}

		// Text Status Pause
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 60 seconds, which becomes 60 * 1000 = 60000 ms below.
		duration = Integer.parseInt("60");

		progressBar = findViewById(R.id.progressBar);
		// A half turn makes the filled part of the bar run from the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(Pause_5.this);


		long duration1 = duration * 1000;
		ImageView buttonMasInfo = findViewById(R.id.buttonInfoClases);
		buttonMasInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno14(Pause_5.this);
			}
		});

		// Ticks every 100 ms, so the digits update several times per displayed second.
		countDownTimer = new CountDownTimer(duration1, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Gives the percentage of time left. With duration 60 the divisor is 600, so
					// 60000 ms maps to 100, 30000 ms to 50 and 599 ms to 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing works this way: the timer object is discarded, and continuar builds
					// a new one from timeRemaining.
					cancel();
				}
			}

			@Override
			public void onFinish() {

				// Both settings default to true when absent from the default preferences.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String TextSpeech = ejercicioName;
					ttsManager.initQueue(TextSpeech);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// Closes this activity and those below it in the task with the same affinity, so
				// back from MainActivity5 does not return to this rest screen.
				finishAffinity();

			}
		}.start();


		final ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog's close and continue buttons only dismiss it. Because isPaused stays
				// true, the countdown remains stopped until continuar is tapped.
				new DialogCerrarRutina(Pause_5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});


		final ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (sharedPref.getBoolean("voz", true)) {
					String TextSpeech = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(TextSpeech);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Example: paused at 42300 ms, the new timer runs 42300 ms, and its first tick
				// puts the bar near 42300 / 600 = 70.
				long duration1 = timeRemaining;

				// Cancelling the previous timer first keeps two timers from ticking, and possibly
				// both finishing and opening MainActivity5 twice, after repeated taps.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(duration1, 100) {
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
							String TextSpeech = ejercicioName;
							ttsManager.initQueue(TextSpeech);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						finishAffinity();

					}
				}.start();

			}
		});

		final ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Only the speech depends on the voz setting; the pause itself always happens.
				if (sharedPref.getBoolean("voz", true)) {
					String r_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(r_pause);
				}


			}
		});


		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled as well keeps onStop from arming resumeOnStart while this
				// activity is being left.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String TextSpeech = ejercicio0Name;
					ttsManager.initQueue(TextSpeech);
				}

				Intent intent = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// Plain finish(), unlike the time-out path, closes only this activity.
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String TextSpeech = ejercicioName;
					ttsManager.initQueue(TextSpeech);
				}

				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Clicking the button reuses the continuar path: voice prompt, restarted GIF, cleared
		// flags and a new timer from timeRemaining. On first start the flag is false and nothing
		// extra happens.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A countdown that is already paused or cancelled is left alone, so it is not resumed on
		// return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the leave-routine dialog and pauses instead of closing the screen.
		new DialogCerrarRutina(this); // custom dialog
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The listener callbacks are empty, so load success or close changes nothing on this screen.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequestBottom = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequestBottom);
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
		// These three callbacks forward the activity lifecycle to the banner so it pauses, resumes
		// and releases its resources along with the screen.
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


	/////////////// CUADRO DE DIALOGO: Cerrar Rutina ///////////////
	private class DialogCerrarRutina {
		/**
		 * Builds and shows the dialog right away, so creating an instance is all a caller needs.
		 * setCancelable(true) lets back or an outside tap dismiss it like the close button.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialogo = new Dialog(context);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setCancelable(true);
			dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogo.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the countdown as abandoned so no further tick updates the screen, then
					// finishes and opens Clase13ActivityEntreno21.
					isCanceled = true;
					Pause_5.this.finish();
					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
				}
			});
			// Dismissing alone does not restart the countdown; the caller has already set
			// isPaused.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogo.dismiss();
				}
			});
			dialogo.show();
		}
	}

}
