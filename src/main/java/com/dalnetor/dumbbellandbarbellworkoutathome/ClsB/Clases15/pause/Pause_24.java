/*
 * Runs a 60-second rest countdown before one exercise of a routine, showing the exercise's title
 * and looping GIF, and then opens the exercise screen. A CountDownTimer ticking every 100 ms
 * updates a seconds label and a progress bar. The isPaused and isCanceled flags are shared by the
 * button handlers and by onStart and onStop, and they make the next tick cancel the timer.
 * timeRemaining keeps the last shown value, so the continue button can build a fresh timer from
 * it. When a timer finishes it may play a whistle and speak the exercise name, depending on the
 * default shared preferences, then starts MainActivity24 and finishes the task's activities.
 * Subscription flags in a private preferences file decide whether the bottom ad banner is hidden
 * or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, parsed from a fixed "60". It is also the divisor that scales
     * remaining milliseconds into progress steps.
     */
    private int duration;

    /**
     * Set by the pause, info, share, close and back actions. A running timer checks it on every
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog, so any tick that still
     * arrives cancels the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last applied tick. The continue button restarts from this value, so
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Private preferences file holding one boolean per subscription id; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }

    /**
     * commit() writes synchronously before returning; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the left arrow announces the same name as
        // the right arrow and the finish handlers.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

         //----------------------------------ADJUSTMENTS VIEWS-----------------------------------------------------

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {

                // Reads the whole asset into memory because the view plays from a byte array
                // rather than from a stream.
                final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView ImageView24 = (ImageView) findViewById(R.id.ejer24);
        ImageView24.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but replaces every visible pixel with the red
        // colour.
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ImageView24.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_15);

        // The listener below captures these final copies, so the detail screen gets the values as
        // they were set in onCreate.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown at its next tick. Because the flag is
                // already set when onStop runs, resumeOnStart stays false and the rest stays
                // paused after returning from the detail screen until continuar is tapped.
                isPaused=true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));

        // any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Reached only for non-subscribers, so no ad request is made while the banner is
            // hidden.
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for spoken
        // cues. Both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = ("60");

        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half around makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //-------------------------------------------------------voz-----------------------------------------

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms. The int product fits easily at this duration.
        long timeMilisec = duration * 1000;

        //-------------OnClick BUTTONES-----------------------------------------------------------------------

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the dialog appears keeps the countdown from running out
                // underneath it.
                isPaused=true;
                DialogInfoClase15 cdd = new DialogInfoClase15(Pause_24.this);
            }
        });

        // This first timer runs the full rest. Its onTick and onFinish match the one built by
        // continuar, so a change to either belongs in both.
        countDownTimer = new CountDownTimer(timeMilisec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds divided by duration×10 gives the percentage of rest
                    // left. For example, 60000/600 = 100 at the start and 30000/600 = 50 halfway;
                    // the seconds label shows 29999/1000 = 29.
                    int progressStep = (int) (millisUntilFinished / (duration *10 ));
                    progressBar.setProgress(progressStep);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A set flag stops the timer from inside its own tick. That is how pausing and
                    // leaving take effect, within 100 ms, without keeping a reference elsewhere.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The whistle and the voice cue are checked separately, so either can be off on
                // its own.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoguia = ejercicioName;
                    ttsManager.initQueue(textoguia);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so back
                // from the exercise screen does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. isPaused stops the
                // countdown while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text. The countdown
                // stays paused afterwards for the same reason as with the info screen.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //--------Tiempo sigue contando----------

                if (sharedPref.getBoolean("voz", true)) {
                    String textoguia = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(textoguia);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the views again.
                isPaused = false;
                isCanceled = false;

                // Cancelling first prevents two timers ticking at once if continuar is tapped
                // while the countdown still runs. The new timer starts from the last tick; for
                // example, 42300 ms shows 42 and progress 42300/600 = 70.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilfinished) {
                            if (!isPaused && !isCanceled){
                                textView.setText(String.valueOf(millisUntilfinished / 1000));
                                int progressStep = (int) (millisUntilfinished / (duration *10 ));
                                progressBar.setProgress(progressStep);
                                timeRemaining = millisUntilfinished;
                            } else {
                                cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one speaks and plays the whistle as
                        // the "voz" and "pito" settings say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoguia = ejercicioName;
                            ttsManager.initQueue(textoguia);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //----------TIEMPO SE PARA--------------
                gifImageView.stopAnimation();
                // Only isPaused is set, so continuar can resume from timeRemaining. The arrows set
                // isCanceled as well.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoguia = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(textoguia);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any tick still pending cancel the timer before this
                // activity goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoguia = ejercicio0Name;
                    ttsManager.initQueue(textoguia);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoguia = ejercicioName;
                    ttsManager.initQueue(textoguia);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // FIN ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first right after onCreate, so the GIF plays again
        // after returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resumed countdown also speaks the resume cue when
            // "voz" is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption. An already paused or
        // cancelled one keeps its state, so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //---------------COERRAR EJERCICIO------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back is taken over: it shows the close dialog and pauses instead of leaving at once.
        Pause_24.DialogCerrarRutina cdd = new Pause_24.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. Only the exit button leaves
     * the screen; the other two just close the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, with the same result as the close
            // and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown waits for the continuar
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer, since exiting goes to
                    // ClaseB_15Activity instead of the next exercise.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this does not resume the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests from the device with this id are served as test ads.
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
        // The banner gets the activity's lifecycle calls only when the view was found, matching
        // how it is used in onCreate.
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

}
