/*
 * Runs a ten-second "get ready" countdown before an exercise, showing its animated GIF, a seconds
 * counter and a progress bar, then opens MainActivity4 when time runs out. The countdown is driven
 * by three fields: every tick checks isPaused and isCanceled and cancels itself when either is
 * set, and while running it records timeRemaining, which the continue button uses to build a fresh
 * timer. Any button that opens another screen or dialog sets isPaused first, so the countdown
 * stays halted until continue is tapped. onStop and onStart pause and later resume it only when it
 * was actually running. Ads appear unless the stored monthly subscription flag is true, and the
 * whistle and spoken cues follow two user preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Name of the private (mode 0) preferences file holding the subscription flags, separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back actions; the next tick sees it and cancels the
     * running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a late tick from the old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop halted a running countdown, so onStart should resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from the private file; a key never written reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked before the layout is inflated so the screen is never built in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        //pause
        ejercicio0Name = getResources().getString(R.string.man_m6_2);

        // Main exercise
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // Asset file name, read from the app's assets folder below and passed on to the detail
        // screen.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        TextView subTitulo = (TextView) findViewById(R.id.titulo);
        subTitulo.setText(ejercicioName);


        //gif cargar
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen keeps working with
        // an empty image view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Muestra imagen de la lista
        ImageView list = findViewById(R.id.ejer4);
        list.setImageResource(R.drawable.ic_ejercicios);
        list.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Muestra imagen de la clase
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_07);

        //Abrir detalle del ejercicio
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true, onStop
        // won't flag a resume, so the user must tap continue on return.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();



        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences; "pito" (whistle) and "voz" (voice)
        // both default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; all timer and progress arithmetic below is scaled from it.
        duration = Integer.parseInt("10");// Time interval in seconds
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped half a turn so the bar's fill runs the opposite way on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ten seconds gives 10000 ms for the first timer.
        final long millis = (duration * 1000);


        //Abrir Dialogo layout cuadro de informacion
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_4.this);
            }

        });


        // Ticks every 100 ms; the shown seconds are truncated, so 9999 ms displays 9.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10, which turns the remaining time into a percentage
                    // of the full length: with duration 10, 7300 ms / 100 = 73, falling from 100
                    // to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Paused or canceled: stop this timer rather than keep updating; continue will
                    // start a new one from timeRemaining.
                    cancel();
                }
            }


            // Plays the whistle, announces the exercise name, empties the bar and opens the
            // exercise screen.
            public void onFinish() {


                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    final String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                // Finishes this activity and all activities below it in the task, so back from the
                // next screen does not return into this workout stack.
                finishAffinity();
            }

        }.start();

        //Abrir Dialogo layout cuadro cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown while the exit dialog is open; dismissing the dialog leaves it
        // paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this) ;
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //Compartir desde el inicio de ejercicios
        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String scr = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, scr);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //--- -- --- Bottones

        //Bottom continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown, and is also triggered programmatically from onStart.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz",true)){
                    final String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any previous timer is canceled first so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behavior as the first timer, but starting from the last
                // recorded remaining time; progress stays relative to the full duration, so
                // resuming at 4000 ms shows 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            final String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //Botom pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the actual stop happens on the timer's next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    final String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }

            }
        });

        //Botom nextLeft
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous screen in the sequence; both flags are set so no stray tick or
        // finish logic runs while leaving.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() rather than finishAffinity() here, so only this screen is closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    final String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }

                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //Botom nextRight
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and jumps straight to the exercise, without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    final String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    //gif -- -- --
    @Override
    protected void onStart() {
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking so a resume happens once; the click also speaks the
        // continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is halted and flagged for resume; one the user already paused stays
     * paused after returning.
     */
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
    // Dialog Salir
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit confirmation and pauses like the close
        // button.
        new DialogCerrarRutina(Pause_4.this) ;
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout: opens the class screen, shows an interstitial unless the monthly
            // flag is true, then closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));

                    // As with the banner, only the monthly flag changes the outcome; the nested
                    // checks lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }


                        }
                    } else
                        mInterstitialAd.show();

                    // Marks the countdown as canceled so a tick arriving before the activity is
                    // gone does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            // Only closes the dialog; the countdown remains paused until continue is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    // Intersticial
    private void requestNewInterstitial() {
        // Requests are built with the DEVICE_ID constant registered as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks are left empty.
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

    //Lifecycle call back

    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner; the null check covers any call arriving before the
        // banner field is assigned in onCreate.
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


}
