/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text label and progress bar, then plays
 * cues and moves on to M15. Every timer tick reads the shared flags isPaused and isCanceled, so
 * handlers stop the countdown just by setting them. The continue button starts a new timer from
 * timeRemaining, which the ticks keep up to date. The left and right buttons jump to M14 or M15.
 * onStop and onStart pause and resume a running countdown, and a bottom ad banner loads unless a
 * stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
	/**
	 * Exercise data set once in onCreate; ejercicio0Name is only spoken when leaving through the
	 * left button.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last remaining time seen by a tick, in milliseconds; starts at 0 and is the length of any
	 * timer the continue button starts.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;
	private AdView mBottomBanner;

	// Device id of android test device for AdMob
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Subscription flags live in this private file, apart from the default preferences that hold
	 * the "pito" and "voz" sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB"; // pref file name


	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

		private SharedPreferences.Editor getPreferenceEditObject() {
			SharedPreferences pref =
					getApplicationContext().getSharedPreferences(PREF_FILE, 0);
			return pref.edit();
		}

			// here we check to see if we bought an "item"
			public boolean getSubscribeItemValueFromPref(String key) {
				// A key that was never saved reads as false, which keeps the banner on.
				return getPreferenceObject().getBoolean(key, false);
			}

			public void saveSubscribeItemValueToPref(String key, boolean b) {
				// commit() writes synchronously; its success result is ignored.
				getPreferenceEditObject().putBoolean(key, b).commit();
			}



	@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	setContentView(R.layout.activity_clase_ejercicio);

	ImageView buttonInfo = (ImageView) findViewById (R.id.buttonInfoClases);
	buttonInfo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gifImageView.stopAnimation();
			isPaused = true;
			// The timer is flagged as paused before the dialog opens, so its next tick stops it.
			new DialogInfoClases6Nivel2Entreno19(P15.this);
		}
	});

		ejercicio0Name = getResources().getString(R.string.z32);
		ejercicioName = getResources().getString(R.string.z38);
		ejercicioDesc = getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
		ejercicioVideo = "8XToAM3I8YE";

	TextView ejercicioText = (TextView) findViewById (R.id.titulo);
	ejercicioText.setText(ejercicioName);

	gifImageView = findViewById(R.id.gifImageView);
	try {
		// Reads the whole GIF asset into memory for the view; on IOException the view stays empty
		// and the screen still works.
		final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
		gifImageView.setBytes(bytes);
		gifImageView.startAnimation();


	} catch (IOException ex) {}


	ImageView imageEjercicio15 = (ImageView) findViewById (R.id.ejer15);
	imageEjercicio15.setImageResource(R.drawable.ic_ejercicios);
	// SRC_IN keeps the icon's shape but paints all of it in colorRojo.
	imageEjercicio15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


	ImageView imageSesion = (ImageView) findViewById (R.id.image);
	imageSesion.setImageResource(R.drawable.clases_06);


	// Copies the fields into locals so the click handler below captures fixed values for the
	// detail screen's extras.
	String title = ejercicioName;
	String desc = ejercicioDesc;
	String gifName = ejercicioGif;
	String videoId = ejercicioVideo;
	LinearLayout itemInfo = (LinearLayout) findViewById(R.id.info);
	itemInfo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gifImageView.stopAnimation();
			isPaused = true;
			Intent i = new Intent(P15.this, DetailActCls.class);
			i.putExtra("titulo", title);
			i.putExtra("desc", desc);
			i.putExtra("gif", gifName);
			i.putExtra("video", videoId);
			startActivity(i);
		}
	});

		// Admob Bottom Banner

	mBottomBanner = findViewById(R.id.av_bottom_banner);
	// Only the monthlyId flag decides here: when true the banner is hidden and the inner checks
	// hide it again, and when false the ad is requested whatever the other two flags hold.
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


			TextView textPausa = (TextView) findViewById (R.id.textPausa);
		textPausa.setText(R.string.preparate);

	// Default preferences; "pito" and "voz" read as true when unset, so the whistle and speech are
	// on by default.
	sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Yields 40, so the first timer runs 40000 ms.
		duration = Integer.parseInt("40"); // duration of the timer in seconds
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar shrinks from the other end as time runs out.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

	// Inicializar TTS
	ttsManager = new TTSManager();
	// Created before any handler or timer callback can queue speech.
	ttsManager.init(this);

		// Timer
		long millisInFuture = duration * 1000;
	// Ticks every 100 ms; a pause is only noticed on the next tick, so timeRemaining may lag by up
	// to one interval.
	countDownTimer = new CountDownTimer(millisInFuture, 100) {

		public void onTick(long millisUntilFinished) {
			if (isPaused || isCanceled) {
				cancel();
			} else {
				// Integer division truncates, so 39999 ms shows 39.
				textView.setText(String.valueOf((millisUntilFinished / 1000)));
				// Maps remaining time onto 0..100 for a 40 s duration: the divisor is 40*10 = 400,
				// so 20000 ms gives 50 and 40000 ms gives 100.
				int progress = (int) (millisUntilFinished / (duration * 10));
				progressBar.setProgress(progress);
				timeRemaining = millisUntilFinished;
			}
		}

		public void onFinish() {
			if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());  }

			if (sharedPref.getBoolean("voz", true)) {
				String text = ejercicioName;
				ttsManager.initQueue(text);
			}
			progressBar.setProgress(0);
			Intent intent = new Intent(P15.this, M15.class);
			startActivity(intent);
			P15.this.overridePendingTransition(0, 0); // remove animation
			// finishAffinity closes this screen and the activities below it in the task, so only
			// M15 stays open.
			finishAffinity();
		}
	}.start();

		// Boton cerrar

	ImageView buttonClose = (ImageView) findViewById (R.id.buttonClose);
	buttonClose.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Like the back key, this opens the exit dialog and pauses the countdown; it stays
			// paused until continue is pressed, even if the dialog is dismissed.
			new DialogCerrarRutina(P15.this);
			gifImageView.stopAnimation();
			isPaused = true;
		}
	});

		// Boton share rutine

	ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
	buttonShare.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gifImageView.stopAnimation();
			isPaused = true;
			// Shares a fixed store link as plain text through the system chooser.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
			startActivity(Intent.createChooser(shareIntent, "Share with"));
		}
	});

		// Boton continue

	ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
	buttonContinuar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onStart also reaches this handler through performClick, so resuming after the app
			// returns to view speaks this cue too.
			if (sharedPref.getBoolean("voz", true)) {
				String text = getResources().getString(R.string.sn_weiter);
				ttsManager.initQueue(text);
			}
			gifImageView.startAnimation();
			isPaused = false;
			isCanceled = false;

			// Timer
			long millisInFuture = timeRemaining;
			// The paused timer is cancelled first, and a fresh timer is started for whatever time
			// was left rather than the full duration.
			if (countDownTimer != null) {
				// Cancelling first keeps a second timer from running if continue is pressed while
				// the old one is still ticking.
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(millisInFuture, 100) {

				public void onTick(long millisUntilFinished) {
					if (isPaused || isCanceled) {
						cancel();
					} else {
						textView.setText(String.valueOf((millisUntilFinished / 1000)));
						// Still divides by the full duration, so a resumed bar continues from
						// where it stopped instead of refilling.
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished;
					}
				}

				// Like the first timer, this path follows the "pito" and "voz" settings.
				public void onFinish() {
					if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());  }
					if (sharedPref.getBoolean("voz", true)) {
						String text = ejercicioName;
						ttsManager.initQueue(text);
					}
					progressBar.setProgress(0);
					Intent intent = new Intent(P15.this, M15.class);
					startActivity(intent);
					P15.this.overridePendingTransition(0, 0); // remove animation
					finishAffinity();
				}
			}.start();

		}
	});

		// Boton pausa

	ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
	buttonPause.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gifImageView.stopAnimation();
			// The countdown itself stops on its next tick; timeRemaining keeps the value for
			// continue.
			isPaused = true;
			if (sharedPref.getBoolean("voz", true)) {
				String text = getResources().getString(R.string.sn_pause);
				ttsManager.initQueue(text);
			}
		}
	});

		// Boton Izquierda

	ImageView buttonLeft = (ImageView) findViewById (R.id.left);
	buttonLeft.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isPaused = true;
			// isCanceled is set as well, so the old timer stops on its next tick, before its
			// onFinish could also open M15.
			isCanceled = true;
			if (sharedPref.getBoolean("voz", true)) {
				String text = ejercicio0Name;
				ttsManager.initQueue(text);
			}
			Intent intent = new Intent(P15.this, M14.class);
			startActivity(intent);
			P15.this.overridePendingTransition(0, 0); // remove animation
			// finish() closes only this screen, unlike the timer's finishAffinity.
			finish();
		}
	});

		// Boton Derecha

	ImageView buttonRight = (ImageView) findViewById (R.id.right);
	buttonRight.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isPaused = true;
			isCanceled = true;
			if (sharedPref.getBoolean("voz", true)) {
				String text = ejercicioName;
				ttsManager.initQueue(text);
			}
			Intent intent = new Intent(P15.this, M15.class);
			startActivity(intent);
			P15.this.overridePendingTransition(0, 0); // remove animation
			finish();
		}
	});
}

	@Override protected void onStart() {
		super.onStart();
		// Restarts the GIF on every start, including the first one after onCreate, when
		// resumeOnStart is still false.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Goes through the continue button's handler, so the timer restarts from timeRemaining
			// with the same flags and speech.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is marked for resume, so one the user paused
		// stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() { new DialogCerrarRutina(this); gifImageView.stopAnimation(); isPaused = true;	}

		// Clase Dialog cerrar entrenamiento
		private class DialogCerrarRutina {
			private DialogCerrarRutina(Context context) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Dismissing by touching outside or pressing back, like the two dismiss buttons,
				// leaves the countdown paused.
				dialog.setCancelable(true);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_cerrar_rutina);

				ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
				Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
				Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

				buttonCerrar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { dialog.dismiss();	}
				});

				buttonSalir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { isCanceled = true; finish(); startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class)); }
				});

				buttonContinuar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) { dialog.dismiss(); }
				});

				dialog.show();
			}
		}

	// ----- Admob

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device for AdMob; the listener callbacks below
		// are empty.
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
		// The null check keeps these lifecycle calls from failing if the banner view was not found
		// in the layout.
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
