/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 30 seconds on a reversed progress bar and a text timer,
 * and then moves on to M5. The isPaused and isCanceled flags are shared by every timer tick and
 * every button handler: setting either one makes the next tick cancel its own timer, and
 * timeRemaining keeps the last ticked value so that continuar can start a fresh timer from there.
 * onStop and onStart use resumeOnStart to pause a running countdown while the screen is hidden and
 * resume it on return. Voice prompts and a whistle follow the 'voz' and 'pito' default
 * preferences, while a separate preference file holds subscription flags that decide whether a
 * bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Default shared preferences, read only for the 'pito' and 'voz' switches, each of which
     * counts as true when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Full countdown length in seconds; duration*10 is also the number of milliseconds per percent
     * of progress.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close, back and onStop; any tick that sees it true cancels its
     * own timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the dialog's exit button, so a tick still pending
     * after navigation cancels rather than touching the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled; starts at
     * 0 and becomes the length of the timer that continuar builds.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by continuar, so it refers to the most recently started timer, which is the one
     * onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file that holds subscription flags keyed by SKU, kept apart
     * from the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; the application context makes the lookup independent of
        // this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku){
        return getPreferenceObject().getBoolean(sku,false);
    }

    public void saveSubscribeItemValueToPref(String sku,boolean value){
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(sku,value).commit();
    }

    /**
     * Exercise indicators in the shared layout; the eight from ejer8 to ejer15 are hidden in
     * onCreate.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * ejercicio0Name is spoken when stepping back to M4; ejercicioName serves as the title, as the
     * phrase spoken on finishing or skipping forward, and as an extra for the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait stops a rotation from recreating the activity, which would rerun
        // onCreate and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_04);
        ejercicioName = getResources().getString(R.string.est_30);
        ejercicioDesc = getResources().getString(R.string.Desc_est_30);
        ejercicioGif = "est_30.gif";
        ejercicioVideo = "O9AK6EPr034";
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

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into memory; on IOException the view stays empty while the rest of
        // the screen, timer included, still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignore){}

        ImageView imageView = findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps only the drawable's shape and paints all of it in colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_07);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening details pauses the countdown. Because onStop then finds isPaused already set,
        // resumeOnStart stays false, and the timer remains paused on return until continuar is
        // tapped.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent nextIntent = new Intent(P5.this, DetailActCls.class);
                nextIntent.putExtra("titulo", titu);
                nextIntent.putExtra("desc", des);
                nextIntent.putExtra("gif", g);
                nextIntent.putExtra("video", v);
            startActivity(nextIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; in every other case setUpBanner
        // requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);

                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBanner();
        }

        TextView text_p = findViewById(R.id.textPausa);
        text_p.setText(R.string.preparate);

        // Parsed to 30 seconds, so the first timer is built for 30000 ms with a tick every 100 ms.
        String time = "30";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(time);

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created once and shared by every voice prompt on this screen, from both the handlers and
        // the timer callbacks.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly: the first tick after a flag is set
                // cancels it, leaving timeRemaining at the value from the previous tick.
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 29950 ms shows as 29 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            // Runs only if no tick canceled the timer. The whistle and the voice follow their
            // preferences, then M5 opens with no transition and finishAffinity closes this
            // activity along with any below it in the same task.
            public void onFinish() {
                final boolean pito = sharedPref.getBoolean("pito", true);
                if(pito){
                    SoundPool.playWhistle(getApplicationContext());
                }

                final boolean voz = sharedPref.getBoolean("voz", true);

                if(voz){
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(nextEjercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first; as with info, the countdown stays paused after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter phrase when voice is on, then restarts the GIF and
                // clears both flags before building the new timer.
                final boolean voz = sharedPref.getBoolean("voz", true);

                if(voz){
                    String nextEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextEjercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause and may still be live;
                // cancelling it keeps two timers from driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder, so pausing at 12400 ms restarts a
                // 12.4 s countdown. Progress still divides by duration*10, so 12400 ms shows as
                // 12400/300 = 41 on the full-duration scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        final boolean pito = sharedPref.getBoolean("pito", true);
                        if(pito){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String nextEjercicio = ejercicioName;
                            ttsManager.initQueue(nextEjercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }

        });


        ImageView pasuar = findViewById(R.id.pausa);
        pasuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF stops and the flag is set here; the running timer cancels itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                final boolean voz = sharedPref.getBoolean("voz", true);

                if(voz){
                    String nextEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextEjercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the live timer cancels on its next tick instead of
                // updating views after the activity is left.
                isPaused = true;
                isCanceled = true;

                final boolean voz = sharedPref.getBoolean("voz", true);

                if(voz){
                    String nextEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nextEjercicio);
                }

                // Unlike onFinish, finish() closes only this activity and leaves the rest of the
                // task's back stack in place.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                final boolean voz = sharedPref.getBoolean("voz", true);

                if(voz){
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(nextEjercicio);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        // Every onStart restarts the GIF. The countdown resumes only when onStop interrupted it,
        // through a simulated tap on continuar, which also speaks its prompt and restarts from
        // timeRemaining.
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
        // Only a countdown that is running at stop gets recorded for resumption; one the user
        // already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; callers create it only for that side effect and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons; none of these resume the countdown.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so any pending tick cancels, then closes this
                    // activity and opens C7Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7Act.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBanner(){
        // Registers DEVICE_ID as a test device in the request before loading it into the bottom
        // banner.
        com.google.android.gms.ads.AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
        // Both callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() { }
            @Override public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against a failed view lookup; each lifecycle call is forwarded so
        // the banner pauses, resumes and is released along with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
