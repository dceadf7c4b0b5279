/*
 * Runs one timed exercise screen. It loads an animated GIF from the app assets and counts down 40
 * seconds with a text readout and a progress bar. When the countdown ends it can whistle and
 * speak, then opens M11 and closes the stacked screens. Pausing only raises isPaused, so the
 * running timer cancels itself on its next tick; the continue control then builds a fresh timer
 * from the last recorded timeRemaining. onStop and onStart use resumeOnStart to pause a live
 * countdown while the screen is hidden and resume it on return, and a bottom banner ad shows
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so this device is registered for test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Private preferences file holding the subscription booleans; it is separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also sets the divisor for the progress value, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops the timer,
     * and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that ran; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a live countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref( String item) {

        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not recreate the activity, which
        // would rerun onCreate and start a new 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z66);
        ejercicioName = getResources().getString(R.string.z67);
        ejercicioDesc = getResources().getString(R.string.Desc_z67);
        ejercicioGif = "z67.gif";
        ejercicioVideo = "mW9Pqq1JOgg";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Local copies captured by the info click handler below and passed as extras to the detail
        // screen.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view; if opening or reading fails,
        // the exception is swallowed and the screen runs without the animation.
        try {
            byte[] buttonBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buttonBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        ImageView ejerImage11 = findViewById(R.id.ejer11);
        ejerImage11.setImageResource(R.drawable.ic_ejercicios);
        ejerImage11.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView nivelImageView = findViewById(R.id.image);
        nivelImageView.setImageResource(R.drawable.clases_12);


        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not cancelled here; the next tick sees isPaused and stops it.
                // Because isPaused is already true when this screen stops, onStop schedules no
                // automatic resume, so the user must press continue after returning.
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            // Ads load only when none of the three subscription flags is set.
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user switches read on this screen: pito for the whistle and
        // voz for spoken cues, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 here.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side, so it appears to drain as
        // the value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long aux1 = 1000;
        // Converts seconds to milliseconds: 40 * 1000 gives 40000 for the timer.
        long duracion = duration*aux1;

        //info del ejercicio
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the info dialog is created, and nothing in this
                // handler resumes it.
                DialogInfoClases12NoEquip viewDialog = new DialogInfoClases12NoEquip(P11.this);

            }
        });



        //tiempo restante
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the final partial
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (400) turns the remaining time into a percentage:
                    // 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Only ticks that pass the check record the remaining time, so after a pause
                    // this holds the value from the last tick before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside the tick means a pause takes effect within one 100 ms
                    // interval rather than at once.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech are independent, and each defaults to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String textoHabladoFinal = ejercicioName;
                    ttsManager.initQueue(textoHabladoFinal);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those beneath it in the task with the same
                // affinity, so going back from M11 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttomClose = findViewById(R.id.buttonClose);
        buttomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's own buttons decide whether
                // the routine ends.
                DialogCerrarRutina viewDialog2 = new DialogCerrarRutina(P11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttomShare = findViewById(R.id.buttonShare);
        buttomShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends a plain-text store-page address through the system chooser; the countdown
                // is paused first because the chooser covers this screen.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,ShareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume is spoken only when the voice switch is on; onStart also reaches this
                // handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoHabladoInicial = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoHabladoInicial);

                }

                gifImageView.startAnimation(); // Inicia la animación
                isPaused = false;
                isCanceled = false;

                // Captures the remaining time before any tick of the new timer can overwrite it.
                long remainingTime = timeRemaining;
               if (countDownTimer != null) {
                   // Cancelling first means a second press restarts from the last tick instead of
                   // running two countdowns side by side on the same views.
                   countDownTimer.cancel();
               }
               // Uses the same tick and finish logic as the first timer but counts only the
               // remaining time. The progress formula still divides by the full duration, so
               // resuming at 20000 ms continues the bar from 50.
               countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoHabladoFinal = ejercicioName;
                            ttsManager.initQueue(textoHabladoFinal);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausarEjercicio =findViewById(R.id.pausa);
        pausarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only the flag is set; the running timer stops on its next tick, and
                // timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textoHabladoInicial = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textoHabladoInicial);
                }

            }
        });

        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the still-running timer cancels on its next tick and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The name spoken when stepping back to M10 differs from the one spoken when
                    // moving on to M11.
                    String textoHabladoFinal = ejercicio0Name;

                    ttsManager.initQueue(textoHabladoFinal);
                }

                Intent intent = new Intent(P11.this,  M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, rather than finishAffinity, keeps the earlier screens in the task.
                finish();
            }
        });
        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textoHabladoFinal = ejercicioName;
                    ttsManager.initQueue(textoHabladoFinal);
                }

                // Skipping forward opens the same screen as completing the countdown, but without
                // the whistle.
                Intent intent = new Intent(P11.this,  M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate, and restarts the
        // animation that onStop stopped.
        gifImageView.startAnimation(); // Inicia la animación
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume path (spoken cue and new timer from
            // timeRemaining) is the same as a user press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was live when the screen left view is marked for automatic resume;
        // one that was already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so the countdown does not keep
            // running while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detiene la animación
    }
    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen directly; it pauses and asks
        // through the dialog.
        DialogCerrarRutina viewDialog2 = new DialogCerrarRutina(P11.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    //anuncio aqui
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads once per creation; the listener callbacks are empty, so load events have no effect
        // here.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }



            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the screen's lifecycle to the banner so its loading pauses and resumes with
            // the screen.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the screen is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the created instance is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through the
                    // continue control.
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled, so a pending tick stops the timer and onStop
                    // does not schedule a resume.
                    isCanceled = true;

                    finish();
                    // Opens Cl12Act after this screen is finished.
                    Intent intent = new Intent(getApplicationContext(), Cl12Act.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; it does not restart the
                    // timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
