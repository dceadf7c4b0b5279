/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated asset GIF, and counts 20 seconds down on a text view and a progress bar. When the count
 * ends, or on the right arrow, it moves to P6, while the left arrow goes back to P5. Pause, info,
 * share, back and close actions set isPaused, which makes the running CountDownTimer cancel itself
 * on its next tick, and Continuar then builds a new timer from timeRemaining. Spoken cues and a
 * whistle depend on default-preference flags, and ads are requested unless a subscription flag is
 * stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
	/**
	 * TextView displaying number of seconds remaining
	 */
	private TextView textView;
	/**
	 * Rotated 180 degrees in onCreate, so its fill runs the other way as the progress value falls
	 * from 100 to 0.
	 */
	private ProgressBar progressBar;

	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	/**
	 * The timer callbacks read this flag and cancel themselves, so a pause takes effect within one
	 * 100 ms tick rather than at once.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving for another exercise or closing the routine; onStop checks it together with
	 * isPaused, so no resume is scheduled after either.
	 */
	private boolean isCanceled = false;

	/**
	 * Milliseconds left as of the last unpaused tick; Continuar restarts from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so onStart resumes what the activity itself
	 * paused but leaves a user pause alone.
	 */
	private boolean resumeOnStart = false;

	// Shared Preferences
	private SharedPreferences sharedPref;

	// duration in seconds
	private int duration;

	// Device ID Admob
	public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

	//SharedPreferences
	public static final String PREF_FILE ="MyPrfDB";

	//Admob
	private AdView mBottomBanner;

	//Interstital Admob
	private InterstitialAd mInterstitialAd;

	//Varibale Date Base
	private SharedPreferences getPreferenceObject(){
		// Mode 0 is Context.MODE_PRIVATE; subscription flags live in this file, not in the default
		// preferences used for the voice and whistle settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE,0);
	}
	private SharedPreferences.Editor getPreferenceEditObject(){
		SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String item){
		// A key that was never stored reads as false, so missing subscription data counts as not
		// subscribed.
		return getPreferenceObject().getBoolean(item,false);
	}
	public void saveSubscribeItemValueToPref(String item,boolean value){
		getPreferenceEditObject().putBoolean(item,value).commit();
	}

	//Var next activity
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * The next exercise's name, spoken before moving to P6 from the right arrow or when the count
	 * ends.
	 */
	String ejercicioNext;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Without the lock, a rotation would recreate the activity and onCreate would restart the
		// countdown from the full 20 seconds.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		//texto informacion extra
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The countdown stops on its next tick; only Continuar starts it again.
				isPaused = true;

				//informaacion clases
				new DialogInfoClases4Nivel3Entreno3(M5.this);
			}
		});

		//Por cada activi cambiar
		ejercicioName = this.getResources().getString(R.string.z38);
		ejercicioDesc = getResources().getString(R.string.Desc_z38);
		ejercicioGif = "z38.gif";
		ejercicioVideo = "8XToAM3I8YE";
		ejercicioNext = this.getResources().getString(R.string.z73);

		//imagen central
		ImageView central = findViewById(R.id.image);
		central.setImageResource(R.drawable.clases_04);

		//titulo ejercicio
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//cargar gif
		gifImageView = findViewById(R.id.gifImageView);

		// If the asset cannot be opened or read, the exception is dropped and the view keeps no
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}

		//necesario para el clickable de informacion
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		//segundo ejercicio
		ImageView ejer5 = findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);


		//boton info
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				// Hands the exercise details to DetailActCls as the titulo, desc, gif and video
				// extras.
				Intent i = new Intent(M5.this, DetailActCls.class);
				i.putExtra("titulo", title);
				i.putExtra("desc", description);
				i.putExtra("gif", gifName);
				i.putExtra("video", videoId);
				startActivity(i);
			}
		});

		// Set the default shared preferences for this app
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Duracion fija en segundos
		duration = Integer.parseInt("20");

		// Banner publicitario
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Si tiene subscripcion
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

		// Empezar el countdown
		ImageView Continuar = findViewById(R.id.continuar);
		Continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				long remainingTime = timeRemaining;

				// Cancelling the old timer keeps two timers from ticking at once, each of which
				// would call onCountdownFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100){
					public void onTick(long millisUntilFinished){
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
							// gives 50 and 150 ms gives 0.
							int progressValue = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progressValue);
							timeRemaining = millisUntilFinished;
						} else {
							// The timer stops itself here, so timeRemaining keeps the value of the
							// last unpaused tick.
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				};

				countDownTimer.start();

				// Anuncio en voz si esta activado
				if (sharedPref.getBoolean("voz",true)){
					String wText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(wText);
				}
			}
		});

		// Pausa al pulsar el boton
		ImageView parar = findViewById(R.id.pausa);
		parar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				// Anuncio en voz si esta activado
				if (sharedPref.getBoolean("voz",true)){
					String pText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pText);
				}
				isPaused = true;
			}
		});

		// Boton izquierda
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Both flags are set so the old timer stops and onStop schedules no resume;
				// overridePendingTransition(0, 0) switches the screen without animation.
				isCanceled = true;

				// Anuncio en voz si esta activado
				if (sharedPref.getBoolean("voz",true)){
					String pText = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					ttsManager.initQueue(pText+name);
				}
				Intent intent = new Intent(M5.this, P5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Boton derecha
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				// Anuncio en voz si esta activado
				if (sharedPref.getBoolean("voz",true)){
					String pText = getResources().getString(R.string.pausa);
					String name = ejercicioNext;
					ttsManager.initQueue(pText+name);
				}
				Intent intent = new Intent(M5.this, P6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//cerrar rutina
		ImageView exit = (ImageView) findViewById(R.id.buttonClose);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is shown from its constructor; the timer pauses while it is open.
				new DialogCerrarRutina(M5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent,"Share with"));
			}
		});

		// Initialize the progress bar and text view
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		//Sprachsynthese initialisieren
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 20 * 1000 = 20000 ms, with onTick about every 100 ms.
		long millisInFuture = duration * 1000; // convert to milliseconds

		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			public void onTick(long millisUntilFinished) {
				// Same tick logic as the Continuar timer; a pause set before the first tick
				// cancels this timer with timeRemaining still 0.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progressValue = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progressValue);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			public void onFinish() {
				onCountdownFinish();
			}
		};

		countDownTimer.start();

		// Configurar Ads
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Loads the next interstitial after each one closes, so a later show has an ad to display.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed(){
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart(){
		super.onStart();
		gifImageView.startAnimation();
		// On the first start the flag is false; after onStop it replays the Continuar click, which
		// restarts the timer from timeRemaining and repeats the voice cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Only a running countdown is stopped and marked for resume; a countdown already paused by
		// the user stays paused after the app returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action, which would finish the activity, with the
		// close-routine dialog and a pause.
		new DialogCerrarRutina(M5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Sets the bar to 0, since the last tick may have left it a little above 0.
		progressBar.setProgress(0);

		// The "pito" flag defaults to true, so the whistle plays unless false has been stored.
		if (sharedPref.getBoolean("pito",true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		// Anuncio en voz si esta activado
		if (sharedPref.getBoolean("voz",true)){
			String pText = getResources().getString(R.string.pausa);
			String name = ejercicioNext;
			ttsManager.initQueue(pText+name);
		}

		// Same move as the right arrow: P6 replaces this screen with no transition animation.
		Intent intent = new Intent(M5.this, P6.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner(){
		// Marks requests from the device given by DEVICE_ID as test requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener(){

			public void onAdLoaded(){
			}

			public void onAdClosed(){

			}
		});
	}

	public void onResume(){
		super.onResume();
		if(mBottomBanner != null){
			// Forwards the activity lifecycle to the banner; the null check covers a failed layout
			// lookup.
			mBottomBanner.resume();
		}
	}

	public void onPause(){
		super.onPause();
		if(mBottomBanner != null){
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBottomBanner != null){
			// Releases the banner when the activity is destroyed.
			mBottomBanner.destroy();
		}
	}

	//interstitial admob
	private void requestNewInterstitial() {
		AdRequest adReques = new AdRequest.Builder()
				// Check the LogCat to get your test device ID
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adReques);
	}

	//On botton atras
	private class DialogCerrarRutina {
		/**
		 * All work happens in the constructor, so creating an instance builds and shows the dialog
		 * at once.
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside or pressing back dismisses the dialog, as do the close icon and the
			// continue button; none of them resumes the timer.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continue_ = (Button) dialog.findViewById(R.id.buttonContinuar);

			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Al cerrar la rutina
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C4N3E3.class));
					// Si tiene subscripcion entonces no ver anuncios
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marks the countdown as cancelled, so onStop schedules no resume for this
					// closing activity.
					isCanceled = true;
				}
			});

			continue_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
