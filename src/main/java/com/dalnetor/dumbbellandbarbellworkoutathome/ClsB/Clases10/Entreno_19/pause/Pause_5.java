/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, its GIF
 * read from assets, and links to its details. A timer ticks every 100 ms to update the seconds
 * label and the progress bar, and saves the time left in timeRemaining. When it finishes it plays
 * the whistle and speaks the exercise name, as the preferences allow, then opens MainActivity5.
 * The click handlers, the timers and the lifecycle callbacks all share the isPaused, isCanceled
 * and resumeOnStart flags. Continuing builds a fresh timer from timeRemaining; onStop and onStart
 * pause and resume a timer that was running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    /**
     * Length of the rest period in seconds. It is used both for the first timer and as the divisor
     * when turning milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last tick that ran. The continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stops a timer that was running, so that onStart can resume that
     * timer.
     */
    private boolean resumeOnStart = false;


    /**
     * Opens the private (mode 0) preference file that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string resource as ejercicioName. The left button speaks it.
        ejercicio0Name = this.getResources().getString(R.string.man_m7_34);

        ejercicioName = this.getResources().getString(R.string.man_m7_34);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is dropped and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result. When it is true the banner is hidden, and the
        // inner checks of the other two keys set the same GONE again. When it is false, an ad is
        // loaded whatever the other keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //setup admob
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countDownS2 = ("60");
        // Parses the fixed text "60", so duration is 60 and the timer below starts at 60 * 1000 =
        // 60000 ms.
        this.duration = Integer.parseInt(countDownS2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        int millis = this.duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Besides creating the dialog, this handler only stops the animation and sets the pause
        // flag. The countdown stays stopped until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 cuadro = new DialogInfoClase9Entreno8(Pause_5.this);
            }
        });

        /* Temporizador */
        countDownTimer = new CountDownTimer(millis, 100) {
            // Each tick gets the milliseconds left. Integer division gives the label, for example
            // 59999 / 1000 shows 59.
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving only set flags. The timer cancels itself on its next tick,
                // and timeRemaining keeps the last value it reached.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    StringBuilder text = new StringBuilder();
                    text.append(millisUntilFinished / 1000);

                    textView.setText(text.toString());

                    // Dividing by duration * 10 (600) maps the time left to a range of 100 down to
                    // 0. For example, 60000 / 600 = 100 and 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer first. Pausing, navigating or exiting all
            // stop it before this point.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakName = ejercicioName;
                    ttsManager.initQueue(toSpeakName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back does not return into the finished routine.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the back key: the exit dialog opens, the countdown stops on its next
                // tick, and it stays stopped even if the dialog is dismissed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
         * Opción compartir.
         */
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser. The pause flag
                // set above keeps the countdown stopped after the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareString = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView button2 = (ImageView) findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This announcement also plays when onStart triggers continue through
                // performClick, not only on a real tap.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakNamePause = Pause_5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeakNamePause);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once when
                    // continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // Apart from its start value, this timer behaves exactly like the one in onCreate.
                // It resumes from the last tick, for example 42300 ms shows 42 and progress 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            StringBuilder text = new StringBuilder();
                            text.append(millisUntilFinished / 1000);

                            textView.setText(text.toString());

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeakName = ejercicioName;
                            ttsManager.initQueue(toSpeakName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*
         * Pausa el temporizador y la animación del ejercicio.
         */
        ImageView button3 = (ImageView) findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops itself on its next tick, and timeRemaining
                // keeps the value continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakNamePause = Pause_5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeakNamePause);
                }
            }
        });

        /*
         * Ir a clase anterior.
         */
        ImageView button4 = (ImageView) findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself, so its onFinish can't
                // open MainActivity5 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakName0 = ejercicio0Name;
                    ttsManager.initQueue(toSpeakName0);
                }
                // Unlike onFinish, these navigation buttons call plain finish(), which closes only
                // this activity.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * Ir a clase siguiente.
         */
        ImageView button5 = (ImageView) findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakName = ejercicioName;
                    ttsManager.initQueue(toSpeakName);
                }
                // Skips the rest of the countdown and goes straight to the exercise that onFinish
                // would open, speaking its name first.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the user had paused.
        // A countdown the user paused stays stopped until continue is pressed; one paused by onStop
        // resumes.
        gifImageView.startAnimation();
        // Trace for the info button: it sets isPaused before DetailActCls starts, so onStop sees a
        // paused timer and leaves resumeOnStart false. After returning, the GIF plays again but
        // the countdown waits for continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left alone, so a pause the user chose
        // survives going to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick. timeRemaining still holds the
            // value from the last tick, ready for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back never leaves the screen directly. It only opens the
        // exit confirmation and pauses the countdown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Muestra un cuadro de diálogo para asegurarse de que desea salir de la subrutina.
     */
    private class DialogCerrarRutina {
        /**
         * Building an instance creates and shows the dialog. Callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key dismisses it too. Like close and
            // continue, that leaves isPaused true, so the countdown stays stopped until the
            // continue button on the main screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled stops any timer that is still ticking, so its onFinish
                    // never fires after this activity has closed.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno19.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses the dialog. It does not restart the timer, despite its label.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request for the configured test device and loads it into the bottom banner. The
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {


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
        // The banner is looked up in onCreate whether or not the user is subscribed, so it is
        // paused and resumed with the activity even while hidden.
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
        // Destroying the ad view releases it along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
