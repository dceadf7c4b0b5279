/*
 * Shows a 10-second "get ready" countdown before an exercise, with the exercise's title, a looping
 * GIF from the app assets, a seconds label and a progress bar. When the countdown ends, it can
 * whistle and speak the exercise name, depending on the "pito" and "voz" default preferences, and
 * then opens MainActivity8. The pause, continue, info, share, back, forward and exit controls
 * share the isPaused and isCanceled flags with the running timer, which checks them on every tick
 * and cancels itself. Continue builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a running countdown and restart it later. Subscription flags stored in
 * PREF_FILE decide whether the bottom banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file (mode 0) that holds the subscription booleans; it is
     * separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 10 in onCreate; it is used both to build the timer
     * length and to scale the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    /**
     * Set by back, forward and the exit dialog so that a running timer stops and onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled= false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Last millisUntilFinished seen on a non-paused tick; continue restarts the countdown from
     * this value, so it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was running; onStart consumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed to addTestDevice on every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key was never stored, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences perf = getPreferenceObject();
        return perf.getBoolean(itemName,false);
    }

    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        editor.putBoolean(itemName,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // ejercicio0Name is spoken only when going back; ejercicioName is the title and is spoken
        // on finish and on forward.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        // Asset file name; the same string is passed as the "gif" extra to the details screen.
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF  -----------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; if the asset cannot be opened, the view stays blank
        // and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }



        // GIF  -----------------------------------

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);


        // Instruction DETAILS -----------------------------------

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();
                // Nothing in this listener clears isPaused, and onStop skips its auto-resume when
                // isPaused is already set, so the countdown stays stopped until the user presses
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });


        // Instruction DETAILS -----------------------------------


        // Bottom ads-----------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true, the banner is hidden (the nested
        // biyearly and yearly checks only hide it again); when it is false, the banner loads even
        // if the biyearly or yearly flags are true.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
        {
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }
        // Bottom ads-----------------------------------



        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        // Timer -----------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 10 seconds; sharedPref is the default preference file, which holds
        // the "pito" and "voz" sound switches.
        String timeWorkout = "10";
        duration =  Integer.parseInt(timeWorkout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is computed as an int before widening, so 10 seconds gives 10000 ms.
        long long_duration = (duration * 1000);
        // info sobre el entreno

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_8.this);

            }
        });
        // Ticks every 100 ms, so a pause or exit flag takes effect within one tick.
        countDownTimer = new CountDownTimer(long_duration, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause and exit handlers stop this countdown only through the flags. The timer
                // checks them on each tick and calls cancel() itself, so it stops at most one 100
                // ms tick after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms left shows "9" and the last 999 ms
                    // show "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration*10 maps the time left onto 0..100: at 10000 ms,
                    // 10000/100 = 100; at 7450 ms, 7450/100 = 74.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

                // The whistle and speech are started before the next screen opens; finishAffinity
                // then closes this activity and those below it in the task with the same affinity.
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz",true)) {
                        String text= ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    Intent actividad2 = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(actividad2);
                    Pause_8.this.overridePendingTransition(0, 0);
                    finishAffinity();
            }

        };
        countDownTimer.start();
        // BUTTONS -----------------------------------
        ImageView cerrar2 = findViewById(R.id.buttonClose);
        cerrar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Constructing the dialog shows it; isPaused stops the countdown, and closing the
                // dialog with its close or continue button does not clear isPaused, so the user
                // resumes with continue.
                new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Stop the animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text store link; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue clears both flags, so it also restarts a countdown that back, forward
                // or exit had marked as canceled while this screen is still visible.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Start the animation
                gifImageView.startAnimation();
                // Resume the timer
                isPaused = false;
                isCanceled = false;
                // Captured after the flags are cleared, but the old timer's last tick has already
                // written it, so the new countdown starts from where the old one stopped.
                long restartTime = timeRemaining;

                // New timer for restart ---------------------------
                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 // Same tick and finish logic as the timer built in onCreate; a change to one has
                 // to be made in both.
                 countDownTimer = new CountDownTimer(restartTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // time is over
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same end-of-countdown path as the first timer: the next screen is
                        // MainActivity8, and finishAffinity closes the earlier screens of this
                        // affinity.
                        Intent actividad2 = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(actividad2);
                        Pause_8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); // restart   ------------------------
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Stop the animation
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
                // Spoken only if "voz" is enabled (defaults to true); the timer notices isPaused
                // on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView atrás = findViewById(R.id.left);
        atrás.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not set resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to MainActivity7 and speaks ejercicio0Name; finish() closes only this
                // screen, unlike the finishAffinity used at the end of the countdown.
                Intent actividad2 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(actividad2);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the same MainActivity8 that the end of
                // the timer opens, but without the whistle.
                Intent actividad2 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(actividad2);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });


        // Interstitial ___________________________________________________________________________________

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        // Interstitial ___________________________________________________________________________________
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, which has already started
        // the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which also speaks the "continue" prompt and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running, so a manual pause or an exit is not
        // turned into an automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, since ticks may not
            // be shown while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the exit dialog and pauses, the same as the
        // close button.
        new Pause_8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog, which, like the close
            // and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button BSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            BSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout list activity, then shows the interstitial only when
                    // the monthly flag is false, the same test used for the banner.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(i);


                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
                    {
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
                        {
                            if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                            {
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from scheduling a resume; finish() closes only this
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called once during setup and again after each interstitial is closed, so an ad is loaded
     * before the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner only for users without the monthly flag; both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    /**
     * Resumes the banner with the activity; the null check covers a layout without the banner
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's activity while this screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed; the countdown is stopped only through
     * the flags or onStop, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
