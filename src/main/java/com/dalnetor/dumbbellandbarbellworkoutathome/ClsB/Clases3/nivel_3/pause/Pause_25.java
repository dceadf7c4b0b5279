/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set routine, showing that
 * exercise's title, an animated gif read from assets, a tinted progress icon and a link to its
 * detail screen. A CountDownTimer ticks every 100 ms to update a seconds label and a progress bar;
 * when it finishes it may play a whistle and speak the exercise name, then opens MainActivity25
 * and closes the task's activities. Every pause route only sets the shared isPaused or isCanceled
 * flags, and the running timer cancels itself on its next tick. timeRemaining keeps the last
 * running value, so the continue button can build a fresh timer from it. onStop and onStart use
 * resumeOnStart to pause and resume a running countdown around the activity leaving the screen,
 * while the side arrows jump to the previous or next workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {
    /**
     * Name of the private preference file holding subscription flags; speech and whistle settings
     * live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause route; a running timer checks it on each tick and cancels itself once it
     * is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves this screen, so the timer stops and onStop does not arm a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first tick and
     * seeds the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when a countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress value, with duration * 10 being the
     * milliseconds per progress unit.
     */
    private int duration;
    private SharedPreferences sharedPref;
    //name
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, shown as the title and spoken on finish or skip.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //Ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for any key never stored, so a missing subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown from the full 70 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicio Name
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo = "Uh-FSTBcqJU";
        //Name

        TextView textViewH = (TextView) findViewById(R.id.titulo);
        textViewH.setText(ejercicioName);
        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read into memory; if the asset cannot be opened, the view stays
            // without animation and the countdown still starts.
            byte[] gifDecode = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifDecode);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView g = (ImageView) findViewById(R.id.ejer25);
        g.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colors with the red tint.
        g.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies of the exercise fields captured by the listener and passed as extras to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout LL = (LinearLayout) findViewById(R.id.info);
        LL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means onStop sees isPaused already true and does not arm
                // resumeOnStart, so after returning from the detail screen the countdown stays
                // paused until continue is tapped.
                isPaused=true;
                Intent intent = new Intent(Pause_25.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Google Admob Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; otherwise it is hidden.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!isSubscribe) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (!isSubscribe2) {

            } else {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (!isSubscribe3) {

                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textViewT = (TextView) findViewById(R.id.textPausa);
        textViewT.setText(R.string.preparate);
        // Get the app's shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds
        duration = Integer.parseInt("70");
        // Contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // grab a reference to the ProgressBar widget
        progressBar.setRotation(180);
        // grab a reference to the TextView widget
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before any initQueue call that the timer or buttons make later.
        ttsManager.init(this);
        long millisInTheFuture;
        // Computed in int and then widened: 70 * 1000 = 70000.
        millisInTheFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog is only constructed here; the countdown stops through isPaused on its
                // next tick.
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // Ticks every 100 ms. The label uses integer division, so at 69950 ms it shows 69.
        countDownTimer = new CountDownTimer(millisInTheFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel flag makes the timer stop itself on its next tick. The bar
                // value is remaining ms divided by duration*10, so with 70 s: 70000/700 = 100 at
                // start, 35000/700 = 50 halfway, integer division rounding down.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the progress as a value between 0 and 100
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    // update the progress bar
                    progressBar.setProgress(progress);
                    // update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so whistle and speech play until a
                // setting stores false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nameSiguiente = ejercicioName;
                    ttsManager.initQueue(nameSiguiente);
                }

                progressBar.setProgress(0);
                // move to the next exercise
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back from MainActivity25 does not return to this pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Buttons
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. Dismissing it leaves isPaused true, so the
                // timer stays stopped until continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sharedPref.getBoolean("voz", true)) {
                    String Abajo = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume phrase before the countdown restarts.
                    ttsManager.initQueue(Abajo);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, a pause at 42350 ms restarts at 42350: the label shows 42 and the
                // bar shows 42350 / 700 = 60.
                long millisInTheFuture = timeRemaining;
                countdownPausa(millisInTheFuture);
            }


            private void countdownPausa(long millisInTheFuture) {
                // The flags were just cleared, so an old timer that has not hit a tick since the
                // pause would otherwise keep running beside the new one, and both would reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer is stored in countDownTimer, so onStop and later continue taps
                // cancel this instance rather than the first one.
                countDownTimer = new CountDownTimer(millisInTheFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // calculate the progress as a value between 0 and 100
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            // update the progress bar
                            progressBar.setProgress(progress);
                            // update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExercise = ejercicioName;
                            ttsManager.initQueue(nextExercise);
                        }
                        progressBar.setProgress(0);
                        // move to the next exercise
                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // pause the CountDownTimer
                gifImageView.stopAnimation();
                // The flag alone stops the timer on its next tick; timeRemaining stays at the last
                // running value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Ok = getResources().getString(R.string.sn_pause);
                    // Speaks the pause phrase when voice is enabled.
                    ttsManager.initQueue(Ok);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer on its next tick and keep onStop from arming a resume
                // while this screen is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }
                // Intent Activity Start
                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish, finish() closes only this activity.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the next exercise directly.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }
                // Intent Activity Start
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown paused by onStop. One the user
        // paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which speaks the resume phrase when voice is
            // on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is paused and flagged for resume; one the user paused or
        // canceled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, since no further ticks should run
            // while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key shows the close dialog instead of leaving, and the countdown stops through
        // isPaused.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor; no reference to the instance
     * is kept. Closing or continuing only dismisses it, while exiting sets isCanceled, finishes
     * this activity and opens Clase3ActivityNivel_3.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from arming resumeOnStart while this screen closes.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Registers DEVICE_ID as a test device on the request and loads the banner.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
               .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks do nothing.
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
        // Forwards resume to the banner; the null check covers a layout without the banner view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
