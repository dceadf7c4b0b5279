/*
 * Runs one timed giant-set exercise screen: it shows the exercise title, a GIF read from assets
 * and a 35-second countdown whose remaining time drives a seconds label and a rotated progress
 * bar. The pause, info, share, close and back controls all set isPaused, and the running timer
 * cancels itself on its next tick. The continue button builds a new timer from the saved
 * timeRemaining, and onStop and onStart use resumeOnStart to do the same when the screen is hidden
 * and shown again. The left arrow leads to Pause_5, while the right arrow and the countdown
 * reaching zero lead to Pause_6; each finishes this screen and, when the "voz" setting is on,
 * announces the move by text-to-speech. The banner and the exit interstitial are shown only when
 * the monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

	/**
	 * Private preferences file (mode 0) that holds subscription flags as booleans keyed by product
	 * id. It is separate from the default preferences that hold the voz and pito settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";	
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, which also scales the progress. Dividing the remaining
	 * milliseconds by duration*10 maps the full time to 100 and zero time to 0.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that interrupts the exercise; onTick reads it and cancels the timer.
	 * Only the continue button clears it.
	 */
	private boolean isPaused  = false;
	/**
	 * Set when the screen is leaving, by the arrows or by exit. onTick treats it like isPaused,
	 * and it also keeps onStop from marking the countdown for resumption.
	 */
	private boolean isCanceled  = false;
	/**
	 * Milliseconds left as of the last tick that ran unpaused, and the value that continue
	 * restarts from. It stays 0 until the first tick.
	 */
	private long timeRemaining  = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
	 * user had paused stays paused after returning.
	 */
	private boolean resumeOnStart = false;
	/**
	 * Filled once in onCreate. The name and the next exercise are also spoken by the arrows and by
	 * onCountdownFinish.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private GifImageView gifImageView;
	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	//ADS
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
		// Returns false for any id never saved, so an unknown subscription counts as unpaid.
		return getPreferenceObject().getBoolean(ITEM_SKU, false);
	}
	public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
	}
	//ADS

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_giantset);
		
		ImageView ejercicioImage = ((ImageView) findViewById(R.id.image));
		gifImageView = ((GifImageView) findViewById(R.id.gifImageView));
        ejercicioImage.setImageResource(R.drawable.clases_b_04);
            ejercicioName = getResources().getString(R.string.man_m7_7);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
            // Asset name that is read below and also passed to DetailActCls as the gif extra.
            ejercicioGif = "man_m7_7.gif";
            ejercicioVideo = "bvKir2bya_U";
            ejercicioNext = getResources().getString(R.string.man_m7_22);
		
		TextView titulo = ((TextView) findViewById(R.id.titulo));
		titulo.setText(ejercicioName);
        byte[] bytes;
        try {
            // If the asset can't be opened or read, the exception is swallowed: the GIF view stays
            // empty and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so that the anonymous listener can capture them.
        final String	title = ejercicioName;
        final String	desc = ejercicioDesc;
        final String	gif = ejercicioGif;
        final String	video = ejercicioVideo;
        ImageView infoEjer5 = ((ImageView) findViewById(R.id.ejer5));
            infoEjer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoSeriesClases = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen pauses the countdown first. It resumes only when continue is
        // pressed.
        infoSeriesClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
		
		// Default preferences hold the voz (speech) and pito (whistle) settings, and both count as
		// on when absent.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		duration = Integer.parseInt("35");

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The handler only constructs the dialog with this activity and does not keep the
                // instance.
                DialogInfoGiantSet dialogInfoClases = new DialogInfoGiantSet(MainActivity5.this);
            }
        });
		
		//ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. When that flag is true, the
        // banner is hidden and stays hidden.
        boolean isPaidForAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!isPaidForAds) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            boolean isPaidForAds2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPaidForAds2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPaidForAds3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPaidForAds3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }

        ImageView seguir = ((ImageView) findViewById(R.id.continuar));
        seguir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last unpaused tick. For example, pausing at 20,400 ms restarts
                // a 20,400 ms timer, and the bar continues from 58 (20400/350).
                long startTime = timeRemaining;

                // Cancelling any old instance keeps two timers from ticking into the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel work through these flags: the timer cancels itself on
                        // the first tick after a flag is set, within 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With a duration of 35 the divisor is 350, so 35,000 ms gives 100 and
                            // 17,500 ms gives 50. The label above truncates, so 34,999 ms shows
                            // 34.
                            int seconds = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(seconds);
                            // Saved only on unpaused ticks, so a pause keeps the value from the
                            // tick before it.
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
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but that happens before any click
                    // can be delivered.
                    ttsManager.initQueue(toSpeak);
                    //Fin Text to speech
                }
			}
		});

        ImageView pausa = ((ImageView) findViewById(R.id.pausa));
        pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                    //Fin Text to speech
                }

                // No cancel call is made here. The timer stops itself on its next tick because of
                // this flag, and timeRemaining keeps the last ticked value.
                isPaused = true;
			}
		});
		
		ImageView left = ((ImageView) findViewById(R.id.left));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
                // Setting isCanceled as well means that onStop, which follows finish, won't mark
                // the countdown for resumption.
                isCanceled = true;
				
				if(sharedPref.getBoolean("voz", true)){
					//Text to speech
                    String toSpeak = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(toSpeak+name);
                    //Fin Text to speech 
				}
				Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(myIntent);
                // Zero resources turn off the transition animation.
                overridePendingTransition(0, 0);
                finish();
			}
		});
		
		ImageView right = ((ImageView) findViewById(R.id.right));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
                isCanceled = true;
				
				if(sharedPref.getBoolean("voz", true)){
					//Text to speech
                    String toSpeak = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(toSpeak+next);
                    //Fin Text to speech 
				}
				Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
			}
		});

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its constructor. The countdown stays paused whichever
                // dialog button is pressed, until continue is tapped.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Shares the app's store page as plain text through the system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be bound before the first timer starts below, because its ticks write
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the other end as the progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Every speech call in the handlers and in onCountdownFinish goes through this instance.
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms, with ticks every 100 ms.
        long startTime = duration * 1000;

        // Uses the same tick logic as the continue button's timer; this is the exercise's first
        // run.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int seconds = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(seconds);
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
        countDownTimer.start();

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //ADS

	}

	@Override
	protected void onStart() {
		super.onStart();
        gifImageView.startAnimation();
		// On a first launch the flag is false and the timer from onCreate keeps going. After
		// onStop saved a running countdown, the simulated continue tap restarts it from
		// timeRemaining.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is marked and stopped, and cancel is called directly instead of
		// waiting for a tick.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
        gifImageView.stopAnimation();
	}

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly: it asks through the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers discard the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the level's class list. This screen is finished below; setting
                    // isCanceled stops its countdown.
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3.class));
                    //ADS
                    boolean isPaidForAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false.
                    if (!isPaidForAds) {
                        mInterstitialAd.show();
                    } else {
                        boolean isPaidForAds2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isPaidForAds2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    //ADS
                    isCanceled = true;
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
	
	/**
	 * Runs when the timer reaches zero. It empties the bar, whistles if pito is on and announces
	 * the next exercise if voz is on, then opens Pause_6 and finishes this screen.
	 */
	private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            //play sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Text to speech
            String toSpeak = getResources().getString(R.string.pausa);
            String name1 = ejercicioNext;
            ttsManager.initQueue(toSpeak+name1);
            //Fin Text to speech
        }
		startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //ADS
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load is requested before the listener is set, and the listener's callbacks are
        // empty.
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
        // Forwards the lifecycle to the banner, which happens even when the banner is hidden for
        // subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Called once at creation and again from onAdClosed, with the same test-device request as the
     * banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
    //ADS
}
