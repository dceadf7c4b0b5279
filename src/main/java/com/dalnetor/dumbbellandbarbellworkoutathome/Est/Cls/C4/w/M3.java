/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and animated GIF,
 * counts down 25 seconds on a text label and a progress bar, and when time runs out it plays a
 * whistle, speaks the next exercise and opens P4. Pausing uses two shared flags, isPaused and
 * isCanceled, which every timer tick reads. A set flag makes the timer cancel itself while
 * timeRemaining keeps the last value, and the continue button builds a fresh timer from that
 * value. Left and right buttons leave early for P3 or P4, and a close dialog returns to C4Act. The
 * banner ad is shown, and the interstitial is shown on exit, only while the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and by the navigation buttons. The running
     * timer sees it on its next 100 ms tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and is the start value for
     * the timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it. It stays
     * false when the user had already paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    /**
     * Default preferences holding the "voz" switch that gates speech and the "pito" switch that
     * gates the whistle, both read as true when absent. This store is separate from PREF_FILE,
     * which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so progress runs
     * from 100 down to 0 whatever the duration.
     */
    private int duration;



    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preferences file that stores subscription flags keyed by item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens PREF_FILE in mode 0, the private mode, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Fixed content for this screen: the strings come from resources, the GIF is an asset file
        // name, and ejercicioNext is the name spoken when moving on to P4.
        this.ejercicioName = this.getResources().getString(R.string.est_52);;
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_est_52);;
        this.ejercicioGif = "est_52.gif";
        this.ejercicioVideo = "1IJZq3W32Dw";
        this.ejercicioNext = this.getResources().getString(R.string.est_48);;



        // The shared layout has slots ejer8 to ejer15, and this screen hides every one of them.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.est_clases_04);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array.
            // Animation starts only if reading succeeds.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // A missing or unreadable GIF is ignored
        }

        // Final copies so that the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, the countdown does not resume
                // by itself on return; the continue button restarts it.
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 25 here and totalTime below comes to
        // 25000 ms.
        duration = Integer.parseInt("25"); // duración en segundos

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks hide it again; otherwise the banner ad is requested.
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

        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancelling any earlier timer before replacing the field keeps two timers from
                // writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with 100 ms ticks. The tick and finish
                // logic matches the first timer built further down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Si no estamos en modo de pausa, actualizar el tiempo restante y el estado de la barra de progreso
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the value, so 12500 ms shows 12.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 25 the divisor is 250, so 25000 ms gives 100 and 12500
                            // ms gives 50; the bar drains toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si estamos en modo de pausa, cancelar el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Iniciar el temporizador
                countDownTimer.start();


                // Speech happens only when "voz" is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }

                // Only sets the flag. The timer cancels itself on its next tick, and the last
                // saved timeRemaining is kept for the continue button.
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so that the running timer stops on its next tick rather than
                // going on to onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                // Anunciar el ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pausa resource text followed straight away by the current
                    // exercise name, with no separator added between them.
                    ttsManager.initQueue(start + name);
                }

                // Abrir la actividad P3
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing zero animation ids switches to P3 without a transition, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the left button, but it speaks ejercicioNext and opens P4, the same
                // target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                // Anunciar el siguiente ejercicio por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(start + name);
                }

                // Abrir la actividad P4
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mostrar el diálogo emergente
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                // The dialog shows itself in its constructor, so the returned instance needs no
                // further use.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });




        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the exercise and then offers the store link as plain text through the
                // system share chooser.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M3.this.startActivity(Intent.createChooser(intent, "Share with"));

            }
        });




        // Obtener referencias a la barra de progreso y al TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


            // Created before any timer can finish, because onCountdownFinish and the click
            // listeners use it for speech.
            ttsManager = new TTSManager();
            ttsManager.init(this);



        // Configurar el temporizador
        long totalTime = duration * 1000; // duración total en milisegundos
        // The first run starts the full totalTime as soon as the screen is created. progressBar
        // and textView must already be assigned above, because every tick writes to them.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Si no estamos en modo de pausa, actualizar el tiempo restante y el estado de la barra de progreso
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si estamos en modo de pausa, cancelar el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        countDownTimer.start();



        // Initialize Admob
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // When a shown interstitial is closed, the next one is loaded so that an ad is ready for a
        // later exit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Runs after onCreate and on each return to the screen. The GIF restarts every time, but
        // the countdown restarts only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue builds a new timer from timeRemaining, the value saved before
            // onStop cancelled the old one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. Countdowns the user paused, or screens
        // being left, stay stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It pauses and opens the close dialog, whose exit
     * button finishes the screen.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from the onFinish of either timer. After clearing the bar it plays the whistle if
     * "pito" is true or unset, speaks the next exercise if "voz" allows, and replaces this screen
     * with P4.
     */
    private void onCountdownFinish() {
        // Cuando termine la cuenta regresiva, muestra el progreso completamente vacío y abre la actividad P4
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(start+name);
        }

        // Abrir la actividad P4
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner Ads
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener attached afterwards has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        // These three overrides forward the activity lifecycle to the banner view, so it pauses,
        // resumes and releases its resources together with the screen.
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
        // Loads a fresh interstitial with the same test-device request. It is called once in
        // onCreate and again after each shown ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds, wires and shows the close dialog in one step. It is cancelable,
     * so Back dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtén las referencias a los botones
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configura los listeners para los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. The countdown stays paused
                    // until the continue button on the screen is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens C4Act first, then shows the interstitial only when the monthly
                    // subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), C4Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's countdown on its next tick, so it does not run on after
                    // the dialog opens C4Act and finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Muestra el diálogo
            dialog.show();
        }
    }
}
