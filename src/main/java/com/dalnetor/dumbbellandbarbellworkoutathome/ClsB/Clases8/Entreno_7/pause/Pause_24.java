/*
 * Shows a ten-second rest screen before the next exercise of a giant set. It loads that exercise's
 * title, GIF and description, then runs a countdown that drives a seconds label and a progress
 * bar. At zero it can whistle and speak the exercise name, then opens MainActivity24 and clears
 * the task's earlier activities. Pausing works through flags: handlers set isPaused or isCanceled,
 * and the running timer's next tick cancels that timer while timeRemaining keeps its last value.
 * The continue button builds a fresh timer from timeRemaining, and onStop and onStart reuse that
 * button to suspend and resume a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Default preferences read for the "pito" and "voz" keys, both defaulting to true when absent,
     * so the whistle and speech are on unless turned off.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress formula in the tick handlers.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Created and initialised in onCreate; every spoken prompt on this screen is queued through
     * it.
     */
    private TTSManager ttsManager = null;

    /**
     * Restarts the GIF each time the screen becomes visible. If onStop interrupted a running
     * countdown, it clicks the continue button so the same restart logic rebuilds the timer from
     * timeRemaining. The flag is cleared first so that the resume happens only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is suspended here. If the user already paused it, for example
     * through info, share or the close dialog, resumeOnStart stays false and the countdown stays
     * paused on return until continue is tapped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private GifImageView gifImageView;
    /**
     * Set by every pausing action; a tick handler that sees it cancels its own timer instead of
     * updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen so that a still-scheduled timer stops on its next tick;
     * the continue handler clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused, which is the start value for the
     * timer built by continue. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that suspended a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in a separate preference file opened with mode 0 (MODE_PRIVATE), not
     * in the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so an unknown subscription state is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Writes synchronously with commit; the returned success flag is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The first name is spoken when stepping back, the second when the countdown ends or when
        // stepping forward; here both read the same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo= "UsZvVJwWlQw";

        final TextView titulo2 = findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened or read, the exception is swallowed and the view shows no animation.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(ims);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        }
        catch(IOException ignored) {
        }

        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView clima = findViewById(R.id.image);
        clima.setImageResource(R.drawable.clases_b_02);

        // These final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is then true, onStop will not
        // set resumeOnStart, so after returning the countdown waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, whatever the other two
        // flags hold. An ad is requested only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textTime = findViewById(R.id.textPausa);
        textTime.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so milis below becomes 10 * 1000 = 10000.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened to long.
        long milis = duration *1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses before building the info dialog; as with the other pausing actions, the countdown
        // resumes only through continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cuadro = new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // Cuenta atras
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks come every 100 ms. With duration 10 and 7450 ms left, the label shows 7450
                // / 1000 = 7 and progress is 7450 / (10 * 10) = 74, so progress falls from about
                // 100 toward 0. Once either flag is set, the next tick cancels this timer and
                // timeRemaining keeps its last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar cuenta atrás cuando isPaused es verdadero o isCanceled
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both keys default to true. Speaking ejercicioName announces the exercise that
                // the next screen shows.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioHablar = ejercicioName;
                    ttsManager.initQueue(ejercicioHablar);
                }
                progressBar.setProgress(0);
                Intent in = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so pressing back on the exercise screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the flag set after it stops the timer
                // on its next tick.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Pauses, then opens the system share chooser with the app's store link as plain text.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Also triggered from onStart through performClick. Any earlier timer is canceled
            // before a new one is built from timeRemaining, so two timers never tick together.
            // Clearing both flags lets the new timer's ticks update the views.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar la cuenta atrás
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Uses the same formula as the first timer, so resuming with 4300 ms left
                    // shows 4 and progress 43.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar cuenta atrás cuando isPaused es verdadero o isCanceled
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        // Like the first timer, finishing after a resume follows the "pito" and
                        // "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioHablar = ejercicioName;
                            ttsManager.initQueue(ejercicioHablar);
                        }
                        progressBar.setProgress(0);
                        Intent in = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Keeps timeRemaining and the timer object; the timer stops itself on its next tick.
            // The spoken prompt is queued only when "voz" is on.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            // Returns to the previous exercise screen. The flags make this timer cancel itself on
            // its next tick, and finish() closes only this activity, unlike the countdown's
            // finishAffinity.
            public void onClick(View v) {
                isPaused = true; // Detiene la cuenta atrás actual
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent in = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the pause. It uses the same exit steps as the back arrow, but
            // moves to MainActivity24, the screen the countdown would open.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioHablar = ejercicioName;
                    ttsManager.initQueue(ejercicioHablar);
                }
                Intent in = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Does not call super, so back never leaves directly: it shows the close dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The constructor builds and shows the dialog immediately, and the instance is not kept. The X
     * and continue buttons only dismiss the dialog, so the countdown stays paused until the
     * screen's own continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so its next tick cancels it instead of updating
                    // views after the user has chosen to leave for the routine screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
     * destroyed in onDestroy. Each call is skipped when no banner view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
