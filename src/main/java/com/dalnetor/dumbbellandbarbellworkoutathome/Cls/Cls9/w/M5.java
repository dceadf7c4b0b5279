/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, a GIF loaded
 * from assets, and a 45-second countdown whose seconds text and progress bar refresh every 100 ms.
 * Pausing, the info and detail views, the close dialog and going to the background all set
 * isPaused; the running timer then cancels itself on its next tick, and timeRemaining keeps the
 * last shown value. The continue button, or onStart after a background trip, builds a new timer
 * from that value. When time runs out, or an arrow is pressed, the screen whistles or speaks
 * according to the default preferences, opens P6 (or P5 for the left arrow) and finishes.
 * Subscription flags stored in PREF_FILE decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer state lives in instance fields, so each new instance of this activity starts the countdown
 * again from the full duration.
 */
public class M5 extends AppCompatActivity {

    
    //---------***Banners Ads***---------//
    private AdView mBottomBanner;
    //--------PRO MODE--------//
    public static final String PREF_FILE = "MyPrfDB";
    //--------Interstitial Ad------//
    private InterstitialAd mInterstitialAd;
    //Test devices Ads//
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created near the end of onCreate, after the click listeners are set; the listeners only use
     * it when clicked.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action. The timer callbacks read it and cancel themselves, rather than
     * the click handlers cancelling the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise (arrows, exit dialog) so a running timer stops updating the
     * views; only the continue button clears it.
     */
    private boolean isCanceled = false;
    private TextView textView;


    /**
     * Remaining milliseconds from the last tick that was not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it after a background
     * trip but not after a user pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    
    // Nombre del ejercicio
    String ejercicioName;
    String ejercicioDesc;
    // Gif del Ejercicio
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    //Ejercicio Proximo
    String ejercicioNext;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;




    //------------PRO MODE----------------//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. This store holds the subscription flags and is separate from the
        // default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so no stored flag means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(product_id, false);
    }

    public void saveSubscribeItemValueToPref(String product_id, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(product_id, value);
        // commit writes synchronously, so a read right after this call sees the new value.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        // Asset name read below into bytes for the GIF view and also passed to the detail screen.
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";

        //Ejercicio Siguiente
        ejercicioNext = getResources().getString(R.string.z10);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_09);
        //Imagen de Musculos//
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //Nombre de Ejercicio//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset is missing or unreadable, the GIF view stays empty and the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        // Detalle del ejercicio
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the extras titulo, desc, gif and
                // video; the pause flag is set first so the countdown stops while that screen is
                // on top.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings voz (spoken cues) and pito (whistle); each is
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 45 seconds, so the first timer runs 45000 ms.
        duration = Integer.parseInt("45");
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detenemos la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for its side effect; the pause flag stops the
                // countdown while it is open.
                new DialogInfoClases9NoEquip(M5.this);
            }
        });



        // Hidden when any of the three subscription flags is true; otherwise a banner request is
        // made.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Admob//
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Ads Banner Bottom Holder//
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining rather than the full duration. The previous timer is
                // cancelled before the new one is started.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer below, but starting from the
                // saved remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milisegundos) {

                        if (!isPaused && !isCanceled) {
                            // Integer division drops the fraction, so 44950 ms shows 44.
                            textView.setText(String.valueOf(milisegundos / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100 and 22500
                            // ms gives 50; the bar shows the remaining share as a percentage.
                            int progress = (int) (milisegundos / (duration * 10)); // Cálculo de progreso proporcional al tiempo restante
                            progressBar.setProgress(progress);
                            // Saved only on a live tick, so a pause freezes the value at the last
                            // shown time, at most one 100 ms interval old.
                            timeRemaining = milisegundos; // Guardar el tiempo restante
                        } else {
                            // Pausado o cancelado: detener este temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts and does not delay it.
                if (sharedPref.getBoolean("voz", true)) {
                    String letraGWA = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(letraGWA);
                }
            }
        });

        // Pausa del temporizador
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String letraPA = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(letraPA);
                }
                // The flag is the only pause step here; the timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });



        //Boton Izquierda//

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so the old timer stops touching the views of a
                // finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Spoken text is the pausa string followed by the current exercise name.
                    String textoAtras = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoAtras);
                }

                //Retornar//
                Intent intent = new Intent(M5.this, P5.class);
                // P5 is started and this activity finished, so Back from P5 does not return here;
                // zero transition animations make the switch instant.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                //Retornar//

            }
        });



        //Boton Derecho//

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the next exercise, the same text onCountdownFinish speaks.
                    String textoAtras = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoAtras);
                }

                //Continuar//
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
                //Continuar//

            }
        });

        //Cerrar//
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // The dialog is shown and the pause flag set in the same click, so the countdown stops
            // on its next tick while the dialog is open.
            public void onClick(View view) {
                // Pausar el temporizador
                new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Cerrar//

        //Compartir//

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the countdown is
                // paused while the chooser is up.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Compartir//

        progressBar = findViewById(R.id.progressBar);

        // Turned 180 degrees so the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // First run of the exercise: it starts at once from 45 × 1000 = 45000 ms, with the same
        // tick logic as the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long milisegundos) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milisegundos / 1000));
                    int progress = (int) (milisegundos / (duration * 10)); // Cálculo de progreso proporcional al tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = milisegundos; // Guardar el tiempo restante
                } else {
                    // Pausado o cancelado: detener este temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {

               // Reached when the countdown runs out; moves on to the next exercise.
               onCountdownFinish();

            }
        }.start();

        //Interstitial Ads//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is prepared on every launch, even for subscribers; the exit dialog
        // decides whether it is shown.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad loading for the next time the exit button shows
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every start, including the first.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart happens once per return to the
        // foreground.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the countdown from timeRemaining and
            // speaks the continue cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; if the user had paused, the countdown
        // stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave at once; it pauses and asks for confirmation through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        // Pausar el temporizador y mostrar el diálogo de confirmación
        new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog with no title and a transparent window background; it
     * is created for this side effect and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing continue only dismisses the dialog; the countdown stays
                    // paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Cl9Act screen; this activity finishes below.
                    Intent intent = new Intent(getApplicationContext(), Cl9Act.class);
                    startActivity(intent);

                    //Interstitial Ads//
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        // Shown only when none of the three subscription flags is set.
                        mInterstitialAd.show();
                    }

                    // Set so a timer that is still alive stops on its next tick once this activity
                    // finishes.
                    isCanceled = true; // Se cancelo el tiempo en curso
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * End-of-countdown path: empties the bar, whistles and speaks the next exercise name according
     * to pito and voz, then opens P6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String textoContinuar = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoContinuar);
        }
        Intent intent = new Intent(M5.this, P6.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Setup Admob Banner Bottom
     */
    private void setUpBottomBanner() {

        // Every banner request carries the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });

    }

    /**
     * Resume, pause and destroy are passed on to the banner view so it follows the activity
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Loads the shared interstitial with a request carrying the same test device; called at
     * creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
