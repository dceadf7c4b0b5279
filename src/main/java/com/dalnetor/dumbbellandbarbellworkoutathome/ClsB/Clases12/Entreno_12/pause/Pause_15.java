/*
 * A 60-second "get ready" countdown screen runs before an exercise. It shows the exercise name and
 * an animated GIF loaded from assets, then counts down with a text timer and a progress bar. On
 * reaching zero it plays a whistle and speaks the exercise name if the "pito" and "voz"
 * preferences allow, then opens MainActivity15 and calls finishAffinity. The pause, info, share,
 * close and back actions set isPaused, which each timer reads on its next tick to cancel itself.
 * continuar builds a fresh timer from timeRemaining, and onStop/onStart reuse that path to pause
 * and auto-resume. Subscription flags in the MyPrfDB file decide whether the bottom banner ad is
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class Pause_15 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    /**
     * Each timer tick reads isPaused and isCanceled, and either being true makes the running timer
     * cancel itself within about 100 ms; isCanceled is set only by the exit button and the
     * left/right navigation.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last milliseconds value a running tick saw, and continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was still running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Names the private preferences file holding subscription flags, separate from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Its constructor builds and shows the dialog, so callers create it only for that effect and
     * keep no reference. The close icon and Continue button just dismiss it and do not restart the
     * countdown, which the caller already paused; the user must then tap continuar.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isCanceled set, a countdown still pending stays stopped, and onStop
                    // will not mark the screen for resuming while it finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(
                            getApplicationContext(),
                            Clase12ActivityEntreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(
                Pause_15.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                Pause_15.PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID) {
        // A missing key yields false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean isSubscribed) {
        // commit writes synchronously and returns whether it succeeded, but that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ID
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        // Both names come from the same string resource, so the left button speaks the same name
        // as the right button and the timer's finish.
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "OARzmxR_B08";


        //Importar el nombre del ejercicio
        TextView txt_ejerc = (TextView) findViewById(R.id.titulo);
        txt_ejerc.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes raw bytes, so the whole asset is read into memory before
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF is optional; without it the screen shows no animation
        }
        final ImageView ejer15Image = (ImageView) findViewById(R.id.ejer15);
        ejer15Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer15Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView circulo = (ImageView) findViewById(R.id.image);
        circulo.setImageResource(R.drawable.clases_b_09);


        ///////////////////////// INFO /////////////////////////

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the info screen pauses the countdown; because isPaused is already true, onStop
        // will not set resumeOnStart, so on return the timer stays paused until continuar is
        // tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_15.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //bottom adView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false the banner is loaded whatever the
        // bi-yearly and yearly flags hold, and the nested checks only hide the banner again.
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedyearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedyearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60";

        // The countdown length is fixed at 60 seconds.
        duration = (Integer.parseInt(durationString));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // view ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long progressBarMilliseconds = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also pauses the countdown, and nothing in its creation here
                // resumes it.
                new DialogInfoClase9Entreno4(Pause_15.this);
            }
        });


        // Ticks arrive every 100 ms, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(progressBarMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives the percentage of time left: 60000 / 600 =
                    // 100 at the start, 30000 / 600 = 50 halfway.
                    int porProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself when paused, so timeRemaining keeps the last value
                    // shown and continuar resumes from there.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtejercicioName = ejercicioName;
                    // The exercise name is spoken as the next screen opens.
                    ttsManager.initQueue(txtejercicioName);
                }
                progressBar.setProgress(0);


                final Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the flag is set, but the timer still stops on its next
                // tick.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The shared text is the store listing, sent as plain text through the system
                // chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken resume prompt plays on every continuar tap, including the automatic
                // one from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    final String txtName_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtName_weiter);
                }


                gifImageView.startAnimation();
                // Both flags must be cleared before starting the new timer, or its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                long progressBarMillisecond = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer stops two timers from running at once when
                    // continuar is tapped while the countdown is already running.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, but starts from
                // timeRemaining instead of the full 60 seconds.
                countDownTimer = new CountDownTimer(progressBarMillisecond, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int porProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(porProgress);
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
                            final String txtejercicioName = ejercicioName;
                            ttsManager.initQueue(txtejercicioName);
                        }
                        progressBar.setProgress(0);


                        final Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtName_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtName_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txt0 = ejercicio0Name;
                    ttsManager.initQueue(txt0);
                }

                // Going back opens MainActivity14 and uses finish() rather than finishAffinity, so
                // only this screen is closed.
                final Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown and goes straight to
                // MainActivity15 without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2 = ejercicioName;
                    ttsManager.initQueue(txt2);
                }

                final Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar click handler, so it rebuilds the timer from
            // timeRemaining exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; one paused by the user stays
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
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown while
        // the dialog is shown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built once per onCreate and loads only when the monthly flag is false.
        mBottomBanner.loadAd(adRequest);

        // Optional: Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {

            // Both callbacks are empty, so load and close events have no effect.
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
        // The null check guards lifecycle calls made before onCreate assigns the banner. When the
        // banner is hidden but not loaded, it still receives these lifecycle calls.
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
        // destroy releases the ad view's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
