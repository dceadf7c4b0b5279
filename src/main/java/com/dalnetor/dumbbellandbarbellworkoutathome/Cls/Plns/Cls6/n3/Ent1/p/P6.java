/*
 * Runs one timed exercise screen in a workout plan: it shows the exercise title and an animated
 * GIF from assets, counts down 40 seconds on a progress bar and text, then plays a whistle, speaks
 * the exercise name and opens M6. Pause, info, share, close and back all set the shared isPaused
 * flag, and the running CountDownTimer cancels itself on its next tick when it sees that flag. The
 * continue button builds a fresh timer from timeRemaining, which the last tick stored. onStop and
 * onStart use resumeOnStart to pause and resume across visibility changes. A banner and an
 * interstitial ad are shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

	/**
	 * Names the preferences file that holds subscription flags, separate from the default
	 * preferences that hold the "pito" and "voz" sound settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	// Banner Ads constants
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	/**
	 * The interstitial is shown only from the exit dialog, and is reloaded each time it closes.
	 */
	private InterstitialAd mInterstitialAd;

	// Timer
	private int duration;
	/**
	 * Default shared preferences; "pito" (whistle) and "voz" (speech) are read from here and both
	 * default to true when unset.
	 */
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that interrupts the countdown; the timer checks it in onTick and
	 * cancels itself, so a pause takes effect within 100 ms.
	 */
	private boolean isPaused = false;
	/**
	 * Set when the user leaves through a side arrow or the exit dialog, so onStop does not
	 * schedule a resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Remaining milliseconds from the last tick that ran unpaused; the continue button restarts
	 * the countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
	 * user had not paused.
	 */
	private boolean resumeOnStart = false;
	// Timer END
	// gif
	private GifImageView gifImageView;
	String ejercicioGif,ejercicioDesc,ejercicioVideo,ejercicioName,ejercicio0Name;



	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false when the key was never stored, so a missing subscription counts as not
	 * subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * commit() writes synchronously before returning, unlike apply().
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio );

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is paused before the info dialog opens, and stays paused until the
				// continue button is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
						DialogInfoClases6Nivel3Entreno1 dialogCerrarRutina = new DialogInfoClases6Nivel3Entreno1(P6.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z38);
		ejercicioName = getResources().getString(R.string.z73);
		ejercicioDesc = getResources().getString(R.string.Desc_z73);
		ejercicioGif = "z73.gif";
		ejercicioVideo = "CfPpScpPQVc";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		AssetManager mngr2 = getAssets();
		byte[] bytes;
		try {
			// The whole GIF asset is read into memory; on IOException the view stays empty and the
			// rest of setup still runs.
			bytes = IOUtils.toByteArray(mngr2.open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e1) {
		}

		ImageView ejer1 = (ImageView) findViewById(R.id.ejer6);
		ejer1.setImageResource(R.drawable.ic_ejercicios);
		ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);


		ImageView imageClase = (ImageView) findViewById(R.id.image);
		imageClase.setImageResource(R.drawable.clases_06);


		// Final copies, so the click listener below can capture them.
		final String finalEjercicioName1 = ejercicioName;
		final String finalEjercicioDesc = ejercicioDesc;
		final String finalEjercicioGif = ejercicioGif;
		final String finalEjercicioVideo = ejercicioVideo;
		LinearLayout llinfo = findViewById(R.id.info);
		llinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				// Passes the title, description, GIF asset name and video id under the extra keys
				// "titulo", "desc", "gif" and "video".
				Intent intent = new Intent(P6.this, DetailActCls.class);
				intent.putExtra("titulo", finalEjercicioName1);
				intent.putExtra("desc", finalEjercicioDesc);
				intent.putExtra("gif", finalEjercicioGif);
				intent.putExtra("video", finalEjercicioVideo);
				startActivity(intent);
			}

		});



		// setup Bottom Ad banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true, and the inner checks only
        // repeat GONE; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		//Timer
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Exercise length in seconds; MILLIS below becomes 40 * 1000 = 40000.
		duration = Integer.parseInt("40");
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		final long MILLIS = duration * 1000;


		// Ticks every 100 ms, so display and progress refresh ten times a second.
		countDownTimer = new CountDownTimer(MILLIS,100){

			@Override
			public void onTick(long millisUntilFinished) {

				// Cancelling here leaves timeRemaining at the previous tick's value, which is
				// where the continue button resumes.
				if(isPaused || isCanceled){
					cancel();
				}
				else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Example with duration 40: the divisor is 400, so 40000 ms gives 100, 20000
					// ms gives 50 and 399 ms gives 0. The text above uses integer division, so
					// 39999 ms shows 39.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// End of countdown: optional whistle and spoken exercise name, then the screen
				// moves on.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				// finishAffinity clears this task's activities after starting M6, so Back cannot
				// return to the finished countdown.
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();


		ImageView buttonClose =(ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog builds and shows itself in its constructor; the timer stops at its
				// next tick because isPaused is set.
				P6.DialogCerrarRutina dialogCerrarRutina = new P6.DialogCerrarRutina(P6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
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

		ImageView ejercicioContinuar = (ImageView) findViewById(R.id.continuar);
		ejercicioContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spoken cue only when the "voz" setting is on.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long LongValue = timeRemaining;
				// The old timer is cancelled first so two timers never run together, both writing
				// timeRemaining and both reaching onFinish.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer counts down only the stored remainder, so the progress formula
				// keeps its 40-second scale.
				countDownTimer = new CountDownTimer(LongValue, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (isPaused || isCanceled) {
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
						// Like the first timer's end path, this one follows the "pito" and "voz"
						// settings.
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text1 = ejercicioName;
							ttsManager.initQueue(text1);
						}
						progressBar.setProgress(0);

						Intent intent = new Intent(P6.this, M6.class);
						startActivity(intent);

						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView ejercicioPausa = (ImageView) findViewById(R.id.pausa);
		ejercicioPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag changes here; the running timer cancels itself on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView extrasLeft = (ImageView) findViewById(R.id.left);
		extrasLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so the timer stops and onStop does not schedule a resume
				// after this screen is left.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text1 = ejercicio0Name;
					ttsManager.initQueue(text1);
				}
				//*************************************** code to go activity on side click on items ************************************/
				Intent next = new Intent(P6.this, M5.class);
				startActivity(next);
				overridePendingTransition(0, 0);
				finish();
				//*************************************** code to go activity on side click on items END ************************************/
			}
		});

		ImageView extrasright = (ImageView) findViewById(R.id.right);
		extrasright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the left arrow, but it speaks this exercise's name and opens M6.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				//*************************************** code to go activity on side click on items ************************************/
				Intent next = new Intent(P6.this, M6.class);
				startActivity(next);
				overridePendingTransition(0, 0);
				finish();
				//*************************************** code to go activity on side click on items END ************************************/
			}
		});

		// The listener reloads after each close, so an ad can be ready the next time the exit
		// dialog shows one.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		// First load, so an ad can be available before the exit dialog is first used.
		requestNewInterstitial();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the animation that onStop stopped; on first launch it was already started in
		// onCreate.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes through the continue button's listener, so it follows the same restart path,
			// including the spoken cue.
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is paused here; one the user paused or left stays as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of finishing the activity, and pauses the countdown
		// meanwhile.
		P6.DialogCerrarRutina alert = new P6.DialogCerrarRutina(P6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation dialog as soon as it is constructed; the instance
	 * itself is not used afterwards.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Dismissing the dialog, by its close or continue button or by tapping outside, leaves
			// the timer paused until the continue button is pressed.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina );
			final ImageView close =(ImageView) dialog.findViewById( R.id.buttonCerrar);
			Button buttonSalir =(Button) dialog.findViewById( R.id.buttonSalir);
			Button buttonContinuar =(Button) dialog.findViewById( R.id.buttonContinuar);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears this task's activities, then starts the plan screen in place of the
					// exercise.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
					}else{
						// The interstitial is shown only when the monthlyId flag is false,
						// matching the banner rule in onCreate.
						mInterstitialAd.show();
					}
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
	/**
	 * Loads the bottom banner; it is called only when no monthlyId subscription flag is stored.
	 */
	private void setUpBottomBanner() {
		// [START Bottom Banner Ad Events]
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);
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
	public void onResume() {
		super.onResume();
		// The null checks guard the banner lifecycle calls in onResume, onPause and onDestroy.
		if(mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds a new request each time and loads it into the single interstitial instance.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
