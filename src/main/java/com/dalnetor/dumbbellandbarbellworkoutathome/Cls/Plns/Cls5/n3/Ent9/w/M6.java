/*
 * Runs one timed exercise screen of a workout sequence. It shows a looping GIF from the app assets
 * and counts down a fixed time, updating a text label and a progress bar. When the count reaches
 * zero it moves on to the next screen. Pause, continue, skip-back, skip-forward, info, share and
 * close controls share the isPaused, isCanceled and timeRemaining fields, which let a running
 * CountDownTimer stop itself and let a new timer resume from where it left off. Voice prompts and
 * a whistle depend on default shared preferences. A bottom ad banner is loaded unless a
 * subscription flag is stored in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    ImageView ejer10;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    /**
     * The two flags are read on every timer tick. Once either is true, the next tick cancels the
     * running timer, so a pause takes effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last unpaused tick. The continue button starts a fresh
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart resumes it
     * automatically. A screen the user had paused stays paused when brought back.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;

    //Preference
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored purchase flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton=(ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused freezes the screen while the info dialog
                // is open. The countdown is resumed only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno9 dialog=new DialogInfoClases5Nivel3Entreno9(M6.this);


            }
        });

        // Fixes which exercise this screen shows. The GIF name must match a file in the assets
        // folder, and ejercicioNext is the name spoken when moving forward.
        ejercicioName=getResources().getString(R.string.z73);
        ejercicioDesc=getResources().getString(R.string.Desc_z73);
        ejercicioGif="z73.gif";
        ejercicioVideo="CfPpScpPQVc";
        ejercicioNext=getResources().getString(R.string.z102);

        // These five slots of the shared layout are hidden on this screen.
        ejer11=findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView txtEjercicio=(TextView)findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory because GifImageView takes a byte array. If the
        // asset cannot be opened, the view gets no bytes and the rest of onCreate still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Copied into local variables so the anonymous click listener below can capture them as
        // effectively final values.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer6=(ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M6.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length of the exercise in seconds, so 45 here. It is multiplied by 1000 for the
        // timer and by 10 for the progress divisor.
        duration = Integer.parseInt("45");

        // admob bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthlyId flag decides whether the banner is loaded. When it is false,
        // setUpBottomBanner runs no matter what the biyearly or yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuarButton=(ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A CountDownTimer cannot be restarted after cancel, so resuming means building a
                // new one from timeRemaining. Any old instance is cancelled first, so two timers
                // never drive the same views.
                long countdownDuration=timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. For example, with duration 45 and
                        // 22500 ms left, the label shows 22 and the progress is 22500 / 450 = 50,
                        // so the bar runs from 100 down to 0.
                        if (!isPaused && !isCanceled) {
                            // Update the UI with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Update the progress bar
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Halt the timer if it's paused or canceled
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch defaults to true, so speech plays unless the user has turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String senWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(senWeiter);
                }
            }
        });

        ImageView pausaButton=(ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    String senPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(senPause);
                }

                // Setting the flag is enough to pause. The running timer sees it on its next tick
                // and cancels itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView leftButton=(ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, and keeps onStop
                // from marking the screen for automatic resume while the next activity opens.
                isPaused = true;
                isCanceled = true;

                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    String senSiguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(senSiguiente +ejercicio);
                }

                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing 0 for both animations swaps the screens without a transition, so moving
                // between exercises looks instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Forward skip. It announces ejercicioNext and opens the same screen that
        // onCountdownFinish opens when time runs out.
        ImageView rightButton=(ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    String senSiguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(senSiguiente +ejercicio);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opening the close dialog pauses the countdown. Choosing to continue in the dialog only
        // dismisses it, so the user must press the continue button to resume.
        ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog =new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sends a fixed store-link text through the system chooser and pauses the exercise first.
        ImageView shareButton=(ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Start the countdown timer
        ttsManager = new TTSManager();
        // The button listeners above call ttsManager. They cannot fire before onCreate returns, so
        // creating it here is early enough for them.
        ttsManager.init(this);
        // For example, 45 × 1000 gives 45000 ms, with a tick every 100 ms.
        long countdownDuration = duration*1000;
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On each unpaused tick, the label shows whole seconds by integer division (44999
                // ms shows 44), and timeRemaining is saved for a later resume.
                if (!isPaused && !isCanceled) {
                    // Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update the progress bar
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Halt the timer if it's paused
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
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF
        // restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running countdown when the screen is hidden and records that it should resume.
        // The performClick in onStart then rebuilds the timer from timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close-workout dialog as a side effect of its constructor, so callers
     * create an instance and ignore the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Set up custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeBtn=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirBtn=(Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarBtn=(Button) dialog.findViewById(R.id.buttonContinuar);
            closeBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first means onStop will not schedule a resume.
                    // finishAffinity then removes this task's activities before the workout
                    // overview screen is started.
                    isCanceled = true;

                    // end activity
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E9.class);
                    startActivity(intent);
                }
            });
            continuarBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Display the dialog

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialog =new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer. It empties the bar, plays the whistle if "pito" is
     * on (default true), and announces and opens the next exercise before finishing this one.
     */
    private void onCountdownFinish() {
        // This method will be called when the countdown timer finishes
        // Update the UI to indicate that the countdown has finished

        progressBar.setProgress(0);
        // play whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // voice
        if (sharedPref.getBoolean("voz", true)) {
            String senSiguiente = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(senSiguiente +ejercicio);
        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading the banner.
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner; the null check keeps these calls safe
        // if the view was not found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
