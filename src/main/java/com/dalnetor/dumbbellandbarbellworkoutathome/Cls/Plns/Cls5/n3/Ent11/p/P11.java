/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down 35
 * seconds on a text label and a progress bar, and when the countdown ends it plays a whistle and
 * speaks the exercise name (each only if its preference is on), then opens M11. The timer, the
 * pause buttons, the close dialog and the lifecycle callbacks coordinate through three shared
 * fields: isPaused, isCanceled and timeRemaining. Pausing only sets a flag that the next tick
 * sees, and resuming builds a fresh timer from the last recorded remaining time. The left and
 * right arrows jump straight to M10 or M11. A bottom ad banner is loaded unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single countdown step; all UI wiring happens in onCreate, so the view fields are
 * null until it runs.
 */
public class P11 extends AppCompatActivity {

    /**
     * Text and asset names for the current exercise; ejercicio0Name is the one spoken when moving
     * back to M10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Paused stops the running timer on its next tick but can be resumed; cancelled is set when
     * leaving the screen so no further ticks update it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that updated the display; resume and the restart in
     * onStart count down from this.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this separate preference file, not in the default preferences
     * used for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeKey) {
        return getPreferenceObject().getBoolean(subscribeKey, false);
    }
    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        // Opening the info dialog stops the GIF and pauses the timer; nothing resumes it
        // automatically when the dialog closes, so the user must press resume.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P11.this);
            }
        });


        // ejercicioVideo is passed unchanged to the detail screen as its "video" extra.
        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74" + ".gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into memory and starts it looping; if the asset cannot be
        // opened, the view is left without an image and the screen continues.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer11);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the red colour resource using SRC_IN, so only its opaque
        // shape is coloured.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView images = (ImageView) findViewById(R.id.image);
        images.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses everything and opens the detail screen with title,
        // description, GIF file name and video id as extras.
        LinearLayout textos = (LinearLayout) findViewById(R.id.info);
        textos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P11.this.startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // are; if the monthly flag is false an ad is loaded even when the biyearly or yearly flag
        // is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();

        }





        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; it feeds both the timer length and the progress formula, so both
        // change together.
        duration = Integer.parseInt("35");



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is created once here and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, ticking every 100 ms.
        long actualDuration = duration * 1000;

        countDownTimer = new CountDownTimer(actualDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arriving after pause or cancel do not touch the UI; the timer cancels
                // itself instead, so timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to get a 0–100 value: at 35000 ms left, 35000/350 =
                    // 100; at 17500 ms, 50; at 349 ms, 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // On completion both cues are optional, and the progress bar is cleared before
                // moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Class ourClass = M11.class;
                Intent intent = new Intent(P11.this, ourClass);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M11 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                P11.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resume restarts the GIF, clears both flags, and replaces the timer with a new one for
        // timeRemaining; onStart also triggers this listener through performClick.
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and writing
                // timeRemaining twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time; for example, pausing at 12400 ms restarts a 12400 ms countdown,
                // whose first tick shows 12 and a progress of 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P11.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Class ourClass = M11.class;
                        Intent intent = new Intent(P11.this, ourClass);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag; the running timer stops itself on its next tick, within about
        // 100 ms.
        ImageView buttonPausa= (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags before navigating stops any tick that is still pending from updating
        // this screen as it closes.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName= P11.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Class ourClass = M10.class;
                Intent intent = new Intent(P11.this, ourClass);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes to M11 at once, without the whistle, speaking
        // the name of the exercise that M11 opens.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Class ourClass = M11.class;
                Intent intent = new Intent(P11.this, ourClass);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF is restarted on every start, including the first after onCreate, where resumeOnStart
     * is still false.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking so the automatic resume happens once per stop and start;
        // the click also speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that was actually running is marked for auto-resume; a screen the user paused
     * stays paused after returning.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the close dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this helper builds and shows the dialog at once; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the timer stays
            // paused until resume is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer cancelled so any tick that arrives after finish() does
                    // nothing, then leaves for C5N3E11.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));


                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results and closes have no effect on this screen.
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
        // Resume Banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing and destroying the banner with the activity lifecycle stops its ad work while the
     * screen is hidden or gone; the null checks cover the case where onCreate did not get as far
     * as finding the banner.
     */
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
