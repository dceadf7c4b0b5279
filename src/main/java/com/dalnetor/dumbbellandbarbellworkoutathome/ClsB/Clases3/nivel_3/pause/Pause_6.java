/*
 * Runs a 10-second rest countdown before the next exercise of a giant-set routine. The screen
 * shows the upcoming exercise's title and an animated GIF read from assets, with a whistle and
 * spoken cues that depend on the default preferences "pito" and "voz". A CountDownTimer ticking
 * every 100 ms updates the seconds text and a progress bar and records timeRemaining. The pause,
 * info, share and close actions only set isPaused, and the next tick then cancels the timer; the
 * continue button starts a fresh timer over the saved remainder. Finishing or skipping forward
 * opens MainActivity6, going back opens MainActivity5, and onStop and onStart use resumeOnStart to
 * freeze and resume a running countdown. Subscription flags in a private preference file decide
 * whether banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It sets the first timer's length and also scales every
     * progress value, so changing it rescales the bar too.
     */
    private int duration;
    /**
     * Timer callbacks read this on each tick and cancel themselves once it is true, so a pause
     * takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left on purpose; with isPaused it stops the ticks and keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart after it resumes
     * once.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so these subscription flags are kept apart from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        // This asset name is both read below for the GIF view and passed as-is to the detail
        // screen.
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed, the GIF view stays empty and
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = (ImageView)findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies let the anonymous listener capture the values fixed at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoClickDESC = (LinearLayout) findViewById(R.id.info);
        infoClickDESC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick, and because isPaused is already true, onStop
                // will not schedule a resume; the user has to press continue when they come back.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //SUBSCRIBE-----------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is set; when it is not set, the banner
        // loads whatever the other two flags hold.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so as progress falls its filled part shrinks from the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Voz-----------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 * 1000 gives 10000 ms, computed in int and then widened to long.
        long time = duration * 1000; //mSec.

        ImageView infoGS = (ImageView)findViewById(R.id.buttonInfoClases);
        infoGS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_6.this);
            }
        });
        //TIMER
        countDownTimer = new CountDownTimer(time, 100) { //100 mSec
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick. After a flag is set, the next
                // tick cancels without updating, so timeRemaining keeps the last shown value.
                if(!isPaused && !isCanceled){
                    // Integer division floors, so 9950 ms shows 9 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //(millisUntilFinished/(duration*1000))*100 --> Regla de Tres
                    //Cuando millisUntilFinished sea 10000 (10 Segundos(100%)), progress sera 100
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference was never set.
                if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    // Announces the exercise that is about to start, not the one just rested from.
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from MainActivity6 does not return to this pause.
                finishAffinity();
            }
        }.start();

        //CerrarRutinaDialog
        ImageView cerrar_dialog = (ImageView) findViewById(R.id.buttonClose);
        cerrar_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog with its own buttons does not restart the countdown; only the
                // continue button resumes it.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is a store link built from this package name.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //BOTON Continuar
        ImageView cont = (ImageView)findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue comes before the restart, and onStart reuses this handler, so a
                // return from the background also speaks it.
                if(sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining still holds the value from the last tick before the pause, so the
                // countdown goes on from there instead of starting over.
                long time = timeRemaining;

                // This is a fresh timer over the saved remainder. The old one is cancelled
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new total is only the remainder, but progress still divides by duration*10,
                // so the bar picks up where it stopped; a 4200 ms remainder starts it at 42.
                countDownTimer = new CountDownTimer(time, 100) { //100 mSec
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //(millisUntilFinished/(duration*1000))*100 --> Regla de Tres
                            //Cuando millisUntilFinished sea 10000 (10 Segundos(100%)), progress sera 100
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if(sharedPref.getBoolean("voz", true)){
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }});
        //BOTON Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause cue is spoken at once, but the countdown itself stops only on the next
                // tick.
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //BOTON Anterior
        ImageView atras = (ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a running timer cancels on its next tick
                // and onStop does not arrange a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise, which MainActivity5 shows.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON Adelante
        ImageView sig = (ImageView)findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Skips the rest of the pause and goes straight to the next exercise, with the
                // same cue as a finished countdown.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // INTERSTITIAL--------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close starts a new load, so another ad can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the routine is closed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its full restart path, including the spoken cue
            // and a new timer over timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen; a countdown the user had paused stays paused when
        // they return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on the next tick, because the screen is
            // leaving view.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BACK: Dialog Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks first and pauses the countdown the same way the
        // close icon does.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; no reference is kept, and each button
     * dismisses it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or by tapping outside; either way the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar_dialog       = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button aceptar_dialog      = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar_dialog    = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            aceptar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed and this activity is finished below.
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(intent);
                    // Only the monthly flag decides here; when it is not set, the interstitial is
                    // shown over the routine screen just started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that the onStop that follows does not arrange a resume
                    // for a screen that is closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    // INTERSTITIAL
    private void requestNewInterstitial() {
        // Each request names the test device ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is not set. The listener overrides just defer to the base
     * class.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The null guard covers a layout with no banner view. The banner's pause, resume and
        // destroy follow this activity's lifecycle.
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
            // Releases the banner when the activity is destroyed, which on this screen follows
            // finish or finishAffinity.
            mBottomBanner.destroy();
        }
    }

}
