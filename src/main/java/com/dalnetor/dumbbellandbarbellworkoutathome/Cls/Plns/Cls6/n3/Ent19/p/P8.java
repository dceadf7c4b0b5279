/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise title and looping
 * animation, counts down 40 seconds, and then hands off to the next screen. A single countdown at
 * a time drives the numeric label and progress bar; the isPaused and isCanceled flags are shared
 * by every button, the close dialog and the lifecycle callbacks, and a running timer cancels
 * itself on its next tick once either flag is set. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick stored. Subscription flags read from a private preferences
 * file decide whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

	/**
	 * Shows the remaining time as a percentage from 0 to 100, computed in each tick.
	 */
	private ProgressBar progressBar;
	/**
	 * Default app preferences, read for the "pito" whistle and "voz" voice switches, both on when
	 * unset.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds; the tick code also divides by it to scale progress.
	 */
	private int duration;
	private TextView textView;
	private GifImageView gifImageView;
	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while not paused, used to rebuild the timer on
	 * resume.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Name of the preferences file holding the subscription flags, separate from the default
	 * preferences used for sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";//Billing

	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private AdView mBottomBanner;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private InterstitialAd mInterstitialAd;
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false when the key was never stored, so a user with no saved flag is treated as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String value) {
		return getPreferenceObject().getBoolean(value, false);
	}
	public void saveSubscribeItemValueToPref(String value, boolean flag) {
		// commit writes synchronously, so the flag is on disk before this returns.
		getPreferenceEditObject().putBoolean(value, flag).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Opening the info dialog stops the animation and sets isPaused, which halts the countdown
		// at its next tick; it stays stopped until the continue button is tapped.
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel3Entreno19 dialogInfoClases6Nivel3Entreno19 = new DialogInfoClases6Nivel3Entreno19(P8.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z52);
		ejercicioName =getResources().getString(R.string.z55);
		ejercicioDesc =getResources().getString( R.string.Desc_z55);
		ejercicioGif =  "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes((bytes));
			gifImageView.startAnimation();
		} catch (IOException ignored) {}

		ImageView ejer8 = findViewById(R.id.ejer8);
		ejer8.setImageResource(R.drawable.ic_ejercicios);
		ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageClases = findViewById(R.id.image);
		imageClases.setImageResource(R.drawable.clases_06);

		// Final copies let the anonymous click listener below capture these values.
		final String titulo1, desc, gif, video;
		titulo1 = ejercicioName;
		desc = ejercicioDesc;
		gif = ejercicioGif;
		video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Hands the exercise's title, description, animation file and video id to the
				// detail screen as extras.
				Intent intent = new Intent(P8.this, DetailActCls.class);
				intent.putExtra("titulo", titulo1);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//ANUNCIO-BOTTOM
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true; when it is false the banner is
		// loaded, whatever the other two flags hold.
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


		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("40");
		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain in the opposite direction to its default.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Countdown before the next exercise starts
		int intValue = duration * 1000;
		// With duration 40 this gives 40000 ms; the timer ticks every 100 ms.
		long longValue = (long)intValue;
		countDownTimer = new CountDownTimer(longValue, 100) {
			public void onTick(long millisUntilFinished) {
				// A timer paused or left through the flags cancels itself here. The last value
				// stays in timeRemaining for resuming.
				if (isPaused || isCanceled) {
					cancel(); }
				else {
					// Integer division truncates, so 39999 ms shows as 39.
					textView.setText("" + millisUntilFinished / 1000);
					// The divisor duration*10 maps the full time to 100: 40000/400 = 100,
					// 20000/400 = 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; }}

			@Override
			public void onFinish() {
				// Plays the whistle and speaks the exercise name before moving on, each only if
				// its preference is enabled.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());	}
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioNombre = ejercicioName;
					ttsManager.initQueue(ejercicioNombre); }
				progressBar.setProgress(0);
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen and the ones below it in the task, so the next
				// screen starts a fresh back stack.
				finishAffinity();}
		}.start();

		ImageView buttonClose2 = findViewById(R.id.buttonClose);
		buttonClose2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing the close dialog also pauses the countdown; its continue button only
				// dismisses, so the timer stays stopped until the continue control is tapped.
				new DialogCerrarRutina(P8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}});

		ImageView buttonShare2 = findViewById(R.id.buttonShare);
		buttonShare2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				P8.this.startActivity(Intent.createChooser(intent, "Share with"));
				}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Speaks the continue prompt, which also plays when onStart resumes through
				// performClick.
				if (sharedPref.getBoolean("voz", true)) {
					String continuar = P8.this.getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(continuar);}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long longValue1 = timeRemaining;
				// The old timer is cancelled before a new one is built from timeRemaining, so two
				// timers never update the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, but starting from the saved
				// remaining time instead of the full duration.
				countDownTimer = new CountDownTimer(longValue1, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel(); }
						else {
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished; }}

					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());	}
						if (sharedPref.getBoolean("voz", true)) {
							String ejercicioNombre = ejercicioName;
							ttsManager.initQueue(ejercicioNombre);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(P8.this, M8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();}
				}.start();
			}});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Setting the flag is enough to stop the timer; the running timer cancels itself
				// on its next tick, keeping timeRemaining for resume.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
				   String pausa = P8.this.getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);}			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// isCanceled keeps onStop from arming resumeOnStart while this screen is left for
				// the previous exercise screen M7.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String z52Nombre = ejercicio0Name;
					ttsManager.initQueue(z52Nombre);
				}
				Intent intent = new Intent(P8.this, M7.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish(); }});



		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Skipping ahead marks the timer cancelled and opens M8 directly, announcing the
				// exercise name as the finished countdown would.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioNombre = ejercicioName;
					ttsManager.initQueue(ejercicioNombre);}
				Intent intent = new Intent(P8.this, M8.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();}
		});


		//ANUNCIO
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString( R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloads after each close, so a later show has a fresh ad ready.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// Only resumes when onStop interrupted a running countdown; a countdown the user paused
		// stays paused.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is stopped and marked for resume, and isPaused is set so no
		// further ticks update the views while the screen is hidden.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the close dialog and pauses the countdown.
		new DialogCerrarRutina(P8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//Dialog CERRAR RUTINA DIALOG
	private class DialogCerrarRutina {
		/**
		 * The constructor builds and shows the dialog itself, so creating an instance is all a
		 * caller does.
		 */
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent background lets the layout's own shape show without the default window
			// frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ends this task stack and returns to the routine screen
					// Clase6Nivel3Entreno19.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno19.class));
					// The interstitial is shown only when the monthly flag is false; the nested
					// checks on the other flags do nothing.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { }
						}
					} else {
							mInterstitialAd.show();
					}

					// Marks the countdown cancelled so onStop does not arm a resume while the
					// screen closes.
					isCanceled = true;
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
	//ANUNCIO EJERCICIO CANCEL RUTINA
	private void requestNewInterstitial() {

		// Each request is built with DEVICE_ID passed to addTestDevice.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		mInterstitialAd.loadAd(adRequest);

	}

	//ANUNCIO BANNER BOTTOM
	private void setUpBottomBanner() {

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)   //Test
				.build();
		mBottomBanner.loadAd(adRequest);
		// [Optional] LISTENER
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
	public void onResume(){
		super.onResume();
		// Forwards lifecycle events to the banner; the null check guards against the view not
		// being found in the layout.
		if (mBottomBanner != null) {
			mBottomBanner.resume();}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();}
	}


}
