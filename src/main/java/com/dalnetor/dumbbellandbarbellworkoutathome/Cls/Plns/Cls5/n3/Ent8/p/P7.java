/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise name, an animated GIF
 * read from assets and a 25-second countdown with a progress bar, then moves on to M7 when the
 * countdown ends. The countdown and the pause, continue, info, share, close and arrow controls
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields: a running timer
 * checks the flags on each tick and cancels itself, and continuing builds a fresh timer from the
 * last remaining time. onStop and onStart use resumeOnStart to halt and restart a running
 * countdown while the screen is hidden. Whistle and voice cues follow the "pito" and "voz" default
 * preferences, and a bottom ad banner loads unless the monthly subscription flag is stored in
 * MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; every voice cue on this screen queues its text through
     * this one manager.
     */
    private TTSManager ttsManager = null;

    /**
     * AdMob test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Looked up in onCreate; the lifecycle methods check it for null before forwarding resume,
     * pause and destroy.
     */
    private AdView mBottomBanner;

    /**
     * Set once in onCreate: ejercicio0Name is spoken when going back to M6, ejercicioName is the
     * title and the name spoken when moving on to M7, and the other three are handed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //shared pref flags
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private (mode 0) MyPrfDB file holding the subscription flags, separate from the
     * default preferences read for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the subscribed value from preference for corresponding item.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Returns false for any item never saved, so without a stored flag the user counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Save the subscribed value to preference for corresponding item.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    //FIN pref flags

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also the base of the progress divisor, so the bar stays on a
     * 100-to-0 scale whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private boolean isPaused = false; //boolean to detect if the countdown is check to paused or not
    private boolean isCanceled = false; //boolean to detect if the countdown should be canceled or not
    private long timeRemaining = 0; //used to set countdown to the remaining value left before the pause by user
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown and cleared by onStart when it resumes it.
     */
    private boolean resumeOnStart = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced so rotation does not recreate the activity, which would rerun
        // onCreate and start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /* INICIO INFO */
        ImageView mInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself, and the countdown resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(P7.this);
            }
        });
        /* FIN INFO */

        /* INICIO DATOS */
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        /* FIN DATOS */

        /* INICIO NOMBRE EJERCICIO */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /* FIN NOMBRE EJERCICIO */

        /* INICIO GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if reading fails the
        // IOException is ignored and the view is left without frames.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        /* FIN GIF */

        /* INICIO BUTTONS */
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /* FIN BUTTONS */

        /* INICIO IMAGE */
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        /* FIN IMAGE */

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /* INICIO VER INFO EJERCICIO*/
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and pauses the countdown first, so time does not
        // run while the user reads.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P7.this.startActivity(intent);
            }
        });
        /* FIN VER INFO EJERCICIO */

        ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Leaving the routine happens only through the dialog's exit button; this click
                // just shows it and pauses.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* INICIO COMPARTIR */
        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text store link through the system chooser.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });
        /* FIN COMPARTIR */

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Step icons ejer9 to ejer15 are hidden on this screen.
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /* INICIO ADS */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored; the biyearly and yearly checks
        // sit inside that branch, so whether ads load depends on the monthly flag alone.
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

        /* FIN ADS */

        /* INICIO PREPARATE */
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        /* FIN PREPARATE */

        /**
         * Retrieve the shared preference object to read the sound and voice options.
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, turned into 25000 ms below.
        duration = Integer.parseInt("25");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /**
         * init TTS engine.
         */
        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        /**
         * The countdown needs its duration in milliseconds, so the seconds are multiplied by 1000.
         */
        long durationInMillis = duration * 1000L;

        /**
         * Setup countdown.
         */
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly: the next tick sees a flag and cancels
                // it, within about 100 ms, leaving timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    //Some calculation to convert milliseconds to seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Setting the progress of the progress bar
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved so the continue button can rebuild a timer from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //What happens when countdown finishes
            public void onFinish() {
                //The whistle is played only if the whistle option is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    //Playing the whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Announces ejercicioName, the same name the right arrow speaks before opening M7.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }

                progressBar.setProgress(0);
                Intent nextIntent = new Intent(P7.this, M7.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in the task, so going back from M7 does not
                // return to this screen.
                finishAffinity(); //finish all activities of the task
            }
        }.start();

        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Speaks the continue cue only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value, not the full duration; the old timer is
                // cancelled first so two timers never update the same views.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by
                // duration * 10, so a resumed bar continues where it stopped, e.g. 12000 ms left
                // gives 48.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Some calculation to convert milliseconds to seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Setting the progress of the progress bar
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    //What happens when countdown finishes
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            //Playing the whistle sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(P7.this, M7.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); //finish all activities of the task
                    }
                }.start();
            }
        });

        // Pausing stops the GIF and sets the flag; the countdown ends on its next tick and
        // timeRemaining keeps the value to resume from.
        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting both flags makes any live timer cancel on its next tick instead of also
                // finishing and opening M7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent nextIntent = new Intent(P7.this, M6.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier activities of the task stay open.
                finish();
            }
        });

        ImageView mRight = (ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the countdown and goes straight to M7, the screen onFinish
                // also opens.
                Intent nextIntent = new Intent(P7.this, M7.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // Restarted each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a continue click, which rebuilds the timer from timeRemaining and speaks
            // the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused on
        // return, and a canceled one is never resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm dialog as the close button instead of leaving, and pauses
        // the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm dialog from its constructor; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, and the transparent
            // background lets the custom layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back key, like the close and continue buttons, only hides the dialog;
            // the countdown stays paused until the screen's continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //setting custom layout to dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //adding button click event
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // isCanceled makes any live timer cancel on its next tick, so it cannot finish
                    // and open M7 after the user has left for C5N3E8.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E8.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Every request built here carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on the screen.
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
     * Lifecycle functions.
     */
    @Override public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so it restarts after onPause paused it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroyed with the activity so the banner releases its resources.
            mBottomBanner.destroy();
        }
    }

}
