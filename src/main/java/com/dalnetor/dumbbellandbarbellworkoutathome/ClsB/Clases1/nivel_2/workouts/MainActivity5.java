/*
 * Runs one timed exercise of a superset workout. It shows the exercise title, an image and an
 * animated GIF read from assets, then counts down from 35 seconds, updating a number label and a
 * progress bar every 100 ms. When the countdown ends, or the user taps the right arrow, it speaks
 * the next exercise's name and opens Pause_6. The left arrow opens Pause_5 instead. The buttons,
 * the lifecycle callbacks and the running timer all share the flags isPaused and isCanceled, and
 * timeRemaining lets the continue button restart the countdown where it stopped. The banner ad is
 * requested only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    /**
     * Set by the pause, info, share and close actions, by back and by onStop. The running timer
     * reads it on each tick and cancels itself, so the countdown stops at the next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a pause screen or the level screen. Unlike isPaused alone, it also
     * keeps onStop from marking the countdown for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. The continue button starts
     * its new timer from this value, so time spent paused is not lost.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running. onStart clears it the
     * first time it acts on it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
//ID DE DISPOSITIVO DE PRUEBA PARA ANUNCIOS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //ABRIR COMPRAS
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Any key that was never saved reads as false, so a user with no stored subscription flags
        // is treated as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Countdown length in whole seconds. It is also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Fixed values for this screen: the current exercise, its GIF asset file, a video
        // identifier handed to the detail screen, and the name of the following exercise, which is
        // spoken before Pause_6.
        ejercicioName = getResources().getString(R.string.man_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_2);
        ejercicioGif = "man_m1_2.gif";
        ejercicioVideo = "C91TAswn1yw";
        ejercicioNext = getResources().getString(R.string.barra_m1_1);

        //IMAGEN DEL EJERCICIO
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);
        //TITULO DEL EJERCICIO
        TextView TituloEx = (TextView) findViewById(R.id.titulo);
        TituloEx.setText(ejercicioName);
        //GIF DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array before the view gets it. If the asset cannot
            // be opened or read, the view is left without animation and the screen carries on.
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //BOTON DE INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDetails = (LinearLayout) findViewById(R.id.info);
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown while the detail
                // screen is open. Only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent done = new Intent(MainActivity5.this, DetailActCls.class);
                done.putExtra("titulo", titulo);
                done.putExtra("desc", desc);
                done.putExtra("gif", gif);
                done.putExtra("video", video);
                startActivity(done);

            }
        });
        //SHARED
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //DURACION DEL CONDOMETRO
        duration = Integer.parseInt("35");
        //BOTON DE INFO GIF
        ImageView infogif = (ImageView) findViewById(R.id.buttonInfoClases);
        infogif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown does not run on while the superset info dialog
                // is up.
                isPaused = true;
                new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        // ANUNCIOS
        //ANUNCIO INFERIOR
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true, the banner is hidden. Otherwise an ad is
        // requested for it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming clears both flags and cancels any existing timer first, so two timers
                // never write to the same views. It then starts a fresh timer from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34950 ms left shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 gives a percentage of the full length. With
                            // 35 s, 35000/350 = 100 at the start and 17500/350 = 50 halfway. A
                            // resumed timer uses the same divisor, so the bar carries on from
                            // where it stopped.
                            int prog = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(prog);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //VOZ CONTINUAR
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });
        //BOTON PAUSAR
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer notices isPaused on its next tick and cancels itself. timeRemaining
                // keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                //VOZ PAUSAR
                if (sharedPref.getBoolean("voz", true)){
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume. The
                // current exercise is announced before Pause_5 opens.
                isPaused = true;
                isCanceled = true;
                //VOZ PAUSAR
                if (sharedPref.getBoolean("voz", true)){
                    String ejer = getResources().getString(R.string.pausa);
                    String eja = ejercicioName;
                    ttsManager.initQueue(ejer+eja);
                }
                final Intent sigEjer = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(sigEjer);
                // No transition animation is used, and finish removes this screen, so going back
                // from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView botonpausaOk = (ImageView) findViewById(R.id.right);
        botonpausaOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Same as the left arrow, except it announces the next exercise and opens Pause_6,
                // the same screen a finished countdown leads to.
                isPaused = true;
                isCanceled = true;
                //VOZ PAUSAR
                if (sharedPref.getBoolean("voz", true)){
                    String ejer = getResources().getString(R.string.pausa);
                    String eja = ejercicioNext;
                    ttsManager.initQueue(ejer+eja);
                }
                final Intent pausaIzq = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pausaIzq);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the helper shows the confirmation dialog. The countdown is paused
                // while it is open.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, and pauses the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as the progress value falls it empties from the
        // opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, because onFinish and the click
        // listeners pass text to it.
        this.ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown is 35000 ms with 100 ms ticks. It is started only after progressBar
        // and textView are assigned, because onTick writes to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int prog = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(
                getResources().getString(R.string.interstitial_ad_unit_id));
        // Verificación si ya fue cargado el anuncio
        mInterstitialAd.isLoaded();
        // Añadiendo Listener para cuando se cerro el anuncio comience una
        //nueva solicitud de anuncio.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Iniciar solicitud de un anuncio
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        // Replaying the continue button's click handler restarts from timeRemaining and plays the
        // spoken continue prompt, exactly as a user tap would.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption. The timer is
        // cancelled here directly instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of finishing. The countdown stays paused after the
        // dialog is dismissed, until continue is tapped.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. No reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it, just like the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen and finishes this one.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                    // Mandar llamar anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void onCountdownFinish() {
        // Ticks come every 100 ms, so the last one can leave a small value on the bar. This sets
        // it to zero explicitly.
        progressBar.setProgress(0);

        // The "pito" setting defaults to true, so the whistle plays unless false has been stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String eja = ejercicioNext;
            ttsManager.initQueue(ejer+eja);
        }
        // Leads to the same pause screen as the right arrow, without a transition animation, and
        // this screen finishes.
        Intent done = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(done);
        overridePendingTransition(0, 0);
        finish();
    }
    //BANNER BOTTOM
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
        // listener callbacks do nothing.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so it restarts its ad work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad work while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //request para anuncio interstical
    private void requestNewInterstitial() {
        // Uses the same test-device marking as the banner. Called once from onCreate and again
        // after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
