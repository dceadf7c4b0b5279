/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence, showing that
 * exercise's title and looping GIF, then opens the next exercise screen when the count ends. Two
 * kinds of timer share the fields timeRemaining, isPaused and isCanceled: the first starts in
 * onCreate, and each resume replaces it with a new one built from the last saved remaining time.
 * The pause, info, share and close controls and the back key set isPaused, which makes the running
 * timer cancel itself on its next tick. Continue, or onStart after an onStop interrupted a running
 * count, starts the replacement. The arrows and the timer's finish move to the neighbouring
 * exercise screens, and a banner ad is loaded only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences later read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is reopened through the application context on
     * every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase flags counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Created in onCreate; every voice prompt below goes through it, and only when the voz setting
     * is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by each control that pauses or leaves the screen and cleared only by Continue; a running
     * timer that sees it true cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; it stops ticks the same way and also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Pause length in seconds, 60; it also sets the divisor that turns remaining millis into the
     * bar's percentage.
     */
    private int duration;
    /**
     * Last remaining millis seen by an active tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Previous exercise's name, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;
    /**
     * The exercise that follows this pause: its title is shown, passed to the detail screen and
     * spoken on finish or on the right arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, loaded into the GIF view and passed on as the gif extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio en curso
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";

        TextView pagerTextView = (TextView) findViewById(R.id.titulo);
        pagerTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException from opening or reading is
            // ignored, the GIF view stays empty and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        final ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);

        //Para el boton de info
        final String titulo = ejercicioName;
        // Copies captured by the listener. Opening the detail screen pauses the countdown, and
        // nothing unpauses it on return, so the user resumes with Continue.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout button7 = (LinearLayout) findViewById(R.id.info);
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Remove / Load BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when any one of the three subscription flags is true; only with
        // none set is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ //monthlyId
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //TEXT PAUSE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings pito and voz, each treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);

        //Inicio Clase_1
        String tiempoPausa = "60";
        duration = Integer.parseInt(tiempoPausa);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end of the bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        //Ini Clase_1
        long durationMillis = duration * 1000;
        //Inicio Clase_1

        //btn clases
        ImageView mButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before showing the class info dialog; it stays paused until
                // Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 dlg = new DialogInfoClase15(Pause_13.this);
            }
        });
        //Fin Clase_1

        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the next tick sees the flag, cancels,
                // and leaves timeRemaining at the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms left shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full pause
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 45000 ms gives 75,
                    // 599 ms gives 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name are independent; each runs unless its setting is
                // stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return to this pause.
                finishAffinity();
            }

        }.start();

        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dlg = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                // The dialog is shown first; the countdown stops on the tick after the flag is
                // set.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //Fin clase_1

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue also speaks the resume prompt when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String WEITER = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WEITER);
                }

                gifImageView.startAnimation();
                // Both flags are cleared, so the new timer's ticks are accepted.
                isPaused = false;
                isCanceled = false;

                // Resuming builds a fresh timer from the last remaining time. The earlier timer
                // is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    // Cancelling first matters when Continue is tapped while a count is still
                    // running: without it two timers would tick and both would open the next
                    // screen.
                    countDownTimer.cancel();
                }
                // Example: paused with 42300 ms left, the new timer runs 42300 ms and its first
                // ticks set the bar to 70 (42300 / 600 truncated).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);

                            // The parameter shadows the field, so the qualified name is needed; a
                            // bare assignment would only change the parameter.
                            Pause_13.this.timeRemaining = timeRemaining;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and spoken name,
                        // empty bar, then the next exercise with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick and the GIF stops
                // now.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PAUSE);
                }

            }
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop of this leaving activity from setting
                // resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName1);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike finishAffinity in onFinish.
                finish();
            }
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    // Skips the rest of the pause and goes straight to the next exercise.
                    ttsManager.initQueue(ejercicioName1);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF. A countdown paused by onStop resumes; one the user paused
        // stays stopped after returning.
        gifImageView.startAnimation();
        // At first start the flag is false, so the timer from onCreate is left alone.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue listener exactly as a tap, so it also speaks the
            // resume prompt and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count still running is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so no tick runs while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Butoon back
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing; super is not called, so the back key
        // never ends this activity directly.
        DialogCerrarRutina dlg = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Barra inferior Banner
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner, which is set in onCreate even when hidden.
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

    //Cuadro de dialogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way as the close and continue
            // buttons.
            dialog.setCancelable(true);
            // Transparent window background, so only the drawn layout shows around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // main Continue button is tapped.
                    dialog.dismiss();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any tick still pending; the activity then finishes and the
                    // class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_13.this.getApplicationContext(), Clase10ActivityEntreno1.class));

                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
