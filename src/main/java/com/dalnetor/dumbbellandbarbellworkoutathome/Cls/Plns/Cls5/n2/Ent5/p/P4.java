/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, counts
 * down 55 seconds on a text view and a rotated progress bar, then optionally whistles and speaks
 * before opening M4. Pausing works by setting isPaused: the next timer tick cancels the timer and
 * keeps the last millisUntilFinished in timeRemaining, and the continue button builds a fresh
 * timer from that value. onStop and onStart reuse this path, simulating a continue click when the
 * screen comes back. Banner and interstitial ads depend on subscription flags read from a private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set once in onCreate. It sets the first timer's length and is
     * also the divisor that scales progress, so resumed timers keep the same scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Every onTick polls these two flags, and either one makes the running timer cancel itself on
     * its next tick. isCanceled is set only when leaving the screen (arrows or exit dialog) and is
     * cleared again by the continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes automatically; a
     * user-paused timer stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences that hold
     * the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so ads are shown until a subscription flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(final String keyItemToGet){
        return getPreferenceObject().getBoolean(keyItemToGet, false);
    }

    public void saveSubscribeItemValueToPref(final String keyItemToSave, final boolean value){
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(keyItemToSave, value).commit();
    }



    String ejercicio0Name ;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif ;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);




        // The info dialog only sets isPaused, so the timer stops on its next tick and stays
        // stopped until the continue button is pressed.
        final ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // custom dialog
                new DialogInfoClases5Nivel2Entreno5(P4.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M3, and ejercicioName is spoken on
        // finishing or stepping forward.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes; on an IOException the view is left without an
        // animation and setup carries on.
        try {
            byte[] filenameBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(filenameBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView Ejerciciosimageview = findViewById(R.id.ejer4);
        Ejerciciosimageview.setImageResource(R.drawable.ic_ejercicios);
        Ejerciciosimageview.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);



        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Local copies captured by the listener below and passed on as the extras DetailActCls
        // receives.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden (the
        // inner checks set the same GONE state), otherwise an ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // OBTENER DATOS DE PREFERENCIAS COMPARTIDAS

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);
        // Parsed to 55, so the first timer runs 55 * 1000 = 55000 ms with a 100 ms tick interval.
        String time = "55";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs the opposite way on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // STARTING TEXT TO SPEACH
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // REALIZAR UNA CUENTA REGRESIVA Y ACTUALIZAR LA BARRA DE PROGRESO DE CIRCLE CON EL MISMO TIEMPO QUE EL TEMPORIZADOR
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //cancelar cuenta regresiva
                    cancel();
                } else {
                    //actualiza textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //actualiza progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle ("pito") and speech ("voz") settings default to on when never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    //reproducir sonido
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //texto de voz
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so M4 starts without this step behind it.
                Intent localIntent = new Intent(P4.this, M4.class);
                startActivity(localIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon and the back key share this behaviour: they pause the step and
                // ask before leaving.
                new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Share

                //composición de mensaje
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                // Shares the store listing link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                //compartir el intent usando createChooser
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /** ImageButton weiter */
        final ImageView btContinuar = (ImageView) findViewById(R.id.continuar);
        //setOnClickListener
        btContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Resumes the countdown, for example after the pause button, a dialog, or from
                // onStart.
                if (sharedPref.getBoolean("voz", true))
                {//enable Text to speak
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but still divides by duration, so the bar picks up
                // where it stopped: with 30000 ms left it resumes at 30000 / 550 = 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //cancelar cuenta regresiva
                            cancel();
                        } else {
                            //actualiza textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //actualiza progressbar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            //reproducir sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent localIntent = new Intent(P4.this, M4.class);
                        startActivity(localIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /** ImageButton ausfallzeit */
        final ImageView btPausa = (ImageView) findViewById(R.id.pausa);
        //setOnClickListener
        btPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Stops the GIF at once; the timer stops on its next tick when it sees isPaused.
                gifImageView.stopAnimation();

                isPaused = true;

                //Only if enable TTS
                if (sharedPref.getBoolean("voz", true))
                {
                    isPaused = true;
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        /** ImageButton back */
        final ImageView btLeft = (ImageView) findViewById(R.id.left);
        //setOnClickListener
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sets both flags so the current timer cancels itself and does not reach onFinish
                // after the step changes; finish() closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {//enable Text to speak
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }


                Intent localIntent = new Intent(P4.this, M3.class);
                startActivity(localIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** ImageButton forward */
        final ImageView btRight = (ImageView) findViewById(R.id.right);
        //setOnClickListener
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Skips ahead to M4 without waiting for the countdown; unlike onFinish, it plays
                // no whistle and calls finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {//enable Text to speak
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }


                Intent localIntent = new Intent(P4.this, M4.class);
                startActivity(localIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded in advance so an ad can be shown when the user confirms leaving in the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh ad each time one is closed, so one is loading again for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity lifecycle to the banner; the null checks guard calls made before
        // the banner field is set.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the exit dialog; callers keep no reference and use it only for
     * this effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with back or an outside touch leaves the step paused, just as
            // the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);



            /** CLOSE */
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /** SALIR */
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Leaves the workout: finishes this task's matching activities, opens C5N2E5, and
            // shows the interstitial unless the monthly flag is set.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step canceled, so the later onStop does not set resumeOnStart and
                    // a leftover timer cannot fire onFinish.
                    isCanceled = true;
                }
            });

            /** CONTINUAR */

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Only closes the dialog; the countdown stays paused until the continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();



        }

    }
}
