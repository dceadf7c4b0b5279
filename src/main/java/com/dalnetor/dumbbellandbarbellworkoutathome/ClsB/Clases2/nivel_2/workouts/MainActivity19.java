/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a progress bar and timer text, then moves on to
 * the Pause_20 screen. Buttons, dialogs and lifecycle callbacks steer the countdown only through
 * the shared isPaused and isCanceled flags. The timer cancels itself on its next tick, and the
 * continue button later builds a fresh timer from the saved timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running countdown in the background and resume it on return. Voice
 * prompts and the whistle are gated by the "voz" and "pito" preferences, and stored subscription
 * flags decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**Inicializamos*/
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds, set to 35 in onCreate; totalDuration and the progress divisor
     * are both derived from it.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it once; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences holding the voz and pito switches, both read with true as the
     * default.
     */
    private SharedPreferences sharedPref;
    /**NOMBRE EJERCICIOS*/
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**ADMOB*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**FINAL PREFERENCES*/
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Private (mode 0) preference file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns the subscription flag for key, or false when it was never saved.
     */
    public  boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so a read that follows sees the new value.
     */
    public  void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        /**ASIGNAR NOMBRE EJERCICIOS*/
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.barra_m2_4);

        /**LAYOUT TITULOS */
        /**IMAGEN*/
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);

        /**TITULO*/
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // The GIF is read whole from assets into bytes. If the file can't be opened or read, the
        // exception is dropped and the view stays without animation, while the rest of the screen
        // still works.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /**DETALLES*/
        ((ImageView) findViewById (R.id.ejer19)).setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running countdown cancel on its next tick. Coming
                // back from the detail screen therefore leaves the timer stopped until continue is
                // pressed, since onStop sees it already paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**EJERCICIOS PARA PERSONALIZAR Y EDITAR*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so totalDuration becomes 35000 ms and the progress divisor duration * 10
        // becomes 350.
        duration = Integer.parseInt("35");

        /**CUADRO DETALLES INFO DEL EJERCICIO*/
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // No reference to the dialog is kept; only the constructor call is used.
                new DialogInfoSuperSet(MainActivity19.this);
            }
        });

        /**ADMOB*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding and loading the banner; the biyearly and
        // yearly checks nested under it just set the same GONE state again.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /**BOTON ADELANTE*/
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming builds a new timer from the last saved timeRemaining instead of
                // restarting the cancelled one. The previous timer is cancelled first so it stops
                // ticking into the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Same percent formula as the first timer, for example 17500 ms / 350
                            // = 50.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity19.this.timeRemaining = timeRemaining;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The sn_weiter prompt is spoken on every resume, including the one onStart
                // triggers by clicking this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        /**BOTON DE PAUSA*/
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer isn't cancelled here. Its next tick sees the flag, calls cancel and
                // leaves timeRemaining at the previous tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        /**BOTONES DE SELECCION IZQUIERDA Y DERECHA*/
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a
                // resume. The prompt names this exercise before Pause_19 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pause + name);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finish takes
                // this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Unlike the left button, this prompt names the next exercise, matching
                    // Pause_20, which is also where a finished countdown goes.
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**BOTON DE CERRAR RUTINA*/
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; the dialog's exit button is what cancels the routine and leaves.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**BOTON DE COMPARTIR*/
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser, after pausing so the timer stays
                // stopped while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /**CONTADOR*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part shrinks toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is created only here, after the listeners are registered. Their callbacks and
        // onCountdownFinish can't run before onCreate returns, so they find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long totalDuration = duration * 1000; // Convert duration to milliseconds
        // Pause, cancel and leaving only set flags, and the next 100 ms tick sees them and calls
        // cancel(). The last value written to timeRemaining is the resume point.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // timeRemaining / (duration * 10) turns milliseconds into a percent of the
                    // full length: 35000 / 350 = 100 at the start, and 3500 / 350 = 10 with 3.5 s
                    // left.
                    int progress = (int) (timeRemaining / (duration * 10)); // Update progress
                    progressBar.setProgress(progress);
                    MainActivity19.this.timeRemaining = timeRemaining; // Save the remaining time in case of pause
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }
        @Override
        protected void onStart() {
            super.onStart();
            // Restarts the GIF on every return to the foreground, and resumes a countdown that
            // onStop paused.
            gifImageView.startAnimation();
            // Cleared before the click so the resume runs once per stop.
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a running countdown is recorded for resume; if it was already paused or
            // canceled, nothing changes. Here the timer is cancelled at once instead of waiting
            // for a tick, because the activity is leaving the foreground.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Back never leaves directly; it pauses the countdown and asks through the close
            // dialog.
            new DialogCerrarRutina(MainActivity19.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    /**
     * Reached only from a timer's onFinish, which runs when a countdown reaches zero without being
     * cancelled. It zeroes the bar, plays the whistle and speaks the prompt as the preferences
     * allow, then opens Pause_20 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pause + name);
        }
        Intent i = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**DIALOGO CERRAR RUTINA*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the close-routine dialog in its constructor, so creating an instance is
         * enough. As an inner class it sets the activity's isCanceled and calls its startActivity
         * and finish.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the countdown stopped before the activity finishes and
                    // returns to Clase2ActivityNivel_2.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**ADMOB*/
    private void setUpBottomBanner() {
        // Runs only when no monthly subscription flag is saved. The listener callbacks are empty,
        // so loading or closing an ad changes nothing on this screen.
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

    @Override
    public void onResume() {
        // Forwards the resume to the banner so the ad view restarts its work along with the
        // activity.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to the banner so the ad view holds its work while the activity is not
        // in front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
