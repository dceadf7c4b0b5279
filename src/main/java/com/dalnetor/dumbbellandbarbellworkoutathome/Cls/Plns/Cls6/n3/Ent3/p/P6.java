/*
 * Runs a ten-second preparation countdown before one exercise: it shows the exercise title and
 * animated GIF, counts down with a progress bar, then whistles or speaks the exercise name and
 * opens M6, closing the task's other activities. The pause, continue, previous, next, share, info,
 * close and back controls all steer one countdown through two shared flags, isPaused and
 * isCanceled. The running timer checks these flags on every 100 ms tick and cancels itself when
 * either is set. Continue and onStart rebuild the timer from timeRemaining, the last value
 * recorded by a live tick. A banner ad and an interstitial ad are loaded unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the state for one exercise's preparation screen; the countdown fields below are shared by
 * the click handlers, the lifecycle methods and whichever anonymous timer is currently running.
 */
public class P6 extends AppCompatActivity {

    /**
     * Private preferences file that stores the subscription flags; the sound and voice settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when stepping back to M5; ejercicioName is spoken when moving on to
     * M6, and the rest are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, which also sets the progress scale, because progress is
     * remaining milliseconds divided by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * isPaused can be lifted by continue, while isCanceled marks that the screen is being left;
     * either one makes the next tick cancel the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; continue restarts from this value
     * rather than from the exact moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /////ADMOB/////////
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /////COMPRAS 2/////
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context gives every
        // activity the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //BOTON INFO CLASES
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Se prepara un  evento click del boton
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown at its next tick
                // while the info dialog is open; only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(P6.this);
            }
        });

        //NOMBRE DEL EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset is missing or unreadable, the GIF view stays empty and the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONO EJERCICIOS
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGE CLASES PREPARACION
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //BOTON INFORMACION ACERCA DEL EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Se prepara un  evento click
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these extra keys.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////ADMOB/////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is set up only when the monthly flag is false or absent; a stored true hides
        // it whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        /////COUNTDOWN/////////
        //AVISO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 10 gives a totalTime of 10,000 ms below.
        this.duration = Integer.parseInt("10");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // init TTSManager
        ttsManager = new TTSManager();
        // Initialised once here; every spoken prompt on this screen goes through this instance.
        ttsManager.init(this);

        long totalTime = duration * 1000;
        // Ticks every 100 ms and reads the shared flags on each tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,500 ms left gives progress 75, and
                    // 10,000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick, which leaves
                    // timeRemaining at the last value recorded while it was running.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true when they were never saved, so the whistle and the
                // spoken name play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_txt = ejercicioName;
                    ttsManager.initQueue(sn_txt);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class); //Inicia la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0); //quita transicion
                // finishAffinity closes this activity and every activity below it in the task, so
                // back cannot return to the countdown.
                finishAffinity();
            }
        }.start();

        /////BOTON ATRAS/////////
        // Se localiza el boton de la vista
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Se prepara un  evento click del boton
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown; dismissing the dialog does
                // not restart it.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////BOTON COMPARTIR/////////
        // Se localiza el boton de la vista
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Se prepara un  evento click del boton
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a plain-text share chooser; when the user comes back, the countdown stays
                // paused until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /////BOTON CONTINUAR/////////
        // Se localiza el boton de la vista
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Se prepara un  evento click del boton
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume prompt first, then clears both flags so that the new timer's
                // ticks take effect.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue cancels the paused timer, which cannot be restarted, and starts a fresh
                // one from the last recorded tick.
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish path follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_txt = ejercicioName;
                            ttsManager.initQueue(sn_txt);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class); //Inicia la nueva actividad
                        startActivity(intent);
                        overridePendingTransition(0, 0); //quita transicion
                        finishAffinity();
                    }
                }.start();
            }
        });

        /////BOTON PAUSA/////////
        // Se localiza el boton de la vista
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Se prepara un  evento click del boton
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices it and cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_txt);
                }
            }
        });

        /////BOTON ANTERIOR/////////
        // Se localiza el boton de la vista
        ImageView left = (ImageView) findViewById(R.id.left);
        // Se prepara un  evento click del boton
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that the still-running timer cancels itself on its next
                // tick instead of carrying on after this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_txt = ejercicio0Name;
                    ttsManager.initQueue(sn_txt);
                }

                Intent intent = new Intent(P6.this, M5.class); //Inicia la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0); //quita transicion
                // Unlike the finishAffinity used when the countdown ends, finish closes only this
                // screen.
                finish();
            }
        });

        /////BOTON SIGUIENTE///////////
        // Se localiza el boton de la vista
        ImageView right = (ImageView) findViewById(R.id.right);
        // Se prepara un  evento click del boton
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_txt = ejercicioName;
                    ttsManager.initQueue(sn_txt);
                }

                // Skipping ahead opens the same M6 screen that the countdown reaches when it
                // finishes.
                Intent intent = new Intent(P6.this, M6.class); //Inicia la nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0); //quita transicion
                finish();
            }
        });

        /////ADMOB INTERSTITIAL/////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Start loading the ad for the next time.
                requestNewInterstitial();
            }
        });
        // This is the first load; after each close, onAdClosed loads the next ad.
        requestNewInterstitial();
    }

    ///////////START GIF///////////////
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so resuming also speaks the resume prompt
            // when voice is on and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    ///////////STOP GIF///////////////
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user already
        // paused, or one canceled by navigation, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no ticks run once the screen is stopped; onStart then
            // builds a new timer.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    ///////////DIALOGO CERRAR RUTINA///////////////
    //Clase para el dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all that
         * callers need to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCr = new Dialog(context);
            dialogCr.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog, which again leaves the
            // countdown paused.
            dialogCr.setCancelable(true);
            dialogCr.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialogCr.setContentView(R.layout.dialog_cerrar_rutina);

            Button buttonSalir = (Button) dialogCr
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCr
                    .findViewById(R.id.buttonContinuar);
            ImageView buttonCerrar = (ImageView) dialogCr
                    .findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCr.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closes the whole task and then opens Clase6Nivel3Entreno3 as the next
                    // screen.
                    finishAffinity(); //cierra todas actividades
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));

                    // The interstitial is shown only when the monthly flag is false; the other
                    // branches do nothing.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        ////ADMOB 0 PUB////

                    } else if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        //ADMOB 0 PUB

                    }

                    // Marks the screen as left, so any tick that still arrives cancels the timer
                    // and onStop does not mark it for resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCr.dismiss();
                }
            });
            dialogCr.show();
        }
    }

    ////ADMOB//////
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it goes through the same exit dialog as the close
        // button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // Each banner request is tagged with DEVICE_ID as a test device before it is loaded.
        final AdRequest request1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request1);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the banner so it resumes and pauses along with the
        // screen.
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
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

    /////ADMOB INTERSTITIAL/////////
    private void requestNewInterstitial() {
        // Each call builds a fresh request, and the same interstitial object is reloaded after
        // every close.
        final AdRequest request2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request2);
    }


}
