/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, an
 * animated GIF read from assets and a link to its details. One CountDownTimer drives both the
 * seconds label and the progress bar, and it records the remaining milliseconds in timeRemaining.
 * Pausing works through the isPaused and isCanceled flags, which the next tick checks before it
 * cancels itself; resuming builds a new timer from timeRemaining. When the countdown ends, or the
 * user skips forward or back, the screen can whistle and speak an exercise name, then opens the
 * neighbouring workout activity. onStop and onStart work together through resumeOnStart, so a
 * running countdown stops while the screen is hidden and resumes when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * The timer's seconds label. onCreate also declares a local textView for the pause label, so
     * timer callbacks reach this field as Pause_23.this.textView.
     */
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. The progress formula divides by duration
     * * 10, so changing this value rescales the bar to match.
     */
    private int duration;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    /**
     * Every onTick reads both flags, and once either is true the next tick cancels the timer
     * instead of updating the UI. isCanceled also stops onStop from arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisecond value written by a running tick. The continue handler builds its new timer
     * from this value, so it can lag the true remainder by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running, and onStart uses it once. A countdown
     * the user paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, apart from the
     * default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing flag reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(final String subscribeItem, boolean value) {
        // commit writes synchronously, so the value is stored by the time the call returns.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names get the same string. ejercicio0Name is spoken when stepping back;
        // ejercicioName is spoken when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array for GifImageView. If the asset can't
        // be opened, the view shows no animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView listaEjercicios = findViewById(R.id.ejer23);
        listaEjercicios.setImageResource(R.drawable.ic_ejercicios);
        listaEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des  = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused lets the next tick stop the timer. After returning from the
                // detail screen, the countdown stays paused until the continue control is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether an ad is requested. When it is set, the banner is
        // hidden, and the nested checks hide it again when the biyearly and yearly flags are also
        // set.
        if (isSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // This local variable shadows the textView field. It holds the pause label, while the
        // field shows the seconds.
        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string to give duration = 60 seconds, so dur below is 60 000 ms.
        String speed = "60";
        duration = Integer.parseInt(speed);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long dur = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno7(Pause_23.this);

            }
        });

        // Ticks every 100 ms. At 60 000 ms, progress is 60000 / 600 = 100; at 30 000 ms, the label
        // shows 30 and progress is 50. Integer division truncates, so 59 999 ms shows 59.
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    Pause_23.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancelling from inside the tick is how a pause takes effect. timeRemaining
                    // keeps the last value written before the flag was set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true, so the whistle and the spoken name play unless
                // the user turned them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so pressing back on the next workout screen doesn't return here. The
                // skip buttons use finish instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only pauses. The dialog's dismiss buttons leave the countdown paused, and
                // it restarts only through the continue control.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the share chooser keeps the countdown from running out while the
                // user is in another app.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming cancels the old timer and builds a fresh one.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The flags are cleared first so the new timer's ticks are allowed to run. The old
                // timer is cancelled before it is replaced, so a timer still ticking can't also
                // update the label.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from the
                // saved remainder. Progress still divides by duration * 10, so the bar resumes at
                // the matching level; for example, 25 000 ms gives 41.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            Pause_23.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancelar el temporizador si est√° en pausa o ha sido cancelado
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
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
                // The timer stops on its next tick. If voice is on, the pause string is spoken.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, and keeps onStop
                // from arming a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Steps back to the previous workout screen after speaking ejercicio0Name. finish
                // leaves the earlier activities in the back stack.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the same activity that the countdown's
                // end opens.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue control reuses its logic. That includes rebuilding the timer
            // from timeRemaining and speaking the resume string if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume. One that is already paused
        // or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: the close-routine dialog appears and the countdown pauses instead
        // of the screen closing.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is loaded into the bottom
        // banner. The listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the AdView even when it is hidden for subscribers,
        // because onCreate assigns it in both cases.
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
     * The dialog is built and shown inside the constructor, so creating an instance is what
     * displays it. Its buttons act on the enclosing activity's isCanceled flag and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick and keeps onStop from arming a resume
                    // before this activity finishes and Clase10ActivityEntreno11 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog, and the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
