/*
 * Runs a 90-second rest countdown before the next exercise of a giant set, showing that exercise's
 * name, animated GIF and an info link while a progress bar and seconds counter drain. A shared
 * pair of flags, isPaused and isCanceled, controls both timers: buttons, dialogs and onStop set
 * them, and the running timer cancels itself on its next tick, keeping the remaining milliseconds
 * in timeRemaining. The play button builds a fresh timer from that saved time, and onStart replays
 * that button after a stop that interrupted a running countdown. When time runs out, or on the
 * right arrow, MainActivity19 opens; the left arrow opens MainActivity18, and the close dialog
 * returns to Clase2ActivityNivel_3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when the left arrow leads back to MainActivity18; the other
     * four describe the exercise shown here and are handed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; the tick math divides by duration * 10 so that progress comes
     * out as a value from 100 down to 0.
     */
    private int duration;

    /**
     * isPaused makes the current timer cancel itself at its next tick and is cleared by the play
     * button; isCanceled is set when leaving the screen, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while active; the play button restarts from this
     * value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    // GET AND SAVE SUBSCRIBE ITEMS TO PREF
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so users with no stored subscription get the ad
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String sub) {
        return getPreferenceObject().getBoolean(sub, false);
    }
    public void saveSubscribeItemValueToPref(String sub, boolean val) {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(sub, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);

        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        // Asset name read below as raw bytes, and also passed to the detail screen under the key
        // gif.
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF is loaded into memory for GifImageView; if the asset cannot be opened the
        // IOException is swallowed and the screen runs without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer19 = findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors the icon's opaque pixels red while keeping its shape.
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout i = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; on return it stays paused until play is
        // pressed, because onStop sees isPaused already set and leaves resumeOnStart false.
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: when it is true the banner is hidden whatever the other
        // two keys hold, and when it is false the ad loads regardless of biyearly or yearly.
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

        // Default preferences hold the sound settings: pito for the whistle and voz for spoken
        // cues, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With the 100 ms tick below, each tick redraws the counter, though its text changes only
        // once per second.
        duration = Integer.parseInt("90");

        (progressBar = findViewById(R.id.progressBar)).setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialized once here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplied as int before widening; 90 * 1000 = 90000 ms fits easily.
        final long finalDuration = duration * 1000;

        //INFO EJERCICIO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and gif, then constructs the giant-set info dialog with this
        // activity as context.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoEjercicio = new DialogInfoGiantSet(Pause_19.this);
            }
        });

        // Initial timer for the full rest, ticking every 100 ms.
        countDownTimer = new CountDownTimer(finalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the timer cancel itself here, so one more tick may
                // arrive after a button press; timeRemaining keeps the value from the last active
                // tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: at 45000 ms left, 45000 / (90 * 10) = 50, so the bar is half
                    // full and the counter shows 45; at the start it reads 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Cues the next exercise: whistle if pito is on, then its name through speech if
                // voz is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sejer = ejercicioName;
                    ttsManager.initQueue(sejer);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities of its affinity below it in
                // the task, so the exercise screen starts on top; the arrow buttons use plain
                // finish instead.
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();


        //CERRAR RUTINA
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and Continuar buttons only dismiss it, leaving the countdown
                // paused until play is pressed; Salir leaves the routine.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR RUTINA
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the countdown stays paused
                // afterwards and onStart will not resume it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String appShareUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, appShareUrl);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar); //play button
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also runs from onStart after an interrupted countdown, so the sn_weiter cue is
                // spoken then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // resume the countdown from the remaining time
                final long finalDuration = timeRemaining;
                // Cancelled first so a press while the countdown is still running does not leave
                // two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, while the progress formula still divides by the
                // full 90 s, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(finalDuration, 100) {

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

                    // This finish path plays the whistle and speaks as "pito" and "voz" say.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sejer = ejercicioName;
                            ttsManager.initQueue(sejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer at its next tick and
                // keeps onStop from scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since this arrow leads back to
                    // MainActivity18.
                    String sejer0 = ejercicio0Name;
                    ttsManager.initQueue(sejer0);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause: it speaks and opens the same exercise as onFinish,
                // but without the whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sejer = ejercicioName;
                    ttsManager.initQueue(sejer);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible, and resumes a countdown that
        // onStop paused. One the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, so the voz cue and timer restart happen exactly
            // as if the user had pressed it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is captured; countDownTimer is not null here because onCreate
        // always creates one.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as the close button instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like Continuar, with
            // the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //FIND VIEW BY ID
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BUTTON CANCEL (CERRAR)
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //BUTTON SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop, which runs as this screen finishes, from setting
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });
            //BUTTON CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Loads the banner only for users without the monthly flag; the listener's callbacks do
        // nothing.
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
        super.onResume();
        // mBottomBanner is assigned in onCreate for every user, so a hidden banner is still
        // resumed, paused and destroyed along with the activity.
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
