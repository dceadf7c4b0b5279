/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF from assets, and a 35-second countdown with a circular progress bar and a seconds counter.
 * The helper CountDownTimer's tick callback checks the shared isPaused and isCanceled flags and
 * cancels itself when either is set, so pausing, dialogs and navigation work by flipping those
 * flags rather than stopping the timer directly. Resuming builds a new timer from timeRemaining,
 * and onStop and onStart use resumeOnStart to pause and later resume a countdown that was running.
 * When the countdown ends or the user taps right, the screen can whistle and speak the next
 * exercise, then replaces itself with P9; tapping left opens P8 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /*----Banner*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /*----SharedPreferences para ver suscripciones---*/
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default shared preferences, read for the "voz" and "pito" keys, each defaulting to true when
     * absent. "voz" gates every text-to-speech cue and "pito" gates the whistle at the end of the
     * countdown.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It is also the base of the progress
     * divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the exercise. The running timer's next tick sees it and
     * cancels itself, so a pause never cancels the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog. Like isPaused, it makes
     * the next tick cancel the timer; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it exactly once. A
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();

    }
    public boolean getSubscribeItemValueFromPref(String pref) {
        // Missing keys read as false, so a device with no stored subscription counts as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(pref, false);
    }
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        // commit writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set layout portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /*-----Open Activity info Clases*/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info button freezes the animation and raises isPaused, so the countdown stops on its
        // next tick while the info dialog class is built. Nothing here resumes it; the user has to
        // press continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases7Nivel1 infoClases = new DialogInfoClases7Nivel1(M8.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // Asset file name; it is both loaded into the GIF view below and passed on to
        // DetailActCls.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);
        //=====SET WP VALUES
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        //=====SET EJERCICIO NAME
        TextView ejercicioName_tv = findViewById(R.id.titulo);
        ejercicioName_tv.setText(ejercicioName);
        //=====SET GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view. An IOException is
        // swallowed, which leaves the view with no frames while the rest of the screen keeps
        // working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //=====MANDAR A LA ACTIVIDAD DE DETALLES
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView iconoHerramienta = (ImageView)findViewById(R.id.ejer8);
        iconoHerramienta.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearLayout =(LinearLayout)findViewById(R.id.info);
        // Opening details pauses the countdown the same way. When the user returns, onStop has not
        // set resumeOnStart, because isPaused was already true, so the countdown waits for
        // continuar.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M8.this);

        //-----get the timer
        duration=Integer.parseInt("35");

        /*-----------------Banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading an ad. The biyearly
        // and yearly checks are reached only when monthly is already true, and they set the same
        // GONE state.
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

        //--------SET CONTROL BUTTONS
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume handler: clears both flags and starts a fresh timer from timeRemaining, because
        // the earlier timer cancelled itself on a paused tick and is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                long millisLast=timeRemaining;
                // The previous instance is cancelled before the field is overwritten, so the field
                // refers to one timer at a time. With the flags now cleared, an old timer that was
                // not cancelled would keep updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisLast, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused&&!isCanceled) {
                            //---timer internci---------
                            textView.setText(String.valueOf(l/1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int)((l / (duration*10) ));
                            // Integer division by duration*10 = 350 maps 35000 ms to 100, 17500 ms
                            // to 50, and anything below 350 ms to 0.
                            progressBar.setProgress(progress);
                            timeRemaining=l;
                        } else {
                            // Runs on the first tick after a pause or exit. timeRemaining keeps
                            // the value from the last unpaused tick, so continuar picks up from
                            // there.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        //timer interval
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays only when "voz" is on. ttsManager is assigned at the end of
                // onCreate, which finishes before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String viaweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(viaweiter);
                }
            }
        });
        ////////////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF and sets isPaused. The timer stops itself on its next tick, and
        // timeRemaining is kept for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String viapause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(viapause);
                }
                isPaused = true;
            }
        });
        ////////
        ImageView left = (ImageView) findViewById(R.id.left);
        // Left cancels this exercise and replaces the screen with P8, with no transition
        // animation. The spoken cue names the current exercise, not the next one.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String siguienteEj = ejercicioName;
                    ttsManager.initQueue(sn_pausa + siguienteEj);
                }
                    Intent intent2 = new Intent(M8.this, P8.class);
                    startActivity(intent2);
                    overridePendingTransition(0, 0);
                finish();

            }
        });
        //////////
        ImageView right = (ImageView) findViewById(R.id.right);
        // Right does what a finished countdown does, minus the whistle: it announces ejercicioNext
        // and moves to P9.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String siguienteEj = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + siguienteEj);
                }
                Intent intent2 = new Intent(M8.this, P9.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        /*-----Cerrar Actividad*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close builds the exit dialog, whose constructor shows it, and pauses the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina =new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*-----Share Activity*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses first, so the countdown does not run while the chooser is in front.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //----setup timer round
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, and its progress falls from 100 toward 0 as the
        // countdown runs.
        progressBar.setRotation(180);
        //----setup timer text-----------
        textView =(TextView)findViewById(R.id.timer);


        // The views and ttsManager must be assigned before the first timer starts below, because
        // its callbacks and onCountdownFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //---------timer internci---------
        long millisInFuture = duration*1000;
        // First countdown: 35000 ms with 100 ms ticks. Its callbacks match the ones built by
        // continuar.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused&&!isCanceled) {
                    //---timer internci---------
                    textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) ((l / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //timer interval
                onCountdownFinish();
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the timer is rebuilt from timeRemaining and the
            // resume cue is spoken when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one that is user-paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * onBackPressed
     * dialog alert on back pressed
     */
    @Override
    public void onBackPressed(){
        // Back never finishes the activity here. super is not called, so back only opens the exit
        // dialog and pauses the countdown.
        DialogCerrarRutina cerrarRutina =new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * CountdownFinish
     * siguiente ejercicio
     */
    private void onCountdownFinish() {
        // Clears the ring before the whistle, the spoken next-exercise cue and the switch to P9.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String siguienteEj =ejercicioNext;
            ttsManager.initQueue(sn_pausa + siguienteEj);


        }


        // P9 is started before finish(), and the zero transition matches the left and right
        // buttons.
        Intent intent2 = new Intent(M8.this, P9.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);

        finish();

    }


    /**
     * Dialog Cerrar Entrenamiento
     */
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from this constructor; callers do not keep the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it. Like the close and continue
            // buttons, dismissing leaves the countdown paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            /**
             * Cerrar Dialog Cerrar Rutina
             */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            /**
             * Salir Dialog Cerrar Rutina
             */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // isCanceled makes any further tick of this screen's timer cancel itself.
                    // finishAffinity finishes this activity and those below it in the task that
                    // share its affinity, and then C7ActN1 is started.
                    isCanceled=true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));
                }
            });
            /**
             * Continuar Dialog Cerrar Rutina
             */
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // -----------------function LoadBanner
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device. The listener's callbacks are empty, so the
        // load result changes nothing on this screen.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is looked up in onCreate even when a subscription hides it, so it is paused,
        // resumed and destroyed either way; the null checks only guard the forwarding.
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
