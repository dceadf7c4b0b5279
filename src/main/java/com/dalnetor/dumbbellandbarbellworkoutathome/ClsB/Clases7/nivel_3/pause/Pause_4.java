/*
 * Runs a 70-second countdown before the exercise named by R.string.man_m6_13, showing its GIF, a
 * draining progress bar and the seconds left, then opens MainActivity4. A single CountDownTimer
 * ticks every 100 ms, and the shared flags isPaused and isCanceled make it cancel itself on its
 * next tick. timeRemaining lets the continue button start a fresh timer from where the old one
 * stopped. onStop and onStart use resumeOnStart to pause a running countdown while the screen is
 * hidden and resume it on return. Arrow buttons jump to MainActivity3 or MainActivity4, an exit
 * dialog returns to Clase7ActivityNivel_3, and banner and interstitial ads load unless the
 * monthlyId subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {



    //Banner and interstitial ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    //SharedPreference to store subscription value, whether subscribed or not
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE) {
        return getPreferenceObject().getBoolean(SUBSCRIBE, false);
    }
    /**
     * commit() writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String SUBSCRIBE, boolean value) {
        getPreferenceEditObject().putBoolean(SUBSCRIBE, value).commit();
    }


    /**
     * Spoken by the left arrow, which opens MainActivity3.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, passed to DetailActCls and spoken when moving on to MainActivity4.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the animation loaded in onCreate, also passed to DetailActCls along with
     * the video id below.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default preferences holding the "pito" and "voz" keys, both read with a default of true.
     */
    private android.content.SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;


    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arm resumeOnStart for an abandoned
     * countdown.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Countdown length in seconds, also used as the divisor that scales remaining time to
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
        // cannot be read, the view has no animation and the rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }


        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape, filled with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView buttonMen = findViewById(R.id.image);
        buttonMen.setImageResource(R.drawable.clases_b_07);



        // Final copies captured by the info listener below.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        LinearLayout buttoninfo = findViewById(R.id.info);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer cancels on its next tick; onStop then finds isPaused already set and
                // does not arm resumeOnStart, so on return the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        //Google Banner Implement
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides visibility: when it is set the banner is hidden whatever
        // the other two flags hold, otherwise an ad is requested for it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds, so the first timer runs for 70 * 1000 = 70000 ms.
        duration = Integer.parseInt("70");


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);


        // Created before any timer or button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long countDuartion = duration*1000;



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; after the dialog the countdown stays stopped until the continue
                // button is pressed.
                new DialogInfoGiantSet(Pause_4.this);
            }
        });


        // Replaced by a new instance each time the continue button resumes the countdown.
        countDownTimer = new CountDownTimer(countDuartion,100) {
            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and cancels the timer itself. After a pause it stops
                // within one 100 ms tick.
                if (isPaused || isCanceled) {

                    cancel();
                } else {

                    // Integer division truncates, so 69999 ms shows as 69 and the final second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Scales remaining time to 0–100: with duration 70 the divisor is 700, so
                    // 70000 ms gives 100 and 35000 ms gives 50.
                    int millisPerTick = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(millisPerTick);
                    // Updated only while running, so after a pause it still holds the last shown
                    // tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both checks default to true, so whistle and speech play unless the key is stored
                // as false.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }


                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }


                progressBar.setProgress(0);
                // finishAffinity ends this activity and those below it in the task with the same
                // affinity, so back from MainActivity4 does not return to this countdown.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }

        }.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; dismissing it without exiting
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_4.this);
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
                // Plain-text share through the system chooser; the countdown stays paused until
                // continue is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also reached from onStart through performClick, so automatic resumption
                // announces sn_weiter too.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                // Cancelling the old instance keeps a single timer updating the views and reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining: pausing at 41234 ms resumes a 41234 ms timer whose
                // progress continues at 41234 / 700 = 58.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);

                            int millisPerTick = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(millisPerTick);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end steps as the first timer, so whichever finishes opens
                    // MainActivity4.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // timeRemaining keeps its last value for the continue button to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

            }
        });




         ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled also keeps onStop from arming resumeOnStart as this screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent z = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(z);
                overridePendingTransition( 0, 0);
                // Plain finish(), unlike the timer's finishAffinity, so activities below this one
                // stay in the task.
                finish();
            }
        });


        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same MainActivity4 that onFinish
                // would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


        //Show Ads from here on
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so the next exit through the dialog has
        // one loading or loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First request, made once when the screen is created.
        requestNewInterstitial();






    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return; the timer resumes only if onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before performClick so each stop leads to one resumption.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked and cancelled; one already paused or cancelled stays
        // as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows a title-less dialog with a transparent background; creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the two close
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSombs = dialog.findViewById(R.id.buttonSalir);
            final Button buttonClose = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSombs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the class screen; this one is finished below. Setting isCanceled below
                    // keeps the timer from moving on to the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));

                    // As for the banner, only the monthlyId flag decides: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }



                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.show();

        }
    }





    //Load New request for Ads
    private void requestNewInterstitial(){
        // Builds a fresh request each time, tagged with DEVICE_ID, and loads it into the single
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //BottomBanner Ads SetUp
    private void setUpBottomBanner(){
        // Loads one banner request; the listener callbacks below do nothing.
        AdRequest request = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards lifecycle calls so the banner pauses and resumes with the screen and is
        // released when it is destroyed.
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
