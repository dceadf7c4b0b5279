/*
 * Runs a timed preparation step of a workout routine: it shows one exercise's title, its GIF from
 * assets and a 30-second countdown with a progress bar, and on finish it opens M3 and clears the
 * task with finishAffinity(). Pausing works through shared flags: pause, info, share, close and
 * back set isPaused, and the running timer's onTick then cancels it while timeRemaining keeps the
 * last ticked milliseconds. The continue button builds a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to stop a running countdown and restart it later, and a bottom
 * banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it is also the divisor base that scales the remaining
     * milliseconds onto the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //esto es variable de si detiene el contador
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left or right arrows or the exit dialog; like isPaused,
     * it makes a running timer cancel itself and stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button uses it
     * as the length of the new timer, so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart can restart it
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * These eight icons are looked up and hidden in onCreate and are not used after that.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the user goes back to M2 with the left arrow; ejercicioName is spoken on
     * finish and on the right arrow.
     */
    String ejercicio0Name;

    // Shared preferences file name
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when building the banner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Bottom Banner
    private AdView mBottomBanner;

    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), separate from the default
     * preferences that hold the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any item never saved, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_14);
        ejercicioName = getResources().getString(R.string.est_26);
        ejercicioDesc = getResources().getString(R.string.Desc_est_26);
        // Asset file name of the GIF loaded below, and also sent to the detail screen as the "gif"
        // extra.
        ejercicioGif = "est_26.gif";
        ejercicioVideo = "imkco9_ui6o";

        // Each of the eight icons is hidden here.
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

        //------------------------------------------------------------

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; if opening or reading fails, the
        // exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_03);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout b = findViewById(R.id.info);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is paused before the detail screen opens. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and on return the countdown
                // waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        // Bottom Banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded: if it is false, the ad is
        // requested whatever the biyearly and yearly flags hold, and if it is true, the banner is
        // hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }

        //-----------------------------------------------------------

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CONTADOR TEMPORIZADOR
        String duracion = "30";
        // The countdown length is fixed at 30 seconds here.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees turns it so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 s gives 30000 ms, the starting value of the first timer.
        int durationInMillis = duration * 1000;

        // Built with the full duration and 100 as the tick interval, then started at once; the
        // continue button replaces it with a timer built from timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly: the first tick that sees either flag
                // cancels it, so text, progress and timeRemaining freeze at their last values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 300 for 30 s, so 30000 ms maps to 100, 15000 ms to 50 and
                    // 299 ms to 0. The timer text shows whole seconds rounded down, so 29999 ms
                    // reads as 29.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //CUANDO SI O SI QUIERO QUE QUEDESPE DONDE PAUSO PONGO ESTO
                    //SI QUIERO QUE SALTE A LA SIGUIENTE SI PAUSA ENTONCES LO COMENTO
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Sound and speech each depend on a setting in the default preferences that is on when
            // never set.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities below this one in the task that
                // share its affinity, so back from M3 does not return here. The arrows use
                // finish() instead.
                finishAffinity();
            }

        }.start();

        //--------------------------------------------------------

        //BOTON CERRAR RUTINA
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the dialog and pauses; the countdown stays paused until the user
                // presses continue, even if the dialog is just dismissed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharee = findViewById(R.id.buttonShare);

        sharee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way, and it is not resumed on return.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //-------------------------------------------------

        // Continuar
        ImageView iContinuar = findViewById(R.id.continuar);
        iContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue announces itself, restarts the GIF and clears both flags before
                // building a new timer. Clearing isCanceled matters, because either flag would
                // make the new timer cancel on its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled, so the new timer starts from the last
                // value the old one recorded.
                long tiempo = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking and finishing at
                // the same time when continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress is still scaled by the
                // full duration, so a resumed bar continues from its partial level instead of
                // refilling.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //CUANDO SI O SI QUIERO QUE QUEDESPE DONDE PAUSO PONGO ESTO
                            //SI QUIERO QUE SALTE A LA SIGUIENTE SI PAUSA ENTONCES LO COMENTO
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P3.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //--------------------------------

        // Pausa
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        //--------------------------------

        // Left
        ImageView anterior = findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange a resume
                // before this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P3.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is closed before M2 opens.
                finish();
            }
        });

        // Right
        ImageView siguiente = findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs after onCreate, but resumeOnStart is still false then, so the first
        // timer is not duplicated. A later restart goes through the continue button's handler,
        // which also speaks its announcement when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is paused or cancelled is left alone, so leaving the screen during a
        // pause keeps it paused on return; only a running one is stopped and marked for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close icon and
        // pauses the countdown.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog at once, so creating the object is all a caller does; none
         * of its buttons resumes the countdown.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A cancelable dialog can also be dismissed with back or a tap outside, leaving the
            // routine paused like the close button does.
            dialog.setCancelable(true);

            //specifying the background of the dialog box
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //inflating the custom view on the dialog box
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marking the routine cancelled before finishing keeps onStop from setting
                    // resumeOnStart, and then the class list C3Act is opened.
                    isCanceled = true;
                    finish();
                    final Intent intnet = new Intent(getApplicationContext(), C3Act.class);
                    startActivity(intnet);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the user still has to press the continue icon to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false; the listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest mBottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mBottomAdRequest);
        // Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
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
        super.onResume();
        //: Bottom Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //: Bottom Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //: Bottom Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
