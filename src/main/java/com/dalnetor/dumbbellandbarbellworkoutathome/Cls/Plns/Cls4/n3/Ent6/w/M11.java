/*
 * Runs one timed exercise step: it shows the exercise name, an animated GIF read from the app
 * assets and a 40-second countdown, then opens the next step's screen when time runs out. A
 * CountDownTimer updates the text and progress bar. Pausing works through the isPaused and
 * isCanceled flags, which make the timer cancel itself on its next tick, while timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from there. onStop and
 * onStart use resumeOnStart to freeze a running countdown while the screen is hidden and restore
 * it afterwards. Voice cues and a whistle follow the "voz" and "pito" settings, and the ads depend
 * on a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, and also the base of the progress divisor, so the bar runs from
	 * 100 down to 0.
	 */
	private int duration;

	private TTSManager ttsManager = null;

	/**
	 * Set by every control that interrupts the countdown; the timer checks it on each tick and
	 * cancels itself, so nothing cancels it directly here.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the step is being left; like isPaused it makes the next tick cancel the timer,
	 * and onStop does not arrange an auto-resume while it is set.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set in onStop only when the countdown was running, so onStart resumes it once and then
	 * clears the flag.
	 */
	private boolean resumeOnStart = false;

	private GifImageView gifImageView;

	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;


	//Get Set methods for reading information of preferences
	private SharedPreferences getPreferenceObject() {
		// Subscription flags live in the private file PREF_FILE, not in the default preferences
		// that hold the voice and whistle settings.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String s) {
		// Defaults to false, so a key that was never saved counts as not subscribed.
		return getPreferenceObject().getBoolean(s, false);
	}
	public void saveSubscribeItemValueToPref(String s, boolean b) {
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(s, b).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView clsInfo = findViewById(R.id.buttonInfoClases);
		clsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pauses: the countdown cancels at its next tick and restarts only from the
				// continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases4Nivel3Entreno6(M11.this);
			}});

		//info 11

		ejercicioName = getResources().getString(R.string.z33);
		ejercicioDesc = getResources().getString(R.string.Desc_z33);
		ejercicioGif = "z33.gif";
		ejercicioVideo = "R4repvKqAmw";
		ejercicioNext = getResources().getString(R.string.z55);

		ImageView clsImage = findViewById(R.id.image);
		clsImage.setImageResource(R.drawable.clases_04);
		TextView clsName = findViewById(R.id.titulo);
		clsName.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		AssetManager am = this.getAssets();
		InputStream inputStream;
		// The whole GIF is read into memory before it is handed to the view; if the asset can't be
		// opened, the view shows no animation and the countdown still runs.
		try {
			inputStream = am.open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		String titu = ejercicioName;
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;

		ImageView clsEqp = findViewById(R.id.ejer11);
		clsEqp.setImageResource(R.drawable.ic_tool_8);
		LinearLayout clsTut = findViewById(R.id.info);
		clsTut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Sends the exercise details under the keys titulo, desc, gif and video. Because
				// isPaused is already set, onStop does not mark a resume, so the countdown stays
				// paused after returning.
				Intent toy = new Intent(M11.this, DetailActCls.class);
				toy.putExtra("titulo", titu);
				toy.putExtra("desc", desc);
				toy.putExtra("gif", gif);
				toy.putExtra("video", video);
				startActivity(toy);
			}});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// With 40 seconds, the first timer below runs for 40000 ms and ticks every 100 ms.
		duration = Integer.parseInt("40");

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the banner: when it is set, the banner is hidden and no ad
		// is requested; otherwise setUpBottomBanner loads one.
		if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timeRemainingForContinuation = timeRemaining;
				// The previous timer is cancelled before a new one starts from the saved
				// remainder, so the old and new timers don't both tick.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemainingForContinuation, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 40 the divisor is 400: 40000 ms left gives 100, 20000
							// ms gives 50, and 399 ms gives 0.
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
				// The "voz" setting defaults to on, so the resume cue is spoken unless the user
				// turned voice off.
				if (sharedPref.getBoolean("voz", true)){
					String message = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(message);
				}
			}});
		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)){
					String message = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(message);
				}
				isPaused = true;
			}});
		ImageView atras = findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags stop any pending tick before the previous step's screen P11 replaces
				// this one without a transition animation.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String message = getResources().getString(R.string.pausa) + ejercicioName;
					ttsManager.initQueue(message);
				}
				Intent intent = new Intent(M11.this, P11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ImageView adelante = findViewById(R.id.right);
		adelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as going back, but skips ahead to P12 and announces the next exercise's
				// name.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String message = getResources().getString(R.string.pausa) + ejercicioNext;
					ttsManager.initQueue(message);
				}
				Intent intent = new Intent(M11.this, P12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Cerrar
		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing alongside the exit dialog keeps the countdown from finishing and moving
				// on behind it.
				new DialogCerrarRutina(M11.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}});
		//Compartir
		ImageView share = findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Offers a plain-text message through the system share chooser; the countdown
				// stays paused afterwards.
				Intent myIntent = new Intent(Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				myIntent.putExtra(Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(myIntent, "Share with"));
			}});

		progressBar = findViewById(R.id.progressBar);
		// Rotated a half turn so the bar, whose progress drops from 100 toward 0, empties in the
		// reversed direction.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(M11.this);

		// Started only after progressBar and textView are found, because every tick writes to
		// both.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
				onCountdownFinish();
			}
		}.start();

		// Google AD Fullscreen
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each close loads a fresh ad, so a later show has one ready.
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
		// If onStop froze a running countdown, simulating the continue tap restarts it from
		// timeRemaining and speaks the resume cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is frozen; one the user had paused stays
		// paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the same exit confirmation as the close button instead of leaving the screen.
		new DialogCerrarRutina(M11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void onCountdownFinish() {
		// Empties the bar, whistles if "pito" is on (default true), announces the next exercise,
		// then opens P12 and finishes so this step is not left on the back stack.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)){
			String message = getResources().getString(R.string.pausa) + ejercicioNext;
			ttsManager.initQueue(message);
		}
		Intent intent = new Intent(this, P12.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	//Mostrar AD
	private void setUpBottomBanner() {
		// Registers the test device on the request, then attaches listeners that do nothing.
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

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's lifecycle to the banner; the null check covers a layout without
		// that view.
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

	private void requestNewInterstitial() {
		// Also called at the end of onCreate to preload the first fullscreen ad.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows its dialog entirely in the constructor; callers create an instance and keep
	 * no reference to it.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView close = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();}});
			salir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears this task's activities and opens C4N3E6; the fullscreen ad is shown
					// only when the monthly flag is false.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), C4N3E6.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Keeps any pending tick from running the countdown on after leaving.
					isCanceled = true;
				}});
			// Dismissing does not resume: the countdown stays paused until the continue button is
			// tapped.
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();}});
			dialog.show();
		}
	}

}
