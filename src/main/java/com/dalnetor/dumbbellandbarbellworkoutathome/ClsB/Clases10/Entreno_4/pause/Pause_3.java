/*
 * Runs a timed pause screen before an exercise: it shows the exercise title, an animated GIF
 * loaded from assets and a 60-second countdown with a progress bar. When the countdown ends it can
 * whistle and speak the exercise name, then opens MainActivity3. Button handlers, lifecycle
 * callbacks and the timer share isPaused, isCanceled, timeRemaining and countDownTimer. Pausing
 * only sets a flag, and the running timer stops itself on its next tick. Resuming builds a new
 * timer from the last recorded remaining time. A banner ad is loaded unless a stored subscription
 * flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Set once in onCreate. The handlers and timer callbacks read them for the detail screen and
     * for spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Total countdown length in seconds. It sets the first timer's length and is the divisor in
     * every progress calculation, including after a resume.
     */
    private int duration;
    /**
     * Set by any action that should halt the countdown. The timer only reads it on its next tick,
     * not at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation or exit. Together with isPaused, it stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just those countdowns.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" whistle and "voz" speech switches. These are a
     * separate store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened from the application context, so it does
     * not depend on this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both name fields come from the same resource. The left button announces ejercicio0Name
        // and the other paths announce ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = (getResources().getString(R.string.man_m3_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_1));
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView nameTxt = (TextView)findViewById(R.id.titulo);
        nameTxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory before being handed to the view. If opening or
        // reading throws, the view keeps no image and setup continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView clase = (ImageView)findViewById(R.id.ejer3);
        clase.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with the red colour resource; SRC_IN keeps the icon's shape but replaces
        // its colours.
        clase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgAttr = (ImageView) findViewById(R.id.image);
        imgAttr.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalleButon = (LinearLayout) findViewById(R.id.info);
        detalleButon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. The user must press continue to
                // restart it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when true the banner is hidden, and the nested
        // checks set the same GONE again. When it is false, ads are requested whatever the other
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else
        {
            setUpBottomBanner();
        }



        TextView pausaTxt = findViewById(R.id.textPausa);

        pausaTxt.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        // Fixed at 60, so duration is 60 seconds.
        String timerDuration = "60";

        duration = Integer.parseInt(timerDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills from the opposite side as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised before the timer starts because the timer's finish callback queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        //starting timer
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Showing the info dialog also pauses the countdown.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_3.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing and cancelling both work by the timer stopping itself here. The last
                // timeRemaining value is kept for a later resume.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50, a percentage of the full countdown.
                    progressBar.setProgress(((int) (millisUntilFinished / (duration * 10))));
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // Both switches default to true when never set.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                    progressBar.setProgress(0);

                    Intent a = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(a);
                    overridePendingTransition(0,0);
                    // Finishes this activity and those below it in the task with the same
                    // affinity, so back does not return to this pause screen.
                    finishAffinity();

            }

        }.start();



        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown the same way the detail button does.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resumes by replacing the timer rather than restarting the old one.
                if(sharedPref.getBoolean("voz",true)){

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If pause was pressed before the first tick ran, timeRemaining is still 0 and the
                // new timer starts with no time left.
                long millisInFutureWeiter = timeRemaining;

                // The old timer is cancelled first so two timers cannot tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFutureWeiter, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){

                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress(((int) (millisUntilFinished / (duration * 10))));
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same ending as the first timer, so a resumed countdown finishes identically.
                    public void onFinish() {

                            if(sharedPref.getBoolean("pito",true)){
                                SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                            }
                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finishAffinity();


                    }

                }.start();

            }
        });



        // Does not cancel the timer itself; the flag is seen on the next tick.
        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){

                    String pauseSN = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseSN);

                }

            }
        });


        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that the running timer stops and onStop does not arrange a
                // resume after leaving.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){

                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);

                }

                    // Goes to MainActivity2 and closes only this activity, unlike the timer's
                    // finishAffinity.
                    Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();


            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity3, announcing
                // the exercise name first if speech is on.
                isPaused = true;
                isCanceled = true;

                    if(sharedPref.getBoolean("voz",true)){

                        String ejercicio1 = ejercicioName;
                        ttsManager.initQueue(ejercicio1);

                    }

                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();


            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so a later start does not resume a second time.
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume phrase
            // when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running countdown when the screen is hidden and remembers to resume it. A
        // countdown the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the exit dialog and pauses the countdown instead of leaving at once.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog from its constructor. The inner class writes
     * isCanceled and calls finish on the outer activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. As with the close
            // icon, the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            salirButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the countdown cancelled so that onStop does not schedule a resume.
                    isCanceled = true;

                    finish();

                    // Called after finish(); finish() only schedules the close, so the new
                    // activity still starts.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));

                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }


    /**
     * Builds the request with a test device registered, loads it into the banner, then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the activity's resume, pause and destroy events to the banner. The null checks
     * cover the case where the view was not set.
     */
    @Override
    public void onResume() {

        super.onResume();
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
