/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, and counts down 40 seconds on a progress bar and a seconds label. When time runs out it
 * whistles, speaks the next exercise's name and starts P14. Pausing works through the shared
 * isPaused and isCanceled flags, which each timer tick checks before cancelling itself.
 * timeRemaining keeps the last tick's value so the continue button can build a fresh timer from
 * it. Subscription flags in the MyPrfDB store decide whether the banner loads and whether leaving
 * shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
	/**
	 * Store for subscription flags only; the voice and whistle settings are read from the default
	 * preferences instead.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;

	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
	/**
	 * Set by every control that halts or leaves the exercise; a running timer sees it on its next
	 * tick and cancels itself.
	 */
	private  boolean isPaused= false;
	/**
	 * Set when the screen is left for good and cleared only by the continue button; onStop checks
	 * it together with isPaused.
	 */
	private  boolean isCanceled= false;
	/**
	 * Length in seconds; it must stay above zero because each tick divides by duration*10.
	 */
	private int duration;
	/**
	 * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
	 * this value, which is 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
	 */
	private boolean resumeOnStart = false;


	String ejercicioName;
	String ejercicioDesc;
	String ejercicioNext;
	String ejercicioGif;
	String ejercicioVideo;


	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Any key never written to MyPrfDB reads as false, so an unknown subscription counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is only spoken aloud and never shown on this screen.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_11);
        TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole GIF asset into memory; if the asset cannot be opened, the view stays
			// empty and the rest of the screen still works.
			byte[] arrImg =IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(arrImg);
			gifImageView.startAnimation();
		} catch (IOException ignored) {

		}

		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setImageResource(R.drawable.ic_tool_8);

		LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
		informacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				// The timer is not cancelled here; it stops itself on its next tick, at most about
				// 100 ms later.
				isPaused=true;

				Intent intent = new Intent(M13.this, DetailActCls.class);
				intent.putExtra("titulo",title);
				intent.putExtra("desc",description);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});




		sharedPref = PreferenceManager.getDefaultSharedPreferences(M13.this);
		// 40 seconds, turned into 40000 ms for the first timer further down.
		duration =Integer.parseInt("40");

		ImageView buttonibclases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonibclases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				new DialogInfoClases11NoEquip(M13.this);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag picks the branch: when it is set the banner is hidden whatever the
		// other two flags hold, otherwise the banner is loaded.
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


		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused=false;
				isCanceled=false;

				// Any older timer is cancelled before the new one starts, so two timers never
				// update the views at once.
				long times = timeRemaining;
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(times, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Seconds are truncated, so 39999 ms shows 39.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 40 the divisor is 400, so 40000 ms gives progress 100
							// and 20000 ms gives 50.
							int progress = (int) (millisUntilFinished/(duration*10));
							progressBar.setProgress(progress );
							timeRemaining = millisUntilFinished;
						} else {
							// Once either flag is set the timer cancels itself, and timeRemaining
							// keeps the last value it had while running.
							cancel();
						}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

					if (sharedPref.getBoolean("voz", true)) {
						String talk = getResources().getString(R.string.sn_weiter);
						// ttsManager is assigned later in onCreate, but before any click can reach
						// this line.
						ttsManager.initQueue(talk);
					}
			}
		});

        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
		buttonpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String talk = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(talk);
				}
				// Pause does not cancel the timer itself; it relies on the check made on each
				// tick.
				isPaused = true;
			}
		});

        ImageView bleft = (ImageView) findViewById(R.id.left);
		bleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused=true;
				// Setting both flags stops the running timer and keeps onStop from arming a resume
				// before this screen finishes.
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					String talk = getResources().getString(R.string.pausa);
					String sigue = ejercicioName;
					ttsManager.initQueue(talk + sigue);
				}
				Intent intent = new Intent(M13.this, P13.class);
				startActivity(intent);
				// Zero for both animations removes the transition between exercise screens.
				overridePendingTransition(0, 0);
				finish();
			}
		});

        ImageView bright = (ImageView) findViewById(R.id.right);
		bright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused=true;
				isCanceled=true;
				if (sharedPref.getBoolean("voz", true)) {
					String talk = getResources().getString(R.string.pausa);
					String sigue = ejercicioNext;
					ttsManager.initQueue(talk + sigue);
				}
				Intent intent = new Intent(M13.this, P14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(M13.this);
				gifImageView.stopAnimation();
				// The countdown stays paused whichever way the dialog is closed; the user must
				// press continue to restart it.
				isPaused=true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused=true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

        //rotacion inicial del progressbar 180 grados
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(M13.this);


		// The first run starts at the full 40000 ms and uses the same tick logic as the continue
		// button's timer.
		long times = duration*1000;
		countDownTimer = new CountDownTimer(times, 100) {
			public void onTick(long millisUntilFinished) {
				if(!isPaused && !isCanceled){
					textView.setText(String.valueOf(millisUntilFinished /1000));

					int progress = (int) (millisUntilFinished/(duration*10));
					progressBar.setProgress(progress );
					timeRemaining = millisUntilFinished;
				}
				else{
					cancel();
				}
			}
			public void onFinish() {

				onCountdownFinish();
			}
		}.start();


		//ads
		mInterstitialAd = new InterstitialAd(getApplicationContext());

		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				// A new interstitial is requested each time one closes, so another can be ready
				// for the next exit.
				requestNewInterstitial();

			}
		});


        requestNewInterstitial();
    }

	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming reuses the continue button's handler, so it follows the same path as a
			// manual continue, spoken cue included.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is interrupted and marked for resume; a countdown the user
		// paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog instead of finishing; the screen closes only through that
		// dialog's exit button.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * Called from the onFinish of either timer; it clears the bar, sounds the whistle if the
	 * "pito" setting allows it, then moves on.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress( 0 );
		if(sharedPref.getBoolean("pito", true)){
			SoundPool.playWhistle(getApplicationContext());
		}

		// Same destination as the right-arrow button, so finishing the countdown and skipping
		// ahead both lead to P14.
		Intent intent = new Intent(M13.this, P14.class);
		if(sharedPref.getBoolean("voz", true)) {
			String talk = getResources().getString(R.string.pausa);
			String sigue = ejercicioNext;
			ttsManager.initQueue(talk + sigue);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}




	private AdView mBottomBanner;

	private void setUpBottomBanner() {
		AdRequest bannerRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		mBottomBanner.loadAd(bannerRequest);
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
		// The banner is paused and resumed with the activity even when it is hidden for
		// subscribers.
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

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private InterstitialAd mInterstitialAd;

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Creating an instance builds and shows the dialog at once; the object itself is never kept.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or a touch outside the dialog also dismisses it, with the same
			// effect as Cerrar or Continuar.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns to Cl11Act; the interstitial is shown only when the monthly flag is
					// unset.
					startActivity(new Intent(getApplicationContext(), Cl11Act.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}
						}
					} else {
						mInterstitialAd.show();
					}
					// Marking the run canceled keeps onStop, which follows finish, from arming a
					// resume.
					isCanceled=true;

					dialog.dismiss();
					finish();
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
}
