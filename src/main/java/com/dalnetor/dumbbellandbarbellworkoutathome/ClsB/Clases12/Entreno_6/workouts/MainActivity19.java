/*
 * Runs a single timed exercise screen with a 35-second countdown. It shows a looping exercise GIF
 * from assets, a progress bar and a seconds label, and it can speak cues and play a whistle
 * depending on user preferences. Play, pause, detail, info, share and close controls all work
 * through the shared `isPaused`/`isCanceled` flags, which the running timer checks on every tick.
 * A timer that stops is never restarted; play builds a new one from `timeRemaining`. When the
 * countdown ends, or the user steps left or right, the screen opens the matching pause screen and
 * finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {
    
    // GifIamgeView
    private GifImageView gifImageView;
    /**
     * Exercise data set once in `onCreate`; name, description, GIF asset name and video id are
     * passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Spoken after the "pause" prefix whenever the screen moves forward, whether by the right
     * button or by the countdown ending.
     */
    String ejercicioNext;
    
    //TTS
    private TTSManager ttsManager = null;

    // Timer
    private boolean isPaused = false;
    /**
     * Set whenever the screen is being left. Like `isPaused`, it makes the next timer tick cancel
     * the timer, but it is also checked by `onStop` to decide whether to auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by `onStop` when the timer was running, so that `onStart` resumes the countdown
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also used as the divisor base for the progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    
    // SharedPreferences
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Default shared preferences holding the "voz" (speech) and "pito" (whistle) switches. Both
     * are read with a default of true, so they are on unless explicitly turned off.
     */
    private SharedPreferences sharedPref;
    
    // ADMOB
    private AdView mBottomBanner;
    /**
     * Passed to `addTestDevice` when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    
    /**
     * Subscription flags live in their own private preference file (mode 0), separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //Get the preference editor object
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Get boolean value from shared preference
    public boolean getSubscribeItemValueFromPref(String pref_name){
        SharedPreferences pref= getPreferenceObject();
        // Returns false for any key that was never written, so a user with no stored purchase is
        // treated as not subscribed.
        return pref.getBoolean(pref_name, false);
    }
    //Write boolean value from shared preference
    public void saveSubscribeItemValueToPref(String pref_name, boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(pref_name,value);
        // `commit` writes synchronously and blocks until the value is stored.
        editor.commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        //Title, Desc, Gif, Video
        
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name opened from the app's assets folder and also forwarded to the detail
        // screen.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "nh_IOBlX3cA";
        ejercicioNext = getResources().getString(R.string.barra_m3_17);
        
        //Imagen by title
        ImageView iv = (ImageView) findViewById(R.id.image);
        int id_Identifier=R.drawable.clases_b_09;
        iv.setImageResource(id_Identifier);
        
        //Set Title ID
        TextView titleView = (TextView) findViewById(R.id.titulo);
        titleView.setText(ejercicioName);
        
        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view before starting
        // its animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The gif stays empty if the asset can't be read
        }
        
        //Detail
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Static icon for this exercise slot, independent of the exercise data above.
        ImageView ejer19 = (ImageView) findViewById(R.id.ejer19);
        int iv19 =R.drawable.ic_tool_8;
        ejer19.setImageResource(iv19);
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        // Pauses the GIF and the countdown, then opens the detail screen with keys titulo, desc,
        // gif and video. The final locals carry the values captured at creation into the listener.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", title); // pass the title as extra data
                intent.putExtra("desc", desc); // pass the desc as extra data
                intent.putExtra("gif", gif); // pass the gif as extra data
                intent.putExtra("video", video); // pass the video as extra data
                startActivity(intent);
            }
        });
        
        //Timer Shared Prefernces
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // The 35-second duration comes from a fixed string, parsed to an int.
        String durationMin = "35";
        duration = Integer.parseInt(durationMin);
        
        //Button  Dialog Info Lenguajes
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog; the countdown stays stopped until the user
        // presses play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(MainActivity19.this);
            }
        });
        
        //Admob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check if user purchased any subscription plan
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //Set up and Load Bottom Banner ad
            setUpBottomBanner();
        }
        
        //Button  play
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears both flags before the new timer starts, so its ticks are not cancelled
                // straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time left by the previous timer's last active tick,
                // for example 20400 ms if it was paused with about 20 seconds to go.
                long remaining = timeRemaining;
                // Cancels any earlier timer so two timers never tick and write `timeRemaining` at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time, with the same display and
                // cancel logic as the timer created at the end of `onCreate`.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer display
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
    
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The progress value keeps the same scale as the first timer, so
                            // resuming does not make the bar jump.
                            progressBar.setProgress(progress);
    
                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer if paused or canceled
                            cancel();
                        }
                    }
                
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        
        //Button  pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer directly; it sets `isPaused`, and the timer's next tick,
        // at most 100 ms later, cancels itself, leaving `timeRemaining` at its last value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });
        
        //Button Left Pause
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous step's pause screen (`Pause_19`). It sets both flags first so
        // a pending tick cancels the timer instead of updating views.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeak2 = ejercicioName;
                    ttsManager.initQueue(textToSpeak + textToSpeak2);
                }
                Intent myIntent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack; the zero transition above
                // turns off the switch animation.
                finish();
            }
        });
        
        //Button Rigth Pause
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to the next pause screen (`Pause_20`), the same destination used when the
        // countdown ends on its own.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeak2 = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + textToSpeak2);
                }
                Intent myIntent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button Close
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the confirm-exit dialog and pauses; choosing continue in the dialog only closes
        // it, so the user must press play to resume.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    new DialogCerrarRutina(MainActivity19.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        //Button share
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share chooser containing the app's store page address.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
    
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so a falling progress value shrinks
        // the bar from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after all listeners are set, but before any listener or timer callback can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 s × 1000 = 35000 ms; the int product fits easily.
        long durationMs = duration * 1000;
        // First countdown, started as soon as the screen is created with the full duration. A tick
        // of 100 ms keeps the seconds label and the bar smooth.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Label shows whole seconds, rounded down (34999 ms shows 34). Progress divides by
                // duration × 10 = 350, so 35000 ms gives 100 and 17500 ms gives 50.
                if (!isPaused && !isCanceled) {
                    // Update the timer display
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                
                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer if paused or canceled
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
        gifImageView.startAnimation();
        // Simulates a play press, which builds a new timer from `timeRemaining`. On the first
        // start the flag is false and the timer from `onCreate` is already running.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. If the user had already paused, the
        // screen stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit confirmation and pauses, like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina (MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance creates, wires and shows a transparent, title-less exit dialog; callers
     * do not keep the reference. Its buttons reach the activity's flags and `finish` through the
     * enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as cancelled so no tick or auto-resume restarts the
                    // countdown, then returns to the workout screen and finishes this one.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno6.class));
                    dialog.dismiss();
                    finish();
                }
            });
            
            // Only dismisses the dialog; the countdown stays paused because every caller set
            // `isPaused` before opening it.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            
            dialog.show();
        }
    }
    
    /**
     * Called from either timer's `onFinish`: empties the bar, plays the whistle and speaks the
     * next exercise name if enabled, then moves on to `Pause_20` and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Play sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // TextToSpeech
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String textToSpeak2 = ejercicioNext;
            ttsManager.initQueue(textToSpeak + textToSpeak2);
        }
        Intent myIntent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    
    //Set up and Load Bottom Banner ad
    private void setUpBottomBanner() {
        // Builds a request that registers `DEVICE_ID` as a test device and loads the banner; the
        // listener callbacks that follow do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        //AdListener for Admob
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
     * Forwards the activity lifecycle to the ad view. The null check covers cases where `onCreate`
     * did not reach the `findViewById` call.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Resume Bottom Banner Add
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        //Pause Bottom Banner Add
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Distroy Bottom Banner Add
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
