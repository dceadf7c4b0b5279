/*
 * Runs a 10-second countdown before an exercise, showing that exercise's title and GIF demo, plus
 * a bottom ad banner unless the monthly subscription flag is set. A CountDownTimer ticks every 100
 * ms, updating the seconds label and progress bar and saving the remaining time. When it finishes
 * it can whistle and speak the exercise name, then opens MainActivity5 and clears the task.
 * Buttons and lifecycle callbacks only set isPaused or isCanceled, and the next tick cancels the
 * timer. The continue button starts a new timer from timeRemaining, and onStop/onStart pause and
 * resume through that same button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Read on every tick; once true, the running timer cancels itself on its next tick.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving the screen, so the timer stops and onStop does not schedule a resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished from a tick that was not paused; the continue handler restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, and cleared in onStart.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Countdown length in seconds; also the divisor base for the progress value.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Name spoken when the left button goes back to MainActivity4.
	 */
	String ejercicio0Name;

	/**
	 * Holds the subscription flags. It is separate from the default preferences that hold the
	 * "pito" and "voz" settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		// A missing key reads as false, so with no stored flag the user counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously and blocks the calling thread until the write is done.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Vertical
        
		setContentView(R.layout.activity_clase_ejercicio_giantset);

		ejercicio0Name = getResources().getString(R.string.man_m3_1);

		ejercicioName = getResources().getString(R.string.man_m3_7);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
		ejercicioGif = "man_m3_7.gif";
		ejercicioVideo = "W3dWc1p_JFs";

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole GIF asset is read into memory. If it cannot be opened, the exception is
		// ignored and the view shows nothing.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {}

		// Tints the step indicator with id ejer5 in colorRojo.
		ImageView ejer1 = (ImageView) findViewById(R.id.ejer5);
		ejer1.setImageResource(R.drawable.ic_ejercicios);
		ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_08);

		// Captured by the info listener below, which passes these values as extras to the detail
		// screen.
		final String titulos = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Halts the countdown while the detail screen is open. onStop then sees isPaused
				// and does not arm a resume, so the user must press continue on return.
				isPaused = true;
				Intent nextScreen = new Intent(Pause_5.this, DetailActCls.class);
				nextScreen.putExtra("titulo", titulos);
				nextScreen.putExtra("desc", desc);
				nextScreen.putExtra("gif", gif);
				nextScreen.putExtra("video", video);
				startActivity(nextScreen);
			}
		});

		//anuncio
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides. If it is false, the banner loads whatever the biyearly or
		// yearly flags hold; the nested checks just set GONE again.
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

		//Pausa
		TextView txtspause = (TextView) findViewById(R.id.textPausa);
		txtspause.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("10");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain toward the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 10 s becomes 10000 ms.
		final long totalTime = duration * 1000;

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoGiantSet(Pause_5.this);
			}
		});

		countDownTimer = new CountDownTimer(totalTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Pausing takes effect at the next tick, up to 100 ms later, not at the moment the
				// button is pressed.
				if (isPaused || isCanceled) {
					cancel();
				} else {
					// Integer division truncates, so 9950 ms shows "9".
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Divides by duration*10, or 100, so 10000 ms maps to 100 and 9950 ms to 99.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// Both "pito" and "voz" default to true, so the whistle and voice are on until
				// turned off.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String phrase = ejercicioName;
					ttsManager.initQueue(phrase);
				}
				progressBar.setProgress(0);
				Intent nextScreen = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(nextScreen);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so Back from
				// MainActivity5 cannot return here.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogCerrarRutina();
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		ImageView continuars = (ImageView) findViewById(R.id.continuar);
		continuars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sharedPref.getBoolean("voz", true)) {
					String phrase = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(phrase);
				}
				// Clears both flags first; otherwise the new timer would cancel itself on its
				// first tick.
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long remainingTime = timeRemaining;
				if (countDownTimer != null) {
					// Cancels the old timer so two timers never update the same label, bar and
					// timeRemaining.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still scaled against the full 10-second span, so resuming at 4300 ms
							// shows 43, not a fresh full bar.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String phrase = ejercicioName;
							ttsManager.initQueue(phrase);
						}
						progressBar.setProgress(0);
						Intent nextScreen = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(nextScreen);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausas = (ImageView) findViewById(R.id.pausa);
		pausas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The timer is not cancelled here; the next tick does that when it sees isPaused.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String phrase = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(phrase);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting isCanceled as well keeps onStop from scheduling a resume after this
				// activity is replaced.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String phrase = ejercicio0Name;
					ttsManager.initQueue(phrase);
				}
				Intent nextScreen = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(nextScreen);
				overridePendingTransition(0, 0);
				// Uses finish() rather than finishAffinity(), so activities below this one stay in
				// the task.
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String phrase = ejercicioName;
					ttsManager.initQueue(phrase);
				}
				Intent nextScreen = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(nextScreen);
				overridePendingTransition(0, 0);
				finish();
			}
		});
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, even while the countdown is paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler, so a resume also speaks the sn_weiter phrase when voice
			// is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Acts only on a running countdown: it marks the countdown paused, cancels it right away
		// and arms resumeOnStart for the next onStart.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

    @Override
    public void onBackPressed() {
		// Back opens the close dialog and pauses the countdown. Dismissing the dialog does not
		// resume it; the user must press continue.
		DialogCerrarRutina();
		gifImageView.stopAnimation();
		isPaused = true;
    }
    
	/* AdMob Bottom Banner Code */

	private void setUpBottomBanner() {
		// Requests are tagged with DEVICE_ID as a test device.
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
		// Guards each banner call with a null check before forwarding the activity's lifecycle.
		if(mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

    /**
     * Builds a borderless, titleless dialog. Closing it or choosing continue only dismisses it;
     * exiting leaves for the workout screen.
     */
    private void DialogCerrarRutina() {
		final Dialog dialog = new Dialog(Pause_5.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
		
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
		buttonSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks the countdown cancelled so the following onStop does not arm
				// resumeOnStart, then finishes this activity and opens Clase8ActivityEntreno3.
				isCanceled = true;
				finish();
				startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
			}
		});
		
		Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
    
}
