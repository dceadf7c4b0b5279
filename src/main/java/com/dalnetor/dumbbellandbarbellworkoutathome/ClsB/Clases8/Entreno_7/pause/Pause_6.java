/*
 * Runs a ten-second rest screen that previews the next exercise (title, looping GIF from assets,
 * info link) and then moves the workout on to MainActivity6. A countdown timer updates a seconds
 * label and a progress bar. Pausing works by raising isPaused or isCanceled, which makes the
 * running timer cancel itself on its next tick. Continuing builds a fresh timer from the last
 * recorded timeRemaining. onStop and onStart use resumeOnStart to suspend and later resume only a
 * countdown that was actually running. Subscription flags in the MyPrfDB preferences decide
 * whether ads appear, while the whistle and voice cues read the "pito" and "voz" flags from the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds, set in onCreate; both tick handlers also divide by duration *
     * 10 to turn milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
    /**
     * Set by the user's pause, info, share and close actions and by onStop; every tick checks it,
     * so a timer stops within one 100 ms tick of it being set.
     */
    private boolean isPaused = false;
    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the sound
     * and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Set when leaving through left, right or the exit button, so a running timer cannot reach
     * onFinish afterwards; only continuar clears it.
     */
    private boolean isCanceled = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left as seen by the last unpaused tick; it stays 0 until the first such tick
     * and is the starting length of any timer rebuilt by continuar.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes that one and never
     * a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode; the store is looked up again on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, which the ad code treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// With rotation locked, turning the device does not recreate the activity, which would
		// rerun onCreate and start a fresh 10-second countdown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.barra_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_9);
        ejercicioGif = "barra_m2_9.gif";
        ejercicioVideo = "hd8D9jtXcjM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the GIF view stays empty, but the rest of the screen and the
        // countdown still run.
        try {
            byte[] imgBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown. Because isPaused is already true, onStop will
        // not set resumeOnStart, so after returning the user must press continuar.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }

        });


 		// Lookup the AdView in the layout
			mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

			// Only the monthlyId flag decides: when it is false the banner is loaded, and the
			// nested biyearly and yearly checks only repeat the GONE setting.
			if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
					if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						mBottomBanner.setVisibility(View.GONE);
					}
				}
			}

			else {
				setUpBottomBanner();
			}

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences, separate from PREF_FILE, supply the "pito" and "voz" switches read
        // by the timers and buttons.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the total at 168 is 10 * 1000 = 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // initalize ttsmanager to use text to voice feature
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        long totalTimeCountInMilliseconds = 1000 * duration;


        ImageView buttonInfoClaes = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClaes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_6.this);
            }
        });

        // Ticks every 100 ms; that interval bounds how late a pause or cancel takes effect.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,950 ms shows "9" and 999 ms shows "0".
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // With duration 10 the divisor is 100, so 10,000 ms gives 100 and 4,560 ms
                    // gives 45; the scale follows duration if the rest length changes.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    // The timer stops itself; timeRemaining keeps the last unpaused value, so at
                    // most one tick of elapsed time is counted again on resume.
                    cancel();
                }
            }

            // Both cues default to on when their keys are absent.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, unlike left and right, which close only this one.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog without exiting leaves isPaused true, so the countdown
                // stays stopped until continuar.
                new DialogCerrarRutina(Pause_6.this);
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
                // Sharing pauses the countdown, and it stays paused after the chooser returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View v) {
                // The spoken resume cue comes first; the same path is also taken when onStart
                // resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, for example 6,300 ms if the pause came just
                // after that tick.
                long totalTimeCountInMilliseconds = timeRemaining;
                // Without this cancel, pressing continuar while a timer is running would leave two
                // timers ticking, each able to reach onFinish and open MainActivity6.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: cues, empty bar, then MainActivity6
                    // with the task's lower activities closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the countdown cannot fire onFinish after this screen
                // has moved back to MainActivity5; the spoken name is the earlier exercise's.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_6.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }   
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest: the countdown is stopped and MainActivity6 opens at once,
                // announced with the next exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // The interstitial is loaded now but shown only from the exit button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string
                .interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each closed interstitial triggers a new request, so a later show has a fresh ad loaded.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

    }

    /**
     * Restarts the animation and resumes a countdown onStop paused. One the user paused stays
     * paused until continuar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar handler, so it rebuilds the timer from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; it is cancelled here directly rather than waiting
        // for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses and asks
        // through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss, leaving the countdown
                    // paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    // As with the banner, only the monthlyId flag decides whether the interstitial
                    // is shown. Setting isCanceled stops any running countdown at its next tick,
                    // so it cannot fire onFinish and open MainActivity6 on top of the class screen.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this screen is closed, so the class screen opened above remains.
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
     * Each request registers DEVICE_ID as a test device before loading into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();
			mInterstitialAd.loadAd(adRequest);
		
	}

    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
            .build();
        // Load adRequest into AdView
        mBottomBanner.loadAd(adRequest);
        // The listener has empty callbacks, so banner load and close events change nothing.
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
        // Guards against a layout without the banner view, where findViewById would have returned
        // null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused whenever the activity leaves the foreground, matching the resume
        // call above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
