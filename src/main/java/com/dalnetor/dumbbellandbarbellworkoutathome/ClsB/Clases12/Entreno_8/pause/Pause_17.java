/*
 * Runs a 60-second rest countdown that shows the next exercise's title and a looping GIF, then
 * opens MainActivity17 when time runs out. The timer ticks every 100 ms and updates the digits and
 * progress bar only while the shared isPaused and isCanceled flags are both false. Once either
 * flag is set, the next tick cancels the timer. The continue button rebuilds the timer from
 * timeRemaining, and onStop/onStart use the same path to pause and resume around the activity
 * leaving the screen. Whistle and speech cues depend on the default preferences, and the ad banner
 * depends on the subscription flags kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default shared preferences, read for the "pito" whistle switch and the "voz" speech switch;
     * both are treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; the running timer checks it on
     * each tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown was abandoned (navigation left or right, or leaving the routine),
     * so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; the continue button starts a fresh
     * timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer; onStart consumes it once to restart
     * the countdown.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call creates a new editor, so a chain of puts has to be committed on the returned
     * object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any item that was never stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // checking if item is subs
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses commit, which writes synchronously, so a read made right after the call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // saving data that item is getting an subs service
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so a rotation never recreates the activity while the timer runs.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //DATA-------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";
        //-----------------------------------------------------------------------------------------

        //Ejercicio actual
        TextView workoutTitle = findViewById(R.id.titulo);
        workoutTitle.setText(ejercicioName);

        //GIF-INFO---------------------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // Loading Animation from assets folder
        try {
            // The asset is read fully into memory before the view gets the bytes. If it cannot be
            // opened, the exception is swallowed and the countdown still runs with no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            //Start Animation
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        //Ejercicio & Color
        ImageView ejer17 = findViewById(R.id.ejer17);

        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Nivel
        ImageView column = findViewById(R.id.image);

        column.setImageResource(R.drawable.clases_b_15);
        //-----------------------------------------------------------------------------------------

        //INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout openInfo = findViewById(R.id.info);

        // Opens the detail screen with the exercise's title, description, GIF name and video id
        // under the keys "titulo", "desc", "gif" and "video". The pause flag is set first, so
        // onStop does not arm resumeOnStart, and on return the timer stays stopped until continue
        // is pressed.
        openInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //-----------------------------------------------------------------------------------------

        //-----------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The three subscription flags are checked in turn. Any one set to true hides the banner,
        // and only when all three are false does an ad get loaded.
        boolean subscribedItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedItem) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            subscribedItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedItem) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                subscribedItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedItem) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        //-----------------------------------------------------------------------------------------

        //PAUSE------------------------------------------------------------------------------------
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It feeds both the timer span and the progress divisor below, so
        // changing it rescales both.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen as the value shrinks
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The value is in milliseconds: 60 * 1000 = 60000.
        long millisInFuture = duration * 1000;

        //INFO
        ImageView infoClases = findViewById(R.id.buttonInfoClases);

        // Shows the info dialog and sets the pause flag, so the countdown stops at its next tick
        // and waits for continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_17.this);
            }
        });
        //-----------------------------------------------------------------------------------------

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10, so for 60 s it is 600. 60,000 ms gives 100,
                    // 30,000 ms gives 50 and 599 ms gives 0, which makes the value a percentage of
                    // the full rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing is done here, not at the click: the first tick that sees either flag
                    // set stops this timer and leaves timeRemaining at the last active value.
                    this.cancel();
                }
            }

            // Runs when the full span elapses without a cancel. The whistle and the spoken
            // exercise name are each gated by their own preference, and then the next exercise
            // screen opens.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = ejercicioName;
                    ttsManager.initQueue(ttsQueue);
                }

                progressBar.setProgress(0);
                Intent iii = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(iii);

                overridePendingTransition(0, 0);

                // Close
                finishAffinity();
            }
        }.start();
        //------------------------------------------------------------------------------------------

        //EVENTOS-----------------------------------------------------------------------------------
        // Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Unlike the back key, the close button also stops the GIF and pauses the timer, after it
        // shows the exit dialog.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way as the info buttons, so the chooser can be
        // used without time running out.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //------------------------------------------------------------------------------------------

        //Boton Continuar---------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);

        // Also reused by onStart through performClick, so an automatic resume also says the resume
        // phrase when speech is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsQueue);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, for example 42,300 ms, rather than the full
                // 60 s.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never run at
                // once if continue is pressed while one is still active.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic exactly; a change to one copy
                // needs the same change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    // The same whistle, speech and handoff to MainActivity17 as the first timer's
                    // finish, including closing the affinity stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsQueue = ejercicioName;
                            ttsManager.initQueue(ttsQueue);
                        }
                        progressBar.setProgress(0);

                        Intent iii = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(iii);
                        overridePendingTransition(0, 0);

                        // Close
                        finishAffinity();
                    }
                }.start();
            }
        });
        //------------------------------------------------------------------------------------------

        //Boton Pausa-------------------------------------------------------------------------------
        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick, and
                // the remaining time is kept for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsQueue);
                }
            }
        });
        //------------------------------------------------------------------------------------------

        //Left & Rigth------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);

        // Moves back to MainActivity16 and closes only this activity. isCanceled is set so the
        // timer stops and onStop does not schedule a resume.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = ejercicio0Name;
                    ttsManager.initQueue(ttsQueue);
                }

                Intent iii = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(iii);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips the rest of the pause and opens MainActivity17 at once, with the same cue the
        // timer's finish would give.
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsQueue = ejercicioName;
                    ttsManager.initQueue(ttsQueue);
                }

                Intent iii = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(iii);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        //------------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Start Animation
        gifImageView.startAnimation();
        // Reached only after onStop interrupted a running countdown; clicking continue rebuilds
        // the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still active gets marked for resume. One the user had already
        // paused or abandoned stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the timer cannot finish and
            // navigate while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown, and the
        // user must press continue to restart it.
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the ad request with the configured test device id and attaches listeners that do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that could come before onCreate has found the
        // banner view.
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

    /**
     * Exists only for its constructor, which builds and shows the exit confirmation dialog. The
     * caller has already paused the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing from the dialog only dismisses it; the countdown stays paused
            // until the continue button on the screen is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the countdown as cancelled keeps onStop from arming an automatic
                    // resume while this activity finishes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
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
}
