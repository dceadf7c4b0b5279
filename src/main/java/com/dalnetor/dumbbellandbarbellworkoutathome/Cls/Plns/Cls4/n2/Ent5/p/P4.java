/*
 * Runs one timed exercise in a workout sequence. It plays the exercise GIF from assets and counts
 * down 55 seconds on a label and a rotated progress bar. When the count ends it plays a whistle
 * and/or speaks the exercise name, depending on the "pito" and "voz" preferences, then jumps to
 * M4. The fields isPaused, isCanceled and timeRemaining are shared by the timer callbacks, the
 * pause and continue buttons, and onStop/onStart. Setting isPaused makes the next tick cancel the
 * timer, and continuar builds a new timer from timeRemaining. Subscription flags in the "MyPrfDB"
 * file decide whether the banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * When true, the next onTick of whichever timer is running cancels that timer instead of
	 * updating the screen; every control that stops the exercise sets it.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the screen is being left through the arrows or the exit dialog, so onStop does
	 * not arm an automatic resume and ticks keep cancelling.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick while running; continuar starts its new timer from
	 * this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so that onStart can restart it by
	 * simulating a tap on continuar.
	 */
	private boolean resumeOnStart = false;
	String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private AdView mBottomBanner;

	public static final String PREF_FILE = "MyPrfDB";

	/**
	 * Mode 0 is the private mode; this file holds the subscription flags, not the sound settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	/**
	 * Returns false for a key that was never written, so a user with no stored flag is treated as
	 * not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String item) {
		return getPreferenceObject().getBoolean(item, false);
	}

	public void saveSubscribeItemValueToPref(String item, boolean value) {
		// commit writes synchronously and returns only after the value is stored.
		getPreferenceEditObject().putBoolean(item, value).commit();
	}

	/**
	 * Test device identifier added to every ad request built in this class, for both the banner
	 * and the interstitial.
	 */
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The countdown is not cancelled directly; setting isPaused makes it cancel itself
				// on its next tick, within about 100 ms.
				gifImageView.stopAnimation();
				isPaused = true;

				DialogInfoClases4Nivel2Entreno5 dialog = new DialogInfoClases4Nivel2Entreno5(P4.this);
			}
		});


		// ejercicio0Name is only spoken when going back with the left arrow. ejercicioName is the
		// title, is spoken on finish and on the right arrow, and is passed to the detail screen.
		ejercicio0Name = getResources().getString(R.string.z78);
		ejercicioName = getResources().getString(R.string.z01);
		ejercicioDesc = getResources().getString(R.string.Desc_z01);
		ejercicioGif = "z01.gif";
		ejercicioVideo = "qcRAk5ydfu0";

		TextView tituloT = findViewById(R.id.titulo);
		tituloT.setText(ejercicioName);


		gifImageView = findViewById(R.id.gifImageView);
		// The whole GIF is read into memory. If the asset cannot be opened, the exception is
		// swallowed and the view stays empty while the timer still runs.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		ImageView ejer4 = findViewById(R.id.ejer4);
		ejer4.setImageResource(R.drawable.ic_ejercicios);
		ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_04);


		// Final copies let the anonymous listener below capture the values as they were at setup.
		final String finalTitulo = ejercicioName;
		final String finalDesc = ejercicioDesc;
		final String finalGif = ejercicioGif;
		final String finalVideo = ejercicioVideo;
		LinearLayout linearLayout = findViewById(R.id.info);
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P4.this, DetailActCls.class);
				intent.putExtra("titulo", finalTitulo);
				intent.putExtra("desc", finalDesc);
				intent.putExtra("gif", finalGif);
				intent.putExtra("video", finalVideo);
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides whether the banner is loaded. The nested biyearly and
		// yearly checks only set GONE again, so, for example, monthly false with yearly true still
		// loads the banner.
		boolean subscriptionStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
		if(subscriptionStatus) {
			mBottomBanner.setVisibility(View.GONE);
			boolean biyearlySubscriptionStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
			if(biyearlySubscriptionStatus) {
				mBottomBanner.setVisibility(View.GONE);
				boolean subscriptionStatusYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
				if(subscriptionStatusYearly) {
					mBottomBanner.setVisibility(View.GONE);

				}
			}
		}else{
			setUpBottomBanner();
		}


		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// The default preferences hold the sound switches "pito" and "voz", which are read with a
		// default of true, so both sounds are on until the user turns them off.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String value = "55";
		// The duration comes from fixed text and is always 55 seconds; the progress formula below
		// depends on it.
		duration = (Integer.parseInt(value));
		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		this.ttsManager = new TTSManager();
		this.ttsManager.init(this);
		// 55 * 1000 gives 55000 ms, with a tick every 100 ms.
		long timerInMillis = (duration * 1000);
		countDownTimer = new CountDownTimer(timerInMillis, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					// Whole seconds are truncated, so 54999 ms shows as 54.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps the remaining time onto 0–100: 55000 / (55 * 10) = 100 at the start,
					// 27500 / 550 = 50 halfway, and 0 at the end.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// This is how pausing works: the timer stops on the first tick after a flag is
					// set, and timeRemaining keeps the last running value.
					cancel();
				}
			}
			@Override
			public void onFinish() {
				// Whistle and voice are checked independently, so either, both or neither may
				// play.
				if(sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());}
				if(sharedPref.getBoolean("voz", true)) {
					String VozDescaso = ejercicioName;
					ttsManager.initQueue(VozDescaso); }
				progressBar.setProgress(0);
				Intent input = new Intent(P4.this, M4.class);
				startActivity(input);
				overridePendingTransition(0,0);
				// finishAffinity closes this activity and the ones below it in the task, so going
				// back from M4 does not return into this sequence.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The inner class shows the exit dialog from its constructor; the countdown is
				// then paused behind it.
				DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		// Resumes the countdown from the remaining time
		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(sharedPref.getBoolean("voz", true)) {
					String vozDescanso = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(vozDescanso); }
				gifImageView.startAnimation();
				isPaused = false;
				// Both flags must be cleared because the new timer's onTick checks both; a stale
				// isCanceled would cancel it on its first tick.
				isCanceled = false;


				long timerInMillis = (timeRemaining);
				// The old timer is cancelled before being replaced, so two timers cannot both tick
				// and both reach onFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timerInMillis, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor is still the full duration, so the bar carries on from
							// where it stopped: 27500 ms left gives 50 again.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if(sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());}
						if (sharedPref.getBoolean("voz", true)) {
							String vozDescanso1 = ejercicioName;
							ttsManager.initQueue(vozDescanso1);
						}
						progressBar.setProgress(0);
						Intent input = new Intent(P4.this, M4.class);
						startActivity(input);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Pausing leaves timeRemaining as it was, which is what continuar later resumes
				// from.
				gifImageView.stopAnimation();
				isPaused = true;

				if(sharedPref.getBoolean("voz", true)) {
					String vozPausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(vozPausa); }
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// isCanceled also keeps onStop from arming resumeOnStart as this activity leaves.
				// Unlike onFinish, finish() here closes only this activity.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String vozPausa = ejercicio0Name;
					ttsManager.initQueue(vozPausa); }

				Intent intent = new Intent(P4.this, M3.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The same flags are used as on the left arrow, but this goes forward to M4, the
				// same target as a finished countdown.
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true)) {
					String vozPausa = ejercicioName;
					ttsManager.initQueue(vozPausa); }

				Intent intent = new Intent(P4.this, M4.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// A new ad is loaded after each one closes, so one can be ready for the next exit.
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
		// The GIF restarts on every start, including the first start right after onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// performClick runs continuar's listener, which also speaks the resume prompt when
			// voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked for resume; one the user paused stays paused after
		// returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back shows the exit dialog and pauses instead of leaving the screen directly.
		DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Builds and shows the exit confirmation inside its constructor. The close icon and the
	 * continue button only dismiss it; the countdown stays paused until continuar is tapped.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// Clears the whole task and opens C4N2E5 in its place.
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), C4N2E5.class);
					startActivity(intent);

					// As with the banner, only the monthly flag decides whether the interstitial
					// is shown; the nested checks change nothing.
					boolean subscriptionStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
					if(subscriptionStatus) {
						boolean biyearlySubscriptionStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
						if(biyearlySubscriptionStatus) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					// Keeps onStop from arming a resume while the task is being cleared.
					isCanceled = true;
				}
			});

			buttonContinuar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	/**
	 * Called only for users without the monthly flag. The listener callbacks are empty, so loading
	 * has no further effect here.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener(){
			public void onAdLoaded(){

			}
			public void onAdClosed(){

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner view is found in onCreate even for subscribers, so the lifecycle calls are
		// forwarded to it whether or not an ad was loaded.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Called once at startup and again after each interstitial closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}
