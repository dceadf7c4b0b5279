/*
 * Runs one timed step of a workout screen: it shows an exercise title and an asset GIF, counts
 * down ten seconds on a text view and progress bar, and then opens M4. The pause, resume, previous
 * and next controls share isPaused, isCanceled and timeRemaining with the countdown, which cancels
 * itself on its next tick once either flag is set; resume builds a new timer from timeRemaining.
 * onStop and onStart pause and resume a running countdown on their own. The bottom banner and the
 * interstitial on exit are shown only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Loaded in onCreate and loaded again each time it closes, so an ad can be ready when the exit
     * dialog's leave button shows it.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * ejercicioName is the exercise on this screen, spoken on finish and on next; ejercicio0Name
     * is spoken when going back to M3.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Each tick reads these flags; setting either one stops the running timer on its next tick
     * rather than at once.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Last remaining time seen by a tick in milliseconds; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, so that onStart resumes it once
     * and then clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM) {
        SharedPreferences pref = this.getPreferenceObject();
        return pref.getBoolean(SUBSCRIBE_ITEM, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_ITEM, value);
        editor.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Opening the info dialog freezes the GIF and flags a pause, so the countdown stops and
        // waits for the resume button.
        ImageView buttonInfocls = (ImageView) findViewById(R.id.buttonInfoClases) ;
        buttonInfocls.setOnClickListener(new View.OnClickListener() {

            public void onClick(View p3)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno3 infoClases4Nivel1Entreno3 = new DialogInfoClases4Nivel1Entreno3(P4.this);
            }
        });
        // ejercicio0Name uses z78 while this screen's exercise is z01; the two names are spoken
        // for back and next navigation.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        final TextView ejercicioNameTxT = (TextView) findViewById(R.id.titulo);
        ejercicioNameTxT.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the assets folder; if opening fails the exception
        // is ignored and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);//set from drawable
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        // Effectively final local copies, so the anonymous click listener below can capture them.
        String titulo = ejercicioName;
        String desc   = ejercicioDesc;
        String gif    = ejercicioGif;
        String video  = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again, and setUpBottomBanner runs only when the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{setUpBottomBanner();}

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences; "pito" (whistle) and "voz" (voice)
        // both count as on when not stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "10";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a circle makes it drain from the opposite side as progress drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Speech is started here so that later initQueue calls in the timer and the button
        // handlers have an initialized manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The timer is created with duration * 1000 ms in total and a 100 ms interval, and is
        // started at once.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag, so the timer cancels itself here on the first tick
                // after the pause.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division rounds down, so 9,999 ms remaining shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10,000 ms gives 100, 5,000 ms gives 50
                    // and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // When the countdown ends, the whistle and spoken name each follow their setting, the
            // bar is emptied, and M4 opens with no transition; finishAffinity then closes this
            // activity along with the ones below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent h = new Intent(P4.this, M4.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonc = (ImageView) findViewById(R.id.buttonClose) ;
        buttonc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p3)
            {
                DialogCerrarRutina Agradecimiento=new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resume always builds a new timer from timeRemaining, since a timer that cancelled itself
        // cannot be continued; any current timer is cancelled first so two never run together.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // The remaining time is copied before the new timer replaces the old one.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so a resumed run
                            // carries on from the same point on the bar, not from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent h = new Intent(P4.this, M4.class);
                        startActivity(h);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause stops the GIF and sets the flag that the timer acts on at its next tick;
        // timeRemaining keeps the time left for a later resume.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags stops the timer before leaving; finish closes only this activity,
        // unlike finishAffinity at the end of the countdown.
        ImageView cambiarleft = (ImageView) findViewById(R.id.left);
        cambiarleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent h = new Intent(P4.this, M3.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next skips the rest of the countdown and opens M4 just as the finish does, but without
        // the whistle and with a plain finish.
        ImageView cambiarright = (ImageView) findViewById(R.id.right);
        cambiarright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent h = new Intent(P4.this, M4.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so the next exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    /**
     * The GIF restarts on every start; a countdown interrupted by onStop resumes through the
     * resume button's click handler, which also speaks the resume phrase when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume; one the
        // user paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly: it opens the exit dialog and pauses the countdown and GIF.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina Agradecimiento=new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Method to setup bottom banner ads. AdMob test devices are added.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a request with DEVICE_ID as a test device, loads it into the banner and sets a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
     * Pause, resume and destroy are passed on to the banner, which is null-checked before each
     * call.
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

    /**
     * Dialog to close the exercise
     */
    private class DialogCerrarRutina {
        /**
         * Building the dialog also shows it, so a caller only has to construct the object; the
         * close icon and the continue button just dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog's own layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView
                    buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button
                    buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir),
                    buttonNo    = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving clears the task with finishAffinity and opens C4N1E3; the interstitial is
            // shown only when the monthly flag is false, and the nested checks inside that branch
            // do nothing.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E3.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{mInterstitialAd.show();}
                    // Marks the countdown as cancelled, so any tick still to come stops the timer.
                    isCanceled = true;

                }
            });
            buttonNo .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each load sends a new request that marks DEVICE_ID as a test device, the same way the banner
     * is set up.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



}
