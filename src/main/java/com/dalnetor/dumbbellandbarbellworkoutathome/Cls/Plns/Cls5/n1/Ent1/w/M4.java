/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 35 seconds with a text readout and a progress bar, then opens P5. The countdown
 * is steered by shared flags. Pause, navigation and close actions set isPaused or isCanceled, and
 * the running timer cancels itself on its next tick. timeRemaining keeps the last ticked value so
 * the continue icon can build a new timer from that point. Voice cues go through TTSManager when
 * the "voz" preference is on, and a whistle plays when "pito" is on. A bottom banner ad loads
 * unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate. ejercicioNext is the name spoken when moving on to
     * the following step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads isPaused and isCanceled. If either is true, the running timer cancels
     * itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue icon restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so that onStart resumes it once the screen
     * is visible again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It also sets the divisor that turns milliseconds into a 0 to 100
     * progress value.
     */
    private int duration;


    /**
     * Subscription flags live in the PREF_FILE store, which is separate from the default
     * preferences that hold the voice and whistle settings. Mode 0 equals Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // return value (Default is false)
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // save input value to global preference
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoClses = findViewById(R.id.buttonInfoClases);
        InfoClses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick while the info dialog is constructed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno1 dialog = new DialogInfoClases5Nivel1Entreno1(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The GIF is read from the assets folder by this file name, not from drawable resources.
        ejercicioGif = "z01.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView NameEjer = findViewById(R.id.titulo);
        NameEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before being handed to the view. An
        // IOException is swallowed, so the view stays empty and the rest of the screen still
        // works.
        try {
            // Carga el contenido del archivo GIF desde los recursos
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convierte el contenido del archivo a una matriz de bytes
            byte[] gifBytes = IOUtils.toByteArray((inputStream));
            // Establece los datos del GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            // Inicia la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Captura cualquier excepción que ocurra al cargar el GIF
        }

        // Desc Ejercicio
        String title = ejercicioName;
        // These are copied into locals so the anonymous click listener below can capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView info = findViewById(R.id.ejer4);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Preferencias de voz y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so one exercise lasts 35 seconds.
        duration = Integer.parseInt("35");
        // Banner Principal
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden. Missing keys
        // read as false, so with no subscription stored an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Elemento mensual, semestral o anual activo ---- se Quitan los ANUNCIOS AdRequest
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner(); // Se Carga los ANUNCIOS AdRequest
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Definir una variable para almacenar el progreso restante del temporizador.
                long progreso_Tiempo = timeRemaining;

                // The earlier timer must be cancelled here. isPaused has just been set back to
                // false, so the old timer would otherwise keep ticking alongside the new one, and
                // both would call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(progreso_Tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if timer is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel timer if paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds to percent. With duration 35 the divisor
                            // is 350: 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar timeRemaining cada vez que se llama a esta función.
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // A missing "voz" key counts as enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Space);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the GifImageView animation
                gifImageView.stopAnimation();
                // The timer object is kept. isPaused makes it cancel on its next tick, and
                // timeRemaining keeps the value to resume from.
                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Space);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before leaving. It then goes back to
                // P4 without a transition animation, and finish removes this step from the back
                // stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.pausa);
                    String was_next =  ejercicioName;
                    ttsManager.initQueue(Space+was_next);
                }
                Intent intent = new Intent(M4.this, P4.class);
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
                // Speaks the pausa string followed by the next exercise name, the same cue as when
                // the countdown ends.
                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.pausa);
                    String was_next =  ejercicioNext;
                    ttsManager.initQueue(Space+was_next);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView exitbutton = findViewById(R.id.buttonClose);
        exitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation through the dialog. The GIF and timer stay paused
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir en Redes Sociales
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser, with the GIF and timer
                // paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // progressBar rotado
        progressBar = findViewById(R.id.progressBar);
        //objeto para rotar ProgressBar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached. The listeners only use it
        // when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first run uses the full length: 35 * 1000 = 35000 ms. It is computed as an int, then
        // widened to long.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if timer is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Cancel timer if paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar timeRemaining cada vez que se llama a esta función.
                    timeRemaining  = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
        // onStart also runs right after onCreate. resumeOnStart is false then, so only the
        // animation starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue logic. It rebuilds the timer from timeRemaining and
            // speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is flagged for resume. One the user paused or cancelled
        // stays that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the animation when the activity is not visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity. Only the dialog's exit button
        // leaves this step.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuando se termina el tiempo
    private void onCountdownFinish() {
        // Empties the bar explicitly, because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Space = getResources().getString(R.string.pausa);
            String was_next =  ejercicioNext;
            ttsManager.initQueue(Space+was_next);
        }
        // The natural end of the countdown goes to P5, the same screen as the right arrow.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like buttonCerrar does, leaving
            // the timer paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel all timers when showing a new activity
                    isCanceled = true;

                    // Create a new activity and finish the current activity
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown only resumes when the
                    // continue icon on the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Builds an ad request that registers DEVICE_ID as a test device. The listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards lifecycle events to the AdView. For subscribers the banner is hidden and loadAd
        // is never called, but it still receives these calls.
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
        // Releases the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
