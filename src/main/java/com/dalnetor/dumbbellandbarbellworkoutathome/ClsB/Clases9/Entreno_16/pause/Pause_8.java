/*
 * Runs a 60-second countdown before one exercise in a workout sequence. It shows the exercise
 * title, a looping GIF from assets and a progress bar, then opens MainActivity8 when the time runs
 * out. The fields isPaused, isCanceled and timeRemaining link the controls to the timer: a control
 * only sets a flag, the timer cancels itself on its next tick, and Continue builds a new timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause and then resume a countdown
 * that was running. Subscription flags in the PREF_FILE preferences decide whether ads are shown,
 * and the default preferences "pito" and "voz" turn the whistle and the spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /* Para el contador de tiempo */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Speaks the cues for finish, pause, continue, previous and next, but only when the "voz"
     * preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken by Previous, and ejercicioName is spoken when the timer finishes
     * and by Next.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every control that halts the countdown and checked on each tick; only Continue clears
     * it, except that onStop also sets it for a running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left through Previous, Next or the exit dialog, so the tick check
     * cancels the timer and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran; Continue restarts from this value, and
     * it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time Continue is pressed; onStop cancels whichever instance
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupts a running countdown; onStart reads it once and clears it.
     */
    private boolean resumeOnStart = false;

    /* Para las preferencias */
    private SharedPreferences sharedPref;

    /* Para el temporizador */
    private int duration;

    //Para el gif
    private GifImageView gifImageView;

    /* Para los anuncios */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added to every ad request built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags and is separate from the
     * default preferences used for the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Obtener suscripciones de las preferencias
    public boolean getSubscribeItemValueFromPref(String subscribeItemValue) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItemValue, false);
    }

    //Guardar suscripciones en las preferencias
    public void saveSubscribeItemValueToPref(String subscribeItemValue, boolean newValue){
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(subscribeItemValue, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so the layout is only ever shown upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names load the same string resource, so Previous, Next and the finish cue all speak
        // the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        // Asset file name, used both to load the GIF here and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream;
        try {
            // The whole GIF is read into a byte array before the view decodes it; if the asset
            // can't be opened or read, the catch leaves the view empty and setup continues.
            gifInputStream = this.getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView imageView0 = (ImageView) findViewById(R.id.ejer8);
        imageView0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it entirely with the red colour.
        imageView0.setColorFilter
                (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Parar gif
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen, because
                // onStop sees isPaused already set and does not schedule a resume; only Continue
                // restarts it.
                isPaused = true;

                // Sends the captured title, description, GIF file name and video id as extras
                // under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_8.this, DetailActCls .class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /* Para el Banner Bottom */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set the banner is hidden, whatever
        // the other two flags hold, and otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textSubtitulo = (TextView) findViewById(R.id.textPausa);
        textSubtitulo.setText(R.string.preparate);

        /* PREFERENCIAS */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* TEMPORIZADOR */

        String durationString = "60";
        // The 60-second duration sets the first timer's length and is also the divisor for
        // progress, including in timers started by Continue.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the remaining
        // time falls.
        progressBar.setRotation(180);

        // CONTADOR EXERCISE
        textView = findViewById(R.id.timer);

        /* AUDIO */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /* DURACION EN MILISEGUNDOS */
        long durationMilliSeconds = duration  * 1000;

        /* BOTON EXPLICACIÓN */
        ImageView buttonExplicacion = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonExplicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Halts the countdown silently, unlike the Pause button, and the countdown stays
                // halted until Continue.
                isPaused = true;

                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(Pause_8.this);
            }
        });

        /* INICIAR TEMPORIZADOR */
        countDownTimer = new CountDownTimer(durationMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Pause, Previous, Next and the close dialog only set these flags, and the next
                // tick, at most 100 ms later, cancels the timer itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0: this is the share of the full duration still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on ticks that actually ran, so a cancelled timer leaves the last
                    // real value here for Continue.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer cancels itself here, so a flag set elsewhere takes effect without
                    // any direct reference to the timer.
                    cancel();
                }
            }

            public void onFinish() {

                // When the key is missing, both the whistle and the voice default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Closes this screen together with the activities below it in the task that share
                // its affinity, so the workout continues only from MainActivity8.
                finishAffinity();
            }
        }.start();


        /* BOTON CERRAR */
        ImageView buttonX = (ImageView) findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown from its constructor; the timer stays paused
                // whether the user exits or only dismisses it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                //Parar gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* BOTON COMPARTIR */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Parar gif
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it does not resume after the chooser closes.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // A plain-text ACTION_SEND through the system chooser, so the user picks the
                // target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /* BOTON CONTINUAR */
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue before the new timer starts.
                    String newString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(newString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Continue starts a new timer from the last ticked value, not from the full
                // duration. The old timer is cancelled first.
                long durationMilliSeconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one; progress still
                // divides by the full duration, so 25000 ms left shows 41 and the bar carries on
                // from where it stopped.
                countDownTimer = new CountDownTimer(durationMilliSeconds, 100) {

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

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String newString = ejercicioName;
                            ttsManager.initQueue(newString);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the task stack the same way as the first timer's finish.
                        finishAffinity();
                    }
                }.start();
            }

        });

        /* BOTON PAUSA */
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag stops the timer, on its next tick, and the remaining time is
                // already kept in timeRemaining for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String newString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(newString);
                }

            }
        });

        /* BOTON ANTERIOR */
        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so that the running timer cancels itself and the later onStop
                // does not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicio0Name;
                    ttsManager.initQueue(newString);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the timer
                // ends.
                finish();
            }

        });

        /* BOTON SIGUIENTE */
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }

                // Next opens the same screen the timer would open at zero, skipping the rest of
                // the countdown.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* BANNER INTERSTITIAL */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Loads a new interstitial after each one is closed, so a later exit can show
                // another.
                requestNewInterstitial();
            }
        });

        // First load, so an interstitial can be ready before the user exits through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses Continue's logic, so resuming also speaks the continue cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running gets scheduled to resume; one paused by the user
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown just as the
        // close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        //Parar gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* BANNER INTERSTITIAL */
    private void requestNewInterstitial() {
        // The same request form is used for both the first load and every reload.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* BANNER BOTTOM */
    private void setUpBottomBanner() {
        // Request for Ads

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /* DIALOGO SALIR DE RUTINA */
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog; its buttons call the outer activity's startActivity
         * and finish and set its isCanceled flag.
         */
        private DialogCerrarRutina(final Context context) {
            // Establecer el contenido de la actividad para esta ventana de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses the dialog, and the countdown stays paused
            // either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Establecer los controles
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the Clase9ActivityEntreno16 screen before this screen closes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested reads have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Mostrar anuncio intersticial
                        mInterstitialAd.show();
                    }
                    // Marks the routine as left, so onStop after finish does not schedule a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown resumes only when the Continue button
                    // is pressed.
                    dialog.dismiss();

                }
            });

            // Mostrar dialogo al activar el boton
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null if the layout has no view with this id, so each banner
        // lifecycle call is guarded.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
