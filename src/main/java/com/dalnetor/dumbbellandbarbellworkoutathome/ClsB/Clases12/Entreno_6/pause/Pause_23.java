/*
 * Runs a 60-second rest countdown before the exercise loaded from R.string.barra_m3_22, showing
 * its title, its animated GIF from assets and a shrinking progress bar. The flags isPaused and
 * isCanceled are the only way the UI stops the timer: every button sets them, and the timer checks
 * them on each tick and cancels itself. Each tick stores the remaining time in timeRemaining, and
 * the continue button builds a new timer from that value. When the countdown ends, or the right
 * arrow is tapped, MainActivity23 opens; the left arrow opens MainActivity22. A bottom banner ad
 * is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the progress and millisecond values below are derived from it.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Shared by all click handlers, both timers and onStop; when set, the timer cancels itself on
     * its next tick instead of being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (arrows or the close dialog's exit), so onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by onTick; the continue button restarts from here, so a pause
     * loses at most the time since the latest tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a timer the user
     * paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left arrow is tapped; in this class it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;


    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSubscribeValue) {
        return getPreferenceObject().getBoolean(itemSubscribeValue, false);
    }
    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemSubscribeValue, boolean value) {
        getPreferenceEditObject().putBoolean(itemSubscribeValue, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation does not recreate the activity and restart the countdown
        // from 60.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource, so the left and right arrows announce the same
        // exercise name.
        ejercicio0Name = getResources().getString(R.string.barra_m3_22);
        ejercicioName = getResources().getString(R.string.barra_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_22);
        ejercicioGif = "barra_m3_22.gif";
        ejercicioVideo = "KAyAw02knWM";

        final TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // On an IOException the GIF view is simply left empty; the countdown and buttons still
        // work.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer23);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String titu =ejercicioName;
        final String des =ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the exercise's title, description,
        // GIF file and video id. isPaused stays true on return, so onStop does not schedule a
        // resume and the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_23.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });


        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // set the same visibility again); otherwise an ad is requested, whatever the other two
        // flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Get shared preferences; the duration is fixed.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds and read from no setting. millisInFuture becomes
        // 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as it empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Get Text to Speech ready.
        ttsManager = new TTSManager();
        // Set up before the timer starts because onFinish and the buttons may queue speech through
        // it.
        ttsManager.init(this);

        //CountDownTimer duration in milliseconds.
        long millisInFuture = duration * 1000;

        final ImageView buttonClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before constructing the info dialog; the dialog reference is not
        // kept.
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClase9Entreno13 cdd = new DialogInfoClase9Entreno13(Pause_23.this);
            }
        });

        // With duration 60 the timer is given 60000 ms and 100 as its second argument; its
        // callbacks read the shared flags and write timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            public void onTick(long millisUntilFinished) {

                // End the timer immediately if paused or canceled.
                if(isPaused || isCanceled){
                    // Pausing never touches the timer object directly; the first tick after
                    // isPaused or isCanceled is set stops it here.
                    cancel();
                }else{
                    // Integer division shows whole seconds left, e.g. 59999 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Calculate progress.
                    int i = (int)(millisUntilFinished / (duration * 10) );

                    //Update the Progress bar.
                    progressBar.setProgress(i);

                    //Save time remaining.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer, i.e. the full rest elapsed without a
            // pause, arrow tap or exit.
            public void onFinish() {
                //If enabled play ending whistle sound.
                boolean pito = sharedPref.getBoolean("pito", true);
                // Both the "pito" whistle and "voz" speech settings default to true when never
                // saved.
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //If enabled play TTS.
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if(voiceEnabled){
                    String readthis = ejercicioName;
                    ttsManager.initQueue(readthis);
                }

                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_23.this, MainActivity23.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // sharing its affinity, so back from MainActivity23 does not return to this rest
                // or earlier screens.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the countdown and asks whether to leave the routine; dismissing that dialog
        // leaves the timer paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown before opening the system share chooser with the app's store link
        // as plain text.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes from the saved time: speaks the resume phrase if voice is on, restarts the GIF,
        // clears both flags and starts a fresh timer of timeRemaining ms.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if(voiceEnabled) {
                    String readthis = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readthis);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // The flags must be cleared before the new timer starts, or its first tick would
                // see isPaused and cancel it at once.
                isCanceled = false;

                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any still-running timer so two timers never tick together when
                    // continue is tapped while the countdown is not paused.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's callbacks, so a change to either onTick or onFinish
                // has to be made in both. Progress still divides by the full duration, so resuming
                // at 30000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {


                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Calculate progress.
                            int i = (int)(millisUntilFinished / (duration * 10) );
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                        if(voiceEnabled){
                            String readthis = ejercicioName;
                            ttsManager.initQueue(readthis);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_23.this, MainActivity23.class);
                        Pause_23.this.startActivity(myIntent);
                        Pause_23.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only raises isPaused; the running timer cancels on its next tick and timeRemaining keeps
        // the last stored value for continue.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if(voiceEnabled) {
                    String readthis = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readthis);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so the running timer stops on its next tick and onStop does not schedule
        // a resume, then opens MainActivity22 and finishes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar temporizador.
                isPaused = true;
                isCanceled = true;

                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if(voiceEnabled){
                    String readthis = ejercicio0Name;
                    ttsManager.initQueue(readthis);
                }
                Intent myIntent = new Intent(Pause_23.this, MainActivity22.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Same as the left arrow but opens MainActivity23 at once, skipping the rest of the
        // countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parar temporizador.
                isPaused = true;
                isCanceled = true;

                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if(voiceEnabled){
                    String readthis = ejercicioName;
                    ttsManager.initQueue(readthis);
                }
                Intent myIntent = new Intent(Pause_23.this, MainActivity23.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        // onStart also runs on first launch, but resumeOnStart is still false then, so no second
        // timer is created.
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also speaks the resume phrase when voice
            // is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown (neither flag set) is paused and marked for resume; the timer
        // is cancelled directly because the activity may stay stopped longer than a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device; the listener's callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's lifecycle to the AdView; the null checks cover a layout without
        // the banner view.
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
     * Builds and shows the leave-routine dialog entirely in its constructor; callers only
     * construct it and set isPaused themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, all leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes and the routine's Clase12ActivityEntreno6 screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));
                }
            });
            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }// End of Class
}
