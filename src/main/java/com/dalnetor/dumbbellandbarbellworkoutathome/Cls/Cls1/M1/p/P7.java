/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a progress bar and a text view, and then moves on to M7. The
 * countdown is a chain of CountDownTimer objects that share isPaused, isCanceled and
 * timeRemaining. Pause-type buttons only raise a flag, the running timer cancels itself on its
 * next tick, and the continue button builds a fresh timer from the last saved remaining time.
 * onStop and onStart reuse that path, so a countdown that was running when the screen was hidden
 * restarts when it returns. Voice and whistle cues follow the "voz" and "pito" default
 * preferences, and a bottom ad banner is shown unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags, read and written
     * through the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    // el timer
    private TextView t;
    private ProgressBar progressBar;
    /**
     * Set by every button that interrupts the countdown; onTick checks it and cancels its own
     * timer, so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen; like isPaused it makes the next tick cancel the
     * timer, and it stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a running tick; the continue button restarts the
     * countdown from this value, so at most one tick of time is lost per pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it, while a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor that scales milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_sku,false);
    }

    /**
     * commit writes synchronously, so a following read sees the new value; its boolean result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String item_sku, boolean value) {
        SharedPreferences.Editor pref = getPreferenceEditObject();
        pref.putBoolean(item_sku,value);
        pref.commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientacion vertical en dispositivos
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // layout de la actividad
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gifimageview
        gifImageView = findViewById(R.id.gifImageView);

        // carga el gif desde assets
        try {
            // Reads the whole asset into memory; if opening or reading fails the exception is
            // swallowed and the view stays without a GIF while the timer still runs.
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies captured by the info click listener and sent as extras to DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer cancels itself on its next tick.
                // Because isPaused is already true when the next screen hides this one, onStop
                // does not schedule an auto-resume and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent info = new Intent(P7.this, DetailActCls.class);
                info.putExtra("titulo", title);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif );
                info.putExtra("video", video );
                startActivity(info);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Si esta desactivado Adds Quitar los anuncios de la App
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Ads are loaded only when the monthly flag is false; when it is true the banner is
            // hidden and the nested biyearly and yearly checks keep it hidden either way.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String s = "40";

        // The length is fixed at 40 seconds, so timerDuration below is 40000 ms.
        duration = Integer.parseInt(s);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the filled part drains toward the opposite side as progress falls.
        progressBar.setRotation(180);
        t = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once and shared by every voice cue; each cue passes its text to initQueue.
        ttsManager.init(this);

        long timerDuration = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built and shown by DC1ActM1 with this activity as context; the
                // reference is not kept.
                DC1ActM1 dialog = new DC1ActM1(P7.this);
            }
        });

        // countdownTimer
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 39999 ms displays as 39.
                    t.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 to map milliseconds to 0-100: with 40 s, 40000/400 =
                    // 100 at start and 20000/400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // se establece el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer from inside its own tick, which is how the pause, back
                    // and forward flags actually stop it.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String sloc = ejercicioName;
                    ttsManager.initQueue(sloc);
                }
                progressBar.setProgress(0);

                // On completion goes to M7; finishAffinity finishes this activity and those below
                // it with the same affinity, so back does not return here.
                final Intent info = new Intent(P7.this, M7.class);
                startActivity(info);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; only the flag is set here, so the
                // timer stops on its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // reproducir
        final ImageView accion = (ImageView) findViewById(R.id.continuar);
        accion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Ignores presses while running, which keeps two timers from counting at once.
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String sloc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sloc);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken before the new timer exists; the old timer's ticks stopped updating
                // timeRemaining once isPaused was set.
                long remaining = timeRemaining;

                // countdownTimer
                if (countDownTimer != null) {
                    // Cancels the previous timer before replacing the only reference to it.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time; progress still divides by the full duration, so resuming at 12000 ms shows
                // 12000/400 = 30.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            t.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // se establece el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sloc = ejercicioName;
                            ttsManager.initQueue(sloc);
                        }

                        progressBar.setProgress(0);

                        final Intent info = new Intent(P7.this, M7.class);
                        startActivity(info);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String sloc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sloc);
                }
            }
        });

        // atras
        ImageView atras = (ImageView) this.findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes the pending tick cancel the timer
                // and keeps onStop from scheduling a resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the name held in ejercicio0Name before moving to M6.
                    String sloc = ejercicio0Name;
                    ttsManager.initQueue(sloc);
                }

                final Intent info = new Intent(P7.this, M6.class);
                startActivity(info);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // adelante
        ImageView adelante = (ImageView) this.findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancellation as the back button, then moves forward to M7 using plain
                // finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String sloc = ejercicioName;
                    ttsManager.initQueue(sloc);
                }

                final Intent info = new Intent(P7.this, M7.class);
                startActivity(info);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler; isPaused was set in onStop, so the handler
            // passes its early return and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted and marked for resume; a paused or
        // cancelled one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces default back navigation with the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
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


    // Called when leaving the activity
    @Override
    public void onPause() {

        super.onPause();
        // The null checks cover a layout without the banner view; each lifecycle step is forwarded
        // to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the close dialog entirely in its constructor; instances are not kept, and
     * its buttons act on this activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back just dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses; the countdown stays paused until the
                    // continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so the pending tick stops it and onStop does
                    // not schedule a resume, then leaves for C1ActM1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
