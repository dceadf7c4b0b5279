/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 50 seconds on a text view and an inverted progress bar. When the
 * countdown ends it whistles and speaks the exercise name, each only if its setting is on, then
 * starts M5. The isPaused and isCanceled flags are shared by the buttons, the lifecycle methods
 * and the timer callbacks: a tick that finds either flag set cancels its own timer, and
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer from
 * there. Unless a subscription flag is stored, a bottom ad banner is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

	/**
	 * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until the
	 * first such tick, and the continue button starts its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it halts a running countdown, so the next onStart resumes it by clicking
	 * the continue button.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Set by the pause, info, share, close and Back actions, and cleared only by the continue
	 * button.
	 */
	private boolean isPaused = false;
	/**
	 * Set by the left, right and exit actions so that no further tick or finish runs, and cleared
	 * again by the continue button.
	 */
	private boolean isCanceled = false;

	private TextView textView;
	private ProgressBar progressBar;
	private GifImageView gifImageView;

	/**
	 * Length of the step in seconds, used both for the timer length and for scaling the progress
	 * value.
	 */
	private int duration;

	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicio0Name;
	String ejercicioGif;
	String ejercicioVideo;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The countdown is only flagged here: its next tick cancels it, and it comes back
				// only through the continue button.
				new DialogInfoClases4Nivel2Entreno2(P5.this);
			}
		});

		String titu;
		String des;
		String g;
		String v;

		// ejercicios
		ejercicio0Name = getResources().getString(R.string.z01);
		ejercicioName = getResources().getString(R.string.z38);
		ejercicioDesc = getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
		ejercicioVideo = "8XToAM3I8YE";

		// set title
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		// set gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole asset is read into memory because the GIF view takes a byte array. If the file
		// can't be opened, the screen carries on without the animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// set buttons
		// ejercicios
		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_ejercicios);
		ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		// rutina
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_04);
		// info
		titu = ejercicioName;
		des = ejercicioDesc;
		g = ejercicioGif;
		v = ejercicioVideo;
		LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent clasesInfoIntent = new Intent(P5.this, DetailActCls.class);
				clasesInfoIntent.putExtra("titulo", titu);
				clasesInfoIntent.putExtra("desc", des);
				clasesInfoIntent.putExtra("gif", g);
				clasesInfoIntent.putExtra("video", v);
				startActivity(clasesInfoIntent);
			}
		});
		// foto restantes
		ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
		// Thumbnails ejer11 to ejer15 are hidden on this screen.
		ejer11.setVisibility(View.GONE);
		ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

