/*
 * Runs one timed exercise screen: it plays an animated GIF from the app assets, counts down a
 * 30-second timer with a progress bar and spoken cues, and then opens P15 when the time runs out.
 * The click handlers, lifecycle callbacks and both countdown timers share the isPaused and
 * isCanceled flags. Pause sets isPaused so the next tick cancels the timer, continue builds a new
 * timer from timeRemaining, and the left, right and exit paths set both flags before leaving.
 * onStop pauses a running count and sets resumeOnStart, so onStart can replay the continue click.
 * Subscription flags in a private preference file decide whether the banner ad loads, and an
 * interstitial is loaded at creation and reloaded after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
	
	/**
	 * Passed to addTestDevice in both the banner and the interstitial ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	  private com.google.android.gms.ads.AdView mBottomBanner;
	  private InterstitialAd mInterstitialAd;

	/**
	 * Name of the private preference file holding the subscription booleans, separate from the
	 * default preferences that hold the voice and whistle settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences sharedPref;
	private int duration;
	private TTSManager ttsManager = null;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private ProgressBar progressBar;
	private TextView textView;
	private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisecond count seen by an active tick; continue starts its new timer from this
     * value, and it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;
  /**
   * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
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
   * Returns false when the key has never been stored.
   */
  public boolean getSubscribeItemValueFromPref(String key) {
    return (getPreferenceObject().getBoolean(key, false));
  }

  /**
   * commit writes the change synchronously on the calling thread.
   */
  public void saveSubscribeItemValueToPref(String key, boolean flag) {
    getPreferenceEditObject().putBoolean(key, flag).commit();
  }

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
		
		//Metodo Info Button
		ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Let's open Dialog Info
				gifImageView.stopAnimation();
				// Sets isPaused so the next tick of any running timer cancels it; counting resumes
				// only through the continue button.
				isPaused = true;
				new DialogInfoClases5Nivel2Entreno8(M7.this);
			}
		});
		
		//DATOS DEL EJERCICIO
	     ejercicioName = getResources().getString(R.string.z102);
	     ejercicioDesc = getResources().getString(R.string.Desc_z102);
	     ejercicioGif = "z102.gif";
	     // Sent as the "video" extra to DetailActCls.
	     ejercicioVideo = "qWGC6RQJqGk";
		 // Name of the following exercise, spoken when moving on by timeout or by the right arrow.
		 ejercicioNext = getResources().getString(R.string.z37);
		//Icono clases
		ImageView icon = (ImageView) findViewById(R.id.image);
		icon.setImageResource(R.drawable.clases_05);
		
		//Título del ejercicio
		TextView title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);
		
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory before playback; on an IOException the view is
        // left without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            
        }
		// Final copies of the exercise data so the anonymous listener below can capture them.
		final String title1 = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejercicio = (ImageView) findViewById(R.id.ejer7);
		ejercicio.setImageResource(R.drawable.ic_tool_8);
		
		LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
		info2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Let's open detail stats
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detalle = new Intent(M7.this, DetailActCls.class);
				detalle.putExtra("titulo", title1);
				detalle.putExtra("desc", desc);
				detalle.putExtra("gif", gif);
				detalle.putExtra("video", video);
				startActivity(detalle);
			}
		});
		
		//OCULTAMOS LOS EJERCICIOS NO USADOS
		
		
		((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);
		
		// Default preferences; the "voz" and "pito" keys both count as enabled when absent.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Length of the countdown in seconds, here 30.
		duration =  Integer.parseInt("30");
		
	mBottomBanner = findViewById(R.id.av_bottom_banner);
	// Only the monthly flag decides the outcome: when it is true the banner is hidden and the
	// nested checks just hide it again; otherwise the banner is loaded.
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
		

        ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, for example 12400 ms if the pause came at
                // 12.4 seconds left.
                long timeToCountDown = timeRemaining;

                // Cancels any earlier timer so that two timers cannot tick together and both call
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {

                	@Override
					public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a 0–100 scale: with duration 30 the
                            // divisor is 300, so 30000 ms gives 100 and 15000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops the timer from inside its own
                            // tick, so timeRemaining keeps the last value shown.
                            this.cancel();
                        }
					}

					@Override
					public void onFinish() {
						onCountdownFinish();
					}
				};
                countDownTimer.start();

			// ttsManager is created later in onCreate, before any click can reach this handler.
			if (sharedPref.getBoolean("voz", true)) {
				String text = getResources().getString(R.string.sn_weiter);
				ttsManager.initQueue(text);
			}

			}
		});

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}

                isPaused = true;
				}
		});

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the active timer at its next tick and keeps onStop from
                // setting resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Opens P7 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent detalle = new Intent(M7.this, P7.class);
                startActivity(detalle);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent detalle = new Intent(M7.this, P15.class);
                startActivity(detalle);
                overridePendingTransition(0, 0);
                finish();
            }
        });

		ImageView close = (ImageView) findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the exit dialog and pauses both the GIF and the count while it is open.
				new DialogCerrarRutina(M7.this);
				gifImageView.stopAnimation();
                isPaused = true;
			}
		});
		
		ImageView shareBtn = findViewById(R.id.buttonShare);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
                isPaused = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share with"));

			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The 180-degree rotation reverses the direction in which the bar empties.
		progressBar.setRotation(180); 
        textView = (TextView) findViewById(R.id.timer);
		
		
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		
		// 30 seconds becomes 30000 ms, with a tick every 100 ms.
		long timeToCountDown = duration * 1000;

		// The first timer starts as soon as the screen is created and uses the same tick rules as
		// the one built by continue.
		countDownTimer = new CountDownTimer(timeToCountDown, 100) {

        	@Override
			public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
			}

			@Override
			public void onFinish() {
				onCountdownFinish();
			}
		};
        countDownTimer.start();
		
		
			   mInterstitialAd = new InterstitialAd(getApplicationContext());

    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

     mInterstitialAd.isLoaded();
    // Loads a new ad after each close so another one is ready for the next exit.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        // Code to be executed when the interstitial ad is closed.
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();

    }

    /**
     * Also runs right after onCreate; the GIF restarts each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is marked for resumption, so a count the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
		public void onBackPressed() {
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
		}
		
     /**
      * Runs from whichever timer reaches zero: it resets the bar, plays the whistle if "pito" is
      * enabled, speaks the next exercise if "voz" is enabled, and replaces this screen with P15.
      */
     private void onCountdownFinish() {
		//Let's start another activity

                progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.pausa);
			text = text +ejercicioNext;
			ttsManager.initQueue(text);
		}
		
		Intent detalle = new Intent(this, P15.class);
		startActivity(detalle);
		overridePendingTransition(0, 0);
		finish();
	}
     /**
      * The constructor builds and shows the dialog, and the object itself is not kept. Closing or
      * continuing only dismisses it, and isPaused stays true, so the count resumes only when the
      * continue button on the screen is pressed.
      */
     private class DialogCerrarRutina {
         private DialogCerrarRutina(Context context) {
             Dialog dialog = new Dialog(context);
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setCancelable(true);
             dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color
                     .TRANSPARENT));
             dialog.setContentView(R.layout.dialog_cerrar_rutina);

             ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
             Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			 Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			


             mCerrar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dialog.dismiss();
                 }
             });
			 
			 mSalir.setOnClickListener(new View.OnClickListener() {
                 @Override
				public void onClick(View arg0) {
				    // Clears this task's activities and opens C5N2E8; the interstitial is shown
				    // only when the monthly flag is false.
				    finishAffinity();
					startActivity(new Intent(getApplicationContext(), C5N2E8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
                     } else {

                       mInterstitialAd.show();
                    }

                    // Marks the run as cancelled so the lifecycle callbacks do not try to resume
                    // the count.
                    isCanceled = true;
							
                 }
             });
			 
			 mContinuar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dialog.dismiss();
                 }
             });
			 
			 dialog.show();
		}
     }
     /**
      * Builds a request that includes the test device and loads it into the banner; both listener
      * callbacks do nothing.
      */
     private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }

      });
    }

      /**
   * Called when leaving the activity
   */
  @Override
  public void onPause() {
    super.onPause();
    // The null check protects against a layout that has no banner view.
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }

  /**
   * Called when returning to the activity
   */
  @Override
  public void onResume() {
    super.onResume();
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  /**
   * Called before the activity is destroyed
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mBottomBanner != null) {
      // Releases the banner's resources along with the activity.
      mBottomBanner.destroy();
    }
  }
     /**
      * Called once from onCreate and again from onAdClosed after each interstitial is closed.
      */
     private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mInterstitialAd.loadAd(adRequest);
    }
}
