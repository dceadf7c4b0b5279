/*
 * Runs one timed exercise screen: it shows the exercise title and a looping animation read from an
 * asset, counts down 35 seconds with a seconds label, a progress bar and optional spoken cues,
 * then opens the following rest screen. The flags isPaused and isCanceled are shared by every
 * button, the lifecycle callbacks and the timers; setting either one makes the running timer
 * cancel itself on its next tick. The continue button builds a new timer from the last remaining
 * time, so pausing and resuming never reuses a cancelled timer. The bottom banner is shown only
 * when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * ejercicioNext is what gets spoken before Pause_20 opens, both from the right arrow and when
     * the countdown ends; the left arrow speaks ejercicioName instead.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Name of the private preferences file (mode 0 is Context.MODE_PRIVATE) that holds the
     * subscription flags; it is separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value){
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Exercise length in seconds; it sets the first timer's start time (duration * 1000 ms) and
     * the divisor that maps remaining milliseconds to progress.
     */
    private int duration;

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with true as the default.
     */
    private SharedPreferences sharedPref;

    /**
     * Timers are cancelled through these flags, not directly: onTick checks them and calls
     * cancel(), so the countdown stops about one 100 ms tick after a flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only by unpaused ticks; the continue button starts its new timer from this value, so
     * progress resumes from the last recorded tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it; a
     * countdown that the user already paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = ("barra_m3_17.gif");
        ejercicioVideo = "nh_IOBlX3cA";
        ejercicioNext = getResources().getString(R.string.barra_m3_17);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened the exception is swallowed and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

                // Final copies are needed because the anonymous listener below captures them.
                final String title = ejercicioName;
                final String description = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer19);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }

            });

        // Read once here and queried at each cue, so toggling voice or whistle elsewhere takes
        // effect on the next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Only the flag is set, so the timer stops on its next tick and the dialog
                        // is shown over a paused countdown that stays paused until continue is
                        // pressed.
                        isPaused = true;

                        new DialogInfoClase9Entreno13(MainActivity19.this);

                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any of the three stored subscription flags is enough; the banner is then removed
            // from layout with no ad request made.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Resume path: restart the animation, clear both flags, and replace any
                        // existing timer so two timers never run at once.
                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The new timer runs for timeRemaining ms; for example, pausing at 20,400
                        // ms left starts a 20,400 ms timer that shows 20 and then counts down from
                        // there.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Progress is remaining milliseconds over duration * 10; with
                                    // duration 35 the divisor is 350, so 35,000 ms gives 100,
                                    // 17,500 gives 50 and the bar reaches 0 at the end.
                                    progressBar.setProgress( (int)(millisUntilFinished / (duration * 10)) );
                                    timeRemaining = millisUntilFinished;
                                }
                            }
                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        };

                        countDownTimer.start();

                        // Voice is opt-out: when "voz" has never been stored it counts as enabled.
                        if (sharedPref.getBoolean("voz", true)) {
                            String sound7 = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(sound7);
                        }
                    }

                });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();

                        if (sharedPref.getBoolean("voz", true)) {
                            String sound8 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sound8);
                        }

                        // The flag is set last, so the timer keeps its last timeRemaining, and the
                        // next tick cancels it.
                        isPaused = true;
                    }

                });

        ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    // isCanceled, unlike isPaused alone, also keeps onStop from arming
                    // resumeOnStart while this screen closes.
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)) {
                        String sound7 = getResources().getString(R.string.pausa);
                        ttsManager.initQueue(sound7 + ejercicioName);
                    }
                    // The left arrow leads to Pause_19 and the right arrow to Pause_20;
                    // overridePendingTransition(0, 0) removes the animation, and finish() drops
                    // this screen from the back stack.
                    Intent intent = new Intent(MainActivity19.this , Pause_19.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)) {
                        String sound7 = getResources().getString(R.string.pausa);
                        ttsManager.initQueue(sound7 + ejercicioNext);
                    }
                    Intent intent = new Intent(MainActivity19.this , Pause_20.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {

                                        // The helper's constructor builds and shows the dialog
                                        // itself; the countdown is paused while the dialog is
                                        // open.
                                        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity19.this);
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                              }
                      });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

                progressBar = findViewById(R.id.progressBar);
                // Rotating the bar by 180 degrees makes it empty from the opposite side as
                // progress falls toward 0.
                progressBar.setRotation(180);
                textView = findViewById(R.id.timer);

                // Created before the first timer starts because later cues call
                // ttsManager.initQueue.
                ttsManager = new TTSManager();
                ttsManager.init(this);

                // First run uses the full duration; the tick and finish logic match the resume
                // timer so both behave the same way.
                countDownTimer = new CountDownTimer(duration * 1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress( (int)(millisUntilFinished / (duration * 10)) );
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop stopped.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so the resume happens once per stop/start
        // cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; an already paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a Dialog whose constructor wires the three buttons and shows it; the object holds no
     * state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touch or back only closes the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving so no timer tick or onStop
                    // resume acts afterwards; the list screen is opened and this activity
                    // finished.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Called from onFinish of whichever timer ran last; it zeroes the bar, plays the optional
     * whistle and voice cues, then replaces this screen with Pause_20.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle uses the "pito" switch, which is on unless it has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sound7 = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sound7 + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only called when no subscription flag is set; the listener callbacks are empty, so load
     * results are ignored.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner view was never
        // found; a hidden banner is still paused, resumed and destroyed.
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
