/*
 * Runs one timed exercise of a workout: it shows an animated GIF from the app assets, counts down
 * 45 seconds with seconds text and a progress bar, then whistles, speaks the next exercise and
 * opens P14. The pause, info, share, close and back actions only set isPaused, and the running
 * timer cancels itself on its next tick. The resume button starts a new timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to pause and resume around the screen being hidden. Users
 * without the monthly subscription flag get a banner and, on exit, an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
	/**
	 * Passed to addTestDevice in both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Exercise length in seconds, set once in onCreate; used both for the millisecond total and as
	 * the divisor that turns milliseconds into a 0–100 progress value.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;
	/**
	 * Checked on every tick; once true, the running timer cancels itself, so pausing never calls
	 * cancel directly.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the screen is being left, so onStop does not schedule an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisecond value reported by a tick; starts at 0 and is the starting length of every
	 * resumed timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, and consumed by onStart to resume once.
	 */
	private boolean resumeOnStart = false;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

	/**
	 * Subscription flags live in this named file, apart from the default preferences that hold the
	 * voice and whistle switches.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
	    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
	    return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}

	/**
	 * Ids never saved read as false, so a fresh install counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String subsItemId) {
	    return getPreferenceObject().getBoolean(subsItemId, false);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public void saveSubscribeItemValueToPref(String subsItemId, boolean purchased) {
	    getPreferenceEditObject().putBoolean(subsItemId, purchased).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_clase_ejercicio);
			ImageView infoButton = findViewById(R.id.buttonInfoClases);
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the animation and pauses the timer before the info dialog covers the
					// screen.
					gifImageView.stopAnimation();
	                isPaused = true;
					new DialogInfoClases6Nivel3Entreno5(M13.this);
				}
			});
			final String title = getResources().getString(R.string.z49);
			final String desc = getResources().getString(R.string.Desc_z49);
			// Asset file name, used both for the GIF here and as an extra for the detail screen.
			final String gif = "z49.gif";
			final String video = "P7nsub4t6AE";
			final String next = getResources().getString(R.string.z43);

			ImageView headerImg = findViewById(R.id.image);
			headerImg.setImageResource(R.drawable.clases_06);
			TextView headerText = findViewById(R.id.titulo);
			headerText.setText(title);

			gifImageView = findViewById(R.id.gifImageView);
			try {
				// Reads the whole asset into memory; if it cannot be opened, the screen goes on
				// without the animation.
				byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
				gifImageView.setBytes(bytes);
				gifImageView.startAnimation();
			} catch (IOException ex) {
			}

			// Stored in fields so the navigation listeners and onCountdownFinish can read the
			// current and next exercise names.
			ejercicioName = title;
			ejercicioDesc = desc;
			ejercicioGif = gif;
			ejercicioVideo = video;
			ejercicioNext = next;

			ImageView ejercicioImg = findViewById(R.id.ejer13);
			ejercicioImg.setImageResource(R.drawable.ic_tool_8);
			LinearLayout ejercicioInfo = findViewById(R.id.info);

			ejercicioInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.stopAnimation();
	                isPaused = true;
					Intent intent = new Intent(M13.this, DetailActCls.class);
					intent.putExtra("titulo", title);
					intent.putExtra("desc", desc);
					intent.putExtra("gif", gif);
					intent.putExtra("video", video);
					startActivity(intent);
				}
			});
			// Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
			// treated as on when never set.
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String segundos = "45";
			duration = Integer.parseInt(segundos);
			mBottomBanner = findViewById(R.id.av_bottom_banner);
	        // The banner is loaded only when the monthly flag is false; when it is true the banner
	        // is hidden, whatever the nested checks return.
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
			ImageView continuarButton = findViewById(R.id.continuar);
			continuarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gifImageView.startAnimation();
	                isPaused = false;
	                isCanceled = false;
					long timeRemainingCopy = timeRemaining;
					// The paused timer is cancelled, and resuming starts a new one from the last
					// ticked value, not from the full duration.
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// Ticks every 100 ms from the saved remaining time; if continue is pressed
					// before any tick, timeRemaining is still 0 and the timer finishes at once.
					countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
						@Override
						public void onTick(long timeRemainingMillis) {
	                        // Pausing works only through these flags: the running timer sees them
	                        // on its next tick, at most 100 ms later, and cancels itself.
	                        if (isPaused || isCanceled) {
	                            cancel();
	                        } else {
	                            textView.setText(String.valueOf(timeRemainingMillis / 1000));
	                            // With duration 45 the divisor is 450, so 45000 ms gives 100 and
	                            // 22500 ms gives 50.
	                            int progress = (int) (timeRemainingMillis / (duration * 10));
	                            progressBar.setProgress(progress);
	                            timeRemaining = timeRemainingMillis; // Update the timeRemaining variable
	                        }
	                    }

	                    @Override
	                    public void onFinish() {
	                        onCountdownFinish();
	                    }
	                }.start();

	                // The spoken resume cue plays only when the voice switch is on.
	                if (sharedPref.getBoolean("voz", true)) {
	                    String weiter = getResources().getString(R.string.sn_weiter);
	                    ttsManager.initQueue(weiter);
	                }
	            }
	        });
		ImageView pauseButton = findViewById(R.id.pausa);
			pauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the animation and speaks the pause cue; the timer stops on its next
					// tick once isPaused is set.
					gifImageView.stopAnimation();
	                if (sharedPref.getBoolean("voz", true)) {
	                    String pause = getResources().getString(R.string.sn_pause);
	                    ttsManager.initQueue(pause);
	                }
	                isPaused = true;
	            }
	        });
			ImageView leftButton = findViewById(R.id.left);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both flags are set so the timer stops and onStop does not arm a resume
					// before the activity is finished.
					isPaused = true;
					isCanceled = true;
					if (sharedPref.getBoolean("voz", true)) {
						String pausa = getResources().getString(R.string.pausa);
						String ejercicioPause = ejercicioName;
						// Speaks the pause word followed by the current exercise name, then moves
						// to P13 without a transition animation.
						ttsManager.initQueue(pausa + ejercicioPause);
					}
					Intent intent = new Intent(M13.this, P13.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
			ImageView rightButton = findViewById(R.id.right);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same as the left button but announces the next exercise and opens P14.
					isPaused = true;
					isCanceled = true;
					if (sharedPref.getBoolean("voz", true)) {
						String pausa = getResources().getString(R.string.pausa);
						String ejercicioPause = ejercicioNext;
						ttsManager.initQueue(pausa +  ejercicioPause);
					}
					Intent intent = new Intent(M13.this, P14.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			});
			ImageView buttonClose = findViewById(R.id.buttonClose);
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the exit confirmation and pauses; the timer stays paused if the dialog
					// is dismissed.
					new DialogCerrarRutina(M13.this);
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
					// Pauses the exercise while the system share chooser is shown with a
					// plain-text link to the app.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
					startActivity(Intent.createChooser(shareIntent, "Share with"));
				}
			});
			progressBar = findViewById(R.id.progressBar);
			// Rotating by 180 degrees makes the bar drain from the opposite side as the progress
			// value drops.
			progressBar.setRotation(180);
			textView = findViewById(R.id.timer);
			// Created before the first timer starts, so the tick and finish callbacks can speak
			// through it.
			ttsManager = new TTSManager();
			ttsManager.init(this);

			// 45 seconds gives 45000 ms, counted down in 100 ms steps.
			long durationMillis = duration * 1000;
			countDownTimer = new CountDownTimer(durationMillis, 100) {
				@Override
				public void onTick(long ms) {
	                if (isPaused || isCanceled) {
	                    cancel();
	                } else {
	                    // Integer division drops the fraction, so 44950 ms shows as 44.
	                    textView.setText(String.valueOf(ms / 1000));
	                    // Same mapping as the resume timer: milliseconds divided by duration times
	                    // 10 gives percent remaining.
	                    int progress = (int) (ms / (duration * 10));
	                    progressBar.setProgress(progress);
	                    timeRemaining = ms; // Update the timeRemaining variable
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
			// After each close a new ad is requested, so the next show has one loading or loaded.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
				}
			});
			// First interstitial load, ready for the exit dialog.
			requestNewInterstitial();
	}


	@Override
	protected void onStart() {
	    super.onStart();
	    // The GIF restarts on every start, including after returning from the info, detail or
	    // share screens, even though the timer stays paused there.
	    gifImageView.startAnimation();
	    if (resumeOnStart) {
	    	resumeOnStart = false;
	    	// Simulates the resume button, which restarts the timer from timeRemaining and speaks
	    	// the resume cue if voice is on.
	    	findViewById(R.id.continuar).performClick();
	    }
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Only a running timer is auto-resumed; a user pause or leaving the exercise stays as it
	    // is.
	    if (!isPaused && !isCanceled) {
	    	resumeOnStart = true;
	    	isPaused = true;
	    	countDownTimer.cancel();
	    }
	    gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
	    // Back asks for confirmation through the dialog instead of closing the activity.
	    new DialogCerrarRutina(this);
	    gifImageView.stopAnimation();
	    isPaused = true;
	}

	/**
	 * Exit confirmation dialog; constructing it shows it immediately.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside touch dismisses the dialog, leaving the timer paused until the
			// continue button.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes this activity and those below it in the task, then opens the plan
					// screen; the interstitial shows only when the monthly flag is false.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the paused timer for good and keeps onStop from arming a resume.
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
	 * Called by whichever timer reaches zero: it empties the bar, plays the whistle and the spoken
	 * cue according to the switches, then replaces this screen with P14.
	 */
	private void onCountdownFinish() {
	    progressBar.setProgress(0);
	    if (sharedPref.getBoolean("pito", true)) {
	        SoundPool.playWhistle(getApplicationContext());
	    }

	    if (sharedPref.getBoolean("voz", true)) {
	        String pausa = getResources().getString(R.string.pausa);
	        String ejercicioPause = ejercicioNext;
	        ttsManager.initQueue(pausa + ejercicioPause);
	    }

	    startActivity(new Intent(M13.this, P14.class));
	    overridePendingTransition(0, 0);
	    finish();
	}

	/**
	 * Loads an ad into the bottom banner; the listener callbacks do nothing.
	 */
	private void setUpBottomBanner() {

		//Create Ad Requests
		AdRequest requestBottom =
				new AdRequest.Builder()
						.addTestDevice(DEVICE_ID)
						.build();

		//Load Ad
		mBottomBanner.loadAd(requestBottom);

		//Set the ad listener
		mBottomBanner.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded(){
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


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


	/**
	 * Builds a request with the test device id and starts loading the interstitial.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
}
