/*
 * Runs a timed rest screen before a giant-set exercise. It shows the exercise title and a looping
 * GIF from assets, counts 70 seconds down on a text view and a progress bar, then whistles, speaks
 * the exercise name and opens MainActivity4. Pause, resume and exit share three fields: isPaused
 * and isCanceled make a ticking timer cancel itself, and timeRemaining holds the value that the
 * continue button restarts from. onStop and onStart use resumeOnStart to freeze a running
 * countdown while the screen is hidden and restart it when the screen is shown again. Ads load
 * only when the monthly subscription flag is false, and the close dialog can end the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicioName is spoken when the countdown ends or next is pressed;
     * ejercicio0Name is spoken when going back.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * File that holds the subscription flags, kept apart from the default preferences read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, and the file is looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean
            value) {
        // commit() writes synchronously and returns only after the value is persisted.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, also used as the progress divisor: millis / (duration * 10) is
     * 70000 / 700 = 100 at the start and 35000 / 700 = 50 halfway.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by the pause, info, close, share and back paths; the running timer sees it on its next
     * tick and cancels itself, so the display stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting; like isPaused, it stops onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unpaused tick, used as the length of the timer that
     * continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was neither paused nor canceled.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the back arrow returns to MainActivity3.
        ejercicio0Name = (getResources().getString(R.string.man_m7_22));

        ejercicioName = (getResources().getString(R.string.man_m7_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m7_1));
        // Asset file name, read just below and also passed to the detail screen.
        ejercicioGif = ("man_m7_1.gif");
        ejercicioVideo = ("yqgVG9zGJmY");

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; an IOException leaves
        // the view without animation while the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView img4 = findViewById(R.id.ejer4);
        img4.setImageResource(R.drawable.ic_ejercicios);  // image unselected
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        img4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);  //red

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // The timer is paused before the detail screen opens and stays paused on return, because
        // onStop sees isPaused and does not arm resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden (the
        // nested checks set the same GONE state); when it is false an ad is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Anuncios
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings, "pito" for the whistle and "voz" for
        // speech, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Initialised here and queued from the timer and button callbacks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration0;
        // Multiplied in int arithmetic and then widened to long: 70 * 1000 = 70000 ms.
        duration0 = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before the giant-set info dialog is built.
                DialogInfoGiantSet infoGiantSet = new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // Ticks every 100 ms. Each tick shows whole seconds left (69950 ms shows 69) and records
        // the remaining time; a tick that arrives after a pause or cancel stops this timer
        // instead, which is how every pause path halts it.
        countDownTimer = new CountDownTimer(duration0, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion it plays the whistle, speaks the exercise name, clears the bar and
                // opens MainActivity4 without a transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String strTTS = ejercicioName;
                    ttsManager.initQueue(strTTS);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; if the dialog's continue is chosen, the
                // countdown stays stopped until this screen's continue button is pressed.
                Pause_4.DialogCerrarRutina dialogCerrarRutina = new Pause_4.DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the timer and opens the system chooser with a plain-text message.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a new timer of timeRemaining milliseconds; any existing timer is
        // cancelled first so that only the new one drives the display.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long duration0 =timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks match the onCreate timer and use the same duration-based progress,
                // so the bar continues where it stopped: 35000 ms left still shows 50.
                countDownTimer = new

                        CountDownTimer(duration0, 100) {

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
                                    String strTTS = ejercicioName;
                                    ttsManager.initQueue(strTTS);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.

                        start();

            }

        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining keeps
        // the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String strTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strTTS);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and onStop, which runs after
                // finish, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strTTS = ejercicio0Name;
                    ttsManager.initQueue(strTTS);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest period: the exercise is announced and MainActivity4 opens at
                // once, and finish() leaves earlier activities in place, unlike the timer's
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strTTS = ejercicioName;
                    ttsManager.initQueue(strTTS);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded up front and reloaded after each close, so one can be shown
        // when the user exits through the dialog.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible. A countdown paused by onStop resumes; one
        // the user paused stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming also restarts the GIF and
            // speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here keeps a hidden timer from finishing and opening the next screen
            // while the app is in the background.
            countDownTimer.cancel();
        }
    }

    /**
     * Replaces the default back action: it shows the exit dialog and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Anuncio
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Anuncio
    private void setUpBottomBanner () {

        // Called only when the monthly flag is false; both listener callbacks do nothing.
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


    //dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from the constructor, so creating the object is enough to
         * display it; being cancelable, back dismisses it while the countdown stays paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the level screen and, when the monthly flag is false, shows the
                    // interstitial; for a monthly subscriber the nested checks do nothing.
                    Intent i = new Intent(getApplicationContext(), Clase4ActivityNivel_3.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        //Anuncios
                        mInterstitialAd.show();
                    }

                    // This stops the running timer at its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the timer stays paused until the screen's continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Anuncios
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity, which is the counterpart of the pause in
            // onPause.
            mBottomBanner.resume();
        }
    }
    
    //Anuncios
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    //Anuncios
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
