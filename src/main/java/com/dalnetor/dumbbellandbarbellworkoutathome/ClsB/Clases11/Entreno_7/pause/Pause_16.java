/*
 * A rest screen shown between two exercises of a workout. It shows the upcoming exercise's title
 * and looping GIF and counts down 60 seconds on a label and a progress bar. When the count ends it
 * can whistle and speak the exercise name, depending on the "pito" and "voz" settings, then opens
 * MainActivity16 and clears this task. The isPaused and isCanceled flags are shared by every click
 * handler, the lifecycle callbacks and the timer's onTick: setting either one makes the running
 * timer cancel itself on its next tick, and timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from it. onStop pauses a running countdown and onStart
 * resumes it by clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Registered as a test device on each banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * ejercicio0Name is spoken by the left button. ejercicioName is the title shown and spoken at
     * the end of the rest or by the right button. The description, GIF asset name and video value
     * are only forwarded to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    //Countdown
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Rest length in seconds. Both timers also divide by it (times ten) to scale the progress bar,
     * so the continue timer keeps the same scale.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * isPaused is set by info, pause, share, close, back and onStop, and is cleared only by
     * continue.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks that the screen is being left (left, right or exit). onStop then skips
     * scheduling a resume.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;

    /**
     * Milliseconds left at the last tick. It stays 0 until the first tick and is the start value
     * for the timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate preference file that holds the subscription flags, apart from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String preferenceKey) {
        return getPreferenceObject().getBoolean(preferenceKey, false);
    }

    /**
     * commit() writes synchronously, so a later read in any activity sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String preferenceKey, boolean preferenceValue) {
        getPreferenceEditObject().putBoolean(preferenceKey, preferenceValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Portrait
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because the GIF view takes bytes. If the asset can't
        // be read, the view stays empty and the rest of the screen still works.
        try {
            // Get the input stream
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Convert to byte array (using Apache Commons IO)
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Load from byte array
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //**Tag Ejercicio**//
        final ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with red.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //**Tag Clase**//
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);

        //**Onclick Info**//
        final String titleText = ejercicioName;
        // These final copies, with titleText above, are what the listener sends to DetailActCls as
        // the "titulo", "desc", "gif" and "video" extras.
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving lets the timer cancel itself on its next tick, so the
                // rest does not finish behind the detail screen. The user resumes with continue.
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

//BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the branch: when it is true the banner is hidden,
        // otherwise an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }}}

        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches. Both read as
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Shared

        //**Initialize countdown**//
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction as the progress drops toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //**Initialize voz**//
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms.
        long millisInFuture = duration * 1000L;

        //Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_16.this);
            }
        });

        //**countDownTimer**//
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                // The timer has no pause of its own. A pause or cancel takes effect at the next
                // 100 ms tick by cancelling it there, and timeRemaining then holds the last value
                // written before the flag was set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 59950 ms shows "59", and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Divides by duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // finishAffinity closes this activity and those below it in the task, so back from
            // MainActivity16 does not return here. overridePendingTransition(0, 0) turns off the
            // switch animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_16.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until continue is pressed on this screen.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown and animation are paused before the chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //**Button continuar**//
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue uses the sn_weiter string.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the progress formula below
                // names Pause_16.this.duration.
                long duration = timeRemaining;

                // The old timer is cancelled so that only one timer updates the views and reaches
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer restarts from the last ticked value. For example, pausing at 42300 ms
                // gives a new 42300 ms timer, so the bar resumes at 70 and the label at "42".
                countDownTimer = new CountDownTimer(duration, 100) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (Pause_16.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // These steps match the first timer's onFinish, so changes to the end of the
                    // rest must be made in both places.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_16.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only sets the flag and stops the animation. The timer itself stops at its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView buttonprevious = (ImageView) findViewById(R.id.left);
        buttonprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // once this screen is hidden.
                isPaused = true;
                isCanceled = true;;

        if (sharedPref.getBoolean("voz", true)) {

             final String ejercicio0Name = Pause_16.this.ejercicio0Name;
                ttsManager.initQueue(ejercicio0Name);
        }

        // Unlike the end of the countdown, finish() closes only this activity.
        Intent myIntent = new Intent(Pause_16.this, MainActivity15.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }
});


ImageView buttonnext = (ImageView) findViewById(R.id.right);
        buttonnext.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        // Skips the rest of the pause: the timer stops and MainActivity16 opens at once.
        isPaused = true;
        isCanceled = true;;

        if (sharedPref.getBoolean("voz", true)) {

        final String ejercicioName = Pause_16.this.ejercicioName;
        ttsManager.initQueue(ejercicioName);
        }

        Intent myIntent = new Intent(Pause_16.this, MainActivity16.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();

        }
        });

        }

    /**
     * The animation is restarted on every start, since onStop stops it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it also speaks its cue when "voz" is
            // on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A screen the user paused stays paused
        // after returning, and a screen being left is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen. It opens the exit dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Botón salir
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from the constructor, and the object is not kept. As an
         * inner class it sets the activity's isCanceled and starts activities through it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that onStop, which follows finish(), does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_16.this.getApplicationContext(), Clase11ActivityEntreno7.class));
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

    private void setUpBottomBanner() {
        // Every request built here carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The banner receives the activity's resume, pause and destroy so that its work follows
        // the screen's lifecycle. The null check covers a layout without the banner view.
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
