/*
 * Runs one timed exercise screen: it shows an exercise title and looping GIF, counts down a fixed
 * 40 seconds with a seconds readout and a progress bar, then moves on to the next exercise screen.
 * The buttons and the lifecycle methods never stop the timer directly; they set the shared
 * isPaused and isCanceled flags, and the timer cancels itself on its next tick. The continuar
 * button later builds a fresh timer from timeRemaining, the last value a tick recorded. Spoken
 * cues and a whistle depend on default shared preferences, and the ad banner is shown only when
 * none of three stored subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //***************************** Nombre, descripcion imagen gif.
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Shared between the click handlers and the timer callbacks, which check both flags on every
     * tick. isCanceled marks the screen as being left, and onStop then skips its auto-resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that was not paused; the continuar button starts
     * its new timer from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the start time (duration * 1000 ms) and the divisor
     * that scales remaining time to progress.
     */
    private int duration;// Segundos
//********************************************************************

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context ties the preferences to the app
        // rather than to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String itemName) {
        // A missing key reads as false, so a subscription counts as active only after true has
        // been stored.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(final String itemName, final boolean value) {
        // commit() writes synchronously and blocks until the value is on disk, unlike apply().
        getPreferenceEditObject().putBoolean(itemName, value).commit();

    }
//********************************************************************

    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Portrait is fixed before the layout is inflated, so the screen never rebuilds on
        // rotation and the running timer is kept.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //********* Boton info.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the timer cancel itself on its next tick, about 100 ms
                // later. The countdown resumes only through the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8Nivel2(M8.this);
            }
        });
        //*********************************  Datos del ejercicio.
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //******** Cargar Gif.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF comes from the app's assets folder by file name and is read fully into
            // memory before gifImageView gets the bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //************************************  Pasarle datos a activity de detalles del ejercicio.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M8.this, DetailActCls.class);

                // DetailActCls reads these four extras by key, so the key strings must match the
                // ones it expects.
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        //**************************  Sonido y voz.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the countdown to 40 seconds; tiempo and the progress divisor below are derived from
        // it.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Sin anuncios con cualquier suscripcion activa.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else {

            setUpBottomBanner();
        }
//**************************
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags before the new timer starts, so its first
                // tick is not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. Each tap on continuar cancels the old timer
                // and starts a new timer object.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reuses timeRemaining, so a countdown paused at 12,300 ms restarts from 12,300
                // ms. The 100 ms tick interval matches the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for 40 seconds, so 40,000 ms maps to 100,
                            // 20,000 ms to 50 and 0 to 0. This scaling only holds while duration
                            // stays the countdown length in seconds.
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();
                //************* Voz
                boolean isEnabled2 = sharedPref.getBoolean("voz", true);
                if (isEnabled2) {

                    String val = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(val);
                }
            }
        });
        //*****************************************************
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers, the spoken cue comes before the flag is set. Either
                // way the timer stops on its next tick.
                gifImageView.stopAnimation();

                //************* Voz
                boolean isEnabled2 = sharedPref.getBoolean("voz", true);
                if (isEnabled2) {

                    String val = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(val);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels itself and onStop, which runs as
                // this activity finishes, does not arm the auto-resume.
                isPaused = true;
                isCanceled = true;

                //************* Voz
                boolean isEnabled2 = sharedPref.getBoolean("voz", true);
                if (isEnabled2) {

                    String val = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(val + ejercicioName);
                }
                // Left goes back to P8 and right goes forward to P9. The zero transition and
                // finish() replace this screen in place without keeping it on the back stack.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //************* Voz
                boolean isEnabled2 = sharedPref.getBoolean("voz", true);
                if (isEnabled2) {

                    String val = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(val + ejercicioNext);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //*****************
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and freezes the countdown; closing the dialog does not
                // resume it, so the user has to tap continuar.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //****************************
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page as plain text through the system chooser, which lets
                // the user pick the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );

                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        //*****************************
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it drains from the other end as the value falls
        // toward 0.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);
//********************************** Init CountDown Timer, voz
        ttsManager = new TTSManager();
        ttsManager.init(M8.this);

        // 40 × 1000 = 40,000 ms. Multiplying two ints is fine here because the product is far
        // below the int limit.
        long tiempo = duration * 1000;

        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing works only through this check: the timer runs until its next tick
                    // sees a flag, so it can run up to one more interval after a pause.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }
//*********************************
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible again, even when the
        // countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by performClick runs the same code as a user tap on continuar, including
            // the spoken cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for auto-resume. A countdown paused by the
        // user stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //**************************************************
    @Override
    public void onBackPressed() {
        // The back button does not leave the screen; it opens the same exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely from the constructor, so creating an instance is enough
     * and the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, which leaves
            // the countdown paused, as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the auto-resume in onStop from arming while finishAffinity
                    // closes this task's activities before the plan screen C8ActN2 starts.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C8ActN2.class));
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
    //**********************************************
    private void onCountdownFinish() {
        // Clears the bar explicitly, since the last tick before finishing may have left it
        // slightly above zero.
        progressBar.setProgress(0);

        // The whistle and the spoken cue each depend on their own preference, and both default to
        // enabled when the key was never stored.
        boolean isEnabled = sharedPref.getBoolean("pito", true);
        if (isEnabled) {

            SoundPool.playWhistle(getApplicationContext());
        }
        //************* Voz
        boolean isEnabled2 = sharedPref.getBoolean("voz", true);
        if (isEnabled2) {

            String val = getResources().getString(R.string.pausa);
            ttsManager.initQueue(val + ejercicioNext);
        }

        // Finishing moves forward to P9, the same target as the right button, with no transition
        // animation.
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    //****************************************  ad banner.
    private void setUpBottomBanner() {

        // The request is built with the test device id and loaded before the listener is attached.
        // Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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

        // The guard matters only if the layout has no banner view. A hidden banner still receives
        // resume, pause and destroy calls.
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
