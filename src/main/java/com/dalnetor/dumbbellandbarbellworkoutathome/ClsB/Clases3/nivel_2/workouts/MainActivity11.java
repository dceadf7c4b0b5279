/*
 * Runs one timed superset exercise screen: it loads the exercise name, description and asset GIF,
 * then counts 35 seconds down on a label and a progress bar, with optional speech and whistle
 * cues. The countdown is steered by the shared flags isPaused and isCanceled, which every tick
 * checks; any button that sets one makes the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last value so Continuar can build a fresh timer from it. onStop and
 * onStart use resumeOnStart to suspend a running countdown and resume it through the same
 * Continuar click. Finishing, Next and Previous each replace this screen with a pause screen,
 * while leaving through the close dialog opens the level screen and shows an interstitial when the
 * monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * progressBar and textView are looked up near the end of onCreate, before the first timer
     * starts, because every tick writes to both.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; both the timer's milliseconds and the progress divisor are
     * derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; a timer that sees it on a tick cancels itself, so
     * the count stops within one 100 ms interval. Only Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left, so no further tick updates the views; Continuar clears
     * it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes and clears it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    //intersticial
    private InterstitialAd mInterstitialAd;

    //banner
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //GIF
    private GifImageView gifImageView;

    //Variables ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //documento configuración (valores isubscribed)
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode; subscription flags live in PREF_FILE, apart from the default
     * preferences read into sharedPref for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription counts as unsubscribed and ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //forzar vertical
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_24);
        // Asset name opened below and forwarded to the detail screen; ejercicioVideo only goes
        // into that intent, and ejercicioNext is the name spoken when moving on.
        ejercicioGif = "man_m3_24.gif";
        ejercicioVideo = "89Qpzf1X1Oc";
        ejercicioNext = getResources().getString(R.string.man_m3_15);

        // Establecer imagen
        int imageId = R.drawable.clases_b_03;
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(imageId);

        // Establecer título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Establecer gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view; on IOException the view
        // stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Info ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Establecer imagen 2
        ImageView imageView4 = findViewById(R.id.ejer11);
        imageView4.setImageResource(R.drawable.ic_tool_8);
        // Funcionalidad
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details sets isPaused, so the timer cancels on its next tick; since onStop
        // then sees a paused count, it stays frozen on return until Continuar is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is fixed at 35 seconds; no preference is consulted for it.
        String pref2 = "35";
        duration = Integer.parseInt(pref2);


        //info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before DialogInfoSuperSet is constructed; nothing else
                // is done with the instance.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity11.this);

            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner loads regardless of the other
        // two flags, and the nested checks just reapply GONE.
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

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // "voz" defaults to true when never set, so speech is on unless turned off;
                // ttsManager is created later in onCreate, but listeners only run after onCreate
                // returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTEXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaTEXT);
                }
                isPaused = true;
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // A cancelled timer is not restarted; a new one is built from timeRemaining, and any
        // previous one is cancelled first so two timers never tick at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, so both keep timeRemaining and
                // the views in step.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as 34.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // The divisor is duration * 10 = 350 for 35 s, so 35000 ms gives 100,
                            // 17500 ms gives 50 and 349 ms gives 0; the bar runs from 100 down to
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar que se reanuda el ejercicio
                    String inicia = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicia);
                }
            }
        });

        //Anterior
        ImageView anterior = findViewById(R.id.left);
        // Both flags are set so any pending tick cancels the timer; the speech joins the "pausa"
        // string with the current exercise name, and Pause_11 opens without a transition animation
        // while finish removes this screen from the back stack.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa y el nombre del ejercicio
                    String pausaFinal = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausaFinal + nombre);
                }
                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Cerrar la actividad actual
                MainActivity11.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = findViewById(R.id.right);
        // Same as Previous, but it announces the next exercise and opens Pause_12, the same target
        // a natural finish reaches.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa y el siguiente ejercicio
                    String pausaFinal = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausaFinal + nombre);
                }

                // Iniciar la nueva actividad
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                // Cerrar la actividad actual
                MainActivity11.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //BotonenCruz
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // DialogCerrarRutina shows itself from its constructor; the countdown pauses and stays
        // paused if the dialog is dismissed without leaving.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // The timer is paused before the share chooser opens, and as with the details screen it
        // stays paused on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress appears to drain from the opposite end.
        progressBar.setRotation(180);

        // Texto del temporizador
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //----------------TIMER---------------------------------------
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //----------------------------INTERSTICIAL---------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources; the ad is loaded by requestNewInterstitial below.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //----------------------------------------------
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user leaves.
        requestNewInterstitial();
    }   //OnCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A countdown onStop paused resumes through Continuar; one the
        // user paused stays paused until Continuar.
        gifImageView.startAnimation();
        // performClick reuses Continuar, which rebuilds the timer from timeRemaining and announces
        // the resume when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is marked for resumption; one the user paused or cancelled is
        // left as it is. The timer is cancelled directly here rather than waiting for the next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    //Botón hacia atrás del teléfono
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and shows the same close dialog as the cross
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //COUNTDOWNDEL TIEMPO ------------------------------------------------------------------------
    private void onCountdownFinish() {
        // Reached from either timer's onFinish; the bar is set to 0 because the last tick may have
        // left it above 0. "pito" also defaults to true.
        progressBar.setProgress(0);
        // Reproducir el sonido del silbato
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Anunciar la pausa y el siguiente ejercicio
            String pausaFinal = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausaFinal + nombre);
        }
        // Iniciar la nueva actividad
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        // Cerrar la actividad actual
        MainActivity11.this.overridePendingTransition(0, 0);
        finish();

    }
    //METODOS BANNERS-----------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The banner is loaded only when the monthly flag is false; its listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Guarded in every lifecycle hook, so banner resume, pause and destroy are skipped if the
        // view was never assigned.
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

    //METODO INTERSITICIAL ------------------------------------------------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialogos------------------------------------------------------------------------------------

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough; no
         * title bar and a transparent window let the custom layout draw its own frame, and back or
         * an outside touch dismisses it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonLimpiar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonAplicar = dialog.findViewById(R.id.buttonSalir);
            Button buttonACancel = dialog.findViewById(R.id.buttonContinuar);

            buttonLimpiar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the level screen, shows the interstitial only when the monthly flag is false,
            // sets isCanceled so no further tick runs, then dismisses and finishes this exercise.
            buttonAplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    // Mostrar intersticial si no hay suscripción
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // setea la variable isCanceled en true para detener la cuenta regresiva
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; isPaused stays true, so the countdown remains stopped until
            // Continuar is pressed.
            buttonACancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
