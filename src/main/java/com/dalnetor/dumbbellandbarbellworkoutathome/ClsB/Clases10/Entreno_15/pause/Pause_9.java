/*
 * Runs a 70-second rest countdown before the next exercise, with the exercise's title and looping
 * GIF from the assets on screen, and then starts MainActivity9 with finishAffinity. The countdown,
 * the buttons and the lifecycle methods all share the isPaused and isCanceled flags. Info, share,
 * close, back and pause set isPaused, and the timer's next tick then cancels itself. Continue
 * builds a new timer from timeRemaining. onStop and onStart resume a countdown that was running
 * when the screen was hidden, and the arrow buttons jump straight to MainActivity8 or
 * MainActivity9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches. Both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress bar, so any resumed timer must
     * reuse the same value.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Separate preferences file that holds the subscription flags, not the default preferences
     * used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY) {

        return getPreferenceObject().getBoolean(KEY, false);
    }

    public void saveSubscribeItemValueToPref(String KEY, boolean VALUE) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(KEY, VALUE).commit();
    }



    /**
     * Any interaction that interrupts the countdown sets this, and every tick checks it, so the
     * timer stops within one tick interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. It stops ticks from updating the UI and stops onStop from
     * arming an automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;
    /**
     * Milliseconds left at the last active tick. A resumed timer starts from this value, and it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);

        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";

        final TextView textTitle = (TextView) findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. An IOException is swallowed, so the rest of the
            // setup still runs.
            final byte[] videoBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(videoBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        final ImageView enterno9 = (ImageView) findViewById(R.id.ejer9);
        enterno9.setImageResource(R.drawable.ic_ejercicios);
        enterno9.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Background
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Local snapshots of the exercise data, passed as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Freezes the countdown. Because isPaused is already true when this screen stops,
                // onStop does not arm resumeOnStart, so the user must press continue after coming
                // back.
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides visibility here. When it is false, the banner is loaded
        // whatever the biyearly and yearly flags hold, and when it is true, the nested checks set
        // the same GONE value again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        final TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Progressbar
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();//ttsManager is initialized
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms, which fits in an int before widening.
        long millisInFuture = duration * 1000;

        //Boton info
        final ImageView botoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_9.this);
            }
        });


        // Ticks every 100 ms, the precision of both the pause reaction and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The click handlers only set flags, and this tick does the cancelling.
                // timeRemaining therefore keeps the last value seen while running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 100..0, for example 70000 / 700 = 100 and 35000 /
                    // 700 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Announces the next exercise with a whistle and spoken name, each optional
                // through preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String TTStext = ejercicioName;
                    ttsManager.initQueue(TTStext);

                }
                progressBar.setProgress(0);

                //Next Exercise
                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // cannot return to this rest screen.
                finishAffinity();

            }
        };
        countDownTimer.start();


        //Boton cerrar
        final ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirmation dialog, then freezes the GIF and the countdown behind it.
                new DialogCerrarRutina(Pause_9.this); //Open window alert
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView botonShare = (ImageView) findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String cuerpo = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, cuerpo);
                // Wraps the send intent in a chooser so the user picks the target app each time.
                Pause_9.this.startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also runs this handler through performClick when resuming after the
                // screen was hidden.
                if (sharedPref.getBoolean("voz", true)) {
                    String TTStext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTStext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer replaces the earlier one, which is cancelled first. It reuses
                // duration, so the progress scale matches the first run.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once when continue is
                    // pressed while one is still active.
                    countDownTimer.cancel();
                }
                // Starts from where the last run stopped. For example, 23400 ms shows 23 and
                // progress 23400 / 700 = 33.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer, so a resumed countdown ends exactly
                        // like an uninterrupted one.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String TTStext = ejercicioName;
                            ttsManager.initQueue(TTStext);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });


        //Boton pause
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTStext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTStext);
                }
            }
        });


        //Boton <
        final ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the onStop caused by finish from arming an automatic resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String TTStext = ejercicio0Name;
                    ttsManager.initQueue(TTStext);
                }

                final Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish leaves the earlier activities in the back stack, unlike the
                // countdown's finishAffinity.
                Pause_9.this.finish();

            }
        });


        //Boton >
        final ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise the timer
                // would have opened, announcing it the same way.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String TTStext = ejercicioName;
                    ttsManager.initQueue(TTStext);
                }

                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_9.this.finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which announces resuming, restarts the GIF and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is marked for auto-resume. A countdown the user had
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so nothing fires while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing, and freezes the countdown while the
        // dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog, and no reference is kept. Closing it
     * by any route leaves isPaused true, so the countdown stays frozen until continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismiss the dialog with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closebuttondialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closebuttondialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Salir de la rutina
                    isCanceled = true;
                    // Marks the countdown cancelled, closes this screen and opens the
                    // Clase10ActivityEntreno15 screen instead of moving on to the next exercise.
                    Pause_9.this.finish();
                    startActivity(new Intent(((Context) Pause_9.this).getApplicationContext(),Clase10ActivityEntreno15.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Continuar de la rutina
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the banner's ad request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing the ad do not change this
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });

    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner. The null check guards a failed view lookup and a
        // call that comes before onCreate has assigned the banner.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
