/*
 * Runs one timed exercise screen: it loads the exercise's text and GIF, counts down 35 seconds on
 * a label and a progress bar, and then moves on to P13. The buttons, lifecycle callbacks and the
 * close dialog all coordinate through the shared flags isPaused and isCanceled. Each running
 * CountDownTimer checks these flags on every 100 ms tick and cancels itself once either is set.
 * timeRemaining keeps the last ticked value so the continue button can start a new timer from that
 * point. A banner ad is shown unless a subscription flag in the private preference file says
 * otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when leaving for P13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every pause path and cleared only by the continue button; a running timer stops
     * itself on its next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, end routine) so no later tick updates views or
     * restarts anything.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button uses it as the
     * new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes just those
     * sessions and not ones the user paused.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; used both to start the timer and as the divisor for the progress
     * percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own file PREF_FILE opened with mode 0 (private), separate
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag counts as unsubscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Abrir info de la clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M12.this);
            }
        });

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z95);

        // Set imagen
        ImageView Imagen = (ImageView) findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_06);

        // Set Titulo
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        // Get the ImageView by ID
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory before it is handed to the view; if the
            // asset cannot be opened, the view stays empty and no animation starts.
            byte[] bytesImg = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytesImg);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Titulo, Desc, Gif y Video para la pantalla de detalle
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoUrl = ejercicioVideo;

        // Set tool
        ImageView Tool = (ImageView) findViewById(R.id.ejer12);
        Tool.setImageResource(R.drawable.ic_tool_8);

        // Texto Info
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen also pauses the exercise; the timer cancels on its next tick
        // and resumes only through the continue button or onStart.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoUrl);
                startActivity(intent);
            }
        });

        // Shared Pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion ejercicio
        duration = Integer.parseInt("35");

        //Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Anuncios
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

        // Botón continuar empezar el temporizador
        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        // Continue starts a fresh timer from timeRemaining rather than resuming the old one, since
        // a cancelled CountDownTimer cannot be restarted.
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // CountDownTimer en la pausa y en el reanudar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The percent runs from 100 down to 0: with duration 35 the divisor is
                            // 350, so 35000 ms left gives 100 and 17500 ms gives 50.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            // Only unpaused ticks record the remaining time, so a pause freezes
                            // timeRemaining at the last shown value.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not cancel the timer directly; the cancel happens here
                            // on the first tick after the flag is set, at most about 100 ms later.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s1);
                }
            }
        });

        // Botón pause para el temporizador
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the timer object is cancelled by its own
        // next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s1);
                }
                isPaused = true;
            }
        });

        // Botón atrás cancelar cuenta atrás y cambiar de ejercicio
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the running timer before this activity finishes; the spoken
        // text is the pausa string joined to the current exercise name.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1= getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    String textToSay = s1 + s2;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón siguiente cancelar cuenta atrás y cambiar de ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Works like the left button but speaks the next exercise name and opens P13, as the
        // timer's natural finish does.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1= getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    String textToSay = s1 + s2;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Abrir dialog cerrar rutina
        ImageView buttonCancelarRutina2 = (ImageView) findViewById(R.id.buttonClose);
        // The dialog builds and shows itself in its constructor, so creating it is enough; the
        // exercise stays paused until the user presses continue.
        buttonCancelarRutina2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the exercise like the other screen-leaving buttons, then offers the app's
        // store link as plain text through the system chooser.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // share option
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // =====================================================================================
        // =====================================================================================
        // Temporizador ejercicio
        // =====================================================================================
        // =====================================================================================

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side while the
        // percentage falls from 100 to 0.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // Texto a voz
        ttsManager = new TTSManager();
        // The TTS manager is created before the first timer starts, and the button listeners above
        // only use it when clicked later.
        ttsManager.init(M12.this);

        // CountDownTimer al empezar el ejercicio, 1000 = 1seg
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The GIF restarts on every return to the foreground, even when the exercise itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's listener, so the timer restarts from
            // timeRemaining and the continue cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running exercise is paused and marked for resume; an exercise already paused or
        // cancelled keeps its state across stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without seeing a pause or cancel flag on any tick.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small non-zero value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // Sonido de fin
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Texto a voz
        if (sharedPref.getBoolean("voz", true)) {
            String s1= getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            String textToSay = s1 + s2;
            ttsManager.initQueue(textToSay);
        }

        // Starting P13 with no transition and finishing this activity keeps it out of the back
        // stack.
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks the listed device so it receives test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events cause no change on this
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

    // Dialog para cerrar la rutina (botón atrás y botón cerrar)
    private class DialogCerrarRutina {

        /**
         * The outer class's flags are changed directly, so the dialog must be created from an M12
         * instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a touch outside or the back key dismiss it, with the same effect as
            // the close and continue buttons: the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Cerrar ventana
            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // Terminar plan
            Button buttonTerminar = (Button) dialog.findViewById(R.id.buttonSalir);

            // Seguir en el plan
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonTerminar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled makes any timer still alive cancel on its next tick
                    // instead of firing onCountdownFinish after the task is closed.
                    isCanceled = true;
                    // finishAffinity closes every activity in this task, and the routine screen
                    // Clase6Nivel3Entreno22 is then started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's: paused here in onPause, resumed in
        // onResume, and released in onDestroy.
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
