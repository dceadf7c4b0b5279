/*
 * Runs one timed exercise step. It loads an animated GIF from assets and counts down 65 seconds on
 * a text view and a rotated progress bar. When the count ends it plays a whistle and speaks the
 * exercise name, depending on the default-preference keys "pito" and "voz", then opens M11 and
 * closes the task's stack. Buttons, the dialog and the lifecycle callbacks share isPaused,
 * isCanceled and timeRemaining. The timer updates only while both flags are false, and resuming
 * builds a new timer from the last saved timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

	public static final String PREF_FILE = "MyPrfDB";
	private AdView mBottomBanner;
	/**
	 * Reads the named file "MyPrfDB", which is separate from the default preferences later held in
	 * sharedPref.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		return pref.edit();
	}

	/**
	 * Yields false for any key that was never stored.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously, so the call blocks until the value is saved.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	/**
	 * ejercicio0Name is spoken only when going back to M10; ejercicioName is the title and is
	 * spoken on finishing or skipping ahead.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


	private GifImageView gifImageView;

	private TextView textView;

	private ProgressBar progressBar;

	private SharedPreferences sharedPref;
	private int duration;

	private TTSManager ttsManager = null;

	/**
	 * Every countdown tick checks both flags and cancels its own timer once either is true, so
	 * pausing only needs to set a flag. isCanceled also marks that the screen is being left, so
	 * onStop will not arm a resume.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the millisecond count from the last tick that updated the view; the continue button
	 * starts its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog freezes the countdown; it restarts only through the
				// continue button or a stop/start cycle.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases7Nivel1(P11.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z63);
		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45);
		ejercicioGif = "z45.gif";
		ejercicioVideo = "Gd_n6VHpwJQ";


		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		byte[] bytes;
		try {
			final InputStream inputStream = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer11);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_07);

		// Final copies let the anonymous listener below capture the values for the detail screen's
		// extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent myIntent = new Intent(P11.this, DetailActCls.class);
				myIntent.putExtra("titulo", titu);
				myIntent.putExtra("desc", des);
				myIntent.putExtra("gif", g);
				myIntent.putExtra("video", v);
				startActivity(myIntent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner is hidden only when the monthly flag is true. The biyearly and yearly checks
		// run only inside that branch, so with just one of those flags set the else branch still
		// loads an ad.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}

		TextView textPausa = (TextView) findViewById(R.id.textPausa);

		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Duration in seconds; later code multiplies it to milliseconds and also uses it to scale
		// progress.
		duration = Integer.parseInt("65");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar is drawn turned by 180 degrees.
		progressBar.setRotation(180F);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 65 * 1000 = 65000 ms for the first timer.
		long duracion = duration * 1000;

		// Passes 100 as the tick interval in milliseconds.
		countDownTimer = new CountDownTimer(duracion, 100) {

			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled){
					// Integer division truncates, so 64950 ms shows as 64.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Divides by duration * 10 to get a percent of the full 65 s: 32500 / 650 =
					// 50, and 65000 / 650 = 100. Resumed timers use the same divisor, so the bar
					// continues instead of refilling.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
				else this.cancel();
			}

			public void onFinish() {

				// Both whistle and voice default to on when the key has never been saved.
				if (sharedPref.getBoolean("pito", true))
					SoundPool.playWhistle(getApplicationContext());

				if (sharedPref.getBoolean("voz", true))
				{
					String texto = ejercicioName;
					ttsManager.initQueue(texto);
				}

				progressBar.setProgress(0);
				Intent myIntent = new Intent(P11.this, M11.class);
				startActivity(myIntent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so back from
				// M11 does not return to this step.
				finishAffinity();
			}
		}.start();


		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's continue button only dismisses it; the countdown stays paused until
				// the screen's continue button is pressed.
				new DialogCerrarRutina(P11.this);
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
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resume path: announces the resume if voice is on, restarts the GIF and clears
				// both flags before a new timer is built.
				if (sharedPref.getBoolean("voz", true))
				{
					String audio = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(audio);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long duracion = timeRemaining;
				// The old timer is cancelled first so that only the new one drives the view and
				// reaches onFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, but it starts from the saved
				// remaining time instead of the full duration.
				countDownTimer = new CountDownTimer(duracion, 100) {

					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled){
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
						else this.cancel();
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true))
							SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String texto = ejercicioName;
							ttsManager.initQueue(texto);
						}
						progressBar.setProgress(0);
						Intent myIntent = new Intent(P11.this, M11.class);
						startActivity(myIntent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause only sets the flag; the running timer cancels itself on its next tick,
				// leaving timeRemaining at the last shown value.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String audio = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(audio);
				}
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled as well keeps onStop from arming a resume while M10 opens.
				// finish() closes only this activity, unlike the timer's finishAffinity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String texto = ejercicio0Name;
					ttsManager.initQueue(texto);
				}
				Intent myIntent = new Intent(P11.this, M10.class);
				startActivity(myIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping ahead goes to the same M11 as a finished countdown but closes only this
				// activity.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String texto = ejercicioName;
					ttsManager.initQueue(texto);
				}
				Intent myIntent = new Intent(P11.this, M11.class);
				startActivity(myIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}


	/**
	 * resumeOnStart is true only after onStop interrupted a running countdown. The simulated click
	 * reuses the continue path, which rebuilds the timer from timeRemaining.
	 */
	@Override
	protected void onStart() {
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
		// Only a countdown that was running when the screen left view is marked for resume; a
		// countdown the user paused stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The constructor builds and shows the dialog at once, and no reference to it is kept. Callers
	 * set isPaused themselves.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled is set before finish so the following onStop does not arm a
					// resume. The step list C7ActN1 is then opened.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), C7ActN1.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Passed to the ad request as a test device id.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Called only when the monthly subscription flag is false. The listener's callbacks are empty.
	 */
	private void setUpBottomBanner() {
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID) // test device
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
		// The banner view is looked up in onCreate whether or not an ad was loaded, so pause,
		// resume and destroy are forwarded in both cases.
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
