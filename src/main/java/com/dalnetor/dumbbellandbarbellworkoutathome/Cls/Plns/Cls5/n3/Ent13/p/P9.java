/*
 * Runs one timed exercise step of a workout. It shows the exercise name and an animated GIF from
 * assets, counts down 40 seconds on a label and progress bar, and at zero plays a whistle and
 * speaks the name if enabled, then opens M9 and closes the task's activities. The pause button
 * only sets isPaused, so the running timer cancels itself on its next tick while timeRemaining
 * keeps its last value; the resume button replaces the timer with a fresh one started from
 * timeRemaining. onStop and onStart reuse this pair to stop and restart a running countdown while
 * the activity is hidden. The left and right buttons jump to M8 or M9, close and back pause and
 * show an exit dialog, and a banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags, read and written by the
     * two pref helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Only ejer11 to ejer15 are looked up and hidden here; the ejer9 view id is fetched separately
     * as the exercises icon.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName;
    /**
     * ejercicio0Name is spoken when moving back with the left button; ejercicioName is spoken when
     * the countdown ends or the right button is used.
     */
    String ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Every timer tick reads both flags; either one being true makes the tick cancel its own
     * timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last active tick and is the start value for a resumed
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context opens the same file
     * whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag sees ads.
     */
    public boolean getSubscribeItemValueFromPref( String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its success result is not checked.
     */
    public void saveSubscribeItemValueToPref( String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here only sets the flag; the timer stops at its next tick, and the GIF and
        // countdown restart only through the resume button.
        buttonInfoClase .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                @SuppressWarnings("unused")
                DialogInfoClases5Nivel3Entreno13 oDialog = new DialogInfoClases5Nivel3Entreno13(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";

        // The shared layout has more exercise icon slots than this routine uses, so the last five
        // are hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the view shows no
        // animation; the countdown still runs.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejerciciosmenu = (ImageView) findViewById(R.id.ejer9);
        ejerciciosmenu.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejerciciosmenu.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener capture the values, which go to DetailActCls as
        // the titulo, desc, gif and video extras.
        final String titulo3 = ejercicioName;
        final String desc3 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video3 = ejercicioVideo;

        LinearLayout linearLayout=(LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentExercise = new Intent(P9.this, DetailActCls.class);

                intentExercise.putExtra("titulo", titulo3);
                intentExercise.putExtra("desc", desc3);
                intentExercise.putExtra("gif", gif3);
                intentExercise.putExtra("video", video3);
                startActivity(intentExercise);

            }
        });

        // Ads are shown unless any one of the three subscription keys is stored as true.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Init google mobile ad
        if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {

            // user have remove ads functionality
            mBottomBanner.setVisibility(View.GONE);

        } else {

            setUpBottomBanner();
        }

        TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds: 40 gives a 40000 ms timer.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. Example: with 25350 ms left, the label shows 25 and the progress is
        // 25350 / (40 * 10) = 63, so the value runs from 100 at the start down to 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels this timer directly; the next tick sees the flag and
                // cancels it, leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                boolean PREF_PITO = sharedPref.getBoolean("pito", true);
                if (PREF_PITO) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean PREF_VOICE = sharedPref.getBoolean("voz", true);
                if (PREF_VOICE) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task, so going
                // back from M9 does not return here.
                final Intent intent = new Intent(P9.this, M9.class);
                startActivity (intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                @SuppressWarnings("unused")
                DialogCerrarRutina oDialog2 = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareInvite = (ImageView) findViewById(R.id.buttonShare);
        shareInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The user picks a target app from the chooser; because isPaused is set, the
                // countdown stays stopped after coming back until resume is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The resume phrase is spoken only when voice is enabled.
                boolean PREF_VOICE = sharedPref.getBoolean("voz", true);
                if (PREF_VOICE) {
                    String texttoSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texttoSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a fresh one from the last recorded
                // timeRemaining.
                if (countDownTimer != null) {
                    // Without this cancel, an old timer that had not yet ticked since the pause
                    // could keep running alongside the new one once the flags are cleared.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic. Progress still divides by
                // duration * 10, so the bar continues where it stopped; for example, resuming at
                // 12000 ms shows 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        boolean PREF_PITO = sharedPref.getBoolean("pito", true);
                        if (PREF_PITO) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P9.this, M9.class);
                        startActivity (intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the current timer cancels itself on its next tick.
                isPaused = true;
                boolean PREF_VOICE = sharedPref.getBoolean("voz", true);
                if (PREF_VOICE) {
                    String texttoSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texttoSpeak);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before leaving makes the running timer cancel itself on its
                // next tick instead of firing onFinish later.
                isPaused = true;
                isCanceled = true;
                boolean PREF_VOICE = sharedPref.getBoolean("voz", true);
                if (PREF_VOICE) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(P9.this, M8.class);
                startActivity (intent);
                overridePendingTransition(0,0);
                // finish, not finishAffinity, so only this activity closes.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with the left button, the flags stop the countdown so its onFinish cannot
                // open M9 a second time.
                isPaused = true;
                isCanceled = true;
                boolean PREF_VOICE = sharedPref.getBoolean("voz", true);
                if (PREF_VOICE) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(P9.this, M9.class);
                startActivity (intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Also runs on the first start, restarting the animation already begun in onCreate.
        gifImageView.startAnimation();
        // True only if onStop found the countdown running; the click replays the resume button,
        // including its spoken phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only an active countdown is stopped and remembered, so a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it pauses and asks through the exit dialog.
     */
    public void onBackPressed() {
        @SuppressWarnings("unused")
        DialogCerrarRutina oDialog2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a Dialog that is built and shown in the constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it; dismissing leaves the countdown
            // paused until resume is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonCerrarEntreno = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonCerrarEntreno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the countdown cancelled so its next tick stops it and it cannot open
                    // M9 after leaving.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Assigned in onCreate whether or not the banner is hidden, so the lifecycle forwards below
     * also reach a hidden banner.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice, so the device with this id receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default shared preferences holding the "pito" and "voz" sound settings, kept apart from the
     * PREF_FILE subscription flags.
     */
    private SharedPreferences sharedPref;
    private int duration;


    /**
     * Called only when no subscription flag is set.
     */
    private void setUpBottomBanner() {
        // Init google mobile ad
        AdRequest ad = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after the load request has been made.
        mBottomBanner.loadAd(ad);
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
        // Forwards activity lifecycle calls to the AdView so it can pause and resume its own work.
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
