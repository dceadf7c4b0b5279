/*
 * Runs a fixed 10-second "get ready" countdown before a timed exercise. The screen shows the
 * exercise's looping GIF from assets and its title, and can read text aloud and play a whistle.
 * When the countdown ends, it opens the next exercise screen and closes the activities of this
 * task. Pause, continue, back/forward and close controls share the isPaused and isCanceled flags
 * and timeRemaining. Pausing lets the running timer stop itself, and continuing starts a new timer
 * from the last remaining time. Ads (bottom banner and interstitial) are skipped or shown
 * depending on subscription flags read from a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity{

	/**
	 * Added as a test device to every ad request built in requestNewInterstitial and
	 * setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Private preferences file that holds the subscription flags. The sound settings "pito" and
	 * "voz" are read from the default preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private GifImageView gifImageView;

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	private ProgressBar progressBar;
	private TextView textView;
	private int duration;

	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;

	/**
	 * isPaused makes the current timer cancel itself on its next tick. isCanceled does the same
	 * but marks that the screen is being left, so onStop will not schedule a resume.
	 */
	private boolean isPaused=false;
	private boolean isCanceled=false;
	/**
	 * Milliseconds left at the last tick that ran while not paused; the continue button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining=0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupted a running countdown, so onStart can resume it once.
	 */
	private boolean resumeOnStart = false;

	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for any key that was never stored, so an unknown subscription counts as not
	 * purchased.
	 */
	public boolean getSubscribeItemValueFromPref(String value) {
		return getPreferenceObject().getBoolean(value, false);
	}

	/**
	 * commit() writes synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String value, boolean isPurchased) {
		getPreferenceEditObject().putBoolean(value, isPurchased).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_giantset);

		// ejercicio0Name is spoken when going back to the previous exercise. ejercicioName is the
		// title and is spoken when moving on or when the countdown ends.
		ejercicio0Name = getResources().getString(R.string.barra_m1_1);
		ejercicioName = getResources().getString(R.string.barra_m1_9);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_9);
		ejercicioGif = "barra_m1_9.gif";
		ejercicioVideo = "aQBhCmanBe8";
    	TextView textViewTitulo = findViewById(R.id.titulo);
    	textViewTitulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		try {
			// The whole GIF is read into memory before playback; if the asset cannot be opened,
			// the view stays without an animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) { }

		ImageView imageViewejer12 = findViewById(R.id.ejer12);
		imageViewejer12.setImageResource(R.drawable.ic_ejercicios);

		int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
		imageViewejer12.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		ImageView imageView = findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_b_01);

		// Final copies so the anonymous click listener can pass them to the detail screen.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout linearLayoutInfo = findViewById(R.id.info);
		linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent1 = new Intent(Pause_12.this, DetailActCls.class);
				intent1.putExtra("titulo", titulo);
				intent1.putExtra("desc", desc);
				intent1.putExtra("gif", gif);
				intent1.putExtra("video", video);
				startActivity(intent1);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true, whatever the other two flags
		// hold. Only when the monthly flag is false is an ad loaded.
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

		TextView textViewPausa = findViewById(R.id.textPausa);
		textViewPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Countdown length in seconds; it becomes timer = 10 × 1000 = 10,000 ms below and is also
		// the divisor base for the progress value.
		String DURATION = "10";
		duration = Integer.parseInt(DURATION);

		progressBar = findViewById(R.id.progressBar);
		// Rotated so the bar drains in the opposite visual direction as the remaining time falls.
		progressBar.setRotation(180);

		textView=findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long timer = duration * 1000;

		ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
		imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoGiantSet(Pause_12.this);
			}
		});

		// Ticks every 100 ms. Each tick either updates the display or, once a pause or cancel flag
		// is set, stops this timer, leaving timeRemaining at its last running value.
		countDownTimer = new CountDownTimer(timer, 100) {
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished/1000));
					// Remaining time as a percentage of the full duration: with duration 10 the
					// divisor is 100, so 7,500 ms left gives 75. The label shows whole seconds
					// truncated, so 7,500 ms shows "7".
					int porcentaje = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(porcentaje);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}

			// Plays the whistle and announces the exercise name unless those settings are switched
			// off (both default to on), then jumps to the exercise screen.
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String readText = ejercicioName;
					ttsManager.initQueue(readText);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the earlier activities of this task, so back from the
				// exercise does not return to this countdown.
				finishAffinity();
			}
		}.start();

		ImageView imageViewCerrar = findViewById(R.id.buttonClose);
		imageViewCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pauses; the countdown stays stopped until the continue button is pressed,
				// even if the dialog is dismissed.
				new DialogCerrarRutina(Pause_12.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView imageViewShare = findViewById(R.id.buttonShare);
		imageViewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Plain-text share of the app's store page through the system chooser.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(share, "Share with"));
			}
		});

		ImageView imageViewContinuar = findViewById(R.id.continuar);
		imageViewContinuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String readText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(readText);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled=false;
				// The old timer is cancelled before the new one starts, so two timers never update
				// the same views. Continuing while not paused still restarts from the last
				// recorded tick.
				long tiempo2 = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, but counting only the remaining
				// milliseconds; the percentage still uses the full duration, so it resumes where
				// the bar left off.
				countDownTimer = new CountDownTimer(tiempo2, 100) {
					public void onTick(long millisUntilFinished) {
						if(!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int porcentaje = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(porcentaje);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String readText = ejercicioName;
							ttsManager.initQueue(readText);
						}
						progressBar.setProgress(0);
						Intent intent1 = new Intent(Pause_12.this, MainActivity12.class);
						startActivity(intent1);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		// Pause only sets the flag; the running timer notices it within 100 ms and cancels itself.
		ImageView imageViewPause = findViewById(R.id.pausa);
		imageViewPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String readText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(readText);
				}
			}
		});

		// Setting isCanceled both stops the timer and keeps onStop from scheduling a resume,
		// because finish() follows.
		ImageView imageViewLeft = findViewById(R.id.left);
		imageViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String readText = ejercicio0Name;
					ttsManager.initQueue(readText);
				}
				Intent intent = new Intent(Pause_12.this, MainActivity11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Skips the rest of the countdown and opens the same screen that onFinish would open, but
		// finishes only this activity.
		ImageView imageViewRight = findViewById(R.id.right);
		imageViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String readText = ejercicioName;
					ttsManager.initQueue(readText);
				}
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// A new interstitial is requested after each one closes, so one is loading again for the
		// next exit.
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
		// Also runs on the first start; resumeOnStart is false then, so the timer created in
		// onCreate keeps running unchanged.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming goes through the continue button's listener, so the voice prompt and the
			// timer rebuild happen exactly as for a user tap.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is frozen here. One the user paused stays
		// paused after the screen returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

    @Override
    public void onBackPressed() {
		// Back does not leave directly; it pauses and asks for confirmation through the close
		// dialog.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
    }

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		AdRequest BannerRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		// The listener methods are empty, so load and close events have no effect here.
		mBottomBanner.loadAd(BannerRequest);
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
		// The null checks matter because mBottomBanner is assigned only inside onCreate.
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

	/**
	 * Constructing an instance builds and shows the confirmation dialog at once; the object itself
	 * is not kept.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns to the workout's class screen. Unless the monthly flag is set, the
					// interstitial is also shown.
					startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marking the countdown canceled before finish() makes any pending tick cancel
					// the timer instead of updating views.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			// Both dismiss buttons leave isPaused true, so the countdown remains stopped until
			// continue is pressed.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}
