/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, then opens MainActivity4 when the time runs out. A CountDownTimer ticks every 100
 * ms, updating the seconds label, the circular progress bar and timeRemaining. Most buttons and
 * dialogs only set isPaused or isCanceled, and the next tick turns either flag into a cancel. The
 * continue button, and onStart after a stop that interrupted a running countdown, build a new
 * timer from timeRemaining. Whistle and voice cues follow the "pito" and "voz" default
 * preferences, and ads are skipped when the monthly subscription flag is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Name of the previous exercise, spoken only when the left button goes back to MainActivity3.
     */
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, used both to load the GIF here and as the "gif" extra for the detail
     * screen.
     */
    String ejercicioGif;
    // Shared Preferences
    private SharedPreferences sharedPref;
    // Cue
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    // bool
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (left, right, exit), so that any tick still arriving
     * cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick has run.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    // timer
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    // Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    // SubID
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its boolean result is not
     * checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, value);
        editor.commit();
    }

    // --------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // --------------------------------------------------------------------------------
        // DATA
        // Back
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        // Next
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";
        // SET NAME
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
        // cannot be opened, the view keeps no image and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView4 = findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red colour.
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // IMAGE
        // MAN
        ImageView img = findViewById(R.id.image); // TOLCUAL ES IMAGEN
        img.setImageResource(R.drawable.clases_b_07);  //TOLCUAL image ES RECURSO PARA LA PAUSA
        // GIF
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout openDetailActiity = findViewById(R.id.info);
        // Pausing here matters for the return trip: when DetailActCls covers this screen, onStop
        // finds isPaused already true and does not set resumeOnStart, so the countdown waits for
        // the continue button.
        openDetailActiity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // paused
                isPaused = true;
                // Launch new intent
                final Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                // Pass data object in the bundle and populate details activity.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // --------------------------------------------------------------------------------
        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // SUBS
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
        // --------------------------------------------------------------------------------
        // TEXT PAUSA
        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);
        // --------------------------------------------------------------------------------
        // SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // --------------------------------------------------------------------------------
        // TIMER
        duration = Integer.parseInt("70");
        // --------------------------------------------------------------------------------
        // CIRCULAR PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the arc fills and drains from the opposite side of its default
        // start.
        progressBar.setRotation(180);
        // --------------------------------------------------------------------------------
        // TEXTVIEW
        textView = findViewById(R.id.timer);
        // --------------------------------------------------------------------------------
        // Cue
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(Pause_4.this);
        // --------------------------------------------------------------------------------
        // RELOJ
        // SET COUNTDOWN TIMER WITH DURATION
        long durationMillis = duration * 1000;
        // --------------------------------------------------------------------------------
        // INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Only pauses the countdown and the GIF; resuming needs the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // paused
                isPaused = true;
                // info
                DialogInfoGiantSet infoclase = new DialogInfoGiantSet(Pause_4.this);
            }
        });
        // --------------------------------------------------------------------------------
        // TIMER
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, skip and the dialogs only raise a flag, and the next tick (at most 100 ms
                // later) sees it and cancels the timer itself. timeRemaining keeps the last value
                // seen while running, and the continue button restarts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor duration * 10 turns milliseconds into a percentage of the full
                    // pause: with 70 s it is 700, so 70000 ms gives 100, 35000 gives 50 and 699
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Reached only if no tick saw a flag first. It plays the whistle and speaks the next
            // exercise's name, then moves on.
            public void onFinish() {
                // SOUND
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // hay cue
                    String is = ejercicioName;
                    ttsManager.initQueue(is);
                }
                // ANIMATION
                progressBar.setProgress(0);
                // Jump to Next ejercicio
                final Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // DELETE ACTIVITY
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task that share its affinity,
                // not just this screen.
                finishAffinity();
            }
        }.start();
        // --------------------------------------------------------------------------------
        // BUTTON CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused after
                // it is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                // paused
                isPaused = true;
            }
        });

        // BUTTON CENTRO
        final ImageView share = findViewById(R.id.buttonShare);
        // Pauses before the chooser opens, so the timer does not run out while the user is
        // sharing.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // paused
                isPaused = true;
                // Exercise
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BUTTON CONTINUAR
        final ImageView button3 = findViewById(R.id.continuar);
        // Restarts the countdown from the last value saved while it was running. onStart also
        // triggers this handler through performClick.
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cuenta atras
                if (sharedPref.getBoolean("voz", true)) {
                    // hay cue
                    String is = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(is);
                }
                gifImageView.startAnimation();
                // continue
                isPaused = false;
                // cuenta atras
                isCanceled = false;
                // --------------------------------------------------------------------------------
                // TIMER
                // Get leftover time
                long durationMillis = timeRemaining; //Tiempo restante
                // Cancels the old timer so that two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the full duration: resuming at 35000 ms shows 50,
                            // not 100, so the bar keeps counting down the whole pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // TTS
                        // hay cue
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String is = ejercicioName;
                            ttsManager.initQueue(is);
                        }
                        // ANIMATION
                        progressBar.setProgress(0);
                        // Jump to Next ejercicio
                        final Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        // DELETE ACTIVITY
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BUTTON PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        // Only raises the flag; the next tick cancels, and timeRemaining keeps the value at that
        // moment.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // paused
                isPaused = true;
                // Sonido está en pausa
                if (sharedPref.getBoolean("voz", true)) {
                    // hay cue
                    String is = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(is);
                }
            }
        });
        // --------------------------------------------------------------------------------
        // BUTTON IZQ
        final ImageView button = findViewById(R.id.left);
        // Sets both flags first so that a tick still arriving before finish takes effect cancels
        // instead of writing to views or reaching onFinish.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // COMÚN
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // EXERCISE
                    String is = ejercicio0Name;
                    ttsManager.initQueue(is);
                }
                // Jump to previous ejercicio
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                // DELETE ACTIVITY
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish, so only this screen is closed.
                finish();
            }
        });

        // BUTTON DER
        final ImageView button2 = findViewById(R.id.right);
        // Skips the rest of the pause and opens the next exercise at once, the same destination as
        // onFinish.
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // COMÚN
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // EXERCISE
                    String is = ejercicioName;
                    ttsManager.initQueue(is);
                }
                // Jump to Next ejercicio
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // DELETE ACTIVITY
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // --------------------------------------------------------------------------------
        // INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // --------------------------------------------------------------------------------
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so another can be shown later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        // --------------------------------------------------------------------------------
    }  // ACABA ONCREATE EJERCICIO

    @Override
    protected void onStart() {
        // Animation restarts on every return to the foreground, even while the countdown is
        // paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so timer rebuilding and the voice cue
            // are not duplicated here.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Pauses a running countdown when the screen leaves the foreground and records that it
        // should resume. A countdown the user had already paused stays paused.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Safe to call here because onCreate always assigns countDownTimer before any stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is up.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // paused
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is the
     * whole call.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, just like the close and continue
            // buttons; none of them resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog; the countdown resumes through the continue button on the
            // main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Starts Clase13ActivityEntreno7, shows the interstitial to non-subscribers, stops any
            // countdown and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno7.class);
                    startActivity(i);
                    // SUBS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This screen is finished below. The flag makes sure no countdown still
                    // running reaches onFinish behind the routine screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Despite its name, this button only closes the dialog and leaves isPaused set.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests an interstitial with the test device registered. It is called once at setup and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Remove this before uploading to Google Play
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. The listener's callbacks have empty bodies.
     */
    private void setUpBottomBanner() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // TODO Remove this before uploading to Google Play
                .build();

        // Start loading the ad in the background.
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
        // Forwards the activity's lifecycle to the banner. mBottomBanner is assigned in onCreate,
        // even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner work while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
