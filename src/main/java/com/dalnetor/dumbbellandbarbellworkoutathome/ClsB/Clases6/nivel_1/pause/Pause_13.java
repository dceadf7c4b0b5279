/*
 * Runs a 90-second rest countdown before one exercise of a level-1 routine, showing that
 * exercise's title, an animated GIF read from assets and a shrinking progress bar. A
 * CountDownTimer ticking every 100 ms writes the seconds left to the screen and stores the
 * milliseconds left in timeRemaining. The buttons, the close dialog and the lifecycle set the
 * isPaused and isCanceled flags, and the next tick then cancels the timer. The continue button
 * builds a fresh timer from timeRemaining, and onStop and onStart reuse that path to resume after
 * the screen is hidden. When a timer finishes, or on the right arrow, the screen moves to
 * MainActivity13; the left arrow goes to MainActivity12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


	private TextView textView;
	/**
	 * Seconds of the whole countdown; used both to build the start time and as the divisor that
	 * scales milliseconds left into progress.
	 */
	private int duration;

	private AdView mBottomBanner;
	private GifImageView gifImageView;

	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;

	private ProgressBar progressBar;
	/**
	 * Checked on every tick, so setting it stops the running timer within about 100 ms instead of
	 * cancelling it directly.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving the screen; together with isPaused it keeps onStop from arranging an
	 * automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick has run, and
	 * continue restarts from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only between onStop halting a running timer and the next onStart, which resumes it.
	 */
	private boolean resumeOnStart = false;
	String ejercicioName,ejercicioVideo,ejercicioGif,ejercicioDesc,ejercicio0Name;


	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is private mode; both helpers open the same preference file, so values saved here are
	 * read back by getSubscribeItemValueFromPref.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}


	public boolean getSubscribeItemValueFromPref(String name) {
		return getPreferenceObject().getBoolean(name,false);
	}
	/**
	 * commit writes to disk before returning; an unknown name reads back as false.
	 */
	public void saveSubscribeItemValueToPref(String name,boolean value) {
		getPreferenceEditObject().putBoolean(name, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);

		ejercicio0Name = getResources().getString(R.string.barra_m9_8);
		ejercicioName = getResources().getString(R.string.man_m9_8);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
		ejercicioGif="man_m9_8.gif";
		ejercicioVideo="mHP-xpV4-7M";


		TextView t=findViewById(R.id.titulo);
		t.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		} catch (IOException e) {
		}
		ImageView i2=findViewById(R.id.ejer13);
		i2.setImageResource(R.drawable.ic_ejercicios);
		i2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );

		ImageView i3=findViewById(R.id.image);
		i3.setImageResource(R.drawable.clases_b_06);
		final String titulo= ejercicioName;
		final String desc= ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;
		LinearLayout layout = findViewById(R.id.info);
		// Opens the detail screen with this exercise's title, description, GIF name and video id,
		// pausing first so the countdown does not run out while the user reads.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent i=new Intent(Pause_13.this,DetailActCls.class);
				i.putExtra("titulo",titulo);
				i.putExtra("desc",desc);
				i.putExtra("gif",gif);
				i.putExtra("video",video);
				startActivity(i);
			}
		});


		mBottomBanner =  findViewById(R.id.av_bottom_banner);

		// The banner is hidden whenever the monthly flag is true, whatever the other two flags
		// hold; an ad is requested only when it is false.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

		TextView t2= findViewById(R.id.textPausa);
		t2.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		int seconds = Integer.parseInt("90");

		// Set the duration of the drawable to "seconds" seconds
		duration = seconds;

		progressBar= findViewById(R.id.progressBar);

		// Set rotation angle to 180 degrees
		progressBar.setRotation(180.0f);

		// Initialize TextView
		textView = findViewById(R.id.timer);

		// Initialize TextToSpeech engine
		ttsManager = new TTSManager();
		ttsManager.init(this);



		// 90 * 1000 = 90000 ms for the first timer.
		final long millisInFuture = duration * 1000;

		ImageView i=findViewById(R.id.buttonInfoClases);
		i.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Pauses before showing the dialog; nothing in this listener resumes the timer, so
				// the continue button must be pressed afterwards.
				new DialogInfoWeider(Pause_13.this);
			}

		});

		// Start timer
		countDownTimer = new CountDownTimer(millisInFuture, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// cancel is called from inside the timer, so later ticks and onFinish should not
				// run; timeRemaining keeps the last value for resuming.
				if(isPaused || isCanceled) {
					cancel();
				} else{
					// Calculate remaining time in seconds
					long seconds = millisUntilFinished / 1000L;

					// Update TextView and drawable
					textView.setText(String.valueOf(seconds));
					// Maps milliseconds left to a value from 100 down to 0: with duration 90 the
					// divisor is 900, so 90000 ms gives 100 and 45000 ms gives 50.
					int angle = (int) ((millisUntilFinished / (duration * 10)));
					progressBar.setProgress(angle);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {

				// The whistle and the spoken exercise name are both on unless the user has saved
				// false under these keys.
				if(sharedPref.getBoolean("pito",true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz",true)) {
					String sObjectToSay = ejercicioName;
					ttsManager.initQueue(sObjectToSay);
				}

				progressBar.setProgress(0);
				Intent i=new Intent(Pause_13.this,MainActivity13.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen and those below it in the same task, so going
				// back from MainActivity13 does not return here.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose=findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown first; the timer stops on its next tick once isPaused is
				// set.
				new Pause_13.DialogCerrarRutina(Pause_13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});



		ImageView buttonShare=findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		ImageView c = findViewById(R.id.continuar);
		c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String sObjectToSay = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sObjectToSay);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled =false;
				// Read before any cancel, so the new timer starts exactly where the last unpaused
				// tick left off.
				long remaining = timeRemaining;

				// Cancelling the old instance keeps two timers from ticking and finishing side by
				// side.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remaining, 100L) {
					@Override
					public void onTick(long millisUntilFinished) {
						if(isPaused || isCanceled) {
							cancel();
						} else{
							// Calculate remaining time in seconds
							long seconds = millisUntilFinished / 1000L;

							// Update TextView and drawable
							textView.setText(String.valueOf(seconds));
							int angle = (int) ((millisUntilFinished / (duration * 10)));
							progressBar.setProgress(angle);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						if(sharedPref.getBoolean("pito",true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String sObjectToSay = ejercicioName;
							ttsManager.initQueue(sObjectToSay);
						}

						progressBar.setProgress(0);

						Intent i = new Intent(Pause_13.this, MainActivity13.class);
						startActivity(i);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});



		ImageView b_pausa = findViewById(R.id.pausa);
		b_pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Only pauses; the voice prompt is spoken unless the "voz" preference is false.
				if (sharedPref.getBoolean("voz", true)) {
					String sObjectToSay = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sObjectToSay);
				}
			}
		});


		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Setting both flags stops the timer on its next tick and keeps onStop from
					// arranging a resume once this screen is hidden.
					isPaused = true;
					isCanceled = true;
					if(sharedPref.getBoolean("voz",true)) {
						String sObjectToSay = ejercicio0Name;
						ttsManager.initQueue(sObjectToSay);
					}

					// finish, not finishAffinity, is used here, so screens below this one in the
					// task stay open.
					Intent i = new Intent(Pause_13.this, MainActivity12.class);
					startActivity(i);
					overridePendingTransition(0, 0);
					finish();
				}
			});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					// Skips the rest of the pause and opens the exercise straight away, announcing
					// its name as the finished timer does.
					isPaused = true;
					isCanceled = true;
					if(sharedPref.getBoolean("voz",true)) {
						String sObjectToSay = ejercicioName;
						ttsManager.initQueue(sObjectToSay);
					}

					Intent intent = new Intent(Pause_13.this, MainActivity13.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts on every onStart even when the countdown stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// performClick runs the continue listener, so resuming after the screen was hidden
			// also speaks the resume prompt when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A timer the user had already paused or cancelled is left alone, so it stays paused when
		// the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back shows the close dialog instead of leaving, and pauses the countdown meanwhile.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device; both listener callbacks do nothing.
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

			}
			@Override
			public void onAdLoaded() {
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// mBottomBanner is found in onCreate even for subscribers, so these calls also reach the
		// hidden banner that never loaded an ad.
		if(mBottomBanner != null)
			mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null)
			mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBottomBanner != null)
			mBottomBanner.destroy();
	}


	private class DialogCerrarRutina {
		/**
		 * Builds and shows the dialog in the constructor, so creating the object is the whole
		 * call.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView imageCerrar=  dialog.findViewById(R.id.buttonCerrar);

			Button buttonSalir=  dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar=  dialog.findViewById(R.id.buttonContinuar);

			imageCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the screen as cancelled so a pending tick stops the timer, then leaves
					// for the level's routine list.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(),Clase6ActivityNivel_1.class));
				}
			});

			// Only dismisses; the timer stays paused until the continue button on the screen is
			// pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

}
