/*
 * Runs a 70-second rest countdown between two superset exercises, showing the upcoming exercise's
 * name, looping GIF and body map, then opens MainActivity3 when time runs out. A CountDownTimer
 * ticks every 100 ms to update a seconds counter and a progress bar. The isPaused and isCanceled
 * flags are shared by the button handlers and lifecycle callbacks: once either is set, the running
 * timer cancels itself on its next tick. The continue button then starts a fresh timer from
 * timeRemaining, and onStop and onStart pause and resume the same way. Whistle and spoken cues
 * follow two default-preference switches, and a bottom ad banner is hidden for subscribers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Opens the subscription store in private mode (0) and returns a new editor; each call makes a
     * separate editor, so a put must be committed on the same returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);  // 0 - for private mode
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);

    }

    /**
     * commit writes synchronously; its boolean result is ignored here, so a failed write is not
     * reported.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; it sizes the first timer and scales every progress value, including
     * those of resumed timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that stops the countdown; the running timer checks it on each tick and
     * cancels itself, so the stop takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting; like isPaused it makes a running timer
     * cancel itself, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value, which stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it once when the activity
     * comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken only by the previous button; ejercicioName is the title, goes
        // to the detail screen and is spoken whenever the pause ends or is skipped.
        ejercicio0Name = getResources().getString(R.string.barra_m7_19);
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        ejercicioGif = "barra_m7_4.gif";
        ejercicioVideo = "Cav2_2N9-d8";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView; if it can't be opened the
        // exception is swallowed and the view stays empty while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView infos = (ImageView) findViewById(R.id.ejer3);
        infos.setImageResource(R.drawable.ic_ejercicios);
        int fillColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        infos.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);

        ImageView bodyMap = (ImageView) findViewById(R.id.image);
        bodyMap.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so onStop sees the timer as already
        // paused and does not arm resumeOnStart; on return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIF
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        // Subscribers see no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch for the whistle and the "voz" switch for
        // spoken cues; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is fixed at 70, so timerDuration is 70000 ms.
        String time = "70";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // One TTSManager is initialised here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long timerDuration = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the only call and the instance is not kept; the
                // countdown stops on its next tick because isPaused is set.
                DialogInfoSuperSet customDialog = new DialogInfoSuperSet(Pause_3.this);
            }
        });

        // The first timer starts immediately with the full duration.
        countDownTimer = new CountDownTimer(timerDuration,100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A tick after any handler has set either flag cancels this timer without touching
                // timeRemaining, which keeps the value from the last running tick for the continue
                // button.
                if (!isPaused && !isCanceled) {
                    // The long division truncates before rounding, so 69950 ms shows 69 and the
                    // last second shows 0.
                    textView.setText(String.valueOf(Math.round(millisUntilFinished / 1000)));
                    // Progress goes from 100 down to 0 over the whole duration
                    int millisDuration = duration * 10;
                    // duration * 10 is the milliseconds per percent: for 70 s it is 700, so 70000
                    // ms gives 100, 35000 ms gives 50 and anything under 700 gives 0.
                    int progress = (int) (millisUntilFinished / millisDuration);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues are on unless the user has turned the preference off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start.
                    String number = ejercicioName;
                    ttsManager.initQueue(number);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // back from MainActivity3 does not return to this pause.
                finishAffinity();
            }
        }.start();

        // CERRAR RUTINA
        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown the same way and sends the store link as plain text
                // through a chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // CONTINUE
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cue is spoken before restarting, so it also plays when onStart resumes
                // automatically through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // Restart the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from driving the same views
                    // when continue is pressed while one is still running.
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left, while progress still divides by the
                // full duration's 700 ms per percent, so resuming at 35000 ms continues from 50
                // instead of restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(Math.round(millisUntilFinished / 1000)));
                            int millisDuration = duration * 10;
                            int progress = (int) (millisUntilFinished / millisDuration);
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: cues, empty bar, then
                        // MainActivity3 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // PAUSE
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets only the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the last running value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // PREVIOUS
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick and
                // keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish, not finishAffinity, closes only this pause screen while MainActivity2
                // opens without a transition animation.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // NEXT
        ImageView nextChild = (ImageView) findViewById(R.id.right);
        nextChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: same target as the timer's finish, but only this
                // activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    // GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, since onStop stops it.
        gifImageView.startAnimation();
        // Only an automatic stop by onStop arms this; a pause made by the user leaves the timer
        // stopped until continue is pressed.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered; the timer is cancelled directly here
        // rather than waiting for its next tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /////////////////// DISABLE BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving, and the countdown pauses
        // meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the dialog entirely in its constructor, so callers just create it
     * and drop the reference. The close icon and continue button only dismiss it and do not
     * restart the countdown; it resumes only through the screen's continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so the back key also dismisses it without exiting.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer and keeps onStop from arming a resume before this
                    // activity closes and Clase10ActivityEntreno15 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to addTestDevice when each banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * File for the subscription flags, separate from the default preferences that hold the sound
     * switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set up the bottom banner.
     */
    private void setUpBottomBanner() {
        // Called from onCreate only for non-subscribers; both listener callbacks are empty, so
        // load results change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Resumes the banner when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate even for subscribers, whose banner is only
        // hidden, so these lifecycle calls reach it in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner together with the activity; it is not used again afterwards.
            mBottomBanner.destroy();
        }
    }
}
