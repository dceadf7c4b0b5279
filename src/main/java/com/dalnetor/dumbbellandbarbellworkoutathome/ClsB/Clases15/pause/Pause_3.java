/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * asset GIF, counts down with a text timer and a reversed progress bar, then opens MainActivity3.
 * Pausing works through the shared isPaused and isCanceled flags: handlers set them, and the
 * running CountDownTimer cancels itself on its next tick. The continue button then builds a fresh
 * timer from the last recorded timeRemaining, and onStop and onStart reuse that path to pause and
 * resume while the screen is out of view. Whistle and voice cues follow flags in the default
 * preferences, while subscription flags in a separate file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {


    /**
     * Set once in onCreate; ejercicioName is shown as the title, passed to the detail screen and
     * spoken when the countdown ends or the user skips ahead.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Holds the subscription flags and is kept apart from the default preferences, which store the
     * whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";

        final TextView titulo  =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory for GifImageView; if the read fails, the
            // exception is swallowed, the view stays without animation and setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        final ImageView icon = findViewById(R.id.ejer3);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.
                getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView i  =  findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_b_15);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the detail screen lets the timer cancel itself on its
                // next tick; since isPaused is already true, onStop will not mark it for
                // auto-resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Pro
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner; an ad is requested only when
        // none of them is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        final TextView textPause  =  findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The "pito" and "voz" flags read from here default to true when absent, so sound and
        // voice are on until turned off.
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);


        // Rest length in seconds, which also scales the progress value in every onTick.
        duration = Integer.parseInt("60");
        progressBar  =  findViewById(R.id.progressBar);
        // Turned 180 degrees so the shrinking progress value drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as an int and widened to long.
        long milisInFuture = duration * 1000;



        ImageView ic_info = findViewById(R.id.buttonInfoClases);
        ic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_3.this);
            }
        });





        // Ticks every 100 ms, so a pause set by any handler takes effect within about one
        // interval.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {
            @Override
            public void onFinish() {

                // Si el bool esta activo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                // Cleared explicitly because the last tick can arrive before zero and leave the
                // bar slightly filled.
                progressBar.setProgress(0);

                Intent intent= new Intent(Pause_3.this, MainActivity3.class);

                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this screen along with earlier ones in the task that share
                // its affinity, so back from MainActivity3 does not return to this rest screen.
                finishAffinity();


                }


            @Override
            public void onTick(long millisUntilFinished) {
                // Handlers never cancel the timer themselves; they only set a flag, and the timer
                // cancels itself here, leaving timeRemaining at the value from the last running
                // tick.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59999 ms shows as "59".
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 45000 ms gives
                    // 75 and 599 ms gives 0.
                    int yy = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(yy);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
        }.start();




        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the dialog's exit button leaves; its X and continue buttons just dismiss
                // it, so the countdown stays paused until the continue control is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume cue is spoken here, so it also plays when onStart triggers this click
                // programmatically.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Snapshot of the last running tick, for example 42300 ms if paused then; the new
                // timer runs only for that remainder.
                long timeRemainingMilis = timeRemaining;

                // Cancelling first keeps two timers from running at once, which would fire
                // onFinish twice and open MainActivity3 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat those of the first timer, so a change to either must be
                // made in both to keep them in step.
                countDownTimer = new CountDownTimer(timeRemainingMilis, 100) {

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);

                        Intent intent= new Intent(Pause_3.this, MainActivity3.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();



                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));

                            // duration is still 60, so the bar stays scaled to the full minute:
                            // 30000 ms left shows 50, not 100.
                            int yy = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(yy);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                }.start();


            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is left to stop itself on its next tick; the voice cue only confirms
                // the pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                // isCanceled as well as isPaused ensures the timer stops and never reaches
                // onFinish, which would otherwise open MainActivity3 after the user has moved on.
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {

                        // ejercicio0Name comes from the same string resource as ejercicioName in
                        // onCreate.
                        String text2 = ejercicio0Name;
                        ttsManager.initQueue(text2);
                    }

                Intent intent= new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish rather than finishAffinity closes only this screen, leaving earlier
                // activities in place.
                finish();
                      }
        });


        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;


                    if (sharedPref.getBoolean("voz", true)) {

                        String text2 = ejercicioName;
                        ttsManager.initQueue(text2);
                    }



                Intent intent= new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();


            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to view, including the first start right after onCreate.
        gifImageView.startAnimation();

        // Set only by onStop when the timer was running; clicking continue reuses its restart
        // logic, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, since no further tick should run while the screen is
            // hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }
    /**
     * super is not called, so back never leaves directly; it opens the confirmation dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {



    new DialogCerrarRutina(Pause_3.this);
    gifImageView.stopAnimation();
    isPaused = true;

}

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks take no action.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner view, guarded in case the view lookup
        // returned null.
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
     * Being an inner class lets its listeners set isCanceled and finish the activity; creating one
     * shows the dialog at once, and no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog just like its X button,
            // with the countdown left paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as canceled so a leftover tick stops it, rather than letting
                    // onFinish open MainActivity3 after the user exits.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),ClaseB_15Activity.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Written by the click handlers and lifecycle methods and read on every tick; the timer stops
     * itself when this flag or isCanceled is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last running tick, and 0 until the first tick, so pressing continue
     * before any tick starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Bridges onStop and onStart so a countdown interrupted by leaving the screen restarts once,
     * then the flag is cleared.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

}
