/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and looping GIF, counts
 * down 35 seconds with a text readout and a progress bar, and at zero whistles, announces the next
 * exercise by speech and replaces itself with P10. Pause, info, share, close and back only set
 * isPaused (and sometimes isCanceled); a running timer cancels itself on its next tick when it
 * sees either flag. The continue button builds a fresh timer starting from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and resume a running countdown across visibility changes,
 * and banner and interstitial ads appear only when the monthly subscription flag in MyPrfDB is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Length of the countdown in whole seconds; also the divisor that scales remaining
     * milliseconds into progress-bar units.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value. It stays 0 until the first tick writes it.
     */
    private long timeRemaining =  0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //For suscription
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the MyPrfDB file privately to this app, separate from the default preferences
     * held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, i.e. not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton q muestra instrucciones del ejercicio
        ImageView mButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before the dialog opens, so the countdown stops on its next tick
                // and only resumes when the continue button is pressed.
                new DialogInfoClases6Nivel1Entreno22(M9.this);
            }
        });
        //Asigna detalles al ejercicio
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        ejercicioNext = getResources().getString(R.string.z78);
        // detalles imagen
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_06);
        // detalles titulo
        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);
        //Asigna gif al ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If reading fails, the exception is ignored
            // and setup goes on without any bytes given to the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Detalles para ir a activity con descripcion
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        //Detalles de las herramientas que usamos
        ImageView mToolTerci = (ImageView) findViewById(R.id.ejer9);
        mToolTerci.setImageResource(R.drawable.ic_tool_8);
        //Al presionar se detalla el ejercicio
        LinearLayout pushInfo = (LinearLayout) findViewById(R.id.info);
        pushInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these four keys.
                Intent act = new Intent(M9.this, DetailActCls.class);
                act.putExtra("titulo",titulo);
                act.putExtra("desc",desc);
                act.putExtra("gif",gif);
                act.putExtra("video", video);
                startActivity(act);
            }
        });

        //Tiempo de ejecucion del ejercico en la serie
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise length: 35 seconds, so the first countdown runs 35000 ms.
        String timerStr = "35";
        duration = Integer.parseInt(timerStr);

        // Add AdMob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome: when it is true the banner is hidden whatever
        // the other two keys hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Already subscribed to Monthly Product
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Already subscribed to biyearly Product
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Already subscribed to yearly Product
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not subscribed
            setUpBottomBanner();
        }

        // Botón controlador
        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the time saved by the last active tick instead of the full
                // duration.
                long startMillis = timeRemaining;
                // The previous timer is cancelled right away so two timers never tick together and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Every button that pauses or leaves only sets these flags, and the next
                        // tick (within 100 ms) cancels the timer, so onFinish never runs after
                        // that.
                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // Maps remaining time to a 0–100 scale: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless the "voz" preference has been turned off.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        //Pausa el ejercicio
        ImageView detenerButton = (ImageView) findViewById(R.id.pausa);
        detenerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                // Only the flag is set here; the timer sees it on its next tick and cancels
                // itself, keeping timeRemaining for continue.
                isPaused = true;
            }
        });

        //Ejercicio anterior
        ImageView buttonBefore = (ImageView)findViewById(R.id.left);
        buttonBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels at its next tick and cannot call
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                // Goes back to the previous step, P9, and finishes this one so it is replaced
                // rather than stacked.
                Intent next = new Intent(M9.this,P9.class);
                startActivity(next);
                // Zero resources disable the transition animation between steps.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Ejercicio posterior
        ImageView buttonAfter = (ImageView)findViewById(R.id.right);
        buttonAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoVoz);
                }
                // Skips ahead to P10, the same destination onCountdownFinish uses.
                Intent next = new Intent(M9.this,P10.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //pido alerta para que realmente quiera salir
        //pido alerta para que pueda volver
        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's Salir button is what actually ends the routine; here the countdown
                // is only paused.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser to share a plain-text link to the app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar draws mirrored, so it shrinks from the opposite side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        // Created before the first timer starts; the click listeners, which can only run after
        // onCreate returns, call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long startMillis = duration * 1000;
        // Same tick and finish logic as the continue button's timer, but it starts from the full
        // duration.
        countDownTimer = new CountDownTimer(startMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                }else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Add Interstitial Ttitial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //load interstitial ad
        requestNewInterstitial();

    }

    // reanuda o detiene la animación según la visibilidad de la activity
    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, including the first, after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue logic: it clears both flags, starts a new
            // timer from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; if the user had already
        // paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately rather than on the next tick, so no tick runs while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //método para detener el ejercicio al salir
    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; it shows the exit dialog and
        // pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // Ticks stop above zero, so the bar is cleared explicitly before leaving.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been turned off.
        if(sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if(sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoVoz);
        }

        // Finishing the countdown moves to P10 and removes this screen.
        Intent act = new Intent(M9.this, P10.class);
        startActivity(act);
        overridePendingTransition(0,0);
        finish();
    }

    //Diálogo para que confirme que salir
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog; no reference is kept. The cross button and
         * Continuar only dismiss it and leave isPaused set, so the user must press the continue
         * button to resume.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the Clase6Nivel3Entreno22 screen before this activity finishes.
                    Intent act = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(act);

                    // As with the banner, only the monthly key matters: the interstitial is shown
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Already subscribed to Monthly Product
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Already subscribed to biyearly Product
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Already subscribed to yearly Product
                            }
                        }
                    } else {
                        // Not subscribed
                        mInterstitialAd.show();
                    }


                    // Stops any timer still alive at its next tick so the countdown cannot open
                    // P10 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the banner with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause, resume and destroy follow the activity lifecycle.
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
     * Loads the next interstitial with the same test-device request used for the banner; it is
     * called once in onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
