/*
 * Runs a 10-second get-ready countdown for one exercise while a GIF from the app assets loops,
 * then opens M3. The isPaused and isCanceled flags are shared by the click handlers, the lifecycle
 * callbacks and the CountDownTimer, whose onTick cancels the timer once either flag is set.
 * Continuing builds a new timer from the last saved timeRemaining. onStop interrupts a running
 * countdown and sets resumeOnStart, and onStart then replays the continue button's click. A banner
 * ad loads only when the monthly subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Added as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preference file that holds the subscription flags; the "pito" and "voz" settings are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Countdown length in seconds. It sets the first timer's length and also scales progress:
     * ticks divide the remaining milliseconds by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;


    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Read by every onTick; setting it stops the running timer on its next tick, and timeRemaining
     * keeps the point where it stopped.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continuar starts its replacement timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref( String key, boolean value) {
        // commit writes to disk synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown through the flag; the user resumes with the
        // continue button.
        buttonInfoClases.setOnClickListener(view -> {

            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoClases5Nivel1Entreno3(P3.this);
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory. On an IOException the view shows no animation,
        // but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local copies that the info click lambda captures for its intent extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(view -> {

            gifImageView.stopAnimation();
            isPaused = true;

            // The detail screen reads these four extras under the keys "titulo", "desc", "gif" and
            // "video".
            Intent intent = new Intent(P3.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", gifName);
            intent.putExtra("video", videoId);
            startActivity(intent);
        });


        /* Banner Layout */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch. When it is false the ad loads whatever the
        // biyearly and yearly flags hold; the nested checks only set GONE again.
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
        // Ten seconds, so the first timer runs 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, so a pause flag takes effect within one interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Pause, close and navigation only set the flags, which make the timer cancel
                // itself on its next tick, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 9950 ms shows "9" and 950 ms shows "0".
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 10 the divisor is 100, so 7300 ms left gives progress 73 and
                    // the full 10000 ms gives 100.
                    int i = (int) (l /(duration * 10 ));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name both default to on when the settings
                // were never saved.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below this one in the task, so the
                // M3 started just above becomes the remaining screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog appears first and the countdown then pauses; closing the dialog by its cross
        // or its continue button leaves it paused.
        buttonClose.setOnClickListener(view -> {

            new DialogCerrarRutina(P3.this);

            gifImageView.stopAnimation();
            isPaused = true;

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            // Sends plain text through the system chooser, and the countdown pauses first.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(view -> {

            // The spoken resume phrase plays even when the countdown was never paused.
            if (sharedPref.getBoolean("voz",true)) {
                String speech = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(speech);
            }
            gifImageView.startAnimation();
            // Both flags are cleared, so the new timer's ticks run instead of cancelling at once.
            isPaused = false;
            isCanceled = false;

            // Resume the countdown from where it was paused
            long timeRemainingPause = timeRemaining;
            // The earlier timer is cancelled and a fresh one is built from the saved remaining
            // time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Repeats the first timer's logic. Progress is still scaled by the full duration:
            // resuming with 4300 ms left shows 43, not a refilled bar.
            countDownTimer = new CountDownTimer(timeRemainingPause, 100) {
                @Override
                public void onTick(long l) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(l / 1000));
                        int i = (int) (l /(duration * 10 ));
                        progressBar.setProgress(i);
                        timeRemaining = l;
                    }
                }

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito",true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz",true)) {
                        String speech = ejercicioName;
                        ttsManager.initQueue(speech);
                    }
                    progressBar.setProgress(0);
                    Intent i = new Intent(P3.this, M3.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finishAffinity();
                }
            };
            countDownTimer.start();
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa .setOnClickListener(v -> {

            gifImageView.stopAnimation();
            // Only the flag changes here; the timer cancels itself on its next tick, and
            // timeRemaining keeps the time left.
            isPaused = true;

            if (sharedPref.getBoolean("voz",true)) {
                String speech = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(speech);
            }

        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> {

            // isCanceled makes the running timer stop as well, so it cannot fire onFinish and open
            // M3 after M2 has started.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz",true)) {
                String speech = ejercicio0Name;
                ttsManager.initQueue(speech);
            }

            Intent i = new Intent(P3.this, M2.class);
            startActivity(i);
            overridePendingTransition(0,0);
            // finish() closes only this activity, unlike onFinish, which calls finishAffinity.
            finish();

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(v -> {

            // Skips ahead to M3 at once; the flags stop this screen's timer so that M3 is not
            // started a second time.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz",true)) {
                String speech = ejercicioName;
                ttsManager.initQueue(speech);
            }

            Intent i = new Intent(P3.this, M3.class);
            startActivity(i);
            overridePendingTransition(0,0);
            finish();

        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the user had paused the countdown; only the
        // timer keeps the user's pause.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the resume phrase and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user paused is left alone, so it stays paused when the screen
        // returns; only a running one is stopped and marked for resuming.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog instead of finishing, and pauses the countdown.
        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog; its constructor sets up all three buttons. Dismissing
     * it by tapping outside, the cross or continue leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(view -> dialog.dismiss());

            buttonSalir .setOnClickListener(v -> {

                // The cancel flag stops the timer so that onFinish cannot open M3 after the user
                // has left for C5N1E3.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), C5N1E3.class));

            });

            buttonContinuar.setOnClickListener((View view) -> dialog.dismiss());

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Loads one banner request; the listener's callbacks are empty, so load and close events
        // have no effect.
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
        // The banner's resume, pause and destroy follow this activity's lifecycle even when the
        // banner was hidden and never loaded.
        super.onResume();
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
