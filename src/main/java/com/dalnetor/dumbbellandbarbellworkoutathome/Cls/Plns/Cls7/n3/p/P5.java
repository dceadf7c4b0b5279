/*
 * Runs one timed exercise screen: it shows the exercise name and an animated gif read from the app
 * assets, then counts down 50 seconds, updating a number and a progress bar every 100 ms. When the
 * count ends, an optional whistle and spoken name play, the next screen M5 opens and the task's
 * stacked screens are closed. Pause, resume, the info screens and the close dialog share the
 * isPaused, isCanceled and timeRemaining fields: a paused or canceled timer cancels itself on its
 * next tick, and resume builds a new timer from the last saved time. onStop and onStart pause and
 * resume the same way. Subscription flags in a separate preference file decide whether the bottom
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Holds the subscription flags; the "pito" and "voz" sound settings live in the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //Metodos publicos del preference
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Key)
    {
        return getPreferenceObject().getBoolean(Key , false);

    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key , value).commit();

    }

    /**
     * Default shared preferences, read on each finish, resume and navigation to decide whether to
     * whistle or speak.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back, stop and the arrows; while true, the running timer
     * cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving by an arrow or the exit button, and cleared again by resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; resume restarts from this value, so up to
     * 100 ms can be counted twice.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so a screen the user paused stays
     * paused when it comes back.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means a rotation does not recreate the screen, which would rerun
        // onCreate and start a fresh 50-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //botón de información
        ImageView buttonInformacion = findViewById(R.id.buttonInfoClases);
        // Only pauses; nothing here resumes, so the user must press the continue button after
        // closing the dialog.
        buttonInformacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(P5.this);
            }
        });

        // The first name is spoken by the left arrow before going back to M4; the second is spoken
        // when moving on to M5.
        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the gif view as bytes, so
            // animation starts only after a successful read.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView icon = findViewById(R.id.ejer5);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final locals hold the values the anonymous listener sends as extras to the detail
        // screen.
        final String titulo5 = ejercicioName;
        final String desc5 = ejercicioDesc;
        final String gif5 = ejercicioGif;
        final String video5 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titulo5);
                i.putExtra("desc", desc5);
                i.putExtra("gif", gif5);
                i.putExtra("video", video5);
                startActivity(i);
            }
        });

        //Check active subscriptions
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner, and then no ad
        // request is ever made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Textos centrales
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Configuramos el tiempo del entrenamiento
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the shrinking progress drains from the opposite end of the bar;
        // duration is 50, giving a timer of 50 × 1000 = 50000 ms.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call in the timer or button handlers.
        ttsManager.init(this);

        //Cuentas atrás
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Text uses integer division, so 49999 ms shows 49 and values under 1000 show 0.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percent of the time still left: the divisor is 50 × 10 = 500, so 50000 ms
                    // gives 100 and 25000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stopping here, not in the button handlers, means a pause takes effect within
                    // one 100 ms tick; timeRemaining keeps the value from the last running tick.
                    cancel();
                }

            }


            public void onFinish() {

                // Both settings default to true, so a fresh install whistles and speaks the
                // exercise name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String lang = ejercicioName;
                    ttsManager.initQueue(lang);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, unlike the arrows, which close only this one; the zero transition
                // removes the screen-change animation.
                finishAffinity();

            }
        }.start();

        //botón de cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the timer is then flagged paused; leaving the dialog
                // by its X or continue button does not restart the count.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botón de compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // REANUDAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume phrase before restarting, including when onStart triggers this
                // by performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A resume cancels the old timer and starts a new one from the time saved at the
                // last tick, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // This copy repeats the first timer's logic; progress still divides by the
                        // full duration, so a resumed bar continues from where it stopped instead
                        // of starting at 100.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    // Same ending as the first timer: whistle and name if enabled, then M5, with
                    // the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String lang = ejercicioName;
                            ttsManager.initQueue(lang);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause phrase is queued after the flag is set; the timer itself stops on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //FLECHAS DE DIRECCIÓN
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself on its next tick instead of
                // running on after this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String lang = ejercicio0Name;
                    ttsManager.initQueue(lang);
                }

                // Goes back to the previous exercise screen with no transition animation and
                // closes only this activity.
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips straight to M5 without waiting for the countdown; unlike onFinish, no
                // whistle plays and the task is not cleared.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String lang = ejercicioName;
                    ttsManager.initQueue(lang);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, so a gif that loaded is started twice. A timer
        // paused by onStop resumes here.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer already paused by the
        // user is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit-confirmation dialog as soon as it is constructed; the object
     * itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick, this screen finishes, and the
                    // class screen C7ActN3 opens in a new activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
                }
            });

            // Dismissing, by this button, the X or a tap outside (the dialog is cancelable),
            // leaves the workout paused until continue is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        // Replaces the default back behaviour, so back never leaves the screen directly; it pauses
        // and asks first.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request is built with the test device id before loading, and the listener is attached
     * only after loadAd; both overrides just call super.
     */
    private void setUpBottomBanner() {
        // Test Device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ad
        mBottomBanner.loadAd(adRequest);
        //Ad listener
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed even when it was hidden for subscribers,
        // because it is always found in onCreate.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}
