/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's name and
 * looping GIF, and a text label and progress bar follow the time left. When time runs out it may
 * play a whistle and speak the name, depending on the settings, then opens MainActivity4 and calls
 * finishAffinity. The pause, info, share and close handlers only set isPaused; the running timer
 * sees that flag on its next tick and cancels itself, and timeRemaining holds the point to resume
 * from. The continue button replaces the timer with one built from timeRemaining, and onStop and
 * onStart reuse that button to suspend and resume when the screen is hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

	/**
	 * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the coming exercise
	 * and are passed to DetailActCls; ejercicio0Name is only spoken when the user goes back to the
	 * previous screen.
	 */
	String ejercicioName, ejercicio0Name,ejercicioDesc, ejercicioGif,ejercicioVideo;
	/**
	 * This file holds only the subscription flags; the sound settings "pito" and "voz" are read
	 * from the default shared preferences instead.
	 */
	public final static String PREF_FILE= "MyPrfDB";
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	// for retrieve data from preferences
	public boolean getSubscribeItemValueFromPref(String subscribeItem){
		// A key that was never saved reads as false, so a user with no stored subscription is
		// treated as unsubscribed and gets ads.
		return getPreferenceObject().getBoolean(subscribeItem, false);
	}
	// for save data in preferences
	public void saveSubscribeItemValueToPref(String saveSubscribeItem, boolean value){
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(saveSubscribeItem, value).commit();

	}

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Length of the rest in seconds; it also scales the progress bar in both onTick handlers.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * isPaused stops the timer on its next tick but still allows a resume; isCanceled is set when
	 * the screen is left for good, so no late tick updates the views.
	 */
	private boolean isPaused =false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused; continue and the
	 * onStop/onStart pair resume from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, so onStart restarts the timer
	 * only when the screen is hidden during a count, not after a user pause.
	 */
	private boolean resumeOnStart = false;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //TESTING
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicio0Name = getResources().getString(R.string.man_m1_1);
		ejercicioName = getResources().getString(R.string.barra_m1_10);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
		ejercicioGif = "barra_m1_10.gif";
		ejercicioVideo = "yeTtpNDL0k8";



		TextView view = (TextView) findViewById(R.id.titulo);
		view.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// The GIF is read from assets as a byte array; if the file is missing, the IOException is
		// swallowed and the screen works without animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
			// Sin GIF se sigue sin animación
		}

		ImageView ima0 = (ImageView) findViewById(R.id.ejer4);
		ima0.setImageResource(R.drawable.ic_ejercicios);
		ima0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

		ImageView ima1 = (ImageView) findViewById(R.id.image);
		ima1.setImageResource(R.drawable.clases_b_09);

		final LinearLayout textti = (LinearLayout) findViewById(R.id.info);
		final String titu=ejercicioName;
		final String des=ejercicioDesc;
		final String g=ejercicioGif;
		final String v=ejercicioVideo;
		// Opening the details pauses the countdown. On return, onStop has seen isPaused already
		// set, so resumeOnStart stays false and the user must press continue.
		textti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused =true;
				Intent intent=new Intent(Pause_4.this,DetailActCls.class);
				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",g);
				intent.putExtra("video",v);

				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides the branch: with it set the banner is hidden and never
		// loaded; without it the banner is requested whatever the other two flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}

		TextView intro =(TextView) findViewById(R.id.textPausa);
		intro.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
		// 60 seconds gives timeMillis = 60 * 1000 = 60000, the starting length of the first timer.
		duration = Integer.parseInt("60");
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Turning the bar 180 degrees makes it fill from the opposite end as the value falls.
		progressBar.setRotation(180);
		textView = (TextView)findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);
		final long timeMillis = duration * 1000;
		//info clases 9
		ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused =true;
				new DialogInfoClase9Entreno9(Pause_4.this);
			}
		});

		// Ticks every 100 ms. Pausing does not stop this object directly; the next tick that sees
		// a flag calls cancel() itself.
		countDownTimer = new CountDownTimer(timeMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// millisUntilFinished / 600 maps the count onto 0–100: 60000 ms gives 100,
					// 30000 gives 50, 599 gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);

					// Updated only on ticks that ran while not paused, so it never records time
					// spent paused.
					timeRemaining = millisUntilFinished;
				} else {
					// Temporizador en pausa, cancelar la ejecución del temporizador
					cancel();
				}
			}

			// Both sounds default to on when the settings were never saved.
			@Override
			public void onFinish() {
				// Reproducir sonido según la configuración
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				// Restablecer la barra de progreso
				progressBar.setProgress(0);

				// Iniciar automáticamente la siguiente clase
				Intent siguienteIntent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(siguienteIntent);

				// Desactiva la animación de transición entre actividades
				overridePendingTransition(0, 0);

				// Finaliza todas las actividades anteriores hasta la primera actividad
				finishAffinity();
			}
		};

		// Iniciar el temporizador
		countDownTimer.start();
		//cerrar
		ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
		btnCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				// Shows the exit dialog and pauses; picking "continue" in it only dismisses the
				// dialog, so the timer stays paused until the continue button.
				new DialogCerrarRutina(Pause_4.this);
				gifImageView.stopAnimation();
				isPaused =true;

			}
		});
		//compartir
		ImageView btnShare= (ImageView) findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused =true;
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});


		//botón continuar
		ImageView btnsalir= (ImageView) findViewById(R.id.continuar);
		btnsalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{

				// Restarts the countdown from the last recorded tick. onStart also reaches this
				// code through performClick, so the spoken cue is played then too.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Read before the old timer is replaced, because only the new timer's ticks change
				// timeRemaining from here on.
				final long timeRemainingM = timeRemaining; // Tiempo restante en milisegundos

				if (countDownTimer != null) {
					// The flags were just cleared, so a timer that had not ticked since the pause
					// would otherwise keep running beside the new one.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemainingM, 100) {
					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor still uses the full duration, so the bar carries on from
							// its level at the pause; 20000 ms left still shows 33.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						} else {
							// Temporizador en pausa, cancelar la ejecución del temporizador
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}

						// Restablecer la barra de progreso
						progressBar.setProgress(0);

						// Iniciar automáticamente la siguiente clase
						Intent siguienteIntent = new Intent(Pause_4.this, MainActivity4.class);
						startActivity(siguienteIntent);

						// Desactiva la animación de transición entre actividades
						overridePendingTransition(0, 0);

						// Finaliza todas las actividades anteriores hasta la primera actividad
						finishAffinity();
					}
				};

				// Iniciar el temporizador
				countDownTimer.start();
			}

		});


		ImageView pausa= (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				// The timer cancels itself on its next tick, at most about 100 ms later, keeping
				// timeRemaining from the last running tick.
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

			}
		});

		//clase anterior

		ImageView prev = (ImageView) findViewById(R.id.left);
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Both flags are set so that no tick of the abandoned timer updates the views, and
				// onStop will not schedule a resume.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}


				// Unlike onFinish, only this activity is finished, so screens below it in the task
				// stay in the back stack.
				Intent anteriorIntent = new Intent(Pause_4.this, MainActivity3.class);
				startActivity(anteriorIntent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		//clase siguiente

		ImageView sig = (ImageView) findViewById(R.id.right);
		sig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}


				Intent siguienteIntent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(siguienteIntent);
				overridePendingTransition(0, 0);
				finish();

			}
		});
		// The listener requests a new ad each time one is closed, so a later exit can show another
		// without waiting.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A paused count is resumed only if onStop interrupted it; otherwise the timer is left as
		// it was.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is suspended; the timer is cancelled here instead of waiting
		// for a tick.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens the same exit dialog as the close icon and pauses
		// the count.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused =true;

	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * The constructor builds, wires and shows the dialog at once, so creating an instance is the
	 * whole call; no reference is kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno9.class);
					startActivity(intent);

					// As with the banner, only the monthly flag matters: subscribers see no ad and
					// everyone else gets mInterstitialAd.show().
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						//Cuenta subsActivity
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else{
						//ANUNCIOS GOOGLE
						mInterstitialAd.show();
					}

					// Marks the screen as abandoned before finish so onStop does not plan a
					// resume.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			seguir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private void setUpBottomBanner() {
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
		// Forwards the activity's resume, pause and destroy to the banner, including when
		// subscribers have it hidden.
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
