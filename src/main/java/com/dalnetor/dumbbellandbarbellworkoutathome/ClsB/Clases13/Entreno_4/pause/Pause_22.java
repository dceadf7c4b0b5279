/*
 * Runs a 70-second rest countdown before one giant-set exercise, showing the exercise's animated
 * GIF and title, a ring-style progress bar and a seconds label. onCreate builds every handler and
 * starts a CountDownTimer that, on finishing, plays a whistle and speaks the exercise name (each
 * gated by a default-preference flag), then opens MainActivity22 and clears the task. Pausing
 * works through the shared isPaused/isCanceled flags: handlers only set them, and the running
 * timer cancels itself on its next tick while timeRemaining keeps the last time seen. The
 * continuar view rebuilds the timer from timeRemaining, and onStop/onStart use the same path to
 * resume after the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Default preference store read for the "voz" and "pito" flags; it is separate from the
     * PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress bar, so the bar reads 100 at the start
     * of any duration.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    //************ Preference

    public static final String PREF_FILE = "MyPrfDB";
    //**************** BANNER

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True whenever the countdown should stop; the running timer checks it each tick and cancels
     * itself, so setting it is all a handler needs to do.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or the routine list; like isPaused,
     * it halts the timer, and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; continuar restarts from this value, so it must
     * be written before any cancel.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running at that moment, so onStart resumes only
     * timers the user had not paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A productId never stored reads as false, which makes the bottom ad show.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean isPurchased) {
        // commit writes synchronously, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(productId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m7_5);
        ejercicioName = getResources().getString(R.string.man_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_16);
        ejercicioGif = "man_m7_16.gif";
        ejercicioVideo = "6CIwDijVLuQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        ImageView imageViewEjer = findViewById(R.id.ejer22);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView6 = findViewById(R.id.image);
        imageView6.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout buttonInfo2 = findViewById(R.id.info);
        buttonInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets title, description, GIF name and video id through these
                // four extras.
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads: when it is false, setUpBottomBanner
        // runs whatever the other flags hold, and the nested checks only repeat the same hide.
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


        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 70 seconds; with 100 ms ticks that is about 700 onTick calls.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // ********* TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened; 70 × 1000 = 70000 fits easily.
        long milisegundos = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built with this activity; the timer stays stopped until continuar
                // is tapped.
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_22.this);
            }

        });

        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked only here, so a pause takes effect on the next tick, at
                // most 100 ms later, and the last accepted value stays in timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Updating the views
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 to map the time left onto 0–100: 70000 / 700 = 100
                    // at start, 35000 / 700 = 50 halfway, so the bar empties as time runs out.
                    progressBar.setProgress((int) (millisUntilFinished / ((duration * 10))));
                    timeRemaining = millisUntilFinished; // store current time
                } else {
                    cancel(); // stop countdown
                }
            }

            @Override
            public void onFinish() {

                // Both prompt flags default to true, so the whistle and the voice both play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsTxt = ejercicioName;
                    ttsManager.initQueue(ttsTxt);
                }


                progressBar.setProgress(0);

                Intent playExercise = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(playExercise);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the task, so back
                // from the exercise screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; marking the timer paused stops the
                // count while it is open, and dismissing it does not resume the count.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown does not run out and leave the screen while
                // the share chooser is open.
                isPaused = true;

                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                compartir.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        // Resume handler: it also serves as the resume path for onStart through performClick, so
        // it runs the voice prompt on an automatic resume too.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String strName = resources.getString(R.string.sn_weiter);
                    String ttsTxt = strName;
                    ttsManager.initQueue(ttsTxt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;

                // Restarts from the last accepted tick: a pause at 42300 ms left gives a new 42300
                // ms timer, and the bar continues from 42300 / 700 = 60.
                long milisegundos = timeRemaining;

                // Cancels the old timer first so two timers never tick against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original timer's tick and finish logic; any change to one should be
                // copied to the other.
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Updating the views
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / ((duration * 10))));
                            timeRemaining = millisUntilFinished; // store current time
                        } else {
                            cancel(); // stop countdown
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsTxt = ejercicioName;
                            ttsManager.initQueue(ttsTxt);
                        }
                        progressBar.setProgress(0);

                        Intent playExercise = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(playExercise);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the live timer ends itself on its next tick, and
                // continuar later builds a new one.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String strName = resources.getString(R.string.sn_pause);
                    String ttsTxt = strName;
                    ttsManager.initQueue(ttsTxt);
                }

            }

        });
        //***********ejercicios
        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise's screen and speaks that exercise's name; isCanceled
        // stops the timer so it cannot reach onFinish and open MainActivity22 after this screen
        // has left.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsTxt = ejercicio0Name;
                    ttsManager.initQueue(ttsTxt);
                }
                Intent playExercise2 = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(playExercise2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest and opens the next exercise at once, with the same announcement onFinish
        // would make; unlike onFinish it uses finish, so the activities below stay in the task.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsTxt = ejercicioName;
                    ttsManager.initQueue(ttsTxt);
                }
                Intent playExercise2 = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(playExercise2);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the resumed timer starts from the saved
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked to resume; one the user already paused or
        // cancelled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here as well as through isPaused, so no tick or onFinish can fire
            // while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the close-routine dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-routine dialog in its constructor; no reference to it is kept,
     * since everything it needs lives in its listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not arrange a resume for
                    // this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests and loads an ad into the bottom banner; the listener callbacks are empty, so load
     * and close events need no handling here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            //  Called when an ad is loaded into the ad view.
            @Override
            public void onAdLoaded() {
            }

            // Called when the user returns to the app after tapping on an ad.
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle hook forwards to the AdView so it pauses, resumes and frees its resources
        // with the activity; the null checks cover calls made before onCreate has found the view.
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
