/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF from assets and a 45-second countdown on a progress bar. When the countdown finishes it
 * plays a whistle and/or speaks ejercicioName, depending on settings, then moves on to M9.
 * Pausing, info, share, close and back stop the GIF and set isPaused; the running CountDownTimer
 * sees that flag on its next tick and cancels itself, and the continue button builds a new timer
 * from timeRemaining. The listeners, both timers and onStart/onStop all share isPaused, isCanceled
 * and timeRemaining, and a bottom ad banner is loaded only when a stored monthly subscription flag
 * is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Created and initialised in onCreate; the timer finish and the pause, continue, left and
     * right buttons queue phrases on it.
     */
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * isPaused halts the countdown at its next tick; isCanceled marks that the screen is being
     * left, so onStop does not arrange a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisUntilFinished seen while the timer was running. The continue button uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to restart it
     * once.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default preferences, read for "pito" and "voz" at each use, so a changed setting applies to
     * the next sound without rebuilding anything.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same named file is looked up on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value){
        return getPreferenceObject().getBoolean(value,false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here cancels the countdown at its next tick, and nothing restarts it
                // when the dialog closes; the user must press continue.
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno1(P9.this);
            }
        });

        //region COGER STRING
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name used both for loading the GIF below and as the "gif" extra for
        // DetailActCls.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        //endregion

        //region TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //endregion

        //region GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before animating; on an IOException the view is
            // left without an image and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        //endregion

        //region VIDEO
        ImageView btnVideo = (ImageView) findViewById(R.id.ejer9);
        btnVideo.setImageResource(R.drawable.ic_ejercicios);
        btnVideo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //endregion

        //region FOTO
        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_06);
        //endregion

        //region INFO
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when this activity stops behind DetailActCls, so onStop
                // does not set resumeOnStart and the countdown stays paused after returning.
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        //region SUBSCRIPCION
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether an ad is requested; when it is true the banner
        // stays hidden.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //endregion

        //region CONTADOR
            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // duration is 45, so the timer below runs for 45 * 1000 = 45000 ms.
            duration = Integer.parseInt("45");
            progressBar = findViewById(R.id.progressBar);
            // Rotating by 180 degrees flips the bar so it drains in the opposite direction on
            // screen.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);
            long milliseconds = (long) duration * 1000;
            // Ticks every 100 ms, so a pause takes effect within about one tick.
            countDownTimer = new CountDownTimer(milliseconds, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // millisUntilFinished / (45 * 10) maps time to percent: 45000 ms gives
                        // 100, 22500 ms gives 50, under 450 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // The timer stops itself here instead of at the pause call, so
                        // timeRemaining keeps the last value from a running tick.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Both settings default to true, so a fresh install gets the whistle and the
                    // spoken name.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String nombre = ejercicioName;
                        ttsManager.initQueue(nombre);
                    }
                    progressBar.setProgress(0);
                    // finishAffinity() closes this activity and those below it in the task with
                    // the same affinity, so back from M9 does not return here.
                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        //endregion

        //region SALIR
            ImageView btnSalir = (ImageView) findViewById(R.id.buttonClose);
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown before the GIF stops and the pause flag is set; the
                    // countdown ends at its next tick whatever the user picks.
                    new DialogCerrarRutina(P9.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        //endregion

        //region COMPARTIR
            ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
            btnCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused=true;
                    // Sends a plain-text ACTION_SEND through a chooser; like the other
                    // interruptions it leaves the countdown paused.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,"Share with"));
                }
            });
        //endregion

        //region CONTINUAR
            ImageView btnCont = (ImageView) findViewById(R.id.continuar);

            btnCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached from the button and from onStart via performClick, so an automatic
                    // resume also speaks the continue phrase when voice is on.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    // Both flags must be cleared before the new timer starts, or its first onTick
                    // would cancel it straight away.
                    isPaused = false;
                    isCanceled = false;
                    // A fresh timer is built from timeRemaining after the paused one is cancelled.
                    // It reuses the same progress scale, so the bar continues from where it
                    // stopped.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer length is whatever was left at the last running tick, e.g.
                    // 30000 ms gives a first progress of about 66.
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
                            // Like the first timer, this finish follows the "pito" and "voz"
                            // settings.
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String nombre = ejercicioName;
                                ttsManager.initQueue(nombre);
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
        //endregion

        //region PAUSA
            ImageView pausar = (ImageView) findViewById(R.id.pausa);
            pausar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the flag is set; the timer cancels on its next onTick and timeRemaining
                    // holds the last running value.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });
        //endregion

        //region CONTROLES
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes onStop skip the resume path, and both flags stop any tick
                    // that arrives before the activity is gone.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String nombre2 = ejercicio0Name;
                        // Speaks ejercicio0Name before opening M8; unlike the timer finish,
                        // finish() closes only this activity.
                        ttsManager.initQueue(nombre2);
                    }
                    Intent intent = new Intent(P9.this, M8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String nombre = ejercicioName;
                        ttsManager.initQueue(nombre);
                    }
                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; a paused or
        // cancelled one stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer now rather than at the next tick while the
            // activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is null only before onCreate assigns it, so these checks guard the lifecycle
        // callbacks from that case.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

    /**
     * Built only for the side effect of showing the exit dialog; its constructor receives the
     * context and reaches the activity's flags directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside touch, which, like
            // the close icon, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown resumes only through
                    // the continue button.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Setting isCanceled before finish() keeps onStop from arranging a resume; the
                    // workout's plan screen, Clase6Nivel1Entreno1, is then opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown as soon as it is built; the view listeners wired above hold its
            // only state.
            dialog.show();
        }
    }

}
