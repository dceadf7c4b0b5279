/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown with a number readout and a progress bar, then opens P11 when the time
 * runs out. A single CountDownTimer field holds either the timer started in onCreate or the one
 * rebuilt on each continue press. The isPaused and isCanceled flags make a running timer cancel
 * itself on its next tick, while timeRemaining carries the last ticked value into the next timer.
 * Spoken cues and a whistle follow the voz and pito preferences, and the bottom banner ad is shown
 * only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the timer total in milliseconds and is also the divisor
     * base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Either flag being true makes the running timer cancel itself on its next tick. isCanceled is
     * only set when leaving the screen, so onStop will not arrange a resume afterwards.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is updated only on ticks that run while the timer is neither paused nor
     * canceled, so it keeps the last shown time after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halts a running countdown, so onStart restarts only timers that
     * were actually interrupted.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so that plan counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown, and nothing in this listener resumes it;
                // the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno16(M10.this);
            }
        });

        // Acciones para cada ejercicio
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // The same name is used to load the asset below and is passed to the detail screen as an
        // extra.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before it is handed to the view. On IOException
            // the animation stays empty, but the title and timer still work.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These local copies are captured by the listener below, so the detail extras carry the
        // values as set here.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Because isPaused is already true, onStop will not set resumeOnStart, so after
                // coming back the GIF restarts but the countdown stays paused.
                Intent detail = new Intent(M10.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Acciones para asignar el tiempo al activity_clase_ejercicio
        duration = Integer.parseInt("40");

        // Acciones para activar banner publicitario según suscripción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and the banner ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press cancels any earlier timer and starts a new one.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last ticked value. For example, pausing at 23400
                // ms resumes with 23 shown, and the full duration is not restarted.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here without touching
                            // timeRemaining, so the value is kept for the next continue press.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the voz preference was never set.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = M10.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = M10.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // The running timer notices this flag within one 100 ms tick and cancels itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the old timer before the screen changes, and it keeps
                // onStop from arranging a resume.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = M10.this.getResources().getString(R.string.pausa);
                    // Announces this exercise's own name before opening P10.
                    ttsManager.initQueue(texto + ejercicioName);
                }

                // No transition animation is used, and finish removes this screen from the back
                // stack.
                Intent next = new Intent(M10.this, P10.class);
                startActivity(next);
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

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = M10.this.getResources().getString(R.string.pausa);
                    // Announces the upcoming exercise, the same cue the natural end of the
                    // countdown gives.
                    ttsManager.initQueue(texto + ejercicioNext);
                }

                Intent next = new Intent(M10.this, P11.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(M10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Acciones para usar el Progress Bar y Text View
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar appear to drain from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up here; the click listeners that use it can only fire after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(M10.this);

        // Acciones para actualizar el tiempo restante cada 100 ms
        final long time = duration * 1000;
        // The first timer is started last, so that the progress bar, the text view and ttsManager,
        // which onTick and the finish path use, already exist.
        countDownTimer = new CountDownTimer(time, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, where resumeOnStart is still false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume. A user pause or a screen
        // change stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it shows the same exit dialog as the close button
        // and pauses.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. The object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it,
            // like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Marks the timer as canceled, so a running timer stops on its next tick
                    // instead of finishing and opening P11.
                    isCanceled = true;
                    // Closes every activity of this task below this one before the plan screen is
                    // started.
                    finishAffinity();

                    Intent home = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(home);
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
     * Called from onFinish of either timer. It resets the bar, then plays the sound cues and opens
     * P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when the pito preference was never set.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String texto = M10.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto + ejercicioNext);
        }

        Intent next = new Intent(M10.this, P11.class);
        startActivity(next);
        overridePendingTransition(0,0);
        // Finishing keeps the back button from returning to this completed exercise.
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // The null check guards the banner's resume, which is forwarded in both its shown and
        // hidden states.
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
        // Destroys the banner along with the activity. Both countdown timers are canceled only
        // through the flags or onStop, not here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
