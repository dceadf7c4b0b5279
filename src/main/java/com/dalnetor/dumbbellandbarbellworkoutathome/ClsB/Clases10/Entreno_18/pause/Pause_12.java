/*
 * Shows a 10-second "get ready" countdown before one exercise of a superset workout, with the
 * exercise title, an animated GIF from assets and a static image, and then opens MainActivity12. A
 * helper CountDownTimer ticks every 100 ms to update a seconds label and a progress bar. The
 * shared flags isPaused and isCanceled are read on each tick, and either one makes the running
 * timer cancel itself, while timeRemaining keeps the last tick's value so continuar can start a
 * fresh timer for the rest. Buttons pause, resume, jump back to MainActivity11, skip to
 * MainActivity12, share, open exercise details or open an exit dialog, and onStop/onStart pause
 * and then auto-resume a countdown that was running. Subscription flags in a private preference
 * file decide whether banner and interstitial ads are loaded or shown, and the default preferences
 * "pito" and "voz" switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Length of the countdown in seconds, set to 10 in onCreate. It gives the timer length (×1000
     * ms) and is also the divisor for the progress value (×10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick of whichever timer is current checks this flag and isCanceled, and either one
     * makes that timer cancel itself at its next tick, about 100 ms later. Only continuar clears
     * them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * millisUntilFinished from the last tick that ran unpaused. For example, a pause at 6,400 ms
     * left leaves 6,400 here, and continuar starts a new 6,400 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each continuar tap. onStop cancels whichever instance is
     * current at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart resumes it. A
     * countdown the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back. ejercicioName is the title and is spoken at the
     * end of the countdown and when skipping ahead.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    public static final String PREF_FILE = "MyPrfDB";  // Si se cambia el PREF_FILE se olvida toda la configuración de preferencias
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that
     * sharedPref reads for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }
    /**
     * commit writes synchronously. Its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_8);
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = ("man_m6_5.gif");
        ejercicioVideo = ("oDUJ_NeYJXw");

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Elegimos del carpeta Assets el GIF asignado
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // Reads the whole GIF asset into memory, because the GIF view is fed raw bytes rather
            // than a resource id.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        final ImageView pointView = (ImageView) findViewById(R.id.ejer12);
        pointView.setImageResource(R.drawable.ic_ejercicios);
        pointView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_07);//CAMBIAR POR IMAGEN DE CADA EJERCICIO

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // INFORMACION
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening details only sets isPaused, so the timer stops at its next tick. Because the
        // flag is already set when this activity stops, onStop does not set resumeOnStart, and the
        // user must tap continuar after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AD
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden (the nested
        // biyearly and yearly checks set the same GONE state), and when it is false the banner is
        // loaded whatever the other two flags hold.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){mBottomBanner.setVisibility(View.GONE);
                }}} else {
            setUpBottomBanner();}

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 10 seconds gives a duracion of 10,000 ms for the first timer.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored while its value falls from full
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time of timer in milli seconds
        final long duracion = duration * 1000;

        //INFO CLASES
        final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // The dialog is built and shown by its constructor. The countdown stays paused after
            // it closes until continuar is tapped.
            DialogInfoSuperSet infoClases = new DialogInfoSuperSet(Pause_12.this);
        }
            });

        // Realizamos la cuenta atrás en milisegundos
        countDownTimer = new CountDownTimer(duracion, 100) {
            // interval or refresh rate is 100 milli second

            @Override
            public void onTick(long millisUntilFinished) {
                // When a flag is set, the tick changes no UI and cancels the timer, so
                // timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled){
                    // check whether paused or canceled later, the following line is carried out at every refresh interval.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The value is the remaining time as a percentage of the full duration:
                    // 10,000/(10·10)=100 at the start, 5,000/100=50 halfway, and 0 at the end. The
                    // label shows whole seconds, so 9,500 ms displays 9.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the user never set "pito" or "voz".
                if(sharedPref.getBoolean("pito", true))SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String call = ejercicioName;
                    ttsManager.initQueue(call);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//para que no entre animando
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the finished pause screen cannot be returned to. Back and next
                // only call finish().
                finishAffinity();
            }
        };
        // Started in onCreate, so the countdown begins before onStart runs.
        countDownTimer.start();

        //ALERTA SALIR DE DIALOGO
        final ImageView cerrarEjer = (ImageView) findViewById(R.id.buttonClose);
        cerrarEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. The dialog's close and continue buttons only
                // dismiss it, so the countdown remains paused afterwards.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voz is on, the resume is announced with the sn_weiter string before the
                // timer restarts.
                if(sharedPref.getBoolean("voz", true)) {
                    String call = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(call);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudamos la cuenta atrás con el tiempo restante
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    // The current instance is cancelled before it is replaced, so a timer that has
                    // not yet seen a pause flag cannot keep ticking and updating timeRemaining
                    // alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    // interval or refresh rate is 100 milli second
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            // check whether paused or canceled later, the following line is carried out at every refresh interval.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, not by timeRemaining2, so the
                            // bar carries on from where it stopped: 4,000 ms left gives 40.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if(sharedPref.getBoolean("pito", true))SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String call = ejercicioName;
                            ttsManager.initQueue(call);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//para que no entre animando
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }});

        //PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String call = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(call);
                }
            }
        });

        //RETROCEDER
        final ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the running timer cancel at its next tick, so it cannot open
                // MainActivity12 after the move back to MainActivity11. The previous exercise's
                // name is spoken.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String call = ejercicio0Name;
                    ttsManager.initQueue(call);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//para que no entre animando
                finish();
            }
        });

        //AVANZAR
        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise screen. The
                // timer is cancelled through the flags as with going back.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String call = ejercicioName;
                    ttsManager.initQueue(call);}
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ANUNCIO INTERSTICIAL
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
        //Iniciar animación al comenzar la activity
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start only begins the animation.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also restarts the GIF, clears
            // both flags and speaks the resume cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here and marked for resume. If it was
        // already paused or cancelled, nothing changes apart from stopping the animation.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Detenemos la animación cuando no estamos en la app
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the exit dialog, since super is not called.
        // The countdown pauses while the dialog is open.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ALERTA CERRAR DIALOGO
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes with back or an outside touch, with the same effect
            // as the close button: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Exiting opens the workout's class screen, may show the interstitial, marks
                    // the countdown cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                    //showing requesting intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }}} else {
                        mInterstitialAd.show();}
                    // Stops the countdown so it does not open MainActivity12 on top of the screen
                    // just started. This activity itself is then finished.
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

    //INTERSTITIAL
    private void requestNewInterstitial() {
        // Builds a request with the test device registered and loads it into the shared
        // interstitial. It is called once from onCreate and again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //BANNER
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false. The listener's callbacks are empty.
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
        // The banner's resume, pause and destroy calls follow the activity's lifecycle.
        if (mBottomBanner != null)  mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)  mBottomBanner.destroy();
    }
}
