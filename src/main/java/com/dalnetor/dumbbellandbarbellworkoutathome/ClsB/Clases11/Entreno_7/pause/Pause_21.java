/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, an
 * animated GIF from assets, a seconds readout and a progress bar, then opens MainActivity21 when
 * time runs out. Pausing works through the shared isPaused and isCanceled flags: a control that
 * sets them makes the running timer cancel itself on its next tick, which leaves timeRemaining at
 * its last saved value. The continue button then builds a fresh timer from that value. onStop and
 * onStart use resumeOnStart to halt a running countdown when the screen is hidden and restart it
 * by clicking continue on return. Whistle and spoken cues follow the "pito" and "voz" flags in the
 * default shared preferences, while subscription flags in a separate preference file decide
 * whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags read in onCreate; it
     * is separate from the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 60 in onCreate; it is also the base of the progress
     * percentage in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken when going back and ejercicioName when moving forward or finishing;
     * onCreate reads both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    // vars we need to pause / cancel the countdown properly
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; those controls never cancel the timer
     * themselves, the timer reads this flag on each tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; ticks treat it like isPaused, and continue clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is the length
     * continue gives the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the preference file is written.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if the asset can't be opened the IOException is
            // swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView logo_rutina = findViewById(R.id.image);
        logo_rutina.setImageResource(R.drawable.clases_b_15);

        // Strings passed to the intent
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gifname = ejercicioGif;
        final String videoname = ejercicioVideo;

        LinearLayout infoButton = findViewById(R.id.info);
        // Sets isPaused before leaving, so onStop sees the countdown as already paused and the
        // user must press continue after coming back.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gifname);
                i.putExtra("video", videoname);
                startActivity(i);
            }
        });

        //ANUNCIO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner is hidden, otherwise an
        // ad is requested; flags default to false, so a missing entry means ads are shown.
        boolean monthlyOn = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthlyOn){
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyOn = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearlyOn){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyOn = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearlyOn){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //RELOJ
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length comes from a fixed string, 60 seconds, which gives 60000 ms for the
        // first timer.
        String GetSeconds="60";
        duration = Integer.parseInt(GetSeconds);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as progress falls the fill shrinks toward
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call below.
        ttsManager.init(this);
        long milliseconds = duration * 1000L;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_21.this);
            }
        });

        // Ticks every 100 ms over the full duration; the else branch is how a pause takes effect:
        // the first tick after a flag is set calls cancel(), freezing the text, the bar and
        // timeRemaining at their last values.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms left shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a 0–100 percentage: with duration 60 the divisor is 600, so 60000 ms
                    // gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save remaining time
                } else {
                    cancel();
                }
            }
            // Plays the whistle and speaks the next exercise name when those settings are on (both
            // default to on), then opens MainActivity21 with no transition; finishAffinity
            // finishes this activity and the ones below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioName0 = ejercicioName;
                    ttsManager.initQueue(ejercicioName0);
                }
                progressBar.setProgress(0);

                Intent m = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the countdown is paused here and stays
                // paused if the dialog is dismissed, until continue is pressed.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        ImageView play_button = findViewById(R.id.continuar);
        // Resumes by replacing the timer: the old one is cancelled and a new one runs for
        // timeRemaining with the same tick and finish logic. Progress still uses the full duration
        // as its base, so 24000 ms left shows 40. The flags are cleared first so the new ticks are
        // not cancelled. onStart also triggers this handler through performClick.
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // create remaining CountDownTimer
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save remaining time
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName0 = ejercicioName;
                            ttsManager.initQueue(ejercicioName0);
                        }
                        progressBar.setProgress(0);
                        Intent m2 = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(m2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pause = findViewById(R.id.pausa);
        // Pauses without touching the timer object; it cancels itself on the next tick and
        // continue rebuilds it.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so the running timer cancels on its next tick, announces the name and
        // moves back to MainActivity20, finishing only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioName0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }
                Intent back = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Same as left but moves forward to MainActivity21, skipping the rest of the countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent next = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and announce the
            // continuation.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused when the
        // activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled dialog with a transparent window background as soon
     * as it is constructed; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Marks the countdown abandoned, finishes this screen and opens
                    // Clase11ActivityEntreno7; the dialog is not dismissed explicitly.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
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

    ////////////// ANUNCIO /////////////////////////////////////////////////////////
    private AdView mBottomBanner;

    /**
     * Requests a single banner ad; both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The ad view's lifecycle calls follow the activity's own; the null check covers
        // findViewById having returned null.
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
