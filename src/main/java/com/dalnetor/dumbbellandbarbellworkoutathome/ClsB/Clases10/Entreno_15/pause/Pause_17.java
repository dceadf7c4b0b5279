/*
 * Runs a 70-second rest countdown between two exercises, showing the next exercise's title and
 * looping GIF and opening MainActivity17 when time runs out. A CountDownTimer ticking every 100 ms
 * updates a seconds label and a progress bar and stores the remaining milliseconds in
 * timeRemaining. The isPaused and isCanceled flags, set by the pause, info, share, close and
 * navigation controls, make the running timer cancel itself on its next tick. Pressing continue
 * builds a fresh timer from timeRemaining, and onStop/onStart reuse that path to pause and resume
 * the countdown when the screen leaves and returns. A whistle and spoken cues follow the "pito"
 * and "voz" preferences, and subscription flags in a separate preference file decide whether the
 * bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the exercise that follows this rest; it is shown as the title, spoken when the
     * countdown ends and spoken by the right arrow.
     */
    String ejercicioName;
    /**
     * ejercicio0Name is the exercise before this rest and is only spoken by the left arrow; the
     * other three fields are forwarded to the detail screen.
     */
    String ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Rest length in seconds; it also scales the progress value so the bar runs from 100 down to 0
     * whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Shared with every timer's onTick: while either flag is true the current timer cancels itself
     * instead of updating the UI, and isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false, isCanceled = false;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Last remaining time seen by a tick, in milliseconds; continuing restarts the countdown from
     * this value, so it must keep its value while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a running countdown, so onStart resumes only what onStop
     * itself paused and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is private mode; this file holds the subscription flags, separate from the default
     * preferences used for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed and the
     * banner loads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    // LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Poner Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // RECIBIR INFO
        ejercicio0Name = getResources().getString(R.string.barra_m7_21);

        ejercicioName = getResources().getString(R.string.barra_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_18);
        ejercicioGif = "barra_m7_18.gif";
        ejercicioVideo = "HM6dOVRtag4";

        // TITULO
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // exception is dropped and the view stays without animation while the rest of the screen
        // still works.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // ICONO
        ImageView icono = (ImageView) findViewById(R.id.ejer17);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGE SUPERSET
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        // INFO EJERCICIO
        final String titulo = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen lets the current timer cancel
                // itself on its next tick, so the rest does not expire while the details are open.
                isPaused = true;

                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Si está comprado, ocultar anuncio. De lo contrario, cargar anuncio.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any stored monthly flag hides the banner; the yearly checks inside cannot change
            // that outcome, and the banner request is made only in the else branch.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 70, so the countdown lasts 70 seconds.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds times 1000 gives 70000 ms, the first timer's total.
        long durationTotal = duration * 1000;

        // INFO DE PAUSA
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object builds and shows itself in its constructor, so no reference
                // needs to be kept.
                DialogInfoSuperSet dialog02 = new DialogInfoSuperSet(Pause_17.this);
            }
        });

        // LLAMAR PAUSA
        countDownTimer = new CountDownTimer(durationTotal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here instead of in the button handlers means a pause takes effect at
                // the next 100 ms tick; timeRemaining keeps the last value written before that.
                if (isPaused || isCanceled ) {
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration times 10 to get a 0–100 value: with 70 seconds,
                    // 70000/700 gives 100 at the start and 35000/700 gives 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and voice play unless the user
                // turned them off.
                if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = ejercicioName;
                    ttsManager.initQueue(cont);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Closes every activity in this task below as well, so back from the exercise
                // screen does not return to this rest.
                finishAffinity();
            }
        }.start();

        // CERRAR
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only pauses; the countdown stays stopped until the user presses
                // continue, even if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before showing the system share chooser with a plain-text
                // store link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // CONTINUAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume only when voice cues are enabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is replaced, since the new timer's ticks will
                // overwrite timeRemaining.
                long durationR = timeRemaining;
                // Cancelling the previous timer first keeps two timers from both reaching onFinish
                // and opening the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationR, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz", true)) {
                            String cont = ejercicioName;
                            ttsManager.initQueue(cont);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // EXIT Ejercicio izquierda
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags lets the still-running timer cancel itself on its next tick
                // instead of finishing and opening MainActivity17 after this screen has been left.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String cont = ejercicio0Name;
                    ttsManager.initQueue(cont);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike onFinish, this closes only this activity, leaving earlier screens on the
                // back stack.
                finish();
            }
        });

        // EXIT Ejercicio derecha
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String cont = ejercicioName;
                    ttsManager.initQueue(cont);
                }

                // The right arrow skips the rest and goes straight to the exercise the countdown
                // would have opened.
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also speaks the continue cue when voice
            // is enabled and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resumption; a user
        // pause or an exit in progress stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation stops here. A running countdown is paused and cancelled above, so
        // onFinish cannot start the next screen in the background.
        gifImageView.stopAnimation();
    }

    // SI CLICKAMOS EL CANCELAR DEL TELEFONO
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Banner requests are built with the constant device id registered as a test device; the
        // listener callbacks are empty.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers calls before the banner view is looked up in onCreate.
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

    // ---------------------------------------------------------------------------------------------------------------------

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            // Built and shown entirely inside the constructor; callers only create the object.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // CONTROLES DEL CUADRO DE DIALOGO
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar dialogo
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // salir de la rutina
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled so the paused timer can never resume, then
                    // leaves for Clase10ActivityEntreno15.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                }
            });

            // continuar rutina
            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown starts again only through the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
