/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and animated
 * GIF, the seconds left and a progress bar. A CountDownTimer ticking every 100 ms updates the
 * screen only while the shared isPaused and isCanceled flags are both false. Setting either flag
 * makes the running timer cancel itself on its next tick, and the continue button builds a new
 * timer from timeRemaining. When a countdown finishes it may whistle and speak the exercise name,
 * depending on stored settings, then opens MainActivity3 and finishes the affinity. onStop and
 * onStart pause and resume a running countdown through resumeOnStart, and a banner ad is loaded
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Spoken when the left arrow is pressed; onCreate currently sets it from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Read by every onTick. Setting it stops the countdown within one 100 ms tick rather than at
     * once, and every handler that pauses sets it.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left and right arrows and the exit dialog, where this screen is being left;
     * only the continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. Continue restarts from it, so time between
     * that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so a countdown the user paused stays
     * paused after returning.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; the subscription flags live in this file, not in the default
     * preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so the banner is shown until a subscription flag is stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = ( TextView ) findViewById( R.id.titulo );
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory before display. An IOException is
        // swallowed, so a missing asset leaves the view empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies are captured by the info listener below, which opens the detail screen with
        // title, description, GIF asset name and video id.
        final String infoButton = ejercicioName;
        final String descButton = ejercicioDesc;
        final String gifButton = ejercicioGif;
        final String videoButton = ejercicioVideo;

        LinearLayout info = findViewById( R.id.info );
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here lets onStop see isPaused and skip resumeOnStart, so on return the
                // user must press continue to restart the countdown.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", infoButton);
                intent.putExtra("desc", descButton);
                intent.putExtra("gif", gifButton);
                intent.putExtra("video", videoButton);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested yearly and biyearly
        // checks only hide it again. Any other case loads an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both read with
        // true as default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration in seconds feeds the progress formula in both tick handlers, so it must match
        // the timer length.
        int time = Integer.parseInt("60");
        duration = time;

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as int and widened to long.
        long timeInMs = time * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase16 dialogInfoClase16 = new DialogInfoClase16(Pause_3.this);
            }
        });

        // A 100 ms interval keeps the bar moving smoothly; the seconds text changes only every
        // tenth tick.
        countDownTimer = new CountDownTimer(timeInMs, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Divides by duration * 10 to get the percent of the full time left: with
                    // duration 60, l = 45000 gives 45000 / 600 = 75.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // timer is paused or canceled, cancel the current countdown timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finishing ends the rest: optional whistle and spoken exercise name, then the
                // next screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameFacil = ejercicioName;
                    ttsManager.initQueue(ejercicioNameFacil);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Pause_3.DialogCerrarRutina dialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = ( ImageView ) findViewById( R.id.buttonShare );
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent3 = new Intent();
                sendIntent3.setAction(Intent.ACTION_SEND);
                sendIntent3.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent3.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent3,"Share with"));
            }
        });

        ImageView continuar = ( ImageView ) findViewById( R.id.continuar );
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String continueName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueName);
                }

                // Clearing both flags first lets the new timer's ticks run. The old timer is
                // cancelled below.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining holds the value stored by the last tick that ran while unpaused.
                long timeInMs = timeRemaining;

                // If the old timer is still running, it now sees both flags false. Without this
                // cancel it would keep ticking alongside the new one and both would reach
                // onFinish, starting MainActivity3 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer; a change to the tick or finish logic has to be
                // made in both places.
                countDownTimer = new CountDownTimer(timeInMs, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Still divided by the full duration, so the bar continues from the
                            // percentage where it stopped instead of restarting at full.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            // timer is paused or canceled, cancel the current countdown timer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String rep = ejercicioName;
                            ttsManager.initQueue(rep);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(intent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pausa = ( ImageView ) findViewById( R.id.pausa );
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = ( ImageView ) findViewById( R.id.left );
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops ticking and cannot reach onFinish while
                // this screen is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                Pause_3.this.startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // Only this activity is finished, unlike onFinish, which calls finishAffinity.
                Pause_3.this.finish();
            }
        });
        ImageView right = ( ImageView ) findViewById( R.id.right );
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity3, the same target
                // a finished countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                Pause_3.this.finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, may speak the continue word
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is remembered for resume; one already paused or canceled is
        // left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, since the activity is
            // leaving the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of the default back navigation, since super is not
        // called, and pauses the countdown.
        Pause_3.DialogCerrarRutina dialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner (non-static) so its buttons can set the outer isCanceled and call the activity's
     * finish and startActivity. The constructor builds and shows the dialog; callers keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed by back or an outside tap; either way
            // the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = ( ImageView ) dialog.findViewById( R.id.buttonCerrar );
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    // Closing only dismisses; isPaused stays true, so the timer remains stopped.
                    dialog.dismiss();
                }
            });

            Button buttonSalir = ( Button ) dialog.findViewById( R.id.buttonSalir );
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled stops the paused timer from being resumed by onStart,
                    // since onStop sees the flag and leaves resumeOnStart false.
                    isCanceled = true;
                    finish();
                    // Leaves the workout for Clase11ActivityEntreno5 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(),Clase11ActivityEntreno5.class));
                }
            });
            Button buttonContinuar = ( Button ) dialog.findViewById( R.id.buttonContinuar );
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    // Same as the close button: dismissing does not resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a failed or closed ad changes nothing on screen.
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
    public void onResume(){
        super.onResume();
        // The banner view is forwarded the activity's lifecycle. It is assigned in onCreate even
        // when hidden for subscribers, so the null check guards only early calls.
        if(mBottomBanner!=null){
            mBottomBanner.resume(); } }
    @Override
    public void onPause(){
        super.onPause();
        // Pausing the banner alongside the activity matches the resume call in onResume.
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }
    /**
     * Releasing the banner here ends its work when the activity is destroyed, whether by leaving,
     * exiting or finishAffinity.
     */
    @Override public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }
}
