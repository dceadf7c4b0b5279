/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's title
 * and animation, then opens MainActivity20 when time runs out. The timer callbacks, buttons and
 * lifecycle methods share isPaused, isCanceled, resumeOnStart and timeRemaining. Any button that
 * interrupts or leaves the screen sets isPaused, and the next tick then cancels the timer. The
 * play button builds a new timer from the last timeRemaining. Whistle and voice cues follow the
 * default preferences, while subscription flags in a separate preferences file decide whether a
 * bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every interrupting action; while true, the next tick of whichever timer is running
     * cancels it instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through next, previous or the dialog's exit, so a tick still
     * pending cancels rather than redraws.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Last millisecond value shown by a tick; the play button restarts the countdown from here, so
     * pausing loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only onStop sets this, when it interrupts a running countdown; onStart reads it to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode; this file holds the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // ejercicio0Name is announced when going back to the previous exercise, and ejercicioName
        // when moving on.
        ejercicio0Name = getResources().getString(R.string.man_m7_10);
        ejercicioName = getResources().getString(R.string.man_m7_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_20);
        // Asset file name read below as raw bytes; the same name is also passed to the detail
        // screen.
        ejercicioGif = "man_m7_20.gif";
        ejercicioVideo = "lFpFnrBpZWw";

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory because the view takes a byte array.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the screen works without the animation
        }

        ImageView ejericio = findViewById(R.id.ejer20);
        ejericio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red color.
        ejericio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout movimiento = findViewById(R.id.info);
        movimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Opening details pauses the countdown; it stays paused on return, because onStop
                // skips resumeOnStart once isPaused is already true, and only play restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        {
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides here: if it is true the banner is hidden, and the
            // nested biyearly and yearly checks hide it again. If it is false, the ad is loaded
            // whatever the other two flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }
            else setUpBottomBanner();
        }

        TextView texto = findViewById (R.id.textPausa);
        texto.setText(R.string.preparate);

        // Inicializar variables
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, which gives 10000 ms below and makes duration * 10 equal 100 in the percent
        // formula.
        duration = Integer.parseInt("10"); // Duración del CountDownTimer en segundos
        progressBar = findViewById(R.id.progressBar);
        // Flipped so the bar empties from the opposite end as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The same TTS manager speaks every voice cue on this screen, so it is initialised before
        // any timer or button can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisecondsCountDown = duration * 1000; // Conversion segundos / Millis segundos

        ImageView listado = findViewById(R.id.buttonInfoClases);
        listado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Showing the super-set info also pauses the countdown until play is pressed.
                new DialogInfoSuperSet(Pause_20.this);
            }
        });

        // Iniciar la cuenta regresiva
        countDownTimer = new CountDownTimer(millisecondsCountDown, 100) {
            // Fires every 100 ms with the time left; the pause check runs on each tick, so a pause
            // takes effect within one interval.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 9950 ms displays as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7300 ms left gives 73; the bar falls
                    // from 100 to 0 over the ten seconds.
                    final int percentComplete = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percentComplete);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only if no tick saw a pause or cancel first; it plays the cues, then hands over
            // to the exercise screen.
            public void onFinish() {
                // Both cue flags default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String stringName = ejercicioName;
                    ttsManager.initQueue(stringName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen will not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Obtener botones y establecer listeners
        ImageView close = findViewById(R.id.buttonClose);
        // Closing only pauses and asks for confirmation; the dialog object is not kept because its
        // constructor shows it.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown first, since the chooser takes the screen away.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity (Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Also reached from onStart through performClick, so an automatic resume speaks the same
        // cue as a manual one.
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String stringName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringName);
                }
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisecondsRemaining = timeRemaining;
                // Stops the old timer so two timers never tick into the same view and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from the saved
                // remainder. The percent still divides by duration * 10, so resuming at 4200 ms
                // shows 42 and not a new 100.
                countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int percentComplete = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percentComplete);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String stringName = ejercicioName;
                            ttsManager.initQueue(stringName);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // A manual pause leaves isPaused true before onStop runs, so leaving the app
                // afterward does not auto-resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String stringName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringName);
                }
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set too, so a tick that arrives before this activity is gone
                // cancels instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String stringName = ejercicioName;
                    ttsManager.initQueue(stringName);
                }
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timeout path, so activities below this one in the task
                // stay.
                finish();
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String stringName = ejercicio0Name;
                    ttsManager.initQueue(stringName);
                }
                // Going back opens the previous exercise screen and announces that exercise by
                // name.
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking play, so a second onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked; an already paused or
        // cancelled one stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and shows the same confirmation dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The request registers DEVICE_ID as a test device; the listener callbacks take no action.
     */
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The banner follows the activity's lifecycle; the null check covers a layout without the
        // banner view.
        if (mBottomBanner!=null)
            this.mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)
            this.mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null)
            this.mBottomBanner.destroy();
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context p) {

            final Dialog dialog = new Dialog(p);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close icon, leaving the
            // countdown paused until play.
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
                    // isCanceled stops any pending tick before this screen finishes and the level
                    // list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                }
            });

            // Continue only dismisses; the countdown does not restart until the play button is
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
}
