/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a progress bar and text, then moves on to
 * M2. The countdown is driven by two shared flags, isPaused and isCanceled. Buttons set them, and
 * the running timer cancels itself on its next tick, while timeRemaining keeps the last ticked
 * value so the continue button can start a fresh timer from there. onStop and onStart use
 * resumeOnStart to pause a running countdown while the screen is hidden and restart it on return.
 * Subscription flags in a private preferences file decide whether ads appear, and voice and
 * whistle cues depend on default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Preferences file holding the subscription flags; it is opened with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView  mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it also scales the progress value in
     * both timers.
     */
    private int duration;

    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every button that stops the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving for M1 or M2 or exiting the routine; together with isPaused it keeps onStop
     * from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, and 0 before the first tick; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so ads show until a flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is set only by flag: the timer stops at its next tick and stays
                // stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno19 dialogoC = new DialogInfoClases6Nivel1Entreno19(P2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView poster = (ImageView) findViewById(R.id.image);
        poster.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous click listener below capture the values for the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc",  des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome: when it is true the banner is hidden without
        // loading, otherwise setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" and "voz" switches, which are always read with true
        // as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as its progress falls.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40000 ms at 100 ms intervals, started at once, so the countdown begins as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                // A pause sets only the flag, so cancelling here is what actually stops the timer;
                // timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
                    int proInt = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms left gives 100 and 30000 ms
                    // gives 75.
                    progressBar.setProgress(proInt);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // On completion it plays the whistle if enabled, speaks this exercise's name if
                // voice is on, then opens M2.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                // Passing 0, 0 removes the transition animation between the screens.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity, so the finished exercise is not left on the back stack.
                finishAffinity();

            }
        }.start();





        ImageView cerrar=(ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stops at its next
                // tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
                    }
        });




        ImageView share =(ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This announces the resume, restarts the GIF and clears both flags before
                // building the new timer; without clearing them first, the new timer's first tick
                // would cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so that only one timer updates the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from the full duration: with 12000 ms left the
                // text shows 12 and the progress is 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the same 400 divisor as the first timer, so progress stays
                            // scaled to the full 40 s rather than to the time that remained at
                            // resume.
                            int proInt = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(proInt);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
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



        ImageView pausa2 = (ImageView)findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is set only by flag; the voice cue plays only when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });



        ImageView atras= (ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // a resume as this activity leaves.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name rather than this exercise's name before opening M1.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });



        ImageView siguiente= (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown the same way as the back arrow, but speaks this
                // exercise's name and opens M2.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });





        // After each close, the listener requests a new ad so one can be loaded before the exit
        // dialog's leave button next shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can only be ready once this network request
        // completes.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when resumeOnStart is false, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume also plays its spoken cue and
            // restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Replaces the default back handling: instead of closing the screen, it shows the exit
        // dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner ad; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });

    }


    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continir = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Dismissing the dialog leaves the countdown paused; the user resumes it with the
            // continue button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends this task's activities, opens Clase6Nivel1Entreno19, and shows the
                    // interstitial only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled= true;
                }
            });

            continir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; the timer is not
                    // restarted here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed, paused and destroyed together
        // with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


}
