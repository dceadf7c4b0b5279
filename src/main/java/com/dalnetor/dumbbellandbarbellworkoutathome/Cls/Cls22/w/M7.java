/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF from assets and a 50-second
 * countdown with a progress bar, then moves on to P8 when time runs out. A single CountDownTimer
 * field is shared by the initial start, the resume button and the lifecycle methods, and the
 * isPaused, isCanceled and timeRemaining flags coordinate them. Pausing only sets a flag, and the
 * next tick then cancels the timer. Resuming builds a new timer from the last remaining time.
 * Navigation buttons, spoken cues, a close-confirmation dialog and ads are built around that
 * timer.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;

	/**
	 * Read by each tick; once set, the running timer cancels itself on its next 100 ms tick rather
	 * than at the moment the flag changes.
	 */
	private boolean isPaused = false;
	/**
	 * Set when leaving toward another screen, so a tick that fires before the activity is gone
	 * does not update views or save time.
	 */
	private boolean isCanceled = false;

	/**
	 * Milliseconds left as of the last unpaused tick; the resume button starts its new timer from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was actually running, so onStart knows whether to resume
	 * automatically.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Countdown length in seconds; both the timer length and the progress scaling are derived from
	 * it.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;

	//AD
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;

	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

		return pref.edit();
	}

	/**
	 * Reads a subscription flag from the MyPrfDB file, returning false when the key was never
	 * saved.
	 */
	public boolean getSubscribeItemValueFromPref(String mKey) {
		return getPreferenceObject().getBoolean(mKey, false);
	}

	/**
	 * commit() writes synchronously, so the value is on disk before this returns.
	 */
	public void saveSubscribeItemValueToPref(String mKey, boolean mValue) {
		getPreferenceEditObject().putBoolean(mKey, mValue).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z67);
		ejercicioDesc = getResources().getString(R.string.Desc_z67);
		ejercicioGif = "z67.gif";
		ejercicioVideo = "mW9Pqq1JOgg";
		ejercicioNext = getResources().getString(R.string.z68);

		ImageView back = (ImageView) findViewById(R.id.image);
		back.setImageResource(R.drawable.clases_22);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// A missing or unreadable asset is swallowed here, leaving the GIF view empty while the
		// rest of the screen still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {

		}

		// Final copies are needed because the anonymous click listener below captures them.
		final String titulo2 = ejercicioName;
		final String desc2 = ejercicioDesc;
		final String img2 = ejercicioGif;
		final String video2 = ejercicioVideo;

		ImageView b = (ImageView) findViewById(R.id.ejer7);
		b.setImageResource(R.drawable.ic_tool_8);

		final LinearLayout btInfo = (LinearLayout) findViewById(R.id.info);
		// Pauses before opening the detail screen, so the countdown does not keep running behind
		// it.
		btInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent x = new Intent(M7.this, DetailActCls.class);
				x.putExtra("titulo", titulo2);
				x.putExtra("desc", desc2);
				x.putExtra("gif", img2);
				x.putExtra("video", video2);
				startActivity(x);
			}
		});

		// Voice ("voz") and whistle ("pito") settings come from the default preferences, not from
		// MyPrfDB, and both default to on.
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(M7.this);
		duration = Integer.parseInt("50");

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				DialogInfoClases22NoEquip dialog = new DialogInfoClases22NoEquip(M7.this);
			}
		});

		//AD
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true and is loaded only when that flag
		// is false.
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

		final ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// A new timer is needed because a cancelled CountDownTimer is not restarted.
				// Cancelling the old one first keeps two timers from driving the same views.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {

						// Same tick logic as the initial timer, so the pause, cancel and progress
						// rules match after a resume.
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is the percent of the full duration still remaining: with
							// duration 50, 25000 ms left gives 25000 / 500 = 50.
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

				if (sharedPref.getBoolean("voz", true)) {
					String Comenzar = getResources().getString(R.string.sn_weiter);

					// ttsManager is created later in onCreate, but this listener can only run
					// after onCreate returns, so it is already set.
					ttsManager.initQueue(Comenzar);
				}
			}
		});

		// Pause stops the GIF and speaks a cue, then sets the flag that makes the next tick cancel
		// the timer; timeRemaining keeps the last value.
		final ImageView pausar = (ImageView) findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);

					ttsManager.initQueue(pausa);
				}
				isPaused = true;
			}

		});

		final ImageView izquierda = (ImageView) findViewById(R.id.left);
		izquierda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set so that any pending tick cancels the timer before the
				// activity finishes.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejerciciosem = ejercicioName;

					ttsManager.initQueue(pausa + ejerciciosem);
				}

				// Zero transition animations make the switch to the neighbouring exercise screen
				// look instant.
				Intent a = new Intent(M7.this, P7.class);
				startActivity(a);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		// Mirror of the left button, but it announces ejercicioNext and starts P8.
		final ImageView derecha = (ImageView) findViewById(R.id.right);
		derecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejerciciosem = ejercicioNext;

					ttsManager.initQueue(pausa + ejerciciosem);
				}

				Intent b = new Intent(M7.this, P8.class);
				startActivity(b);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// The confirmation dialog shows itself from its constructor; the timer is paused while it
		// is open.
		final ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain toward the opposite side as progress falls
		// toward 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(M7.this);

		// Runs for duration * 1000 ms with a tick every 100 ms; with the default 50 that is 50000
		// ms.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			@Override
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

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};

		// The timer starts as soon as the screen is created, not on a user action.
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	/**
	 * onStart also runs on first launch, when resumeOnStart is still false, so only a return after
	 * onStop resumes the countdown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the resume button's handler, so the countdown restarts from timeRemaining
			// with the same timer logic and voice cue.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is recorded for auto-resume; one the user paused stays paused
		// when the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it opens the same confirmation dialog as the
		// close button and pauses the countdown.
		DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Runs only when the timer reaches zero without being cancelled: it zeroes the bar, plays the
	 * whistle and voice cues if enabled, and then replaces this screen with P8.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);

		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String pausa = getResources().getString(R.string.pausa);
			String ejerciciosem = ejercicioNext;

			ttsManager.initQueue(pausa + ejerciciosem);
		}

		Intent b = new Intent(M7.this, P8.class);
		startActivity(b);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Loads the bottom banner ad
	 */
	private void setUpBottomBanner() {
		// The request marks the device in DEVICE_ID as a test device, so ads shown on it are test
		// ads.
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

	/**
	 *  Called when leaving the activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Called once from onCreate and again from onAdClosed, so after each interstitial is closed
	 * another one is loaded for the next exit.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds and shows the dialog entirely in its constructor; callers create an instance only for
	 * that side effect.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable lets the dialog close on back or an outside tap; it leaves the
			// countdown paused, so only the resume button restarts it.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			// Exit goes to Cl22Act, shows the interstitial only when the monthly flag is false,
			// and then finishes this screen.
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), Cl22Act.class);
					startActivity(intent);

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
								//continue vip
							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Marks the run as cancelled so that no later tick or onStop treats the
					// countdown as still running.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
