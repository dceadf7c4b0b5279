/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, then counts down 45 seconds in 100 ms ticks, updating a seconds label and
 * a progress bar. When the count ends, or on Next, it opens P14; Previous opens P13. Pausing works
 * through the shared isPaused and isCanceled flags: the running timer cancels itself on its next
 * tick, and Continue starts a new timer from timeRemaining. onStop pauses a running count and sets
 * resumeOnStart so that onStart replays the Continue click, while subscription flags stored in
 * MyPrfDB decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity{

	/**
	 * The exercise texts, asset file name, video id and next-exercise name are filled in once in
	 * onCreate and then read by the listeners and onCountdownFinish.
	 */
	String        ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;
	private TTSManager ttsManager       = null;
	private int       duration;
	private boolean   isPaused          = false;
	private boolean   isCanceled        = false;
	private long      timeRemaining     = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;
	private ProgressBar progressBar;
	private TextView textView;
	private InterstitialAd mInterstitialAd;
	private GifImageView gifImageView;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;

	/**
	 * Mode 0 opens the MyPrfDB file as private to the app; the subscription flags are read from
	 * here, not from the default preferences held in sharedPref.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {

		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * A key that was never saved reads as false, so a user with no stored subscription is treated
	 * as unsubscribed and sees ads.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit() writes synchronously; its boolean result is ignored.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Dialog Info ----------------------------------------------------------------
		ImageView button_info = (ImageView) findViewById(R.id.buttonInfoClases);
		// Opening the info dialog only stops the GIF and raises isPaused, so the timer cancels on
		// its next tick and stays stopped until Continue is pressed.
		button_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel3Entreno1 alert = new DialogInfoClases5Nivel3Entreno1(M13.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z49);
		ejercicioDesc = getResources().getString(R.string.Desc_z49);
		ejercicioGif = "z49.gif";
		ejercicioVideo = "P7nsub4t6AE";
		ejercicioNext = getResources().getString(R.string.z43); // SIGUIENTE EJERCICIO

		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_05);

		TextView name = (TextView) findViewById(R.id.titulo);
		name.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF is read into memory before it is handed to the view; an IOException is
		// swallowed, leaving the view with no animation while the timer still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Click AppBar - Details
		final String title = ejercicioName;
		// These final copies let the anonymous click listener below capture the values.
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ImageView i = (ImageView) findViewById(R.id.ejer13);
		i.setImageResource(R.drawable.ic_tool_8);
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Because isPaused is already true when the detail screen covers this one, onStop
				// does not set resumeOnStart, so the count stays paused after returning until
				// Continue is pressed.
				isPaused = true;
				Intent i1 = new Intent(M13.this, DetailActCls.class);
				i1.putExtra("titulo", title);
				i1.putExtra("desc", desc);
				i1.putExtra("gif", gif);
				i1.putExtra("video", video);
				startActivity(i1);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The step length is 45 seconds; the timers and the progress formula all derive from this
		// value.
		duration = Integer.parseInt("45");


		// TODO Bottom Banner Ad
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the branch: when it is true the banner is hidden (the
		// nested biyearly and yearly checks only hide it again), otherwise a banner ad is
		// requested.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);

			if(getSubscribeItemValueFromPref((SubsActivity.biyearlyId))){
				mBottomBanner.setVisibility(View.GONE);

				if(getSubscribeItemValueFromPref((SubsActivity.yearlyId))){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}


		// Continuar
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The remaining time is read before the old timer is cancelled; the new timer
				// restarts from the value the last tick stored.
				long remaining = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// A fresh timer is needed because a cancelled CountDownTimer cannot be resumed;
				// the 100 ms interval is what bounds the pause delay to one tick.
				countDownTimer = new CountDownTimer(remaining,100) {
					public void onTick(long millisUntilFinished) {
						// It cancels itself on its next tick once either flag is set, so pausing
						// takes effect within 100 ms.
						if (isPaused || isCanceled) {
							cancel();
						} else {

							textView.setText(String.valueOf((millisUntilFinished / 1000)));

							// The divisor is duration*10 = 450, so 45000 ms gives 100 and 22500 ms
							// gives 50, which maps the time left onto a 0 to 100 scale.
							int i = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(i);
							timeRemaining = millisUntilFinished;
						}
					}
					public void onFinish() { onCountdownFinish(); }
				}.start();
				// Voice prompts default to on when the "voz" preference was never saved.
				if (sharedPref.getBoolean("voz", true)) {
					String prepare = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(prepare);
				}
			}
		});

		// Pausa
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String prepare = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(prepare);
				}
				// The flag is raised after the prompt is queued; timeRemaining keeps the value
				// from the last tick that ran before the cancel.
				isPaused = true;
			}
		});

		// Previous
		ImageView previous = (ImageView) findViewById(R.id.left);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// Setting both flags makes the running timer cancel on its next tick, so it cannot
				// reach onFinish and open P14 after this screen has moved back to P13.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String prepare = getResources().getString(R.string.pausa);
					String siguienteEj = ejercicioName;
					ttsManager.initQueue(prepare + siguienteEj);
				}

				Intent i = new Intent(M13.this, P13.class);
				startActivity(i);
				// Passing 0, 0 disables the transition animation, and finish() drops this screen
				// from the back stack so that Back does not return to it.
				overridePendingTransition(0, 0);
				finish();

			}
		});
		// Next
		ImageView next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				// This does the same as a finished countdown except for the whistle: it announces
				// the next exercise and opens P14.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String prepare = getResources().getString(R.string.pausa);
					String siguienteEj = ejercicioNext;
					ttsManager.initQueue(prepare + siguienteEj);
				}

				Intent i = new Intent(M13.this, P14.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Cerrar Entrenamiento
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built and shown from its constructor, so the local reference is
				// not needed afterwards.
				DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		// Buttom Share
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent Shareintent = new Intent(Intent.ACTION_SEND);
				Shareintent.setType("text/plain");
				Shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(Shareintent, "Share with"));
			}
		});



		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it empty toward the opposite side as the value
		// falls from 100 to 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Tts
		ttsManager = new TTSManager();
		// TTS is set up before the first timer starts; the button listeners that use ttsManager
		// can only run after onCreate has returned.
		ttsManager.init(M13.this);

		// TODO: Start Progress
		countDownTimer = new CountDownTimer(duration*1000,100) {

			// The first tick fires at once with close to 45000 ms, so the label shows 44 because
			// integer division truncates, and it reads 0 during the final second.
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {

					textView.setText(String.valueOf((millisUntilFinished / 1000)));

					int i = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(i);
					timeRemaining = millisUntilFinished;
				}
			}
			public void onFinish() { onCountdownFinish(); }

		}.start();

		// ADS
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Prepare an Interstitial Ad Listener
		mInterstitialAd.setAdListener(new AdListener() {
			// Reloading as soon as an interstitial closes gives the next show call a fresh ad.
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});

		// Load the Interstitial Ad
		requestNewInterstitial();

	}

	protected void onStart() {
		super.onStart();
		// On the first start resumeOnStart is false, so this only restarts the GIF, and the timer
		// created in onCreate keeps running.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replaying the Continue click resumes from timeRemaining with the same flag resets
			// and voice prompt as a manual resume.
			findViewById(R.id.continuar).performClick();
		}
	}
	protected void onStop() {
		super.onStop();
		// Only a count that is actually running is marked for resuming; one the user paused stays
		// paused when the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the screen; it opens the close-workout dialog and pauses the count.
		DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	// TODO: On countdown finish
	private void onCountdownFinish() {

		// Called from either timer's onFinish; the bar is zeroed here because the last tick can
		// come up to 100 ms before the end and leave a small value.
		progressBar.setProgress(0);

		// The whistle preference "pito" also defaults to on.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if(sharedPref.getBoolean("voz", true)){
			String prepare = getResources().getString(R.string.pausa);
			String siguienteEj = ejercicioNext;
			ttsManager.initQueue(prepare + siguienteEj);
		}

		Intent i = new Intent(M13.this, P14.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	// Dialog Detener Entrenamiento
	private class DialogCerrarRutina{
		/**
		 * Building the object builds and shows the dialog; cancelable true lets Back or an outside
		 * tap close it, like the two dismiss buttons.
		 */
		private DialogCerrarRutina(Context context) {

			// Custom Alert Dialog
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// The transparent window background lets the custom layout's own shape show instead of
			// the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			// Buttons
			final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// Click Listeners
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// finishAffinity() closes this activity and those below it in the task before
					// C5N3E1 starts, so the workout steps are cleared from the back stack.
					finishAffinity();
					Intent i = new Intent(getApplicationContext(), C5N3E1.class);
					startActivity(i);

					// As with the banner, only the monthly flag decides whether the interstitial
					// is shown.
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

						if(getSubscribeItemValueFromPref((SubsActivity.biyearlyId))){

							if(getSubscribeItemValueFromPref((SubsActivity.yearlyId))){

							}
						}
					}else {
						mInterstitialAd.show();
					}
					// Raising isCanceled makes any timer still ticking cancel itself instead of
					// opening P14.
					isCanceled = true;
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

	private void setUpBottomBanner() {
		// Requests from the registered device are marked as test requests.
		AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequestBottom);

		// TODO No ocultar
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
		if (mBottomBanner != null) {
			// The banner is paused, resumed and destroyed along with the activity so that it does
			// not keep working while the screen is in the background.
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

	// TODO ON DESTROY
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


	// Request a new Interstitial Ad
	private void requestNewInterstitial() {
		// Register the test device
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		// Load the interstitial
		mInterstitialAd.loadAd(adRequest);

	}
}
