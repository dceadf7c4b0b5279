/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise GIF from assets,
 * counts down 50 seconds on a text view and a progress bar, and when the count ends it can whistle
 * and speak, then moves to M3. Pausing works through the shared flags isPaused and isCanceled: the
 * running timer cancels itself on its next tick, and continuing builds a new timer from
 * timeRemaining. onStop and onStart pause and resume a running timer through resumeOnStart. The
 * bottom ad banner is hidden when any of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Length of the step in seconds, set once in onCreate and also used as the divisor for the
	 * progress percentage.
	 */
	private int    duration;
	/**
	 * When true, the next timer tick cancels the timer; set by pause, info, share, close and back
	 * actions.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the user leaves the step, so onStop does not arrange an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Last remaining time seen by a running tick, in milliseconds; continuar restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, and read once by onStart to resume it.
	 */
	private boolean resumeOnStart = false;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;

	/**
	 * Subscription flags live in this file, separate from the default preferences that hold the
	 * "pito" and "voz" settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;

	/**
	 * Method to get back the preference object.
	 * */
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	/**
	 * Method to get back the preference editor.
	 * */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Function to read the preference value
	 * */
	public boolean getSubscribeItemValueFromPref(String key) {
		// A key that was never stored reads as false, so the user counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes the change synchronously before returning.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttoninfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttoninfoclases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases8Nivel2(P3.this);
			}
		});

		// ejercicio0Name is spoken only when the left arrow goes back to M2.
		ejercicio0Name = getResources().getString(R.string.z15);
		ejercicioName = getResources().getString(R.string.z52);
		ejercicioDesc = getResources().getString(R.string.Desc_z52);
		ejercicioGif = "z52.gif";
		ejercicioVideo = "E0H8ps7zvb8";

		TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
		tituloEjercicio.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is swallowed and the screen works without
		// the GIF.
		try {
			byte[] data = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
			gifImageView.setBytes(data);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageView = (ImageView)findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_07);

		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String idvideo = ejercicioVideo;
		LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P3.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", idvideo);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		boolean yearlyVersion = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
		boolean isSubscribedItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
		// Any active subscription hides the banner
		if(isMonthlySubscribed || yearlyVersion || isSubscribedItem){
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		TextView prepara = (TextView) findViewById(R.id.textPausa);
		prepara.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String user_duration = "50";
		// Parses the fixed string, giving a duration of 50 seconds.
		duration = Integer.parseInt(user_duration);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(P3.this);

		// 50 * 1000 = 50000 ms, with a tick every 100 ms.
		long millis = duration*1000;

		countDownTimer = new CountDownTimer(millis,100){
			@Override
			public void onTick(long millisUntilFinished) {
				// The flags are checked on every tick; once either is set, this tick cancels the
				// timer and timeRemaining keeps the previous tick's value.
				if (!isPaused && !isCanceled) {
					// Whole seconds left, for example 12300 ms shows "12".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Remaining time as a percentage of the full duration
					int progress = (int) (millisUntilFinished / (duration*10));
					// With duration 50 the divisor is 500, so 50000 ms gives 100 and 12300 ms
					// gives 24.
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			@Override
			public void onFinish() {
				// Both the whistle and the spoken name are on unless the user stored false for
				// "pito" or "voz".
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String TTS = ejercicioName;
					ttsManager.initQueue(TTS);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(P3.this, M3.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// finishAffinity() closes this activity and the ones below it in the task with the
				// same affinity, unlike the arrows, which call finish() only.
				finishAffinity();
			}
		}.start();

		final ImageView back = (ImageView) findViewById(R.id.buttonClose);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog only shows; the timer stops because isPaused is set, at its next
				// tick.
				new DialogCerrarRutina(P3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes from a pause: it speaks the continue prompt if voice is on, restarts the
				// GIF, clears both flags and replaces the timer.
				if (sharedPref.getBoolean("voz", true)) {
					String TTS = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(TTS);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancelling the old timer first keeps two timers from driving the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// This timer repeats the tick and finish logic of the first one; any change to
				// either must be made in both places.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration*10));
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
							String TTS = ejercicioName;
							ttsManager.initQueue(TTS);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(P3.this, M3.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing only sets the flag; the countdown stops at its next tick, and continuar
				// resumes it.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String TTS = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(TTS);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
				// isCanceled, as well as isPaused, is set so the coming onStop does not arrange a
				// resume for a step the user has left.
				isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = ejercicio0Name;
                    ttsManager.initQueue(TTS);
                }
                // The left arrow goes back to M2 and announces that exercise.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
				finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = ejercicioName;
                    ttsManager.initQueue(TTS);
                }
				// The right arrow skips ahead to M3, the same screen the finished countdown opens.
				Intent intent = new Intent(P3.this, M3.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts on every start, even when the timer stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continuar handler, so an automatic resume also speaks the continue
			// prompt.
			findViewById(R.id.continuar).performClick();
		}}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume; a timer the user had paused stays paused
		// after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled directly here rather than waiting for the next tick, since
			// the activity is no longer visible.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();}

	/**
	 * Confirmation dialog for leaving the routine; constructing it shows it at once.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside or pressing back dismisses the dialog, which counts as staying.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// Closing the dialog leaves isPaused true, so the user must press continuar to restart
			// the countdown.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isCanceled marks the step as abandoned before this activity closes and the
					// level screen C8ActN2 opens.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), C8ActN2.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(P3.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		String deviceId = DEVICE_ID;
		// The request registers the DEVICE_ID constant as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
		mBottomBanner.loadAd(adRequest);

		// Both listener callbacks are empty, so loading and closing the ad change nothing here.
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
		// The banner is paused, resumed and destroyed along with the activity; the null checks
		// guard these calls before the view is looked up.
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
