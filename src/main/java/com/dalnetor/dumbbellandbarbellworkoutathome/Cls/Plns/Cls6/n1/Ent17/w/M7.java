/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a GIF loaded from assets
 * and a 40-second countdown with a progress bar, and speaks cues through TTSManager when the "voz"
 * preference is on. onCreate wires the controls and starts the first CountDownTimer. The flags
 * isPaused and isCanceled are shared by the buttons and both timer callbacks, which cancel
 * themselves on the next tick once either flag is set, and resuming builds a new timer from
 * timeRemaining. At the end of the countdown, or on prev/next, the activity opens P8 or P7 and
 * finishes, while the close dialog returns to Clase6Nivel1Entreno17 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    //KEYS ADD
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Reads the private preference file PREF_FILE (mode 0), which holds the subscription flags and
     * is separate from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a fresh install counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so the value is stored before the call returns.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    // Definimos os objetos
    private android.content.SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress percentage divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView; // Define um objeto GifImageView
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared only by the
     * continuar button; isCanceled is set when leaving this step so a leftover timer stops too.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar and the onStart resume
     * restart from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer11; ImageView ejer12; ImageView ejer13; ImageView ejer14; ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //ANUNCIOS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView i = (ImageView) findViewById(R.id.buttonInfoClases);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the animation now and the countdown at its next
                // tick; only continuar resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(M7.this);
            }
        });

// Introducimos los parametros personalizados
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        // Hides the indicator images ejer11 to ejer15 for this step.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView pic = (ImageView)findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_06);

        TextView uNombreTV = (TextView) findViewById(R.id.titulo);
        uNombreTV.setText(ejercicioName);

        // Hacemos el gif animado
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; on
        // IOException the view gets no frames while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Local copies captured by the info listener below.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        ImageView imageView = (ImageView)findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not reach its end while the detail screen is
                // on top.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                //Con esta entencion se inicia la otra actividad.
                M7.this.startActivity(intent);
            }
        });

        //Ajustes SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, giving 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, since
        // the nested checks set the same visibility, and when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(android.view.View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(android.view.View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(android.view.View.GONE);
                }
            }
        } else {

        setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reinicia el GIF
                gifImageView.startAnimation();
                // Reinicia el temporizador
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive so two timers never tick and write timeRemaining
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so the count continues where the last
                // unpaused tick left it instead of from 40 seconds, and ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and leave actions only set flags, so the timer stops itself here
                        // within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration*10 gives the percent
                            // left: with 40 s, 40000/400 = 100 and 20000/400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Reproduce el sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the isPaused flag makes the next tick cancel
                // it, which leaves timeRemaining at its last running value.
                gifImageView.stopAnimation();
                // Reproducir el sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });



        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops the current timer so it cannot also reach onCountdownFinish and
                // open P8.
                isPaused = true;
                isCanceled = true;
                // Reproducir el sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String dontWorry = getResources().getString(R.string.pausa);
                    String gotoPrevious = ejercicioName;
                    // The cue is the pausa string joined directly to the step name, with no
                    // separator added here.
                    ttsManager.initQueue(dontWorry + gotoPrevious);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // With no transition animation the step change looks like one screen, and finish()
                // keeps the step activities from stacking.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as prev, but it announces ejercicioNext and opens P8, the step the
                // countdown would also open.
                isPaused = true;
                isCanceled = true;
                // Reproducir el sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String dontWorry = getResources().getString(R.string.pausa);
                    String gotoNext = ejercicioNext;
                    ttsManager.initQueue(dontWorry + gotoNext);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused while the dialog shows; its Continuar button only
                // dismisses it, so the continuar control must be tapped to resume.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store page as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                //starts the share activity:
                M7.this.startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Obtenha uma referência para o progresso configurado
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the percentage drops.
        progressBar.setRotation(180);

        // Obtenha uma referência para o timer configurado
        textView = (TextView) findViewById(R.id.timer);

// Obtenha uma referência para o sonido configurado
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcule duración restante
        long millisInFuture = duration * 1000;
        // textView and progressBar are assigned above because the first tick uses them;
        // duration*1000 gives 40000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //ANUNCIOS INTERSTITIALS PRIMERO SE CONFIGURAN Y SE PREPARAN *******IMPORTANTE*******
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so the next show has a new ad.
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
        // Restarts the animation on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continuar click builds the timer from timeRemaining and speaks the
            // resume cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the same close dialog as
        // the close button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, plays the whistle if "pito" is on, announces the next step, opens P8
        // and finishes.
        progressBar.setProgress(0);
        // Reproducir el sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String dontWorry = getResources().getString(R.string.pausa);
            String gotoNext = ejercicioNext;
            ttsManager.initQueue(dontWorry + gotoNext);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Requests a banner with the test device registered; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        //----- BANNER INICIANDO Y PREPARANDO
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

    // *** IMPORTANTE *** Estos seran los metodos de inicio, pause, resume y destroy del banner
    // **** De esta manera se controla el inicio del el banner
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle through resume, pause and destroy; the null
        // check covers a lookup that found no view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // **** De esta manera se controla la pausa del el banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // **** De esta manera se controla la destruccion del el banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Builds a new request on each call; used at startup and after every close of the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }





    //DIALOG Y MANEJO DE LA CLASE
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background; Cerrar and Continuar
         * only dismiss it, while Salir leaves this step.
         */
        private DialogCerrarRutina(Context activity) {



            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button Salir = dialog.findViewById(R.id.buttonSalir);
            final Button Continuar = dialog.findViewById(R.id.buttonContinuar);


            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();


                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started and this one finished at the end. isCanceled
                    // stops the countdown so it cannot move to P8 afterwards.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    // Removes this step from the back stack after the routine screen has been
                    // started.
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



}
