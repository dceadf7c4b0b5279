/*
 * Runs one timed exercise screen. It shows the exercise's name, image and looping GIF, counts down
 * a fixed 35 seconds on a numeric label and a progress bar, then whistles, speaks the next
 * exercise's name and opens the next screen. Handlers control the countdown only by setting the
 * shared flags isPaused and isCanceled; the running timer cancels itself on its next tick, and
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. onStop and onStart use resumeOnStart to interrupt a running countdown and resume it later.
 * Subscription flags in a private preference file decide whether ads are shown, while the default
 * preference store holds the voice and whistle settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields because the click listeners, both timers and the lifecycle
 * callbacks all read and write the same values.
 */
public class M13 extends AppCompatActivity  {

    /**
     * Passed to every ad request built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    /**
     * Spoken after the pause phrase when this exercise ends or the user skips forward.
     */
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both the timer length and the progress scale are derived from
     * it.
     */
    private int duration;

    /**
     * Any control that interrupts the exercise sets this; a timer that sees it true on a tick
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through navigation or the exit dialog; only the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; only ticks update it, so a pause
     * keeps the last such value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;
    // Name of Shared Preferences that are managed/used by this class
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;


    // Use this method to get SharedPreferences Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds only the subscription flags, separate
        // from the default store used for settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0 );
    }

    // Get Editor Object of SharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
        return sp.edit();
    }

    // retrieve the saved subscribed item information
    public boolean getSubscribeItemValueFromPref(String purchaseName){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a user with no saved subscription is
        // treated as unsubscribed.
        return pref.getBoolean(purchaseName, false);
    }

    // Save the item and its subscription information
    public void  saveSubscribeItemValueToPref(String purchaseName, boolean value){
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so a read right after this call already sees the new value.
        prefEditor.putBoolean( purchaseName, value ).commit();

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device does not recreate the activity, which would
        // otherwise rerun onCreate and restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ZnButton = findViewById(R.id.buttonInfoClases);

        ZnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising isPaused freezes the countdown at its next tick; it stays frozen until
                // the continue handler runs.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(M13.this);
            }
        });


        // These values describe the current exercise: the GIF asset file, the video id passed to
        // the detail screen, and the name spoken after it ends.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView Foto = findViewById(R.id.image);
                Foto.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);

                titulo.setText(ejercicioName);

                gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory before being handed to the view; if reading
            // fails, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final locals for the info listener to capture, fixed to the values set just above.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejerc = (ImageView) findViewById(R.id.ejer13);
        ejerc.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF name and
                // video id under four string keys.
                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The default store holds the "voz" (speech) and "pito" (whistle) settings; both read as
        // true when never set.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");


        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides. When it is true the banner is hidden and the inner checks
        // just hide it again; when it is false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();

        }

//----------- Continuar ---------------------------------------------------------------------------
        ImageView cont = (ImageView) findViewById(R.id.continuar);

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags must be cleared first, or the new timer's first tick would see them
                // and cancel itself at once.
                isPaused =false;
                isCanceled= false;
                // Each press starts a new timer from the last value a tick saved, which can be up
                // to 100 ms stale. An older timer still running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 20000 ms left, the new timer runs 20 s and the bar starts
                // near 57 (20000 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Reanudar desde el tiempo restante

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verifica si el temporizador no está en pausa o cancelado
                            // Actualizar el TextView o cualquier otro indicador de tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Las siguientes líneas solo son útiles para una barra de the_progress
                            // Ajustar según el valor máximo de the_progress de tu API
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // duration * 10 is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // the final ticks give 0; the bar falls linearly from 100 toward 0.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si está en pausa o cancelado
                            cancel();
                        }


                    }
                    @Override
                    public void onFinish() {
                        // Both timers share this finish path, so a resumed countdown ends the same
                        // way as the first one.
                        onCountdownFinish();

                    }

                }.start();

                // The spoken phrase is skipped only when the voice setting has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(continuar);
                }
            }
        });

//----------- Pausa -------------------------------------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, but the timer only notices isPaused and cancels on its
                // next tick, about 100 ms later; timeRemaining stays at that last tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });
//----------- Retroceder Ejercicio ----------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps onStop from arming resumeOnStart,
                // since onStop acts only when both flags are false.
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The phrase is the pause text joined directly to the current exercise's name,
                    // with no separator added.
                    String siguiente = ejercicioName;

                    ttsManager.initQueue(pausa + siguiente);
                }
                // Opens P13 without a transition animation, and finish removes this screen so
                // going back does not return to it.
                Intent actPlan6 = new Intent(M13.this, P13.class);
                startActivity(actPlan6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//----------- Avanzar Ejercicio -------------------------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;

                    ttsManager.initQueue(pausa + siguiente);
                }
                // Skipping forward opens P14, the same screen onCountdownFinish opens when time
                // runs out.
                Intent actPlan6 = new Intent(M13.this, P14.class);
                startActivity(actPlan6);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//----------- Cerrar rutina -----------------------------------------------------------------------
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as the back button; the countdown is paused while the dialog is
                // open.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

//----------- Compartir rutina --------------------------------------------------------------------
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

//----------- Cuenta atrás ------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager must exist before any handler or onCountdownFinish queues speech.
        ttsManager.init(this);
        // 35 seconds become 35000 ms, ticking every 100 ms.
        int duracion = duration * 1000;

        // Until this first timer ticks, timeRemaining is still 0, so its ticks are what give the
        // continue button a value to resume from.
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verifica si el temporizador no está en pausa o cancelado
                    // Actualizar el TextView o cualquier otro indicador de tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Las siguientes líneas solo son útiles para una barra de the_progress
                    // Ajustar según el valor máximo de the_progress de tu API
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si está en pausa o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }


        }.start();

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh interstitial ready for the next exit from the
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its whole path: both flags are cleared, a new timer
            // starts from timeRemaining, and the continue phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets interrupted; if the user had already
        // paused or left, it stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for the next tick, since ticks should not
            // run while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the close dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }



    /**
     * Reached from either timer's onFinish; it plays the whistle and speaks according to the
     * settings, then moves on to P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Se establece en cero para asegurarse de que llegue allí

        if (sharedPref.getBoolean("pito", true)) {

            // Plays only when the "pito" setting is on or was never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;

            ttsManager.initQueue(pausa + siguiente);
        }
        Intent actPlan6 = new Intent(M13.this, P14.class);
        startActivity(actPlan6);
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Build an AdRequest for the adView
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the ad request
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so loading the banner triggers no further action here.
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
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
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

    /**
     * Both the first load and every reload after a close build their request here with the test
     * device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Building an instance is enough: the constructor sets up the dialog and shows it, and callers
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog alerta_cerrar_rutina = new Dialog(context);
            alerta_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alerta_cerrar_rutina.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without a
            // default frame behind it.
            alerta_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alerta_cerrar_rutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = alerta_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button exit = alerta_cerrar_rutina.findViewById(R.id.buttonSalir);

            Button cont = alerta_cerrar_rutina.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing leaves isPaused as the caller set it, so the countdown stays
                    // frozen until continue is pressed.
                    alerta_cerrar_rutina.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The plan screen is started before the interstitial, which is shown only when
                    // the monthly flag is false; the inner checks have no effect.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }



                    // Raising isCanceled lets any pending tick cancel the timer and keeps onStop
                    // from arming a resume while the activity finishes.
                    isCanceled = true;

                    alerta_cerrar_rutina.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Like the close icon, this only dismisses; the countdown resumes only through
                    // the continue button.
                    alerta_cerrar_rutina.dismiss();

                }
            });
            alerta_cerrar_rutina.show();
        }

    }
}
