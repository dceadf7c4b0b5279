/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a GIF loaded
 * from assets, counts down 35 seconds on a text view and a rotated progress bar, and then opens
 * the following pause screen. The play, pause, previous and next controls share the isPaused and
 * isCanceled flags and the timeRemaining field: a running CountDownTimer cancels itself on its
 * next tick once either flag is set, and resuming builds a new timer from the last stored
 * remaining time. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * default preferences. The banner ad is shown only when no subscription flag is stored in the
 * MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity25 extends AppCompatActivity {

    /**
     * Name of the preference file holding the subscription flags read in onCreate; both helpers
     * below open it with mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription flags
     * gets the banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * Uses commit(), which writes synchronously and returns a success flag that is ignored here.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created and initialized near the end of onCreate; the click handlers that speak through it
     * can only fire after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds; it is also the divisor in the progress formula, so it must not
     * be zero.
     */
    private int duration;
    /**
     * The running timer checks this on every tick and cancels itself when it is true, so a pause
     * takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left; onStop then skips the auto-resume bookkeeping.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value, which is still 0 before the first tick.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was running, and consumed by onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";
        ejercicioNext = getResources().getString(R.string.man_m9_9);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifInputStream = null;
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if opening or
            // reading fails, the catch does nothing and the screen carries on without an
            // animation.
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicios = findViewById(R.id.ejer25);
        ejercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting isPaused before opening the detail screen makes the timer cancel on its
                // next tick and keeps onStop from arming resumeOnStart, so the user must press
                // continue after returning.
                isPaused = true;

                Intent detail = new Intent(MainActivity25.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds here gives a first timer of 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView infodialog = findViewById(R.id.buttonInfoClases);
        infodialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialog = new DialogInfoGiantSet(MainActivity25.this);
            }
        });

        // LOAD AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else setUpBottomBanner();

        //Detects the listeners pressed
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Start or resume the countdown timer
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled first so two timers never write into the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored timeRemaining, not from duration: pausing at 20400 ms
                // resumes with about 20 seconds shown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));

                            // duration * 10 maps the remaining milliseconds onto 0 to 100: 35000 /
                            // 350 = 100 at the start, and 17500 / 350 = 50 halfway.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);

                            // The outer class name is needed because the onTick parameter shadows
                            // the field.
                            MainActivity25.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the "voz" preference was never set.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String th = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(th);
                } else {
                    // Do nothing
                }
            }
        });

        //Detects the listeners pressed
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pause the countdown timer
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String th = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(th);
                } else {
                    // Do nothing
                }
                // The timer stops on its next tick, and timeRemaining keeps the value from the
                // last tick before the pause.
                isPaused = true;
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops itself, and onStop will not arm
                // resumeOnStart while the activity finishes.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String th = getResources().getString(R.string.pausa);
                    String th2 = ejercicioName;
                    ttsManager.initQueue(th + th2);
                } else {
                    // Do nothing
                }
                // Previous leads to Pause_25; next leads to Pause_26, the same screen reached when
                // the countdown runs out.
                Intent i = new Intent(MainActivity25.this, Pause_25.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String th = getResources().getString(R.string.pausa);
                    String th2 = ejercicioNext;
                    ttsManager.initQueue(th + th2);
                } else {
                    // Do nothing
                }
                Intent i = new Intent(MainActivity25.this, Pause_26.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused until the user presses continue.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(MainActivity25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareapp = findViewById(R.id.buttonShare);
        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize the progress bar and timer text view
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation makes the bar run from the opposite end as progress falls.
        progressBar.setRotation(180f); // rotate 180 degrees
        textView = findViewById(R.id.timer);

        // Create an instance of TTSManager for text-to-speech functionality
        ttsManager = new TTSManager();

        // Initialized before the first timer starts, so any cue triggered by a click has an engine
        // to speak through.
        ttsManager.init(this);

        // Start the countdown timer
        long millisInFuture = duration * 1000;

        // First timer of the screen, running the full duration with a tick every 100 ms; its
        // onTick body matches the one in the continue handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeRemaining / 1000));

                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity25.this.timeRemaining = timeRemaining;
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
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so nothing
        // extra happens on first start.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler restarts the GIF and the timer from timeRemaining, and
            // speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks for confirmation, and dismissing the
        // dialog leaves the countdown paused.
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(MainActivity25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reached zero, either the first one or a timer
     * created by continue.
     */
    private void onCountdownFinish() {

        // The last tick may have set the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never set.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito == true) {
            SoundPool.playWhistle(getApplicationContext());
        } else {
            // Do nothing
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if(voz == true) {
            String th = getResources().getString(R.string.pausa);
            String th2 = ejercicioNext;
            ttsManager.initQueue(th + th2);
        } else {
            // Do nothing
        }

        // Leaving without animation and finishing removes this step from the back stack, so
        // returning comes to the pause screen's caller chain rather than a finished countdown.
        startActivity(new Intent(MainActivity25.this, Pause_26.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // The request is built once per creation and only when the subscription check above found
        // no active subscription.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks do nothing, so a loaded or closed ad has no effect on the timer.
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
        // mBottomBanner is assigned in onCreate before any lifecycle callback that reaches here,
        // so this check only matters if that lookup returned null.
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
        // Releases the ad view's resources when the activity is destroyed, including after
        // finish() from any navigation path.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //CLASE CUADRO DE DIALOGO//
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog on a transparent background; the close icon and continue
         * button only dismiss it, while exit leaves for the class screen.
         */
        private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marking the screen canceled keeps onStop from arming resumeOnStart while the
                // activity finishes.
                isCanceled = true;
                // Return to the class screen
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                dialog.dismiss();
                finish();
            }
        });

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        }
    }
}
