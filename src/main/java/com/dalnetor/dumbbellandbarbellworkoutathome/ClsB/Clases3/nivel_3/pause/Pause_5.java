/*
 * Runs a 10-second countdown before an exercise, showing its title, a looping GIF from assets and
 * an optional bottom ad banner, then starts MainActivity5 and finishes the task's activities. Each
 * timer ticks every 100 ms and checks the shared isPaused and isCanceled flags on every tick,
 * cancelling itself once either is set. timeRemaining keeps the last ticked value, so the continue
 * button can replace the cancelled timer with a fresh one from that point. onStop and onStart use
 * resumeOnStart to stop a running countdown while the screen is hidden and restart it on return.
 * Voice and whistle cues read flags from the default shared preferences, while subscription flags
 * come from a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every control that leaves or interrupts the screen sets isPaused, and sometimes isCanceled,
 * instead of cancelling the timer directly, so the running timer stops itself on its next tick.
 */
public class Pause_5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; it also scales the progress value, where duration*10 turns
     * milliseconds into values from 100 down to 0.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Default preferences that hold the "voz" and "pito" flags, kept apart from the subscription
     * flags stored in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation, and cleared only by the continue
     * button; while it is true, each tick cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Marks a permanent exit through left, right or the dialog's exit button; onStop then skips
     * its auto-resume logic.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the start time for the timer that the continue
     * button creates. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart restarts just the timers the
     * system interrupted and not those the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so the flags are read from the app's own file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Retrieve the value to the shared preference file
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Save the value to the shared preference file
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a later read in the same process sees the value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is announced only by the left button; ejercicioName is the title, the
        // detail screen's title and the cue spoken before MainActivity5.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty;
        // later start and stop calls on it are still made.
        byte[] gifBytes = null;
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        // Final copies let the anonymous listener below pass the same four values to DetailActCls
        // as extras.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it resumes only when continue is
                // pressed, because onStop sees isPaused already set and does not schedule an
                // auto-resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides whether an ad is requested. When it is set, the banner
        // is hidden, and the nested biyearly and yearly checks set the same GONE state again.
        boolean purchased1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(!(purchased1)){
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);

            boolean purchased2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchased2) {
                mBottomBanner.setVisibility(View.GONE);

                boolean purchased3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchased3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //counter
        TextView texto=(TextView)findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 10 and the first timer runs 10000 ms.
        String num= "10";
        duration = Integer.parseInt(num);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run the other way.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = (duration*1000);

        //botonInfo
        final ImageView info1=(ImageView)findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown, and nothing here resumes it, so the
                // continue button must be used.
                new DialogInfoGiantSet(Pause_5.this);
            }
        });

        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling on the next tick, so the countdown stops within one
                // 100 ms interval and timeRemaining keeps the value from the last tick that
                // updated it.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished/1000);
                    // Example: at 7350 ms left, the label shows 7 (7350/1000) and progress is
                    // 7350/100 = 73.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cues default to on when the user never set the preference.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity5 does not return here; the left and right buttons use plain
                // finish().
                finishAffinity();
            }

        }.start();

        //botonClose
        final ImageView close=(ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the confirmation dialog and pauses the countdown; dismissing the
                // dialog does not restart it.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botonShare
        final ImageView compartir=(ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and the countdown stays paused after the chooser
                // closes until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //botonCont
        final ImageView cont=(ImageView)findViewById(R.id.continuar);
        // Starts a fresh timer from timeRemaining rather than resuming the old one,
        // which is cancelled first.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue when "voz" is on, including when onStart triggers this
                // click automatically.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is 0 and the new timer starts with no time
                // left.
                long time = timeRemaining;

                // Cancelling the old instance before replacing it keeps two timers from updating
                // the label and starting MainActivity5 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from the
                // remaining time; progress still divides by the full duration, so resuming at 4200
                // ms shows 42.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish plays the whistle when "pito" is on.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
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

        //botonPausar
        final ImageView pausar=(ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the cue; the timer cancels on its next tick.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //botonLeft
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick, and onStop
                // does not schedule a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botonRight
        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens MainActivity5 at once, with the same
                // spoken name that the timer's finish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not trigger a second
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted; one already paused or
        // cancelled is left as it is, so it stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it shows the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuadroCerrar
    private class DialogCerrarRutina{

        /**
         * Built and shown from the constructor, so creating an instance displays the dialog.
         * Closing or choosing continue only dismisses it, and the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finish() keeps onStop from scheduling an
                    // auto-resume for this closing activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });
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
        // The request is built with the DEVICE_ID test device added; the listener's callbacks do
        // nothing.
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

    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, and the null check covers the case where
        // findViewById finds no banner view in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
