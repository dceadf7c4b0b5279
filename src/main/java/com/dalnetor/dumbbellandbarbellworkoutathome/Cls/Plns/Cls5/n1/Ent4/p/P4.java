/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF read from assets,
 * counts down ten seconds, and then moves on to the next exercise screen. Pause, info, share,
 * close and back all stop the GIF and set isPaused, and the running timer then cancels itself on
 * its next tick. Continue builds a new timer from timeRemaining, the last value the old timer
 * recorded. Sound and speech follow the "pito" and "voz" flags in the default preferences.
 * Subscription flags in the MyPrfDB preferences decide whether the banner loads and whether the
 * interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Opens the MyPrfDB store with mode 0 (private to the app), which holds the subscription
     * flags; the sound and voice settings live in a different store, the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * An absent key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String featureName) {
        return getPreferenceObject().getBoolean(featureName, false);
    }

    public void saveSubscribeItemValueToPref(String featureName, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(featureName, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to every banner and interstitial request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress bar in each onTick.
     */
    private int duration;
    /**
     * isPaused and isCanceled are polled by whichever timer is running; setting either one stops
     * it at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is open; nothing here restarts it, so the user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno4(P4.this);

            }
        });
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        //Titulo
        TextView titulo_ = (TextView) findViewById(R.id.titulo);
        titulo_.setText(ejercicioName);

        //Mostrar gif mediante la libreria
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icon instrucciones
        ImageView imgInstrucciones = (ImageView) findViewById(R.id.ejer4);
        imgInstrucciones.setImageResource(R.drawable.ic_ejercicios);
        imgInstrucciones.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Image principal
        ImageView mainImage = (ImageView) findViewById(R.id.image);
        mainImage.setImageResource(R.drawable.clases_05);

        //Mostrar una ventana emergente con los datos del ejercicio, le enviamos estos parametros
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when the monthly flag is false is an ad loaded into it.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        //elemento cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, duration 10 gives max = 10 * 1000 = 10000 ms, with ticks every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees turns it upside down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long max = duration * 1000;
        // Each tick shows whole seconds left and a progress value of left / (duration * 10); at
        // left = 7350 the text reads 7 and the progress is 7350 / 100 = 73.
        countDownTimer = (new CountDownTimer(max, 100) {

            public void onTick(long left) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(left / 1000));
                    int progress = (int) (left / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = left;


                } else {
                    // The timer cancels itself here because pause handlers only set flags;
                    // timeRemaining keeps the value from the tick before.
                    this.cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textqueu = (ejercicioName);
                    ttsManager.initQueue(textqueu);
                }
                progressBar.setProgress(0);

                //si el cronometro llega a 0 pasa a siguiente activiti
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }).start();


        //boton cerrar el activiti
        ImageView imageButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Boton para continuar
        ImageView imageButtonContinuar = (ImageView) findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //elemento cronometro
                final long millisInFuture = timeRemaining;

                // The old timer is cancelled before a new one is assigned, so two timers never
                // update the same text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so after a pause at 7350 ms it counts
                // on from about 7 seconds, not from 10.
                countDownTimer = (new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long left) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(left / 1000));
                            int progress = (int) (left / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = left;

                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, a timer resumed through Continue follows the
                    // "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textqueu = (ejercicioName);
                            ttsManager.initQueue(textqueu);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }).start();
            }
        });

        //Asignamos la funcionalidad al boton pausa
        ImageView imageButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            // Only the flag is set; the running timer notices it and cancels itself on its next
            // tick.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });
        //Asignamos la funcionalidad a los botones anterior y Siguiente ejercicio
        //boton para el anterior ejercicio
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled stops the timer at its next tick, so it cannot reach onFinish and
                // open M4 after this screen has moved to M3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = (ejercicio0Name);
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });
        //boton para el siguiente ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // The same flags stop the countdown before the jump to M4, so the timer's own
                // onFinish cannot open a second M4 screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = (ejercicioName);
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The result of isLoaded() is not used.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            // Each time the interstitial is closed, a new ad is requested, so a later show() call
            // has one to display.
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        requestNewInterstitial();


    }



    /**
     * Builds and shows the exit dialog from its constructor; no reference is kept, and its buttons
     * act on the enclosing screen's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog d = new Dialog(c);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Setting the dialog cancelable lets a tap outside it or Back dismiss it, with the
            // same effect as the close icon: the countdown stays paused until Continue on the main
            // screen.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this workout's screens and returns to C5N1E4.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E4.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks make no further choice.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps the countdown from restarting if the screen is brought back, since
                    // onStop only sets resumeOnStart when neither flag is set.
                    isCanceled = true;

                }
            });
            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; isPaused stays true, so the countdown waits for the
                    // main Continue button.
                    d.dismiss();

                }
            });
            d.show();

        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the Continue handler, so the timer is rebuilt from timeRemaining
            // and the continue phrase is spoken when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is actually running is halted; one the user paused or cancelled
        // leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here, instead of waiting for a tick, so no onFinish
            // can start the next screen while this one is hidden.
            countDownTimer.cancel();
        }

    }

    /**
     * Back does not leave at once; it pauses the countdown and opens the same exit dialog as the
     * close button.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Starts loading an interstitial; it runs once in onCreate and again after each one is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is attached after loadAd, and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed together with the screen; the null checks
        // guard against a layout that has no banner view.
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

        // Destroy the BottomBanner.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    
    
}
