/*
 * Shows a ten-second get-ready countdown before one exercise of a giant set, with its gif, title
 * and an ad banner, then opens the exercise screen. A CountDownTimer ticking every 100 ms drives
 * the timer text and progress bar. The pause, info, share, close and back actions only set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick when it sees them.
 * Continue builds a fresh timer from timeRemaining, the value the last tick stored, and onStop and
 * onStart use resumeOnStart to stop and resume a running countdown while the screen is out of
 * view. At zero the screen plays the whistle and speaks the exercise name if enabled, then starts
 * MainActivity9 and calls finishAffinity; the arrow buttons jump straight to MainActivity8 or
 * MainActivity9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Read only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default app preferences; the keys "pito" (whistle) and "voz" (voice) are read with a default
     * of true, so both sounds play unless switched off.
     */
    private SharedPreferences sharedPref;
    /**
     * Filled with fixed resources in onCreate; ejercicioName is the title, is passed to the detail
     * screen and is spoken at the end, while ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Countdown length in seconds, set to 10; it scales both the timer length (times 1000) and the
     * progress divisor (times 10).
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    // Boton atras
    @Override
    public void onBackPressed() {

        // super is not called, so Back never leaves the screen directly: it shows the exit dialog
        // and pauses. Dismissing the dialog leaves the countdown stopped until Continue is
        // pressed.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it like the close icon, with the timer
            // still paused.
            dialog.setCancelable(true);

            // Transparent window background so only the shape drawn by the layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // salir rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so the running countdown cancels itself on its next
                    // tick rather than going on to onFinish.
                    isCanceled = true;
                    Pause_9.this.finish();
                    Pause_9.this.startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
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

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised in onCreate before the timer starts, so it is ready when onFinish or
     * a button speaks.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;

    // SharedPreferences donde guardaremos la compra de las subscripciones
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the file is PREF_FILE, which is separate from the default
        // preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // SharedPreferences - obtener datos de item subscribe comprado
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        // A missing key reads as false, so a subscription counts only if it was stored as true.
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    // SharedPreferences - salvar datos
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        // commit() writes synchronously and blocks until the value is saved.
        getPreferenceEditObject().putBoolean(subscribeItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m6_7);
        
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // CAMBIO DE GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is ignored and the gif stays empty, while
        // the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioVar = (ImageView) findViewById(R.id.ejer9);
        ejercicioVar.setImageResource(R.drawable.ic_ejercicios);
        ejercicioVar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // CAMBIO DE IMAGEN
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_07);

        // INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout laytInfo = (LinearLayout) findViewById(R.id.info);
        laytInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // detener gif al abrir activity de detalle
                gifImageView.stopAnimation();
                // pause activity
                isPaused = true;

                // The detail screen receives the title, description, gif asset name and video id
                // under the keys titulo, desc, gif and video.
                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Remover anuncios si usuario pago por subscripcion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner, and no ad is requested;
            // the banner is loaded only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Si no se ha comprado anuncios configura bottom banner
            setUpBottomBanner();
        }

        TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always parses to 10, so the timer runs for 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened; with duration 10 this gives 10000.
        long realDurationCount = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Info giant set
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // detener gif
                gifImageView.stopAnimation();
                // pause activity
                isPaused = true;

                // Opening the info dialog pauses the countdown; it only restarts through Continue.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_9.this);
            }
        });


        // Timer
        countDownTimer = new CountDownTimer(realDurationCount, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through the flags. The timer cancels itself on its next tick,
                // within 100 ms. onFinish is not reached after cancel(), so the next screen only
                // opens when time runs out.
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // Integer division truncates, so 4500 ms left shows "4".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 100, so the value is the percentage left:
                    // 10000 ms gives 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so a later Continue restarts from the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // The whistle is on unless "pito" was saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_9.this, MainActivity9 .class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it with the same affinity, so Back from
                // MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();

        // boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Behaves like the Back button: it shows the exit dialog and pauses.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mostrar dialogo cuando se pulsa
                new DialogCerrarRutina(Pause_9.this);

                // al cerrar rutina matar gif
                gifImageView.stopAnimation();
                // pause activity
                isPaused = true;

            }
        });

        // boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // al shareApp gif se para
                gifImageView.stopAnimation();
                // pause activity
                isPaused = true;

                // Sends fixed plain text through the system chooser; isPaused is already true, so
                // onStop does not arm resumeOnStart and the countdown stays stopped on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also runs when onStart calls performClick, so an automatic resume speaks
                // sn_weiter too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources()
                            .getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isPaused = false;
                isCanceled = false;

                long realDurationCount = timeRemaining;
                // Cancels any earlier timer so that only one timer updates the views and can reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs only for the time left, but progress still divides by duration × 10, so the
                // bar continues where it stopped: 6300 ms left gives 63.
                countDownTimer = new CountDownTimer(realDurationCount, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // cancel() is not called here; the running timer stops itself on its next tick, within 100
        // ms.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {

                    String speakString = getResources()
                            .getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        // ejercicio anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // detener temporizador
                isPaused = true;
                // isCanceled together with isPaused makes the timer cancel itself before this
                // screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name; // ejercicio anterior
                    ttsManager.initQueue(speakString);
                }
                // Uses finish() rather than finishAffinity(), so activities below this one stay on
                // the back stack.
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // detener temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName; // ejercicio actual
                    ttsManager.initQueue(speakString);
                }
                // Skips the rest of the countdown and opens the same screen that onFinish opens,
                // but without the whistle.
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted whenever the screen becomes visible. A countdown paused by onStop
        // resumes here, but after returning from the detail screen the animation runs while the
        // countdown stays stopped until Continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs Continue's listener, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Remembers only a countdown that is running; one paused by the user or cancelled stays
        // that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the flag check on the next tick.
            countDownTimer.cancel();
        }
        // detener gif; se reanuda en onStart
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {
        // Solicita AdRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Resume de adview cuando se vuelve a enfocar activity
        if (mBottomBanner != null) {
            // Forwards the resume to the banner, even when it was hidden for a subscriber.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausa adview cuando se desenfoca activity
        if (mBottomBanner != null) {
            // Forwards the pause to the banner so it stops work while the activity is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destruye adview antes de destruir activity
        if (mBottomBanner != null) {
            // Releases the banner after the activity's own teardown.
            mBottomBanner.destroy();
        }
    }

    /**
     * Name of the private preferences file from which getPreferenceObject reads the subscription
     * flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
}
