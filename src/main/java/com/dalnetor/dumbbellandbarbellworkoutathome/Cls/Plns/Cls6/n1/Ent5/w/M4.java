/*
 * Runs one timed exercise screen: a title, a GIF read from the app's assets and a 40-second
 * countdown whose seconds and reversed progress bar update on each tick, ending with a whistle, a
 * spoken next-exercise prompt and a move to P5. Pause, info, share and close only set isPaused,
 * and the running timer cancels itself on its next tick; the resume button builds a new timer from
 * timeRemaining. The arrows set both flags and jump to P4 or P5. onStop halts a running countdown
 * and flags onStart to resume it. Subscription flags in a private preference file decide whether a
 * banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * ejercicioNext is spoken when the right arrow is used or the countdown ends, and
     * ejercicioName when the left arrow is used.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; the timers multiply it by 1000 for their start time and by
     * 10 for the divisor that maps remaining milliseconds onto 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created in onCreate before any click can be handled; every voice prompt goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Each running timer reads these flags on every 100 ms tick and cancels itself, so setting
     * either flag is how pausing and leaving stop it.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (arrows, exit in the close dialog); the resume button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last uncanceled tick; the resume button restarts from here,
     * so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently driving the display; the resume button cancels and replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Private preference file for the subscription flags, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses: the timer cancels itself on its next tick and stays stopped until
                // the resume button is pressed.
                isPaused = true;

                DialogInfoClases6Nivel1Entreno5 dialogInfoClases6Nivel1Entreno5 = new DialogInfoClases6Nivel1Entreno5(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, used both to load the GIF here and as the gif extra for the detail
        // screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_06);

        TextView ejercicioN = findViewById(R.id.titulo);
        ejercicioN.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view is left without frames and
        // the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Effectively final copies so the info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second length; parsing the literal yields the int 40.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true and an ad is requested only when
        // it is false; the biyearly and yearly checks sit inside that branch and set the same
        // visibility.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks run, and the old timer is
                // cancelled first so two timers never update the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // remaining time scaled to 0..100
                            progressBar.setProgress(progress);
                            // Saved only on uncanceled ticks, so after a pause it keeps the value
                            // from the tick before.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so speech stays on until the setting is stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String yes = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(yes);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String yes = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(yes);
                }
                // timeRemaining keeps the last ticked value, which the resume button starts from.
                isPaused = true;
            }
        });

        ImageView left1 = findViewById(R.id.left);
        left1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer on its next tick and keep onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String yes = getResources().getString(R.string.pausa);
                    String no = ejercicioName;
                    // Speaks the pause prompt followed by this exercise's own name.
                    ttsManager.initQueue(yes + no);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Zero animation ids suppress the transition; finish removes this activity so back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right2 = findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String yes = getResources().getString(R.string.pausa);
                    String no = ejercicioNext;
                    // Same announcement that onCountdownFinish makes before it also opens P5.
                    ttsManager.initQueue(yes + no);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog shows it; the timer is paused meanwhile and stays paused
                // after dismissal until the resume button is tapped.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick a target app; since isPaused is set, onStop
                // schedules no resume and the countdown stays paused on return.
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value shrinks from 100 toward 0, drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M4.this);

        // 40 seconds becomes 40000 ms as the starting time of the first timer.
        long time = duration * 1000; //in Millis
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 10000 ms gives
                    // 25 and 399 ms gives 0 through integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // remaining time scaled to 0..100
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF whenever the screen becomes visible, even when the countdown itself
        // remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which rebuilds the timer from timeRemaining and
            // speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is halted and flagged for resume; one the user already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the close dialog.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // Forces the bar empty, since the last tick may have left a small positive value.
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String yes = getResources().getString(R.string.pausa);
            String no = ejercicioNext;
            ttsManager.initQueue(yes + no);
        }

        // Same destination as the right arrow, so finishing and skipping lead to the same screen.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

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

    @Override
    public void onResume() {
        super.onResume();
        // The banner view exists even when hidden for subscribers, so these calls forward
        // lifecycle events to it either way.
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

    /**
     * Non-static so its listeners can set isCanceled and call the activity's finishAffinity and
     * startActivity; all work happens in the constructor, so creating an instance is what shows
     * the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon and
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the same task
                    // before Clase6Nivel1Entreno5 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Only dismisses; the countdown restarts only through the resume button on the
                    // screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
