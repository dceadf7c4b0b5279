/*
 * Runs a timed exercise screen: it shows the exercise's title and animated GIF, counts down 40
 * seconds on a text view and a progress bar, and then moves on to the M9 activity. The countdown,
 * the pause, continue, left, right and close controls, and the lifecycle callbacks all coordinate
 * through the isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing never stops a
 * timer directly from the buttons. Instead the next onTick sees the flag and cancels itself, and
 * continue builds a fresh timer from the last saved remaining time. Whistle and voice cues are
 * gated by the "pito" and "voz" settings, and the ad banner appears only when no monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity{

    private TextView textView;
    /**
     * Length of the exercise in whole seconds. It is also the divisor base that turns remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise. The running timer cancels itself on its
     * next tick once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via left, right or the exit dialog. It stops any timer the same way
     * isPaused does, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts from this value, so up to one 100 ms tick of progress can be lost on a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Exercise strings filled in onCreate. ejercicio0Name is spoken when moving back, and
     * ejercicioName is spoken on finish or when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference store that holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE in mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which also avoids a recreation of the activity, and with
        // it the timer, on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the animation and flags a pause before the info dialog appears. The
                // countdown then stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and starts it. If the asset can't be read the
        // exception is ignored and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise before opening the detail screen with the title,
                // description, GIF file name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P9.this, DetailActCls.class);
                myIntent.putExtra("titulo", tit);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", vid);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly key is stored as true. In every other case an
        // ad is requested and loaded into it.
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

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        // Default preferences hold the user's sound settings. Both "pito" and "voz" count as
        // enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dura = "40";
        int durationInSeconds = Integer.parseInt(dura);
        duration = durationInSeconds;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P9.this);
        // 40 seconds gives 40000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the timer cancels itself here, leaving timeRemaining at
                // the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 39950 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Scales remaining ms to 0–100 by dividing by duration*10 = 400. For example,
                    // 40000 gives 100 and 20000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens the M9 activity without a transition animation. finishAffinity then closes
                // this activity together with the ones beneath it in the same task.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses, so the countdown stops while the dialog
                // is open.
                new DialogCerrarRutina(P9.this);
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
                // Sends the store listing link as plain text through the system chooser, pausing
                // the exercise first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com." +
                        "dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume when voice is enabled, then clears both flags so that the
                // new timer's ticks are not immediately canceled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                long millisRemaining = timeRemaining;
                // Cancels any previous timer before the replacement starts, so two timers never
                // drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisRemaining,100) {
                    // Same tick logic as the first timer, so a later pause stops this one the same
                    // way.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one checks "pito" before playing the
                    // whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses and announces the pause by voice. The timer notices isPaused on its next
                // tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick, before this screen
                // is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }
                // Goes back to the M8 activity, speaking the previous exercise's name first.
                // finish only closes this screen, unlike the finish path of the timer.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to the same M9 activity the timer would open, without waiting for
                // the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible. onStop always stops it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. The click goes through the continue
        // listener, so the timer restarts from timeRemaining and the resume message is spoken when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running when the activity stops is remembered for auto-resume.
        // One already paused by the user stays paused when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick updates the views
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit confirmation as the close button instead of leaving right away.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that names DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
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
        // Forwards the activity lifecycle to the banner. The null check covers the case where the
        // layout lookup returned nothing.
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
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only use new
     * DialogCerrarRutina(...) for its side effect.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only through the continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Marks the exercise canceled so no timer tick reaches onFinish, then finishes
                    // this screen and opens C5N3E12.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
