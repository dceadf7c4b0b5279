/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a gif animation read
 * from assets and a 40 second countdown with a progress bar, then opens P4 when the countdown
 * ends. The isPaused and isCanceled flags are shared by every button handler and by both timer
 * instances. Each tick checks them and cancels its own timer instead of drawing, so pausing only
 * sets a flag, and continuing builds a fresh timer from timeRemaining. Left and right jump to P3
 * or P4 and finish this screen, while the close button and the back key open a confirm dialog.
 * onStop and onStart pause a running countdown and then replay the continue click, and the bottom
 * banner is loaded only when the monthly subscription flag is not stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate and used for the title, the detail screen and the spoken
     * cues; ejercicioNext is announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Only ejer11 to ejer15 are looked up, in onCreate, and all five are hidden there.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14, ejer15;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the initial timer length and is the divisor in the
     * progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    // Text to speech for the spoken cues
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both navigation buttons; the next tick of
     * whichever timer is running sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this step, so ticks stop and onStop does not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused; continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Separate from the default preferences, which hold the timer settings "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
        private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for this step.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the gif and setting isPaused makes the running timer cancel itself on
                // its next tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno7(M3.this);

            }
        });


        // The video value is passed unchanged to the detail screen under the "video" key.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);
        // Hides the five extra step images that this layout shares with other steps.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(ImageView.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the exercise gif from assets
        try {
            // Reads the whole gif into memory; on IOException the view stays empty and setup
            // carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copies into final locals so the anonymous click listener below can capture them.
        final String titu;
        titu = ejercicioName;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif ;
        final String v = ejercicioVideo ;

        ImageView eje3 = (ImageView) findViewById(R.id.ejer3);
        eje3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, gif asset name and video value as
                // extras.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // shared pref que usaremos para el timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // time duration
        duration = Integer.parseInt("40");





        // The banner is hidden when the monthly flag is true; the nested biyearly and yearly
        // checks also only hide it, so the outcome depends on the monthly flag alone.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //cuando ya tiene suscripcion porque pago
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(AdView.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(AdView.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        } else {
            // Loads an ad into the banner only for users without the monthly flag.
            setUpBottomBanner(); // set up for bottom banner
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the remaining time; the old timer is cancelled first so two timers
                // never tick at once.
                long millisInFuture = M3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // a percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        M3.this.onCountdownFinish();
                    }
                }.start();
                // Spoken cues default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToSpeech);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only stops the gif and sets the flag; the timer cancels at its next tick and
                // timeRemaining keeps the last value drawn.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToSpeech);
                }

                isPaused = true;
            }
        });

        //para saltar al anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so the tick cancels the timer and onStop does not set
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(txtToSpeech);
                }

                // P3 is the previous step; the zero transition swaps screens without animation,
                // and finish keeps this step off the back stack.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //para saltar al siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(txtToSpeech);
                }
                // Same exit as when the countdown ends, minus the whistle.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog constructor builds and shows the dialog, so the returned reference is
                // not needed.
                DialogCerrarRutina d = new DialogCerrarRutina(M3.this);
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

                // Shares a fixed text link through the system chooser; the timer stays paused
                // until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar makes it drain from the opposite side as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Text to speech initialization
        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue; handlers above only fire after onCreate has
        // returned.
        ttsManager.init(M3.this);
        // The initial countdown duration
        long millisInFuture = duration * 1000;
        // Duration 40 gives 40000 ms with a tick every 100 ms, so the seconds label and bar update
        // ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // A percentage value to set progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Track the remaining time for pause/start
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                M3.this.onCountdownFinish();
            }
        }.start();

        //para el anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Created whether or not the user is subscribed; it is shown only from the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one closes so an ad is ready for a later exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click restarts the timer from timeRemaining and speaks the
            // continue cue again.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user paused stays paused after the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the confirm dialog and pauses the countdown behind
        // it.
        DialogCerrarRutina d = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish: it empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise and opens P4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txtToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(txtToSpeech);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Every banner request adds the DEVICE_ID constant as a test device.
        AdRequest adrequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adrequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Resume the AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause ad view
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Builds the interstitial request with the same test device as the banner.
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm dialog for leaving the routine; building it shows it at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back changes no flags, so the countdown
            // stays paused until continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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

                    // Opens C5N2E7, then shows the interstitial only when the monthly flag is not
                    // true; the nested checks do not affect the outcome.
                    startActivity(new Intent(getApplicationContext(), C5N2E7.class));
                   if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                       if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                           getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                       }
                    } else { mInterstitialAd.show();
                     }


                    // Marks the step cancelled before finishing so a pending tick stops and onStop
                    // does not plan a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown resumes only when the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
