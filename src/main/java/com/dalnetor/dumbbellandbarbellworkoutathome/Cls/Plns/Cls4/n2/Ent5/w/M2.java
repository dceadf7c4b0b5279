/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's name and looping
 * GIF, counts down 45 seconds with a text readout and a progress bar, and then moves on to the P3
 * screen. The isPaused, isCanceled and timeRemaining fields are shared by the button handlers, the
 * timers and the lifecycle callbacks. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick. Continuing starts a new timer from timeRemaining. onStop and onStart
 * use resumeOnStart to pause the timer while the screen is hidden and restart it afterwards.
 * Spoken cues and a whistle follow the "voz" and "pito" preferences, and a bottom ad banner
 * appears only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Names the preference file that holds the subscription flags, which is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Each timer tick checks isPaused and isCanceled, so setting either one stops the countdown
     * within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick, and the continue button restarts the timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so that onStart restarts only a countdown the
     * user had not stopped.
     */
    private boolean resumeOnStart = false;
    /**
     * Stored in seconds, and used by the tick handlers as the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this and the editor helper open the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO APP
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops and isPaused lets the running timer cancel itself while the info
                // dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno5 dialogClose = new DialogInfoClases4Nivel2Entreno5(M2.this);

            }
        });

// Pasar valores ENTRENO 5 NIVEL 2 DEPENDIENDO DEL NUMERO DEL EJERCICIO

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read from the app's assets further down and passed to the detail
        // screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Spoken when this screen moves on to the next exercise.
        ejercicioNext = getResources().getString(R.string.z78);
        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_04);
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);

        // If opening or reading the asset throws IOException, the view keeps no GIF and setup
        // carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

// INFO EJERCICIO
        final String title = ejercicioName;
        // These final copies let the click listener below pass the exercise details as extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mensajeTextView = findViewById(R.id.info);
        mensajeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M2.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The default preferences hold the "voz" and "pito" switches, and both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The value is in seconds; the first timer multiplies it by 1000 to get 45000 ms.
        String mTime = "45"; //SEGUNDOS
        duration = Integer.parseInt(mTime);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags being true hides the banner, and
        // setUpBottomBanner loads an ad only otherwise.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
// BUTTONS COUNTDOWN TIMER
        ImageView mbutton1 = findViewById(R.id.continuar);
        // Resumes after a pause, and onStart also triggers this through performClick.
        mbutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local shadows the field, so the tick handler uses M2.this.duration to reach
                // the seconds value.
                long duration = timeRemaining;

                // Reanudar el temporizador desde la posición actual
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by seconds times 10 gives a percentage: with 45
                            // s the divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (M2.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so a later pause leaves the last value here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken only when "voz" is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView mbutton2 = findViewById(R.id.pausa);
        // Sets only the flag and never calls cancel directly, so the timer stops at its next tick
        // and timeRemaining keeps the last tick's value.
        mbutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                // Cambiar el estado a "isPaused" cuando se presiona el botón "Pausar"
                isPaused = true;
            }
        });
// BUTTONS SIGUIENTE ---------------------------------------------------------
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer, and isCanceled also makes onStop skip
                // setting resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioName;
                    ttsManager.initQueue(mensaje1 + mensaje2);
                }

                // Moves back to P2 with no transition animation, and finish() takes this screen
                // off the back stack.
                Intent irP2 = new Intent(M2.this, P2.class);
                startActivity(irP2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the left button, but it announces ejercicioNext and opens P3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioNext;
                    ttsManager.initQueue(mensaje1 + mensaje2);
                }

                Intent irP3 = new Intent(M2.this, P3.class);
                startActivity(irP3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SHARE --- CERRAR RUTINA

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the timer pauses meanwhile.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser after pausing the
                // timer.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
// TIMER
        // PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar fill from the opposite side, so the filled part shrinks
        // toward that side as time runs down.
        progressBar.setRotation(180); // Rotar la barra de progreso 180 grados
        // Obtener referencia al TextView
        textView = findViewById(R.id.timer);
        // Text TO SPEACH
        ttsManager = new TTSManager();
        // Set up before the first timer starts, because the button handlers and onCountdownFinish
        // queue speech through it.
        ttsManager.init(M2.this);

        // Iniciar temporizador con el primer valor
        long duration = Integer.parseInt(mTime) * 1000;
        // The first run covers the full 45000 ms and ticks every 100 ms, with the same logic as
        // the continue button's timer.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (M2.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF on every start, including the first one after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; a timer already paused or cancelled by the user
        // stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back opens the close dialog and pauses the timer
        // instead of leaving the screen.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a dialog in its constructor, and none of its state is kept after that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button rutina = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer, finishAffinity closes this task's activities,
                    // and then the C4N2E5 screen is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                }
            });
            rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Runs when either timer completes: it clears the bar, plays the whistle and speaks the next
     * exercise depending on preferences, then replaces this screen with P3.
     */
    private void onCountdownFinish() {
        // Reset explicitly, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        // Reproducir sonido de pito
        boolean playWhistle = sharedPref.getBoolean("pito", true);
        if (playWhistle) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Hablar nuevo ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje1 = getResources().getString(R.string.pausa);
            String mensaje2 = ejercicioNext;
            ttsManager.initQueue(mensaje1 + mensaje2);
        }
        // Iniciar la actividad P3
        Intent irP3 = new Intent(M2.this, P3.class);
        startActivity(irP3);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Every request adds DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing ads change nothing here.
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
        // Passes the lifecycle on to the banner; the null checks guard the case where onCreate did
        // not set it.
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
