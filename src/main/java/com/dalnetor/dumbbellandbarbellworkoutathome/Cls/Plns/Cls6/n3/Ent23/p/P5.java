/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text readout and a progress bar, and
 * when time runs out moves on to M5, with an optional whistle and the exercise name spoken aloud.
 * The flags isPaused and isCanceled are shared between the click handlers, the lifecycle callbacks
 * and the timer callbacks: handlers only set them, and a running timer cancels itself on its next
 * tick when it sees either one. Resuming builds a fresh timer from timeRemaining, the value saved
 * by the last live tick. Subscription flags read from a private preferences file decide whether a
 * bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is read and written only
     * through the helpers below, with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to each ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, detail, share, close and back actions; a running timer checks it on
     * every tick and cancels itself, so the countdown freezes at timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting, so the old timer stops and never reaches
     * onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last live tick; the continue handler builds its new timer from
     * this value, so it can lag the real time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; it also scales the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;

    /**
     * Opens the subscription file on every call instead of caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the animation and pauses the countdown, which stays
        // paused until the continue button is pressed.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P5.this);
            }
        });

        // Name of the previous exercise, spoken when the user goes back.
        ejercicio0Name = getResources().getString(R.string.z38);

        // Title, description, asset GIF name and video id of this exercise; the GIF name is also
        // the asset path loaded below.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // Hides the markers ejer11 to ejer15 of the shared layout.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view; if it cannot be opened the exception
        // is ignored, the view stays blank and the workout still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Tints the ejer5 marker red; SRC_IN keeps the icon's shape and replaces its colours.
        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout clic_item = findViewById(R.id.info);
        clic_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first so the countdown cannot run out while the detail screen is open;
                // the extras titulo, desc, gif and video carry this exercise's data.
                Intent intent = new Intent(P5.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        /**
         *
         *   BANNERS
         *
         */


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again; when the monthly flag is false the ad is loaded
        // whatever the other two hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" toggles, each treated as on when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // The speech manager is set up here, before any handler queues text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long ms = duration * 1000;
        countDownTimer = new CountDownTimer(ms, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only a live timer updates the display and timeRemaining; once paused or canceled
                // it cancels itself and leaves the last saved time in place.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percentage of time left: the divisor is duration × 10 = 400,
                    // so 20000 ms left gives 50 and 40000 gives 100. The seconds text uses integer
                    // division, so 39950 ms shows 39.
                    int g = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(g);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken name play only if their settings allow, and both
                // default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Moves on to M5 with no transition animation; finishAffinity also closes the
                // activities below this one in the task that share its affinity, so none of them
                // stay on the back stack.
                Intent myIntent = new Intent(P5.this, M5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            } //Ejercicio termina

        }.start();

        //Cerrar Ventana || Salir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused.
                new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Aplicación
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then shares a fixed plain-text message through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //Continuar Ejercicio
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resuming if voice is on, then restarts the animation and clears both
                // flags before building the new timer, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two never run at once, then counts down from
                // timeRemaining. Progress is still scaled by the full duration, so resuming at
                // 12000 ms shows 30.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int g = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(g);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this finish path follows the "pito" and "voz" settings.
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

                        Intent myIntent = new Intent(P5.this, M5.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    } //Ejercicio termina

                }.start();
            }
        });

        //Pausa Ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick, up to 100 ms later,
                // and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Ejercicio Previo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the old timer for good before leaving for M4;
                // finish closes only this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(P5.this, M4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M5 like a finished countdown does, but with finish instead of
                // finishAffinity and without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(P5.this, M5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     *
     *   GIFIMAGEVIEW
     *
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start. If onStop interrupted a live countdown, clicking
        // continue rebuilds the timer from timeRemaining, which also speaks the resume phrase when
        // voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user had already paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     *
     *   Cerrar Ventana || Salir
     *
     */

    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background; it is cancelable, so
         * back closes it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so it cannot finish later, closes this screen and
                    // opens the Clase6Nivel3Entreno23 screen.
                    isCanceled = true;
                    P5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and pauses the countdown.
        new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     *
     *      BANNERS
     *
     */

    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener adds no behaviour.
        final AdListener AdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };

        mBottomBanner.setAdListener(AdListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the banner; the null check covers a layout that lacks the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
