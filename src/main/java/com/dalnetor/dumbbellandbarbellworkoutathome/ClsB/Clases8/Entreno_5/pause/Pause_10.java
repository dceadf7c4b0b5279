/*
 * Runs a 60-second rest countdown before one exercise, showing its name and looping GIF. When the
 * countdown ends it plays a whistle and speaks the name, each only if enabled in default
 * preferences, then opens MainActivity10 and clears this task's activities with the same affinity.
 * Pause, info, share, close and back set the shared isPaused flag, and the arrows and exit dialog
 * also set isCanceled; the running timer reads both on every tick and stops itself, leaving
 * timeRemaining for the resume button to build a new timer. onStop and onStart reuse that resume
 * path, and subscription flags in a private preferences file decide whether ads load.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Everything is wired in onCreate; the remaining methods only adjust the timer, GIF animation and
 * banner around lifecycle changes and back presses.
 */
public class Pause_10 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the divisor that maps remaining
     * milliseconds onto a 0 to 100 progress scale.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest and by onStop, and cleared only in the resume
     * button's handler; a running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit dialog); it stops the timer like
     * isPaused and keeps onStop from arming the automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that drew the display; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Spoken when going back with the left arrow; here it is loaded from the same string resource
     * as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Added to every ad request built in this class as a test-device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;


    /**
     * Private preferences file (mode 0) holding subscription flags by key, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }



    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        // Asset file name: the GIF is read from the app's assets folder, not from drawable
        // resources.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView ejercicioNombre = findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory with IOUtils and handed to the view as bytes; on
        // IOException the view gets no image and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView videoButton = findViewById(R.id.ejer10);
        videoButton.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it entirely in the red colour.
        videoButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Local copies captured by the info link's click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout toInfo = findViewById(R.id.info);
        toInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen goes to the background, onStop
                // does not arm the automatic resume, so the countdown stays frozen on return until
                // the resume button is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                Pause_10.this.startActivity(intent);
            }
        });


        //Si esta suscrito No existen los anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is true; the biyearly and yearly
        // checks are reached only inside that branch and set the same visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Only when the monthly flag is false is a banner request made.
            setUpBottomBanner();
        }


        TextView textDes = (TextView) this.findViewById(R.id.textPausa);
        textDes.setText(R.string.preparate);




        // Default preferences hold the sound options: "pito" for the whistle and "voz" for speech,
        // both treated as on unless saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so millisInFuture below is 60000.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the opposite side to the layout
        // default.
        progressBar.setRotation(180f);
        textView = (TextView) this.findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar cuenta regresiva
        final long millisInFuture = duration * 1000;
        final long interval = 100; // Actualizar cada 100 milisegundos



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8 dialog = new DialogInfoClases8(Pause_10.this);

            }
        });


        // Ticks every 100 ms from 60000 ms. At 45300 ms left the text shows 45 (integer seconds)
        // and progress is 45300 / 600 = 75, so the bar runs from 100 down toward 0.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {

                // The pause and leave buttons only set flags. The timer checks them on each 100 ms
                // tick and cancels itself, while timeRemaining keeps the last value shown so the
                // resume button can start again from there.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {

                // Whistle and speech are chosen independently, so either, both or neither may
                // play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = ejercicioName;
                    ttsManager.initQueue(initQueue);
                }

                // The last tick may leave a value above zero, so the bar is cleared explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return here.
                finishAffinity();


            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself on construction; pausing here means dismissing it leaves
                // the countdown frozen.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String textMessage ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, textMessage);
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken before resuming, so the phrase also plays when onStart triggers this
                // handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String gninzar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(gninzar);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // The remainder is read before cancelling, and a new timer is needed because the
                // old one stopped itself once the flags were set. Paused with timeRemaining 42350,
                // the new timer runs 42350 ms and its first tick computes progress 42350 / 600 =
                // 70.
                long tiempoSobrante = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoSobrante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays based on the full 60 s rather than the resumed
                            // span, so the bar continues from where it stopped instead of jumping
                            // back to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        // Same ending as the first timer: sounds by preference, then the next
                        // exercise with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String initQueue = ejercicioName;
                            ttsManager.initQueue(initQueue);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        Pause_10.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String gninzar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(gninzar);
                }
            }
        });

        // Sets both flags so the timer cancels on its next tick, then opens MainActivity9 and
        // finishes only this activity, unlike the countdown's finishAffinity.
        ImageView pagLeft = (ImageView) findViewById(R.id.left);
        pagLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String gninzar = ejercicio0Name;
                    ttsManager.initQueue(gninzar);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                Pause_10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens the same screen the countdown would, finishing
        // only this activity.
        ImageView pagRight = (ImageView) findViewById(R.id.right);
        pagRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String gninzar = ejercicioName;
                    ttsManager.initQueue(gninzar);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloads after each close so a later show() has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first load starts as soon as the screen is built, so an ad can be ready by the time
        // the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; after onStop it restarts the animation that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the resume button's handler keeps the restart logic in one place; it
            // also clears isPaused and speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is frozen and flagged for resume; one the
        // user already paused stays paused after returning.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, like the close button.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a new request and starts a fresh load into the same interstitial
        // object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner for non-subscribers; the listener's callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so these lifecycle calls reach it even for
        // subscribers whose banner is hidden and never loaded.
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



    // Notification DialogCerrarRutina

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog immediately, so callers only construct it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch leaves isPaused true, so the countdown waits
            // for the resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView deleteButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button noDeleteButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button yesDeleteButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            noDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buttonSalir leaves the routine: it opens the routine screen, possibly shows
                    // an interstitial, then finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno5.class);
                    startActivity(intent);



                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // Marks the countdown canceled so a tick that still arrives cancels the timer
                    // instead of updating views of a finishing activity.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            yesDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buttonContinuar only closes the dialog; the countdown stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }


    }


}
