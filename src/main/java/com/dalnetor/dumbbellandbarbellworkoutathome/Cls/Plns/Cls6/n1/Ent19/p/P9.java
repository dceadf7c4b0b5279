/*
 * Runs a single timed exercise screen. It shows one exercise's title and looping GIF, counts down
 * 40 seconds on a text label and a progress bar, then plays a whistle and speaks the exercise name
 * before moving to M9. Pausing only sets isPaused; the running timer sees the flag on its next
 * tick and cancels itself. Resuming builds a fresh timer from timeRemaining. The click listeners,
 * the timer callbacks and onStart/onStop all share isPaused, isCanceled, timeRemaining and
 * resumeOnStart, while subscription flags in a private preference file decide whether the bottom
 * ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //for bottom banner ad
    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds the subscription flags; the whistle and voice
     * toggles are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither paused nor canceled; the Continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any subscription id that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String subID) {
        return getPreferenceObject().getBoolean(subID, false);
    }
    public void saveSubscribeItemValueToPref(String subID, boolean value) {
        // commit() writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(subID, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton Info Clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused; the countdown then cancels
        // itself on its next tick and only restarts through the Continue button.
        buttonInfoClases.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        //Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The asset GIF is read fully into memory before being handed to the view; on an
        // IOException the view simply stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Icono y color de Clases
        ImageView iconClase = (ImageView) findViewById(R.id.ejer9);
        iconClase.setImageResource(R.drawable.ic_ejercicios);
        iconClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);

        //Mas Info
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout b1 = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the same title, description, GIF name and video id, and
        // pauses the countdown, because this activity keeps running underneath.
        b1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(P9.this, DetailActCls.class);
                intent1.putExtra("titulo",titleText);
                intent1.putExtra("desc",descText);
                intent1.putExtra("gif",gifName);
                intent1.putExtra("video",videoId);
                startActivity(intent1);
            }
        });

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The outer monthlyId check alone chooses between hiding the banner and loading an ad; the
        // nested checks only set GONE again.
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

        TextView pausaTX = (TextView) findViewById(R.id.textPausa);
        pausaTX.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) toggles are read from here and default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it shrinks from the opposite end as
        // time runs out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 ms. The label shows whole seconds by integer
        // division, e.g. 39 950 ms shows 39. Progress is millis / (duration * 10), so with
        // duration 40 it runs from 40 000 / 400 = 100 down to 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            // Runs only when the countdown reaches zero uninterrupted. finishAffinity closes this
            // activity along with the activities below it that share its affinity, so M9 starts
            // without them in the back stack.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Boton Cerrar
        ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing happens alongside showing the dialog, so the countdown stays stopped
                // whether the user exits or dismisses it.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing pauses the countdown like the other overlays; only Continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String urlDescription = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlDescription);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton Continuar
        ImageView iconContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by discarding the old timer and creating a new one for timeRemaining, so that
        // two timers never update the views at once. It also clears isCanceled, which undoes a
        // cancellation left by onStop or the dialogs.
        iconContinuar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish behaviour exactly; any
                // change to one should be mirrored in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else { cancel(); }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P9.this, M9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton Pausa
        ImageView iconPausa = (ImageView) findViewById(R.id.pausa);
        // Pause sets the flag but leaves the timer object alive until its next tick cancels it;
        // timeRemaining therefore holds the last value shown.
        iconPausa.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        //Boton Left
        ImageView iconLeft = (ImageView) findViewById(R.id.left);
        // Setting isCanceled along with isPaused makes sure any tick still pending cancels the
        // timer before M8 opens. finish() here leaves the rest of the back stack in place, unlike
        // onFinish.
        iconLeft.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent i = new Intent(P9.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Right
        ImageView iconRight = (ImageView) findViewById(R.id.right);
        // Skips ahead to M9 right away, speaking the exercise name the way the normal finish does,
        // but without the whistle.
        iconRight.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue button's listener, so it also speaks the resume
            // message and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left alone, so coming back to the
        // screen does not resume something the user paused on purpose.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves the screen directly; it shows the exit dialog and pauses, and leaving
     * happens only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog immediately. The object is never kept, so all of its
     * behaviour lives in the listeners it attaches.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, which leaves
            // the countdown paused just like the close and continue buttons do.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button boton1 = dialog.findViewById(R.id.buttonSalir);
            Button boton2 = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            boton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes sure no pending tick updates the views after finish; the
                    // activity then starts Clase6Nivel1Entreno19 in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's Continue
            // button is pressed.
            boton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Each call builds a new request and loads an ad into the banner; the listener callbacks
        // are empty, so load results are not acted on.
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
        // These lifecycle forwards keep the AdView's pause, resume and destroy in step with the
        // activity even when the banner was hidden and no ad was requested.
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
