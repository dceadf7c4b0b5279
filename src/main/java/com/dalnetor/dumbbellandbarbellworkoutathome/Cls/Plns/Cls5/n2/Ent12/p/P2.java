/*
 * Runs one timed step of a workout screen. It shows a looping GIF from assets and counts down 40
 * seconds on a text view and a progress bar. When the count ends it plays a whistle and speaks a
 * name, each according to the default preferences, then starts M2 and calls finishAffinity. The
 * pause, continue, left, right, close and back controls steer the countdown through two shared
 * flags, isPaused and isCanceled, which each tick reads before cancelling itself; timeRemaining
 * carries the last shown time so continue can build a fresh timer. Subscription flags read from a
 * private preference file decide whether a bottom banner and an exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps its current CountDownTimer in countDownTimer; onStop and onStart pause and
 * resume it across visibility changes through resumeOnStart.
 */
public class P2 extends AppCompatActivity {

    /**
     * Name of the private preference file holding one boolean per subscription id, kept apart from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor cancelled; continue
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it once and a pause chosen
     * by the user survives leaving the screen.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;


    //start preferences for subscribing item
    private SharedPreferences getPreferenceObject() {
        // Looks the file up again on each call, so reads see values written through
        // saveSubscribeItemValueToPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        //here 0 represent MODE_PRIVATE
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        //here 0 represent MODE_PRIVATE
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ItemTitle) {
        // A key that was never saved reads as false, so a user with no stored subscription counts
        // as not subscribed.
        return getPreferenceObject().getBoolean(ItemTitle, false);

    }

    public void saveSubscribeItemValueToPref(String ItemTitle, boolean ItemValue) {
        // commit writes synchronously before returning; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(ItemTitle, ItemValue).commit();
    }

    //end of preferences for subscribing item
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps rotation from recreating the activity and restarting the countdown
        // at 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info_clases =  findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses: the GIF stops here, and the running timer
                // cancels itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P2.this);
            }
        });



        // Spoken by the left control, while ejercicioName is spoken by the right control and when
        // the countdown finishes.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        //region local
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2_subtitulo = findViewById(R.id.ejer2);
        ejer2_subtitulo.setImageResource(R.drawable.ic_ejercicios);
        ejer2_subtitulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener capture these values as extras for
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejer_detalles = findViewById(R.id.info);
        ejer_detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before leaving, so onStop does not mark the timer for automatic
                // resume and the user must press continue on return.
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //region admob mejorado
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // test if ads is removed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // With the monthly flag true the banner is hidden, and the nested checks of the
            // biyearly and yearly flags set the same GONE state; with the monthly flag false,
            // setUpBottomBanner loads an ad whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //user purchase not yet
        else {
            setUpBottomBanner();
        }
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        //initialize the preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //fixed duration of 40 seconds
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds times 1000 gives 40000 ms, counted down in 100 ms ticks.
        final long mills = duration * 1000;
        //create a new CountDownTimer
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, so pausing takes effect at the
                // next tick, within 100 ms, and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing remaining ms by duration*10 maps the count onto 100 down to 0:
                    // 40000/400 = 100 at the start, 20000/400 = 50 halfway, and anything under 400
                    // ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //check for the ring preference
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                //check for the voice preference
                if (sharedPref.getBoolean("voz", true)) {
                    //call out the next exercise
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity; the left and right controls use finish instead.
                finishAffinity();
            }
        }.start();

        //region seleccion
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept; the
                // screen pauses while it is open.
                DialogCerrarRutina exitDialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a fixed store link, the same on every step.
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });




        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its ticks are not
                // cancelled at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value saved by a running tick. An old timer still running
                // is cancelled first, so only one timer counts down.
                final long mills = timeRemaining;
                //create a new CountDownTimer
                if (countDownTimer != null) {
                    // Cancelling the old timer covers a second tap on continue or a timer that was
                    // never paused.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mills, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full 40-second duration, so a resumed
                            // bar carries on where it stopped: 15000 ms left gives 15000/400 = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: whistle and voice depending on
                        // preferences, then M2 and finishAffinity.
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto =  ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops at its next tick, leaving
                // timeRemaining at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //region left_right
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes any running tick cancel, so the
                // countdown cannot reach onFinish and start M2 after this screen has moved on to
                // M1.
                isPaused = true;
                isCanceled = true;
                //check for the voice preference
                if (sharedPref.getBoolean("voz", true)) {
                    //call out the previous exercise
                    String texto =  ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancelling as the left control, so the timer's onFinish cannot start a
                // second M2.
                isPaused = true;
                isCanceled = true;
                //check for the voice preference
                if (sharedPref.getBoolean("voz", true)) {
                    //call out the next exercise
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //initing interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading in onAdClosed keeps a fresh interstitial loading after each one is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Runs on every start, including the first, after onCreate has already started the
        // animation.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so it also speaks the continue phrase
            // when voice is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; after a user pause or a cancel, the screen
        // stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm dialog as the close button and pauses, instead of leaving
        // directly.
        DialogCerrarRutina exitDialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog exit on back buttom and x button
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent window background. Its close
         * and continue buttons only dismiss it, leaving the screen paused until continue is
         * pressed on the main screen.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit calls finishAffinity, starts C5N2E12 from the application context, and
                    // then sets isCanceled so any running tick cancels.
                    finishAffinity();
                    Intent startNewActivity = new Intent(getApplicationContext(), C5N2E12.class);
                    startActivity(startNewActivity);

                    //colocando interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag reads false; when
                        // it reads true no ad is shown, whatever the other flags hold.
                        mInterstitialAd.show();
                    }
                    //fin de interstitial
                    isCanceled = true;

                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }


    }


    private void setUpBottomBanner() {
        // The banner request is built and loaded before the listener is attached, and both
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Passes the lifecycle on to the AdView even when it is hidden for subscribers.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner here pairs with the resume in onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //region interstitial 01
    //Interstitial Ads
    private void requestNewInterstitial() {

        // Each call builds a new request with the test device and loads it into the single
        // InterstitialAd instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
