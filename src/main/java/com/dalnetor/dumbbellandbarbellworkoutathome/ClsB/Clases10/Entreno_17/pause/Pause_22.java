/*
 * Runs a ten-second "get ready" countdown before one exercise in a workout sequence. It shows that
 * exercise's title, its animated GIF from assets and a detail link, and a banner ad unless a
 * subscription flag is stored. A CountDownTimer ticking every 100 ms updates a seconds label and a
 * progress bar. When it ends, it plays a whistle and speaks according to the default preferences,
 * then opens MainActivity22. Pausing works through the shared flags isPaused and isCanceled, which
 * make the next tick cancel its own timer; timeRemaining holds the last unpaused value so that
 * continue can rebuild a timer from it. onStop and onStart use resumeOnStart to pause and resume
 * around visibility. The side arrows jump to MainActivity21 or MainActivity22, and close or back
 * opens an exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * True while the countdown must not advance. Every button that leaves or covers the screen
     * sets it, and only continue clears it; a tick that sees it cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that a tick still pending cancels the timer instead
     * of touching views. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value, so
     * up to one 100 ms step can be counted again after a resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it. A pause made by
     * the user leaves it false, and the countdown stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;



    @SuppressLint("ApplySharedPref")
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    @SuppressLint("ApplySharedPref")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Remove Ads
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An absent key reads as false, so the banner shows until a flag has been stored as true.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean status) {
        // commit writes the change before returning, unlike apply.
        getPreferenceEditObject().putBoolean(itemId, status).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //NOMBRE RUTINA ANTERIOR
        ejercicio0Name = getResources().getString(R.string.man_m9_10);

        //EJERCICIO
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        //TITULO
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF - EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array, because GifImageView is fed bytes. If the
            // asset can't be opened or read, the exception is swallowed and the view shows no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //FONDO
        ImageView image = findViewById(R.id.ejer22);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        //DETALLES EJERCICIO
        final String titulo_dos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving. Because isPaused is now true, onStop will not set
                // resumeOnStart, so after returning the countdown waits for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_dos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three flags hides the banner; an ad is requested only when all three are
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //TEXTO PRINCIPAL
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TEMPORIZADOR
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS helper is initialized here, before any initQueue call from the timer or the
        // buttons.
        ttsManager.init(this);
        long durationInMillis = duration * 1000;

        //INFO
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here. Closing it does not restart the countdown;
                // that needs continue.
                new DialogInfoSuperSet(Pause_22.this);
            }
        });

        //CONUTINUAR - TEMPORIZADOR
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at l = 9950 the label reads 9, and it reads 0
                    // during the final second.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 10 the divisor is 100, so progress goes from 100 at 10000 ms
                    // to 50 at 5000 ms and down toward 0. Resumed timers use the same divisor, so
                    // the bar keeps its scale.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                if (pitoEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // finishAffinity closes this activity and those directly below it in the task that
                // share its affinity, once the exercise screen has been started.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        //CERRAR
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown stays paused while
                // it is open and after it is dismissed.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Plain-text share through the system chooser. The timer was paused first and
                // stays paused after returning.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    // Speaks the resume cue only when "voz" is on, even when the resume comes from
                    // onStart.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer is cancelled first so that two timers never tick together. That
                // would otherwise happen if continue were tapped while the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // For example, a timer paused at 6400 ms resumes at 6400, the label reads 6, and
                // the bar shows 64.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, it plays the whistle only when "pito" is on and
                        // announces the exercise name only when "voz" is on, before opening it.
                        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                        if (pitoEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //PAUSA
        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any pending tick cancels the timer. The previous
                // exercise name is spoken and MainActivity21 opens.
                isPaused = true;
                isCanceled = true;
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity call used when the
                // timer ends.
                finish();
            }
        });

        //CONTINUAR
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to MainActivity22, the same target as
                // when the timer ends, but without the whistle.
                isPaused = true;
                isCanceled = true;
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first one, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its restart logic, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered for resume. A pause made by the
        // user or a cancel leaves resumeOnStart false. The timer is cancelled directly so that it
        // does not tick while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //------------------> BOTTOM
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID marked as a test device and loads it into the banner.
        // Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // ad loaded
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is paused, resumed and destroyed along
        // with it.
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

    //SALIR
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog from the constructor; callers don't keep the instance.
         * Because it is cancelable, back or an outside tap also dismisses it, and none of its
         * dismiss paths resume the countdown.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any pending tick cancel the timer. Only this screen is
                    // finished, and Clase10ActivityEntreno17 is opened in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
