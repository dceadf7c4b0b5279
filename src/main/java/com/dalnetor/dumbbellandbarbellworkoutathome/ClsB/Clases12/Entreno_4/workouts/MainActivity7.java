/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, a GIF read
 * from assets and a 35-second countdown with a progress bar and seconds label, optionally
 * announced by text-to-speech and a whistle. Pausing works through the shared isPaused and
 * isCanceled flags: each timer tick checks them, cancels itself when either is set, and keeps the
 * last remaining time in timeRemaining so the continue button can start a fresh timer from there.
 * When the countdown ends or the right arrow is tapped the screen opens Pause_8 and finishes,
 * while the left arrow opens Pause_7. Subscription flags in a separate preference file decide
 * whether the banner loads and whether an interstitial is shown when leaving through the close
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

	/**
	 * Filled on a 0–100 scale by the tick handlers, and set to 0 when the countdown ends.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches, both of
	 * which default to on when unset.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Exercise length in whole seconds; it converts to the timer's milliseconds and is the divisor
	 * base for the progress value.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * When either this or isCanceled is true, the next timer tick cancels the timer instead of
	 * updating the display.
	 */
	private boolean isPaused =false;
	/**
	 * Set by the arrow buttons and the dialog's exit button so that a timer still ticking while
	 * the screen is left stops on its next tick.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last active tick; the continue button restarts the countdown from
	 * this value, not from the full duration.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when a running timer was interrupted, so onStart resumes just that case
	 * and leaves a user pause alone.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";	//TODO Insert your Device Id for testing ads
	/**
	 * Name of the preference file holding the subscription flags, kept separate from the default
	 * preferences in sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	/** Adview */
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	private SharedPreferences getPreferenceObject() {

		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {

		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String item_key) {

		return getPreferenceObject().getBoolean(item_key, false);

	}

	public void saveSubscribeItemValueToPref(String item_key, boolean value) {

		// commit() writes the value synchronously before returning.
		getPreferenceEditObject().putBoolean(item_key, value).commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Desactivar rotación
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Set content view xml

		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//Setear variables
		ejercicioName =  getResources().getString(R.string.barra_m8_9);
		ejercicioDesc =  getResources().getString(R.string.Desc_barra_m8_9);
		// Asset file name, read below as raw bytes for the GIF view and also passed to the detail
		// screen.
		ejercicioGif = "barra_m8_9.gif";
		ejercicioVideo = "psuFzZ1UwhE";
		// Spoken after "pausa" when moving on, both from the right arrow and from the natural end
		// of the countdown.
		ejercicioNext =  getResources().getString(R.string.barra_m8_9);

		ImageView mExercicioImage =(ImageView) findViewById(R.id.image);
		mExercicioImage.setImageResource(R.drawable.clases_b_09);

		TextView mExercicioName = (TextView) findViewById(R.id.titulo);
		mExercicioName.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		InputStream inputStream;
		// A missing or unreadable asset is swallowed here, so the screen still opens with a still
		// GIF view.
		try {
			inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) { }

		//Info layout
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer7 =(ImageView) findViewById(R.id.ejer7);
		ejer7.setImageResource(R.drawable.ic_tool_8);


		LinearLayout infoLayout = (LinearLayout)findViewById(R.id.info);
		// Opens the detail screen with title, description, GIF and video id, stopping the GIF and
		// flagging a pause so the running timer cancels itself on its next tick.
		infoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				Intent granInfo = new Intent(MainActivity7.this, DetailActCls.class);
				granInfo.putExtra("titulo", titulo );
				granInfo.putExtra("desc", desc );
				granInfo.putExtra("gif", gif );
				granInfo.putExtra("video", video );
				startActivity(granInfo);
			}

		});

		//Preferences
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Sets the exercise to 35 seconds, which gives a 35000 ms countdown.
		duration = Integer.parseInt("35"); // Tiempo de ejercicio

		//Pop up
		ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno11(MainActivity7.this);

			}
		});

		//Adview

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides visibility: when it is true the banner is hidden and never
		// loaded, whatever the other two flags say; otherwise the banner ad is requested.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
			mBottomBanner.setVisibility(View.GONE);

			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}

		//Boton continuar
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		// Resumes the countdown: it clears both flags, cancels any previous timer object, then
		// builds a new one running for the saved timeRemaining.
		continuar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long timeLeft = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeLeft, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Same progress formula as the first timer; the full 35 s base stays
							// the reference, so resuming from 17500 ms shows 50 rather than
							// restarting at 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				// Speech runs through ttsManager, which is only created near the end of onCreate,
				// after these listeners are set.
				if(sharedPref.getBoolean("voz", true)) {
					String sn_weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn_weiter);
				}
			}});

//Boton pausa
ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Pausing only stops the GIF and sets the flag; the timer notices the flag on its next 100
		// ms tick and cancels itself, leaving timeRemaining at the last shown value.
		pausa.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();

				if(sharedPref.getBoolean("voz", true)) {
					String sn_weiter = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn_weiter);
				}
				isPaused = true;

			}  });


