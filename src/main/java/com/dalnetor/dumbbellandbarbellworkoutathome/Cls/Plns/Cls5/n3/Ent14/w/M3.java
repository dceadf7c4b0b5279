/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown drawn on a rotated progress bar and a text label. The
 * shared flags isPaused and isCanceled are read by every CountDownTimer tick, and setting either
 * one makes the next tick cancel that timer. timeRemaining keeps the last displayed time so the
 * continue button can build a fresh timer from it. When time runs out or the right arrow is
 * pressed, the screen moves to P4, the left arrow goes to P3, and the close dialog returns to
 * C5N3E14. Subscription flags in the MyPrfDB preferences decide whether the ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

	private TextView textView;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	/**
	 * Length of the exercise in seconds. It is used both to build the starting milliseconds and to
	 * scale the remaining milliseconds into a progress value.
	 */
	private int duration;

	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran while neither flag was set; the continue
	 * button starts its new timer from this value.
	 */
	private long timeRemaining;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running timer, so that onStart knows to resume the
	 * countdown.
	 */
	private boolean resumeOnStart = false;

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	public static final String PREF_FILE = "MyPrfDB"; // Base de datos de subscribcion
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Dispositivo de prueba de Admob

	private InterstitialAd mInterstitialAd;// Admob Ads
	private AdView mBottomBanner;// Admob Ads

	// get the handle of the shared preferences
	private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
	// get the editor to edit the preferences
	private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();return editor;}
	/**
	 * Ids that were never saved read as false, which means not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) { return getPreferenceObject().getBoolean(itemId, false);}
	/**
	 * commit() writes to disk synchronously before it returns.
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {getPreferenceEditObject().putBoolean(itemId, isPurchased).commit(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClas = findViewById(R.id.buttonInfoClases);
		buttonInfoClas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the GIF and raising isPaused means the timer cancels itself at its next
				// tick while the info dialog is open.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel3Entreno14(M3.this);
			}
		});

		{ // Carga los datos de Tipo y desc del ejer
			// The exercise data is fixed for this screen; ejercicioNext is the name of the
			// following exercise, which is spoken when the screen advances.
			ejercicioName = getResources().getString(R.string.z51);
			ejercicioDesc = getResources().getString(R.string.Desc_z51);
			ejercicioGif = "z51.gif";
			ejercicioVideo = "_GCwqq-gKc4";
			ejercicioNext = getResources().getString(R.string.z12);
		}

		//imagen
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05);

		//Titulo
		TextView setActionName = (TextView) findViewById(R.id.titulo);
		setActionName.setText(ejercicioName);

		//imagen Gif
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be read, the IOException is ignored and the GIF view is left without
		// an image.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		//Antecedentes
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView img = (ImageView) findViewById(R.id.ejer3);
		img.setImageResource(R.drawable.ic_tool_8);

		//Activa click en los Info
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
		infoLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M3.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//Ajustes.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String dur = "35";
		// The constant string parses to 35, so the countdown lasts 35 seconds.
		duration = Integer.parseInt(dur);

		// subscribe code piece
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Whether the banner loads depends only on the monthly flag; the nested biyearly and
		// yearly checks run only when that flag is already true.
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

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The continue action builds a new timer from the saved time, because a cancelled
				// timer is not restarted. The flags are cleared first so the new timer's ticks
				// update the screen.
				long duracionInicial = timeRemaining;
				// Cancelling the old timer keeps two timers from ticking at once and both writing
				// timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(duracionInicial, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The progress value is the remaining milliseconds divided by
							// duration×10. With duration 35 the divisor is 350, so 35000 ms gives
							// 100 and 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();
				// The "voz" preference defaults to true, so a missing setting still enables
				// speech.
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(texto);
				}
			}
		});

		//Pausa el Gif y el Timer
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
				// The pause button only sets the flag. The timer cancels itself within about 100
				// ms at its next tick, and timeRemaining keeps the last shown value.
				isPaused = true;
			}
		});

		//Para el Gif y el Timer - Va al anterior<-ejercicio
		ImageView atras = findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so any tick still pending cancels the timer before this
				// screen finishes. overridePendingTransition(0, 0) switches off the transition
				// animation.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.pausa);
					String nombreEjer = ejercicioName;
					ttsManager.initQueue(texto + nombreEjer);
				}
				Intent intent = new Intent(M3.this, P3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//Para el Gif y el Timer - Va al proximo->ejercicio
		ImageView next = findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This follows the same steps as the left arrow, but it announces the next
				// exercise and opens P4.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String texto = getResources().getString(R.string.pausa);
					String nombreEjerSig = ejercicioNext;
					ttsManager.initQueue(texto + nombreEjerSig);
				}
				Intent intent = new Intent(M3.this, P4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constructing the dialog also shows it. The timer then stops at its next tick
				// because isPaused is set.
				DialogCerrarRutina x = new M3.DialogCerrarRutina(M3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent,"Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The 180-degree rotation makes the bar shrink from the other end as the progress falls.
		progressBar.setRotation(180);// Rota el Timer
		textView = (TextView) findViewById(R.id.timer);

		// The listeners above use ttsManager, but clicks cannot reach them until onCreate returns,
		// and by then it has been created.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 35 × 1000 = 35000 ms, with a tick every 100 ms.
		long startTime = duration * 1000;

		countDownTimer = new CountDownTimer(startTime, 100) {

			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) { // Two boolean to define 3 actions in the Timer (Pause,Continue,Cancel)
					textView.setText("" + millisUntilFinished / 1000);
					//Timer in ProgressBar-line Animation
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Add timeRemaining action when continue button its press
				} else {cancel();}
			}

			public void onFinish() {
				//When Timer counter finish
				onCountdownFinish();
			}
		};
		//Start Timer
		countDownTimer.start();

		// The listener loads a new interstitial after each one closes, so another ad is requested
		// for the next exit.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener(){
			@Override public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();}});
		requestNewInterstitial();
	}

	//Onstart-Onstop
	@Override
	protected void onStart() {super.onStart();gifImageView.startAnimation();
		// The resume is done by clicking continue in code, which also speaks the continue phrase
		// when voice is enabled.
		if (resumeOnStart) {resumeOnStart = false;findViewById(R.id.continuar).performClick();}}
	@Override
	protected void onStop() {super.onStop();gifImageView.stopAnimation();
		// The resume is recorded only when the timer was actually running, so a timer the user
		// paused stays paused after the app returns.
		if (!isPaused && !isCanceled) {resumeOnStart = true;isPaused = true;countDownTimer.cancel();}}

	/////////////////////////ACTION BACK/////////////////////////////
	@Override
	public void onBackPressed(){
		// The back button opens the exit confirmation instead of leaving the screen directly.
		DialogCerrarRutina x = new M3.DialogCerrarRutina(M3.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from the onFinish of either timer. It zeroes the bar, plays the whistle if "pito" is
	 * on, speaks the next exercise if "voz" is on, then replaces this screen with P4.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String texto = getResources().getString(R.string.pausa);
			String nombreEjerSig = ejercicioNext;
			ttsManager.initQueue(texto + nombreEjerSig);
		}
		Intent intent = new Intent(M3.this, P4.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	// Set up the bottom banner AdMob
	private void setUpBottomBanner() {
		// The test device id is registered on every request, for the banner here and for the
		// interstitial below.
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
	/** Called when returning to the activity */
	@Override
	public void onResume() {super.onResume();if (mBottomBanner != null) {mBottomBanner.resume();}}
	/** Called when leaving the activity */
	@Override
	public void onPause() {super.onPause();if (mBottomBanner != null) {mBottomBanner.pause();}}
	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {super.onDestroy();if (mBottomBanner != null) {mBottomBanner.destroy();} }

	/**
	 * The constructor builds and shows the exit dialog. Closing it with the X button or with
	 * continue only dismisses it and leaves isPaused true, so the countdown stays stopped until
	 * the screen's continue button is pressed.
	 */
	private class DialogCerrarRutina //Dialogo para salir de la rutina
	{
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//desactivar barrada
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Background Transp
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();}
			});

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The exit button opens C5N3E14 and shows the interstitial unless the monthly
					// flag is set. It then sets isCanceled so that no tick updates the screen
					// again, and finishes this screen.
					Intent intent = new Intent(getApplicationContext(), C5N3E14.class);
					startActivity(intent);
					if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						mInterstitialAd.show();
					}

					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();}
			});
			dialog.show();
		}
	}

	//Admod Adds
	private void requestNewInterstitial() {
		// Each call loads a fresh interstitial. It runs once from onCreate and again after every
		// close.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(request);
	}
}
