/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, plus a 35-second countdown with a progress bar, optional voice prompts and
 * a whistle. The play, pause, info, close and lifecycle handlers share the isPaused, isCanceled
 * and timeRemaining fields. A running timer cancels itself on its next tick once either flag is
 * set, and play builds a new timer from the last remaining time. When the countdown ends, or the
 * right arrow is tapped, the screen opens Pause_13 and finishes; the left arrow opens Pause_12
 * instead. A bottom banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import static android.graphics.Color.TRANSPARENT;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String IN_APP_MONTH_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(IN_APP_MONTH_KEY, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is on disk before this
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String IN_APP_MONTH_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(IN_APP_MONTH_KEY, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of one exercise in seconds; the timer length and the progress scaling are both
     * derived from it.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, back and onStop; the running timer sees it on its next tick and
     * cancels itself, while timeRemaining keeps the last value shown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a leftover tick cannot update the views or restart
     * anything.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was really running, so onStart restarts it; a user-chosen
     * pause stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Only these values differ between exercise screens: the current name, description, GIF
        // asset, video id, and the name of the next exercise spoken on the way out.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_12);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        // If the asset can't be read, the exception is swallowed, the GIF view stays empty and
        // setup goes on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc= ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;

        ImageView imageViewTool = findViewById(R.id.ejer12);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the timer, and because isPaused is then true,
                // onStop does not set resumeOnStart; the user must press play on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseTitle);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //get settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds, which gives a 35000 ms countdown below.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog = new DialogInfoWeider(MainActivity12.this);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks hide it again and don't change that result. With the monthly flag false, an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Purchased
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //purchases
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //purchases
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Not purchased
            setUpBottomBanner();
        }


        final ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown
                long progress = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once if play is pressed
                    // while one still runs.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(progress, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Scales milliseconds to a 0..100 figure: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreTraducido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreTraducido);
                }
            }
        });


            final ImageView buttonPause = findViewById(R.id.pausa);
            buttonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String nombreTraducido = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(nombreTraducido);
                    }
                    // The timer is not cancelled here; its next tick, within about 100 ms, sees
                    // the flag and cancels itself.
                    isPaused = true;
                }
            });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer stops before this activity finishes and
                // cannot fire onCountdownFinish later.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreTraducido = getResources().getString(R.string.pausa);
                    String nombreFinal = ejercicioName;
                    // The spoken prompt is the pause phrase followed by this exercise's own name,
                    // as the previous rest screen leads back to it.
                    ttsManager.initQueue(nombreTraducido + nombreFinal);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward takes the same path as a finished countdown, Pause_13 with the
                // next exercise's name, but without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreTraducido = getResources().getString(R.string.pausa);
                    String nombreFinal = ejercicioNext;
                    ttsManager.initQueue(nombreTraducido + nombreFinal);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        //init TTS
        ttsManager = new TTSManager();
        // The listeners above call ttsManager only when clicked, which is after this line has run
        // in onCreate.
        ttsManager.init(MainActivity12.this);

        //init countdowntimer
        long progress = duration * 1000;
        // The first countdown starts right away for the full 35000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(progress, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too; resumeOnStart is still false then, so the timer started in
        // onCreate is not doubled.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler so resuming after onStop follows exactly the same path as a
            // tap on play.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is really running is stopped and marked for resume; a paused or
        // cancelled one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog; nothing else keeps the object, and its buttons act on
     * this activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the timer paused, like the
            // close and continue buttons, until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the timer before going back to the routine screen and finishing, so
                    // no later tick or onCountdownFinish can run.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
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
     * Reached from either countdown's onFinish; runs the optional whistle and voice prompt, then
     * moves to the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Both settings default to true, so a user who never opened settings hears the whistle and
        // the voice.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String nombreTraducido = getResources().getString(R.string.pausa);
            String nombreFinal = ejercicioNext;
            ttsManager.initQueue(nombreTraducido + nombreFinal);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() drops this screen from the back stack, so back on the rest screen does not
        // return to a finished exercise.
        finish();


    }

        /**
         * Called only when the monthly subscription flag is false; the listener callbacks are
         * empty, so load results change nothing here.
         */
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //Testing on Physical Device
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
        public void onResume () {
            super.onResume();
            // Forwards lifecycle events to the banner, which is null only if onCreate never
            // reached its lookup.
            if (mBottomBanner != null)
                mBottomBanner.resume();
        }

        @Override
        public void onPause () {
            super.onPause();
            if (mBottomBanner != null)
                mBottomBanner.pause();
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            if (mBottomBanner != null)
                mBottomBanner.destroy();
        }



}
