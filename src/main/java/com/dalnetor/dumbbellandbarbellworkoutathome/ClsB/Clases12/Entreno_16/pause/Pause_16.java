/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, looping GIF and a shrinking progress bar, and hiding or loading a bottom ad banner
 * depending on a stored subscription flag. onCreate builds the screen and starts a CountDownTimer
 * whose ticks update the number and bar and whose finish plays a whistle, speaks the exercise name
 * and opens MainActivity16. The info, close, share, pause, back and arrow controls, the close
 * dialog and onStop all stop the countdown by setting the shared isPaused or isCanceled flags,
 * which each running timer checks on every tick. The play button and onStart restart a new timer
 * from the saved timeRemaining, so pausing and resuming always means throwing the old timer away
 * and building another.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Shared stop signal for the countdown: the timers check it on each 100 ms tick and cancel
     * themselves when it is set.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; unlike a plain pause, it keeps onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Millisecond count from the last live tick; a resume restarts from this value, so at most the
     * roughly 100 ms since that tick is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, and cleared by onStart when it
     * restarts it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Preference file holding the subscription flags, opened with mode 0, which is private to the
     * app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public  boolean getSubscribeItemValueFromPref(String SubscribeItemValue) {
        return getPreferenceObject().getBoolean(SubscribeItemValue, false);
    }
    public  void saveSubscribeItemValueToPref(String subscribeItemValue,
                                              boolean subscribeItemStatus) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(subscribeItemValue, subscribeItemStatus).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when the left arrow is used, and ejercicioName when moving
        // right or when the countdown ends; the GIF, description and video id also go to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory for the GIF view; if it cannot be opened, the screen
        // simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        ImageView ejemplo = findViewById(R.id.ejer16);
        ejemplo.setImageResource(R.drawable.ic_ejercicios);
        ejemplo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Image= findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_09);

        // These are final copies so that the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1= ejercicioDesc;
        final String gif1= ejercicioGif;
        final String video1= ejercicioVideo;
        {
            LinearLayout Info = findViewById(R.id.info);
            Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the countdown; it continues only through
                    // the play button or an automatic resume in onStart.
                    isPaused = true;
                    Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);
                    startActivity(intent);
                }
            });
        }

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden, and
        // when it is false an ad is loaded whatever the other two flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds; it sets both the first timer's length and the scale of the
        // progress value.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties toward the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Converts seconds to timer milliseconds, so 60 becomes 60000.
        long duration1 = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses the countdown.
                new DialogInfoClase9Entreno8(Pause_16.this);
            }
        });

        // Ticks every 100 ms; while a flag is set, a tick cancels the timer instead of updating
        // the view, so onFinish is reached only by an undisturbed countdown.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (duration × 10): at start, 60000 / 600 = 100; halfway, 30000
                    // / 600 = 50. The bar therefore runs from 100 down to 0 for any duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and voice ("voz") settings count as on when they have
                // never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent intent01 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent01);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // going back from MainActivity16 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog appears while the countdown is paused; dismissing it leaves the
                // countdown paused until play is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser opens.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt first when voice is enabled, and then restarts the
                // animation and countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res1 = getResources();
                    final String textval = res1.getString(R.string.sn_weiter);
                    ttsManager.initQueue(textval);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the remaining time before any new timer can overwrite the
                // field.
                long timeRemaining2 = timeRemaining;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the view together
                    // and from both reaching onFinish.
                    countDownTimer.cancel();
                }
                // The new timer behaves like the first one but starts from the remaining time;
                // progress is still scaled by the full duration, so the bar continues where it
                // stopped. For example, 24000 ms gives 24000 / 600 = 40.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent01 = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent01);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res1 = getResources();
                    final String textval = res1.getString(R.string.sn_pause);
                    ttsManager.initQueue(textval);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the countdown stops and onStop, which runs as this
                // screen leaves, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent intent01 = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent01);
                overridePendingTransition(0, 0);
                // Unlike the countdown finishing, the arrows close only this activity, so earlier
                // screens stay in the back stack.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving forward skips the rest of the countdown and goes to the same screen the
                // finished timer would open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intent01 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent01);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the play click sends an automatic resume through the same spoken prompt
            // and timer-restart path as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the automatic resume; a countdown the user paused stays
        // paused after returning, and one that was left is not restarted.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation is stopped in every case, because onStart restarts it unconditionally.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * All the work happens in the constructor: creating an instance builds the dialog, wires its
     * buttons and shows it, and no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as the close icon and
            // Continuar do, leaving the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // isCanceled is set before finish so that the following onStop does not arm a
                    // resume for a screen that is closing.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno16.class);
                    startActivity(i);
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

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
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
        // Passes the activity's resume, pause and destroy events on to the banner; it always
        // exists after onCreate, whether or not an ad was loaded.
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
