/*
 * Runs a 70-second rest screen between two exercises of a superset routine. It shows the next
 * exercise's title and a looping animation while a countdown updates a seconds counter and a
 * progress bar. When the countdown ends it may play a whistle and speak the next exercise's name,
 * depending on the "pito" and "voz" default preferences. It then opens MainActivity9 and calls
 * finishAffinity, which finishes this activity and the ones beneath it in the task. Every control
 * that interrupts the countdown sets the shared flag isPaused, and the running timer's tick
 * callback cancels itself when it sees that flag, while the continue button starts a new timer
 * from timeRemaining. Lifecycle hooks pause the countdown on onStop and resume it on onStart, and
 * forward pause, resume and destroy to the bottom ad banner, which is hidden when any of three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity{

    /**
     * ejercicio0Name is the exercise before this rest and is spoken by the previous button; the
     * other four describe the upcoming exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick of the active timer, so setting it stops the countdown at the next 100
     * ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the previous, next or exit-dialog leave button, so onStop
     * does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, which is also the scale for the progress value computed in onTick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while active; the continue button restarts from
     * this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding "pito" and "voz"; both are read with default true, so sound and
     * speech stay on unless stored as false.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Preference variable initialization
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences in
     * sharedPref, so subscription flags and sound settings live in different stores.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so the banner shows until a subscription flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";


        String ejercicioPlanNameTitulo = ejercicioName;
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioPlanNameTitulo);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory and handed to the view as bytes; on
        // IOException the view stays empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        ImageView drawableIconSuplemento = findViewById(R.id.ejer9);
        drawableIconSuplemento.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels, so its shape takes the red colour.
        drawableIconSuplemento.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageViewClaseFondo = findViewById(R.id.image);
        imageViewClaseFondo.setImageResource(R.drawable.clases_b_07);



        // Final locals captured by the listener below, holding the values these fields have at
        // this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen; because isPaused is already true,
                // onStop will not arm a resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        // Ads are hidden for any active subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();
        }


        final String str6 = getResources().getString(R.string.preparate);
        TextView Text6 = findViewById(R.id.textPausa);
        Text6.setText(str6);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 70 seconds here.
        final String valueTiempoPausa = "70";
        final String str8 = valueTiempoPausa;
        duration = Integer.parseInt(str8);

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the fill runs from the opposite side as the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is computed as int and then widened: 70 * 1000 = 70000 ms.
        final long millisSeconds = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused stays true after this, so the countdown remains stopped until the
                // continue button is pressed.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_9.this);

            }
        });


        // Ticks every 100 ms, so the on-screen seconds and the bar update ten times a second.
        countDownTimer = new CountDownTimer(millisSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value runs from 100 down to 0: with duration 70 the divisor is
                    // 700, so 70000 ms left gives 100 and 35000 gives 50.
                    int counter = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(counter);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer once any pause or leave path has set a flag; resuming
                    // always builds a new timer.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle plays only if "pito" has not been stored as false.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    final String textCoachesImmerMitNach = ejercicioName;
                    ttsManager.initQueue(textCoachesImmerMitNach);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity, unlike finish, also closes the activities beneath this one in
                // the task before the next exercise takes over.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the same exit dialog as the back key and halts the countdown while it is
                // open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text share of the store listing and lets the user pick a target
                // app from a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String playstore = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, playstore);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken phrase plays before the timer restarts, and only if "voz" has not
                // been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared here, or the new timer's first tick would cancel it.
                isCanceled = false;
                final long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer, which can still be running if continue is pressed
                    // without a pause, so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Counts down only the remaining milliseconds, while the progress formula still
                // divides by the full duration, so the bar resumes where it stopped: 35000 ms left
                // shows 50.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int counter = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(counter);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Ends the rest in the same way as the first timer does.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textCoachesImmerMitNach = ejercicioName;
                            ttsManager.initQueue(textCoachesImmerMitNach);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // keeping timeRemaining at the last active tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself and onStop does not arm a
                // resume after this screen goes away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise before returning to MainActivity8; finish
                    // closes only this screen.
                    final String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause and goes straight to the next exercise's screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the animation restarts
        // whenever the screen becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so the timer restarts from timeRemaining and
            // the continue phrase is spoken if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is armed for resume; a user pause stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for the next tick, so no tick runs while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen, and it pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Used only for its constructor, which builds and shows the exit dialog; the outer activity's
     * flags are reachable because this class is an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back leaves isPaused true, just as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonBack = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest as cancelled so onStop will not arm a resume, then leaves to
                    // Clase7ActivityNivel_2.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(i);
                }
            });
            // Only dismisses the dialog; the countdown resumes only through the screen's own
            // continue button.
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
     * Loads the banner with DEVICE_ID registered as a test device; it is called only when no
     * subscription flag is set.
     */
    private void setUpBottomBanner() {
        // Set up bottom banner ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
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
        // Null check guards against the field not being assigned in onCreate; the banner is
        // forwarded to resume even when it is hidden.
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
