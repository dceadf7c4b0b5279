/*
 * Runs a 90-second rest countdown shown before an exercise: onCreate loads the exercise title and
 * an asset GIF, hides the bottom banner ad or loads it depending on stored subscription flags, and
 * starts a CountDownTimer whose ticks update a seconds label and a progress bar. Pausing works by
 * flag: each pause-type control only sets isPaused or isCanceled, and the next tick of the running
 * timer cancels that timer, leaving the last remaining time in timeRemaining. The continuar
 * control resumes by building a fresh timer from that value, and onStop/onStart reuse the same
 * path through resumeOnStart. When a timer finishes, an optional whistle and spoken exercise name
 * play, and MainActivity9 replaces this activity and those below it with the same affinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continuar handler restarts from
     * it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes automatically
     * in that case and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer on its next tick and is cleared by continuar; isCanceled marks that
     * the screen is being left, and onStop then skips arming resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Store for the subscription flags, separate from the default preferences that hold the "pito"
     * and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Opens PREF_FILE in private mode (0) on every call; read by the subscription checks in
     * onCreate.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key counts as false, so a user with no stored flag is treated as not subscribed
     * and is shown the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Nombres
        ejercicio0Name  = String.valueOf(getResources().getText(R.string.man_m8_9));
        ejercicioName = String.valueOf(getResources().getText(R.string.barra_m8_1));
        ejercicioDesc = String.valueOf(getResources().getText(R.string.Desc_barra_m8_1));
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream_preparate = null;
        // The whole asset is read into memory and handed to the GIF view; if the file is missing
        // or unreadable, the IOException is dropped and the screen shows no animation.
        try {
            inputStream_preparate = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream_preparate);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView pos = (ImageView) findViewById(R.id.image);
        pos.setImageResource(R.drawable.clases_b_05);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // The final copies let the anonymous listener pass the exercise details to DetailActCls
        // under the extra keys titulo, desc, gif and video.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the timer cancel itself on its next tick. On return,
                // onStop had found isPaused set, so nothing resumes until continuar is pressed.
                isPaused = true;
                Intent infoActivity = new Intent(Pause_9.this, DetailActCls.class);
                infoActivity.putExtra("titulo", titu);
                infoActivity.putExtra("desc", des);
                infoActivity.putExtra("gif", g);
                infoActivity.putExtra("video", v);
                startActivity(infoActivity);
            }
        });


        //IMPORTANT to make ads invisible if the user is the subscriber
        //AD
        mBottomBanner = (com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else
        {
            setUpBottomBanner();
        }

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; 90 gives millisInFuture = 90 * 1000 = 90000.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill mirrored, from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is initialised once here and shared by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;

        final ImageView info_ejer = (ImageView) findViewById(R.id.buttonInfoClases);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider DialogInfoWeider = new DialogInfoWeider(Pause_9.this);
            }
        });

        // The 100 is the interval passed to the helper timer. A pause takes effect on the first
        // tick after isPaused is set, not at the moment of the click.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 89999 ms shows 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 90 the divisor is 900, which maps 90000 ms to 100 and 45000 ms
                    // to 50, so the bar falls from 100 to 0 in step with the remaining fraction.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both cues default to on when the "pito" or "voz" key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = String.valueOf(ejercicioName);
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back navigation from MainActivity9 does not return here.
                finishAffinity();//close all activity
            }
        }.start();
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created and shown from its constructor; the countdown stops on its
                // next tick because isPaused is set.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser covers the screen. The countdown is not resumed on return,
                // because onStop found isPaused already set.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        // Resumes by creating a new timer from the saved timeRemaining. An old timer still running
        // is cancelled first.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken sn_weiter cue also plays when onStart triggers this handler through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = String.valueOf(getResources().getText(R.string.sn_weiter));
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no unpaused tick has run yet, timeRemaining is 0 and the new timer has zero
                // length.
                long millisInFuture2 = timeRemaining;
                // Cancelling the old timer keeps two timers from both updating the views and both
                // firing onFinish. Clearing the flags above must happen before start, or the new
                // timer would cancel on its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic repeats the first timer's; any change to one has to be
                // made to the other to keep them in step.
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = String.valueOf(ejercicioName);
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();//close all activity
                    }

                }.start();
            }
        });

        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels on its next tick, and timeRemaining
                // keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = String.valueOf(getResources().getText(R.string.sn_pause));
                    ttsManager.initQueue(message);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the running timer cancels and the onStop caused by
                // leaving does not arm an automatic resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = String.valueOf(ejercicio0Name);
                    ttsManager.initQueue(message);
                }
                // Opens MainActivity8 with no transition; finish removes only this screen and
                // leaves earlier activities in place.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to MainActivity9, the same destination
                // as onFinish. Here only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = String.valueOf(ejercicioName);
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish(); } }); }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the user had paused the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continuar handler, so an automatic resume rebuilds the
            // timer from timeRemaining and speaks the sn_weiter cue when "voz" is on.
            findViewById(R.id.continuar).performClick(); } }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and marked for resume; after a user pause or a
        // cancel, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel(); } }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it shows the DialogCerrarRutina dialog and pauses the
        // countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true; }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device before loading; the listener callbacks are
        // empty and change nothing.
        AdRequest ad_request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(ad_request);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        }); }

    @Override
    public void onResume() {
        super.onResume();
        //Resume Banner Ad
        if(mBottomBanner!=null)
        {
            mBottomBanner.resume();
        } }

    @Override
    public void onPause() {
        super.onPause();
        //Pause Banner Ad
        if(mBottomBanner!=null)
        {
            mBottomBanner.pause();
        } }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if(mBottomBanner!=null)
        {
            mBottomBanner.destroy();
        } }

    /**
     * An inner class, so its handlers can set isCanceled and finish the enclosing activity; it
     * builds a titleless dialog with a transparent window background.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes the dialog; the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)    dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continuar control is pressed.
                    dialog.dismiss(); }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopped timer from being treated as resumable. This
                    // activity finishes, and Clase5ActivityNivel_1 is started from the application
                    // context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like buttonCerrar, this only closes the dialog and does not restart the
                    // countdown.
                    dialog.dismiss(); }});

            dialog.show(); }

    }

}
