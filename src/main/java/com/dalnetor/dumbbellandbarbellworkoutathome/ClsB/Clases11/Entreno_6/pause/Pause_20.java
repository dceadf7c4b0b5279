/*
 * Runs a 60-second rest countdown before the next exercise in a routine. It shows that exercise's
 * title, an animated GIF read from assets and a draining progress bar, and at zero it plays a
 * whistle and/or speaks the name, as the preferences allow, then opens the next exercise screen.
 * Pausing works through two shared flags, isPaused and isCanceled: any button that leaves or
 * interrupts the screen sets them, the running timer cancels itself on its next tick, and
 * timeRemaining keeps the last remaining time so the continue button can build a fresh timer from
 * it. onStop and onStart use resumeOnStart to pause a running countdown while the screen is hidden
 * and resume it when it returns. Subscription flags in a private preference file decide whether
 * the bottom banner ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Passed to the banner ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, so it must not be zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds last seen by a running tick; it stays 0 until the first tick, and the
     * continue button uses it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was running, so onStart resumes that
     * countdown but leaves a user's own pause in place.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    // ADMOB ---------------------------------------------------------------------------------------

    private AdView mBottomBanner;

    // Shared Preference Keys.
    public static final String PREF_FILE = "MyPrfDB";

    // Saving boolean - use getters and setters.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds subscription flags and is separate from the
        // default preferences read for the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Missing keys read as false, so a device with no stored subscription shows the banner.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the value is stored when this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string here; the left button speaks ejercicio0Name when
        // going back, while onFinish and the right button speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";

        final TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        // GIF.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened,
            // the exception is ignored and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
        }

        ImageView ejer = findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // INFO.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the countdown halts on its
        // next tick and resumes only when continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent myIntent = new Intent(Pause_20.this, DetailActCls.class);
                    myIntent.putExtra("titulo", finalTitulo);
                    myIntent.putExtra("desc", finalDesc);
                    myIntent.putExtra("gif", finalGif);
                    myIntent.putExtra("video", finalVideo);
                    startActivity(myIntent);
                }
        });

        // BOTTOM BANNER.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any of the three plan flags is true the banner is hidden; an ad is requested only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any active subscription hides the banner.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //-----TEXT------------------------------------------------------------------------

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The sound and voice toggles ("pito", "voz") live in the default preferences, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        //-----PROGRESSBAR------------------------------------------------------------------------

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        this.progressBar = progressBar;

        // Timer -----------------------------------------------------------------------------------

        this.textView = findViewById(R.id.timer);

        //-------------------------------------------------------------------------------------------

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 60 seconds becomes 60000 ms; the product is int arithmetic, which is ample for this
        // size.
        final long durationMs = duration * 1000;

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_20.this);
            }
        });

        // TIMER PAUSA -----------------------------------------------------------------------------------

        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer stops itself on the next tick after either flag is set, and
                // timeRemaining keeps the last value seen while running.
                if(isPaused || isCanceled){
                    // The countdown stops at most one 100 ms interval after a flag is set, and
                    // timeRemaining is not updated on that final tick.
                    cancel();
                } else {
                // Integer division truncates, so 59999 ms shows as 59.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives
                // 50, a percentage of the full rest.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                }
            }
                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    // No transition animation is applied, and finishAffinity closes this screen
                    // together with the activities below it in the task that share its affinity,
                    // so the routine carries on from the next exercise screen.
                    Intent myIntent = new Intent(Pause_20.this, MainActivity20.class);
                    Pause_20.this.startActivity(myIntent);
                    Pause_20.this.overridePendingTransition(0, 0);
                    finishAffinity();
                }
        }.start();

        //----------------------------------------------------------------------------------------------

        //-----BUTTONS------------------------------------------------------------------------

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time recorded by a tick, not from the full
                // duration.
                long durationMs = timeRemaining;
                // TIMER PAUSA -----------------------------------------------------------------------------------

                if (countDownTimer != null) {
                    // Continue can be pressed while the countdown is still running, so the old
                    // timer is cancelled first; otherwise two timers would both reach onFinish and
                    // open the next screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMs, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress still divides by the full duration, so a resumed countdown
                        // carries on from the same bar position.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_20.this, MainActivity20.class);
                        Pause_20.this.startActivity(myIntent);
                        Pause_20.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

                //----------------------------------------------------------------------------------------------
            }
        });

        // Pause only stops the GIF and sets the flag; the timer notices on its next tick and keeps
        // timeRemaining for continue.
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a
                // resume, since this screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textView = ejercicio0Name;
                    ttsManager.initQueue(textView);
                }
                // Goes back to the previous exercise screen and finishes only this activity,
                // unlike onFinish, which uses finishAffinity.
                Intent myIntent = new Intent(Pause_20.this, MainActivity19.class);
                Pause_20.this.startActivity(myIntent);
                Pause_20.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cuts the rest short and opens the next exercise screen directly.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textView = ejercicioName;
                    ttsManager.initQueue(textView);
                }
                Intent myIntent = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(myIntent);
                Pause_20.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    } // END ONCREATE.

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first display; resumeOnStart is false then, so only the GIF is started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler to rebuild the timer from timeRemaining, which
            // also speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is scheduled to resume; if the user had paused or
        // left, the screen stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinue = dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set and the GIF stopped, so the countdown stays
                    // halted until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled makes any later tick cancel the timer and keeps onStop from
                    // scheduling a resume before the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent( getApplicationContext(), Clase11ActivityEntreno6.class));
                }
            });

            mContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ADMOB----------------------------------------------------------------------------------------

    private void setUpBottomBanner(){
        // The banner is requested once, and its listener callbacks do nothing.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The ad view is paused, resumed and destroyed along with the activity; the null check
        // covers the case where the layout lookup found no banner view.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

} // END ACTIVITY.
