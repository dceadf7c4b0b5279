/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and
 * name, counts down 40 seconds with a progress bar and a seconds readout, and then opens the next
 * exercise screen. Every button handler and both timer callbacks share the isPaused and isCanceled
 * flags: setting either one makes the running timer cancel itself on its next tick, and
 * timeRemaining keeps the last ticked value so the continue button can rebuild a timer from there.
 * Voice prompts and a whistle depend on the "voz" and "pito" default preferences, and subscription
 * flags from a separate preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default shared preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any key never saved, so a user with no stored subscription flag is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds: the first timer runs for duration*1000 ms, and progress is
     * scaled by duration*10.
     */
    private int duration;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    // Instantiate a new TTSManager object
    private TTSManager ttsManager = null;

    // TimerTask variable
    private boolean isPaused = false;
    /**
     * isPaused and isCanceled have the same effect on a running timer; the navigation buttons set
     * both, and onStop tests both to decide whether the countdown was interrupted.
     */
    private boolean isCanceled = false; // Allow cancel of Timer
    /**
     * The last millisUntilFinished stored by a tick that did not cancel; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it once
     * and then clears it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info button opens the class information dialog
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels
                // itself within one 100 ms tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(M9.this);
            }
        });

        //texto info
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        // Asset file name that is opened through getAssets below and also passed to the detail
        // screen.
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);

        // The shared layout holds more exercise slots than this screen uses, so slots 11 to 15 are
        // hidden.
        ImageView ejer11 =findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 =findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 =findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 =findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 =findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Imagen entreno
        ImageView image =findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Nombre
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into a byte array because GifImageView takes bytes; if opening
            // or reading fails, the catch leaves the view with no animation and the screen carries
            // on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final locals fix the current values for the info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //opcion ejer 9
        ImageView ejer9 =findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        //informacion del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the titulo, desc, gif and video extras, and the countdown
                // here stays paused until continue is pressed.
                Intent launch = new Intent(M9.this, DetailActCls.class);
                launch.putExtra("titulo",title);
                launch.putExtra("desc",desc);
                launch.putExtra("gif",gifName);
                launch.putExtra("video",videoId);
                M9.this.startActivity(launch);
            }
        });

        // 1) Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 2) Exercise duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner =
                (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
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

        // 3) Get continue button, and once pushed, resume the countdown from the remaining time
        ImageView play = (ImageView)findViewById(R.id.continuar);

        play.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer is built; otherwise its first tick
                // would see a stale flag and cancel it at once.
                isCanceled = false; // Reset isCanceled
                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never update the same text and
                    // progress views.
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the saved remaining time instead of the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) cancel();
                        else {
                            // Display count-down time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set progress bar to a value from 100 to 0
                            int progressValue = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progressValue);

                            // Save time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so spoken prompts play unless the setting was saved as
                // false.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String javaString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(javaString);
                }

            }
        });

        // 4) Get pause button
        ImageView button = (ImageView)findViewById(R.id.pausa);

        // Once pause button is pressed, announce the pause and pause the timer
        button.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String javaString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(javaString);
                }

                    // Only the flag is set here; the timer cancels itself on its next tick, and
                    // timeRemaining keeps the value of the last tick before that.
                    isPaused = true;
            }
        });

        // 5) Get previous exercise button
        ImageView back = (ImageView)findViewById(R.id.left);

        back.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Pause timer and cancel the timer
                    isPaused = true;
                    // Setting both flags stops the timer and also keeps onStop from arming
                    // resumeOnStart while this screen closes.
                    isCanceled = true; // Set canceled to true and cancel timer
                if (sharedPref.getBoolean("voz", true) == true) {
                    String javaString = getResources().getString(R.string.pausa);
                    String image = ejercicioName;
                    // The announcement is the pausa string joined directly to the current exercise
                    // name.
                    ttsManager.initQueue(javaString+image);
                }
                // Goes back to screen P9 with no transition animation, and finish() removes this
                // screen from the back stack.
                Intent launch = new Intent(M9.this, P9.class);
                M9.this.startActivity(launch);
                M9.this.overridePendingTransition(0,0);
                finish();
            }
        });

        // 5) Get next exercise button
        ImageView next = (ImageView)findViewById(R.id.right);

        next.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Pause timer and cancel the timer
                    isPaused = true;
                    isCanceled = true; // Set canceled to true and cancel timer
                if (sharedPref.getBoolean("voz", true) == true) {
                    String javaString = getResources().getString(R.string.pausa);
                    String image = ejercicioNext;
                    ttsManager.initQueue(javaString+image);
                }
                // P15 is also where onCountdownFinish goes, so skipping ahead and finishing lead
                // to the same screen.
                Intent launch = new Intent(M9.this, P15.class);
                M9.this.startActivity(launch);
                M9.this.overridePendingTransition(0,0);
                finish();
            }
        });

        // Close button asks whether to leave the routine
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown at construction, and the timer stays paused while it is
                // open.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button sends the store link
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text ACTION_SEND intent with the store link and lets the user
                // choose the target app.
                Intent mShareIntent = new Intent();
                mShareIntent.setAction(Intent.ACTION_SEND);
                mShareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                mShareIntent.setType("text/plain");
                M9.this.startActivity(Intent.createChooser(mShareIntent, "Share with"));
            }
        });

        // 6) Setup the counter and TTS
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // ttsManager must exist before any listener runs; the listeners are attached above, but
        // their clicks can only be handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 7) Start the count-down
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) cancel();
                else {
                    // Display count-down time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set progress bar to a value from 100 to 0
                    int progressValue = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressValue);

                    // Save time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is created and loaded for every user, but it is only shown from the
        // exit dialog when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad once one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which rebuilds the timer from
            // timeRemaining and also speaks the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; if the user had already
        // paused, the screen stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, because the
            // screen is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Each construction builds and shows a new exit dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside touch. Like the close
            // and continue buttons, that only dismisses it and leaves the timer paused until
            // continue is pressed.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine overview screen Clase6Nivel3Entreno17 before this
                    // screen finishes.
                    Intent launch0 = new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class);
                    startActivity(launch0);
                    // As with the banner, only the monthly flag decides: the inner lookups'
                    // results are unused, and the interstitial is shown only when the monthly flag
                    // is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop, which runs as the screen finishes, from setting
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Once the countdown is finished, play an audio and go to next screen
    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, whatever value the last tick left on it.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String javaString = getResources().getString(R.string.pausa);
            String image = ejercicioNext;
            ttsManager.initQueue(javaString+image);
        }

        // Moves on to P15 without animation, and finish() keeps the back button from returning to
        // this finished exercise.
        Intent launch = new Intent(M9.this, P15.class);
        startActivity(launch);
        M9.this.overridePendingTransition(0,0);
        finish();
    }

    private AdView mBottomBanner;
    /**
     * Called only for users whose monthly flag is false; it loads the banner and attaches a
     * listener with empty callbacks.
     */
    private void setUpBottomBanner() {
        // Build an ad request that serves test ads on the registered test device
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Registered with addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a new request each time; it is called once from onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
