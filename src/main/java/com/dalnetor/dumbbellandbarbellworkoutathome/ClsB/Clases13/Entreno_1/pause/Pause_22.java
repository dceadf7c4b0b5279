/*
 * Runs a 70-second rest countdown before a giant-set exercise. It shows the exercise title, a
 * looping GIF and a progress bar, plays whistle or spoken cues, and opens MainActivity22 when time
 * runs out. Most buttons set one of two shared flags, isPaused or isCanceled. The running timer
 * reads these flags on each tick and cancels itself once either is set, while timeRemaining keeps
 * the last running value so the continue button can build a new timer from it. onStop and onStart
 * use resumeOnStart to pause and later resume a timer that was running when the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share and close actions; unlike isCanceled it still lets the
     * continue button resume from timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another exercise or the routine list; with it set, onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; a resumed timer starts from this
     * value, so the count continues where it stopped rather than from 70 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running timer, so the next onStart should resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor that maps milliseconds onto the 0 to 100
     * progress scale.
     */
    private int duration;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so the subscription flags live in their own file, apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its success result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken only when the left button goes back to
        // MainActivity21.
        ejercicio0Name = getResources().getString(R.string.barra_m1_13);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        // Sent to the detail screen as the "video" extra; this screen does not use it.
        ejercicioVideo = "9JRRe3zgWZE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // can't be opened, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer22 = (ImageView) findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final locals let the anonymous listener capture the values; they hold the same strings
        // as the fields.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Flagging a pause before leaving for the detail screen stops the timer at its
                // next tick and keeps onStop from arranging an automatic resume, so the user must
                // tap continue on return.
                isPaused = true;
                Intent i = new Intent(Pause_22.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad request is made, otherwise an ad is loaded. The biyearly and yearly checks run only
        // inside the monthly branch and just hide the banner again.
        boolean isUserSub1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isUserSub1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isUserSub2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isUserSub2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isUserSub3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isUserSub3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Sound settings come from the app's default preferences: "pito" enables the whistle and
        // "voz" enables speech, and both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from text to give 70 seconds.
        String timerLen = "70";
        duration = Integer.parseInt(timerLen);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking progress empties from the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be set up before any initQueue call in the timer or button handlers.
        ttsManager.init(this);

        // 70 × 1000 = 70000 ms for the first timer.
        long time = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        // Ticks every 100 ms. The two timer bodies in this method are identical, so a change to
        // one must also be made in the other.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining time is divided by duration × 10 = 700, so 70000 ms gives 100
                    // and 35000 ms gives 50, keeping progress within 0 to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause button never cancels the timer directly. The timer stops on its
                    // first tick after a flag is set, so it can run up to one 100 ms tick longer.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_22.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                Pause_22.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task that
                // share its affinity, so back from the next exercise does not return here.
                Pause_22.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; dismissing the dialog leaves the timer stopped until continue is
                // tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume only when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long time2 = timeRemaining;

                // The old timer is cancelled first so that two timers never update the same text
                // and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last value saved while running, so a countdown paused at 42300
                // ms resumes from 42300 ms.
                countDownTimer = new CountDownTimer(time2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished2) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            int progress2 = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millisUntilFinished2;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_22.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(i);
                        Pause_22.this.overridePendingTransition(0, 0);
                        Pause_22.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it stops itself at its next tick when it sees
                // the flag.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        //Previo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick and tells onStop not to
                // schedule a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                Intent i = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(i);
                Pause_22.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish path, this closes only this screen.
                Pause_22.this.finish();
            }
        });

        //Next
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                // Skips the rest of the countdown and opens the same screen the timer would open
                // on finishing.
                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                Pause_22.this.overridePendingTransition(0, 0);
                Pause_22.this.finish(); 
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF plays again after returning even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to build a fresh timer from timeRemaining, with
            // its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resume. One the user paused stays
        // paused, and one that is leaving the screen is ignored.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away rather than waiting for the next tick, so the countdown can't
            // finish and open the next exercise while the screen is out of view.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests from the device registered by DEVICE_ID are marked as test requests.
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
        // Forwarding the activity's lifecycle lets the ad view pause and resume its work with the
        // screen.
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
            // Releases the ad view's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog as a side effect of construction; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it without resuming
            // the timer.
            dialog.setCancelable(true);
            // A transparent background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the timer as cancelled so its next tick stops it and onStop does not
                    // schedule a resume.
                    isCanceled = true;

                    Pause_22.this.finish();
                    // The routine list is started after finish is called; the activity stays able
                    // to start it until it is actually destroyed.
                    Pause_22.this.startActivity(new Intent(Pause_22.this.getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
