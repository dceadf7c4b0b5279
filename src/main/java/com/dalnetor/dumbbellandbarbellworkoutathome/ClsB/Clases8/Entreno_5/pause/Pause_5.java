/*
 * A rest countdown shown before an exercise: it displays that exercise's title, animated gif and
 * picture, then counts down 90 seconds with a text counter and a progress bar. When the countdown
 * ends it may play a whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences, then opens MainActivity5 and closes the task's other activities. The fields
 * isPaused and isCanceled are shared between the button handlers and the timer: any tick that sees
 * either flag set cancels its own timer. Resuming builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and later resume through a simulated click on the
 * continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the rest (pause, info, share, close, back). The running
     * timer stops on its next tick, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right or exit). It suppresses the tick
     * updates and keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, and the length used for the timer that
     * continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it. A rest
     * the user paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the subscription flags from the PREF_FILE store, which is separate from the default
     * preferences that hold "pito" and "voz". Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A key that was never stored reads as false, so with no saved purchase the banner ad is
        // loaded.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is spoken when the left arrow returns to MainActivity4, and ejercicioName
        // is spoken when moving on to MainActivity5.
        ejercicio0Name = this.getResources().getString(R.string.man_m9_1);
        ejercicioName = this.getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo ="47O2YtExQQg";

        TextView exe = findViewById(R.id.titulo);
        exe.setText(ejercicioName);

        // Get GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // The gif is read from the app's assets as raw bytes. If the asset can't be opened, the
        // exception is swallowed and the view simply stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView posicion = findViewById(R.id.ejer5);
        posicion.setImageResource(R.drawable.ic_ejercicios);
        posicion.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen for the same exercise. Setting isPaused first means the
        // countdown halts while the detail screen is shown and waits for continue.
        info.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. Otherwise an ad is requested
        // whatever the biyearly and yearly flags hold, since the nested checks run only inside the
        // monthly branch.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 90 seconds, so totalTime below is 90 * 1000 = 90000 ms.
        duration = Integer.parseInt("90");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar appears to drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        ImageView infoImg = findViewById(R.id.buttonInfoClases);
        infoImg.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8(Pause_5.this);

            }
        });

        // Ticks every 100 ms. Pausing doesn't cancel this object directly; the next tick sees the
        // flag and cancels it, at most about 100 ms later.
        countDownTimer = new CountDownTimer(totalTime, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 89999 ms shows as 89 and the last second
                    // shows 0.
                    textView.setText(""+(millisUntilFinished/1000));
                    // duration*10 is 900, so 90000 ms gives 100 and 45000 ms gives 50, which is
                    // the remaining share of the 90 s in percent.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {

                // Both preferences default to true, so the whistle and the spoken name happen
                // unless they were switched off.
                if (sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz",true)){
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike the arrow buttons, which call finish(), this closes every activity
                    // below it in the task, leaving MainActivity5 alone in the task.
                    finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog is shown before the pause flag is set. Its close and continue buttons
                // only dismiss it, so the countdown stays halted until the continue icon is
                // pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the rest, and the user resumes it with continue after returning
                // from the chooser.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details" +
                        "?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // The spoken resume phrase is also heard when onStart resumes the rest
                // automatically, because that path calls performClick on this same view.
                if (sharedPref.getBoolean("voz",true)){
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining comes from the last unpaused tick. For example, pausing at 61234
                // ms resumes with a 61234 ms timer, and the bar continues from 68 because the
                // divisor is still based on the full 90 s.
                long interval = timeRemaining;

                // Cancels the old timer in case its next tick hasn't run yet, so two timers don't
                // update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(interval, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(""+(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // Same finish sequence as the first timer: optional whistle and spoken name,
                    // bar reset, then MainActivity5 with no transition animation.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value it saw.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString); }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so any tick still pending cancels its timer instead of
                // updating views of an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString); }

                Intent intent = new Intent(Pause_5.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_5.this.finish();

            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and opens the exercise at once, without the
                // whistle that the natural finish plays.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String speakString2 = ejercicioName;
                    ttsManager.initQueue(speakString2); }

                Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_5.this.finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif every time the screen becomes visible again, even when the countdown
        // itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is cancelled here and marked for automatic
        // resume; a paused or cancelled one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit confirmation and pauses the countdown just
        // as the close icon does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    // isCanceled is set before finish() so the onStop that follows doesn't
                    // schedule a resume for this activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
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

    private void setUpBottomBanner() {

        // The constant DEVICE_ID is registered as a test device, and the ad listener callbacks
        // below take no action.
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
        // The banner is assigned in onCreate, and the null check guards any call made before that
        // assignment.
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
        // Destroying the view here releases the ad that setUpBottomBanner loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
