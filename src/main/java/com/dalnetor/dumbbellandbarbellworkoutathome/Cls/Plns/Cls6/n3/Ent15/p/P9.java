/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and looping
 * animation, then counts down 45 seconds on a text view and a progress bar. When the countdown
 * ends, it optionally plays a whistle and speaks the name, then opens the next screen, M9. Pause,
 * resume, skip, close and info actions all work by setting the shared isPaused and isCanceled
 * flags that every timer tick checks. A bottom ad banner is loaded only when none of three stored
 * subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    private AdView mBottomBanner;
    private GifImageView gifImageView;


    /**
     * Only ever passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created in onCreate and shared by the finish handlers and every button that speaks, so each
     * spoken prompt goes through one instance.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, which maps the
     * full length to 100.
     */
    private int duration;
    /**
     * Checked on every tick. When it is true, the running timer cancels itself on its next tick,
     * about 100 ms later, rather than being cancelled at once.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip buttons and by the exit dialog, so a timer still ticking stops instead of
     * reaching onFinish and opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run while the screen is not paused, so it holds the last shown
     * time for the continue button to restart from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a countdown the user
     * left running and leaves one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Name spoken when moving back to the previous screen, M8. ejercicioName is spoken when moving
     * forward or finishing.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject () {
        return getApplicationContext ().getSharedPreferences ( PREF_FILE, 0 );
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, 0); return pref.edit();
    }
    /**
     * Returns false for any product key never written, so a new install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String _productName) {

        return getPreferenceObject().getBoolean(_productName , false);

    }
    /**
     * commit writes to disk synchronously on the calling thread. Its boolean result is not
     * checked.
     */
    public void saveSubscribeItemValueToPref(String _productName, boolean _isSubscribed) {

        getPreferenceEditObject().putBoolean(_productName, _isSubscribed).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait so a rotation does not recreate the activity, which would restart the
        // timer from 45.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        // Opening the info dialog only pauses the countdown. Nothing here resumes it, so the user
        // has to tap continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 dialogInfoClases6Nivel3Entreno15 = new DialogInfoClases6Nivel3Entreno15(P9.this);
            }});

        // These values and the names of the gif asset and video are read once and passed on to the
        // detail screen by the info handler.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the exception is ignored and the view shows no
        // animation, while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon with the red color from resources, using SRC_IN so only the
        // icon's shape takes the color.
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView cabecera = (ImageView)findViewById(R.id.image);
        cabecera.setImageResource(R.drawable.clases_06);

        // Final copies are made because the anonymous click listener below captures them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused when the user comes
        // back until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // check subscription
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags being true hides the banner. Only when
        // all three are false is an ad requested.
        if(getSubscribeItemValueFromPref (SubsActivity.monthlyId ) ){

            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId )){

            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref (SubsActivity.yearlyId )){

            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner ();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound & TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P9.this);

        // Duration
        duration = Integer.parseInt("45");

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the shrinking progress value drain from the opposite
        // side.
        progressBar.setRotation(180);

        // Timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45000 ms, counted down in steps of 100 ms.
        long millis = (duration * 1000);

        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 45 × 10 = 450. At 45000 ms that gives 100, at 22500 ms it
                    // gives 50, and near the end it gives 0. The displayed seconds truncate, so
                    // 44950 ms shows 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause actually stops the timer. The later resume builds a
                    // fresh timer instead of restarting this one.
                    cancel();
                }
            }
            public void onFinish() {

                // Sound
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String TTS = ejercicioName;
                    ttsManager.initQueue(TTS);
                }

                progressBar.setProgress(0);

                // Reached only when the full count ran out without a pause or cancel.
                // finishAffinity then also closes the earlier activities in this task, so Back
                // does not return to them.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        // Closing asks for confirmation through the dialog and pauses the countdown while the
        // dialog is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        // Sharing pauses both the countdown and the animation, so the timer does not run while the
        // chooser is on screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);

        // Used both by the user and by onStart through performClick, so resuming after the app is
        // stopped also plays the spoken prompt.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)){
                    String TTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last value recorded by an unpaused tick, so the display
                // continues from where it stopped.
                long millis = timeRemaining;

                // This new timer replaces the old one, which is cancelled first. It counts only
                // what was left, but the progress still divides by the full duration, so the bar
                // resumes where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Does the same as the first timer's onFinish, so a resumed countdown also
                    // leads on to M9.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String TTS = ejercicioName;
                            ttsManager.initQueue(TTS);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);

        // Pausing only sets the flag. The running timer cancels itself on its next tick and leaves
        // timeRemaining unchanged.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String TTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTS);
                }
            }
        });

        final ImageView buttonL = (ImageView)findViewById(R.id.left);

        // Setting both flags makes the running timer cancel itself on its next tick instead of
        // finishing and opening M9 a second time.
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = ejercicio0Name;
                    ttsManager.initQueue(TTS);
                }
                // finish closes only this screen, unlike onFinish, which clears the task with
                // finishAffinity.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonR = (ImageView)findViewById(R.id.right);

        // Skips forward to the same screen that a completed countdown opens, after stopping this
        // screen's timer through the flags.
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String TTS = ejercicioName;
                    ttsManager.initQueue(TTS);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The animation restarts on every start. The countdown resumes only when onStop recorded that
     * it had been running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so returning to the app
        // does not undo a pause the user made.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen right away. It opens the same confirmation dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of the work happens in the constructor, which builds, wires and shows the dialog, so
     * creating an instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the dialog or Back dismisses it the same way as the close and
            // continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView)dialog. findViewById(R.id.buttonCerrar) ;
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen cancelled first makes any timer still ticking stop rather
                    // than reach onFinish. Then the exercise list screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            // Only dismisses the dialog. The countdown resumes only when the screen's own continue
            // button is tapped.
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
     * Loads one banner ad through the Google Mobile Ads request builder. Both listener callbacks
     * are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build ();
        mBottomBanner.loadAd (adRequest);
        mBottomBanner.setAdListener (new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Resuming, pausing and destroying the banner along with the activity stops the ad view from
     * working in the background. The null check covers a layout with no banner view.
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
