/*
 * Runs a ten-second countdown before an exercise, showing that exercise's title and looping GIF,
 * then opens the next workout screen. A CountDownTimer ticking every 100 ms updates the text and
 * progress bar and saves the remaining milliseconds in timeRemaining. The pause-type actions set
 * isPaused so the timer cancels itself on its next tick, and continue starts a new timer from
 * timeRemaining. onStop halts a running countdown and sets resumeOnStart so onStart resumes it.
 * Finishing or skipping may whistle, speak an exercise name and start the previous or next
 * activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity{

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate; it queues the spoken cues for the pause, continue and
     * transition events.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicioName is the exercise that follows this pause and is spoken when moving forward;
     * ejercicio0Name is spoken when the left arrow goes back to MainActivity26.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a device with no saved purchase is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the preference file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    /**
     * Set by any action that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so the stop takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left by skipping or closing; it tells both the tick handler and
     * onStop that the countdown must not resume.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last tick. The continue button builds its new timer from this
     * value, so a resumed countdown picks up where it stopped rather than restarting at ten
     * seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop when it had to halt a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m6_9);

        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";
        // Final copies so the anonymous click listener below can capture them as extras for the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        TextView titleView = (TextView) findViewById(R.id.titulo);
        titleView.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because GifImageView takes its frames from a
            // byte array.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer27);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imag = (ImageView) findViewById(R.id.image);
        imag.setImageResource(R.drawable.clases_b_07);

        LinearLayout info= (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and pausing before leaving keeps the countdown from
                // running out and jumping ahead while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent= new Intent(Pause_27.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //ADS BANNER TOP/BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag keeps the banner hidden. If that flag is false, an ad is requested
        // whatever the biyearly and yearly flags hold.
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
        //ADS BANNER TOP/BOTTOM
        TextView textPausa=(TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It gives time = 10 000 ms, and the progress formula divides
        // by duration * 10 so the bar value comes out as a percentage.
        int duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //timer
        final long time = 1000 * duration;
        this.duration = duration;

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialog = new DialogInfoGiantSet (Pause_27.this);
            }
        });

        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // CountDownTimer has no pause. Pausing is done by cancelling here and later
                // starting a new timer from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so with 7 300 ms left the text shows 7, and it
                    // shows 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 this is millisUntilFinished / 100, so 7 300 ms gives
                    // progress 73 and the bar falls from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // The whistle and voice settings come from the default preferences and count as on
                // when they were never set.
                Boolean check_pito = sharedPref.getBoolean("pito", true);
                if (check_pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean check_lectura = sharedPref.getBoolean("voz", true);
                if (check_lectura) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                Pause_27.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task that share its affinity, so going back from the next screen does not
                // return to this pause.
                finishAffinity();
            }
        }.start();
        //cerrar
        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers to leave. Dismissing it leaves the countdown paused until
                // continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused when the user returns.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //continuar
        ImageView Weiterbutton=(ImageView)findViewById(R.id.continuar);
        Weiterbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean check_lectura = sharedPref.getBoolean("voz", true);
                if (check_lectura) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Remaining time from the last tick of the old timer. After onStop, onStart also
                // resumes through this path.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the screen and both
                    // calling onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it runs only for the
                // remaining time, so the bar continues from its last value instead of refilling.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        Boolean check_pito = sharedPref.getBoolean("pito", true);
                        if (check_pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean check_lectura = sharedPref.getBoolean("voz", true);
                        if (check_lectura) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        Pause_27.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //pausar
        ImageView Pausebutton=(ImageView)findViewById(R.id.pausa);
        Pausebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Boolean check_lectura = sharedPref.getBoolean("voz", true);
                if (check_lectura) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //left
        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel at its next tick and stops
                // onStop from arranging a resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                Boolean check_lectura = sharedPref.getBoolean("voz", true);
                if (check_lectura) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                Pause_27.this.overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished here, so earlier activities stay
                // in the back stack.
                finish();
            }
        });
        //right
        ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity27, with the same
                // flag handling as the left arrow.
                isPaused = true;
                isCanceled = true;
                Boolean check_lectura = sharedPref.getBoolean("voz", true);
                if (check_lectura) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                Pause_27.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing a click on continue reuses its restart logic, including the spoken resume
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the same leave-routine dialog as the close button instead of leaving
        // directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina (Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the confirmation dialog in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, none of which resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button SalirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ContinuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            SalirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that onStop does not arrange a resume
                    // for a screen that is going away, then Clase13ActivityEntreno7 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno7.class));
                }
            });

            ContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the Mobile Ads SDK.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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
