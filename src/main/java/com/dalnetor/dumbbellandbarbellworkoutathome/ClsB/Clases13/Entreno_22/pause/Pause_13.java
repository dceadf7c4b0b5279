/*
 * Runs a 60-second rest countdown between two workout screens: it shows the upcoming exercise's
 * title and animated GIF, and when time runs out it whistles, speaks the exercise name and opens
 * the next exercise screen. Every control shares the flags isPaused and isCanceled. The
 * countdown's tick callback checks them and stops itself, so pausing never cancels the timer
 * directly. The continue button restarts the countdown from timeRemaining, the value the last tick
 * saved. onStop and onStart reuse that path to freeze the countdown while the screen is hidden and
 * resume it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

	/**
	 * Text for the next exercise, read from resources in onCreate; ejercicio0Name is the name
	 * spoken when going back to the previous screen.
	 */
	String ejercicioName;
	String ejercicio0Name;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private GifImageView gifImageView;
	/**
	 * Set by every control that should halt the countdown; the next 100 ms tick sees it and
	 * cancels the timer. isCanceled also marks that the screen is being left for good.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;


	private int duration;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Milliseconds left at the last tick; the continue button starts a new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
	 * user had not paused.
	 */
	private boolean resumeOnStart = false;
	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;

	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";
	
	//shared preferences
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
		// the default preferences that hold the sound settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	/**
	 * commit() writes synchronously on the calling thread.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

 		// The GIF asset name and video id here must match what the detail screen expects, because
 		// they are passed on unchanged as intent extras.
 		ejercicio0Name = getResources().getString(R.string.man_m1_20);
		ejercicioName = getResources().getString(R.string.man_m8_1);
 		ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
		ejercicioGif = "man_m8_1.gif";
 		ejercicioVideo = "pepNEunDZx4";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//gif
		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be read, the exception is ignored and the GIF view stays empty.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) { }
		//icono header
		ImageView ejer = findViewById(R.id.ejer13);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		//imagen entrenamiento
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);
//Ir a detalle ejercicio
		final String titulo1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);
		// Opening the detail screen sets isPaused, so the countdown stops within one tick and
		// stays stopped until the user presses continue.
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intencion = new Intent(Pause_13.this, DetailActCls.class);
				intencion.putExtra("titulo", titulo1);
				intencion.putExtra("desc", desc);
				intencion.putExtra("gif", gif);
				intencion.putExtra("video", video);
				startActivity(intencion);

			}
		});
//AD
		mBottomBanner = this.findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides the outcome: when it is stored as true the banner is
		// hidden and no ad is requested; otherwise an ad is loaded.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else{

			setUpBottomBanner();
		}
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Retrieve sharedPreferences; the pause lasts 60 seconds
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The pause length in seconds; both progress formulas divide by duration * 10, so changing
		// it keeps the bar scaled to the same range.
		duration = Integer.parseInt("60");


		progressBar = findViewById(R.id.progressBar);
		// Turned 180 degrees so the shrinking bar empties from the other end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);


		// Initialize TTS:
		ttsManager = new TTSManager();
		// Must be initialised before the timer starts, because onFinish and the buttons queue
		// speech through it.
		ttsManager.init(this);

		// Timer START:
		long timeCountInMilliSeconds = duration * 1000;


		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno5(Pause_13.this);
			}
		});


		// Ticks every 100 ms over 60000 ms. This first timer is replaced by a new one each time
		// the continue button is pressed.
		countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

			public void onTick(long millisUntilFinished) {
				if(isPaused || isCanceled){
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps remaining time to 0–100: at 60000 ms, 60000 / 600 = 100; at 30000 ms,
					// 50. The text shows whole seconds, so 59950 ms displays 59.
					int progress = (int) ((millisUntilFinished) / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}

			}

			//When over, go on to the next exercise
			public void onFinish() {
				// Both sound settings default to on when the user has never set them.
				if(sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_13.this, MainActivity13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task with the
				// same affinity, so the new exercise screen starts a clean back stack.
				finishAffinity();

			} 
		}.start();

// Buttons-------------------------------------------------------------------
		// Boton salir de la rutina
		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new DialogCerrarRutina(Pause_13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Boton compartir
		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, sAux);

                startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		// Boton continuar
		ImageView continuar = findViewById(R.id.continuar);
		// Resumes the countdown by building a fresh timer from timeRemaining, because the stopped
		// one cannot be restarted. onStart also triggers this button, so the resume word is spoken
		// in that case too.
		continuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				if(sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Cancels any timer still in flight, so two timers never tick and finish together.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer; a change to either one has to be
				// made to both.
				countDownTimer = new CountDownTimer(timeRemaining, 100) { 

					public void onTick(long millisUntilFinished) {
						if(isPaused || isCanceled){
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) ((millisUntilFinished) / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if(sharedPref.getBoolean("pito", true)){
							SoundPool.playWhistle(getApplicationContext());
						}
						if(sharedPref.getBoolean("voz", true)){
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);

						Intent intent = new Intent(Pause_13.this, MainActivity13.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					} 
				}.start();
				
			}
		});

		// Boton pausa
		ImageView pausa = findViewById(R.id.pausa);
		// Pausing only sets the flag; the running timer cancels itself on its next tick and leaves
		// timeRemaining at that tick's value.
		pausa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gifImageView.stopAnimation();
				isPaused = true;
				
				if(sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.sn_pause);
			    	ttsManager.initQueue(text);
				}
			}


		});

		// Boton anterior
		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// Both flags are set before leaving, so a tick that arrives after the new screen
				// starts cancels the timer instead of finishing and navigating a second time.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}				
				Intent intent = new Intent(Pause_13.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Boton siguiente 
		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// Skipping ahead goes to the same screen that onFinish opens, but uses finish()
				// rather than finishAffinity().
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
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
		// Restarts the GIF that onStop stopped; the countdown resumes only when onStop recorded
		// that it had been running.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// When the countdown was already paused or the screen is being left, nothing changes, so
		// returning to the screen keeps it paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving, and it pauses the countdown while the
		// dialog is open.
		new DialogCerrarRutina(Pause_13.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * A confirmation dialog built and shown by its constructor. The close icon and the continue
	 * button only dismiss it and leave isPaused set, so the countdown stays stopped until the user
	 * presses the screen's continue button.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			// custom dialog
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Boton salir
			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) 
				{
					// isCanceled keeps onStop from scheduling a resume and makes any pending tick
					// cancel the timer before the routine screen opens.
					isCanceled = true;					
					finish();	

					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));

				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) 
				{
					dialog.dismiss();
				}
			});

			dialog.show();	
		}	
	}

	private void setUpBottomBanner() {
		// The request is built with the DEVICE_ID constant added as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// The banner view is found in onCreate before any lifecycle callback, so these checks
		// guard only against a layout without it.
		if (mBottomBanner != null){
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		if(mBottomBanner != null){
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner's resources when the activity is destroyed.
		if (mBottomBanner != null){
			mBottomBanner.destroy();
		}
	}

}
