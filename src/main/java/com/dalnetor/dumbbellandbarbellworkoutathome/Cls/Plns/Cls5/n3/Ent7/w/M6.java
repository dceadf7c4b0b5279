/*
 * Runs one timed exercise screen: it shows an exercise GIF read from assets, counts down 45
 * seconds on a number and a progress bar, and when time runs out plays a whistle and a spoken cue
 * before moving on to P7. Pausing, resuming, leaving and the finish path share three fields:
 * isPaused, isCanceled and timeRemaining. A running timer cancels itself on its next tick once
 * either flag is set, and resuming starts a fresh timer from timeRemaining. The arrow buttons jump
 * to P6 or P7, and the close dialog can leave the routine for C5N3E7. The bottom banner ad is
 * hidden when any of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every button that stops the workout; the running timer checks this on each tick and
     * cancels itself, so the countdown stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen. Along with isPaused, it stops onStop from marking
     * the timer for auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button uses it as the start value of a
     * new timer, so a resumed countdown picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it; a timer the user
     * paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets both the starting time and the divisor for the progress
     * bar.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    // *** Adding shared preference ***//
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is private mode. Subscription flags live in this named file, apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_ID){
        return getPreferenceObject().getBoolean(KEY_ID, false);
    }
    public void saveSubscribeItemValueToPref(String KEY_ID, boolean isSubscribed){
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(KEY_ID, isSubscribed).commit(); //commit changes
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;    ImageView ejer9;    ImageView ejer10;    ImageView ejer11;    ImageView ejer12;
    ImageView ejer13;    ImageView ejer14;    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from 45.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /**dialogo que muestra las instrucciones de la clase**/
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases); buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dialogInfoClases = new DialogInfoClases5Nivel3Entreno7(M6.this);
            }
        });

        // Se insertan los nombres de los ejercicios y la información del ejercicio
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read in full into bytes below and also passed to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        // Only five of the shared layout's exercise indicators are hidden here; the others keep
        // their layout state.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen carries on with
        // no animation, while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        // Se utiliza el LinearLayout como un botón para acceder a la información del ejercicio
        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the workout; the timer is not restarted on
                // return until the user taps continue.
                gifImageView.stopAnimation(); isPaused = true;
                Intent i = new Intent(M6.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, giving 45000 ms of countdown below.
        duration = Integer.parseInt("45");

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        //if user already paid, hide the ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final ImageView button_continuar = findViewById(R.id.continuar); button_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags before the new timer starts. Otherwise its first tick would
                // see a stale flag and cancel straight away.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                long initialTime = timeRemaining;
                // Cancels any earlier timer so two timers never tick at once and race to write
                // timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { cancel(); }
                        else {
                            // Actualiza el texto del TextView con el número entero
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcula el progreso como un valor entre 0 y 100
                            int progress;
                            // Turns the remaining time into 0–100: with duration 45 the divisor is
                            // 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            progress = (int) (millisUntilFinished / (duration * 10 ));
                            // Actualiza el ProgressBar con el nuevo valor
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting defaults to on when it was never saved.
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        final ImageView button_pause = findViewById(R.id.pausa);  button_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here. Setting isPaused makes it cancel itself on its
                // next tick, leaving timeRemaining at the last value it showed.
                gifImageView.stopAnimation();
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    Resources res = getResources();
                    String voz = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        final ImageView button_left = findViewById(R.id.left); button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs after finish, does
                // not schedule an auto-resume.
                isPaused = true; isCanceled = true;
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    Resources res = getResources();
                    String voz = res.getString(R.string.pausa);
                    // The spoken cue is the pause string followed by this exercise's name.
                    String text = voz + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M6.this,P6.class);
                startActivity(intent);
                // Zero animation resources switch screens with no transition, which makes the next
                // exercise feel like the same screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView button_right = findViewById(R.id.right); button_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit path as the left button, but it announces and opens the next exercise,
                // P7, the same target as onCountdownFinish.
                isPaused = true;isCanceled = true;
                boolean isVoz = sharedPref.getBoolean("voz", true);
                if (isVoz) {
                    Resources res = getResources();
                    String voz = res.getString(R.string.pausa);
                    String text = voz + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M6.this,P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose); buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the helper shows the dialog at once. The workout stays paused until the
                // user taps continue, even if they dismiss the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare); buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the workout and offers a plain-text share through the system chooser.
                gifImageView.stopAnimation();isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = this.findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);

        // Created after the listeners are set, which works because clicks are only delivered after
        // onCreate returns. Every initQueue call relies on this object existing.
        ttsManager = new TTSManager(); ttsManager.init(this);

        // 45 × 1000 = 45000 ms, ticking every 100 ms. Same tick and finish logic as the resume
        // timer above, but this first timer starts from the full duration.
        final long initialTime = duration * 1000;
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { cancel(); }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress;
                    progress = (int) (millisUntilFinished / (duration * 10 ));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after a user pause; the countdown itself only
        // resumes when resumeOnStart was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so the resume path, and its voice cue, run exactly as if
            // the user tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume. A paused or exited one is left alone,
        // and the timer is cancelled directly because no ticks should run while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses and asks
        // through the close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows a cancelable, untitled dialog with a clear background on construction; the instance
     * itself is never kept.
     */
    private class DialogCerrarRutina { private DialogCerrarRutina(Context c) { final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { dialog.dismiss(); }
            });

            // Exit marks the workout cancelled, closes this task's activities with finishAffinity,
            // then opens C5N3E7.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(intent);
                }
            });

            // Continue only dismisses. isPaused stays true, so the timer resumes only through the
            // screen's own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { dialog.dismiss(); }});

            dialog.show();}}

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle setting defaults to on, like the voice setting.
        boolean isPito = sharedPref.getBoolean("pito", true);
        if (isPito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isVoz = sharedPref.getBoolean("voz", true);
        if (isVoz) {
            Resources res = getResources();
            String voz = res.getString(R.string.pausa);
            String text = voz + ejercicioNext;
            ttsManager.initQueue(text);
        }
        // The finish path goes to the same next screen as the right arrow, without setting
        // isPaused, since the timer has already ended.
        Intent intent = new Intent(this,P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID as a test device, loads it, then attaches a listener
        // whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is always looked up in onCreate. The null check covers a layout without that
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner follows the activity's pause, matching resume above and destroy
            // below.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
