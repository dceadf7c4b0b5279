/*
 * A rest screen between two exercises of a giant set: it shows the next exercise's title and
 * animated GIF, counts down 70 seconds, then opens MainActivity4 and clears the task. The
 * countdown is a CountDownTimer whose ticks update the timer text, the progress bar and
 * timeRemaining. Every timer checks the shared flags isPaused and isCanceled on each tick and
 * cancels itself once either is set. The pause, info, share and close actions set isPaused; the
 * continue action builds a fresh timer from timeRemaining. onStop and onStart pair up through
 * resumeOnStart, so a countdown cut off by leaving the screen resumes on return. The banner is
 * loaded, and the interstitial shown, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity{

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private TextView textView;
	/**
	 * Rest length in seconds, and also the divisor that scales the remaining milliseconds onto the
	 * progress bar.
	 */
	private int duration;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by every action that halts the countdown; the running timer notices it on its next tick
	 * and cancels itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another exercise or exiting the routine. Like isPaused, it stops the
	 * timer at its next tick and keeps onStop from arming a resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last active tick; continue restarts from this value, so a paused
	 * rest picks up where it stopped.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True only while a countdown that onStop interrupted is waiting for onStart to resume it.
	 */
	private boolean resumeOnStart = false;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	public static final String PREF_FILE= "MyPrfDB";
	public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

	/**
	 * Subscription flags live in this named file, opened in private mode 0, apart from the default
	 * preferences that hold the sound settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}
	public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
		return getPreferenceObject().getBoolean(subscribeItemKey, false);
	}
	/**
	 * commit writes synchronously, so the value is on disk before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value) {
		getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);

		//EJERCICIO A HACER A CONTINUACIÓN
		ejercicio0Name = getResources().getString(R.string.man_m2_3);
		// Resources for the exercise that follows the rest; ejercicio0Name is the previous
		// exercise, spoken only when the user steps back.
		ejercicioName = getResources().getString(R.string.man_m2_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
		ejercicioGif = "man_m2_1.gif";
		// Passed unchanged as the "video" extra to the detail screen.
		ejercicioVideo = "EsdA3JnQwq8";

		String titulo = ejercicioName;
		TextView name = (TextView)  findViewById(R.id.titulo);
		name.setText(titulo);

		//GIF
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The GIF is read whole from assets into bytes. On IOException the view simply stays
		// without animation and setup goes on.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		ImageView ejer = (ImageView) findViewById(R.id.ejer4);
		ejer.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN tints only the icon's opaque shape with colorRojo.
		ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R. color.colorRojo), PorterDuff.Mode.SRC_IN);

		//FONDO
		ImageView fondo = (ImageView) findViewById(R.id.image);
		fondo.setImageResource(R.drawable.clases_b_02);

		//CUADROS DE INFORMACIÓN
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;

		// Opening the details pauses the countdown. Because isPaused is already true, onStop arms
		// no resume, so the rest stays paused on return until continue is tapped.
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(Pause_4.this, DetailActCls.class);
				i.putExtra("titulo", titulo);
				i.putExtra("desc", desc);
				i.putExtra("gif", gif);
				i.putExtra("video", video);
				startActivity(i);
			}
		});


		//BANNER AD
		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		// When the monthly flag is true the banner is hidden; the biyearly and yearly checks run
		// only inside that branch. When the monthly flag is false the banner loads whatever the
		// other flags hold.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			//User Subscribed a monthly product. They do not get Bottom Banner Ad
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				//User Subscribed a 6 monthly product. They do not get Bottom Banner Ad
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					//User Subscribed a yearly product. They do not get Bottom Banner Ad
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			//User did not subscribe any product. Show Bottom Banner Ad
			setUpBottomBanner();
		}

		// CAMBIAR TEXTO PAUSA
		TextView pausa = (TextView) findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);

		//CONFIGURACIÓN E INICIO DE LA PAUSA - TIEMPO //
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Rest length fixed at 70 seconds.
		String time = "70";
		duration = Integer.parseInt(time);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView)findViewById(R.id.timer);

		//CONFIGURACIÓN TEXTTOSPEECH
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Total countdown in milliseconds: 70 * 1000 = 70000.
		long notify = (duration * 1000) ;

		//INFO - DIALOG
		ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
		info2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoGiantSet(Pause_4.this);
			}
		});

		//START TIMER
		countDownTimer = new CountDownTimer(notify,100){

			@Override
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled){
					textView.setText(String.valueOf(millisUntilFinished/1000));
					// Remaining ms divided by duration*10. At 70000 ms this gives 100, at 35000 ms
					// it gives 50, and it falls toward 0. The text shows truncated whole seconds,
					// so 69950 ms displays 69.
					int progress = (int) (millisUntilFinished/(duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else{
					// The timer stops itself here; timeRemaining keeps the value from the last
					// active tick.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// Whistle and voice both default to on when the settings keys are absent.
				if(sharedPref.getBoolean("pito",true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if(sharedPref.getBoolean("voz",true)){
					String name =ejercicioName;
					ttsManager.initQueue(name);
				}
				progressBar.setProgress(0);
				Intent intent=new Intent(Pause_4.this,MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen together with the activities below it in the
				// task, so Back cannot return to the rest.
				finishAffinity();
			}
		}.start();

		// CERRAR ACTIVIDAD - SALIR RUTINA
		ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exiting asks for confirmation first; the countdown pauses while the dialog is
				// open.
				new DialogCerrarRutina(Pause_4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// COMPARTIR
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sends the store listing address as plain text through a system chooser; the rest
				// stays paused afterwards.
				Intent shareDestApp = new Intent(Intent.ACTION_SEND);
				shareDestApp.setType("text/plain");
				shareDestApp.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareDestApp, "Share with"));
			}
		});

		//CONTINUAR
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes the rest: announces continuing, restarts the GIF, clears both flags and
				// starts a new timer from timeRemaining.
				if(sharedPref.getBoolean("voz",true)){
					String name = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(name);
				}
				gifImageView.startAnimation();
				//START TIMER
				isPaused = false;
				isCanceled = false;
				long notify = timeRemaining;
				if (countDownTimer != null) {
					// The old timer only stops itself on a tick where a flag is set. With the
					// flags now cleared it would keep running beside the new one, so it is
					// cancelled explicitly.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(notify,100){
					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled){
							textView.setText(String.valueOf(millisUntilFinished/1000));
							// Progress is still scaled against the full duration, so the bar
							// continues from where it stopped: 30000 ms left gives 30000/700 = 42.
							int progress = (int) (millisUntilFinished/(duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}else{
							cancel();
						}
					}
					@Override
					public void onFinish() {

						// The whistle and the voice follow "pito" and "voz", as in the first timer.
						if(sharedPref.getBoolean("pito",true)){
							SoundPool.playWhistle(getApplicationContext());
						}
						if(sharedPref.getBoolean("voz",true)){
							String name =ejercicioName;
							ttsManager.initQueue(name);
						}

						progressBar.setProgress(0);
						Intent intent=new Intent(Pause_4.this,MainActivity4.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// PAUSA
		ImageView pause = (ImageView) findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing only sets the flag; the timer cancels itself on its next tick, at most
				// 100 ms later.
				isPaused = true;
				if(sharedPref.getBoolean("voz",true)){
					String name =getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(name);
				}
			}
		});

		// EJERCICIO ANTERIOR
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags stop the countdown before leaving. Unlike the end of the rest, only
				// this screen is finished, not the whole task.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz",true)){
					String name =ejercicio0Name;
					ttsManager.initQueue(name);
				}

				Intent left=new Intent(Pause_4.this,MainActivity3.class);
				startActivity(left);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// SIGUIENTE EJERCICIO
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Skips the rest of the pause and goes straight to the next exercise, announcing
				// its name.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz",true)){
					String name =ejercicioName;
					ttsManager.initQueue(name);
				}

				Intent right=new Intent(Pause_4.this,MainActivity4.class);
				startActivity(right);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		//INTERSTITIAL AD
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts here. A countdown paused by onStop resumes; one the user
		// paused waits for continue.
		gifImageView.startAnimation();
		// Clicking continue reuses the resume path, including the spoken continue prompt when
		// voice is on.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is halted and marked for resume; a user pause
		// stays a user pause.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	//SALIR RUTINA
	@Override
	public void onBackPressed() {
		// Back behaves like the close button: confirm dialog and paused countdown.
		new DialogCerrarRutina(Pause_4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * The constructor builds and shows the dialog right away; instances are never kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing by the close button, the continue button or a touch outside leaves the
			// countdown paused until continue on the main screen is tapped.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView)
					dialog.findViewById(R.id.buttonCerrar);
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
					// Returns to the routine screen. The interstitial is shown only when the
					// monthly flag is false, then isCanceled blocks any resume before this screen
					// finishes.
					startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno2.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						//User Subscribed a monthly product. They do not get Interstitial Ad
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							//User Subscribed a 6 monthly product. They do not get Interstitial Ad
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
								//User Subscribed a yearly product. They do not get Interstitial Ad
							}
						}
					}else{
						//User did not subscribe any product. Show Interstitial
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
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


	//INTERSTITIAL AD
	private void requestNewInterstitial() {
		// Registers the same literal as DEVICE_ID as a test device before loading.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	// BANNER AD
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
				.build();

		// The listener's callbacks are empty, so load results change nothing on this screen.
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			public void onAdLoaded(){
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is paused and resumed with the activity, even when hidden for subscribers.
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
		// Destroying the banner releases its ad resources when the screen goes away.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
