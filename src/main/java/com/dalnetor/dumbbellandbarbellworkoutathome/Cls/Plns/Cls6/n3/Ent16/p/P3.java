/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, counts down 40 seconds with a progress bar and seconds text, and then launches M3. The
 * countdown is a chain of CountDownTimer instances that share the isPaused, isCanceled and
 * timeRemaining fields: pausing actions set a flag so the next tick cancels the running timer, and
 * the continue view starts a new timer from the saved remaining time. onStop and onStart use
 * resumeOnStart to suspend a running countdown while the screen is hidden and resume it on return.
 * Whistle and voice cues follow the "pito" and "voz" default preferences, and a banner ad loads
 * only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3  extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read below, kept
     * apart from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView ;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    /**
     * Set by every action that takes the user away from the countdown; while true, the next tick
     * of any running timer cancels it instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions so a timer still ticking after finish() stops
     * itself; only the continue view clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; it is the start time of the
     * timer the continue view creates, so pausing freezes it at the last update.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the following onStart,
     * which uses it to resume automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item has never been stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        return getPreferenceObject().getBoolean(Item, false);
    }

    /**
     * commit() writes synchronously, so a following read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String Item,boolean set) {
        getPreferenceEditObject().putBoolean(Item,set).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P3.this);
            }
        });

        // ejercicio0Name is spoken only when moving back to M2, while ejercicioName is the title
        // here and the phrase spoken on finish or next.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//Aqui GifImageView
        {gifImageView = findViewById(R.id.gifImageView);
            // The whole asset is read into memory before being handed to the view; if it cannot be
            // opened the IOException is ignored, the GIF stays empty and the countdown still runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {

            }
        }

        ImageView dificultad = findViewById(R.id.ejer3);
        dificultad.setImageResource(R.drawable.ic_ejercicios);
        dificultad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture the values for the intent extras.
        final String _titulo = ejercicioName;
        final String _desc = ejercicioDesc;
        final String _gif = ejercicioGif;
        final String _video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", _titulo);
                intent.putExtra("desc", _desc);
                intent.putExtra("gif", _gif);
                intent.putExtra("video", _video);
                startActivity(intent);
            }
        });


        // Bottom Banner AdMob
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the inner checks
        // repeat the same GONE, and when it is false the ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else{
            setUpBottomBanner();}

  //Aqui preparar
        TextView note = findViewById(R.id.textPausa);
        note.setText(R.string.preparate);

        // The "pito" and "voz" switches default to true, so whistle and voice play unless the user
        // stored false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also scales the progress value, so both use the same 40.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction on screen as the progress value
        // falls.
        progressBar.setRotation(180);

        textView= findViewById(R.id.timer);

     // start tts for countdown announcements
        ttsManager = new TTSManager();
        ttsManager.init(this);

          // start the countdown timer
        final long totalTime = duration * 1000;

        // Ticks every 100 ms over 40000 ms so the text and bar update smoothly.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cancels itself on its next tick rather than at the
                // click, leaving timeRemaining at the last value shown.
                if(!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps milliseconds to a 100-to-0 scale: 40000/400
                    // gives 100, 20000/400 gives 50, and 350/400 gives 0; the text above shows
                    // whole seconds, so 39500 displays 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String goPhrase = ejercicioName;
                    ttsManager.initQueue(goPhrase);
                }
                progressBar.setProgress(0);

                // Move to next Activity
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, unlike the previous and next actions, which call only finish().
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // stopped while it is open.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button Click
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, and because isPaused is set, onStop will not
                // schedule an automatic resume; the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                // Make an intent to share the app
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Show the intent
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            // Continue Button Click
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuePhrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuePhrase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue cancels the first timer and starts a fresh one from the saved remaining
                // time. Clearing both flags here is what lets the new one run its ticks.
                final long newTime = timeRemaining;
                // The old timer is canceled first so two timers never update the same views;
                // pressing continue while running restarts from timeRemaining without a gap.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String goPhrase = ejercicioName;
                            ttsManager.initQueue(goPhrase);
                        }

                        progressBar.setProgress(0);

                        // Move to next Activity
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            // Pause Button Click
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops on its next tick, at most 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausePhrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausePhrase);
                }

            }

        });

        // Previous Exercise Button Click
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                        // Both flags are set before leaving so the timer still running cannot
                        // reach onFinish and launch M3 after this screen has moved to M2.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                        String goPhrase = ejercicio0Name;
                       ttsManager.initQueue(goPhrase);
                }

                // Go back to the previous exercise
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                }
           });

        // Next Exercise Button Click

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                // Stops the current timer the same way as the previous action, so its onFinish
                // cannot launch M3 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String goPhrase = ejercicioName;
                    ttsManager.initQueue(goPhrase);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

                }
            });
        }


    // Gif Image
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Clicking the continue view reuses its whole resume path, including the spoken continue
        // phrase and a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back is replaced by the exit dialog, so the default back navigation never runs from here.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog; the caller pauses the countdown, and both close and continue only
     * dismiss it, leaving the timer paused until the continue view is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog d = new Dialog(c);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);;
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking canceled first makes any pending tick cancel the timer, so the
                    // finished screen cannot move on to M3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            d.show();
        }
    }


   private void setUpBottomBanner() {
        // The request is tagged with the DEVICE_ID constant as a test device before loading into
        // the banner view.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Each lifecycle hook forwards to the banner so ad loading pauses, resumes and is released
        // with the activity; the null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass method first
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
