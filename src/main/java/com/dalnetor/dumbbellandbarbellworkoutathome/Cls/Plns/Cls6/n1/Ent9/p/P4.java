/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF from assets, counts 55 seconds down on a text label and a progress bar, and at zero plays a
 * whistle, speaks the exercise name and moves on to M4. Pausing works through the shared isPaused
 * and isCanceled flags: every countdown checks them on each 100 ms tick and cancels itself.
 * timeRemaining keeps the last ticked value, so the continue button can start a fresh timer from
 * there, and onStop and onStart use resumeOnStart to pause and later resume through that same
 * button. Subscription flags read from a private preference file decide whether the bottom banner
 * and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Exercise data for this step: ejercicio0Name is spoken when going back to M3, ejercicioName
     * when going forward or finishing, and title, description, GIF and video are handed to
     * DetailActCls.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Only ejer11 to ejer15 are looked up, and only to hide them; the other fields stay null.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * When either flag is true, the running countdown cancels itself on its next tick; only
     * continuar clears both.
     */
    private boolean isPaused =false;
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick, used as the start value of a resumed countdown; it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // Constants
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Get the SharedPreferences object for the subscribeItems.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; no reference is kept in a field, so each call looks the file up
        // again.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the editor for the shared preferences.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the boolean value for the given key
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);


        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                // Only constructs the info dialog; the countdown stops because isPaused is set,
                // and it waits for continuar to resume.
                new DialogInfoClases6Nivel1Entreno9(P4.this);


            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, loaded into gifImageView below and also passed to DetailActCls.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejer11= findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from assets into memory; if reading fails, the exception is
            // swallowed and the view shows no animation while the rest of the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        ImageView ejercicios = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels in the red colour, marking this item in the
        // row.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejercicioimagen = (ImageView) findViewById(R.id.image);
        ejercicioimagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoact = findViewById(R.id.info);
        infoact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // biyearly and yearly checks find, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else
        {

            setUpBottomBanner();

        }


        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length is fixed at 55 seconds; sharedPref is read only for the whistle and
        // voice switches.
        String durationStr = "55";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Spin anticlockwise

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 s gives 55000 ms, with ticks arriving every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100ms, 1sec = 1000ms , 60sec= 60000ms

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisRemaining) {
                // Pausing doesn't stop the timer directly; the flag is seen here within about one
                // tick and the timer cancels itself, leaving timeRemaining at the last value
                // written in the else branch.
                if(isPaused|| isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // duration * 10 turns milliseconds into a percentage of the full length: 55000
                    // / 550 = 100 at the start and 27500 / 550 = 50 halfway, while the seconds
                    // label truncates, so 54900 ms shows 54.
                    int progress = (int) (millisRemaining / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining =millisRemaining;
                }

            }
            @Override
            public void onFinish() {

                // Both switches default to on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioname = ejercicioName;
                    ttsManager.initQueue(ejercicioname);
                }

                progressBar.setProgress(0);


                    Intent intent = new Intent(P4.this, M4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, so going back from M4 doesn't return here.
                    finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is never used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent shareInt = new Intent(Intent.ACTION_SEND);
                shareInt.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //pegar link do app
                shareInt.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareInt,"Share with"));

            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioname = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioname);
                }
                // Resumes from timeRemaining: the old timer is cancelled first so two timers never
                // tick at once, then a new one with the same tick and finish logic starts.
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled=false;
                long milLef = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milLef, 100) {

                    @Override
                    public void onTick(long millisRemaining) {
                        if(isPaused|| isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // Same scaling as the first timer, against the full 55 s rather than
                            // the time left, so resuming at 27500 ms still shows 50.
                            int progress = (int) (millisRemaining / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining =millisRemaining;
                        }

                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioname = ejercicioName;
                            ttsManager.initQueue(ejercicioname);
                        }


                        progressBar.setProgress(0);

                            // Same ending as the first timer: whistle and voice if enabled, an
                            // empty bar, then M4 with finishAffinity.
                            Intent intent = new Intent(P4.this, M4.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();


                    }
                }.start();

            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value to resume from.
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioname = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioname);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes a running timer cancel itself, so it can't reach
                // onFinish and start M4 after this screen has moved back to M3.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioname = ejercicio0Name;
                    ttsManager.initQueue(ejercicioname);
                }


                // finish, unlike the timer's finishAffinity, closes only this activity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward speaks the same name as a finished countdown and opens M4
                // without waiting for the timer.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioname = ejercicioName;
                    ttsManager.initQueue(ejercicioname);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts the GIF and resumes a countdown that onStop paused.
        gifImageView.startAnimation();

        // On first launch resumeOnStart is false and the timer from onCreate is already running,
        // so only the animation starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so the restart logic and the
            // spoken resume phrase come from one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user had already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused =true;

    }


    private void requestNewInterstitial() {
        // The test device id marks requests from that device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; its buttons either just
     * close it or end the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contextXml) {


            final Dialog dialog = new Dialog(contextXml);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it; no dismissing path restarts
            // the countdown, which waits for continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes this screen and the ones below it with the same affinity, then opens
                    // the workout's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));

                    // As with the banner, only the monthly flag matters here; when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
                    {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
                        {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }



                    // Marks the countdown canceled, so its next tick cancels it instead of letting
                    // it finish into M4.
                    isCanceled =true;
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
     * Called only when the monthly flag is false; both listener methods just pass through to the
     * defaults.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's lifecycle in step with the activity's: resumed here, paused in
        // onPause and destroyed in onDestroy.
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