//		ANUNCIOS
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// any active subscription hides the banner
		boolean mb = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		boolean six = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
		boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
		if(mb || six || y) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}

		//		 ANUNCIOS

		TextView prepare = (TextView) findViewById(R.id.textPausa);
		prepare.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A fixed 50 seconds is parsed from the string, so duration = 50.
		String duracion = "50";
		this.duration = Integer.parseInt(duracion);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The 180 degree rotation draws the bar mirrored, so it drains from the opposite side as
		// the value falls.
		progressBar.setRotation(180.0F);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 50 * 1000 = 50000 ms, computed as an int and widened to long.
		long millisInFuture = this.duration * 1000;

		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick (long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Whole seconds left, truncated, so 49950 ms shows 49.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration * 10 = 500 maps the remaining time onto 0 to 100: 50000
					// ms gives 100, 25000 ms gives 50 and 499 ms gives 0.
					int progress = (int) ((millisUntilFinished) / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;

				} else {
					cancel();
				}
			}

			@Override
			public void onFinish () {

				// Both "pito" and "voz" default to true when never saved, so the whistle and voice
				// are on until turned off.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String tts_name = ejercicioName;
					ttsManager.initQueue(tts_name);
				}
				progressBar.setProgress(0);
				Intent prepIntent = new Intent(P5.this, M5.class);
				startActivity(prepIntent);
				P5.this.overridePendingTransition(0, 0);
				// Unlike finish in the arrow buttons, finishAffinity also closes the activities
				// below this one in the task that share its affinity, so M5 starts without them
				// behind it.
				P5.this.finishAffinity();
			}
		}.start();

		// cerrar
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button pauses and asks before leaving. Dismissing the dialog leaves
				// the countdown paused until continue is pressed.
				new DialogCerrarRutina(P5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// share btn
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// The shared text is a fixed store link for this app, sent to whichever app the
				// user picks in the chooser.
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		// continuar
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Continue announces itself when voice is on, then restarts the GIF and clears
				// both flags before the new timer's first tick, so that tick is not cancelled.
				if (sharedPref.getBoolean("voz", true)) {
					String tts_weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(tts_weiter);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resumes from the last ticked value with a new timer. The old one is cancelled
				// first, so only the new one runs.
				long millisInFuture = timeRemaining;
				long countdownInterval = 100;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countdownInterval) {
					@Override
					public void onTick (long l) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(l / 1000));
							int progress = (int) ((l) / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = l;

						} else {
							cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz"
					// settings, then moves on to M5.
					@Override
					public void onFinish () {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String tts_siguiente = ejercicioName;
							ttsManager.initQueue(tts_siguiente);
						}
						progressBar.setProgress(0);

						Intent prepIntent = new Intent(P5.this, M5.class);
						startActivity(prepIntent);
						P5.this.overridePendingTransition(0, 0);
						P5.this.finishAffinity();
					}
				};
				countDownTimer.start();
			}
		});

		// pausa
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing only sets the flag. The running timer cancels itself on its next tick,
				// and timeRemaining keeps that tick's value for the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String tts_pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(tts_pause);
				}
			}
		});

		// backward
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so the running timer cancels on its next tick instead of
				// reaching onFinish and starting M5 as well.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					// Going back speaks the name held in ejercicio0Name rather than this step's
					// name.
					String tts_lastEx = ejercicio0Name;
					ttsManager.initQueue(tts_lastEx);
				}
			    Intent backIntent = new Intent(P5.this, M4.class);
				startActivity(backIntent);
				P5.this.overridePendingTransition(0, 0);
				P5.this.finish();
			}
		});

		// forward
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping forward stops this countdown the same way and starts M5 at once,
				// without the whistle.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String tts_pause = ejercicioName;
					ttsManager.initQueue(tts_pause);
				}
				Intent forwardIntent = new Intent(P5.this, M5.class);
				startActivity(forwardIntent);
				P5.this.overridePendingTransition(0, 0);
				P5.this.finish();
			}
		});
	}

	// ANUNCIOS

	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Subscription flags live in their own preference file, opened with mode 0 (private), apart
	 * from the default preferences that hold the sound settings.
	 */
	private SharedPreferences getPreferenceObject(){
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * A key that was never saved reads as false, so with no stored flags the user counts as
	 * unsubscribed and the banner is loaded.
	 */
	public boolean getSubscribeItemValueFromPref(String key){
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(key, false);
	}
	/**
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public void saveSubscribeItemValueToPref(String key , boolean value){
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(key, value).commit();
	}


	/**
	 * Constructing this builds and shows the exit dialog at once; callers keep no reference to it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina (final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable, the dialog also closes on Back or an outside touch, which, like
			// the cross and continue buttons, only dismisses it.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting isCanceled means the paused timer will not resume or fire onFinish
					// after this screen finishes and C4N2E2 starts.
					isCanceled = true;
					finish();
					Intent intent = new Intent(getApplicationContext(), C4N2E2.class);
					startActivity(intent);
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onStart () {
		super.onStart();
		// This runs on every start, including the first after onCreate, so the GIF restarts
		// whenever the screen becomes visible again.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming reuses the continue button's handler, so a return from the background
			// behaves as if the user had pressed continue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop () {
		super.onStop();
		// Only a countdown that was still running is marked for resuming, so a screen the user
		// paused stays paused after coming back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled right away instead of waiting for its next tick, and
			// timeRemaining keeps the last ticked value.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed () {
		// Back opens the same exit dialog as the close button instead of leaving directly.
		new DialogCerrarRutina(P5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//		 ANUNCIOS
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;

	/**
	 * The request registers DEVICE_ID as a test device. The listener only calls the default
	 * callbacks.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner's resume, pause and destroy follow the activity's lifecycle whenever the
		// banner view was found.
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