//Botón izquierda
		ImageView left = (ImageView) findViewById(R.id.left );
		// Goes back to Pause_7: both flags are set before finishing so any live timer cancels
		// instead of calling onCountdownFinish.
		left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String sn_labelPausa = getResources().getString(R.string.pausa);
					String sn_name = ejercicioName;
					ttsManager.initQueue(sn_labelPausa+sn_name);
				}

				Intent intent = new Intent(MainActivity7.this, Pause_7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}});

//Boton  Derecha
		ImageView right = (ImageView) findViewById(R.id.right);
		// Skips ahead to Pause_8, speaking "pausa" with the next exercise's name, as the natural
		// end of the countdown does.
		right.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String sn_labelPausa = getResources().getString(R.string.pausa);
					String sn_name = ejercicioNext;
					ttsManager.initQueue(sn_labelPausa+sn_name);
				}

				Intent intent1 = new Intent(MainActivity7.this, Pause_8.class);
				startActivity(intent1);
				overridePendingTransition(0, 0);
				finish();
			}  });

		//Dialog cerrar
		ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
		// Opens the exit dialog and pauses; choosing continue in the dialog only dismisses it, so
		// the user must tap the continue button to resume.
		mClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(MainActivity7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}});

//Share
		ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent a = new Intent(Intent.ACTION_SEND);
				a.setType("text/plain");
				a.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(a, "Share with"));
			}
		});




		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees mirrors the bar, so its fill shrinks from the opposite side as
		// the value drops.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 35 s times 1000 gives 35000 ms, with a tick every 100 ms.
		long timer = (duration) * 1000;
		countDownTimer = new CountDownTimer(timer, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Whole seconds shown, truncated: 17500 ms displays 17.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Divides by duration * 10 to map the remaining milliseconds to a percentage:
					// with 35 s the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Update the remaining time
				} else {
					cancel(); // Cancel the CountDownTimer if paused or canceled
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		//////////// Interstitial

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each closed interstitial triggers a new load, so one is ready the next time the exit
		// dialog needs it.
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
		gifImageView.startAnimation();
		// Resumes by clicking the continue button, which restarts the timer from timeRemaining and
		// re-announces resumption when speech is enabled.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running timer is suspended here; if the user had already paused, resumeOnStart
		// stays false and the screen reopens paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back is routed to the exit dialog instead of finishing directly.
		new DialogCerrarRutina(MainActivity7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}


	//Metodo de salido
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		Context applicationContext = getApplicationContext();
		boolean playSound = sharedPref.getBoolean("pito", true);
		if (playSound) {
			SoundPool.playWhistle(applicationContext);
		}
		if(sharedPref.getBoolean("voz", true)) {
			String cd_ed_next = getResources().getString(R.string.pausa);
			String cd_name = ejercicioNext;
			ttsManager.initQueue(cd_ed_next + cd_name);
		}
		Intent intent = new Intent(MainActivity7.this, Pause_8.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}


	/**
	 * Loads the banner with the DEVICE_ID test device registered; the listener only forwards to
	 * the default callbacks.
	 */
	private void setUpBottomBanner() {

		AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(bottomBannerAdRequest);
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

	/* Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBottomBanner != null)
			mBottomBanner.destroy();
	}

	/* Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();

		// The banner's pause, resume and destroy follow the activity's own lifecycle; the null
		// checks skip this when the view is absent.
		if (mBottomBanner != null)
			mBottomBanner.pause();
	}

	/* Called when the activity is resumed */
	@Override
	public void onResume() {
		super.onResume();

		if (mBottomBanner != null)
			mBottomBanner.resume();
	}

	//Metodo Publicidad interstitial

	private void requestNewInterstitial() {
		// Builds a request with the DEVICE_ID test device registered, then loads the interstitial;
		// it is called once in onCreate and again after each close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	//Metodo para clase Dialog Personalizada
	private class DialogCerrarRutina {
		/**
		 Dialog para cerrar la rutina de ejercicios
		 */
		private DialogCerrarRutina(Context context) {

			// Uses a custom untitled dialog with a transparent window background so the layout's
			// own shape shows; it can be dismissed with back or outside touch.
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			//Agregamos nuestra clase al la vista del dialogo
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			//Boton para cerrar el dialog
			buttonCerrar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			//Boton para salir de la rutina
			buttonSalir.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Exit path: it opens the workout's list screen, shows the interstitial only
					// when the monthly subscription flag is false, and sets isCanceled before
					// finishing so a still-running timer cannot fire onCountdownFinish.
					startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));

					// Show ads
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){

						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else {
						mInterstitialAd.show();
					}

					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			//Boton para continuar con la rutina
			buttonContinuar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only closes the dialog; the countdown stays paused until the continue button
					// is tapped.
					dialog.dismiss();
				}
			});
			dialog.show();
		}


	}

}
