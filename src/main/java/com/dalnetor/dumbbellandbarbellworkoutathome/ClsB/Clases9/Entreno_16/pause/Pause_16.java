/*
 * Runs a 60-second rest countdown before one exercise, with the exercise name, an animated GIF
 * read from the app's assets and a banner ad unless a subscription flag is stored. A
 * CountDownTimer ticking every 100 ms updates the seconds text and a progress bar and records the
 * last tick in timeRemaining. The buttons, the back key and onStop pause it by setting the shared
 * isPaused and isCanceled flags, so the running timer cancels itself on its next tick, and the
 * continuar button resumes it by starting a new timer from timeRemaining. When a timer finishes it
 * may whistle and speak the exercise name, depending on the "pito" and "voz" preferences, then
 * opens MainActivity16. The left and right buttons leave early for MainActivity15 or
 * MainActivity16, and the close dialog can return to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, also used as the divisor that turns remaining
     * milliseconds into the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in the PREF_FILE store, which is separate from the default
     * preferences in sharedPref that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so without a saved subscription the banner is
     * set up.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit writes the value synchronously and blocks until it is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public final static String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close, back and the navigation buttons, and cleared only by
     * continuar. While it is true, ticks stop updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continuar restarts the timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_3);

        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // An IOException from opening or reading the asset is caught and ignored, so the
            // screen still opens.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies that the anonymous click listener below can capture.
        final String titulo0=ejercicioName;
        final String desc0=ejercicioDesc;
        final String gif0=ejercicioGif;
        final String video0=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo",titulo0);
                intent.putExtra("desc",desc0);
                intent.putExtra("gif",gif0);
                intent.putExtra("video",video0); startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is false, the banner is loaded whatever the
        // biyearly and yearly flags hold, and if it is true, the banner is hidden.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // Creo texto PREPARATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "60";
        // The rest period is fixed at 60 seconds.
        duration =  Integer.parseInt(tiempo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Se inicializa el manejador de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Creamos un timer.
        int second = 1000;
        // 60 seconds times 1000 gives a 60000 ms timer.
        final long duracionInStart = duration * second;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_16.this);
            }
        });

        countDownTimer = new CountDownTimer(duracionInStart,100) {
            @Override
            public void onTick(long l) {
                // Pausing works through these flags. The running timer cancels itself on its next
                // tick, up to 100 ms later, and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows "59" and the last 999 ms show
                    // "0".
                    textView.setText("" + l / 1000);

                    // With duration 60 this is l / 600: 60000 ms gives 100, 30000 ms gives 50, and
                    // below 600 ms it gives 0.
                    int laCuenta = (int) (l / (duration * 10));

                    progressBar.setProgress(laCuenta);

                    // Actualiza el tiempo restante
                    timeRemaining = l;
                } else {
                    // Se detiene el temporizador si se presiona el botón "Pause"
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and voice play until they are
                // stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    // Announces the upcoming exercise, the same one whose screen opens next.
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from the next screen does not return here. The left
                // and right buttons only call finish().
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once. Its Continuar button only dismisses
                // it, so the countdown stays paused until the continuar button is pressed.
                Pause_16.DialogCerrarRutina rutina = new Pause_16.DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Setting isPaused first stops the countdown while the share chooser is open.
                // onStop then sees the flag and does not arrange an automatic resume.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last remembered tick, after cancelling the
                // earlier one. timeRemaining starts at 0 and is only updated by ticks.
                long isInStart = timeRemaining;
                // This restarted timer repeats the first one's tick logic. Its finish follows the
                // "pito" and "voz" settings, like the first one's.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing at 42300 ms left starts a new 42300 ms timer, and the
                // progress bar continues from 70.
                countDownTimer = new CountDownTimer(isInStart,100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + l / 1000);

                            int laCuenta = (int) (l / (duration * 10));

                            progressBar.setProgress(laCuenta);

                            // Actualiza el tiempo restante
                            timeRemaining = l;
                        } else {
                            // Se detiene el temporizador si se presiona el botón "Pause"
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        Pause_16.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer stops itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from arranging a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, matching the MainActivity15 screen that
                    // opens next.
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown onStop paused. If isPaused was set
        // before leaving, the countdown stays stopped.
        gifImageView.startAnimation();
        // True only when onStop interrupted a countdown that was running, so a countdown the user
        // paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which may speak the resume phrase, restarts the
            // animation and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. It is cancelled directly rather than through
        // the next tick, and resumeOnStart remembers to restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown in the same way
        // as the close button.
        Pause_16.DialogCerrarRutina rutina = new Pause_16.DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with Back or by tapping outside it leaves the flags unchanged,
            // so the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finish() so that onStop does not arrange a resume for a screen
                    // that is closing.
                    isCanceled = true;
                    finish();
                    // Opens the routine overview for this workout after this screen finishes.
                    Intent volver = new Intent(getApplicationContext(), Clase9ActivityEntreno16.class);
                    startActivity(volver);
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
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Only the ad is paused here. The countdown keeps running until onStop or a button sets
     * isPaused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
