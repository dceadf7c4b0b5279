/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 20 seconds with a number and a progress bar, then opens the next screen. Every
 * control shares the countdown state in isPaused, isCanceled and timeRemaining. Pause, info, share
 * and close set isPaused, so the running timer cancels itself on its next tick, and the resume
 * button starts a fresh timer from timeRemaining. onStop pauses a running countdown and onStart
 * resumes it. Voice prompts and the whistle follow the default preferences "voz" and "pito", and a
 * banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity is both the countdown controller and the owner of the close dialog, whose inner
 * class writes isCanceled directly.
 */
public class M4 extends AppCompatActivity {

    // Shared pref file name
    public static final String PREF_FILE = "MyPrfDB";

    // Test Device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Set once in onCreate and used for the title, the GIF asset, the detail screen extras and the
     * left-button voice prompt.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken after the "pausa" string whenever the screen moves forward, either by the right
     * button or when the countdown ends.
     */
    String ejercicioNext;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The default preferences hold the user settings "voz" and "pito", which is a different store
     * from PREF_FILE, where subscription flags live.
     */
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate after the click listeners are registered, but before any of them can
     * run, so the listeners can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Polled by each timer tick; when true, the tick cancels the timer instead of updating the
     * display, so setting it is how every control stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set by the controls that leave the screen; together with isPaused it also tells onStop that
     * there is no running countdown to resume later.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value a tick displayed, used as the starting length of the timer the
     * resume button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a new install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids recreation on rotation, which would run onCreate again and
        // restart the countdown at full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags the countdown paused before opening the info
                // dialog; nothing here resumes it, so the user must press resume.
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoClases5Nivel1Entreno10(M4.this);
            }
        });

        // The exercise values are fixed here; only the asset file name is read from disk below.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo ="qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset can't be opened,
        // the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // ignore
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                // The detail screen receives the title, description, GIF name and video value as
                // the extras "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 20, giving a 20000 ms countdown and a progress divisor of 200.
        duration = Integer.parseInt("20") ;

        //Load Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored, the banner is hidden and no ad request is made.
        // Otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            //Remove banner Ad
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //Remove banner Ad
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //Remove banner Ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining holds the value from the last tick before the pause, for example
                // 12300 ms, so the new timer runs about 12 more seconds.
                long milliseconds = timeRemaining;
                // Cancels any previous timer so that two timers never update the same views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the initial timer in onCreate. A fresh timer
                // is built because a paused timer is cancelled, not suspended.
                countDownTimer = new CountDownTimer(milliseconds, 100){
                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19950 ms shows 19 and the last second
                            // before finishing shows 0.
                            textView.setText(String.valueOf(millis / 1000));
                            // Maps remaining time to a progress value: 20000 / (20 * 10) = 100 at
                            // the start, 10000 gives 50, and 0 at the end.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // VOICE -------------------------------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume prompt is spoken only when the "voz" setting is on, which it is
                    // by default.
                    String sn1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, and the timer stops on its next tick. isCanceled stays
                // false, so resume can restart from timeRemaining.
                gifImageView.stopAnimation();
                // VOICE -------------------------------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String sn1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn1);
                }
                isPaused = true;
            }
        });

        ImageView clLeft = findViewById(R.id.left);
        clLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the screen is left and keeps onStop
                // from arranging a resume.
                isPaused = true;
                isCanceled = true;
                // VOICE -------------------------------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String sn1 = getResources().getString(R.string.pausa);
                    String sn2 = ejercicioName;
                    ttsManager.initQueue(sn1 + sn2);
                }
                // SWITCH NAIGATE FROM PAUSA -----------------------------------------------------------------------------------
                Intent intent = new Intent(M4.this, P4.class);
                // Goes back to the P4 screen. A zero transition suppresses the animation, and
                // finish removes this screen from the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView clRight = findViewById(R.id.right);
        clRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button but moves forward to P5 and announces the next exercise
                // instead of the current one.
                isPaused = true;
                isCanceled = true;
                // VOICE -------------------------------------------------------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String sn1 = getResources().getString(R.string.pausa);
                    String sn2 = ejercicioNext;
                    ttsManager.initQueue(sn1 + sn2);
                }
                // SWITCH NAIGATE FROM PAUSA -----------------------------------------------------------------------------------
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrrar Clases dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close-confirmation dialog and pauses the countdown while it is shown.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, with the countdown
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESS BAR ----------------------------------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // VOICE -----------------------------------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        // TTS is initialised here. The continue and pause handlers speak through it when clicked,
        // while the left, right and close handlers speak only at finish.
        ttsManager.init(this);

        // COUNTDOWN -----------------------------------------------------------------------------------------------------
        long milliseconds = duration *1000;

        // The initial countdown starts immediately on creation. The second constructor argument,
        // 100, is the same tick interval the resume timer uses.
        countDownTimer = new CountDownTimer(milliseconds, 100){
            @Override
            public void onTick(long millis) {
                // A pause takes effect on the next tick rather than at once, so the display can
                // lag a pause by at most one tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the animation after the screen returns. A countdown paused by onStop resumes;
        // one the user paused stays paused until the resume button is pressed.
        gifImageView.startAnimation();
        // Clearing the flag before performClick keeps a later onStart from resuming twice. Because
        // the resume handler runs, the resume voice prompt is spoken too.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only on a countdown that is actually running. A user-paused or exited screen is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no further tick may arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-confirmation dialog and pauses the countdown, instead of leaving
        // the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being paused. It clears the bar, plays the
     * whistle and speaks the next exercise according to the settings, then replaces this screen
     * with P5.
     */
    private void onCountdownFinish() {
        // PROGRESS BAR ----------------------------------------------------------------------------------------------------
        progressBar.setProgress(0);
        // PITO ---------------------------------------------------------------------------------------------------------------
        if (sharedPref.getBoolean("pito", true)) {
            // Uses the application context, so the whistle call does not depend on this activity,
            // which finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }
        // VOICE -------------------------------------------------------------------------------------------------------------
        if (sharedPref.getBoolean("voz", true)) {
            String sn1 = getResources().getString(R.string.pausa);
            String sn2 = ejercicioNext;
            ttsManager.initQueue(sn1 + sn2);
        }
        // SWITCH NAIGATE FROM PAUSA -----------------------------------------------------------------------------------
        Intent intent = new Intent(this, P5.class);
        // Same forward navigation as the right button, with no transition and this activity
        // finished.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only called when no monthly subscription flag is stored.
     */
    private void setUpBottomBanner(){
        //Load banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with DEVICE_ID registered as a test device.
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed(){}
        });
    }

    //Cerrar clases dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog, so creating an instance is all that
         * callers do.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the countdown cancelled keeps onStop from arranging a resume.
                    // finishAffinity then closes the task's activities before C5N1E10 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // BANNER AD LIFECYCLE -----------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these forwarding calls from failing when the layout has no banner
        // view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
