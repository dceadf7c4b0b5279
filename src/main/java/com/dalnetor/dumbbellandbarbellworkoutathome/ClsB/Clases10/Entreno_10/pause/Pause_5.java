/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's title,
 * animated GIF and a banner ad that the monthly subscription flag can hide. Ticks of the countdown
 * timer check the shared isPaused and isCanceled flags and store the time left in timeRemaining.
 * The continue button and onStart start a new timer from that value. When the countdown ends, a
 * whistle and a spoken exercise name play if the preferences allow, and the screen moves to
 * MainActivity5. The arrow buttons jump straight to MainActivity4 or MainActivity5. Any button
 * that pauses or leaves the screen must set the flags first, so that the running timer cancels
 * itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Added as a test device in every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file that holds the subscription flags, which are read with mode 0
     * (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set once in onCreate; ejercicio0Name is spoken when going back and ejercicioName when moving
     * forward or finishing.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause-like action; the next timer tick sees it and cancels the timer, so
     * pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Updated on every tick and used as the starting length when the timer is recreated on resume;
     * it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flags gets the banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names use the same string, so going back and going forward speak the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // while the rest of the screen works.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Marks the fifth exercise indicator in red.
        ImageView add_red = findViewById(R.id.ejer5);
        add_red.setImageResource(R.drawable.ic_ejercicios);
        add_red.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below pass them as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout rectangulo = findViewById(R.id.info);
        rectangulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button or onStart.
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

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is false, the ad loads whatever the biyearly and
        // yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings "pito" (whistle) and "voz" (voice); both
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String HORARIO = "60";
        // Rest length in seconds; the progress formula in the ticks divides by it, so it must not
        // be 0.
        duration = Integer.parseInt(HORARIO);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long.
        long millisInFuture = duration * 1000;

        ImageView boton_info = findViewById(R.id.buttonInfoClases);
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag stops the timer at its next tick, before the info dialog appears.
                isPaused = true;
                DialogInfoClase9Entreno6 DialogInfoClase9Entreno6 = new DialogInfoClase9Entreno6(Pause_5.this);
            }
        });

        // Ticks every 100 ms; each tick checks the flags before updating anything, so a paused
        // timer never overwrites timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // El cronómetro cuenta cada 100ms... 10 veces en un segundo
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59,900 ms shows as 59 and the last 999 ms
                    // show as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Cuenta de 100 a 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice are checked separately, so either can play alone.
                if( sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}

                if( sharedPref.getBoolean("voz", true)){
                    String resultado1 = ejercicioName;
                    ttsManager.initQueue(resultado1);}

                progressBar.setProgress(0);
                Intent intent=new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen together with the activities under it in the task, so Back
                // cannot return to the rest countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the unused reference
                // is enough; the countdown stays paused whatever the user picks.
                DialogCerrarRutina dialogeliminar = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share chooser; the flag pauses the countdown while the chooser is
                // open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)){
                    String resultado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resultado);}

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer first, so two timers never tick on the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last stored remaining time, but the progress still divides by
                // the full duration: resuming at 30000 ms continues the bar from 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // El cronómetro cuenta cada 100ms... 10 veces en un segundo
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Cuenta de 100 a 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finishing steps as the first timer, so a resumed countdown ends the
                    // same way as one that was never paused.
                    @Override
                    public void onFinish() {
                        if( sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String resultado = ejercicioName;
                            ttsManager.initQueue(resultado);
                        }
                        progressBar.setProgress(0);
                        Intent intent=new Intent(Pause_5.this,MainActivity5.class);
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
                // Only sets the flag: the timer cancels at its next tick and timeRemaining keeps
                // the value from the last tick that ran.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String resultado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resultado);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from arranging a resume
                // after finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String resultado2 = ejercicio0Name;
                    ttsManager.initQueue(resultado2);
                }

                // Goes back to the previous exercise's screen; finish removes only this rest
                // screen.
                Intent intent=new Intent(Pause_5.this,MainActivity4.class);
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

                if (sharedPref.getBoolean("voz",true)) {
                    String resultado2 = ejercicioName;
                    ttsManager.initQueue(resultado2);
                }

                // Skips the rest of the countdown and goes straight to the next exercise.
                Intent intent=new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which also speaks the resume phrase when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets resumed later; a user pause stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and it pauses the countdown.
        DialogCerrarRutina dialogeliminar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a close-routine dialog in its constructor; it keeps no state of its own and
     * writes to the enclosing activity's flags.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by tapping outside or by Back leaves the countdown paused, the
            // same as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finish, so onStop does not arrange a resume; the routine's class
                    // screen opens afterward.
                    isCanceled = true;
                    finish();
                    Pause_5.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the ad request with the test device added, loads it into the banner and attaches
        // a listener whose callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check guards against a layout that has no banner view; each lifecycle method
        // passes its state on to the ad view.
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
