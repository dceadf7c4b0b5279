/*
 * Runs one timed exercise screen in a workout sequence. It loads an animated GIF from assets,
 * shows the exercise name, and counts down 35 seconds with a text timer and a progress bar. When
 * the countdown ends it can whistle, announces the next exercise by speech and moves on to P9.
 * Pausing works through shared flags rather than direct cancellation: the running timer checks
 * isPaused and isCanceled on each tick and cancels itself, leaving timeRemaining as the point to
 * resume from, and the continue button and onStart build a new timer from that value. The arrow
 * buttons lead to P8 or P9, a close dialog can leave the sequence, and a bottom ad banner is
 * loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate must run before anything else, because every click handler and both timers use the
 * views, preferences and speech manager it assigns.
 */
public class M8 extends AppCompatActivity {

    /**
     * Holds the subscription flags. The sound and voice settings are read from the default
     * preferences instead, which is a separate file.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds. It also sets the divisor in the progress formula, so changing it
     * rescales both the countdown and the bar.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close actions. The timer cancels itself on its next tick
     * while this is true, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit dialog, so a still-running timer stops instead of
     * reaching onFinish and opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running. onStart then resumes automatically, while
     * a screen the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file private to the app; going through the application context keeps
        // the handle independent of this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and raises the pause flag so the countdown halts on its next
                // tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 dialog = new DialogInfoClases5Nivel1Entreno11(M8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // This asset name is opened below, and the gif and video values are also passed as extras
        // to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textViewBar = (TextView) findViewById(R.id.titulo);
        textViewBar.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory and starts it. On an IOException the view is left
        // without an image, and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with four string extras under the keys titulo, desc, gif
                // and video. The countdown stays paused when the user comes back.
                Intent viewDetalle = new Intent(M8.this, DetailActCls.class);
                viewDetalle.putExtra("titulo", titulo);
                viewDetalle.putExtra("desc", desc);
                viewDetalle.putExtra("gif", gif);
                viewDetalle.putExtra("video", video);
                startActivity(viewDetalle);
            }
        });

        // Recupera el parametro para el audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so this screen always lasts 35 seconds; the value feeds both the
        // first timer and the progress formula.
        duration = Integer.parseInt("35");

        // BILLING
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends on the monthly flag alone: when it is false the banner is loaded
        // whatever the other two flags hold. When it is true the banner is hidden, and the nested
        // checks repeat the same hide.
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

        // Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken from the last running tick. For example, a pause at 20,300 ms left resumes
                // here with a 20,300 ms timer.
                long remainingTime = timeRemaining;

                // Countdown
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34,950 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration times 10 makes the value run from 100 at full
                            // time down to 0. With 35 seconds, 35,000 / 350 = 100 and 17,500 / 350
                            // = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here, and timeRemaining keeps the value from
                            // the previous running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Leer = true
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice setting is on; it counts as on if it was never
                    // saved.
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        // Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; the timer sees it on its next 100 ms tick and
                // cancels itself.
                gifImageView.stopAnimation();

                // Leer = true
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);
                }

                isPaused = true;
            }
        });

        // Anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels on its next tick instead of
                // reaching onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;

                // Leer = true
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause string and the current exercise name are joined directly, with no
                    // separator added here.
                    ttsManager.initQueue(siguiente + ejercicio);
                }

                // Starts P8 with no transition animation and finishes this activity, so it does
                // not stay on the back stack.
                Intent viewSiguiente = new Intent(M8.this, P8.class);
                startActivity(viewSiguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Leer = true
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(siguiente + ejercicio);
                }

                // Works like the back arrow, but starts P9 and announces the next exercise name
                // instead of the current one.
                Intent viewSiguiente = new Intent(M8.this, P9.class);
                startActivity(viewSiguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dialog cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The pause keeps the countdown waiting while
                // the user decides.
                new M8.DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                // A chooser lets the user pick the receiving app for the plain-text store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Speaker
        ttsManager = new TTSManager();
        // Created at the end of onCreate, which is still before any click can be handled, so every
        // handler that speaks finds it ready.
        ttsManager.init(M8.this);

        // Countdown
        long millisInFuture = duration * 1000;
        // First timer: 35,000 ms with 100 ms ticks. Its tick logic matches the continue button's
        // timer, so both update the same fields in the same way.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
            onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown itself is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to build a timer from timeRemaining. This also clears
            // both flags and, with voice on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a paused or cancelled one is left
        // alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than left to notice the flag on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        new M8.DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar first. Then comes the optional whistle, whose setting also counts as on
        // when unsaved, then the announcement, then the move to P9.
        progressBar.setProgress(0);

        // Pito = true
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Leer = true
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(siguiente + ejercicio);
        }

        Intent viewSiguiente = new Intent(M8.this, P9.class);
        startActivity(viewSiguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device in the ad request.
        AdRequest bottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBanner);
        // Both callbacks are empty, so load and close events trigger nothing.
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
        // Keeps the banner's ad activity in step with this activity's lifecycle; the calls also
        // run when the banner is hidden.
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
     * Exit confirmation. A new one is built on each close or back press, and the constructor shows
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a touch outside dismisses it, just like the close
            // and continue buttons. In each of these cases the countdown stays paused until the
            // screen's own continue button is pressed.
            dialog.setCancelable(true);
            // A transparent background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the run as cancelled so a pending tick cannot finish the countdown and
                    // open P9 after the user chose to leave.
                    isCanceled = true;
                    // Finishes this activity and those below it in the task, then starts C5N1E11.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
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

}
