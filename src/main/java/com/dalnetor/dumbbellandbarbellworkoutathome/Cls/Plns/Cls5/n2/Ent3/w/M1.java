/*
 * Runs one timed exercise step: it shows an exercise GIF loaded from assets, counts down 20
 * seconds on a text label and a progress bar, and when the count ends it announces the next
 * exercise, opens P2 and finishes. Pause, skip and the close dialog stop the countdown only by
 * setting isPaused or isCanceled, which each tick checks before it cancels itself. Continue builds
 * a fresh timer from timeRemaining, the value saved by the last tick that ran. onStop pauses a
 * running timer and sets resumeOnStart, so that onStart restarts it by clicking continue. Banner
 * and interstitial ads are used unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	private TextView textView;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private ProgressBar progressBar;
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	private boolean resumeOnStart = false;
	private int duration;
	private GifImageView gifImageView;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

	public static final String PREF_FILE= "MyPrfDB";
	/**
	 * Reads a private preferences file apart from the default preferences that hold the "voz" and
	 * "pito" settings.
	 */
	private SharedPreferences getPreferenceObject() {
			return getApplicationContext().getSharedPreferences(PREF_FILE,0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so a device with no stored flag counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key,false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes at once, blocking the caller, and its boolean result is ignored.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Prevent screen rotate
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel2Entreno3 dialogInfoGym = new DialogInfoClases5Nivel2Entreno3(M1.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z11);
		ejercicioDesc = getResources().getString(R.string.Desc_z11);
		ejercicioGif = "z11.gif";
		ejercicioVideo = "FgA3zq0ygXE";
		ejercicioNext = getResources().getString(R.string.z15);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		// The GIF is read whole into a byte array before it is handed to the view; if the asset
		// cannot be opened, the view stays empty and the step still runs.
		gifImageView = findViewById(R.id.gifImageView);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		// These final copies exist because the anonymous listener below can capture only final or
		// effectively final locals.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(M1.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Duration is in seconds; it sets both the timer length (20 * 1000 ms) and the progress
		// divisor used on each tick.
		duration = Integer.parseInt("20");

		mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again, so only the monthly flag decides whether setUpBottomBanner runs.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else setUpBottomBanner();

		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The old timer is cancelled first so that two timers never tick and write
				// timeRemaining at the same time.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// The new timer starts from the last saved remaining time, so a pause at 12400 ms
				// resumes near 12 seconds rather than at 20.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
							// ms gives 50; the bar is rotated 180 degrees, so it empties toward
							// the other side.
							int size = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(size);
							timeRemaining = millisUntilFinished;
						}


					}
					public void onFinish() {
						onCountdownFinish();
					}
				}.start();

				if (sharedPref.getBoolean("voz", true)) {
					String name = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(name);
				}
			}
		});
		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String namepause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(namepause);
				}
				// The flag takes effect on the next tick, at most 100 ms later, when that tick
				// cancels the timer and leaves timeRemaining at its last value.
				isPaused = true;
			}
		});
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(M1.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes the running timer cancel on its next tick; unlike
				// onCountdownFinish, this path does not call finish().
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String nextname = getResources().getString(R.string.pausa);
					String nextEjer = ejercicioNext;
					ttsManager.initQueue(nextname + nextEjer);
				}
				Intent i = new Intent(M1.this, P2.class);
				startActivity(i);
				overridePendingTransition(0,0);
			}
		});

		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCerrarRutina(M1.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
				Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// First countdown of the step, ticking every 100 ms; the label shows whole seconds
		// truncated, so 19999 ms displays 19.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int size = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(size);
					timeRemaining = millisUntilFinished;
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		}.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Reloading after each close keeps an ad loaded for the next time the exit dialog shows
		// one.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {requestNewInterstitial();}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF restarts whenever the activity becomes visible, even if the timer is still
		// paused.
		gifImageView.startAnimation();
		// resumeOnStart is true only when onStop stopped a timer that was running; a timer the
		// user paused stays paused.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
		// Only a running timer is stopped here, and isPaused is also set so that any tick already
		// queued cancels instead of updating the views.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the step directly; it pauses the timer and asks the user through the
		// exit dialog.
		new DialogCerrarRutina(M1.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Building an instance shows the dialog at once; the object is not kept, and the dialog's own
	 * listeners do all the work.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {dialog.dismiss();}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity closes this activity and those below it in the task before
					// C5N2E3 is started as the new screen.
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), C5N2E3.class);
					startActivity(intent);
					// The interstitial is shown only when the monthly flag is false; the nested
					// reads have no effect on the outcome.
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else mInterstitialAd.show();
					// Marks the countdown cancelled so that any tick still pending stops the timer
					// instead of updating views after the exit.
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

	//We've finished counting, what to do next
	private void onCountdownFinish() {
		// The last tick can leave the bar above zero, because ticks come only every 100 ms, so the
		// bar is cleared here.
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true)) {
			String nextname = getResources().getString(R.string.pausa);
			String nextEjer = ejercicioNext;
			// The pause text and the next exercise name are spoken as one string joined with no
			// separator.
			ttsManager.initQueue(nextname + nextEjer);
		}
		Intent i = new Intent(M1.this, P2.class);
		startActivity(i);
		overridePendingTransition(0,0); //0 for no animation
		// Finishing removes this step from the back stack, so back from P2 does not return to a
		// completed countdown.
		finish();
	}

	private AdView mBottomBanner;
	private void setUpBottomBanner() {
		// Each banner request is built with DEVICE_ID registered as a test device.
		AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequestBanner);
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
		// The null check matters only if the layout has no banner view; otherwise the banner is
		// paused and resumed with the activity.
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) mBottomBanner.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) mBottomBanner.destroy();
	}

	public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called once at the end of onCreate and again each time an interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInter);
    }
	
}
