/*
 * Runs one timed exercise step of a workout. It shows the exercise's animated GIF from assets,
 * counts down 20 seconds on a text view and a progress bar, then whistles, speaks the next
 * exercise's name and moves on to P5. The play, pause, previous (P4) and next (P5) buttons share
 * the isPaused and isCanceled flags with the countdown, which checks them on every tick and
 * cancels itself when either is set. timeRemaining keeps the last tick's value, so continuing
 * builds a new timer from that point, and onStop and onStart pause and resume a running countdown
 * through resumeOnStart. Subscription flags in a private preference file decide whether a bottom
 * banner ad is loaded, while the voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when this step hands
     * over to P5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds, parsed in onCreate; every tick also divides by it to scale the
     * progress value.
     */
    private int duration = 0;
    private GifImageView gifImageView;
    /**
     * Written by the buttons and lifecycle hooks, read by the timer on each tick; once either flag
     * is true, the running timer calls cancel() on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart knows to
     * restart it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Subscription flags live in this named file opened with mode 0 (private), apart from the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog object is
                // built with this activity.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno4 dialogInfoClases5Nivel2Entreno4 = new DialogInfoClases5Nivel2Entreno4(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
            // can't be opened or read, the exception is swallowed and the view shows no animation.
            InputStream inputStream = M4.this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF file and video id as
                // extras; the countdown is paused first because this activity stays alive
                // underneath.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtener las preferencias de la aplicación
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duración del ejercicio en segundos
        String ejercicioDuracion = "20";
        duration = Integer.parseInt(ejercicioDuracion);

        // anuncio banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly key is stored true, the banner is hidden and the inner checks only hide
        // it again; when it is false, an ad is requested whatever the other two keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // no adView1
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // no adView2
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // no adView3
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // mostrar anuncio
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes the step by clearing both flags and cancelling any earlier timer, so two
                // timers never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts timeRemaining ms and ticks every 100 ms, reusing the same
                // display and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar los datos de la barra de progreso y el tiempo en pantalla
                            long seconds = millisUntilFinished / 1000;
                            // Integer division truncates, so 19999 ms left shows 19.
                            textView.setText(String.valueOf(seconds));
                            // Progress is a share of the full length: with duration 20 the divisor
                            // is 200, so 20000 ms left gives 100 and 5000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice cues default to on when the "voz" key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exercise4);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise4);
                }

                // The running timer sees this on its next tick and cancels; timeRemaining keeps
                // the value from the tick before.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the countdown stops and its onFinish can't
                // also start P5 after the user picked the previous step.
                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise4 = getResources().getString(R.string.pausa);
                    String exercise4Name = ejercicioName;
                    ttsManager.initQueue(exercise4+exercise4Name);
                }

                // finish() drops this step from the back stack, and overridePendingTransition(0,
                // 0) removes the switch animation.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise4 = getResources().getString(R.string.pausa);
                    String exercise4Next = ejercicioNext;
                    ttsManager.initQueue(exercise4+exercise4Next);
                }

                // Skipping forward goes to the same screen, P5, that the countdown opens when it
                // ends.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // llamada dialog cerrar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown pauses while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing link as plain text through the system chooser, after
                // pausing the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but click handlers can only run once onCreate
        // has returned, so they always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 s becomes 20000 ms. This timer is built only after textView and progressBar are
        // found, because its ticks write to them.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        //Reanudar animación cuando se reanude la actividad
        gifImageView.startAnimation();
        // On the first start the flag is false, so only the animation starts. After an interrupted
        // countdown, the continue button is clicked from code, which restarts the timer and speaks
        // the resume cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; a step the user paused
        // stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar animación cuando la actividad esté detenida
        gifImageView.stopAnimation();
    }

    // Mostrar el diálogo de cierre cuando se presiona el botón atrás
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; it opens the close
        // dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. The whistle and voice cues each default to on, and the
     * step always advances to P5 and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle (getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String exercise4 = getResources().getString(R.string.pausa);
            String exercise4Next = ejercicioNext;
            ttsManager.initQueue(exercise4+exercise4Next);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // sin animación
        finish();
    }

    // Anuncio inferior
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // banner; the listener's callbacks do nothing.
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
        // The banner is null-checked in each lifecycle hook before resume, pause or destroy is
        // forwarded to it.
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
        //Destruir la vista de anuncios antes de que la actividad sea destruida.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window background and shows it from the
         * constructor; the object itself isn't kept. Being cancelable, it also closes on Back or
         * an outside tap.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continua = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the activity's continue button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer stopped; finishAffinity closes this activity and
                    // those below it in the task that share its affinity, and then the plan screen
                    // C5N2E4 is started.
                    isCanceled= true;
                    finishAffinity();
                    startActivity(new Intent(M4.this.getApplicationContext(), C5N2E4.class));
                }
            });

            continua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
