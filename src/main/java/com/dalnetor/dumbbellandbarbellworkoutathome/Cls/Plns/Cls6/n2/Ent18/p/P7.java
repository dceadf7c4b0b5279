/*
 * Runs one timed exercise step. It shows the exercise name and an animated GIF loaded from assets,
 * counts down 40 seconds on a progress bar and a text view, then opens M7 and closes this activity
 * and those beneath it in the task. The pause, info, share, close and arrow controls stop the
 * countdown through a shared isPaused/isCanceled pair: the next tick sees a flag and cancels the
 * timer, and timeRemaining keeps the last recorded value. The continue button, and onStart after
 * an interruption, build a new timer from that value. Spoken cues and the whistle follow the
 * default preferences "voz" and "pito", and a bottom banner loads only when the monthly
 * subscription flag is absent.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "pito" whistle and "voz" speech switches, both true
     * when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor for the progress value, even when a
     * resumed timer runs.
     */
    private int duration;
    private TextView textView;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set by any control that interrupts the countdown; the next onTick then cancels the running
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (side arrows, exit from the dialog); like isPaused it
     * stops ticks, and onStop will not arm a resume while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts a new timer from it,
     * so the countdown picks up within one 100 ms tick of where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop interrupted, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags live in this named file, separate from the
        // default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //solo modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only sets isPaused; after it closes, the countdown stays stopped until
        // continuar is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detenr gif
                gifImageView.stopAnimation();

                //conteo
                isPaused = true;

                //Ventana popop
                new DialogInfoClases6Nivel2Entreno18(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset name read below; ejercicioVideo is only forwarded to DetailActCls.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //COLOR AL ICONO
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //IMAGEN CABECERA
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //STRINGS como final para enviar
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //BOTON INFO POPUP VIDEOS
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //desactivar gif
                gifImageView.stopAnimation();

                //conteo
                isPaused = true;

                // If this screen is stopped while the detail screen shows, onStop finds isPaused
                // already set and arms no resume, so on return the countdown waits for continuar.
                Intent detailActivity = new Intent(P7.this, DetailActCls.class);

                // enviar variales a otro activity
                detailActivity.putExtra("titulo", titu);
                detailActivity.putExtra("desc", des);
                detailActivity.putExtra("gif", g);
                detailActivity.putExtra("video", v);

                //enviar a otro activity
                startActivity(detailActivity);
            }
        });

        //COMPROBAR SUSCRIPCION SI NO QUITA LOS ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly flags
        // are read only inside that branch and only hide it again, so the monthly flag alone
        // decides between hiding and loading an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Init Ads
            setUpBottomBanner();
        }

        TextView texPau = (TextView) findViewById(R.id.textPausa);
        texPau.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string, so the value must stay a valid integer literal.
        String timerDuration = "40";
        duration = Integer.parseInt(timerDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so it drains from the opposite end as the value falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //CLASE VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, ticking every 100 ms.
        long totalDuration = duration * 1000;

        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through this check: once a flag is set, the next tick cancels
                // the timer and timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 400, so 40000 ms gives 100, 20000 ms gives 50,
                    // and the value falls toward 0.
                    int progressPerc = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPerc);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Speaks this step's exercise name as the countdown ends.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M7 does not return here; the side arrows use plain
                // finish instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(P7.this);
                //Detenr gif
                gifImageView.stopAnimation();

                //conteo
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //desactivar gif
                gifImageView.stopAnimation();

                //conteo
                isPaused = true;

                // Create and start the share intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks sn_weiter before resuming; this also happens when onStart resumes through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //INICIAR GIFF
                gifImageView.startAnimation();

                //CONTEO
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isCanceled = false;

                // A fresh timer starts from the last recorded remaining time, after the old one is
                // cancelled.
                long totalDuration = timeRemaining;

                // Stops a still running timer, e.g. continuar pressed without a pause, so two
                // timers never drive the display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by the
                // full duration, so resuming at 20000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(totalDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPerc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPerc);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first countdown, this end of a resumed countdown follows the
                        // "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DETENER GIF
                gifImageView.stopAnimation();

                // Only the flag is set; the timer cancels itself on its next tick, within 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON IZQUIERDA
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer on its next tick and keep onStop from arming a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, loaded from R.string.z11, before opening M6.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON DERECHA
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the countdown and opens M7 at once, without the whistle.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //MOSTRMAR GIFF
    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the screen, so the animation restarts; a countdown paused by
        // onStop resumes, one the user paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so the timer started in onCreate is left
        // alone.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the resume also speaks sn_weiter when
            // voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    //QUITAR GIFF
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user already
        // paused stays paused across stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        //Detenr gif
        gifImageView.stopAnimation();

        //conteo
        isPaused = true;
    }

    /**
     * Init bottom standard banner
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is released
        // along with the screen.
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

    //DIALOGO SA SALIR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation; creating the object is enough, no reference to
         * it is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable by back or an outside touch, which, like the close icon, dismisses and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //SALIR
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //conteo
                    isCanceled = true;

                    finish();
                    // finish only schedules the closing, so startActivity still runs from this
                    // activity and opens Clase6Nivel2Entreno18.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                }
            });

            //CONTINUAR
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the countdown restarts only through continuar.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
