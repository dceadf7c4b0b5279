/*
 * Runs one timed superset exercise screen: onCreate loads the exercise texts and asset GIF, wires
 * the header buttons, and starts a 35-second countdown that updates a timer label and a reversed
 * progress bar on each tick. The click handlers and lifecycle methods share two flags, isPaused
 * and isCanceled; setting either makes the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last time seen so the continue button can start a fresh timer from
 * there. When the countdown finishes, or the forward arrow is tapped, the screen speaks the next
 * exercise name and opens Pause_12; the back arrow opens Pause_11. The banner and the interstitial
 * are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private int duration;
    /**
     * Set once in onCreate and read later by the listeners: the name fills the header, the detail
     * screen extras and the back-arrow announcement.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Spoken after the pause word when the forward arrow is tapped or the countdown ends, both of
     * which lead to Pause_12.
     */
    String ejercicioNext;

    //Save dat with the preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so these subscription flags live in a file of their own,
     * apart from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored subscription is treated as
     * non-premium and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(final String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }
    public void saveSubscribeItemValueToPref(final String subscriptionId,
                                             boolean value) {
        // commit writes synchronously, so a read straight after sees the new value; its boolean
        // result is dropped.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        //NOMBRE EJERCICIO - DESCRIPCIÓN EJERCICIO - GIF - VIDEO - NOMBRE EJERCICIO SIGUIENTE

         //Nombre ejercicio
        ejercicioName = getResources().getString(R.string.man_m8_9);
        //Descripción ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        //gif
        ejercicioGif = "man_m8_9.gif";
        //Video
        ejercicioVideo = "UdscXvRghac";
        //Nombre ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.man_m8_15);


        //FINAL

        //IMAGEN IDENTIFICATIVA DE LA CLASE
        ImageView imgC = findViewById(R.id.image);
        int id=R.drawable.clases_b_05;
        imgC.setImageResource(id);

        //TITULO CABECERA
        TextView header_t = (TextView)findViewById(R.id.titulo);
        header_t.setText(ejercicioName);

        //**** INICIO CARGAR GIF ****//
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to GifImageView as bytes; if the asset
        // can't be opened, the exception is dropped and the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //**** FINAL CARGAR GIF ****//

        //Send Data with new Activity

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //img ejercicio 1
        ImageView ejer1 = findViewById(R.id.ejer11);
        int ejercicioImg = R.drawable.ic_tool_8;
                ejer1.setImageResource(ejercicioImg);

        //IMAGEN EJERCICIO
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, so the countdown stops on its next tick and stays
                // stopped after returning from the detail screen until continue is tapped.
                isPaused = true;

                Intent intent=new Intent(MainActivity11.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //SONIDOS SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO
        String timeS = "35";
        // Seconds for this exercise: 35 becomes 35000 ms for the first timer and 350 as the
        // progress divisor.
        duration = Integer.parseInt(timeS) ;

        //PULSAR IMAGEN TABLA INFO
        ImageView help = (ImageView)findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Like the info panel, the help dialog pauses the timer and never resumes it by
                // itself.
                new DialogInfoSuperSet(MainActivity11.this);
            }
        });


        //ADMOB BANNERS//
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading it; the biyearly and
        // yearly checks run only once it is already true, and every branch under it sets GONE.
        boolean premium1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (premium1) {
            mBottomBanner.setVisibility(View.GONE);

            boolean premium3 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (premium3) {
                mBottomBanner.setVisibility(View.GONE);

                boolean premium4 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (premium4) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //ADMOB BANNERS//

        //CONTINUAR CON EL PROGRESSBAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first so two timers never tick together; the new
                // one starts from the remaining time saved by the last tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update UI and timeRemaining here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0..100 of the full duration: with duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save remaining time
                        } else {
                            // Pausing and cancelling work by letting the timer stop itself here,
                            // so after a tap up to one 100 ms step can pass before it stops, and
                            // timeRemaining keeps the value from the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Handle countdown finish here
                        onCountdownFinish();
                    }
                }.start();

                //SOUND
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter); //continuar
                    // Uses the default preferences loaded into sharedPref; voice defaults to on
                    // when the "voz" key was never set.
                    ttsManager.initQueue(text);
                }
            }
        });

        //PAUSA CON EL PROGRESSBAR
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //SOUND
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause); //pausa
                    ttsManager.initQueue(text);
                }

                // The timer isn't cancelled directly; the onTick check above stops it, leaving
                // timeRemaining for continue.
                isPaused = true;
            }
        });


        //Flecha volver atrás
        ImageView flecha_back = (ImageView)findViewById(R.id.left);
        flecha_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused means onStop, which runs as this screen leaves,
                // won't mark the timer for resuming.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa); //pausa
                    String nombreEjer = ejercicioName; // Nombre ejercicio
                    ttsManager.initQueue(text + nombreEjer);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);

                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Flecha ir adelante
        ImageView flecha_next = (ImageView)findViewById(R.id.right);
        flecha_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa); //pausa
                    String nombreEjer = ejercicioNext; //Nombre siguiente ejercicio
                    ttsManager.initQueue(text + nombreEjer);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        //CERRAR RUTINA
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the dialog shows it at once; the timer is paused meanwhile and stays
                // paused if the user chooses to stay.
                new DialogCerrarRutina(
                        MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the app's store page as plain text through the system chooser, pausing
                // the exercise first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);

        //360 -> 0
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS Manager
        ttsManager = new TTSManager();
        // TTS is ready before any listener can fire, because the listeners only run after onCreate
        // returns.
        ttsManager.init(this);

        long countdownTime = duration * 1000; // Convert seconds to milliseconds
        // The first timer uses the full duration rather than timeRemaining, which is still 0 until
        // the first tick saves a value.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update UI and timeRemaining here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Handle countdown finish here
                onCountdownFinish();
            }
        }.start();


        //INTERESITIAL Ad//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    } //Cerrar onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown paused by onStop. One the user paused stays
        // paused until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is paused here and flagged for onStart to resume; a timer already
        // paused or cancelled is left as it is, so leaving the app never resumes a user's pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Override onBackPressed() to show a dialog before proceeding
    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the same close dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Milliseconds left as of the last active tick; continue builds its timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart before it
     * presses continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Called from the timer's onFinish: empties the bar, plays the whistle and announcement if
     * enabled, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // "pito" defaults to on like "voz", so a fresh install hears the whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa); //pausa
            String nombreEjer = ejercicioNext; //Nombre siguiente ejercicio
            ttsManager.initQueue(text + nombreEjer);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * isPaused covers user pauses, dialogs and other screens opened on top; isCanceled marks that
     * this screen is leaving. Only continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

//Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless close dialog; the caller pauses the timer, and only the
         * exit button ends the screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // Exiting opens the level screen, shows the interstitial for non-premium users, then
            // finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),
                            Clase5ActivityNivel_2.class));

                    // Again only the monthly flag matters: when it is false the interstitial is
                    // shown, and otherwise nothing is shown whatever the other two flags hold.
                    boolean premium3 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (premium3) {

                        boolean premium5 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (premium5) {

                            boolean premium6 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (premium6) {
                            }
                        }
                    } else {
                        //Show interesitial ad
                        mInterstitialAd.show();
                    }

                    // Stops the paused timer at its next tick. Then the dialog is dismissed and
                    // this screen is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only closes the dialog; the exercise resumes when continue is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //*****bottom banner code starts from here******//
    private AdView mBottomBanner;

    /**
     * Called only for non-premium users; the listener callbacks are empty, so loading needs no
     * follow-up here.
     */
    private void setUpBottomBanner() {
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
        // The banner is set in onCreate, and these lifecycle calls keep the ad view's paused,
        // resumed and destroyed state in step with the activity.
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

    //*****interstitial code starts from here******//

    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each call starts a fresh load on the single interstitial, once from onCreate and again after
     * every close.
     */
    private void requestNewInterstitial(){

        //**Tag test initialization**
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
