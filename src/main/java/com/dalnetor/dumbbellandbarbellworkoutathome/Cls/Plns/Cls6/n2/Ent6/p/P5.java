/*
 * Plays one timed exercise of a workout sequence: it shows the looping GIF, counts down 40 seconds
 * with a progress ring and a seconds label, and then moves on to the next screen, M5. The shared
 * flags isPaused and isCanceled are the only way to stop a countdown: every click handler that
 * interrupts the exercise sets them, and the running timer cancels itself at its next tick.
 * Resuming builds a new timer from timeRemaining. onStop and onStart pause and restore a running
 * timer across visibility changes. A bottom banner ad is hidden when any subscription flag stored
 * in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The layout is shared with the other exercise screens. Each click handler that leaves or
 * interrupts the exercise stops the GIF and raises isPaused, so the countdown stops at its next
 * 100 ms tick.
 */
public class P5 extends AppCompatActivity {

    /**
     * Created in onCreate and used by onStart and onStop, so those callbacks rely on onCreate
     * having assigned it first.
     */
    private GifImageView gifImageView;
    /**
     * The exercise texts are read from string resources in onCreate. ejercicio0Name is the name
     * spoken when the user steps back to M4.
     */
    String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets both the first timer's length and the divisor that
     * scales remaining time to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not advance. Running timers check it on each tick and cancel
     * themselves.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so that onStop does not mark the timer for automatic
     * resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The play button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //device

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a user with no stored purchase still sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value reaches disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // 40-second timer from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6 (P5.this);
            }
        });

        // The text and video values set here are also captured as final copies below for the
        // detail screen's intent.
        ejercicio0Name = getResources().getString(R.string.z07);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        // Asset file name. It is read in full into a byte array because GifImageView takes raw
        // bytes rather than a stream.
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //obtiene los gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the screen runs the timer
        // with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints this exercise's marker in the progress strip red to show the current position in
        // the sequence.
        ImageView next = findViewById(R.id.ejer5);
        next.setImageResource(R.drawable.ic_ejercicios);
        next.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView miniatura = findViewById(R.id.image);
        miniatura.setImageResource(R.drawable.clases_06);

        // Final copies of the fields, so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // A true value under any of the three subscription keys hides the banner, and only then is
        // no ad request made.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check subscribe value and do stuff
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // init shared preferences, values, buttons animation
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Starts at once on creation and ticks every 100 ms. There is no pause before the first
        // countdown begins.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick only updates the display and saves timeRemaining while the timer is
                // active. Otherwise the timer cancels itself and keeps the last saved value for a
                // later resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining ms to a 0–100 value by dividing by duration × 10 = 400. At
                    // 40000 ms this gives 100, and at 20000 ms it gives 50. The seconds label
                    // truncates, so 39999 ms shows 39.
                    int millisec = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(millisec);
                    timeRemaining = millisUntilFinished;
                } else{
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // The "pito" (whistle) and "voz" (voice) settings come from the default
                // preferences and are on unless turned off. The spoken text announces the exercise
                // that M5 starts.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());


                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Once the countdown finishes, M5 is launched without a transition.
                // finishAffinity() also closes the activities below this one in the task, unlike
                // the arrow buttons, which call finish().
                progressBar.setProgress(0);
                Intent intent = new Intent (P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();


        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers to leave. Dismissing it does not restart the timer, so
                // the user has to press play to continue.
                new P5.DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String msgg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, msgg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes from a pause. It always builds a new timer from timeRemaining, because a timer
        // that cancelled itself on a paused tick cannot continue.
        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first keeps two timers from running at once if play is pressed while
                // one is already counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic with the remaining time.
                // Progress still divides by duration × 10, so a resume at 12000 ms shows 30 at
                // once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int millisec = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(millisec);
                            timeRemaining = millisUntilFinished;
                        } else{
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());


                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent (P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        // Only raises the flag and stops the animation. The timer itself stops at its next tick,
        // up to 100 ms later.
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // atras y siguiente
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so the onStop that follows when the screen
                // is left does not schedule a resume. The same applies to the right arrow below.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips straight to M5 without waiting for the countdown. It announces the exercise that
        // M5 starts, as the finish handlers do.
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start this flag is false. After onStop paused a running timer, the play
        // button is clicked programmatically so the normal resume path, with its spoken cue,
        // restarts the countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is remembered. Anything the user had already
        // paused or left stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the workout, opened by the close button and the back key.
     * Both callers also pause the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, like the close and
            // continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the onStop that follows does not
                    // schedule a resume, and the workout's overview screen is launched.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only the dialog. The exercise remains paused until the play button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only for users with no active subscription flag. Both listener callbacks are empty,
     * so loading has no side effects here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so these calls
        // reach the view in both cases.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy an AdView before activity destruction
        if (mBottomBanner != null) {
            // Destroying the view before the activity goes away releases the resources the ad
            // holds.
            mBottomBanner.destroy();
        }
    }

}
