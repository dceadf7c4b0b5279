/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's name, animated GIF
 * from assets and a reversed progress bar. When the countdown ends it can whistle and speak the
 * exercise name, opens MainActivity6, and finishes this activity along with the ones below it in
 * the task. Pausing never stops a timer directly: buttons set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick. Resuming builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause and resume around the screen leaving view, while
 * banner and interstitial ads depend on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the countdown starts, so every later voice cue
     * can queue text on it.
     */
    private TTSManager ttsManager = null;

    /**
     * Holds only the subscription flags; the whistle and voice settings are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Rest length in seconds; it also scales the progress bar in every tick, including ticks of
     * resumed timers.
     */
    private int duration; //variable igual al valor de la duración
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Any timer checks these two flags on each tick and cancels itself when either is set;
     * isCanceled also marks that the user is leaving this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it stays 0 until the first tick and is the
     * starting length for a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and read and cleared once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    /**
     * Spoken when moving back to the previous exercise; here it reads the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        this.ejercicio0Name = getResources().getString(R.string.barra_m9_2);

        this.ejercicioName = getResources().getString(R.string.barra_m9_2);

        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);

        // Asset file name, used to load the animation below and also passed on to the detail
        // screen.
        this.ejercicioGif = "barra_m9_2.gif";

        // Identifier forwarded unchanged to the detail screen as the video extra.
        this.ejercicioVideo = "47O2YtExQQg";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(this.ejercicioName);

        /// ANIMACIÓN GIF ///
        /// APERTURA ASSETS ///

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory before handing the bytes to the view; if the asset can't
        // be opened the screen carries on without an animation.
        try {

            InputStream inputStream = getAssets().open(this.ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ///RESOURCE BUTTON DRAWABLE///

        ImageView imagen = (ImageView) findViewById(R.id.ejer6);
        imagen.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but fills it entirely with the red colour resource.
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // INTENT EXTRA //

        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        LinearLayout video_zone = (LinearLayout) findViewById(R.id.info);
        video_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /// APERTURA GIF ///

                gifImageView.stopAnimation();

                // Setting the flag makes the countdown cancel on its next tick, so it can't expire
                // while the detail screen is open. Because isPaused is already true, onStop won't
                // set resumeOnStart, so the user has to press Continue on return.
                isPaused = true;

                Intent myIntent = new Intent(Pause_6.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        ///// ANUNCIOS ///

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and the nested
        // checks just hide it again. When it is unset the banner is loaded, whatever the other
        // flags hold.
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

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //Creamos el sharePreferences usado en el "Ajustes"
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Cogemos la duración y convertimos a int
        String duration2 = "60";
        // The rest length is fixed at 60 seconds.
        duration = Integer.parseInt(duration2);

        progressBar = findViewById(R.id.progressBar);

        //Para invertir el orden de la progressBar
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds becomes 60000 ms for the first timer.
        long millisRepeatInicial = TimeUnit.SECONDS.toMillis(duration);

        ImageView viewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8(Pause_6.this);
            }
        });


        // Ticks every 100 ms, which bounds how long a pause takes to stop the countdown.
        countDownTimer = new CountDownTimer(millisRepeatInicial, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


                // A pause is carried out by the timer cancelling itself. That object is then
                // dropped, and Continue builds a fresh one.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division shows whole seconds, e.g. 59950 ms displays as "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, falling toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Guardo el tiempo restante en una variable.
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {

                // The whistle plays when the setting is on or was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // The next exercise screen opens with no transition animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task, so Back from
                // the exercise doesn't return to this rest screen.
                finishAffinity();


            }


        }.start();


        /*Al Pulsar Sobre ButtonClose lanza un cuadro de dialogo con varios botones
         * El boton Cerrar hace un dismiss de cuadro de dialogo y continua la rutina*/

        ImageView viewCerrar = (ImageView) findViewById(R.id.buttonClose);
        viewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows without blocking, and isPaused stops the countdown behind it.
                new Pause_6.DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // CONTINUAR //

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick, e.g. paused at 42300 ms gives a new 42300 ms timer.
                // Progress still divides by duration, so the bar continues from 70 instead of
                // restarting at 100.
                long millisRepeat = timeRemaining;

                // Cancelling any previous timer first keeps two timers from running at once, which
                // would each call onFinish and open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so both paths update the same
                // fields.
                countDownTimer = new CountDownTimer(millisRepeat, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guardo el tiempo restante en una variable.
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }


                }.start();
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer stops on its next tick, within 100 ms, and timeRemaining keeps the
                // last value shown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags cancels the timer and keeps onStop from scheduling an
                // automatic resume as this screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise; finish closes only this screen, unlike the
                // finishAffinity that runs when the countdown ends.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                // Start Activity
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                // Start Activity
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Anuncio intersticial //

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is loaded so another is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // Loads the first interstitial as soon as the screen is created.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible, including after the detail
        // screen or share chooser.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue button's logic, so the resumed timer starts from timeRemaining
            // and the voice cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is running; a countdown the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it exists by the time onStop runs.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Código a ejecutar cuando se presiona el botón "Atrás"
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the dialog inside its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with Back or a tap outside leaves isPaused true, so the countdown stays
            // paused until Continue is pressed on the main screen.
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

                    // Returns to the class screen; the interstitial is shown only when the monthly
                    // flag is unset.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Setting the flag makes any timer still running cancel on its next tick.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            // Only closes the dialog; the countdown stays paused until the main Continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        // Requests from the device with this id are marked as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {

        AdRequest mBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mBottomRequest);

        // Both callbacks are empty, so loading or closing the banner triggers nothing here.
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
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner so it restarts its ad activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Passes the activity's pause on to the banner so it stops ad activity while the
            // screen is not in front.
            mBottomBanner.pause();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
