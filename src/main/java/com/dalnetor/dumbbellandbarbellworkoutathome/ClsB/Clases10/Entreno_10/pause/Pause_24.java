/*
 * Runs a 60-second rest screen before an exercise, showing that exercise's animated GIF, a seconds
 * countdown and a draining progress bar. One CountDownTimer ticks every 100 ms, and the shared
 * flags isPaused and isCanceled let buttons, the back key or onStop halt it: the next tick that
 * sees a flag cancels the timer, while timeRemaining keeps the last value so the continue button
 * can build a new timer from there. When the countdown ends, or next is pressed, the screen opens
 * MainActivity24; previous opens MainActivity23. The whistle and spoken prompts follow the "pito"
 * and "voz" default preferences, both treated as on when unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
	private SharedPreferences sharedPref;
	private TextView textView;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private int duration;
	private ProgressBar progressBar;
	/**
	 * Private preferences file holding subscription flags, kept apart from the default preferences
	 * that hold the sound and voice switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick
	 * and is the start value of the timer built by the continue button.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it; a pause the user
	 * chose stays paused after the screen returns.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	// get subscription status from pref
	public boolean getSubscribeItemValueFromPref(String productId) {
		return getPreferenceObject().getBoolean(productId, false);
	}

	// save subscribe item value to pref
	public void saveSubscribeItemValueToPref(String productId, boolean value) {
		// commit writes synchronously and returns a success flag, which is not checked here.
		getPreferenceEditObject().putBoolean(productId, value).commit();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//ejercicio anterior
		ejercicio0Name = getResources().getString(R.string.barra_m9_5);

		//ejercicio
		ejercicioName = getResources().getString(R.string.barra_m9_5);
		// The name, description, GIF asset and video id are passed to the detail screen by the
		// info listener below.
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
		ejercicioGif = "barra_m9_5.gif";
		ejercicioVideo = "pSS4m5o-L2o";

		final TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// The whole GIF asset is read into memory; if opening or reading it throws
			// IOException, the exception is caught and the screen continues without an animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
		ejer24.setImageResource(R.drawable.ic_ejercicios);
		ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageViewPause = (ImageView) findViewById(R.id.image);
		imageViewPause.setImageResource(R.drawable.clases_b_09);

		// Final locals capture the current values for the info click listener, which sends them as
		// the extras titulo, desc, gif and video.
		final String finalEjercicioName = ejercicioName;
		final String finalEjercicioDesc = ejercicioDesc;
		final String finalEjercicioGif = ejercicioGif;
		final String finalEjercicioVideo = ejercicioVideo;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing here makes the next tick cancel the timer; onStop then sees isPaused and
				// does not set resumeOnStart, so after returning the user must press continue.
				isPaused = true;
				Intent intent = new Intent(Pause_24.this, DetailActCls.class);
				intent.putExtra("titulo", finalEjercicioName);
				intent.putExtra("desc", finalEjercicioDesc);
				intent.putExtra("gif", finalEjercicioGif);
				intent.putExtra("video", finalEjercicioVideo);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when true the banner is hidden, and the nested yearly
		// checks only hide it again; when false an ad is loaded.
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

		// pause text
		TextView textPause = (TextView) findViewById(R.id.textPausa);
		textPause.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String time = "60";
		// Rest length in seconds, used both for the timer length and for the progress scale.
		duration = Integer.parseInt(time);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite end as the progress value
		// falls.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 60 * 1000 = 60000 ms for the first timer.
		long millisInFuture = duration * 1000;

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno6(Pause_24.this);
			}
		});

		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 59950 ms left shows 59.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Progress is a percentage of the full rest: 30000 ms left gives 30000 / (60 *
					// 10) = 50, and 60000 ms gives 100.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Once a flag is set, the first tick that sees it cancels this timer, so the
					// countdown stops within about 100 ms.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Both preference reads default to true, so the whistle and voice play until the
				// user turns them off.
				boolean isEnabledListPreferenceSound = sharedPref.getBoolean("pito", true);
				if (isEnabledListPreferenceSound) {
					SoundPool.playWhistle(getApplicationContext());
				}

				// Speak the given text immediately
				boolean isEnabledListPreferenceVoice = sharedPref.getBoolean("voz", true);
				if (isEnabledListPreferenceVoice) {
					String text = ejercicioName;
					// Announces the exercise that the next screen starts.
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_24.this, MainActivity24.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen and those below it in the task with the same
				// affinity, so the exercise screen becomes the base; the next button only calls
				// finish.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose24 = (ImageView) findViewById(R.id.buttonClose);
		buttonClose24.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the exit confirmation dialog and pauses the countdown until continue is
				// pressed.
				new DialogCerrarRutina(Pause_24.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare24 = (ImageView) findViewById(R.id.buttonShare);
		buttonShare24.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				// Sharing also pauses the countdown; it resumes only through the continue button
				// or onStart.
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isEnabledListPreferenceVoice = sharedPref.getBoolean("voz", true);
				if (isEnabledListPreferenceVoice) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Cancels the old timer before replacing it, so it cannot keep ticking on the same
				// views beside the new one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Starts from the last ticked value; pressed while the countdown runs, it restarts
				// from that value, acting as a plain resume.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

					// Repeats the first timer's onFinish; any change to that ending must be made
					// in both places.
					@Override
					public void onFinish() {
						// Speak the given text immediately
						boolean isEnabledListPreferenceSound = sharedPref.getBoolean("pito", true);
						if (isEnabledListPreferenceSound) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_24.this, MainActivity24.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPlayPause = (ImageView) findViewById(R.id.pausa);
		buttonPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The timer is not cancelled directly; its next tick sees isPaused and cancels
				// itself.
				gifImageView.stopAnimation();
				isPaused = true;
				boolean isEnabledListPreferenceVoice = sharedPref.getBoolean("voz", true);
				if (isEnabledListPreferenceVoice) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView buttonPrev = (ImageView) findViewById(R.id.left);
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				// Setting isCanceled as well keeps onStop from setting resumeOnStart while this
				// screen is being left.
				isCanceled = true;

				boolean isEnabledListPreferenceVoice = sharedPref.getBoolean("voz", true);
				if (isEnabledListPreferenceVoice) {
					// Speak the given text immediately
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_24.this, MainActivity23.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Skips the rest of the pause and opens the exercise screen at once.
		ImageView buttonNext = (ImageView) findViewById(R.id.right);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				boolean isEnabledListPreferenceVoice = sharedPref.getBoolean("voz", true);
				if (isEnabledListPreferenceVoice) {
					// Speak the given text immediately
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(Pause_24.this, MainActivity24.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate, which has already started the animation.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue listener, which builds a new timer from timeRemaining and, with
			// voice on, speaks the resume prompt.
			findViewById(R.id.continuar).performClick();
		}
	}

	protected void onStop() {
		super.onStop();
		// Only a running countdown is stopped and marked for resuming; a paused or cancelled one
		// is left as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * The back key never leaves directly; it shows the exit dialog and pauses the countdown.
	 */
	public void  onBackPressed() {
		// show a alert dialog
		new DialogCerrarRutina(Pause_24.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit dialog in its constructor; the instance itself is never used.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing with back or an outside touch leaves the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// isCanceled keeps onStop from setting resumeOnStart while this screen
					// finishes.
					isCanceled = true;
					finish();
					// Leaves the routine for the Clase10ActivityEntreno10 screen.
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Only closes the dialog; the countdown stays paused until the continue button
					// is pressed.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setUpBottomBanner() {

		// ad request for load the ad banner
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);

		// Both callbacks are empty, so load and close events have no effect.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// code to execute when the banner ad is closed
			}

			@Override
			public void onAdLoaded() {
				// code to execute when the banner ad is loaded
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused, resumed and destroyed with the activity, following the ad
		// library's lifecycle calls.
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

	/* Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			// Releases the banner's resources when the activity is destroyed.
			mBottomBanner.destroy();
		}
	}
}
