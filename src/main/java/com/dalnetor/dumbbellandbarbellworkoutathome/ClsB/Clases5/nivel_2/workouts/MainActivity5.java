/*
 * Runs one timed exercise of a superset class. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown that drives a rotated progress bar and a seconds label.
 * Pausing only sets flags; the running timer sees them on its next tick and cancels itself, and
 * resuming builds a new timer from the last recorded remaining time. When the countdown ends, or
 * the user taps forward or back, it speaks a cue, opens the matching pause screen and finishes
 * itself. Ads load unless a subscription flag is set in a private preference file, while voice and
 * whistle switches come from default preferences.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that store the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown; the timer checks it on each tick and cancels
     * itself, so clearing it alone restarts nothing.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen; onStop reads it with isPaused to decide whether a
     * running countdown should be resumed later.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * a 0–100 progress value.
     */
    private int duration;
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted is waiting to be restarted by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    //SHARED PREFERENCES

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";

        // Name of the following exercise, spoken when moving forward or when the countdown reaches
        // zero.
        ejercicioNext = getResources().getString(R.string.barra_m8_4);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView tvEj = (TextView) findViewById(R.id.titulo);
        tvEj.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory and given to the view as bytes; if the asset
            // cannot be opened, the view stays empty and setup goes on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies so the anonymous listener below can capture them.
        String qEj = ejercicioName;
        String qDesc = ejercicioDesc;
        String qGif = ejercicioGif;
        String qVideo = ejercicioVideo;

        ImageView ej5 = (ImageView) findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details halts the countdown; because isPaused is already true when
                // onStop runs, no automatic resume is scheduled and the user must tap continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this, DetailActCls.class);
                myIntent.putExtra("titulo", qEj);
                myIntent.putExtra("desc", qDesc);
                myIntent.putExtra("gif", qGif);
                myIntent.putExtra("video", qVideo);
                MainActivity5.this.startActivity( myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35-second countdown, parsed from text into an int.
        duration = Integer.parseInt("35");

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(view -> {
            // Halts the animation and countdown while the superset info dialog is on screen.
            gifImageView.stopAnimation();
            isPaused = true;
            DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity5.this);
        });

        //BANNER AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription flags is set, the banner is hidden; only when none
        // is set is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Inicia el temporizador con el tiempo restante
                long millisUntilFinished = timeRemaining;
                // Cancels the earlier timer so it does not keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from timeRemaining, which is saved only by ticks that ran
                // unpaused, so a resume can lose up to about one tick.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause is noticed here, at most one tick after the flag is set, and
                        // stops this timer rather than the one the button handler could reach.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0, so the bar falls in percent steps.
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Notifica al usuario del evento utilizando TextToSpeech si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can reach this
                    // handler.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag is set; the timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not schedule a resume;
                // then the previous pause screen opens with no transition and this screen
                // finishes.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the back arrow, but toward Pause_6, the same screen the countdown
                // opens when it ends.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> {
            // The dialog's own continue button only dismisses it, so the countdown stays paused
            // until the screen's continue control is used.
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares plain text through the system chooser, pausing first.
            String shareStr = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el objeto TextToSpeech
        ttsManager = new TTSManager();
        // Initialized before the first spoken cue can be queued by any handler.
        ttsManager.init(this);


        // Crea el temporizador con el tiempo fijo
        long millisUntilFinished = duration * 1000; // Convierte la duración a milisegundos
        // Same tick logic as the resume timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started at once, so the countdown runs as soon as the screen is created.
        countDownTimer.start();

        //Intestiacial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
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
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts from timeRemaining and speaks the resume
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for automatic resume; one paused by the user
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back asks for confirmation through the dialog instead of leaving, pausing meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from whichever timer reaches zero; ends this exercise and moves to the next pause
     * screen.
     */
    private void onCountdownFinish() {
        // Actualiza el ProgressBar
        progressBar.setProgress(0);

        // Reproduce el silbato si está activado
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" whistle setting also counts as on when never stored.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Notifica al usuario del evento utilizando TextToSpeech si está activado
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Inicia el segundo contador cuando se llega a cero
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // finish removes this screen from the back stack, so going back from the pause screen does
        // not return to a finished countdown.
        finish();

    }
    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device.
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
        // Forwards the activity lifecycle to the banner so its work pauses, resumes and is
        // released with the screen.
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
        AdRequest adRequest;
        // Builds a new request on every call, with the same test device as the banner.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the dialog; callers only construct it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salira = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salira.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class overview first, then may show an interstitial, then ends
                    // this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                    // Solo se muestra el anuncio si no hay ninguna suscripción activa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        // Reached only when none of the three subscription flags is set.
                        mInterstitialAd.show();
                    }
                    // Marks the exit so onStop does not schedule a resume for a screen that is
                    // finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
