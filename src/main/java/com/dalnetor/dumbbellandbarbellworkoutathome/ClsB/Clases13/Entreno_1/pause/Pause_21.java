/*
 * Runs a 10-second countdown before an exercise, showing that exercise's title, animated GIF and a
 * link to its details, and opens MainActivity21 when the time runs out. A CountDownTimer drives
 * the seconds label and the progress bar. The pause, info, share, close, back and arrow actions
 * never touch the timer directly; they set the shared isPaused and isCanceled flags. timeRemaining
 * lets the play button build a new timer for only the time still left. onStop and onStart use
 * resumeOnStart to hold a running countdown while the screen is hidden and restart it afterwards.
 * Subscription flags in a private preferences file decide whether an ad banner loads, and the
 * default preferences switch the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Title, description, asset file name and video id of the exercise shown here, set in
     * onCreate; the title is also spoken when the countdown ends or the user skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Countdown length in seconds. The progress divisor duration * 10 turns milliseconds left into
     * a bar value, e.g. 6,500 ms / 100 = 65.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that should stop the clock, and cleared only by the play button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused it stops the timer at
     * its next tick, and only the play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; it stays 0 until the first tick records a
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running countdown, so that onStart restarts it. A
     * countdown the user had already paused is left paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for an id that was never stored, so a user with no saved purchase gets the
        // ad banner.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, and its success result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Name of the exercise before this one, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;

    //-------------------------------------------ONCREATE----------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //---------------------------------------------------GIF--------------------------------------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened or
            // read, the exception is swallowed and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ej0 = findViewById(R.id.ejer21);
        ej0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red resource and keeps its shape.
        ej0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies captured by the info listener below and sent as extras to DetailActCls.
        final String final_titulo_ejercicio = ejercicioName;
        final String final_desc_ejercicio = ejercicioDesc;
        final String final_gif_ejercicio = ejercicioGif;
        final String final_video_ejercicio = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag is set before leaving for the detail screen, so onStop finds isPaused
                // already true and does not set resumeOnStart. After the user returns, the
                // countdown stays stopped until play is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", final_titulo_ejercicio);
                intent.putExtra("desc", final_desc_ejercicio);
                intent.putExtra("gif", final_gif_ejercicio);
                intent.putExtra("video", final_video_ejercicio);
                startActivity(intent);
            }
        });

        //---------------------------------------------Anuncio---------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also removes the banner's space from the layout, and no ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //-----------------------------------------------PAUSE-------------------------------------------------------------------

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields a fixed 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //----------------------------------------SONIDO/VOZ----------------------------------------------------------------------
        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can queue speech through it.
        ttsManager.init(this);

        // 10 s × 1000 = 10,000 ms for the first timer.
        long millisInFuture = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is the only step here. The countdown stays stopped
                // after it until play is pressed.
                DialogInfoGiantSet infoGiantSet = new DialogInfoGiantSet(Pause_21.this);
            }
        });

        //------------------------------------------------CLOCK_PAUSE------------------------------------------------------

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and exit buttons never cancel this timer directly. They only set the
                // flags, and the timer sees them at its next 100 ms tick and calls cancel() itself.
                // timeRemaining keeps the last value shown, and the play button resumes from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,350 ms left gives progress 73, and
                    // the label above shows 7 from integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //--------------------Sonido_Final_Timer----------------------------------------------
                boolean chk_sound = sharedPref.getBoolean("pito", true);
                if (chk_sound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //------------------Voz_Final_Timer-----------------------------------------------------
                boolean chk_voz = sharedPref.getBoolean("voz", true);
                if (chk_voz) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                //-------------------------FIN_Timer----------------------------------------------------
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so MainActivity21 opens with those cleared.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog also shows it. isPaused is set afterwards, and the clock
                // halts at the timer's next tick.
                Pause_21.DialogCerrarRutina dialogo2 = new Pause_21.DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown is paused so it cannot run out while the share chooser is open.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------------------Voz_CONTINUAR-----------------------------------------------------
                boolean chk_voz2 = sharedPref.getBoolean("voz", true);
                if (chk_voz2) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only the time left, e.g. 4,300 ms. The progress divisor
                // still uses the full duration, so the bar resumes at 43 rather than refilling.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so it cannot keep ticking against the
                    // shared fields now that both flags are clear.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be copied to
                // the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        //------------------Voz_Final_Timer-----------------------------------------------------
                        boolean chk_sound = sharedPref.getBoolean("pito", true);
                        if (chk_sound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set. The running timer notices it at its next tick and cancels
                // itself, keeping the last timeRemaining for the play button.
                isPaused = true;
                //------------------Voz_PAUSA-----------------------------------------------------
                boolean chk_voz2 = sharedPref.getBoolean("voz", true);
                if (chk_voz2) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        //..................................Paso Anterior----------------------------------------------------------------------------------

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the timer of this finishing screen cancels
                // instead of reaching onFinish and opening MainActivity21 on top of the previous
                // exercise.
                isCanceled = true;
                //------------------Voz_SalirTimer-----------------------------------------------------
                boolean chk_voz = sharedPref.getBoolean("voz", true);
                if (chk_voz) {
                    // Speaks the previous exercise's name, to match the screen being opened.
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                //------------------Abrir_Clase_Anterior_CIRCUITO----------------------------------------------

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() here closes only this screen, unlike the finishAffinity call in
                // onFinish.
                finish();

            }
        });

        //..................................Prox PASO------------------------------------------------------------------------------------------
        ImageView buttonRigth = findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. It reaches the same screen and speaks the same
                // name as onFinish, but without the whistle.
                isPaused = true;
                isCanceled = true;
                //------------------Voz_SalirTimer-----------------------------------------------------
                boolean chk_voz = sharedPref.getBoolean("voz", true);
                if (chk_voz) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                //------------------Abrir_Siguiente_Clase_CIRCUITO----------------------------------------------

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate, even when
        // the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the play button's listener, so resuming also speaks the resume
            // message and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume. If the user had paused it or
        // is leaving, resumeOnStart stays false. Cancelling here stops the timer at once rather
        // than at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the clock.
        Pause_21.DialogCerrarRutina dialogo2 = new Pause_21.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Pause_21.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad does not change this
        // screen.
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
        // The null checks cover a layout without the banner. When a subscription hides the banner,
        // it is still resumed, paused and destroyed here.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit dialog in its constructor. As an inner class it sets isCanceled
     * and calls finish and startActivity on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogo2 = new Dialog(context);
            dialogo2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon.
            dialogo2.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogo2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogo2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialogo2 = dialogo2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo2.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the countdown remains stopped until play is
            // pressed.
            cerrarDialogo2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned, then finishes this screen and opens
                    // Clase13ActivityEntreno1 through the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });

            // Continuing only closes the dialog; it does not restart the countdown.
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo2.dismiss();
                }
            });
            dialogo2.show();
        }
    }
}
