/*
 * A timed pause screen shows the next exercise's name, looping animation and picture, then counts
 * down from 60 seconds before opening MainActivity3 with a whistle and a spoken exercise name. The
 * countdown is stopped by setting isPaused or isCanceled; the timer's own onTick then cancels it,
 * and timeRemaining keeps the last value it saw. The continue button builds a fresh timer from
 * timeRemaining. onStop and onStart pause and resume a running countdown. The arrow buttons jump
 * to the previous or next workout screen. A banner ad is shown unless a stored subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every screen action that leaves or overlays this one sets isPaused first, so the countdown stops
 * while the user is elsewhere.
 */
public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * The exercise name is read from the same string resource into both name fields; the left
     * arrow speaks the first and the right arrow and countdown end speak the second.
     */
    String  ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the pause in whole seconds; it also scales the progress bar, so resumed timers
     * still measure against the full length.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * isPaused is cleared only by the continue handler, while isCanceled marks a countdown that
     * must not resume after the user has left for another screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last honoured tick; it seeds every timer that the continue handler
     * creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a countdown that was running, so onStart resumes only
     * in that case.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is a private preferences file shared by the subscription getter and setter below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been stored reads as false, i.e. not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        return getPreferenceObject().getBoolean(Item, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        getPreferenceEditObject().putBoolean(Item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView tvEjername = (TextView) findViewById(R.id.titulo);
        tvEjername.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the image view empty and the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imagen = (ImageView) findViewById(R.id.ejer3);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        //start detail_act_cls
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info row pauses the countdown before opening the detail screen; because
        // isPaused is already true, onStop does not arm resumeOnStart, so the countdown stays
        // paused on return until continue is tapped.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Start Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden and the nested checks
        // hide it again, and otherwise the ad is loaded.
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

        //Start timer
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings "pito" (whistle) and "voz" (voice), both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valorSeg = "60";

        // The pause length is fixed here: "60" parses to 60 seconds.
        duration = Integer.parseInt(valorSeg);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the other side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this is 60,000 ms; the multiplication is done in int before widening to
        // long.
        long timeInMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_3.this);
            }
        });

        // Ticks arrive every 100 ms, so a pause flag takes effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Text shows whole seconds rounded down, e.g. 59,999 ms shows "59". Progress is
                // millis divided by duration times 10: with 60 s that divisor is 600, so 60,000 ms
                // gives 100 and 30,000 ms gives 50.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int totalDuration = duration * 10;
                    int progress = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update time remaining
                } else {
                    // This is how pausing actually halts the timer; timeRemaining is left at the
                    // previous tick's value.
                    cancel(); // Cancel the CountDownTimer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // The next exercise's name is queued for speech as the screen changes, so it is
                // announced on arrival.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's stacked activities, so back from MainActivity3
                // does not return to the pause screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown; if it is dismissed, the timer stays
                // stopped until continue is tapped.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and offers a plain-text store link through the system
        // chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent .setType("text/plain");
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,share);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks a confirmation phrase when voice is on, then restarts the
                // animation and clears both flags before rebuilding the timer.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hello);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancelling first ensures that a timer which has not yet seen the pause flag
                    // cannot keep ticking next to the new one.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the stored remainder, e.g. 42,300 ms left resumes at
                // "42" with progress 70. Its handlers mirror the first timer's, so finishing still
                // leads to MainActivity3.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update your UI with the countdown here
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int totalDuration = duration * 10;
                            int progress = (int) (millisUntilFinished / totalDuration);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update time remaining
                        } else {
                            cancel(); // Cancel the CountDownTimer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String hello = ejercicioName;
                            ttsManager.initQueue(hello);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag; the running timer cancels itself at its next tick, and
        // continue rebuilds it.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hello);
                }
            }
        });

        /////////start clicks////////
        ImageView left = (ImageView) findViewById(R.id.left);
        // The left arrow goes back to MainActivity2, announcing the first name field.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer and keeps onStop from arming an
                // automatic resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicio0Name;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right arrow skips the rest of the pause and opens MainActivity3 straight away;
        // unlike the countdown's end, it closes only this activity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /////////end clicks//////////
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking so that the resume happens once; performClick runs
        // the same path as tapping continue, including the spoken phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // that is already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    } //end onBack

    //Inicio dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog at once; the caller keeps no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelling before finish keeps the stopped timer from resuming, then the
                    // routine's class screen is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno1.class);
                    startActivity(intent);

                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite the label, this only dismisses; the countdown stays paused until the
                    // screen's continue button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } //end cerrar rutina


    /////////start my load banner////////

    private void setUpBottomBanner() {
        // The request is built with the fixed test device id, and the listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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


    /**
     * The banner's resume, pause and destroy follow the activity lifecycle; the null checks cover
     * the case where the view was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /////////end my load banner////////

}
