/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF from
 * the app assets and a 50-second countdown, then opens the next screen when the countdown ends.
 * onCreate wires every button and starts the first CountDownTimer. The pause, info, share and
 * close actions only set isPaused, and the running timer's next tick then cancels itself, leaving
 * the last value in timeRemaining. The continue button and onStart build a new timer from
 * timeRemaining, while spoken cues, the whistle and the bottom banner ad depend on two separate
 * preference stores.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Test device ID handed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. The first timer multiplies it by 1000 to get milliseconds, and
     * every tick divides by duration * 10 to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file that holds subscription flags, separate from the default
     * preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Every timer tick reads isPaused and isCanceled. Setting either one does not stop the timer
     * at once; the next tick, within 100 ms, calls cancel.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last unpaused tick. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoFase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoFase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause. The countdown halts on its next tick, and the
                // info dialog shows itself from its constructor.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(M12.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_04);

        //Titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies let the anonymous listener below capture the exercise data.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //Equipamiento necesario
        ImageView equipamiento12 = (ImageView) findViewById(R.id.ejer12);
        equipamiento12.setImageResource(R.drawable.ic_tool_8);

        //Ver detalles clase
        LinearLayout more_info = (LinearLayout) findViewById(R.id.info);
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF file name and video ID
                // as extras under fixed keys.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }

        });

        // Default preferences hold the "voz" switch for spoken cues and the "pito" switch for the
        // whistle. Both count as on unless stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the first countdown runs for 50000 ms.
        duration = Integer.parseInt("50");
        //Iniciar anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false. When it is true the banner is
        // hidden, and the biyearly and yearly checks only repeat the same hiding, so neither of
        // those flags alone suppresses the ad.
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

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags before the new timer starts, otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is built from the saved remaining
                // time, so two timers never write to the same views.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 this is ms / 500. For example, 50000 ms gives 100,
                            // 25000 gives 50 and 0 gives 0, while the text shows whole seconds, so
                            // 12345 ms reads as 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here is how a pause or cancel takes effect. timeRemaining
                            // keeps the value from the last unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but this listener only reads it when
                // clicked, after onCreate has finished.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = M12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }
            }
        });

        //Pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = M12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);

                }
                // The countdown stops at its next tick, and the continue button resumes it from
                // timeRemaining.
                isPaused = true;
            }
        });


        //Botones de navegacion
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer at its next tick. isCanceled also stops
                // onStop from scheduling a resume while the screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exName = M12.this.getResources().getString(R.string.pausa);
                    String exNamePractice = ejercicioName;
                    ttsManager.initQueue(exName + exNamePractice);
                }
                // Goes back to P12 with no transition animation and finishes this screen.
                Intent intent_back = new Intent(M12.this, P12.class);
                startActivity(intent_back);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exName = M12.this.getResources().getString(R.string.pausa);
                    String exNamePractice = ejercicioNext;
                    ttsManager.initQueue(exName + exNamePractice);
                }
                // Skips ahead to P13, the same target that onCountdownFinish opens.
                Intent intent_next = new Intent(M12.this, P13.class);
                startActivity(intent_next);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //---INICIO USER BUTTONS---
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it, and the reference is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new M12.DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //---FIN USER BUTTONS---


        //Iniciar progressbar y textview
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite end as progress falls from
        // full to zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Iniciar el objecto de la voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // The first countdown starts at duration * 1000 ms and ticks every 100 ms, using the
            // same tick logic as the continue button's timer.
            public void onTick(long millisUntilFinished) {
                // Update the progress bar and text view

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // A timer that runs down without being paused ends here and hands over to the next
            // screen.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so the resume happens only once. The click reuses
        // the continue logic and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume. A countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown behind it.
        DialogCerrarRutina dialogCerrarRutina = new M12.DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It resets the progress bar, plays the whistle and the
     * spoken next-exercise cue if enabled, then opens P13 and finishes this screen.
     */
    private void onCountdownFinish() {
        // Set the widgets to their final state and move on to the next exercise
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String exName = M12.this.getResources().getString(R.string.pausa);
            String exNamePractice = ejercicioNext;
            ttsManager.initQueue(exName + exNamePractice);

        }
        Intent intent_next = new Intent(M12.this, P13.class);
        startActivity(intent_next);
        overridePendingTransition(0, 0);
        finish();
    }


    //---INICIO BOTTOMBANNER---
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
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
        // These calls pass the activity lifecycle to the banner view and run even when the banner
        // is hidden and no ad was requested.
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
    //---FIN BOTTOMBANNER---

    //---INICIO DIALOG---
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable dialog with no title and a transparent window background.
         * Dismissing it with the close icon or continue only hides it; isPaused stays true, so the
         * countdown stays stopped until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //BUTTON
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so no later tick updates the views. finishAffinity
                    // then closes this activity and the ones below it in the task before C4N3E5 is
                    // started.
                    isCanceled = true;
                    M12.this.finishAffinity();
                    Intent intent = new Intent(M12.this.getApplicationContext(), C4N3E5.class);
                    startActivity(intent);

                }
            });

            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.show();
        }

    }
    //---FIN DIALOG---

}
