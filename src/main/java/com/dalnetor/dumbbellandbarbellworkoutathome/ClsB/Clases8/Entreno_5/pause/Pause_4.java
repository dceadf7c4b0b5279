/*
 * Runs a 60-second rest countdown shown before the next exercise, with the exercise title, an
 * animated GIF loaded from assets, a reversed progress bar and seconds text. The isPaused and
 * isCanceled flags, together with timeRemaining, are shared by every button handler and lifecycle
 * callback. Pausing only sets a flag, so the next tick stops the timer, and resuming builds a new
 * timer from the last recorded remaining time. When the countdown ends, or right is pressed,
 * control moves to MainActivity4, while left returns to MainActivity3. Non-subscribers also get a
 * banner ad and an interstitial that is shown when they quit the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

	/**
	 * Holds the same string resource as ejercicioName and is spoken only when the left button goes
	 * back.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;

	private TTSManager ttsManager = null;


	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	/**
	 * Passed to the builder of every ad request made in this class.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private SharedPreferences sharedPref;

	/**
	 * Names the private preferences file (mode 0) that holds the subscription flags, separate from
	 * the default preferences that hold the sound settings.
	 */
	public static final String PREF_FILE= "MyPrfDB";

	private SharedPreferences getPreferenceObject(){
		return getApplicationContext().getSharedPreferences(PREF_FILE,0);
	}

	private SharedPreferences.Editor getPreferenceEditObject(){
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
		return pref.edit();
	}

	/**
	 * Returns false for any key never saved, so a user counts as not subscribed by default.
	 */
	public boolean getSubscribeItemValueFromPref(String key){
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * Uses commit(), so the write finishes before the method returns.
	 */
	public void saveSubscribeItemValueToPref(String key,boolean value){
		getPreferenceEditObject().putBoolean(key,value).commit();
	}
	/**
	 * Each tick checks these flags and cancels the timer when either is set; isCanceled also stops
	 * onStop from scheduling an automatic resume.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;

	/**
	 * Updated on every running tick; continuar restarts the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when the timer was running, so onStart can resume it.
	 */
	private boolean resumeOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider);


		ejercicio0Name = getResources().getString(R.string.man_m9_1);
		ejercicioName = getResources().getString(R.string.man_m9_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m9_1);
		ejercicioGif = "man_m9_1.gif";
		ejercicioVideo = "RhfZDHOKgzE";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);


		gifImageView = findViewById(R.id.gifImageView);
		// If the asset cannot be opened the exception is swallowed and the view stays without an
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {

		}

		ImageView mip4 = findViewById(R.id.ejer4);
		mip4.setImageResource(R.drawable.ic_ejercicios);
		mip4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);

		image.setImageResource(R.drawable.clases_b_06);

		// Final copies let the anonymous click listener below read these values.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;


		LinearLayout info = findViewById(R.id.info);

		// Opens the detail screen with title, description, GIF name and video id, and pauses the
		// countdown so it does not run out meanwhile.
		info.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_4.this, DetailActCls.class);

				intent.putExtra("titulo",titu);
				intent.putExtra("desc",des);
				intent.putExtra("gif",g);
				intent.putExtra("video",v);

				startActivity(intent);

			}		});

		// Subscribers get no banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when it is true the banner is hidden, otherwise a banner
		// ad is loaded.
		if( getSubscribeItemValueFromPref( SubsActivity.monthlyId) ) {
			mBottomBanner.setVisibility( View.GONE );

			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
			{
				mBottomBanner.setVisibility( View.GONE );

				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
				{
					mBottomBanner.setVisibility( View.GONE );
				}
			}
		} else {


			setUpBottomBanner();

		}

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
		// a default of true.
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String defDuration = "60";
		duration = Integer.parseInt(defDuration);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);


		// 60 × 1000 = 60000 ms, with a tick every 100 ms.
		long duracion = duration * 1000;

		ImageView buttonInfoClases8 = findViewById(R.id.buttonInfoClases);

		buttonInfoClases8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases8(Pause_4.this);

			}
		});

		countDownTimer = new CountDownTimer(duracion, 100) {

			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {

					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration × 10 gives a percentage of the full duration, e.g.
					// 30000 / 600 = 50; the seconds text shows floor(millis / 1000), so 59999
					// shows 59.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// A pause takes effect only here, on the next tick after the flag is set, so
					// timeRemaining keeps the last running value.
					cancel();
				}
			}



			public void onFinish() {


				// Plays the whistle, then speaks the upcoming exercise name if voice is on, before
				// moving to the next screen.
				if (sharedPref.getBoolean("pito", true)) {
					Context context = getApplicationContext();
					SoundPool.playWhistle(context);
				}

				if (sharedPref.getBoolean("voz", true)) {
					String msg = ejercicioName;
					ttsManager.initQueue(msg);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so back
				// from MainActivity4 does not return here.
				finishAffinity();
			}

		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);

		// Shows the quit dialog and pauses; dismissing the dialog leaves the timer paused until
		// continuar is pressed.
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(Pause_4.this);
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

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");

				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});


		// Resumes: announces it by voice, clears both flags, cancels any old timer and starts a
		// new one for the remaining time.
		ImageView continuar = findViewById(R.id.continuar);

		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (sharedPref.getBoolean("voz", true)) {
					String msgVoz = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(msgVoz);
				}

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// If the timer was never ticked, or already ran out, this is whatever
				// timeRemaining last held, e.g. 0 before the first tick.
				long remainingDuration = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Repeats the tick and finish logic of the first timer; progress is still measured
				// against the full 60 s, so a resumed bar keeps its place.
				countDownTimer = new CountDownTimer(remainingDuration, 100) {

					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}


					public void onFinish() {



						if (sharedPref.getBoolean("pito", true)) {
							Context context = getApplicationContext();
							SoundPool.playWhistle(context);
						}
						if (sharedPref.getBoolean("voz", true)) {
							String msg = ejercicioName;
							ttsManager.initQueue(msg);
						}


						progressBar.setProgress(0);

						Intent intent = new Intent(Pause_4.this, MainActivity4.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();

					}

				}.start();

			}
		});

		ImageView pausa = findViewById(R.id.pausa);

		// Sets the pause flag, stops the GIF and speaks the pause phrase; the timer itself stops
		// on its next tick.
		pausa.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String msgVoz = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(msgVoz);
				}

			}
		});



		ImageView left = findViewById(R.id.left);

		// Cancels the countdown and goes back to MainActivity3; finish() closes only this
		// activity, unlike the finishAffinity used when time runs out.
		left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String msg = ejercicio0Name;
					ttsManager.initQueue(msg);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		ImageView right = findViewById(R.id.right);

		// Skips the rest and opens MainActivity4 at once, speaking the exercise name as a normal
		// finish would.
		right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String msg = ejercicioName;
					ttsManager.initQueue(msg);
				}


				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});


		// Loads an interstitial up front so one can be shown when the user quits the routine.
		mInterstitialAd = new InterstitialAd(getApplicationContext());


		String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
		mInterstitialAd.setAdUnitId(adUnitId);

		mInterstitialAd.isLoaded();

		// Requests a fresh ad each time one is closed, so another is ready for the next show.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();

	}

	/**
	 * Restarts the GIF and, if onStop paused a running timer, resumes it by simulating a tap on
	 * continuar, which also speaks the resume phrase.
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

	/**
	 * Only a timer that was actually running is marked for auto-resume; one the user paused or
	 * canceled stays stopped after returning.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back does not leave directly; it opens the quit dialog and pauses the countdown.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}



	/**
	 * Building an instance creates and shows the dialog at once; the object itself is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView salir = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			// Returns to Clase8ActivityEntreno5, shows the interstitial unless the monthly flag is
			// set, then closes this screen.
			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View v) {

					startActivity(new Intent( getApplicationContext(),Clase8ActivityEntreno5.class) );

					if( getSubscribeItemValueFromPref( SubsActivity.monthlyId) ) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Set before finish() so that onStop, which runs as the activity closes, does
					// not schedule a resume.
					isCanceled = true;

					dialog.dismiss();
					finish();
				}
			});

			// Dismisses without resuming; the countdown stays paused.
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
	 * Builds a new ad request with DEVICE_ID and loads it into the shared interstitial.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);

	}

	private AdView mBottomBanner;

	private InterstitialAd mInterstitialAd;

	/**
	 * Called only for users without the monthly flag; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


	/**
	 * Forwards the activity lifecycle to the banner; the null checks cover the case where the view
	 * was not found.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
