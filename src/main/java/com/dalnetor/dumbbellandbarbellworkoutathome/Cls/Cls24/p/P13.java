/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and a looping
 * GIF, counts down 50 seconds on a text view and a progress bar, then opens the M13 screen. The
 * countdown is a chain of CountDownTimer objects that share isPaused, isCanceled and
 * timeRemaining. Pausing actions only set a flag, the running timer cancels itself on its next
 * tick, and the continue view starts a new timer from the last recorded remainder. onStop and
 * onStart reuse that path to pause and resume. Spoken cues and a whistle follow the "voz" and
 * "pito" default preferences, and a separate preference file holds the subscription flags that
 * decide whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity{

    //AdMob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Assigned in onCreate; the lifecycle overrides check it for null before forwarding to it.
     */
    private AdView mBottomBanner;
    /**
     * Started in onStart and by the continue view, and stopped by the actions that pause the
     * countdown, so the animation follows the timer state.
     */
    private GifImageView gifImageView;

    /**
     * Opens PREF_FILE in mode 0 (private to the app) through the application context, so the store
     * is not tied to this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Verifica Valor
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemName, false);
    }
    //Guarda Valor
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemName, value);
        editor.commit();
    }
    //Text to Speech
    private TTSManager ttsManager = null;
    /**
     * Set once in onCreate. ejercicio0Name is spoken only when stepping back to M12, while
     * ejercicioName is the on-screen title and also the cue spoken when leaving toward M13.
     */
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo;
    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks that the
     * screen is being left. The continue view clears both.
     */
    boolean isPaused = false;
    boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue view restarts the countdown
     * from this value, so a resume loses at most one 100 ms tick interval.
     */
    long timeRemaining = 0;
    /**
     * Replaced on every resume; only the newest timer is referenced here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait avoids recreation on rotation, which would rerun onCreate and restart
        // the countdown from the full 50 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif="z91.gif";
        ejercicioVideo="z53Hkzkpvic";

        TextView text = (TextView) findViewById(R.id.titulo);
        // Local copies captured by the info listener and sent as extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g= ejercicioGif;
        String v= ejercicioVideo;
        text.setText(titu);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The asset bytes are read whole into memory and handed to the GIF view. On
            // IOException the view gets no bytes and the screen runs without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer=findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource, marking
        // this exercise in the step indicator.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView foto=findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_24);

        LinearLayout inf = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and does not resume it. On return the
        // user must press the continue view.
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            } });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and no
        // ad is requested, and the nested checks just reapply GONE. When it is false, an ad is
        // loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        //Condiciones
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //Preferences/Sonido/...
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds. The progress formula below also depends on it.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the draining progress shrink toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        //Preparate/Condiciones
        String texto = ejercicioName;
        // 50 seconds times 1000 gives 50000 ms for the first timer.
        long millisInFuture = duration*1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog helper is constructed with this activity after the countdown is
                // flagged paused.
                DialogInfoClases24NoEquip dialogInfoClase24NoEquip = new DialogInfoClases24NoEquip(P13.this);
            }
        });

        // Ticks every 100 ms. This first timer starts immediately, without waiting for the
        // continue view.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: the flag is checked here and the timer cancels itself,
                // leaving timeRemaining at the last value written below.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (500 ms) maps the remainder onto 0–100, e.g. 50000
                    // ms gives 100, 25000 ms gives 50, and 499 ms gives 0. The text shows whole
                    // seconds, so 25000 ms displays "25".
                    int current = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(current);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
            // Both preferences default to true when never set, so the whistle and the spoken
            // exercise name play unless turned off.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String text = texto;
                ttsManager.initQueue(text);
            }
            progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back navigation from M13 does not return to them.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                (P13.this).overridePendingTransition(0, 0);
                (P13.this).finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the helper shows the confirm dialog. The countdown stays paused
                // even if the dialog is dismissed.
                DialogCerrarRutina dialogSalir = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlay actions. The chooser lets
                // the user pick the receiving app.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume cue is queued before the timer is rebuilt, so it is heard as the
                // countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remainder is copied before the new timer exists, because that timer's ticks
                // overwrite timeRemaining.
                long remainingTime = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking at once if continue
                // is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 500 ms mapping as the first timer, e.g. resuming at 30000 ms
                            // sets progress 60.
                            int current = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = texto;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: whistle, spoken name, then M13 with
                        // ancestors closed.
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        (P13.this).overridePendingTransition(0, 0);
                        (P13.this).finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer stops at its next tick, up to 100 ms later, and
                // timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left=findViewById(R.id.left);
        ImageView right=findViewById(R.id.right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Retrocede/Progress al inicio
                isPaused=true;
                // Setting both flags makes the running timer cancel itself, and it also keeps
                // onStop from arming a resume while this screen is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Moves back to M12 with no transition animation. Plain finish is used here, so
                // earlier activities stay in the task.
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                (P13.this).overridePendingTransition(0, 0);
                (P13.this).finish();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Progress al final
                isPaused=true;
                // Skips the rest of the countdown and goes straight to M13 without the whistle,
                // announcing the same exercise name as the timer's own finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = texto;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                (P13.this).overridePendingTransition(0, 0);
                (P13.this).finish();
            }
        });

    }

    //Preferences/Sonido/...
    private SharedPreferences sharedPref;

    //Condiciones
    private int duration;
    /**
     * Driven only by the timer callbacks, and set to 0 on finish.
     */
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onStart() {
        // Also runs right after onCreate; resumeOnStart is false then, so only the GIF starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its resume logic, including the spoken resume cue
            // when "voz" is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. If the
        // user had already paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the same dialog
        // as the close view.
        DialogCerrarRutina dialogSalir = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor. Callers keep no reference, and the
     * dialog stays alive through its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it. Like the other dismiss paths,
            // this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so that onStop does not arm a resume for a
                    // screen that is closing.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl24Act.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //AdMob
    private void setUpBottomBanner() {
        // The request is built with the test device id before loading into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd; its callbacks have empty bodies.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
