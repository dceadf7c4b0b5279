/*
 * Runs a 60-second rest countdown before a workout exercise, showing its title, an animated GIF
 * and an info link, then opens MainActivity17 when the countdown ends. A CountDownTimer ticking
 * every 100 ms updates the seconds text and a progress bar and records timeRemaining. The pause,
 * info, share and close controls set isPaused, so the next tick cancels the timer. The continuar
 * button builds a fresh timer from timeRemaining. onStop and onStart pause and resume a running
 * countdown through resumeOnStart, and the left and right arrows leave for MainActivity16 or
 * MainActivity17 with isCanceled set. A bottom banner ad loads unless one of three subscription
 * flags is true in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 60 in onCreate; each tick handler divides by duration *
     * 10 to turn remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Controls never stop the timer directly: they set this flag, and the next onTick sees it and
     * calls cancel(), so up to one 100 ms tick can pass first.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the exercise; it stops ticks like isPaused and also keeps onStop from
     * arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, and the length of the timer that continuar
     * starts; zero until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes that countdown but
     * never one the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back, ejercicioName on finish or going forward; here
     * both load the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // The GIF is read whole from assets into bytes; on IOException the view stays empty and
        // the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints this exercise's marker in the row of exercise icons red.
        ImageView ejercicio17 = (ImageView) findViewById(R.id.ejer17);
        ejercicio17.setImageResource(R.drawable.ic_ejercicios);
        ejercicio17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped after returning from the detail
                // screen: onStop sees isPaused already true, so resumeOnStart is not set and the
                // user must press continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" sound switches come from the default preferences and default to
        // true, while subscription flags live in the separate PREF_FILE store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so shrinking progress empties it from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        final long total = duration * 1000;

        ImageView info9_11 = (ImageView)findViewById(R.id.buttonInfoClases);
        info9_11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_17.this);
            }
        });

        // Example tick: at 45300 ms left the text shows 45300 / 1000 = 45 and the bar gets 45300 /
        // (60 * 10) = 75.
        countDownTimer = new CountDownTimer(total, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progresss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresss);
                    timeRemaining = millisUntilFinished;
                }
            }

            // When time runs out: optional whistle, the exercise name spoken, MainActivity17
            // opened without a transition, and finishAffinity closes this activity and those below
            // it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only shows the confirmation dialog and pauses; dismissing that dialog does not
                // restart the countdown.
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store address through the system chooser, pausing the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase when voice prompts are on, before restarting the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 32150 ms left, the new timer runs 32150 ms and its first
                // tick sets the bar to 32150 / 600 = 53, continuing from where it stopped.
                long millisUntilFinished = timeRemaining;

                // Resuming starts a new timer for the remaining time, after the old one is
                // cancelled. progresss still divides by the full duration, so the bar picks up
                // where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its handlers repeat the first timer's, so a change to tick or finish behaviour
                // has to be made in both.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progresss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresss);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining as last recorded, which continuar later resumes
                // from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set as well so the onStop that follows finish() does not mark the
                // countdown for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }
                // Unlike onFinish, this uses finish(), so only this activity is removed from the
                // task.
                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and opens the same next screen as onFinish, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF only animates while the activity is visible. onStop halts it and onStart
        // restarts it; a timer paused by onStop is resumed too.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume runs once; the click runs
        // continuar's listener, which also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; the timer is
        // cancelled at once instead of waiting for a tick, since the activity is no longer
        // visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it asks through the same dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers create an instance and keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // isCanceled is set so this activity's onStop does not schedule a resume, then the
            // routine's screen Clase10ActivityEntreno22 is opened.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    Pause_17.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));
                }
            });
            // Continuing only dismisses the dialog; the countdown stays paused until continuar on
            // the screen is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one banner request with DEVICE_ID registered as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The AdView follows the activity lifecycle even when it was hidden because of a subscription,
     * since it is always looked up in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Opens PREF_FILE with mode 0, the private mode, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

}
