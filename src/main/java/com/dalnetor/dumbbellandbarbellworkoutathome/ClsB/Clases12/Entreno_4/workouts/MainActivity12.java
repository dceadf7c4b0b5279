/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds with a progress bar and a seconds label, then moves to a rest
 * screen. The flags isPaused, isCanceled and resumeOnStart, together with the last tick's
 * timeRemaining, tie the countdown to the pause, continue, skip, close and share controls and to
 * the activity lifecycle. Pausing only sets a flag, and the next tick cancels the timer;
 * continuing builds a fresh timer from timeRemaining. Spoken cues and a whistle depend on the
 * default preferences "voz" and "pito", and a bottom banner ad loads unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * When true, the running timer cancels itself on its next tick. Every control that interrupts
     * or leaves the exercise sets it.
     */
    private  boolean isPaused = false;
    /**
     * Set when the screen is being left through skip or exit. Like isPaused, it makes the next
     * tick cancel the timer, and only the continuar handler clears it.
     */
    private  boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. Each tick also uses it to scale the progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that updated the UI. The continuar handler restarts the
     * countdown from this value, so it changes only while the timer is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it. A countdown
     * the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

/**
 * ejercicioNext is used only in spoken announcements before moving to Pause_13.
 */
String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Private preference file for subscription flags, separate from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * commit writes synchronously and returns a success flag, which is not used here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName  = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif   = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        ejercicioNext = getResources().getString(R.string.man_m9_6);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView is given raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            /* use the bytes for GifImageView */
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            /* the animation is simply not shown */

        }
        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick but keeps timeRemaining. When the user
                // comes back from the detail screen, onStop has left resumeOnStart false, so the
                // screen stays paused until continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        // The "voz" and "pito" keys are read from here and count as enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);
        String getsec = "35";
        // Parsed from a fixed string, so duration is always 35 and the first timer runs for 35000
        // ms.
        duration = Integer.parseInt(getsec);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            gifImageView.stopAnimation();
            // Pauses the countdown before the info dialog is created.
            isPaused = true;
                    DialogInfoClase9Entreno11 dialogInfoClase9Entreno11 = new DialogInfoClase9Entreno11(MainActivity12.this);
                }
            });
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            //if we dont have subscribed the pro versio then load the ad for them
            if(!(getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
                setUpBottomBanner();
            }else {
                //if the user has subscribed stop showing him the ads
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long time = timeRemaining;
                    // Resuming cancels the old countdown and builds a new one from the last stored
                    // timeRemaining. The flags are cleared above first so the new timer's first
                    // tick does not cancel it.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Uses the same tick body as the first timer, starting from timeRemaining. For
                    // example, with 12400 ms left the label shows 12 and progress is 12400 / 350 =
                    // 35.
                    countDownTimer = new CountDownTimer(time, 100) {
                        public void onTick(long millisUntilFinished) {
                            // Reanudamos el temporizador desde el valor actual
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                long progress = millisUntilFinished / (duration * 10);
                                progressBar.setProgress((int) progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }

                        }
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();
                    // The resume announcement is queued only when voice cues are on, which is the
                    // default.
                    if(sharedPref.getBoolean("voz",true)){
                        String continua = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(continua);
                    }
                }
            });
            ImageView pausa = (ImageView)findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if(sharedPref.getBoolean("voz",true)){
                        String pausar = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pausar);
                    }
                    // Only the flag is set, with no cancel() call. The timer stops on its next
                    // tick, at most about 100 ms later, and timeRemaining keeps the last accepted
                    // value.
                    isPaused = true;
                }
            });
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            // Both flags are set so the old timer stops on its next tick and cannot reach
            // onCountdownFinish after this screen has switched to Pause_12.
            isPaused = true;
            isCanceled = true;
                    if(sharedPref.getBoolean("voz",true)){
                        String pausar = getResources().getString(R.string.pausa);
                        String nameEjer = ejercicioName;
                        // The cue is the pausa string followed directly by the current exercise
                        // name, with no separator added.
                        ttsManager.initQueue(pausar+nameEjer);
                    }
                    Intent intent = new Intent(MainActivity12.this, Pause_12.class);
            startActivity(intent);
                    overridePendingTransition(0, 0);
            finish();
                }
            });
            ImageView right = (ImageView)findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                    if(sharedPref.getBoolean("voz",true)){
                        String pausar = getResources().getString(R.string.pausa);
                        // Announces the next exercise, matching Pause_13, the same screen a
                        // finished countdown opens.
                        String nameEjer = ejercicioNext;
                        ttsManager.initQueue(pausar+nameEjer);
                    }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                    overridePendingTransition(0, 0);
                finish();
                }
            });
            ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is paused while the dialog is open. The dialog's Continuar and
                    // close buttons only dismiss it, so the countdown resumes only through
                    // continuar.
                    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Sends a plain-text store listing address through the system chooser. Because
                    // isPaused is already true, onStop does not mark the countdown for automatic
                    // resume.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                    startActivity(Intent.createChooser(intent, "Share with"));

                }
            });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //INICIALIZO EL TTS--/
        ttsManager = new TTSManager();
        // The manager is created after the listeners are attached. The listeners use it only when
        // clicked, which cannot happen before onCreate returns.
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms.
        long mTime = duration * 1000;

        // Ticks every 100 ms. With duration 35 the divisor is 350, so progress falls from 100 at
        // 35000 ms to 50 at 17500 ms. The label uses integer division, so 17499 ms shows 17.
        countDownTimer = new CountDownTimer(mTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, a tick updates neither the UI nor timeRemaining and
                // cancels the timer instead.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so an automatic resume follows the same path: clear the
            // flags, restart from timeRemaining and announce.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. A countdown that is already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back press pauses and asks for confirmation through DialogCerrarRutina instead of
        // leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. The Salir button sets
     * the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside touch only dismisses it, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before this activity finishes and opens
                    // Clase12ActivityEntreno4, so no later tick updates the UI.
                    isCanceled =true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    dialog.dismiss();
                    finish();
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
     * Handles the normal end of the countdown. It empties the bar, whistles if "pito" is on and
     * announces the next exercise if "voz" is on. It then replaces this screen with Pause_13
     * without a transition animation.
     */
    private void onCountdownFinish() {
        // Ejecutar la acción deseada cuando el temporizador llega a cero
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String siguiente = getResources().getString(R.string.pausa);
            String nameEjer = ejercicioNext;
            ttsManager.initQueue(siguiente+nameEjer);
        }
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner()
    {
        AdRequest adRequest=new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener overrides only call the superclass.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if(mBottomBanner!=null)
            mBottomBanner.destroy();

    }


}
