/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds on a progress bar and a text timer, and then moves on to M13.
 * When the countdown ends it plays a whistle and speaks the exercise name, each only if its
 * default-preference switch is on. The pause, continue, arrow, info, share, close and back
 * controls share the isPaused and isCanceled flags, which each timer tick reads; a tick that finds
 * either flag set cancels its own timer. Continue then starts a fresh timer from timeRemaining.
 * onStop pauses a running timer and sets resumeOnStart, so that onStart can replay the continue
 * button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back to M12; ejercicioName is the title here and is
     * spoken when moving forward to M13.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Either flag makes the next tick cancel its timer; continue clears both, while the arrows and
     * the exit dialog set isCanceled before leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond count accepted by a running tick, and stays 0 until the first
     * one; continue builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds, used both for the timer length and for scaling the
     * progress bar.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private store, kept apart from the default preferences that hold the whistle
        // and voice switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting only the flag stops the countdown at its next tick; it restarts only
                // through the continue button.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF is read into a byte array with IOUtils and handed to the view before
            // the animation starts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without its animation
        }

        ImageView clasesflecha = findViewById(R.id.ejer13);
        clasesflecha.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with colorRojo.
        clasesflecha.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lienar = findViewById(R.id.info);
        // Pauses this step, then opens the detail screen with the extras titulo, desc, gif and
        // video.
        lienar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when it is false the banner is loaded whatever the
        // other two flags hold, and the inner checks only hide it again.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end.
        progressBar.setRotation(180.f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A 40000 ms countdown that ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division turns milliseconds into whole seconds, so 39950 ms shows
                    // 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration × 10 gives a value from 0 to 100, for example 40000 /
                    // 400 = 100 at the start and 20000 / 400 = 50 halfway.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick; it is never restarted,
                    // and continue replaces it with a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so the whistle and the voice are on unless the
                // user has stored false.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M13 does not come back here.
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit dialog and pauses the countdown until the user chooses.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser, and pauses the
                // countdown first.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run; a tick still holding a true
                // flag would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // A fresh timer resumes from the last saved remaining time, after the paused one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left, but the progress still scales by the
                // full duration, so the bar resumes where it stopped: 12000 ms left gives 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: whistle, voice, empty bar, then M13
                        // with the task cleared.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausada = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausada);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer cancels at its next tick instead of
                // finishing and opening M13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Goes back to the previous step M12 and finishes only this activity, not the
                // whole task.
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M13 without waiting for the countdown, speaking this exercise's
                // name as the finish path does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs after onCreate too, so the GIF animates on the first start as well as on returns.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which speaks sn_weiter if voice is on and
            // starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, since no tick may arrive while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * The constructor builds and shows the dialog; the callers set the pause flag themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closing or choosing continue only dismisses the dialog; the countdown stays
                    // paused until the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps the paused timer from ever finishing; the user then leaves
                    // to C5N2E12.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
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

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks through the exit dialog and pauses meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the lifecycle to the banner, which is null only if onCreate never reached its
        // lookup.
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
        // Destroying the banner releases its resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
