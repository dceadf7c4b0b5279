/*
 * Runs a ten-second "get ready" countdown before the next exercise of a giant-set routine. It
 * shows that exercise's title and looping GIF, then, when the countdown ends, opens MainActivity26
 * with an optional whistle and spoken name. Pause, info, share, close and back only set isPaused,
 * and the running CountDownTimer cancels itself on its next tick. Continue builds a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and restart it through the continue button. The bottom banner is loaded or
 * hidden from a stored subscription flag, and its lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file, opened with mode 0 (private), where subscription flags
     * are stored as booleans keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A product id that was never saved reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(productId, value);
        // commit writes the change synchronously, so a read right after this call already sees the
        // new value.
        prefEditor.commit();
    }

    /**
     * ejercicio0Name is the exercise announced when going back; ejercicioName is the one that
     * follows this pause and is announced on finish or skip.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_21);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        TextView tv1 = findViewById(R.id.titulo);
        tv1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for the view; if it can't be read, the
        // IOException is swallowed and the screen keeps working without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = findViewById(R.id.ejer26);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the colorRojo color, marking
        // this exercise's position in the routine.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_01);


        //caja de información
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details screen pauses the countdown without resuming it on return, because
        // onStop only sets resumeOnStart when the timer was still running; the user must press
        // continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_26.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the nested checks can only set
        // GONE again. In every other case an ad is requested.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; every progress and timer calculation below depends on this
        // value.
        duration = Integer.parseInt("10");

        //progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its progress drains toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // A single TTSManager is created here and shared by every spoken prompt on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Total countdown in milliseconds: 10 seconds gives 10000.
        long m = (duration * 1000);
        //Info boton
        ImageView infoelement = findViewById(R.id.buttonInfoClases);
        infoelement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_26.this);
            }
        });

        //PROGRESSBAR
        countDownTimer = new CountDownTimer(m, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so at 9950 ms the label already reads 9, and it
                    // reads 0 during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 to map the remaining time onto 0 to 100: with
                    // duration 10, 7500 ms gives 7500/100 = 75.
                    int ied = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(ied);
                    // Only updated while running, so after a pause it holds the last value seen
                    // before the flag was set, which is where continue resumes.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound settings default to true when the user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent actividad = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so going
                // back from MainActivity26 does not return to this pause screen.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit dialog and pauses the countdown; dismissing the dialog leaves it
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses too, so the countdown doesn't expire while the share chooser is
                // open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume prompt before restarting; this also plays when onStart
                // resumes automatically through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Clearing both flags is required, or the new timer's first tick would see them
                // and cancel itself at once.
                isPaused = false;
                isCanceled = false;

                // Resuming means cancelling the earlier timer and starting a new one for the
                // remaining time. Both timers use the same flags, so a pause stops whichever one
                // is running.
                long m = (timeRemaining);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The scale still uses the full duration, so a countdown resumed at
                            // 4300 ms draws progress 43 and continues where it stopped.
                            int ied = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(ied);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);
                        Intent actividad = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(actividad);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView buttonPlayPause = findViewById(R.id.pausa);
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView backward = findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself, so it can't also fire
                // onFinish and open MainActivity26 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Returns to the previous exercise screen; finish() closes only this activity,
                // unlike onFinish's finishAffinity.
                Intent actividad = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and opens the next exercise at once, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent actividad = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start, after onCreate has already started the animation;
        // resumeOnStart is false then, so nothing is resumed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so it restarts from timeRemaining
            // exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen was hidden is marked for automatic
        // resume; one the user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Shared by both timers and every button. isPaused stops ticking temporarily. isCanceled marks
     * that the screen is being left. timeRemaining is the resume point in milliseconds.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop and cleared by onStart, so at most one automatic resume happens for each
     * time the screen is hidden.
     */
    private boolean resumeOnStart = false;

    /**
     * Builds and shows the exit dialog in its constructor; callers create an instance only for
     * that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as canceled so a leftover tick stops it, then leaves the
                    // routine for the level's class list.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));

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
    public void onBackPressed() {
        // Back doesn't leave the screen directly; it pauses and asks for confirmation through the
        // exit dialog.
        new DialogCerrarRutina(Pause_26.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device, so requests from that device receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The banner is forwarded the activity's resume, pause and destroy calls, with a guard
        // against a null banner.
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
