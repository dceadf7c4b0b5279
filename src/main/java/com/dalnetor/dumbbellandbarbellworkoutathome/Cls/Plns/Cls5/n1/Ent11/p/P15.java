/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * then counts down 45 seconds on a text label and progress bar, and when the count ends it plays a
 * whistle and speaks per the user's settings before moving to M15. The pause, continue, previous,
 * next, close, info and share controls share the isPaused and isCanceled flags, which every timer
 * tick checks, so a tick after a pause cancels its own timer. Continuing always builds a new timer
 * from the last saved timeRemaining. onStop and onStart pause and resume through the same continue
 * handler, and the bottom banner is hidden when any of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
	/**
	 * Private preferences file holding the subscription flags checked before the banner is shown;
	 * mode 0 is Context.MODE_PRIVATE.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences preferences;
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, so the flag is on disk before this method returns.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	private AdView mBottomBanner;
	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicio0Name;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Stays 0 until the first unpaused tick saves a value, so continuing before any tick starts a
	 * zero-length timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;
	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	private TTSManager ttsManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     // Hacer la vista: Siempre en modo vertical

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only the flag is set here; the running timer notices it and cancels itself on
				// its next tick, at most 100 ms later.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel1Entreno11 dialog = new DialogInfoClases5Nivel1Entreno11(P15.this);

			}});

		// The previous exercise's name, spoken when the left arrow goes back to M14; ejercicioName
		// is spoken on finish and on the right arrow.
		ejercicio0Name = getResources().getString(R.string.z32);		//ejercicio name
		ejercicioName  = getResources().getString(R.string.z38);		//ejercicio name
		ejercicioDesc  = getResources().getString(R.string.Desc_z38);		//ejercicio desc
		ejercicioGif   = "z38.gif";											//ejercicio gif
		ejercicioVideo = "8XToAM3I8YE";										//ejercicio video

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);							//ejercicio gif imageView
		try {
			// The whole GIF is read into memory; on an IOException the view stays empty while the
			// countdown still runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer15 = findViewById(R.id.ejer15);						//icono de clase
		ejer15.setImageResource(R.drawable.ic_ejercicios);
		ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);							//icono de clase
		image.setImageResource(R.drawable.clases_05);

		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des =  ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		LinearLayout button_info = findViewById(R.id.info);					//icono informacion
		button_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(P15.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);

			}
		});


		// Agregar anuncio //
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


		// Any one of the three subscription flags being true hides the banner; only when all are
		// false is an ad request made.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		}else{
			setUpBottomBanner();
		}
		// End Agregar anuncio
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);


		//timmer
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);		// Perferences settings

		String time_sound = "45";
		// Duration in seconds; the timer runs for duration * 1000 = 45000 ms.
		duration = Integer.parseInt(time_sound);
		progressBar = findViewById(R.id.progressBar);						// Progreso del tiempo
		// Rotating the bar 180 degrees makes it empty from the opposite side as the progress value
		// falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);								// Texto del temporizador central
		//
		ttsManager = new TTSManager();
		ttsManager.init(this);

		//timer
		int timerDuration = duration * 1000;

		///
		countDownTimer = new CountDownTimer(timerDuration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates: at 44999 ms left the label shows 44.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration * 10 (450) gives a percentage of the full time: 45000
					// ms gives 100 and 22500 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					// Guardar el tiempo restante
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing and canceling both stop the timer here, so timeRemaining keeps the
					// value from the last unpaused tick.
					cancel();
				}
			}

			@Override
			public void onFinish() {

				// Sound //
				// CHECK FOR SETTINGS SOUND

				boolean isSoundEnable = sharedPref.getBoolean("pito",true);
				if(isSoundEnable){
					SoundPool.playWhistle(getApplicationContext());
				}

				boolean isVozEnable = sharedPref.getBoolean("voz",true);
				if (isVozEnable){
					String play = ejercicioName;
					ttsManager.initQueue(play);
				}
				// end sound //

				progressBar.setProgress(0);

				// Opening M15 with finishAffinity also finishes the activities below this one in
				// the task, so Back from M15 does not return here.
				Intent intent = new Intent(P15.this, M15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();

		///
		ImageView buttonClose = findViewById(R.id.buttonClose);				//cerrar volver atras
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The dialog shows itself from its constructor; the timer is paused by the flag so
				// the countdown halts while it is open.
				new DialogCerrarRutina(P15.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});


		ImageView buttonShare = findViewById(R.id.buttonShare);				//share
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


		// Resumes by replacing the timer rather than restarting the old one, and runs even if
		// nothing was paused.
		ImageView weiter = findViewById(R.id.continuar);	//continuar
		weiter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				// Voz
				if(sharedPref.getBoolean("voz", true)) {
					String play = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(play);
				}
				//

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				long remainingTime = timeRemaining; // Obtener el tiempo restante en milisegundos
				// Resuming cancels the earlier timer and starts a fresh one from the last saved
				// remaining time.
				if (countDownTimer != null) {
					// The old timer is canceled first so that two timers never tick at once and
					// overwrite timeRemaining.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration, so a resumed bar continues from
							// the same percentage instead of refilling to 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							// Guardar el tiempo restante
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz"
					// settings.
					@Override
					public void onFinish() {
						// Sound //

						boolean isSoundEnable = sharedPref.getBoolean("pito",true);
						if(isSoundEnable){
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String play = ejercicioName;
							ttsManager.initQueue(play);
						}

						// end sound //

						progressBar.setProgress(0);

						Intent intent = new Intent(P15.this, M15.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});


		ImageView pausa = findViewById(R.id.pausa);			//pausa
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				// Unlike the arrows, pausing leaves isCanceled false, so continue and onStart can
				// still resume.
				isPaused = true;

				// Voz
				if(sharedPref.getBoolean("voz", true)) {
					String play = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(play);
				}
				//

			}
		});


		ImageView left = findViewById(R.id.left);				//anterior
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				isPaused = true;
				// Setting isCanceled stops further ticks and keeps onStop from marking the screen
				// for resume.
				isCanceled = true;

				// Voz
				if(sharedPref.getBoolean("voz", true)) {
					String play = ejercicio0Name;
					ttsManager.initQueue(play);
				}
				//

				Intent intent = new Intent(P15.this, M14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Uses finish rather than finishAffinity, so only this screen is removed when
				// moving back to M14.
				finish();

			}
		});


		ImageView right = findViewById(R.id.right);			//siguiente
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				isPaused = true;
				isCanceled = true;

				// Voz
				if(sharedPref.getBoolean("voz", true)) {
					String play = ejercicioName;
					ttsManager.initQueue(play);
				}
				//

				Intent intent = new Intent(P15.this, M15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Skipping ahead opens the same M15 screen that the countdown's finish opens, but
				// without the whistle.
				finish();

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming goes through the continue button's listener, so it also speaks the resume
			// phrase when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running timer is stopped and flagged for resume; a screen the user already paused
		// stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	/**
	 * Builds and shows a confirm-exit dialog from its constructor; callers need not keep the
	 * instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button    buttonSalir   = (Button) dialog.findViewById(R.id.buttonSalir);
			Button    buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing leaves the timer paused; the user must press continue to resume
					// it.
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Marks the screen canceled before leaving so that onStop does not schedule a
					// resume, then opens C5N1E11.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), C5N1E11.class));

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

		// Back opens the exit dialog instead of leaving directly, and pauses the countdown like
		// the close button.
		new DialogCerrarRutina(P15.this);
		gifImageView.stopAnimation();
		isPaused = true;

	}

	///////////////////////////////////

	private void setUpBottomBanner() {
		// Build and load request for banner ad.
		AdRequest adRequest =
				new AdRequest.Builder()
						.addTestDevice(DEVICE_ID)
						.build();
		// The request built above is marked with DEVICE_ID as a test device; the listener
		// callbacks do nothing.
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
			}
			@Override public void onAdLoaded() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null checks guard the banner calls in case the banner view was not found in the layout.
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

	/**
	 * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
