/*
 * Runs the rest countdown shown before the next exercise: it displays the exercise title and its
 * looping GIF, counts 60 seconds down on a text view and a progress bar, then whistles or speaks
 * the exercise name and opens MainActivity14. Buttons and lifecycle callbacks never stop the timer
 * directly while it runs; they set the shared isPaused and isCanceled flags, and the timer cancels
 * itself on its next tick. Resuming builds a fresh timer from timeRemaining, the last value a
 * running tick stored. The banner and interstitial ads are loaded only when the monthly
 * subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between two exercises: the previous one is MainActivity13 and the next one is
 * MainActivity14.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back and ejercicioName when moving on or finishing;
     * onCreate fills both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preference file that holds the subscription booleans, kept apart from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It sets the starting milliseconds and is also the divisor base for
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read by every tick: while either flag is true, the running timer cancels itself instead of
     * updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo= "n9V9yrCnZoc";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //iniciar gifImagenView

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF bytes are read whole from the assets folder. If the read fails, the exception is
        // swallowed and the screen works without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        //cargar imagen
        ImageView imagen1 = (ImageView) findViewById(R.id.ejer14);
        imagen1.setImageResource(R.drawable.ic_ejercicios);
        imagen1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies that the anonymous click listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and raises isPaused so the timer halts on its next tick; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_webview = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this, DetailActCls.class);
                intent_webview.putExtra("titulo", titulo);
                intent_webview.putExtra("desc", desc);
                intent_webview.putExtra("gif", gif);
                intent_webview.putExtra("video", video);
                startActivity(intent_webview);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks only set the same visibility again. When it is false, setUpBottomBanner
        // loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 60, remaining below becomes 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long remaining= duration * 1000;


        ///Ayuda

        ImageView infoView = (ImageView) findViewById(R.id.buttonInfoClases);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this);

            }
        });

        // Ticks every 100 ms. The text shows whole seconds, for example 42350 ms gives "42". The
        // progress value is millis / (60 * 10) = millis / 600, so 60000 gives 100, 30000 gives 50
        // and 0 gives 0.
        countDownTimer = new CountDownTimer(remaining, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: the tick that first sees a raised flag cancels the
                // timer, so timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when the key was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String cumplido = ejercicioName;
                    ttsManager.initQueue(cumplido);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so the next exercise screen starts without this workout's earlier screens behind
                // it.
                finishAffinity();
            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object shows itself from its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the app's store listing address, so the recipient gets a link
                // to the app.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as resume. It clears both flags, cancels any old timer so two timers never
                // tick or finish together, and starts a new one from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String cumplido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cumplido);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining= timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer; a change to one must be
                // made in both.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String cumplido = ejercicioName;
                            ttsManager.initQueue(cumplido);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the other pause paths, this only raises the flag; the timer stops on its
                // next tick, and the phrase is spoken only when voice is enabled.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops the running timer and keeps onStop from marking it for
                // resume. finish(), not finishAffinity(), leaves the rest of the stack in place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. The flags stop the timer, so its onFinish never
                // launches MainActivity14 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // After each close, the listener requests a new ad so one can load before the next time
        // the exit dialog shows it.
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

    /**
     * Restarts the GIF after onStop stopped it. When the countdown was interrupted by leaving the
     * screen, a simulated continue click rebuilds the timer from timeRemaining and speaks the
     * resume phrase if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Acts only when the countdown is actually running, so a pause the user chose stays paused on
     * return. The timer is cancelled directly here because no further tick may arrive to do it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * super is not called, so Back never closes the screen directly; it opens the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.DialogCerrarRutina dialog = new com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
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

    //Codigo para cuadro de diálogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless, cancelable dialog with a transparent background. It offers
         * three actions: close, exit the routine or keep going.
         */
        private DialogCerrarRutina(Context context) {
            //init dialog
            final Dialog dialog = new Dialog(context);

            //request window feature
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //set cancelable
            dialog.setCancelable(true);
            //set transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //set dialog content view
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These views come from the cuadro_dialogo_cerrar_rutina layout, so they exist only
            // after setContentView above.
            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exits to the workout overview. The interstitial is shown only when the monthly flag
            // is false; the nested checks have empty bodies. isCanceled stops the timer before
            // finish().
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno11.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. The countdown stays paused until the screen's own
            // continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //display dialog
            dialog.show();
        }

    }

    /**
     * The banner's resume, pause and destroy calls follow the activity lifecycle; the null checks
     * guard these calls in case the banner view was never found.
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
        // Destroying the banner here releases its resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
