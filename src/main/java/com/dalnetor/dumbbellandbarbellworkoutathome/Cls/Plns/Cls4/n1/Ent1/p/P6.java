/*
 * Runs one timed exercise step of a workout sequence. It shows the title and an animated gif from
 * assets, counts down 45 seconds with a number and a progress bar, then moves on to M6 by itself.
 * The fields isPaused, isCanceled and timeRemaining are shared by the timer and by the pause,
 * continue, navigation and lifecycle handlers. A handler pauses the countdown by setting a flag
 * that the running timer reads on its next tick, and Continue builds a new timer from the saved
 * remaining time. Subscription flags in a private preferences file decide whether the bottom
 * banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /* Class6 nivel1 entrenamiento1 */
    //SUBS
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The timer start value (duration*1000 ms) and the progress scale
     * (duration*10 ms per percent) are both derived from it.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that interrupts the exercise. The timer's onTick sees it and cancels
     * itself, so the stop lands on the next tick, not at the moment of the tap.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step is being left. Like isPaused, it makes the timer cancel at its next
     * tick, and Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. Continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the countdown
     * once the activity is visible again.
     */
    private boolean resumeOnStart = false;

    //Inicio SUBS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The file holds one boolean per subscription item id.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchasedItemName) {
        // A missing key reads as false, so an item that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(purchasedItemName, false);
    }

    public void saveSubscribeItemValueToPref(String purchasedItemName, boolean status) {
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(purchasedItemName, status).commit();
    }
    //Fin SUBS

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón (info)
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the dialog is built, so it cancels on its next
                // tick and restarts only through Continue.
                DialogInfoClases4Nivel1Entreno1 dialog = new DialogInfoClases4Nivel1Entreno1(P6.this);
            }
        });

        //Nombre próximo ejercicio
        ejercicio0Name = getResources().getString(R.string.z38);
        //Informacion Ejercicio
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        //Nombre Ejercicio
        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //Cargar imagen.Gif con IOUtils.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the gif view. If opening or
            // reading fails, the exception is swallowed and the view shows no animation, while the
            // title and timer still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Color de Acento
        ImageView ejercicio = findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //Imagen de fondo
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        //Guardamos en variable String.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Pasar String a DetailActCls
        LinearLayout button = findViewById(R.id.info);
        // Opens the detail screen with the extras keyed titulo, desc, gif and video. The timer is
        // paused first, and only Continue resumes it.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Datos ejercicio
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //SUBS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: true hides the banner and false loads it,
        // whatever the biyearly and yearly flags hold.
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

        /* Animación*/
        //Texto (Relajate durante)
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, so the first timer below runs for 45000 ms.
        this.duration = Integer.parseInt("45");
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it shrinks toward the opposite end
        // from the default as progress falls.
        this.progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        // The speech manager is set up with this activity before any cue is queued.
        this.ttsManager.init(this);

        // Ticks every 100 ms over duration*1000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled countdown stops itself here rather than in the click
                // handlers. The display and timeRemaining therefore keep the values of the last
                // normal tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is the number of milliseconds per percent, 450 ms for 45 s. So
                    // 45000 ms gives 100, 22500 ms gives 50, and anything under 450 ms gives 0.
                    int percentage = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both the whistle and the voice cue default to on when their preference keys have
                // never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicioName, the same name shown in the title.
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M6 does not return here.
                finishAffinity();

            }
        }.start();

        //Botón cerrar (close)
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                //Detener gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir (share)
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /*Continuar*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(pausa);
                }
                //Inicio animacion
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is canceled before a new one is built, so the old timer is
                // stopped before the new one writes the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, not the full duration. Percentages still
                // divide by duration*10, so the bar resumes where it stopped: with 20000 ms left
                // it shows 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Pausar*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels on its next tick and timeRemaining
                // keeps the last value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }
            }
        });

        /*Boton Atras*/
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels and onStop does not schedule a
                // resume while this activity is replaced by M5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name rather than this step's own name.
                    String pausa = ejercicio0Name;
                    ttsManager.initQueue(pausa);
                }
                Intent rutina = new Intent(P6.this, M5.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*Boton Siguiente*/
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                // finish() closes only this activity, unlike the finishAffinity used when the
                // timer ends.
                Intent rutina = new Intent(P6.this, M6.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*Anuncio intersticial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so another is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts in onCreate so that an ad may be ready by the time the exit dialog
        // is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Inicio animacion
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false. Only a return
        // after onStop restarts the countdown, by simulating a tap on Continue, which also speaks
        // its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume. A countdown
        // the user had already paused or left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Detener gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing, and the countdown stays paused until
        // Continue is tapped.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
        //Detener gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Metodo SUBS*/
    private void setUpBottomBanner() {
        // Uses the same DEVICE_ID constant as the interstitial request.
        AdRequest adRequest3 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest3);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /* Metodo Dialogo*/
    // clase para Dialog
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once, and the object is not needed afterwards.
         */
        private DialogCerrarRutina(Context context) {
            //Inicio Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog. Dismissing it by any path leaves the countdown paused,
            // and only Continue in the activity restarts it.
            dialog.setCancelable(true);
            //Fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Salir y Cancelar
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //BOTON Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //BOTON Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes this activity and those below it with the same affinity, then starts
                    // C4N1E1 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    // isCanceled true para detener el contador
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set last, so the timer stops at its next tick even though the activity is
                    // already finishing.
                    isCanceled = true;
                }
            });
            //BOTON Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Metodo SUBS
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so its ad activity follows the screen;
        // onPause and onDestroy below forward in the same way.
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

    /*Anuncio intersticial*/
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
