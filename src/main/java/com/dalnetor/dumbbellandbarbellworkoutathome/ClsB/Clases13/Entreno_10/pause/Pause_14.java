/*
 * Shows a 60-second rest screen before the next exercise, with the exercise's looping animation,
 * its title, a countdown in whole seconds and a progress bar. The countdown ticks every 100 ms and
 * reads two shared flags, isPaused and isCanceled, which the pause, close, back, info, share and
 * arrow handlers set. A set flag makes the next tick cancel the timer, and Continue builds a new
 * timer from timeRemaining. When a countdown ends it may whistle and speak the exercise name, then
 * opens MainActivity14 and calls finishAffinity. Ads appear unless the monthly subscription flag
 * in MyPrfDB is set, and onStop/onStart stop and resume a running countdown while the screen is
 * out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * ejercicioName and ejercicio0Name are both read from the same string resource in onCreate;
     * the back arrow speaks ejercicio0Name and the forward arrow and timer end speak
     * ejercicioName.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name, ejercicioDesc;
    private GifImageView gifImageView;

    private TextView textView;
    private AdView mBottomBanner;

    /**
     * Passed as the test device ID to the banner's ad request; requestNewInterstitial repeats the
     * same literal instead of using this constant.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds; the progress formula divides by duration * 10, so this value
     * also sets the bar's scale.
     */
    private int duration;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown but still allows Continue; isCanceled is set when the screen is
     * being left, so onStop will not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; it stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart restarts it once the screen
     * is visible again.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in the MyPrfDB file, apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait; any recreation would run onCreate again and start a fresh
        // 60-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        TextView nombre = findViewById(R.id.titulo);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException is swallowed, leaving the animation view empty while the rest of the
        // screen still works.
        try {

            InputStream is = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(is);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException iex) {
        }


        ImageView ejercicios = findViewById(R.id.ejer14);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick and onStop
        // will not arm an automatic resume; the user must press Continue after coming back.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(Pause_14.this, DetailActCls.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad
        // request is made; the nested checks only hide the banner again.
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

        //Texto de pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                duration = Integer.parseInt("60");


                progressBar = findViewById(R.id.progressBar);
                // Rotating the bar by 180 degrees draws it mirrored, so it drains from the
                // opposite side as progress falls.
                progressBar.setRotation(180);
                textView = findViewById(R.id.timer);


                ttsManager = new TTSManager();
                ttsManager.init(this);

                // 60 * 1000 = 60000 is computed as an int and widened to long for the timer.
                long durationMills = duration * 1000;

                ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
                buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opening the info dialog only sets isPaused; the countdown stays stopped
                        // after the dialog closes until Continue is pressed.
                        new DialogInfoClase9Entreno3(Pause_14.this);
                    }
                });

                countDownTimer = new CountDownTimer(durationMills, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, close, info and the arrow buttons only set flags, and the next
                        // tick (at most 100 ms later) calls cancel(). timeRemaining keeps the last
                        // value shown so that Continue can resume from it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 60000 ms / (60 * 10) gives 100 at the start, and 30000 ms
                            // gives 50 halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Both sound settings default to true when they were never saved, so the
                        // whistle and the voice are on by default.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText = ejercicioName;
                            ttsManager.initQueue(speakText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity together with the activities below
                        // it in the task that share its affinity, so back from MainActivity14 does
                        // not return to this rest screen.
                        finishAffinity();

                    }
                };countDownTimer.start();

                // Boton Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so the reference is not kept; the
                // flag set below makes the running timer stop on its next tick while the dialog is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
                    }
                });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause button; it does not resume when the
                // chooser closes.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // Boton Continuar
                ImageView continuar = findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String speakText;
                        // The resume phrase is spoken only when voice is enabled; onStart's
                        // automatic resume also goes through this handler, so it speaks it as
                        // well.
                        if (sharedPref.getBoolean("voz", true)) {
                            speakText = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(speakText);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Resuming cancels the first timer and builds a new one from timeRemaining.
                        // Its progress still divides by the full duration, so the bar resumes at
                        // the same level.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Both flags are cleared above before start(), otherwise the first tick of
                        // the new timer would cancel it immediately.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }else{
                                    cancel();
                                }
                            }
                            @Override
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext()); }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String speakText = ejercicioName;
                                    ttsManager.initQueue(speakText);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();

                            }
                        };countDownTimer.start();
                    }
                });

                // Boton Pausar
                ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Pausing only sets the flag; the timer object is left for the next tick
                        // to cancel, and timeRemaining keeps the value from the last tick shown.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        String speakText;
                        if (sharedPref.getBoolean("voz", true)) {
                            speakText = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(speakText);
                        }

                    }
                });

        // Boton Ejercicio Anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the pending tick cancel the timer and makes onStop skip
                // the automatic resume, since this activity is finishing.
                isPaused = true;
                isCanceled = true;
                String speakText;
                if (sharedPref.getBoolean("voz", true)) {
                    speakText = ejercicio0Name;
                    ttsManager.initQueue(speakText);
                }

                Intent anterior = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's end, which uses
                // finishAffinity.
                finish();
            }
        });

        // Boton SiguienteEjercicio
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                String speakText;
                if (sharedPref.getBoolean("voz", true)) {
                    speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                Intent anterior = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The ad listener requests a new interstitial each time one is closed, so a loaded ad is
        // ready for the next exit through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

        @Override
        protected void onStart() {
            super.onStart();
            gifImageView.startAnimation();
            // resumeOnStart is false on the first start, so this only acts after onStop stopped a
            // running countdown; a countdown paused by the user stays paused.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }
        @Override
        protected void onStop() {
            super.onStop();
            // Only a countdown that is still running is stopped here; the timer is cancelled
            // directly rather than waiting for a tick, because the activity is leaving view.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // super.onBackPressed() is never called, so back does not leave the screen; it pauses
            // and lets the close dialog decide.
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }


    /**
     * Non-static inner class so its handlers can reach the activity's flags, preference helpers
     * and interstitial; all the work happens in the constructor, which builds and shows the
     * dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss the dialog like its close and
            // continue buttons; none of these clear isPaused, so the countdown stays stopped until
            // Continue on the main screen.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView Close = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);
            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the routine opens the class screen, shows the interstitial for users
                    // without the monthly flag, then sets isCanceled so onStop will not try to
                    // resume before finish() closes this activity.
                    Intent clases = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
                    startActivity(clases);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }

                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time; the device ID literal marks that device as a test
        // device for the ad library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Pause_14.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so banner load and close events change nothing on
        // this screen.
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
        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // only matter if the layout has no view with that ID.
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
