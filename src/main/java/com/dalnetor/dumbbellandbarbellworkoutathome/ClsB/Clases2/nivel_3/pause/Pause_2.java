/*
 * Runs a ten-second "get ready" countdown before a workout exercise, showing the exercise's
 * looping animation, a progress bar and the seconds left, then opens MainActivity2 when time runs
 * out. Pause, info, share, close and back all set isPaused; the running timer's next tick sees the
 * flag and cancels itself, leaving timeRemaining as the point to restart from. The continue button
 * builds a fresh timer from timeRemaining, and onStop/onStart reuse that path so a running
 * countdown halts while the screen is hidden and carries on when it returns. Left and right jump
 * at once to MainActivity1 or MainActivity2. The bottom banner is loaded only when the stored
 * monthly subscription flag is false; the interstitial is always requested but shown on leaving
 * only in that same case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    // Animación
    private GifImageView gifImageView;

    // CountDown
    private TextView textView;
    /**
     * Drained from full to empty by each timer's onTick.
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, used both to build the first timer and to scale progress on
     * every tick.
     */
    private int duration;

    // sharedPreferences
    private SharedPreferences sharedPref;

    // TTS
    private TTSManager ttsManager = null;

    // Pause
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit button; unlike a plain pause, it also stops onStop from
     * arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new timer each time continue is pressed, so it always refers to the latest
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused stays
     * paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicioName is the title and is spoken when moving forward; ejercicio0Name is spoken only
     * when going back with the left button.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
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
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }
    /**
     * File that holds the subscription flags, keyed by the ids in SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; if it cannot be opened the IOException is
        // swallowed and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imagen2 = findViewById(R.id.ejer2);

        imagen2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red colour.
        imagen2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);


        // Final copies let the anonymous listener below put these values into the intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen sets isPaused first, so onStop later sees the countdown as
        // paused and does not set resumeOnStart; on return the countdown waits for continue.
        LinearLayout infoaccion = (LinearLayout) findViewById(R.id.info);
        infoaccion.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden, otherwise it is loaded;
        // the nested biyearly and yearly checks only set the same GONE again.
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

        TextView textCiclo = findViewById(R.id.textPausa);
        textCiclo.setText(R.string.preparate);

        // DATOS DE SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURATION DE LA CUENTA ATRAS: 10 SEG
        String durationkey = "10";
        // Ten seconds.
        duration = Integer.parseInt(durationkey);

        // CUENTA ATRAS
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10,000 ms; the int product is widened to long.
        long durationMillis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // isPaused is set before the dialog object is created, so the countdown
                        // stops at its next tick.
                        DialogInfoGiantSet infoAccion = new DialogInfoGiantSet(Pause_2.this);
                    }
                });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // When paused or canceled the tick leaves the text, bar and timeRemaining
                // unchanged and cancels this timer, so the last unpaused value is kept for a
                // restart.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: with duration 10, 7,500 ms gives
                    // 7,500 / 100 = 75, and the text shows 7,500 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name per settings, empties the bar, then
            // opens MainActivity2 with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity2 does not return here.
                finishAffinity();

            }
        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        // Building the dialog object shows it; the countdown is paused behind it.
                        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        // Pauses before opening the system chooser to share a plain-text link.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                        startActivity(shareIntent);
                    }
                });


        // Resumes the countdown: speaks the resume phrase if speech is on, restarts the animation,
        // clears both flags and starts a new timer from timeRemaining. E.g. paused at 6,400 ms,
        // the new timer runs 6,400 ms, first showing 6 and progress 64.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(siguiente);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // The old timer may still be running if continue is tapped without a
                        // pause; cancelling it keeps two timers from updating the screen and
                        // finishing twice.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer, but sized to the time
                        // that was left.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                            // Like the first timer, this one plays the whistle and speaks the name
                            // as the "pito" and "voz" settings say.
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String siguiente = ejercicioName;
                                    ttsManager.initQueue(siguiente);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        // Stops the animation and the countdown and, if speech is on, speaks the pause phrase;
        // only continue restarts it.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }
                    }
                });

        // Setting both flags makes any pending tick cancel the timer and keeps onStop from
        // scheduling a resume; then the previous exercise's name is spoken and MainActivity1
        // opens.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String cero = ejercicio0Name;
                            ttsManager.initQueue(cero);
                        }
                        Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish() closes only this activity, unlike the finishAffinity used when
                        // the countdown ends.
                        finish();
                    }
                });

        // Skips the rest of the countdown and goes straight to MainActivity2, speaking the next
        // exercise's name if speech is on.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View claik) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // The ad unit id comes from a string resource; loading starts at requestNewInterstitial
        // below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad on close means a later show uses a fresh ad rather than the one
        // already seen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }


    /**
     * Runs on every return to the foreground; when onStop halted a running countdown, clicking
     * continue reuses its restart path, including the spoken resume phrase.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume, so it does not finish and open
        // the next screen while hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back asks for confirmation through the exit dialog instead of closing the screen, and pauses
     * the countdown meanwhile.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the confirm-exit dialog. Its close and resume buttons
     * only dismiss it, so the countdown stays paused until continue is pressed;
     * setCancelable(true) lets back or a touch outside dismiss it too.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeInfoAcc = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button reanudar = dialog.findViewById(R.id.buttonContinuar);

            closeInfoAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the class screen before the interstitial is shown, so the ad appears
                    // on top of it.
                    startActivity(new Intent(getApplicationContext(),Clase2ActivityNivel_3.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // biyearly and yearly checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Stops the countdown at its next tick. Then the dialog is dismissed and this
                    // activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request marked with the test device id and loads it into the single interstitial;
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Loads the banner; both listener callbacks are empty, so load and close events change
     * nothing.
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

    /**
     * Forwards the activity lifecycle to the banner, as the ad view expects: resume here, pause
     * and destroy below.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
