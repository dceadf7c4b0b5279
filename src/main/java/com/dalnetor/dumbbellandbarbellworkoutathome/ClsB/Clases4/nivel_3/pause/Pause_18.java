/*
 * Runs a ten-second countdown before the next exercise of a workout, showing that exercise's name
 * and its animated GIF read from assets. When the countdown ends, it plays an optional whistle and
 * spoken name, opens MainActivity18 and finishes the task. Pausing works through the isPaused and
 * isCanceled flags, which each timer tick checks before it cancels itself. Resuming builds a new
 * timer from timeRemaining. onStop and onStart pause and resume by themselves through
 * resumeOnStart. The left and right arrows jump straight to MainActivity17 or MainActivity18, and
 * the bottom banner is hidden when the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    //----------------------------------------------------------------------------------------------Variables
    private SharedPreferences sharedPref;
    /**
     * Bottom ad banner, loaded only for users without the monthly flag; its lifecycle calls are
     * forwarded in onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * Name of the previous exercise, spoken when the left arrow takes the user back to
     * MainActivity17.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Counts down as the timer ticks; it is rotated 180 degrees in onCreate, so the bar is drawn
     * flipped.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by every control that stops the countdown (pause, info, share, close, back, arrows); the
     * running timer notices it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, and the starting length of the timer that
     * the continue button rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 opens the private preferences file PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences savedSession = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return savedSession.edit();
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------PREMIUM - Subscribe
    //GET (false) ->Free version
    //GET (true)  ->Premium version
    public boolean getSubscribeItemValueFromPref(String sku) {
        // A flag that was never saved reads as false, which counts as the free version.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    //SET         ->Premium
    //(sku, true) ->Premium
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor prefeditor = getPreferenceEditObject();
        // commit writes to disk synchronously before returning, so a later read in the same
        // session sees the new value.
        prefeditor.putBoolean(sku, value).commit();
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is fixed to portrait, so no rotation can recreate the activity while the
        // timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_16);
        ejercicioGif = "barra_m7_16.gif";
        ejercicioVideo = "_tMmqWRR9jo";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // If the asset can't be read, the IOException is swallowed and the GIF view stays
            // empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer18);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the exercise icon with the red colour and keeps the icon's own shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img_relax = findViewById(R.id.image);
        img_relax.setImageResource(R.drawable.clases_b_04);

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        // Tapping the info area pauses the countdown and opens DetailActCls with the title,
        // description, GIF file name and video id as extras.
        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_info = new Intent(Pause_18.this, DetailActCls.class);
                //Llamamos al DetailActCls
                intent_info.putExtra("titulo", titulo2);
                intent_info.putExtra("desc", desc2);
                intent_info.putExtra("gif", gif2);
                intent_info.putExtra("video", video2);
                Pause_18.this.startActivity(intent_info);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is true the banner is hidden whatever
        // the nested checks find, and if it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; the total is 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is set up once here and shared by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTimeCountInMilliseconds = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the giant-set info dialog after pausing; the countdown stays stopped until
                // continue is tapped.
                new DialogInfoGiantSet(Pause_18.this);
            }
        });

        // Built with 100 as its tick step, so a pause takes effect within one tick at most.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long timeLeftInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, truncated: 7900 ms shows as 7.
                    textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                    // With duration 10 the divisor is 100, so 7500 ms left gives progress 75 and
                    // the full 10000 ms gives 100.
                    int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on each tick so a resumed timer can restart from this point.
                    timeRemaining = timeLeftInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are each played only if their switch is
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                Pause_18.this.startActivity(intent);
                Pause_18.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise screen starts alone.
                finishAffinity();
            }
        }
                .start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; closing the dialog without leaving keeps the
                // countdown paused.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nombre_app = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, nombre_app);
                sendIntent.setType("text/plain");
                // Pauses the countdown, then offers the fixed text through the system share
                // chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue cue only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                   String continuar = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a stale flag and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that is still running, so tapping continue during a live
                // countdown does not leave two timers driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last saved timeRemaining, so a pause at 6400 ms resumes with
                // 6400 ms and the progress bar at 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeftInMilliseconds) {
                        // Same pause check and display steps as the first timer, so any later
                        // pause stops this timer too.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                            int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeftInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        Pause_18.this.startActivity(intent);
                        Pause_18.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }
                        .start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the animation and sets the flag; the running timer cancels
                // itself on its next tick and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Goes back to the previous exercise screen; unlike onFinish it calls finish,
                // which closes only this activity.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                Pause_18.this.startActivity(intent);
                Pause_18.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: the flags stop the timer and MainActivity18
                // opens right away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                Pause_18.this.startActivity(intent);
                Pause_18.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------Close Dialog
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A cancelable dialog can also be closed with back or an outside tap, which has the
            // same effect as the close and continue buttons.
            dialog.setCancelable(true);

            // A transparent background lets the custom layout draw its own shape without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused as the caller set it, so the countdown resumes
                    // only when continue is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick and tells onStop not to plan a
                    // resume, before the screen finishes and the level's class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves like the close icon: it dismisses the dialog, and the countdown
                    // stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------START
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button in code, so a resume after returning to the
            // app takes the same path as a manual one, voice cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------STOP
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is stopped and marked for resuming; a paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick or onFinish can open the
            // next screen while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------BackPressed
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------ADS Banner
    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a registered test device.
        AdRequest adRequest = new AdRequest.Builder()
                // Check logcat output for your hashed device ID to get test ads on a physical device.
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The null check keeps the banner calls from running if the lifecycle call comes before
        // onCreate has set the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background stops its refresh work.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity to release its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //----------------------------------------------------------------------------------------------


}
