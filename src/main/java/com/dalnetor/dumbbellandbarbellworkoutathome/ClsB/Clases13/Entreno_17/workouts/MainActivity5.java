/*
 * Runs one timed exercise screen: it shows the exercise name and a looping GIF, then starts a
 * 35-second countdown that drives a text counter and a progress bar. When the countdown ends it
 * plays a whistle and a spoken cue, then moves to a rest screen. The pause, info, share and close
 * actions only set isPaused. The running timer sees that flag on its next tick and cancels itself,
 * and the continue button then starts a new timer from the stored remaining time. onStop and
 * onStart use resumeOnStart to pause and resume on their own, and subscription flags in a private
 * preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

	/**
	 * Subscription flags live in the "MyPrfDB" file, opened with mode 0. This file is separate
	 * from the default preferences that hold the "voz" and "pito" settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	/**
	 * Returns false for any code never stored, so a new install counts as unsubscribed and sees
	 * ads.
	 */
	public boolean getSubscribeItemValueFromPref(String pref_code) {
		return getPreferenceObject().getBoolean(pref_code, false);
	}
	/**
	 * commit writes synchronously, so the flag is stored before the call returns.
	 */
	public void saveSubscribeItemValueToPref(String pref_code, boolean value) {
		getPreferenceEditObject().putBoolean(pref_code, value).commit();
	}



    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds, copied on each tick; the continue button starts its new timer from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;


	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	String ejercicioNext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicioName = getResources().getString(R.string.barra_m3_26);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
		ejercicioGif = "barra_m3_26.gif";
		ejercicioVideo = "ImbwIYYQu18";

		ejercicioNext = getResources().getString(R.string.barra_m3_26);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_09);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView)findViewById(R.id.gifImageView);
		// The GIF is read from assets into a byte array. If the asset can't be opened, the
		// exception is swallowed and the view shows no animation, while the rest of the screen
		// still works.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// Final copies, so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		ImageView ejer5 = findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = findViewById(R.id.info);
		// Opening the detail screen pauses the countdown first. It isn't resumed on return,
		// because onStop sees isPaused already set; the user has to press continue.
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent i = new Intent(MainActivity5.this, DetailActCls.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);
				startActivity(i);
			}
		});


		sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		// Parsed to 35, which gives a 35000 ms countdown below.
		duration = Integer.parseInt("35");


		ImageView infoClases = findViewById(R.id.buttonInfoClases);
		infoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno10(MainActivity5.this);
			}
		});


		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthlyId flag decides the outcome: when set, the banner is hidden; when unset,
		// an ad is loaded into it.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}


		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// An earlier timer may still exist if it hasn't ticked since the pause. Cancelling
				// it prevents two timers from updating the counter at once.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from the saved remaining time, not the full duration, so a countdown
				// paused at 20.4 s resumes with 20400 ms.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						// The flags are checked on each tick, so a pause takes effect at the next
						// tick. The timer then cancels itself without storing a new remaining
						// time.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// duration*10 is 350 for 35 s, so 35000 ms gives 100 and 17500 ms
							// gives 50; the bar falls from 100 toward 0 as time runs out.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting isCanceled as well stops the timer on its next tick and keeps onStop
				// from arming an automatic resume while this activity finishes.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String tname = ejercicioName;
					ttsManager.initQueue(text + tname);
				}

				// Going back opens Pause_5 with no transition animation, and finish removes this
				// screen from the back stack.
				Intent i = new Intent(MainActivity5.this, Pause_5.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.pausa);
					String tname = ejercicioNext;
					ttsManager.initQueue(text + tname);
				}

				// Going forward opens the same Pause_6 screen that the natural end of the
				// countdown reaches.
				Intent i = new Intent(MainActivity5.this, Pause_6.class);
				startActivity(i);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			//boton cerrar inicial
			public void onClick(View v) {
				// The constructor builds and shows the dialog itself, so the returned object isn't
				// kept.
				DialogCerrarRutina dialogCerrarEntreno = new DialogCerrarRutina(MainActivity5.this);
				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView compartir = findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

        // get the references from the xml
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the side from which the bar fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // call the instanse of tts
        ttsManager = new TTSManager();
        // TTSManager is created after the listeners were attached; they only call it on a click,
        // so it exists by then.
        ttsManager.init(this);

        // duration is fixed at 35 seconds

		long t = duration*1000;
		// progressBar and textView are assigned above because onTick writes to them.
		countDownTimer = new CountDownTimer(t, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if(isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloading on close keeps a fresh interstitial ready for the next exit through the close
		// dialog.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// First load, so an ad can be ready before the user leaves.
		requestNewInterstitial();
    }


	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen becomes visible, including the first start after
		// onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continue button so the resume takes the same path: a new timer from
			// timeRemaining and a spoken cue if voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is interrupted and marked for resume; a
		// countdown the user paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// countDownTimer is non-null here because onCreate assigns one unconditionally before
			// the activity can stop.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

    @Override
    public void onBackPressed() {
		// Back shows the close dialog instead of leaving. The countdown stays paused even if the
		// user picks continue in the dialog.
		DialogCerrarRutina dialogCerrarEntreno = new DialogCerrarRutina(MainActivity5.this);
		gifImageView.stopAnimation();
		isPaused = true;
    }

    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);

        // "pito" and "voz" default to true, so the whistle and speech are on until the user turns
        // them off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
			String tname = ejercicioNext;
			ttsManager.initQueue(text + tname);
        }

		// A finished exercise leads to Pause_6, and finish keeps this screen off the back stack.
		Intent i = new Intent(this, Pause_6.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
    }



	/**
	 * Loads one banner ad; it is called only when the monthlyId flag is unset. Both listener
	 * callbacks are empty.
	 */
	private void setUpBottomBanner(){
//GOOGLE

		AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();

		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner's lifecycle is forwarded so the ad pauses, resumes and is released along with
		// the activity.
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
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial(){
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
		mInterstitialAd.loadAd(adRequest);
	}


	/**
	 * Constructing this class builds and shows a dialog with no title and a transparent
	 * background. Its three buttons either dismiss it or leave the workout.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			// Dismissing only closes the dialog. isPaused stays true, so the countdown doesn't
			// restart until continue is pressed.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// This opens the workout list, marks the countdown canceled, dismisses the dialog and
			// finishes this activity. The interstitial is skipped when the monthlyId flag is set.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The workout list is started before this activity finishes, so it becomes the
					// next screen.
					startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						//do nothing
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							//do nothing
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
								//do nothing
							}
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}

			});

			// Behaves like the close icon: it dismisses the dialog and leaves the countdown
			// paused.
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

}
