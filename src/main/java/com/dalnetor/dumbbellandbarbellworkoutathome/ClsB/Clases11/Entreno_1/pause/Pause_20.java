/*
 * Runs a 60-second rest countdown before exercise 20 of a workout, showing that exercise's title,
 * looping GIF and a progress bar, then opens MainActivity20 when time runs out. The countdown is a
 * CountDownTimer whose ticks store the remaining milliseconds in timeRemaining. Pause, info,
 * share, close and back set isPaused, and the running timer cancels itself on its next tick. The
 * continue button starts a new timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to stop a running countdown and restart it when the screen comes back. The arrows jump to
 * MainActivity19 or MainActivity20, and a banner ad loads only when none of the three subscription
 * flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" flag, which gates the whistle, and the "voz"
     * flag, which gates spoken cues; both count as true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn remaining milliseconds
     * into a progress value.
     */
    private int duration;
    
    /**
     * Speaks exercise names and the pause and continue cues; it is initialised in onCreate with
     * this activity.
     */
    private TTSManager ttsManager = null;
    /**
     * Preferences file that holds the subscription flags, separate from the default file that
     * sharedPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close, back, the arrows and onStop; each tick checks it and the
     * timer cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the dialog's exit button to mark the countdown as abandoned; only
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it stays 0 until the first tick runs, and
     * continue seeds its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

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
     * Returns false for any item that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the write completes.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ejercicio retornado
        ejercicio0Name = getResources().getString(R.string.man_m3_11);

        //ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        // Name of an asset-folder file; it is passed to DetailActCls along with the title,
        // description and video id.
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole GIF is read into memory; if the asset
        // can't be opened, the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // SRC_IN keeps the drawable's alpha shape and fills it with colorRojo.
        ImageView numberEjercicio = (ImageView) findViewById(R.id.ejer20);
        numberEjercicio.setImageResource(R.drawable.ic_ejercicios);
        numberEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imgModeloSerie = (ImageView) findViewById(R.id.image);
        imgModeloSerie.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown, and nothing resumes it on return:
                // because isPaused is already true, onStop won't set resumeOnStart, so the user
                // has to tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /************** AD ***************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

// if user subscribed the item then dont show banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // The subscription ids are checked in turn; any one stored as true hides the banner,
            // and setUpBottomBanner runs only when all three are false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        /************** END AD ***************/


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 60 here, timeDelayed below becomes 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        int timer = duration;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn upside down relative to its layout.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timeDelayed = timer * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself in its constructor; the countdown stays paused until
                // continue is tapped.
                new DialogInfoClase9Entreno3(Pause_20.this);
            }
        });


        // A 60000 ms countdown created with a 100 ms interval.
        countDownTimer = new CountDownTimer(timeDelayed, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100 by integer division by duration * 10 =
                    // 600: 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                } else {

                    // A paused or cancelled timer stops itself here, so setting a flag is enough
                    // to halt it; timeRemaining keeps the value from the last unpaused tick.
                    this.cancel();
                }

            }


            public void onFinish() {


                // An unset key counts as enabled, so the whistle plays by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise as the rest ends.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);


                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the exercise screen opens with no earlier screens behind it;
                // the arrow buttons use finish() and leave the rest of the back stack alone.
                Pause_20.this.finishAffinity();

            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it, and the countdown is paused in the same click.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other actions, sharing pauses the countdown until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the sn_weiter string before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If continue is tapped while a timer is still running, that timer is cancelled
                // and a new one starts from the last tick's value, so at most one tick interval is
                // lost.
                long miliseconds = timeRemaining;
                // This is a fresh timer seeded with the saved remaining time. Its tick and finish
                // logic repeat the first timer's, whistle included.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar keeps its scale after a
                // resume: 30000 ms left still shows 50.
                countDownTimer = new CountDownTimer(miliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }

                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);


                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        Pause_20.this.overridePendingTransition(0, 0);
                        Pause_20.this.finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the timer sees it at its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the timer cancel at its next tick and stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call when the
                // countdown ends.
                Pause_20.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // Skips the rest and opens the same screen the countdown would open at zero.
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A countdown paused by onStop is resumed by coming back to the
        // screen; one the user paused is not.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart can't resume twice; the click
        // runs the continue handler, which speaks its cue and starts a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; one the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF is stopped in every case and restarted unconditionally in onStart.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_20.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; a dismissal by any
            // path leaves the countdown paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as abandoned, closes this screen and opens
                    // Clase11ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }




        /************** AD ***************/

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device, so requests from that device receive test ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner gets resume and pause even when it is hidden for subscribers and no ad was
        // requested.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /************** END AD ***************/

}
