/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets, and a 50-second countdown with a progress bar, then opens M7 when time
 * runs out. The Info, Close, Share and Pause buttons, the lifecycle callbacks and the back key
 * stop the countdown only by setting isPaused or isCanceled; the timer's next tick then cancels
 * itself. Continue builds a fresh timer from timeRemaining, which each tick updates. onStop and
 * onStart use resumeOnStart to auto-resume a countdown that was running when the screen was
 * hidden. The bottom ad banner loads only when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Shows the whole seconds left; each tick rewrites it.
     */
    private TextView textView;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo are sent to DetailActCls, and
     * the name is also spoken when the countdown ends or the exercise is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the user goes back to M6.
     */
    String ejercicio0Name;


    private TTSManager    ttsManager     = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every button that stops the countdown; the running timer checks it on each tick, and
     * only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by Previous, Skip and the dialog's exit button; together with isPaused it tells onStop
     * that no auto-resume is wanted.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, in milliseconds; Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView    gifImageView;
    private AdView          mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file only this app can
     * read.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get a value to preference
    public boolean getSubscribeItemValueFromPref(String index) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(index, false);
    }
    //save a value to preference
    public void saveSubscribeItemValueToPref(String index, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(index, status);
        // commit writes synchronously, so the flag is on disk before the method returns; the
        // success result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DATOS A MANDAR A DETALLES
        ejercicio0Name = getResources().getString(R.string.z66);
        ejercicioName = getResources().getString(R.string.z67);
        ejercicioDesc = getResources().getString(R.string.Desc_z67);
        ejercicioGif = "z67.gif";
        ejercicioVideo = "mW9Pqq1JOgg";
        //FIN DATOS A MANDAR A DETALLES


        TextView textoTitulo =  findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);




        // If the asset can't be opened or read, the IOException is swallowed, the GIF stays blank
        // and the screen works as normal.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(ejercicioGif);
            // Reads the whole GIF into memory, because GifImageView takes its frames from a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        ImageView icono2 = findViewById(R.id.ejer7);
        icono2.setImageResource(R.drawable.ic_ejercicios);
        icono2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icono = findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_22);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout botonInfo = findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here, without cancelling directly, lets the tick stop the timer. On
                // return, onStop has already seen isPaused set, so no auto-resume happens and the
                // user must tap Continue.
                isPaused = true;
                Intent detailActivity = new Intent(P7.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titu);
                detailActivity.putExtra("desc", des);
                detailActivity.putExtra("gif", gifName);
                detailActivity.putExtra("video", videoId);
                P7.this.startActivity(detailActivity);
            }
        });


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(P7.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner stays hidden if any one of the monthly, biyearly or yearly flags is true; the
        // ad is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        TextView tituloPausa = findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. Both the timer length and the progress scale below come
        // from it.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // A half turn flips the bar, so it visibly drains from the opposite side as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds in int arithmetic: 50 * 1000 = 50000 ms.
        long millis = duration * 1000;
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick, at most 100 ms later, cancels the timer.
                // Continue then starts a new timer from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by one hundredth of the full length in ms, giving 0 to 100. With
                    // duration 50 the divisor is 500, so 25000 ms left gives 50 and 50000 ms gives
                    // 100.
                    int progressValuePercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValuePercent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and voice cues play until the
                // user turns them off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String finalT = ejercicioName;
                    ttsManager.initQueue(finalT);
                }
                progressBar.setProgress(0);

                // The next exercise opens with no transition animation, so the sequence looks like
                // one screen.
                Intent actividadNext = new Intent(P7.this, M7.class);
                startActivity(actividadNext);
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task with the same affinity, so
                // back from M7 does not return to a finished exercise.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is created and shown from its constructor; no reference is kept.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,Body);
                // Share also pauses the countdown, so it does not run out while the chooser is
                // open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            // Restarts the countdown from the last remaining time. The voice cue plays first, then
            // the flags are cleared.
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)){
                    String continueS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and writing
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress value is still
                // scaled to the full duration, so after a resume the bar continues from where it
                // stopped rather than refilling.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValuePercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValuePercent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String finalT = ejercicioName;
                            ttsManager.initQueue(finalT);
                        }

                        progressBar.setProgress(0);

                        Intent actividadNext = new Intent(P7.this, M7.class);
                        startActivity(actividadNext);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only stops the GIF and sets the flag; the countdown stops at its next tick and
                // keeps timeRemaining for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausePaused = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausePaused);
                }
            }
        });


        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the timer and stops onStop from arranging a resume
                // while this activity is closing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String back = ejercicio0Name;
                    ttsManager.initQueue(back);
                }

                Intent actividadNext = new Intent(P7.this, M6.class);
                startActivity(actividadNext);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });


        ImageView buttonOmitir = findViewById(R.id.right);
        buttonOmitir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skip jumps straight to M7 without waiting for the countdown; no whistle plays,
                // only the voice cue.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String finalT = ejercicioName;
                    ttsManager.initQueue(finalT);
                }

                Intent actividadNext = new Intent(P7.this, M7.class);
                startActivity(actividadNext);
                overridePendingTransition(0,0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including on first launch, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a Continue tap reuses its restart logic, including the spoken continue
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was still running. It records that a resume is owed, then
        // cancels at once instead of waiting for a tick, because the activity may not get another
        // one before it is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses and asks
        // through the dialog.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It reads and writes the outer activity's flags
     * and starts Cl22Act on exit.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it, with the same result as the
            // close button.
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; the screen stays paused until the
                    // user taps Continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so onStop does not set
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    // Opens Cl22Act from the application context after this activity has been told
                    // to finish.
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Called only from onCreate, and only when no subscription flag is set.
     */
    private void setUpBottomBanner(){
        //for test
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown or
        // the layout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded its lifecycle calls even when it is hidden and no ad was
        // requested.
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
            // Frees the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
