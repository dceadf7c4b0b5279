/*
 * Runs a 60-second rest countdown before one exercise. It shows that exercise's name, its animated
 * GIF from the assets and links to its details, then opens MainActivity24 when the time runs out.
 * A CountDownTimer ticking every 100 ms updates the seconds text and the progress bar. The shared
 * isPaused and isCanceled flags are how buttons, dialogs and lifecycle callbacks stop it: the next
 * tick sees a flag and cancels its own timer. Continuing builds a fresh timer from the last
 * recorded timeRemaining, and onStop and onStart use resumeOnStart to pause and resume a running
 * countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity{

    /**
     * Private preferences file for subscription flags; sound and voice settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE="MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as
     * inactive.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, blocking until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Setting this alone halts the countdown: the running timer cancels itself on its next tick,
     * at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left on purpose; together with isPaused it keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last millisUntilFinished seen by a live tick, used as the starting length when the countdown
     * is continued; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    private com.google.android.gms.ads.AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // The previous-exercise name and the current name come from the same string resource, so
        // the left and right buttons announce the same name.
        ejercicio0Name=getResources().getString(R.string.barra_m3_8);
        ejercicioName=getResources().getString(R.string.barra_m3_8);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif="barra_m3_8.gif";
        ejercicioVideo="s9szaaMkMdY";

       TextView descActivity=(TextView)findViewById(R.id.titulo);
        descActivity.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory; if reading fails, the exception is
            // swallowed and the screen works without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
             gifImageView.setBytes(bytes);
             gifImageView.startAnimation();
        }
        catch (IOException ex){
        }
        ImageView ejercicios=(ImageView)findViewById(R.id.ejer24);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImage=findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout cuadro=findViewById(R.id.info);
        cuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details stops the countdown on its next tick; it restarts only
                // through the continue button or onStart.
                isPaused = true;
                Intent IntentDetail= new Intent(Pause_24.this, DetailActCls.class);
                IntentDetail.putExtra("titulo",titulo);
                IntentDetail.putExtra("desc",desc);
                IntentDetail.putExtra("gif",gif);
                IntentDetail.putExtra("video",video);
                startActivity(IntentDetail);
            }
        });

        mBottomBanner=(com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner runs exactly when the monthly flag is false; the nested biyearly and
        // yearly checks are reached only when monthly is true, and they only hide the banner
        // again.
        if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, 60, used both for the timer length and for scaling the
        // progress value.
        duration=Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it empties from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 1000 * 60 = 60000 ms for the first timer.
        long durationInMillis=1000 * duration;

        //dudas rutina
        ImageView infoTippClases=(ImageView)findViewById(R.id.buttonInfoClases);
        infoTippClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pauses before the routine-info dialog opens, so the countdown does not run out
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 cuadro=new DialogInfoClase9Entreno3(Pause_24.this);
            }
        });

        // Ticks every 100 ms so the flags are checked often and timeRemaining stays within one
        // interval of the true value.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick leaves timeRemaining at the previous tick's
                // value, so a pause loses at most one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 600, so the value falls from 100 to 0 over 60000 ms; for
                    // example, 45000 ms left gives 45000 / 600 = 75.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                 // Both the whistle and voice settings default to true, so they are on unless the
                 // user turned them off.
                 if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String vozejercicio=ejercicioName;
                    ttsManager.initQueue(vozejercicio);
                }
                progressBar.setProgress(0);
                // When the rest ends, the app moves forward to the exercise screen.
                Intent intent= new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent); //Go to next activity
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from the next screen does not return to this rest.
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for user input.
        countDownTimer.start();

        //DIALOGO RUTINAS CERRADAS
        ImageView botonClose=(ImageView)findViewById(R.id.buttonClose);
        botonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogCerrarRutina shows itself in its constructor; the countdown is paused
                // while the user decides.
                DialogCerrarRutina cuadro=new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share=(ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not expire while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String vozcontinuar=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozcontinuar);
                }
                // restart countdown
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // Pressing continue before any tick has run gives a zero-length countdown, because
                // timeRemaining is still 0.
                long millisecondsLeft = timeRemaining;
                // The old timer is cancelled here because clearing the flags above would otherwise
                // let it keep ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress value is still
                // scaled by the full duration, so the bar resumes where it stopped; for example,
                // 30000 ms left gives 50.
                countDownTimer = new CountDownTimer(millisecondsLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                           SoundPool.playWhistle(getApplicationContext());
                }
                        if (sharedPref.getBoolean("voz", true)) {
                            String vozejercicio=ejercicioName;
                            ttsManager.initQueue(vozejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent= new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent); //Go to next activity
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozpausa=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozpausa);
                }
            }
        });

        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer stops and the onStop that follows leaving does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozprevio=ejercicio0Name;
                    ttsManager.initQueue(vozprevio);
                }
                // Goes back to the previous exercise screen.
                Intent intent= new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent); //Go to previous exercise
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops this countdown the same way as going back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozsiguiente=ejercicioName;
                    ttsManager.initQueue(vozsiguiente);
                }
                Intent intent= new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent); //Go to next activity
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
         // The GIF restarts every time the screen becomes visible, even when the countdown stays
         // paused.
         gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by replaying the continue button, so its spoken phrase is also heard when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is auto-resumed; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, because the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
         gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks for
        // confirmation through the close dialog.
        DialogCerrarRutina cuadro=new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Confirmation dialog for quitting the routine, built and shown entirely in its constructor;
     * callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside touch dismisses it, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Make bg transparent
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the countdown paused; the user resumes it with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving, so the onStop that follows does not mark the countdown
                    // for resumption.
                    isCanceled = true;
                    // finish only schedules the close, so starting the routine screen afterwards
                    // still works from this activity.
                    finish();
                    Intent cambio= new Intent(getApplicationContext(), Clase11ActivityEntreno1.class);
                    startActivity(cambio);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog and does not restart the
                    // countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds an ad request that registers DEVICE_ID as a test device, then loads the bottom
     * banner. Both listener callbacks are empty, so loading and closing the ad do not change this
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    public void onResume() {
        super.onResume();
        // Guards the banner calls; they are forwarded on each lifecycle step whether or not an ad
        // was requested.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            // Pausing the banner while the activity is in the background; onResume resumes it.
            mBottomBanner.pause();
        }

    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner!= null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
