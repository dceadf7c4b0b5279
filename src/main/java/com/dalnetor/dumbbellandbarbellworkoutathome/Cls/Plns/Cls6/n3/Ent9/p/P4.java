package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen for one exercise. It shows the exercise GIF and a 50-second countdown, then
 * moves on to M4. Pausing, leaving or opening another screen stops the countdown through the
 * isPaused and isCanceled flags.
 */
public class P4 extends AppCompatActivity {

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;  private ProgressBar progressBar;
    private SharedPreferences sharedPref;  private int duration;  private TextView textView;
    /**
     * Every timer tick reads these flags. timeRemaining holds the last tick's value, so Continue
     * can restart from that point.
     */
    private boolean isPaused = false;private boolean isCanceled = false; private long timeRemaining = 0;
    private CountDownTimer countDownTimer; private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Subscription flags live in this file, not in the default
        // preferences read by the timer.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio );
        ImageView btnInfoCls = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(P4.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // Thumbnail slots 11 to 15 are hidden on this screen.
        ejer11 = (ImageView)findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);


        byte[] gifBytes = null;



        // If the asset can't be read, the screen stays without animation and the countdown still
        // runs.
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }




        ImageView ejercicioView = (ImageView) findViewById(R.id.ejer4);
        ejercicioView.setImageResource(R.drawable.ic_ejercicios);
        ejercicioView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies are what the click listener below captures into the detail screen's
        // extras.
        final String titulok=ejercicioName;
        final  String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulok);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three plans hides the banner. Only when none is set is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        TextView descanso = (TextView)findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 50 seconds, total is 50 * 1000 = 50000 ms. Ticks arrive every 100 ms.
        duration = Integer.parseInt("50"); long total=duration * 1000;
        // The bar is rotated 180 degrees, so it fills from the opposite end.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        /* ---------- TOP TIMER ----------*/
        countDownTimer = new CountDownTimer(total, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The timer cannot be held, so a pause or cancel ends it on its next tick, up to
                // 100 ms later. Continue later starts a fresh timer from timeRemaining.
                if(!isPaused && !isCanceled) {

                    // Integer division truncates, so 49999 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is measured against the full duration. For example, 25000 / (50 *
                    // 10) = 50, and 50000 ms gives 100.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            @Override
            public void onFinish() {

                // Both the whistle and the voice default to on when the setting has never been
                // saved.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String WhatToSay = ejercicioName;
                    ttsManager.initQueue(WhatToSay);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this,  M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The next screen is started first, then this activity and those below it in the
                // task are finished.
                finishAffinity();

            }
        }.start();



        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the confirm dialog pauses the countdown. Dismissing the dialog leaves it
                // paused until Continue is pressed.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String WhatToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WhatToSay);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused = false; isCanceled = false;
                // The new timer starts from the value saved at the last tick before the pause.
                long remaining=timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar resumes where it
                            // stopped instead of refilling.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String WhatToSay = ejercicioName;
                            ttsManager.initQueue(WhatToSay);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this,  M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String WhatToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(WhatToSay);
                }


            }
        });



        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled stops the running timer, so its onFinish cannot open M4 after
                // this screen is left.
                isPaused = true; isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String WhatToSay = ejercicio0Name;
                    ttsManager.initQueue(WhatToSay);
                }

                Intent intent=new Intent(P4.this,  M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's finishAffinity().
                finish();
            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with the left button, this keeps the countdown from firing a second move to
                // M4.
                isPaused = true;isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String WhatToSay = ejercicioName;
                    ttsManager.initQueue(WhatToSay);
                }

                Intent intent=new Intent(P4.this,  M4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one closes, so a loaded ad is ready for the
        // next show().
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility. It is also stopped in onStop and on every pause
        // action.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It asks for confirmation and pauses the countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, and the countdown stays paused.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCancelar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) d.findViewById(R.id.buttonContinuar);


            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    d.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The task is finished before the new activity starts. startActivity still
                    // works because this activity is only marked finishing at this point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));

                    // Subscribers of any plan get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // This stops the countdown so it cannot open M4 once the routine screen is
                    // shown.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    d.dismiss();
                }
            });

            d.show();
        }
    }

    private void requestNewInterstitial() {
        // The same request setup is used for the interstitial and the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner view is always found in onCreate, even when subscribed. Its lifecycle is
        // forwarded here whether or not an ad was loaded.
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
