/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF from assets, then counts
 * down 40 seconds in 100 ms steps. When the countdown ends it can play a whistle and speak the
 * exercise name, then opens M13 and closes the task's activities. Pause, info, share, close and
 * back set isPaused, so the timer cancels itself on its next tick and timeRemaining keeps the last
 * value. The continue button builds a new timer from that value, and onStop and onStart reuse this
 * path. An ad banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

	private GifImageView gifImageView1;
	private TTSManager ttsManager=null;
	/**
	 * Countdown length in seconds. It also sets the divisor for the progress-bar percentage.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
	/**
	 * Read on every tick: a true value makes the running timer cancel itself instead of updating
	 * the screen.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving this screen. Unlike a plain pause, it stops onStop from scheduling a
	 * resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick. Continue restarts from it, so a resume may
	 * repeat up to one 100 ms step.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown. onStart clears it and acts on it.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;
	/**
	 * Passed to the ad request as a test device id.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	/**
	 * Private preferences file for subscription flags. It is separate from the default preferences
	 * that hold the sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE,
				0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemName) {
		// Missing keys read as false, so a subscription counts as absent until it is saved.
		return getPreferenceObject().getBoolean(itemName, false);
	}
	public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
		// commit() writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown actually stops at its next tick, within 100 ms, when it sees
				// isPaused.
				gifImageView1.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel3Entreno14 dialogInfoClases5Nivel3Entreno14 = new DialogInfoClases5Nivel3Entreno14(P13.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z74);//BUTTON DE IZQUIERDA
		ejercicioName = getResources().getString(R.string.z45);
		ejercicioDesc = getResources().getString(R.string.Desc_z45); // Descripcion Ejercicio java
		ejercicioGif = "z45.gif"; // Mostrar Gif Animado en java
		ejercicioVideo = "Gd_n6VHpwJQ";

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView1 = findViewById(R.id.gifImageView);
		// If the asset can't be read, the exception is swallowed and the screen runs without the
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView1.setBytes(bytes);
			gifImageView1.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN recolors the icon's visible pixels red and keeps its shape.
		ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		// These final copies are what the info listener below sends as extras.
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView1.stopAnimation();
				isPaused = true;
				// DetailActCls gets the title, description, GIF asset name and video id under the
				// keys "titulo", "desc", "gif" and "video".
				Intent intent = new Intent(P13.this, DetailActCls.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc);
				intent.putExtra("gif",gif);
				intent.putExtra("video",video);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthlyId flag decides between hiding and loading. When it is false, the
		// biyearly and yearly flags are not read and an ad is requested.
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

		final TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Parses a fixed 40, which gives a 40000 ms countdown below.
		duration = Integer.parseInt("40");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the filled part is drawn from the opposite end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long millis = duration*1000;
		countDownTimer = new CountDownTimer(millis, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled){
					// Whole seconds, truncated: 39950 ms shows 39.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Remaining time as a percentage of the full duration
					int progress = (int) (millisUntilFinished / (duration*10));
					// With duration 40 the divisor is 400. So 40000 ms gives 100, 20000 gives 50,
					// and anything under 400 gives 0.
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;

				}else {
					// Pausing works by cancelling from within the tick. timeRemaining keeps the
					// previous tick's value for the continue button.
					cancel();
				}
			}

			public void onFinish() {

				// Both the "pito" and "voz" settings count as on when their keys are absent.
				if (sharedPref.getBoolean("pito",true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz",true)){
					String sonido = ejercicioName;
					ttsManager.initQueue(sonido);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(P13.this, M13.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				// finishAffinity closes this activity and those below it in the task, so the
				// sequence continues only from M13.
				finishAffinity();
			}
		}.start();

		ImageView buttonCerrar = findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog shows itself from its constructor. Its close and continue buttons
				// only dismiss it, so the countdown resumes only through the continue button.
				new DialogCerrarRutina(P13.this);
				gifImageView1.stopAnimation();

				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView1.stopAnimation();
				isPaused = true;

				// Shares plain text through the system chooser. isPaused is already true, so
				// onStop won't schedule a resume and the screen stays paused on return.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if (sharedPref.getBoolean("voz",true)){
					String sonido = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sonido);
				}

				gifImageView1.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resumes from the last recorded remaining time. onStart also reaches this code
				// through performClick.
				long startTime = timeRemaining;
				// Cancels the paused timer and builds a new one. It uses the same 100 ms step and
				// the same progress formula.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(startTime, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled){
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}else {
							cancel();
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito",true)){
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String sonido = ejercicioName;
							ttsManager.initQueue(sonido);
						}

						progressBar.setProgress(0);

						// Same end-of-countdown path as the first timer: the sounds, then M13 and
						// finishAffinity.
						Intent intent = new Intent(P13.this, M13.class);
						startActivity(intent);
						overridePendingTransition( 0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView buttonPausa = findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView1.stopAnimation();
				// Only sets the flag. The running timer cancels itself on its next tick, and
				// timeRemaining stays valid for continue.
				isPaused = true;

				if (sharedPref.getBoolean("voz",true)){
					String sonido = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sonido);
				}

			}
		});

		ImageView buttonAtras = findViewById(R.id.left);
		buttonAtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				// Setting isCanceled as well stops the ticks and keeps onStop from scheduling a
				// resume once M12 covers this screen.
				isCanceled = true;

				if (sharedPref.getBoolean("voz",true)){
					String sonido = ejercicio0Name;
					ttsManager.initQueue(sonido);
				}

				Intent intent = new Intent(P13.this, M12.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				// Uses finish rather than finishAffinity, so only this screen closes.
				finish();
			}
		});

		ImageView buttonSiguiente = findViewById(R.id.right);
		buttonSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz",true)){
					// Announces this screen's exercise name, as countdown expiry does, before
					// moving to M13 early.
					String sonido = ejercicioName;
					ttsManager.initQueue(sonido);
				}

				Intent intent = new Intent(P13.this, M13.class);
				startActivity(intent);

				overridePendingTransition( 0, 0);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView1.startAnimation();
		// Resumes only a countdown that onStop interrupted. Clicking the continue view reuses its
		// restart logic and voice prompt.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A countdown that is already paused or cancelled is left alone, so a screen the user
		// paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled at once, rather than waiting for the next tick to see isPaused.
			countDownTimer.cancel();
		}
		gifImageView1.stopAnimation();
	}

	/**
	 * Builds and shows the exit-confirmation dialog in its constructor. Callers don't keep the
	 * instance.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(final Context mContext) {
			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so the back key dismisses it just as the close button does.
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show.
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

					// isCanceled keeps onStop from scheduling a resume while this activity closes.
					// C5N3E14 is started after finish, which Android allows.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), C5N3E14.class));
				}

			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the screen directly. It opens the exit dialog
		// and pauses instead.
		new DialogCerrarRutina(this);

		gifImageView1.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// The request marks DEVICE_ID as a test device before the banner loads it.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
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


	public void onResume() {
		super.onResume();
		// Forwards the activity's resume, pause and destroy to the banner, so it stops refreshing
		// while hidden and releases its resources at the end.
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	public void onPause() {
		super.onPause();

		if (mBottomBanner != null) mBottomBanner.pause();
	}

	public void onDestroy() {
		super.onDestroy();

		if (mBottomBanner != null) mBottomBanner.destroy();
	}

}
