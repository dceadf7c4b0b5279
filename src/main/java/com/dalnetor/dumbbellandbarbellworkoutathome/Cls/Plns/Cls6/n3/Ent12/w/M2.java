/*
 * Runs one timed exercise step: it shows a looping GIF from the app assets, counts down 45 seconds
 * with a rotated progress bar and seconds label, and opens P3 when the count ends. The start,
 * continue and lifecycle paths all create a CountDownTimer whose ticks check the shared isPaused
 * and isCanceled flags and cancel themselves when either is set, so pausing means setting a flag
 * rather than calling cancel. timeRemaining carries the last ticked value from a paused timer to
 * the one that continue builds. Spoken cues go through TTSManager when the "voz" preference is on.
 * A bottom banner ad loads only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; its timer state lives in the fields below and is shared by the
 * click handlers and the lifecycle callbacks.
 */
public class M2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it stays 0 until the first tick runs and is the length
     * the continue button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it by clicking continue.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags are read from this named file, not
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing purchase flag counts as not
     * subscribed and the ad is shown.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isPurchase) {
        getPreferenceEditObject().putBoolean(value, isPurchase).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Info válida
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and pauses the count; the timer
                // cancels itself on its next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta

                DialogInfoClases6Nivel3Entreno12 dialogInfoClases = new DialogInfoClases6Nivel3Entreno12(M2.this);
            }
        });


        //Guardando en variables
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);
        int imageResourceId = R.drawable.clases_06;
        ImageView image = findViewById(R.id.image);
        image.setImageResource(imageResourceId);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            byte[] bytes;
            // The asset name matches ejercicioGif; if opening or reading fails, the IOException is
            // caught and the GIF view stays empty while the timer still runs.
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below read these values when it builds the
        // detail Intent.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView img2 = findViewById(R.id.ejer2);
        img2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id as
                // string extras under these four keys.
                Intent i = new Intent(M2.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Convierte la duración a un número entero
        duration = Integer.parseInt("45");

        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; otherwise setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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

        ImageView btnContinue = findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags before the new timer starts matters, because a tick that
                // still sees either flag set would cancel the timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda la cuenta desde el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for the saved timeRemaining; if continue is pressed
                // before any tick has stored a value, timeRemaining is 0, the timer finishes at
                // once and onCountdownFinish moves on to P3.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The self-cancel on a flag leaves timeRemaining at the previous tick's
                        // value, so up to one 100 ms interval can be lost on each pause.
                        if (isPaused || isCanceled) {
                            // Pausa la cuenta y termina el CountDownTimer
                            cancel();
                            return;
                        }
                        // Actualizar el TextView y la ProgressBar, y guardar el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // This uses the same progress scale as the first timer: remaining
                        // milliseconds divided by duration*10.
                        progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Iniciar la siguiente actividad
                        onCountdownFinish();
                    }
                }.start();


                // Si el sonido está habilitado, reproducir el texto convertido a voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The cue is queued after the timer starts, so speech and counting begin
                    // together; ttsManager has already been created further down in onCreate by
                    // the time any click can happen.
                    String sonenTotal = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonenTotal);
                }
            }
        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause stops the GIF and only raises the flag; the running timer sees it on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                // Reproducir el texto convertido a voz si el sonido está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    String sonenTotal = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonenTotal);
                }
                // Pausar la cuenta
                isPaused = true;
            }
        });

        //Btn Back
        ImageView btnBack = findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick before the activity
                // is replaced.
                isPaused = true;
                isCanceled = true; // Indicamos que se ha cancelado el temporizador
                // Si el sonido está habilitado, reproducir el texto convertido a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String Inten = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // The spoken text joins the R.string.pausa text with the current exercise
                    // name, since this button returns to P2.
                    ttsManager.initQueue(Inten + siguiente);
                }
                // Volver a la actividad anterior
                Intent intent = new Intent(M2.this, P2.class);
                // A zero transition animation and finish() replace this screen with the previous
                // one instead of stacking it.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // Finalizar la actividad actual
            }
        });

        //Btn Next
        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true; // Indicamos que se ha cancelado el temporizador
                // Si el sonido está habilitado, reproducir el texto convertido a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String Inten = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The spoken text joins R.string.pausa with the next exercise name, which
                    // matches the P3 screen opened below.
                    ttsManager.initQueue(Inten + siguiente);
                }
                // Pasar a la siguiente actividad
                Intent intent = new Intent(M2.this, P3.class);
                // Skipping ahead goes the same way as a finished countdown, but it plays no
                // whistle.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // Finalizar la actividad actual
            }
        });

        //Btn Close
        ImageView imgClose = findViewById(R.id.buttonClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor builds and shows the dialog itself, so the object is not
                // needed after this line.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The system chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // The TTS engine is set up before the first timer starts, so later cues can be queued.
        ttsManager.init(this);

        // Crear un CountDownTimer y actualizar el TextView y la ProgressBar
        long millisInFuture = duration * 1000;
        // With duration 45, millisInFuture is 45000 and the progress is 45000/450 = 100 at the
        // start; at 22500 ms left it is 50. The label shows whole seconds by integer division, so
        // 44999 ms shows 44.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Any path that sets isPaused or isCanceled ends this timer here; onFinish is a
                // separate callback and does not check these flags.
                if (isPaused || isCanceled) {
                    // Pausa la cuenta y termina el CountDownTimer
                    cancel();
                    return;
                }
                // Actualizar el TextView y la ProgressBar, y guardar el tiempo restante

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Iniciar la siguiente actividad
                onCountdownFinish();

            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground even while the count stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that this resume happens only once per stop and
        // start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is marked for resume; a timer the user paused
        // stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly is needed here because ticks can stop while the activity is
            // stopped, so the flag alone might not end the timer.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the activity; it opens the exit dialog and pauses the count
        // in the same way as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from onFinish of either timer. It zeroes the bar, plays a whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, then swaps to P3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both sound preferences default to true, so a missing key means the whistle and the voice
        // are on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Si el sonido está habilitado, reproducir el texto convertido a voz
        if (sharedPref.getBoolean("voz", true)) {
            String Inten = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(Inten + siguiente);
        }
        // The ordering of startActivity, overridePendingTransition(0, 0) and finish() swaps
        // screens without an animation and leaves this one off the back stack.
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        // Establecer la transición a la siguiente actividad
        overridePendingTransition(0, 0);
        // Finalizar la actividad actual
        finish();


    }

    private void setUpBottomBanner() {
        AdRequest adRequest;

        // The request marks the device whose id is DEVICE_ID as a test device before the banner
        // loads it.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events do nothing here.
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
        // The null checks cover the time before onCreate has assigned the banner.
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

    /**
     * An inner class, so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity directly.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            //Cria o fundo transparente
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key or a tap outside dismisses the dialog without any
            // handler, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Seta o layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Encontra as views by ID
            final ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Define as funções do botão
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps isPaused true, so the user must press continue to restart
                    // the count.
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the timer as canceled first keeps a pending tick from updating views
                    // while the task is torn down.
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it that share its
                    // affinity; the next line then opens Clase6Nivel3Entreno12 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continue in this dialog only closes it; as with the close icon, the count
                    // stays paused until the activity's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            //Exibe o Dialog
            dialog.show();
        }


    }
}
