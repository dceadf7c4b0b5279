/*
 * Runs one timed exercise step of a workout routine: it shows the exercise GIF and title, counts
 * down 40 seconds on a progress bar and a text label, then opens M7 with voice and whistle cues.
 * Pause, continue, skip, back, close and info controls share the isPaused and isCanceled flags,
 * which each timer tick checks before cancelling itself. timeRemaining keeps the last tick's value
 * so that continue can rebuild a timer from it, and onStop and onStart pause and resume through
 * that same continue button. Subscription flags in a private preferences file decide whether the
 * bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when building the banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the running timer sees it on its next tick,
     * within about 100 ms, and cancels itself rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left for another screen, so no later tick updates the views or reaches
     * onFinish's navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only by ticks that run while not paused or cancelled; it stays 0
     * until the first such tick and is the start value for the timer built by continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes exactly the countdowns
     * that the activity itself interrupted.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, which counts as not subscribed.
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, and its boolean result is ignored.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //-------- Info dialog ----------
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause; the timer then stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not kept, and nothing here resumes the timer afterwards.
                DialogInfoClases6Nivel1Entreno17 cd = new DialogInfoClases6Nivel1Entreno17(P7.this);
            }
        });

        //----------- names + dialogo detalles ejercicios ---------------------
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name loaded below and also sent to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //-------------- gris rutina + invisible ---------------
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

        //----------- titulo del ejercicio ---------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----------- gif ejercicio ---------------------
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be opened or
        // read, the exception is swallowed and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        //----------- color ejercicio en rutina ---------------------
        ImageView ejer7 = findViewById(R.id.ejer7);
        // Tints slot 7 red to mark the current exercise in the routine strip.
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //----------- imagen grupo muscular ---------------------
        ImageView grupo = findViewById(R.id.image);
        grupo.setImageResource(R.drawable.clases_06);

        //------------ dialogo detalles ejercicio -----------------------
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linInfo = findViewById(R.id.info);
        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF name and video id as
                // extras; the timer stays paused on return until continue is pressed.
                Intent intent = new Intent(P7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //------------ banner ad -----------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again; when it is false the ad loads
        // whatever the other two keys hold.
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

        //------------------ texto pausa----------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //-------------------- timer --------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
        // Step length in seconds, which also scales the progress percentage below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //---------------------- text to speech -----------------------------
        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // 1000 * 40 gives 40000 ms, counted down with a tick every 100 ms.
        long durationMillis = 1000 * duration;
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    // cancel runs from inside the tick, so a paused or cancelled step never
                    // reaches onFinish.
                    cancel();
                } else {
                    // Integer division shows whole seconds left; for example, 12345 ms shows "12".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100: 40000 / 400
                    // gives 100, and 20000 / 400 gives 50.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // The "pito" whistle and "voz" voice settings both default to true when unset.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // Moves to the next step with no transition animation, and finishAffinity closes
                // this activity together with the activities below it in the same task.
                Intent intent = new Intent( P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //--buttonClose---
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the GIF and timer are
                // paused while it is open.
                DialogCerrarRutina cd = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //--buttonShare---
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the step before the share chooser covers the screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //------------------ CONTINUAR----------------------------------
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                // Clears both flags so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick: if the step was paused with 15300 ms left,
                // the new timer runs 15300 ms and still divides by duration * 10, so the bar
                // continues from 38 rather than restarting at 100.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer so that two timers never drive the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-step sequence as the first timer: cues, an empty bar, then M7.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent( P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //------------------ PAUSA----------------------------------
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; timeRemaining keeps the last running tick's value for
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        //------------------------ LEFT BTN ----------------------------------------
        ImageView btnLeftProgress = (ImageView) findViewById(R.id.left);
        btnLeftProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown before this screen closes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes back to the previous step, M6, announcing its name; unlike the finish path,
                // only this activity is finished.
                Intent intent = new Intent( P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //------------------------ SKIP BTN ----------------------------------------
        ImageView btnRightProgress = (ImageView) findViewById(R.id.right);
        btnRightProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skips the rest of the countdown and goes straight to M7 with the same voice cue
                // as a normal finish.
                Intent intent = new Intent( P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //-------------------- gif onStart/onStop/onBackPressed--------------------------
    // start and stop the gif animation as the activity becomes visible or hidden
    @Override
    protected void onStart() {
        // Also runs on the first start, when resumeOnStart is still false, so only the GIF starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its resume logic, which restarts the timer
            // from timeRemaining and clears the flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left alone, so the step stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the app is leaving the screen and no tick should run
            // while it is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the step while it is open.
        DialogCerrarRutina cd = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device, loads it into the banner, then
        // attaches listeners whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is forwarded the activity's lifecycle calls even when it was hidden by a
        // subscription.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //---- Close Rutina Dialog ---
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog immediately; close and continue only dismiss it, so
         * the timer stays paused until the continue button on the main screen is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step cancelled, then finishes this screen and opens the routine's
                    // Clase6Nivel1Entreno17 screen.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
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
}
