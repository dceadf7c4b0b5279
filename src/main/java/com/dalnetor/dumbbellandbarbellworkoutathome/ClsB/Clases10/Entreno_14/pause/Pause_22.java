/*
 * Runs a 70-second get-ready countdown for one exercise of a giant-set routine. It shows the
 * exercise's looping GIF, a seconds counter and a rotated progress bar, then opens MainActivity22
 * when the time runs out. Each control that interrupts the countdown (pause, info, share, close
 * dialog, back, arrows) sets isPaused or isCanceled, and the running timer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining, and onStop and onStart
 * use resumeOnStart to suspend and later resume a countdown the user had not paused. Voice prompts
 * and the whistle follow the "voz" and "pito" default preferences, while the ad banner depends on
 * a subscription flag kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {
    /**
     * Preferences file holding the subscription flags, opened with mode 0 (private to the app);
     * the voice and whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Spoken when the left arrow moves to MainActivity21, while ejercicioName is the title shown
     * here and is spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, also used as the base of the progress-bar divisor by
     * both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the dialog's exit button; together with
     * isPaused it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String what) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(what, false);
    }

    public void saveSubscribeItemValueToPref(String what, boolean value) {
        // commit writes the change synchronously rather than in the background as apply would.
        getPreferenceEditObject().putBoolean(what, value).commit();
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo = "Uh-FSTBcqJU";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view; if the
            // asset cannot be opened, the exception is ignored and no animation is set.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer22 = (ImageView) findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red colour.
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        // Copied into locals so the anonymous click listener below can capture them as effectively
        // final values.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and because isPaused is already true
        // when onStop runs, nothing resumes on return until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Visibility is decided by the monthly flag: when it is true the banner is hidden and the
        // inner checks set the same GONE state; when it is false an ad is requested.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "voz" and "pito" switches, and every read below defaults them to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String num = "70";
        // 70 seconds, so the first timer runs for 70,000 ms.
        duration = Integer.parseInt(num);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up here, before any listener or timer can queue text.
        ttsManager.init(this);

        long millisInFuture = duration * 1000L;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused after it closes.
                new DialogInfoGiantSet(Pause_22.this);
            }
        });

        // A 100 ms interval lets a set flag stop the timer quickly; the label truncates to whole
        // seconds, so 69,950 ms shows 69.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Pause, dialogs and navigation only set isPaused or isCanceled, and the next tick
                // (at most 100 ms later) cancels it. timeRemaining keeps the last value reached,
                // for continuar to resume from.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The whistle plays here when the first countdown runs out. The resumed timer below
            // plays it too and speaks the exercise name, under the same settings.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                // Passing 0 and 0 switches screens without a transition animation.
                overridePendingTransition(0, 0);
                // Finishes this activity together with those below it in the task that share its
                // affinity, so going back from MainActivity22 does not land on this screen.
                finishAffinity();
             }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the close confirmation; stopping the GIF and setting isPaused also stop
                // the countdown on its next tick.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way as the pause button, and it stays
                // paused after the chooser closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
             }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Speaks the resume phrase before the new timer starts.
                    if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Snapshot taken before the old timer is cancelled, so the new timer starts
                    // from the last value that timer displayed.
                    long pausedTimeRemaining = timeRemaining;

                    // The previous timer may still be alive if it has not ticked since the pause;
                    // cancelling it keeps two timers from updating the same views.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer covers only the remaining time, but the divisor still uses the
                    // full duration, so the bar carries on where it stopped: 30,000 ms left gives
                    // 30,000 / 700 = 42.
                    countDownTimer = new CountDownTimer(pausedTimeRemaining, 100) {
                        @SuppressLint("SetTextI18n")
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        // Same ending as the first timer: optional whistle and spoken name, empty
                        // bar, then MainActivity22 with the back stack cleared by finishAffinity.
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Only the flag is set here; the running timer cancels itself on its next
                        // tick, and timeRemaining keeps the value continuar resumes from.
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });

                ImageView left = (ImageView) findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Setting both flags stops the timer and keeps onStop from scheduling a
                        // resume while this screen closes.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                        // Goes back to MainActivity21 using finish() rather than finishAffinity,
                        // so activities below this one in the task stay.
                        Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

                ImageView right = (ImageView) findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Skips the rest of the countdown and opens MainActivity22 at once,
                        // without the whistle.
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
            }

            @Override
            protected void onStart() {
                super.onStart();
                // This restarts the GIF each time the screen becomes visible, even while isPaused
                // is true; a countdown the user paused stays paused, one paused by onStop resumes.
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // Reuses the continue handler, which also speaks the resume phrase when voice
                    // is on and builds a new timer from timeRemaining.
                    findViewById(R.id.continuar).performClick();
                }
            }

            @Override
            protected void onStop() {
                super.onStop();
                // Only a countdown that is still running gets marked for resume; one the user
                // paused or left stays as it is.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancels at once instead of waiting for the next tick, so the countdown does
                    // not keep running while the screen is hidden.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
            }

            @Override
            public void onBackPressed() {
                // super is not called, so Back never closes the screen directly; it shows the
                // close dialog and pauses the countdown.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

    private void setUpBottomBanner() {
        AdRequest.Builder adballBuilder = new AdRequest.Builder();
        // The request marks the device with DEVICE_ID as a test device.
        adballBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequestBottom = adballBuilder.build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks are empty, so the listener changes nothing about how the banner behaves.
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
    public void onResume(){
        super.onResume();
        // Forwards lifecycle events to the ad view even when it is hidden; the null check covers
        // calls before onCreate has assigned the field.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close confirmation entirely in its constructor; no reference to the
     * instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog, and dismissing never clears
            // isPaused, so the countdown stays paused.
            dialog.setCancelable(true);
            // A fully transparent window background lets only the layout's own drawing show around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the coming onStop from marking the countdown for resume
                    // before the screen finishes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown restarts only when the continuar image
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
