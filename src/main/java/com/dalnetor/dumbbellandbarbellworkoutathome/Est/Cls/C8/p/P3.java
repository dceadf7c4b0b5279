/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * then counts down 30 seconds with a text readout and a progress bar, and starts M3 when the time
 * runs out. The buttons, lifecycle callbacks and timer ticks share the isPaused, isCanceled and
 * timeRemaining fields: pausing sets a flag so the next tick cancels the timer, and continuing
 * builds a fresh timer from timeRemaining. The left and right buttons start M2 or M3. The bottom
 * banner ad loads only when none of three subscription flags in "MyPrfDB" is true, and the whistle
 * and voice cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all screen state in fields so the anonymous listeners and the timers can read and change
 * it after onCreate returns.
 */
public class P3 extends AppCompatActivity {

    /**
     * ejercicio0Name is only the voice cue for the left button, while ejercicioName is the title
     * and the cue spoken on finish or on the right button.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, or 0 before the first tick; the continue
     * button uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress math below also divides by it.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    // Show Ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Is Subscribed?
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags are read from this file rather than
     * from the default preferences used for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product id has never been stored, so an unknown state counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean isValuable){
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, isValuable).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Portrait Design
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_16);
        ejercicioName = getResources().getString(R.string.est_17);
        ejercicioDesc = getResources().getString(R.string.Desc_est_17);
        ejercicioGif = "est_17.gif";
        ejercicioVideo = "F1190s7XwEc";

        // Hides ejer8 to ejer15 in the shared layout, leaving only the lower indicators visible
        // for this routine.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Image
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first; on
        // IOException the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException err) {}

        //Ejercicios & Descanso
        ImageView ejer = findViewById(R.id.ejer3);
        // SRC_IN keeps the icon's shape and paints it in colorRojo, marking ejer3 as the current
        // step.
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Image on Top
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_08);

        //More Info Detail Act Class
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonMore = findViewById(R.id.info);
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the next tick cancels the timer; because isPaused is already
                // true, onStop will not set resumeOnStart, so the user must tap continue after
                // coming back.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Get Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly, biyearly and yearly flags are checked in turn; any true one hides the
        // banner, and setUpBottomBanner runs only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    // Init Bottom Banner
                    setUpBottomBanner();
                }
            }
        }

        //Other Texts
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Countdown Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant "30", so the countdown is 30 seconds.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which its progress is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS Engine
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that the finish and button cues have a manager to
        // queue text on.
        ttsManager.init(P3.this);

        // First run lasts 30 * 1000 = 30000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration*1000,100) {

            // 100 means, onTick function will be called at
            // every 100 milliseconds

            @Override
            public void onTick(long millisUntilFinished) {
                // This if statement will cancel the timer on back press
                if(!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; 12345 ms left displays "12".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // duration*10 is 300, so the value is the percent of the 30000 ms left: 15000
                    // ms gives 50 and 30000 ms gives 100.
                    int percentage = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(percentage);
                    // Saved only while running, so ticks that arrive after a pause do not
                    // overwrite the resume point.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer is stopped from inside its own tick, so a pause or cancel takes
                    // effect at the next tick rather than at once.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Play beep sound at the end of the timer
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);}
                progressBar.setProgress(0);
                //On Finish End this Activity and set other
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M3 does not return here.
                finishAffinity();
            }
        }.start();

        //Botón Continuar
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speak Start
                if(sharedPref.getBoolean("voz",true)){
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer keeps two timers from running; with the flags just
                // cleared, the old one would tick again and both would reach onFinish and start M3
                // twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved point; paused at 18400 ms, the new timer runs 18400 ms
                // and the bar continues from 18400 / 300 = 61 because the divisor still uses the
                // full duration.
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    // 100 means, onTick function will be called at the interval
                    // of 100 milliseconds.

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This if statement will cancel the timer on back press
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish path follows the "pito" and "voz"
                        // preferences.
                        if(sharedPref.getBoolean("pito",true)){
                            // Same end path as the first timer: optional cues, empty bar, then M3
                            // with no transition animation.
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        //On Finish End this Activity and set other
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; the flag makes the next tick cancel it, and
                // timeRemaining keeps the last running value.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);}
            }
        });

        // Close button asks before leaving the routine
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; if the dialog is closed without leaving, the
                // timer stays paused until continue is tapped.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share Tag
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Botón Anterior Ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set too, so ticks cancel the timer and onStop after finish does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);}
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        //Botón Siguiente Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String tts1 = ejercicioName;
                    ttsManager.initQueue(tts1);}
                //Parados en esta posición, avanzamos a la siguiente actividad.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, restarting the GIF each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is cleared before the click so the resume happens once; performClick reuses
            // the continue logic, including its voice cue and the new timer built from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one paused by the user stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick, so no time passes on the countdown
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new P3.DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Stop Popup Dialog Box
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; the instance is not kept, and the listeners
         * hold the dialog reference.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it without changing the flags, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own content be drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so ticks stop the timer and onStop does not
                    // mark it for resume; C8Act is then started.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), C8Act.class);
                    startActivity(i);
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

    //Load Banner at Bottom
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the forwarding; subscribers keep a hidden banner that never loaded
        // an ad, which still receives resume, pause and destroy.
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
