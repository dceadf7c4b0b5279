/*
 * Runs a ten-second "get ready" countdown before the next exercise of a workout sequence, showing
 * that exercise's title and looping GIF while a text label and a reversed progress bar count down.
 * When the timer ends it can whistle and speak the exercise name, depending on the default
 * preferences "pito" and "voz", then opens MainActivity5 and clears the task's earlier screens.
 * The isPaused and isCanceled flags are shared by the click handlers and the timer: each tick
 * checks them and the timer cancels itself, while the continue button builds a fresh timer from
 * timeRemaining. onStop pauses a running countdown and sets resumeOnStart, so onStart resumes it
 * by clicking the continue button. A banner ad loads unless one of three subscription flags in the
 * "MyPrfDB" preferences file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private GifImageView gifImageView;

    private ProgressBar progressbar2;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    String ejercicio0Name;


    private TTSManager ttsManager = null;




    private TextView timerTextView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by any control that halts the countdown; the running timer sees it on its next tick and
     * cancels itself, and onStop uses it to tell a user pause from a running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or the workout is quit, so a pending
     * tick stops the timer and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by onTick; the continue button restarts the countdown from
     * this value, and it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so an unknown subscription state counts as not
     * subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }






    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // The previous exercise's name, spoken only when the left button goes back; ejercicioName
        // is spoken on finish and by the right button.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
        ejercicioGif = "man_m7_7.gif";
        ejercicioVideo = "bvKir2bya_U";

        // These final locals are the values the info listener sends as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loading asset
        try {
            // If the asset can't be opened or read, the IOException is ignored and the screen
            // shows without an animation.
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);


        // Opening the details pauses the countdown; because isPaused is already true when onStop
        // runs, no resume is armed, and on return the timer waits for the continue button.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        //AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags is enough to hide the banner without
        // requesting an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = Integer.parseInt("10");


        progressbar2 = findViewById(R.id.progressBar);
        // Rotating the bar makes it drain from the opposite side as the progress value falls.
        progressbar2.setRotation(180);


        timerTextView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds × 1000 gives a 10000 ms countdown.
        long  millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses the countdown and opens the info dialog; the dialog object is not
                // kept.
                DialogInfoGiantSet AlertDialog = new DialogInfoGiantSet(Pause_5.this);

            }
        });



        // Ticks every 100 ms. A pause or cancel takes effect on the next tick, not at the moment
        // of the click.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                }

                else{
                    // Integer division truncates, so 9999 ms shows "9" and anything under 1000 ms
                    // shows "0".
                    timerTextView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10000 ms gives 100 and 4500 ms gives
                    // 45, so the bar shows the percent of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressbar2.setProgress(progress);
                    timeRemaining = millisUntilFinished;

            }
        }
            @Override
            public void onFinish() {

                // Both sound preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressbar2.setProgress(0);
                Intent intent = new Intent(Pause_5.this,
                        MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so Back from MainActivity5 does not return to this countdown.
                finishAffinity();
            }
        }.start();





        final ImageView imageCerrar = findViewById(R.id.buttonClose);

        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Pause_5.DialogCerrarRutina alertDialog = new Pause_5.DialogCerrarRutina(Pause_5.this);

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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewContinuar = findViewById(R.id.continuar);

        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text_s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_s);
                }

                    // Clearing both flags lets the new timer's ticks update the views again.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long remainingTime = timeRemaining;

                    // The old timer is cancelled first so only one timer writes to the label, the
                    // bar and timeRemaining. For example, after a pause at 6300 ms the new timer
                    // starts from 6300 and the bar resumes at 63.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Its onFinish repeats the original timer's finish steps: whistle and voice
                    // per preference, then MainActivity5 with finishAffinity.
                    countDownTimer = new CountDownTimer(remainingTime, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled){
                                cancel();
                            }

                            else{
                                timerTextView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressbar2.setProgress(progress);
                                timeRemaining = millisUntilFinished;

                            }
                        }

                        @Override
                        public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }


                            progressbar2.setProgress(0);
                            Intent intent = new Intent(Pause_5.this,
                                    MainActivity5.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick and
                // timeRemaining keeps the value for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_s);
                }
            }
        }

        );

        ImageView left = findViewById(R.id.left);
        ImageView right = findViewById(R.id.right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop won't arm a resume.
                // finish() closes only this screen, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown. It goes to the same MainActivity5 as onFinish, but with
        // no whistle and with finish() instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
}


    @Override
    protected void onStart() {
        super.onStart();

        // The gif animation is started/stopped manually with the activity lifecycle
        gifImageView.startAnimation();
        // Resumes through the continue button's listener, so the resumed countdown also speaks the
        // "continue" prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is armed only if the countdown was running. If the user had paused or was
        // leaving, it stays as it is. For example, going to the home screen mid-countdown arms a
        // resume, but doing so after tapping pause does not.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }





    /**
     * Builds and shows the quit-confirmation dialog in its constructor, so callers only create it
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the close and continue buttons; the
            // countdown stays paused until the continue button on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the screen as canceled stops any timer that is still ticking and
                    // keeps onStop from arming a resume before this screen is replaced by
                    // Clase13ActivityEntreno4.
                    isCanceled = true;

                    finish();


                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));


                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the quit confirmation and a countdown pause, so this screen is never
        // closed by Back alone.
        final Pause_5.DialogCerrarRutina alertDialog = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as an AdMob test device.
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
        // The null checks cover a layout without the banner view. resume, pause and destroy
        // forward the activity lifecycle to the AdView, as AdMob expects.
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
