/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title, animated
 * GIF and a 35-second countdown, then moves to the next rest screen when time runs out. A
 * CountDownTimer ticking every 100 ms updates the number and progress bar and records
 * timeRemaining. Pause-like actions only set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. The continue button builds a fresh timer from timeRemaining, and onStop
 * and onStart reuse that same path to resume after the screen is hidden. Subscription flags in a
 * private preference file decide whether ads load, while voice and whistle settings come from the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise's timer state; isPaused, isCanceled and timeRemaining are shared between the
 * button handlers, the lifecycle callbacks and whichever CountDownTimer is current.
 */
public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set once in onCreate; ejercicioNext is spoken when leaving for the next rest screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Added as a test device to every AdRequest built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file for subscription flags, kept apart from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so it must stay
     * above zero.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Any action that interrupts the screen sets this, and the running timer checks it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; only the continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue restarts the countdown from this value, and it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it stopped a running timer, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE; the file is looked up again on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so that product counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String productID){
        return getPreferenceObject().getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value){
        // commit() writes synchronously and returns a result, which is ignored here.
        getPreferenceEditObject().putBoolean(productID, value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and restart the timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Fixed data for this screen: the title and description come from string resources and the
        // GIF from assets, and the video ID string is passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";
        ejercicioNext = getResources().getString(R.string.man_m9_6);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textoTitulo = (TextView) findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on an IOException the view simply has no
            // animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eq_ima = (ImageView) findViewById(R.id.ejer13);
        eq_ima.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick and onStop
        // will not schedule an automatic resume; the user resumes with the continue button.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Default preferences hold the "voz" and "pito" settings; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity13.this);

        // Parsed from a fixed string: "35" gives 35 seconds, or 35000 ms for the timer.
        String secString = "35";

        int sec = Integer.parseInt(secString);

        duration = sec; // duration of your exercise in seconds

        ImageView imageView2 = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses exactly as the detail screen does.
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno11(MainActivity13.this);

            }
        });




        //////////////////////////// PUBLICIDAD PIE DE PÁGINA Y SUS CONDICIONES /////////////////////////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, and the nested checks only set GONE
        // again; when that flag is false the banner is loaded instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ){
            // Si el item 1 ha sido comprado, no mostrar ninguna publicidad.

            mBottomBanner.setVisibility(View.GONE);  // Cuando el usuario es premium no damos espació al title o botón  para que no quede una separación.


            // Si el item 2 ha sido comprado, no mostrar ninguna publicidad.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ){

                mBottomBanner.setVisibility(View.GONE);  // Cuando el usuario es premium no damos espació al title o botón  para que no quede una separación.


                // Si el item 3 ha sido comprado, no mostrar ningún box de publicidad.
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ){
                    mBottomBanner.setVisibility(View.GONE);  // Cuando el usuario es premium no damos espació al title o botón  para que no quede una separación.
                }
            }
        }else{
            setUpBottomBanner();
        }


        final ImageView boton_continuar;
        boton_continuar = (ImageView) findViewById(R.id.continuar);
        // Continue replaces any old timer with a new one that counts down from timeRemaining. Both
        // flags are cleared first so the new timer's first tick does not cancel it at once.
        // Example: paused with 21400 ms left, it restarts at 21400 and shows 21.
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long remainingTime = timeRemaining; // Recuperar el tiempo restante
                // Cancelling the old timer keeps two timers from both writing timeRemaining and
                // both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Update the UI with the remaining time
                        long secondsRemaining = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(secondsRemaining));
                        // Progress is a percentage of the full duration: with 35 s, 35000/350 =
                        // 100 at the start, 17500/350 = 50 halfway and 0 at the end.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Update the remainingTime with the current time remaining
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice cue plays unless the "voz" setting is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ting = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ting);
                }

            }
        });


        ImageView boton_pausa;
        boton_pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the timer cancels itself on its next tick, about 100 ms later,
        // and timeRemaining keeps the last value for continue.
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ting = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ting);
                }
                isPaused = true;
            }
        });


        ImageView boton_retrasar;
        boton_retrasar = (ImageView) findViewById(R.id.left);
        // The back arrow sets both flags so the timer stops, then opens Pause_13 and finishes this
        // screen; the zero transition makes the switch instant.
        boton_retrasar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ting = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(ting + name);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        ImageView boton_avanzar;
        boton_avanzar = (ImageView) findViewById(R.id.right);
        // The forward arrow takes the same route as the natural end of the countdown, to Pause_14,
        // but without the whistle.
        boton_avanzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ting = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(ting + next);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();

            }
        });


        ImageView buttonClose =  (ImageView) findViewById(R.id.buttonClose);
        // Close opens the exit confirmation and pauses the timer and GIF.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Alert Dialog - boton cerrar
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewShared = (ImageView) findViewById(R.id.buttonShare);
        // Share pauses the screen, then opens a plain-text share chooser with the store page.
        imageViewShared.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                MainActivity13.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created during onCreate, before any click can arrive, so the handlers above can use
        // ttsManager safely once the screen is shown.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms; the L suffix keeps the multiplication in long.
        long startTime = duration * 1000L; // Convert duration to milliseconds

        // First timer, with the same tick logic as the one the continue handler builds.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Integer division truncates, so 34999 ms shows as 34.
                long secondsRemaining = millisUntilFinished / 1000;
                textView.setText(String.valueOf(secondsRemaining));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Update the remainingTime with the current time remaining
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is created and loaded now so it is ready to show when the routine is
        // exited.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // It reloads after each close so a later show has a fresh ad.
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
        // Resumes through the continue button's handler so the same timer-building path is used;
        // this only happens after onStop stopped a running timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a screen the user paused or left stays as it
        // was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    ////////////////////////// CERRAR RUTINA - El botón atrás muestra el diálogo para cerrar la rutina //////////////////

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing at once, and pauses the screen.
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Al terminar el tiempo pasa a la pausa del siguiente ejercicio
    private void onCountdownFinish() {
        // When the countdown ends it clears the bar, whistles if "pito" is on, and speaks the
        // pause text plus the next exercise. It then opens Pause_14 and finishes this screen so
        // Back does not return to a finished timer.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ting = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(ting + next);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }


    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; the listener callbacks do nothing.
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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle.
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


    private void requestNewInterstitial() {

        // Each call builds a new request and loads it into the same interstitial object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

////////////////////////// ALERT DIALOG - Cerrar rutina /////////////////////////////

    private class DialogCerrarRutina {
        /**
         * Constructing this object builds and shows the dialog; no reference to it is kept, and
         * the dialog works only through its own listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continue only dismiss the dialog; the timer stays paused until
            // the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens the routine activity and shows the interstitial only when the
                    // monthly flag is false.
                    Class siguienteEjercicioClass = Clase13ActivityEntreno18.class;
                    startActivity(new Intent(getApplicationContext(), siguienteEjercicioClass));   // Ir a la siguiente actividad si se ejecuta el código.(Al pulsar el botón)

                    // BANDERA PARA QUE SALGA EL ANUNCIO SI SE TERMINAN Y CIERRAN LAS RUTINAS.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ){
                        // Si el item 1 ha sido comprado, no mostrar ninguna publicidad.

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ){
                            // Si el item 2 ha sido comprado, no mostrar ninguna publicidad.

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ){
                                // Si el item 3 ha sido comprado, no mostrar ningún anuncio.


                            }
                        }
                    }else{
                        // llamamos al anuncio de AdMob
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled means onStop will not schedule a resume while this screen
                    // finishes.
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

}
