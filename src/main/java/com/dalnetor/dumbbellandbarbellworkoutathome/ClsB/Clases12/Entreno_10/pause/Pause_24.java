/*
 * Runs a 60-second "get ready" countdown before an exercise, showing the exercise name, its GIF
 * from assets and a shrinking progress bar, then opening MainActivity24 when time runs out. The
 * countdown is stopped through the shared flags isPaused and isCanceled, which every tick checks,
 * so a button only sets a flag and the running timer cancels itself on its next tick. Resuming
 * builds a fresh timer from timeRemaining, the last value a tick recorded. onStop and onStart use
 * resumeOnStart to halt a running countdown when the screen is hidden and restart it on return. A
 * banner ad loads unless the monthly subscription flag in the "MyPrfDB" preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches; both
     * default to true when absent. This is a different store from PREF_FILE, which holds the
     * subscription flags.
     */
    private android.content.SharedPreferences SharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown. A running timer stops within one 100 ms
     * tick, not at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop will not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Starting length for the timer built by the "continuar" button; each tick of a running timer
     * updates it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource; the back button speaks ejercicio0Name and the
        // finish and next paths speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be read, the exception is swallowed and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer24);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_09);

        // Final locals hold the values at this point for the listener below, which copies them
        // into the detail screen's extras.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Open the exercise detail screen
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens. Because isPaused is
                // already true when onStop runs, no automatic resume is arranged, so on return the
                // user must press "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentVideo = new Intent(Pause_24.this, DetailActCls.class);
                intentVideo.putExtra("titulo", titulo0);
                intentVideo.putExtra("desc", desc);
                intentVideo.putExtra("gif", gif);
                intentVideo.putExtra("video", video);
                Pause_24.this.startActivity(intentVideo);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome: when it is true the banner is hidden, and the
        // nested checks only hide it again; otherwise the ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        SharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest lasts 60 seconds, so durationMs below is 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //must set the rotation angle to 180, otherwise the progressBar will progress as counter-clock wise.
        progressBar.setRotation(180);
        textView=(TextView) findViewById(R.id.timer);

        //init ttsManager to speak
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMs = duration * 1000;

        ImageView infoB = (ImageView) findViewById(R.id.buttonInfoClases);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused before the info dialog is built, so time does not run while
                // it is read.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2 = new DialogInfoClase9Entreno2(Pause_24.this) ;
            }
        });

        // Ticks every 100 ms, which sets how quickly a flag change takes effect.
        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are polled here instead of the timer being cancelled at each call
                // site. Any path that sets isPaused or isCanceled stops this timer on its next
                // tick.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Whole seconds are shown, rounded down; for example 59999 ms displays "59".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 = 600, so the value runs from 100 at 60000 ms through
                    // 50 at 30000 ms down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so a later resume continues from the last shown value.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Cues the exercise with a whistle and/or its spoken name, then moves on to it.
            public void onFinish() {

                if(SharedPref.getBoolean("pito", true)) {
                    //ringtone for 'get ready' act
                    SoundPool.playWhistle(getApplicationContext());

                }
                if(SharedPref.getBoolean("voz", true)) {
                    //tts after ringtone finished
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intentConfirma = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intentConfirma);
                overridePendingTransition(0,0);



                // Closes this activity and those below it in the task, so going back from
                // MainActivity24 does not return to this countdown.
                finishAffinity();
            }
        }.start();




        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button shows the confirmation dialog and pauses the countdown while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing also pauses, so the countdown does not run out while the share chooser
                // is shown.
                gifImageView.stopAnimation();
                isPaused = true;

                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String texto = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,texto);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown, announcing it first when spoken cues are on.
                if(SharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its ticks check them
                // and would otherwise cancel it immediately.
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // The old timer is cancelled explicitly so that two timers never tick at once,
                // even if the old one had not yet seen the pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration is still 60, so the bar resumes where it stopped; for
                            // example 30000 ms remaining gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(SharedPref.getBoolean("pito", true)) {
                            //ringtone for 'get ready' act
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (SharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Same end-of-rest path as the first timer's onFinish: reset the bar, open
                        // MainActivity24 and close the task's stack.
                        progressBar.setProgress(0);
                        Intent intentConfirma = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intentConfirma);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // leaving timeRemaining at the last recorded value.
                gifImageView.stopAnimation();
                isPaused = true;
                if(SharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView backEjer = (ImageView)findViewById(R.id.left);
        backEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops and onStop does not schedule a resume
                // for this screen, which is being left.
                isPaused = true;
                isCanceled = true;
                if(SharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity23. Only this activity is finished here, unlike the
                // finishAffinity used when the countdown ends.
                Intent intentConfirma = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intentConfirma);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView nextEjer = (ImageView)findViewById(R.id.right);
        nextEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity24, with the
                // same flag handling as the back button.
                isPaused = true;
                isCanceled = true;
                if(SharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intentConfirma = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intentConfirma);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }



    /**
     * Restarts the GIF every time the screen becomes visible. If onStop interrupted a running
     * countdown, a simulated tap on "continuar" rebuilds the timer from timeRemaining, which also
     * speaks the resume phrase when spoken cues are on.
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

    /**
     * Acts only when the countdown was actually running. A countdown the user had paused stays
     * paused after returning, while one that was running resumes in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flag, since no further tick should fire
            // while the screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }



    /**
     * Back does not call super. Instead it asks for confirmation through the same dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a "close routine" dialog from its constructor. Both the close icon and
     * "continuar" only dismiss it and leave the countdown paused; only "salir" leaves the routine.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context){


            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside the dialog dismisses it the same way as
            // the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps onStop from arranging a resume. The activity finishes and
                    // the routine's overview screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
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



    // Admob Banner Ad
    private AdView mBottomBanner;


    /**
     * Loads the bottom banner with a request that names DEVICE_ID as a test device. Both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // My Test Device
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the key was never stored, so a user with no saved purchase is treated as
     * not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this method and getPreferenceEditObject open the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's lifecycle. The null check
        // guards the case where findViewById found no view with that id.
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
