/*
 * Runs one timed exercise screen of a workout plan. It shows the exercise title and an animated
 * GIF, and counts down 40 seconds with a text timer and a progress bar. When the countdown ends,
 * it whistles and/or speaks the exercise name, depending on the user's settings, and jumps to M6.
 * Pause, resume, back and close all work through the shared isPaused/isCanceled flags and
 * timeRemaining. Each running timer checks these flags on every tick, and the resume path builds a
 * new timer from timeRemaining. Subscription flags in a private preferences file decide whether
 * the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. Sound and voice
     * switches are read from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
	private GifImageView gifImageView;
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	/**
	 * Passed to addTestDevice in both the banner and the interstitial requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private ProgressBar progressBar;
	private int duration;
	private SharedPreferences sharedPref;
	private TextView textView;

	private TTSManager ttsManager = null;

	/**
	 * Checked by every tick of whichever timer is live; setting either one to true stops that
	 * timer at its next tick, not at once.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last millisecond value seen by a live tick; the resume path starts its new timer with this
	 * length.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when the countdown was running, so onStart knows to restart it.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return  getPreferenceObject().getBoolean(key, false);
	}

    /**
     * commit() writes synchronously and the caller waits for the disk write.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel2Entreno23(P6.this);
			}
		});

		// ejercicio0Name is only spoken when going back; ejercicioName is the title, and is spoken
		// on finish and on skipping forward.
		ejercicio0Name = getResources().getString(R.string.z39);
		ejercicioName = getResources().getString(R.string.z43);
		ejercicioDesc = getResources().getString(R.string.Desc_z43);
		ejercicioGif = "z43.gif";
		ejercicioVideo = "4h8Kr1iYGqs";

		///ocultamos los puntos del ejercicio
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// The whole asset is read into memory before handing it to the view; if it cannot be
		// opened, the screen runs without animation and the timer is unaffected.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		//marcamos el ejercicio actual
		ImageView ejer6 = findViewById(R.id.ejer6);
		ejer6.setImageResource(R.drawable.ic_ejercicios);
		ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
		//image
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		//mostramos información del ejercicio
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P6.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		//fin info
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true, whatever the other two flags
		// hold; it is loaded only when the monthly flag is false.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(AdView.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(AdView.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(AdView.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}
		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Holds the "pito" (whistle) and "voz" (voice) switches; both default to true when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Length in seconds; used both for the timer length and as the progress divisor.
		duration = Integer.parseInt("40");
		
		progressBar = findViewById(R.id.progressBar);
		// Turning the bar 180 degrees makes it drain from the opposite side as the value falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		//inicializamos timer
		final long[] millis = new long[1];
		
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
		millis[0] = duration * 1000;
		countDownTimer = new CountDownTimer(millis[0], 100) {
			
			@Override
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {
					
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// Dividing by duration*10 turns the remaining time into a percentage:
					// 40000/400 = 100 at the start, 20000/400 = 50 halfway, 0 at the end.
					int p = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(p);

					timeRemaining = millisUntilFinished;
				}
				else{
					// Pausing happens here, at the first tick after a flag is set, so onFinish
					// cannot fire for a paused run.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = ejercicioName;
					ttsManager.initQueue(ttsText);
				}
				progressBar.setProgress(0);

				//continuar al siguiente ejercicio
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity also closes the activities below this one in the task that share
				// its affinity, so going back from M6 does not return here.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the animation and sets isPaused, so the countdown halts while the dialog
				// is up.
				new DialogCerrarRutina(P6.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		final ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resume path, also driven by onStart through performClick.
				if (sharedPref.getBoolean("voz", true))  {
					String ttsText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ttsText);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is cancelled before it is replaced so that two timers never update
				// the same views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Example: paused at 23400 ms, the new timer runs 23400 ms and the bar picks up at
				// 23400/400 = 58.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {
							
							textView.setText(String.valueOf(millisUntilFinished / 1000));

							int p = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(p);

							timeRemaining = millisUntilFinished;
						}
						else{
							cancel();
						}
					}

					@Override
					public void onFinish() {

						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String ttsText = ejercicioName;
							ttsManager.initQueue(ttsText);
						}

						progressBar.setProgress(0);

						//continuar al siguiente ejercicio
						Intent intent = new Intent(P6.this, M6.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		final ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sets the flag; the running timer cancels itself on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true))  {
					String ttsText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(ttsText);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isCanceled as well stops the timer and keeps onStop from arming
				// resumeOnStart while this screen is left.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))  {
					String ttsText = ejercicio0Name;
					ttsManager.initQueue(ttsText);
				}

				//ir al anterior ejercicio
				Intent intent = new Intent(P6.this, M5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Plain finish() here, unlike the finishAffinity() used when the countdown ends.
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))  {
					String ttsText = ejercicioName;
					ttsManager.initQueue(ttsText);
				}

				//ir al siguiente ejercicio
				Intent intent = new Intent(P6.this, M6.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		// Prepare an Interstitial Ad Listener
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// A new ad is requested after each close, so the next show() has a fresh one to load.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// Request for Interstitial Ad
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on the first start after onCreate too, restarting the GIF after any stop.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continuar handler, so a restart after returning to the app also plays the
			// spoken resume prompt.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is frozen and marked for restart; one the user paused stays
		// paused when they come back.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it pauses and asks through the close dialog.
		new DialogCerrarRutina(P6.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called once from onCreate and again after each interstitial closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
			.build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
			.build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() { }

				@Override
				public void onAdClosed() { }
		});
	}

	/**
	 * The constructor builds and shows the dialog; the instance is not kept, and the dialog's
	 * buttons act on the enclosing activity.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context){
			final Dialog dialog;
			// Preparar el dialog
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			// Dismissing leaves isPaused true, so the countdown resumes only through the continuar
			// button.
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears this task's stack, then opens the plan screen.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						// The interstitial is shown only when the monthly flag is false.
						mInterstitialAd.show();
					}
					// Marks the run cancelled so onStop does not set resumeOnStart.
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
	 * Banner lifecycle calls follow the activity's; mBottomBanner is set in onCreate even when the
	 * banner is hidden.
	 */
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

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mBottomBanner != null) {
	    	mBottomBanner.destroy();
	    }
	}
}
