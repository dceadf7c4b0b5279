/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, a fixed image and a GIF
 * read from assets, counts down 35 seconds with a number and a progress bar, and then opens P3.
 * The buttons, lifecycle callbacks and timer share isPaused, isCanceled and timeRemaining:
 * handlers only set the flags, the running timer cancels itself on its next tick, and
 * timeRemaining keeps the last remaining time so the continue button can build a new timer from
 * it. Left opens P2, right opens P3, and back or close opens a confirmation dialog. Subscription
 * flags decide whether the bottom banner ad is loaded, and the default preferences decide whether
 * speech and the whistle play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Banner view found in onCreate; it is hidden for subscribers, and otherwise loaded in
     * setUpBottomBanner and forwarded the resume, pause and destroy callbacks.
     */
    private AdView mBottomBanner;


    //todas las variables utilizadas en este ejercicio


    String ejercicioGif;
    /**
     * Passed to DetailActCls as the "video" extra when the info area is tapped.
     */
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Spoken after the pause text when moving right or when the countdown ends, because both lead
     * to P3.
     */
    String ejercicioNext;


    /**
     * Named preferences file that holds only the subscription flags; speech and whistle settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that stops or leaves the exercise; the timer does not stop at once but
     * cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for P2, P3 or through the exit dialog; continuar clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, used as the total for the timer that
     * continuar creates; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart can resume it without resuming a
     * timer the user paused on purpose.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a subscription counts as active only after it has been
        // saved as true.
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read right after this call already sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the timer before opening the info dialog; they stay
                // stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(M2.this);
            }
        });


        //nombre, descripción, gif, video y nombre del siguiente ejercicio
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";

        ejercicioNext = getResources().getString(R.string.z63);


        /* Mostramos la imagen con la imagen de la clase */
        ImageView ejercicioImagen = (ImageView) findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_05);

        /* Mostramos el nombre del ejercicio */
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        /* Visualizamos el gif del ejercicio */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; if reading throws
        // IOException, the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //vemos el icono informativo
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo de duración del ejercicio definido
        duration = Integer.parseInt("35");

        //localizamos el banner de anuncios y lo ocultamos si hay subscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding and loading the banner; the nested biyearly
        // and yearly checks run only when it is true, and they also hide it.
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

        //continuar el ejercicio
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive before creating a new one, so two timers never
                // tick into the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not duration, so the countdown resumes where the last
                // unpaused tick left it; if no tick has stored a value, the total is 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: at 17500 ms left with duration 35, 17500 / 350 = 50, so the
                            // bar value falls from 100 at the start toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech defaults to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        //pausa el ejercicio
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // keeping timeRemaining as the resume point.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        //va al ejercicio anterior
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so onStop does not flag this finishing screen for
                // resuming.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String subText = ejercicioName;
                    // Speaks the pause text followed by this exercise's own name, unlike the right
                    // button and the countdown end, which speak the next name.
                    ttsManager.initQueue(textToSpeak + subText);
                }

                Intent ent = new Intent(M2.this, P2.class);
                startActivity(ent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //va al ejercicio siguiente
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String subText = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + subText);
                }
                Intent ent = new Intent(M2.this, P3.class);
                startActivity(ent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton cerrar el entreno
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the same way as back: the dialog's close and continue buttons only
                // dismiss it, so the timer stays paused until continuar is pressed.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //boton compartir entreno
        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The view is drawn rotated by 180 degrees, so it appears mirrored as the remaining value
        // shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners but still inside onCreate, so it exists before any
        // click or timer callback can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //vamos al Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice;
        // performClick reuses the continuar handler, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and flagged for resuming; a paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //al pulsar el boton atras se muestra el dialogo para cerrar el entrenamiento
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the shapes drawn by the dialog layout are
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the exercise cancelled so any remaining tick stops the timer, then
                    // closes this task's activities and starts C5N1E6.
                    isCanceled = true;
                    finishAffinity();
                    Intent ent = new Intent(getApplicationContext(), C5N1E6.class);
                    startActivity(ent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Shared end step for both timers: zero the bar, optionally whistle and speak the next
     * exercise, then replace this screen with P3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //vemos si la función de pito está activada
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //vemos si el audio está activado y leemos las instrucciones
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String subText = ejercicioNext;
            ttsManager.initQueue(textToSpeak + subText);
        }

        //vamos a la siguiente pantalla
        Intent z2 = new Intent(M2.this, P3.class);
        startActivity(z2);
        overridePendingTransition(0, 0);

        // Finishing stops the back button from returning to a countdown that has already ended.
        finish();

    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the request is built with DEVICE_ID
        // registered as a test device.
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

    // Re-useable AdView resume and pause lifecycle functions.
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers these callbacks running before onCreate has found the banner view.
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
        // Destroying the AdView after super.onDestroy releases the banner together with the
        // screen.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
