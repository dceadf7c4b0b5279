/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and icon, and either hides the bottom banner ad or loads it depending on a
 * subscription flag in preferences. A CountDownTimer ticking every 100 ms updates the seconds
 * label and the progress bar and records timeRemaining. The shared isPaused and isCanceled flags
 * stop it, because every tick cancels the timer once either flag is set. The continue button
 * builds a fresh timer from timeRemaining, which is how every pause, the dialogs and the
 * onStop/onStart cycle resume. Finishing or the right arrow opens MainActivity5, and the left
 * arrow opens MainActivity4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Clase que extiende AppCompatActivity, define el descanso entre ejercicios
 */
public class Pause_5 extends AppCompatActivity {
    /**
     * Rest length in seconds. It also scales the progress bar so that the full rest maps to 100:
     * progress = millis / (duration*10). For example, 45000 ms left gives 45000 / 600 = 75.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * ejercicio0Name is spoken by the left arrow and ejercicioName on finish or the right arrow.
     * onCreate fills both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the next tick cancel the timer, and continue clears it. isCanceled marks that
     * the user is leaving this screen, so onStop does not schedule a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences that hold the "pito" and "voz" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, because a rotation would recreate the activity and onCreate would
        // start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory. On IOException the view stays empty and the
        // screen works without the animation.
        try {
            InputStream inputStream = (getAssets().open(ejercicioGif));
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }
        ImageView image = (ImageView) findViewById(R.id.ejer5);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView iconoEjercicio = (ImageView) findViewById(R.id.image);
        iconoEjercicio.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //linearLayout click para ir a la vista ver ejercicios
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the next tick cancels the
        // timer. Coming back needs the continue button to resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden; when it is false an
        // ad is requested, whatever the biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView textViewPausa =(TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences supply the "pito" and "voz" toggles used below, and both default to
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms. The int product is widened to long.
        long millsInFuture = duration * 1000;
        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way; continue resumes it.
                new DialogInfoClase9Entreno3(Pause_5.this);
            }
        });
        // The first timer. The continue handler rebuilds an identical one, so any change to onTick
        // or onFinish must be made in both.
        countDownTimer = new CountDownTimer(millsInFuture,100) {

            // The parameter shadows the outer variable and holds the milliseconds left. The label
            // truncates: 59950 ms shows 59. The tick that sees a flag cancels without updating
            // timeRemaining, so a resume starts from the last value shown.
            public void onTick(long millsInFuture) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                textView.setText(String.valueOf(millsInFuture/1000));
                // Integer division maps 60000 ms to 100 and anything under 600 ms to 0.
                int progress = (int) (millsInFuture / (duration*10));
                progressBar.setProgress(progress);
                    timeRemaining = millsInFuture;
                }
            }
            // Plays the whistle, queues the next exercise name for speech and empties the bar. It
            // then opens MainActivity5 without a transition animation, and finishAffinity() closes
            // this activity together with the activities below it that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);}
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        ImageView buttonClose =(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. The dialog's own buttons never clear
                // isPaused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare =(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown is
                // paused first, so the user must tap continue when they return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView butCon = (ImageView) findViewById(R.id.continuar);
        butCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume, then restarts the countdown from timeRemaining.
                if (sharedPref.getBoolean("voz", true)){
                    String speak =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);}
                // Clearing both flags lets the new timer's ticks run. The earlier timer is
                // cancelled below.
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;

                // The old timer is cancelled so two timers never update the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    public void onTick(long millsInFuture) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millsInFuture/1000));
                            // duration stays 60, so progress continues on the same 0–100 scale
                            // after a resume.
                            int progress = (int) (millsInFuture / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millsInFuture;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)){
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);}
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa =(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);}
            }
        });
        ImageView left =(ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and onStop does not schedule a
                // resume. finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);}
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right =(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. The flags are set as for the left arrow, then
                // the next exercise opens directly.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);}
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop. A resume goes through performClick on the continue
        // button, so it uses the exact path the user would.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended. A user pause or a cancel is left
        // as it is, so returning from another screen does not resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no ticks may arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    private GifImageView gifImageView;
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog as soon as it is constructed. Close and continue only
     * dismiss it and leave the countdown paused. Exit marks the routine cancelled and opens
     * Clase11ActivityEntreno1.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, which leaves
            // the countdown paused like close does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish(), so the onStop that follows does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Requests a banner ad with DEVICE_ID registered as a test device. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, so any callbacks already fired before it was set
        // are not seen.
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
        // The null check covers calls made before onCreate assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pauses the banner's work while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
