/*
 * Runs one timed exercise screen for a workout. It shows the exercise's name and an animated GIF
 * from the assets, and counts down 35 seconds with a text readout and a progress bar. Pause,
 * Continue, Previous, Next and Close all work through two shared flags, isPaused and isCanceled.
 * The running CountDownTimer reads these flags on each tick and cancels itself when either is set.
 * When the count reaches zero, the screen plays a whistle and speaks the next exercise, depending
 * on the "pito" and "voz" settings, then opens P6. Banner and interstitial ads are used only while
 * the monthlyId subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
	/**
	 * Subscription flags live in the PREF_FILE store, opened through the application context with
	 * mode 0 (private). This is a separate store from the default preferences that hold "voz" and
	 * "pito".
	 */
	private SharedPreferences getPreferenceObject() {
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
	 * commit() writes synchronously, so the flag is on disk before this method returns.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	private GifImageView gifImageView;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;

	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;
	private int duration;
	private AdView mBottomBanner;
	private ProgressBar progressBar;
	private TextView textView;
	private InterstitialAd mInterstitialAd;

	private TTSManager ttsManager = null;
	/**
	 * isPaused makes the running timer cancel itself at its next tick but keeps the screen open.
	 * isCanceled is set when the screen is being left.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Holds the milliseconds left as of the last tick that ran while the timer was active.
	 * Continue restarts the count from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop, and only when the timer was running, so that onStart resumes the count.
	 */
	private boolean resumeOnStart = false;
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView imgInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		imgInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the animation and pauses the count while the info dialog is open. The user
				// resumes with Continue.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno21(M5.this);
			}
		});

		ejercicioName  = getResources().getString(R.string.z88);
		ejercicioDesc = getResources().getString(R.string.Desc_z88);
		ejercicioGif = "z88.gif";
		ejercicioVideo = "rOk4p4_Rjdc";
		// ejercicioNext is the name spoken when moving forward, either by the Next button or when
		// the countdown ends.
		ejercicioNext = getResources().getString(R.string.z15);

		// This layout hides the indicator images ejer8 through ejer15.
		ejer8 = (ImageView) findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);

		ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);

		ejer10 = (ImageView) findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);

		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);

		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);

		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);

		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);

		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		ImageView imgGif = (ImageView)findViewById(R.id.image);
		imgGif.setImageResource(R.drawable.clases_06);

		TextView tvNameExercices = (TextView)findViewById(R.id.titulo);
		tvNameExercices.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// The whole GIF asset is read into memory and handed to the view. If it cannot be read,
		// the screen continues without animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies let the anonymous click listener below capture these values.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		ImageView midIcon = (ImageView) findViewById(R.id.ejer5);
		midIcon.setImageResource(R.drawable.ic_tool_8);

		LinearLayout layout = (LinearLayout) findViewById(R.id.info);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(M5.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		// The "voz" and "pito" settings are read from the default preferences. Both default to
		// true when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The duration is in seconds. A value of 35 gives a 35000 ms countdown and a progress
		// divisor of 350.
		duration = Integer.parseInt("35");

		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

		// Only the monthlyId flag decides the outcome here: if it is true, the banner is hidden
		// whatever the other flags hold; if it is false, the banner is loaded.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else {
			setUpBottomBanner();
		}

		ImageView imgContinuar = (ImageView) findViewById(R.id.continuar);
		imgContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Resumes from the last value a running timer stored. The old timer is cancelled
				// first, so only this new one keeps counting.
				long startTime = timeRemaining;
				long intervalMs = 100;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Uses the same tick logic as the first timer in onCreate, so the display and
				// progress carry on from where they stopped.
				countDownTimer = new CountDownTimer(startTime, intervalMs) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps the time left to a value from 0 to 100. For example, 17500 ms /
							// (35*10) = 50, and the full 35000 ms gives 100.
							int progress = (int)(millisUntilFinished/(duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							// Stopping inside the tick means a pause takes effect within one 100
							// ms interval, and timeRemaining keeps its last running value.
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				//Voice
				boolean voz = sharedPref.getBoolean("voz", true);

				if (voz){

					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView imgPausa = (ImageView) findViewById(R.id.pausa);
		imgPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the flag is set here; the timer stops itself at its next tick.
				gifImageView.stopAnimation();

				boolean voz = sharedPref.getBoolean("voz", true);

				if (voz){

					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

				isPaused = true;

			}
		});

		ImageView imgAnterior = (ImageView) findViewById(R.id.left);
		imgAnterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Setting both flags makes the old timer cancel itself, so it cannot fire onFinish
				// after this screen moves to P5. The spoken text is the pausa string followed by
				// the current exercise's name.
				isPaused = true;
				isCanceled = true;

				boolean voz = sharedPref.getBoolean("voz", true);

				if (voz){

					String text = getResources().getString(R.string.pausa);
					text+=ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(M5.this, P5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView imgSiguiente = (ImageView) findViewById(R.id.right);
		imgSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Works the same way as Previous, but it announces ejercicioNext and opens P6, the
				// same target as when the countdown ends.
				isPaused = true;
				isCanceled = true;

				boolean voz = sharedPref.getBoolean("voz", true);

				if (voz){

					String text = getResources().getString(R.string.pausa);
					text+=ejercicioNext;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(M5.this, P6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		ImageView imgClose = (ImageView) findViewById(R.id.buttonClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens and the count pauses. Dismissing the dialog leaves it paused
				// until Continue is pressed.
				new M5.DialogCerrarRutina(M5.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView imgShare = (ImageView) findViewById(R.id.buttonShare);
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Shares a fixed plain-text store link through the system chooser, with the count
				// paused.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
		// falls.
		progressBar.setRotation(180);

		textView = (TextView)findViewById(R.id.timer);
		// The TTS manager is created before onCreate returns, so it exists before any click
		// listener above can call initQueue.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The first timer starts at the full duration; later timers start from timeRemaining.
		// progressBar and textView are assigned above because the ticks write to them.
		long startTime = duration * 1000;
		long intervalMs = 100;

		countDownTimer = new CountDownTimer(startTime, intervalMs) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int)(millisUntilFinished/(duration*10));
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

		mInterstitialAd = new InterstitialAd(getApplicationContext());

		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Each closed interstitial triggers a new request, so one can be loaded for the next exit.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		// After onStop interrupted a running count, this simulates a Continue click. That restarts
		// the timer from timeRemaining and speaks the resume prompt.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running count is marked for resuming. A count the user had paused stays paused
		// after the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it opens the same exit dialog as the Close
		// button.
		new M5.DialogCerrarRutina(M5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called only from a timer's onFinish, after the count reaches zero without being cancelled.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		boolean pito = sharedPref.getBoolean("pito", true);

		if (pito){

			SoundPool.playWhistle(getApplicationContext());
		}

		boolean voz = sharedPref.getBoolean("voz", true);

		if (voz){

			String text = getResources().getString(R.string.pausa);
			text+=ejercicioNext;
			ttsManager.initQueue(text);
		}

		// Starts P6 with no transition animation and finishes this screen, so Back does not return
		// to it.
		Intent intent = new Intent(M5.this, P6.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Loads the banner; both listener callbacks are empty.
	 */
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
		// Each lifecycle hook forwards to the banner. The null check covers a lifecycle call
		// arriving before onCreate has assigned it.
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
		// Builds a fresh request, adding the DEVICE_ID test device, each time a load is needed.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the exit confirmation. The close icon and Continue only dismiss the dialog, while
	 * Salir leaves the workout.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView imgCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button btnContinuar =(Button)dialog.findViewById(R.id.buttonContinuar);

			imgCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the workout's class screen and then finishes this one.
					Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class);
					startActivity(intent);

					// The interstitial is shown only when the monthlyId flag is false. The nested
					// branches for subscribers have no effect.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
							}
						}
					}
					else {

						mInterstitialAd.show();
					}

					// Marking the screen cancelled makes any timer tick still pending cancel the
					// timer instead of updating the views.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			btnContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();}}}
