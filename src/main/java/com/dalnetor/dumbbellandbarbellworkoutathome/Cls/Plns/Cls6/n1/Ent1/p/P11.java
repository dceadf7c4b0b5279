/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down a fixed 45 seconds on a text view and a reversed progress bar, and when the
 * count ends it plays a whistle, speaks a name, opens M11 and finishes the task stack. Pausing
 * never stops the timer directly: handlers set isPaused or isCanceled, and the next tick cancels
 * the timer, leaving the last remaining time in timeRemaining. Resuming, through the continue
 * button or through onStart after onStop interrupted a running count, replaces the timer with a
 * new one started from timeRemaining. A banner ad is loaded only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription flags; the sound settings
     * "pito" and "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Test device id passed to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, share, close and back handlers; the running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog; only the continue handler clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither paused nor canceled; the continue
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a running count, so onStart knows to restart it; a count
     * the user already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView inf = findViewById(R.id.buttonInfoClases);
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView settitulo = findViewById(R.id.titulo);
        settitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if the asset cannot be opened the exception is
            // swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView end = findViewById(R.id.ejer11);
        end.setImageResource(R.drawable.ic_ejercicios);
        end.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses with no automatic resume: onStop later sees isPaused already true, so
                // after the detail screen closes the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        TextView preparacion = findViewById(R.id.textPausa);
        preparacion.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
        // Duration in seconds; 45 gives a millisInFuture of 45000 ms below.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms. Worked progress example: duration 45 gives a divisor of 450, so
        // 45000 ms left yields 100, 22500 ms yields 50 and 449 ms yields 0.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping is deferred to this check, so a pause takes effect on the next
                    // tick, up to 100 ms later, and timeRemaining keeps the value from the tick
                    // before it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true when never set, so a fresh install plays the
                // whistle and also speaks.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String GO = ejercicioName;
                    ttsManager.initQueue(GO);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, whereas the previous and next buttons call only finish.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, after
                // pausing the count.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through performClick from onStart, so an automatic resume speaks
                // this phrase too.
                if (sharedPref.getBoolean("voz",true)) {
                    String SNName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SNName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled, and a new one starts from the last tick's remaining
                // time.
                long millisInFutures = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer; a change to one must be
                // made to both.
                countDownTimer = new CountDownTimer(millisInFutures, 100) {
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
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String GO = ejercicioName;
                            ttsManager.initQueue(GO);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick, and the
                // continue button restarts it.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String SNName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SNName);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the running timer cancel on its next tick and stops
                // onStop from arming resumeOnStart, so the count cannot restart if this screen
                // returns.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String GO = ejercicio0Name;
                    ttsManager.initQueue(GO);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks ejercicioName, the same name spoken when the count runs out, before
                    // opening M11.
                    String GO = ejercicioName;
                    ttsManager.initQueue(GO);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    /**
     * Builds and shows the quit confirmation dialog from its constructor; the close icon and the
     * continue button only dismiss it, so the count stays paused until the continue button on the
     * screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count canceled so any pending tick stops the timer, then finishes
                    // this screen and opens Clase6Nivel1Entreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, when the animation was already started in
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the restart logic lives in one place; the flag is
            // cleared first so a later start does not resume a second time.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted; one already paused or canceled by the user is left
        // alone and will not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, and timeRemaining keeps the last
            // ticked value for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Opens the quit dialog and pauses instead of leaving the screen; super is not called, so
        // back alone never closes this activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when no subscription flag is set; both listener callbacks are empty, so loading
     * has no further effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner is bound in onCreate even when it is hidden, so it is resumed, paused and
        // destroyed with the activity either way.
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
