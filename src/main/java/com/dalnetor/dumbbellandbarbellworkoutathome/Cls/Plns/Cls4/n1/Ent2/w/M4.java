/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown with a text readout and progress bar, then moves on to P5 when time
 * runs out. Pause, info, detail, share, close and back stop the animation and set isPaused, and
 * the running CountDownTimer cancels itself on its next tick. The resume button builds a fresh
 * timer from timeRemaining. The arrows jump to P4 or P5, while onStop and onStart pause and later
 * resume a running timer through resumeOnStart. Spoken cues and a whistle follow the default
 * preferences, and a bottom banner ad is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {


    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; besides the start value it is the divisor that turns
     * milliseconds left into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Read by every onTick; once true, the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer stops and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that was not paused; a resumed timer starts from
     * here, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled once in onCreate; ejercicioNext is the name spoken before moving on to P5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    // Create some static final variables needed for our preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so this file is separate from the default preferences used for the
     * voice and whistle flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so no stored flag means the banner is
     * requested.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeName) {
        return getPreferenceObject().getBoolean(subscribeName, false);
    }
    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subscribeName,
                                             boolean isSubscribed){
        getPreferenceEditObject().putBoolean(subscribeName, isSubscribed)
                .commit();
    }

    /**
     * Passed to addTestDevice so the matching device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without any way back here; the user must tap the resume button to restart
                // the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(M4.this);
            }
        });

        // The exercise data is fixed for this screen and only read afterwards.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        // Passed unchanged to DetailActCls under the "video" extra.
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout verdetalles = findViewById(R.id.info);
        verdetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the unused icon slots ejer11 to ejer15 for this exercise.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // Obtener referencia a las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del temporizador en segundos
        String durationStr = "35";
        // Parsed from a fixed string, so duration is always 35 here.
        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; otherwise
        // setUpBottomBanner requests an ad.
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

        // Configurar botón para reanudar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume creates a new timer from timeRemaining. The earlier timer is
                // cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from timeRemaining; a pause at 12400 ms left resumes counting
                // down from 12400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, so the timer stops itself here, at most 100 ms
                        // after the tap, keeping timeRemaining at the last tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar textView con tiempo restante
                            long sec = millisUntilFinished / 1000;
                            // Integer division truncates, so 12999 ms shows as 12.
                            textView.setText(String.valueOf(sec));

                            // Actualizar progressBar con progreso relativo
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" flag defaults to true, so speech is on until the user turns it off.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });



        // Configurar botón de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Leaves the timer object in place; it cancels itself on its next tick and resume replaces
        // it.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the timer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // The pause phrase and the name are joined with no separator, so any spacing
                    // must come from the string resource.
                    String combinedText = text1 + text2;

                    ttsManager.initQueue(combinedText);
                }

                // Start the new activity
                Intent intent = new Intent(M4.this, P4.class);
                // The new screen opens with no transition animation and this one is finished, so
                // back does not return here.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the timer
                isPaused = true;
                // Same stop-and-leave sequence as the left arrow, but it announces the next
                // exercise and opens P5.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext ;
                    String combinedText = text1 + text2;

                    ttsManager.initQueue(combinedText);
                }
                    // Start the new activity
                    Intent intent = new Intent(M4.this, P5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView buttonClose =  (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog and the pause happen together; whichever dialog button is chosen, the
                // timer stays paused until resumed.
                new M4.DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // timer.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Inicializar vistas
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        // Created before any click can reach the listeners above, since they only run after
        // onCreate returns.
        ttsManager.init(M4.this);


        // Crear contador y comenzar el temporizador
        long durationMillis = duration * 1000;
        // 35 * 1000 is computed as an int and widened, giving 35000 ms; the first timer is started
        // here, before onStart runs.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar textView con tiempo restante
                    long sec = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(sec));

                    // Actualizar progressBar con progreso relativo
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same 100-to-0 progress as the resume timer: 35000 / 350 = 100.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

        @Override
        public void onFinish() {
                // Contador ha terminado
                onCountdownFinish();
            }
        }.start();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Comenzar animación
        gifImageView.startAnimation();
        // Resumes through performClick so the restart goes through the same code as a user tap,
        // including the spoken cue; on first start the flag is false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded; one the user paused stays paused when the screen
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener animación
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and leaves the timer paused.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the layout's own shape show instead of the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; the timer stays paused.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled so onStop does not arm a resume, closes this
                    // activity and the ones below it in its task, then opens C4N1E2.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this leaves the timer paused; the screen's resume
                    // button restarts it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly and always goes through
        // the dialog.
        new M4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of either the first timer or a resumed one.
     */
    private void onCountdownFinish() {
        // Configurar progressBar en 0%
        progressBar.setProgress(0);

        // Verificar si el botón de pito está activado
        if(sharedPref.getBoolean("pito", true)) {
            // Reproducir pitido una vez
            SoundPool.playWhistle(getApplicationContext());
        }

        // Spoken before leaving so the next exercise is announced on the way to P5.
        if(sharedPref.getBoolean("voz", true)) {
// Obtener el texto que se desea reproducir
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext ;
            String combinedText = text1 + text2;

// Reproducir el texto usando el objeto TTSManager
            ttsManager.initQueue(combinedText);
            }

        // Iniciar la siguiente actividad
        Intent intent = new Intent(this, P5.class);
        // Moves on exactly like the right arrow, without transition animation, finishing this
        // screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Setup the bottom banner ad and test app for app debugging
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device so that device receives test ads.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M4.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);
        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /* Add one of this method on each activity where you want to show the banner ad */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the ad view so it can resume refreshing; mBottomBanner is set
        // in onCreate whether or not an ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view stops its refresh while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
