/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, plays a GIF
 * read from assets, and counts down 35 seconds, updating the seconds label and a progress bar
 * every 100 ms. The play, pause, arrow, close, info and share handlers share two flags, isPaused
 * and isCanceled: each timer tick checks them and cancels its own timer when either is set, and
 * play builds a fresh timer from timeRemaining. When the countdown ends, or the right arrow is
 * pressed, the screen optionally speaks, opens Pause_13 and finishes itself; the left arrow goes
 * to Pause_12 instead. A bottom banner ad is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
   /**
    * Exercise data filled in onCreate; name, description, GIF and video are passed to the detail
    * screen, and ejercicioNext is the name spoken when moving forward.
    */
   String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
   private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) toggles, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; play restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it without a tap; a manual
     * pause leaves it false.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicioNext;


    private AdView mBottomBanner;

    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unknown product id reads as false, so the banner is shown until a flag has been saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String productID){
        return getPreferenceObject().getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value ){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(productID ,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.man_m1_4);

        ImageView imageEjercicio = findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_b_08);


        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view simply has no
        // animation; the rest of the screen still works.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEjercicio2 = findViewById(R.id.ejer12);
        imageEjercicio2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the timer stops on its next tick, and onStop will not set
                // resumeOnStart, so the user must press play after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the countdown below starts at 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");



        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);
                }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }




        ImageView Play = findViewById(R.id.continuar);
        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags first matters: the new timer's ticks would otherwise cancel
                // it immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A paused timer is cancelled first, and a new timer is started from the
                // last remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the last value a running tick stored, so a pause at
                // 20.3 s resumes from about 20.3 s rather than from 35 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 is 350, so 35000 ms gives 100, 17500 ms gives 50 and 0
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel does not stop the timer directly; the timer stops
                            // itself here within about 100 ms of the flag being set.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // Speaks restart of activity
                if(sharedPref.getBoolean("voz", true)) {
                    String start_activity = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only created near the end of onCreate, but this runs on a
                    // later click, after it has been set.
                    ttsManager.initQueue(start_activity);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pause_activity = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause_activity);
                }
                // Only the flag is set; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last shown time.
                isPaused = true;
            }
        });

        // Stoppes current activity and opens pause activity
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still delivered cancels instead
                // of touching the views, and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String mov_name = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator before
                    // being queued for speech.
                    ttsManager.initQueue(pausa + mov_name);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Stoppes current activity and opens pause activity
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String mov_name = ejercicioNext;
                    ttsManager.initQueue(pausa + mov_name);
                }

                // Same as the left arrow but goes forward to Pause_13 and announces the next
                // exercise's name.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Close button
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once, and the countdown is paused behind it; its continue
                // and close buttons only dismiss, so play must be pressed to resume.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        // Views and the speech manager are assigned before the first timer starts, because its
        // ticks and finish use them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();        // initialize text-to-speech
        ttsManager.init(this);

        // Computed as int seconds × 1000 before widening to long; with 35 this is 35000.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Restarts the GIF on every start, even when the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by replaying the play button's handler, which cancels any old timer and
            // starts a new one from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; if the user had already
        // paused or left, the state is kept as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        this.gifImageView.stopAnimation();
    }

    // Calls the close workout dialog
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set explicitly because the last tick can leave the bar above zero.
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String mov_name = ejercicioNext;
            ttsManager.initQueue(pausa+mov_name);
        }

        // Reached only on a natural finish; the arrow buttons open their pause screens themselves.
        Intent intent = new Intent(MainActivity12.this,  Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);


        // Finishing removes this screen, so going back from the pause screen does not return to a
        // finished countdown.
        finish();
    }



    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all a caller
     * does; it uses the outer activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap just dismisses it, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView saltar_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button saltar_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button saltar_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            saltar_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            saltar_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled so any pending tick stops the timer, then returns
                    // to Clase8ActivityEntreno1 and closes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            saltar_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device when it is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener does not change behaviour.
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
    public void onResume(){
        super.onResume();
        // The banner is still assigned when hidden, so resume, pause and destroy are forwarded
        // whether or not an ad was requested.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }


}
