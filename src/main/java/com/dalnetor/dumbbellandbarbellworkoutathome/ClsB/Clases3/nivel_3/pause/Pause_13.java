/*
 * Runs a 70-second countdown before a giant-set exercise and then hands off to the workout screen
 * for that exercise. The countdown is shown as seconds and as a reversed progress bar. onCreate
 * fills in the exercise strings, the looping GIF and the ad banner, then starts the countdown and
 * wires the buttons. Those buttons stop the timer indirectly, by setting isPaused or isCanceled,
 * which the timer checks on every tick. Continue rebuilds the timer from timeRemaining, and
 * onStop/onStart reuse that path through resumeOnStart when the app goes to the background. When
 * the countdown ends it optionally whistles and speaks the exercise name, opens MainActivity13 and
 * finishes the task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the countdown; only the continue button
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    /**
     * Private preference file holding the subscription flags; it is separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name spoken when going back to the previous exercise, while ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left at the last tick that was shown; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so onStart restarts it automatically but
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads false for a product that was never stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        return getPreferenceObject().getBoolean(productID, false);
    }
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise content is fixed for this screen; the GIF is read from assets, and the video
        // value is only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is caught and the screen stays up without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_b_03);

        LinearLayout LinearInfo = (LinearLayout) findViewById(R.id.info);
        // Final copies so the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown; it only resumes through the continue
                // button or the onStop/onStart path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers of any plan get no banner ad
        boolean monthlySubs=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlySubs=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlySubs=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (monthlySubs || biyearlySubs || yearlySubs){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView tituloTippo = findViewById(R.id.textPausa);
        tituloTippo.setText(R.string.preparate);

        // Sound and voice switches ("pito", "voz") come from the default preferences, not
        // PREF_FILE, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms.
        long timeLeftMillis = duration * 1000;
        ImageView info = findViewById(R.id.buttonInfoClases);

        // The info dialog pauses the countdown the same way the pause button does, but without the
        // spoken cue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms; this first timer and the one built by the continue button share the
        // flags and timeRemaining.
        countDownTimer = new CountDownTimer(timeLeftMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and exit stop the timer through the flags.
                // Whichever flag is set, the timer cancels itself on its next tick, at most 100 ms
                // later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 34900 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Scales milliseconds to 0–100: duration * 10 = 700, so 70000 ms gives 100,
                    // 35000 ms gives 50 and anything under 700 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are independent, so either, both or neither may play at the
                // end.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String messageText = ejercicioName;
                    ttsManager.initQueue(messageText);
                }

                // The last tick may leave the bar slightly above zero, so it is cleared
                // explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the workout screen does not return here.
                finishAffinity();

            }
        }.start();

        //Cerrar clase
        ImageView cerrar = findViewById(R.id.buttonClose);
        // The close dialog pauses the countdown; dismissing the dialog does not restart it, so the
        // continue button is needed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir clase
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so returning from the chooser leaves it paused.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Pulsar para continuar
        ImageView continuarT = findViewById(R.id.continuar);
        continuarT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also runs from onStart after a background stop, so the "continue"
                // cue is spoken then as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String messageText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(messageText);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                long millisUntilFinished = timeRemaining;

                // Cancels any timer still running, such as when continue is tapped without a
                // pause, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time; e.g. paused at 41234 ms, it restarts at 41234 and the bar
                // resumes at 58.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String messageText = ejercicioName;
                            ttsManager.initQueue(messageText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //Pausar clase
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stops on its next tick; timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(messageText);
                }
            }
        });

        //Atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops onStop from arranging a resume while this
                // screen is being finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageText = ejercicio0Name;
                    ttsManager.initQueue(messageText);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike finishAffinity at the end of the
                // countdown.
                finish();
            }
        });

        //Saltar
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping jumps straight to the exercise screen without the end-of-countdown
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageText = ejercicioName;
                    ttsManager.initQueue(messageText);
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
        // Restarts the GIF whenever the screen becomes visible again, whatever the timer state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resumed countdown is built the same way
            // as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; a user pause
        // or a cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog as a side effect of construction; the instance
     * itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar= dialog.findViewById(R.id.buttonCerrar);
            Button salir= dialog.findViewById(R.id.buttonSalir);
            Button continuar= dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Marks the screen as cancelled so onStop, which runs after finish, does not
                    // set resumeOnStart.
                    isCanceled = true;

                    finish();
                    // Returns to the level's class list instead of the previous exercise.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a banner only for non-subscribers; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adBottomRequest);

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
        // These three overrides forward the activity lifecycle to the ad view so it pauses,
        // resumes and releases along with the screen.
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
