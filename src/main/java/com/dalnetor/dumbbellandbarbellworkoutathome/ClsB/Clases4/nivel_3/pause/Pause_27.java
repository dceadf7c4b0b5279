/*
 * Runs a ten-second "get ready" countdown before a giant-set exercise, showing the next exercise's
 * name, looping GIF and description, then opens MainActivity27 when time runs out. The countdown
 * is a CountDownTimer with 100 ms ticks whose callbacks read the shared isPaused and isCanceled
 * flags, so every button, dialog and lifecycle callback controls it only by setting those flags.
 * Resuming builds a new timer from timeRemaining, the value saved on the last live tick. Voice
 * prompts and the whistle depend on the "voz" and "pito" default preferences, and a bottom ad
 * banner is shown unless a subscription flag is stored in the private "MyPrfDB" file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags stay inside the app; the
     * application context is used so the file does not depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored subscription is
     * treated as unsubscribed and sees the banner.
     */
    public  boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is the previous exercise's name, spoken only when the left button goes back;
     * the other four describe the upcoming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m7_21);
        ejercicioName= getResources().getString(R.string.man_m7_5);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m7_5);
        ejercicioGif= "man_m7_5.gif";
        ejercicioVideo= "KkApch9gRe4";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into memory in full before being handed to
            // the view; if the asset cannot be read, the exception is ignored and the screen works
            // without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejercicio = (ImageView) findViewById(R.id.ejer27);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // These final copies are captured by the info click listener, which needs effectively
        // final locals.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel itself on its next tick, so the
                // countdown waits while the detail screen is open until the continue button is
                // tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPref = "10";
        // The length is fixed here: "10" parses to 10, so millisInFuture below is 10 * 1000 =
        // 10000 ms.
        duration = Integer.parseInt(durationPref);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        // The speech manager is initialised before the timer starts because onFinish and the
        // buttons queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        //DETALLES
        ImageView detalles0 = (ImageView) findViewById(R.id.buttonInfoClases);
        detalles0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before the dialog opens and stays paused after it closes
                // until continue is tapped.
                new DialogInfoGiantSet(Pause_27.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Ticks every 100 ms; the display and progress updates are repeated unchanged in the timer
        // built by the continue button, so any change to one must be made to both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

                public void onTick(long millisecondsUntilDone) {
                    // Pause, skip and exit only set these flags, and the running timer cancels
                    // itself on its next tick, within about 100 ms.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates, so 7350 ms shows "7" and the last second
                        // shows "0".
                        textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                        // With duration 10 the divisor is 100, so 7350 ms gives progress 73; the
                        // value falls from about 100 to 0 over the countdown.
                        int progress = (int) (millisecondsUntilDone / (duration * 10));
                        progressBar.setProgress(progress);
                        // Stored only on live ticks, so it always holds the time shown when the
                        // timer was last running, which is what continue resumes from.
                        timeRemaining = millisecondsUntilDone;
                    }
                }

                public void onFinish() {
                    // Both sound settings default to true when the user has never set them.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeech = ejercicioName;
                        ttsManager.initQueue(textToSpeech);
                    }
                    progressBar.setProgress(0);

                    final Intent nueva0 = new Intent(Pause_27.this, MainActivity27.class);
                    startActivity(nueva0);
                    overridePendingTransition(0, 0);
                    // finishAffinity() finishes this activity and the activities below it in the
                    // task with the same affinity, so back from MainActivity27 does not return to
                    // this pause screen.
                    finishAffinity();
                }
            }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not used
                // further.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_27.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the chooser closes until continue is tapped.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR CONTADOR
        ImageView continuar0 = (ImageView) findViewById(R.id.continuar);
        continuar0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value saved by a live tick, e.g. pausing at 6.4 s restarts
                // a 6400 ms timer.
                long millisInFuture2 = timeRemaining;
                // A fresh timer is started from the remaining time, after cancelling the
                // previous one.
                if (countDownTimer != null) {
                    // The old timer may still be running if its canceling tick has not come yet;
                    // canceling it keeps two timers from updating the views and both finishing
                    // into MainActivity27.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {

                    public void onTick(long millisecondsUntilDone) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                            int progress = (int) (millisecondsUntilDone / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisecondsUntilDone;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);

                        // Same end-of-countdown path as the first timer: sounds, bar to zero, then
                        // MainActivity27 replacing the task's activities of this affinity.
                        final Intent nueva0 = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(nueva0);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR CONTADOR
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels on its next tick, and timeRemaining
                // keeps the last shown value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        //IZQUIERDA BOTON
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                // isCanceled is set as well so onStop, which runs as this screen leaves, does not
                // arrange a resume on a later start.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                // Goes back to the previous exercise's screen and speaks that exercise's name;
                // finish() closes only this activity.
                final Intent entrar1 = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(entrar1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DERECHA BOTON
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Skips the rest of the countdown straight into MainActivity27, setting both flags
                // so the timer and onStop stay inactive.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                final Intent entrar1 = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(entrar1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three stored flags is enough; the banner is removed from layout and
            // no ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start after onCreate has already started the animation.
        gifImageView.startAnimation();
        // Set by onStop only when the countdown was live, so a countdown paused by the user stays
        // paused when the screen returns.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; cancel() is called directly, not left to the
        // next tick, since the activity is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; the close icon and the
     * continue button both just dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView button0 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            button0.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    dialog.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Setting isCanceled first keeps onStop from arranging a resume, then this
                    // screen closes and Clase4ActivityNivel_3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
                }
            });

            button2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation through
        // the dialog.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_27.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private AdView mBottomBanner;

    /**
     * Called only for unsubscribed users, after the view has been looked up in onCreate.
     */
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the banner field before onCreate has assigned it; the ad view
        // follows the activity's resume, pause and destroy states.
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
     * Created in onCreate and shared by the timers and buttons for voice prompts.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by any action that stops the countdown; cleared only by the continue handler before it
     * starts a new timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (skip, back to previous, exit), so onStop does
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the full countdown in seconds; also scales the progress value on every tick.
     */
    private int duration;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that stopped a live countdown and the next onStart, which clears
     * it and resumes.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    }
