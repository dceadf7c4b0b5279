/*
 * Runs one timed step of a workout sequence: it shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds on a progress bar and a seconds label, and on completion plays a
 * whistle and/or speaks the exercise name before moving on to M15. Pausing works through the
 * isPaused and isCanceled flags, which the running timer checks on each tick. timeRemaining
 * carries the last ticked value, so the Continue handler can build a fresh timer from it. onStop
 * and onStart use resumeOnStart to suspend a running countdown while the screen is hidden and to
 * restart it through the Continue button when it is shown again. Subscription flags stored in a
 * private preference file decide whether an ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription booleans read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor (duration * 10
     * milliseconds per progress step).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown; the timer's next tick sees it and cancels
     * itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the next tick cancel the timer, and it
     * keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its new timer from
     * this value, so it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted is waiting for onStart to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName is both the on-screen title and the text spoken when moving forward to M15;
     * ejercicio0Name is spoken only when going back to M14.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PREF_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and returns only after the value is persisted.
        editor.putBoolean(PREF_KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloqueo orientacion
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Button Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here lets the timer's next tick cancel it, so the countdown stays
                // stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The GIF name is an asset path opened below; the video value is passed on to DetailActCls
        // as the "video" extra.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w"; //Video Link

        // Nombre de Ejercicio
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes its frames from a byte
        // array; if the asset can't be opened, the view is left without an animation and the rest
        // of the screen still sets up.
        try {
            // Get GIF file initialize the stream
            InputStream gifStream = getAssets().open(ejercicioGif); //Nombre del GIF
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        // Ejercicio icono
        ImageView icono = findViewById(R.id.ejer15);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de Ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Ir a detalles del ejercicio
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName; //Nombre del ejercicio
        final String desc = ejercicioDesc; //Descripcion
        final String gif = ejercicioGif; //Gif Ejercicio
        final String video = ejercicioVideo; //Video Link
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls is started on top of this activity without finishing it, so
                // returning finds the countdown still paused.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // GONE to Ads if Subs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean monthlyId = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyId = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyId = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three subscription flags is enough to hide the banner; an ad is requested
        // only when all three are false.
        if (monthlyId || biyearlyId || yearlyId) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        String text = getResources().getString(R.string.preparate);
        final TextView TextPausa = findViewById(R.id.textPausa);
        TextPausa.setText(text);

        //Temp
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed into seconds; 35 gives a 35000 ms timer that ticks every 100 ms.
        final String segundos = "35";
        duration = Integer.parseInt(segundos);

        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation flips the direction in which the bar fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temp
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both sound settings default to true when they are absent from the default
                // preferences, so without saved settings the whistle and the voice both play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;// Nombre de Ejercicio a Leer
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);//Siguiente activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, whereas the arrow buttons only finish this one.
                finishAffinity();
            }
        }.start();

        //Cerrar Rutina
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it, and isPaused stops the timer; dismissing the
                // dialog without exiting leaves the countdown paused.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the chooser opens so the countdown does not run out while the user
                // is sharing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining rather than from duration. Both flags are cleared
                // before the new timer starts, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long timeRemaining = P15.this.timeRemaining;

                //Temp
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. Progress is still
                // divided by duration * 10, so a timer resumed at 17500 ms continues from 50
                // instead of refilling the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;// Nombre de Ejercicio a Leer
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);//Siguiente activity
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself at its next tick, and
                // timeRemaining keeps that last value for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // <M
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer at its next tick, and with them set, onStop does not
                // arm resumeOnStart after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;// Nombre de Ejercicio a Leer
                    ttsManager.initQueue(text);
                }

                // Goes back to M14 and finishes this screen, so it does not remain in the back
                // stack.
                Intent intent = new Intent(P15.this, M14.class);//Siguiente activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // M>
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;// Nombre de Ejercicio a Leer
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M15.class);//Siguiente activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate; the countdown
        // restarts only when onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continue reuses its handler, which rebuilds the timer from timeRemaining
            // and also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a timer the user already paused or cancelled
        // stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call the default back behaviour; back opens the exit dialog and pauses, so this
     * screen is left only through the dialog's exit button or the navigation controls.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AdMob
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Forwarded to the banner so it follows the activity's lifecycle; it is forwarded even
        // when the banner is hidden for subscribers.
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

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is shown by its own constructor, so callers create it and drop the reference.
         * Because it is cancelable, back dismisses it and the countdown remains paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//Boton atras true o false
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Button Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the timer stays paused until Continue is pressed.
                    dialog.dismiss();
                }
            });
            //Button Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so that onStop does not mark the countdown
                    // for resumption; then C5N3E1 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                }
            });
            //Button Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
