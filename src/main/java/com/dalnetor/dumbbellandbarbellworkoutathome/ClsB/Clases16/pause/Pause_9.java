/*
 * Runs a one-minute rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's title, looping GIF and a link to its details, and at zero it optionally whistles and
 * speaks the name before moving to MainActivity9. Every control works through the shared isPaused
 * and isCanceled flags: each timer tick checks them and cancels itself, while timeRemaining keeps
 * the milliseconds that continuing restarts from. onStop and onStart pair up through
 * resumeOnStart, so a countdown running when the screen is hidden resumes when it returns.
 * Subscription flags in a private preferences file decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the whistle and voice
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by the continue button;
     * the next tick cancels the timer while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so onStop does not schedule a resume and a pending tick
     * cancels the timer.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick, stored every 100 ms; it stays 0 until the first tick
     * arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Spoken by the left button; onCreate fills it from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, used only as the divisor that scales the remaining time onto the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // The asset file name is used to load the GIF here and is also passed to the detail
        // screen.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo ="OARzmxR_B08";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Load GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Reads the whole asset into memory; if opening or reading throws, the view is left
            // without animation and the rest of the screen still sets up.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red so it stands out as the current step.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // view description
        final String finalTitulo = ejercicioName;
        final  String finalDescription = ejercicioDesc;
        final String finalGifName = ejercicioGif;
        final String finalYoutube = ejercicioVideo;

        LinearLayout lLayout = findViewById(R.id.info);
        // Pausing here means the countdown is still paused on return from DetailActCls: onStop
        // sees isPaused already true and does not set resumeOnStart, so the user must tap
        // continue.
        lLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this,DetailActCls.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDescription);
                intent.putExtra("gif",finalGifName);
                intent.putExtra("video",finalYoutube);
                startActivity(intent);

            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            //disable ads for subscribers
            mBottomBanner.setVisibility(View.GONE);
        }else
            //setup banner
            setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Load shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds, matching startTime below, so the progress value falls from 100 to 0 over
        // the rest period.
        duration = Integer.parseInt("60");

        // Init progress bar and set its rotation
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side.
        progressBar.setRotation(180);

        // Set up countdown
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // One minute in milliseconds: 1 × 1000 × 60 = 60000.
        long startTime = 1* 1000 * 60;

        ImageView buttonInfoClse = findViewById(R.id.buttonInfoClases);
        buttonInfoClse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Hands this activity to the info dialog; as with the other interrupting controls,
                // the countdown stays paused until continue is tapped.
                final DialogInfoClase16 cdd=new DialogInfoClase16(Pause_9.this);

            }
        });

        // Ticks every 100 ms, so a pause takes effect within one tick and timeRemaining is never
        // more than 100 ms old.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds left to a 0–100 scale: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int seconds = (int) (millisUntilFinished /  (duration*10));
                    progressBar.setProgress(seconds);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {

                // Both sound settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent weider =new Intent(Pause_9.this, MainActivity9.class);
                startActivity(weider);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so the
                // next exercise screen replaces the whole workout stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown behind the confirmation dialog; the dialog's close and
                // continue buttons only dismiss it, so the countdown restarts only from the
                // continue control.
                final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text link through the system chooser; the countdown is paused
                // first and is not resumed on return.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Captures the last ticked value before cancelling. Cancelling the old timer
                // ensures only one timer runs, even if continue is tapped while the countdown is
                // already running.
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer for only the remaining time, with the same tick and finish
                // handling as the first one.
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int seconds = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    // Same completion path as the first timer: optional whistle and spoken name,
                    // then an empty bar, the next screen and closing the stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent weider =new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(weider);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView parar = findViewById(R.id.pausa);
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value continue will restart from.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled keeps onStop, which runs as the next screen covers this one, from
                // scheduling a resume.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike onFinish, which closes the whole stack.
                Intent weider =new Intent(Pause_9.this, MainActivity8.class);
                startActivity(weider);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise without
                // the whistle.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent weider =new Intent(Pause_9.this, MainActivity9.class);
                startActivity(weider);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so the countdown restarts from timeRemaining and, with
            // voice enabled, the resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; one already paused or
        // cancelled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the exit confirmation, pausing the countdown
        // behind it.
        final DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;


    }


    private void setUpBottomBanner() {
        // Registers the device id as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onResume() {
        super.onResume();
        // The null checks cover a banner reference that was never set; the pause and resume calls
        // forward this activity's lifecycle to the ad view.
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

    /**
     * Constructing an instance builds and shows the exit confirmation at once; callers never use
     * the object afterward.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final  Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside dismisses the dialog the same way as
            // its close and continue buttons.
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
                    // Marked cancelled before finishing, so onStop does not schedule a resume. The
                    // class screen is then started as the next activity.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),ClaseB_16Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown paused by the caller stays paused
                    // until the continue control is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
