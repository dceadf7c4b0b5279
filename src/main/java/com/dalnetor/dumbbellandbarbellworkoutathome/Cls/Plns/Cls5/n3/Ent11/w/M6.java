/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF and a
 * 45-second countdown, then moves to the next screen when the time runs out. Taps and lifecycle
 * events never stop the timer directly. They set the shared isPaused and isCanceled flags, which
 * the running timer checks on each tick before cancelling itself. The continue button builds a
 * fresh timer from the saved timeRemaining, and onStop and onStart reuse that path to pause and
 * resume across backgrounding. Spoken cues and a whistle are gated by the default preferences
 * "voz" and "pito", while subscription flags in a separate preference file decide whether a banner
 * ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioDesc;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the named preference file in mode 0, which is private to the app, rather than the
     * default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product id has never been stored, so a user with no saved
     * subscription is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. It starts at 0 and is only
     * updated inside onTick, so it is what the continue button resumes from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private int duration = 0;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclase = findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets the pause flag; the live timer cancels itself
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory before being given to the view. If it cannot be
        // opened, the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies of the exercise fields that the info click handler hands to the detail screen as
        // intent extras.
        final String titulo_activity = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer6);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaves the countdown paused, so when the user returns it stays stopped until the
                // continue button is tapped.
                Intent abrir = new Intent(M6.this, DetailActCls.class);
                abrir.putExtra("titulo", titulo_activity);
                abrir.putExtra("desc", desc);
                abrir.putExtra("gif", gif);
                abrir.putExtra("video", video);
                startActivity(abrir);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. It sets both the initial timer length (times 1000 ms) and
        // the progress divisor (times 10).
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //make banner ad invisible
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick value rather than from the full duration. If no
                // tick has run yet, timeRemaining is still 0.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer keeps
                    // writing to the text, progress bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself, so a pause takes effect up
                        // to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue on every continue tap, including the automatic one
                    // made from onStart.
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // Set after the spoken cue. The timer keeps running until its next tick sees the
                // flag and cancels, leaving timeRemaining at that tick's value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot
                // reach onFinish and start a second navigation after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                // Goes back to the preceding screen with no transition animation and removes this
                // one from the stack.
                Intent newActivity = new Intent(M6.this, P6.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(mensaje);
                }
                // Skipping forward opens the same screen that onCountdownFinish opens when the
                // time runs out.
                Intent newActivity = new Intent(M6.this, P7.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned instance
                // is not needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn flipped while its value falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts and before any click can
        // arrive, since every handler calls it.
        ttsManager.init(this);
        // Initial countdown of duration * 1000 ms (45000 ms) with a 100 ms tick. The shown seconds
        // are floored, so 44999 ms displays as 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }


        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a resume happens once per stop. performClick
        // runs the continue handler, which also restarts the GIF and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here. A countdown the user already paused or
        // cancelled is left as is, and onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, so no tick updates timeRemaining or
            // reaches onFinish while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It pauses the countdown and asks for confirmation
        // through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches its end without being cancelled. It zeroes the bar, plays the
     * optional whistle and spoken cue, then replaces this screen with the next one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(mensaje);
        }
        Intent newActivity = new Intent(M6.this, P7.class);
        startActivity(newActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers the constant DEVICE_ID as a test device through the ad request
        // builder.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad does not change the timer
        // or the screen.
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
        // mBottomBanner is assigned in onCreate, and the lifecycle calls are forwarded to it
        // whether it is visible or hidden.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Inner class so its buttons can set the activity's isCanceled flag and start activities from
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // isPaused set just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancels the timer before finishAffinity clears this task's activities, then
                    // opens the C5N3E11 screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });

            // Dismissing does not clear isPaused, so the countdown stays stopped until the
            // activity's continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
