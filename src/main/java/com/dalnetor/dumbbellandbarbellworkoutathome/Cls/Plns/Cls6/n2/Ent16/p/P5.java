/*
 * Runs one timed step of a workout: it shows an exercise title and an animated GIF loaded from
 * assets, then counts down 40 seconds on a text label and a progress bar. When the countdown ends
 * it can whistle and speak the exercise name, depending on preferences, and then moves on to M5.
 * The isPaused, isCanceled and timeRemaining fields are shared by every listener. The pause, info,
 * share and close actions only set isPaused, and the running timer cancels itself on its next
 * tick. Resume builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to pause and resume automatically. A banner ad is loaded unless the stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * shared preferences, which hold the "pito" and "voz" sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never written, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        // commit() writes synchronously and blocks the caller until the value is stored.
        getPreferenceEditObject().putBoolean(KEY_NAME, value).commit();
    }


    /**
     * Created and initialised with this activity in onCreate before any initQueue call is made on
     * it.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions and by onStop. Each timer tick checks
     * it and cancels the timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or exit. This stops the timer and keeps
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled. The resume button starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop while the timer is live, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds. It is also the divisor base for the progress value, including
     * in timers resumed from a shorter timeRemaining.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Pop up con información sobre imagenes clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, so the countdown stays stopped after the dialog closes until
                // the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P5.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M4. ejercicioName is spoken when the
        // countdown finishes or the right button skips ahead.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        //Cargar gif
        AssetManager am = getAssets();
        InputStream is;
        try {
            is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        final ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer5);
        ejercicio5.setImageResource(R.drawable.ic_ejercicios);
        ejercicio5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous click listener capture the values for the detail
        // screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        /*Comprobamos si ha sido suscrito*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Creando el adView.
            setUpBottomBanner();
        }


        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //Usamos la preferencia para las señas de tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which gives the timer a 40,000 ms length below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking fill drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The progress value is millisUntilFinished/(duration*10), which is
        // /400 for 40 s. So 40,000 ms maps to 100, 20,000 ms to 50 and 399 ms to 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // adjust the milli seconds here
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    // Cancelling inside the tick stops the countdown when a pause or exit flag was
                    // set. The label, the bar and timeRemaining keep the values from the last live
                    // tick.
                    cancel();
                }else{
                    // Integer division truncates, so 39,950 ms shows "39" and the last second
                    // shows "0".
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Runs only when the countdown reaches zero without being cancelled. The whistle
                // and the voice each depend on their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if( sharedPref.getBoolean("voz", true)){
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so Back
                // from M5 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView cerrarButton = findViewById(R.id.buttonClose);
        cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown. Dismissing the dialog does not restart
                // it.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, then hands a fixed text to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                P5.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*
         * Boton reanudar
         */
        final ImageView b8 = (ImageView) findViewById(R.id.continuar);
        b8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voice cue is queued before the timer restarts, whether the resume came from
                // a tap or from onStart.
                if( sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the last recorded
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the first timer's tick and finish logic. Because progress
                // still divides by the full duration, the bar continues from where it stopped. For
                // example, resuming at 25,000 ms shows 62.
                countDownTimer = new CountDownTimer(timeRemaining,100) { // adjust the milli seconds here
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            int progress = (int) (millisUntilFinished/(duration*10));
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
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /*
         * Boton pausa
         */
        final ImageView b7 = (ImageView) findViewById(R.id.pausa);
        b7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag. The running timer notices it and cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if( sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // an automatic resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz", true)){
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() is used here, unlike the finishAffinity on completion, so
                // activities below this one stay in the task.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M5 without waiting for the countdown. It speaks the same
                // exercise name that a natural finish would.
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz", true)){
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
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
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, which also undoes the
        // stopAnimation in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on the resume button sends an automatic resume through the same
            // path as a manual one: voice cue, flag reset and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for automatic resume, so a timer the user paused stays
        // paused on return. The timer is cancelled directly here instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the exit confirmation dialog. As an inner class, its listeners
     * can set isCanceled and call finish and startActivity on the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or a tap outside dismisses the dialog, and like the close and
            // continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arming an automatic resume before the activity
                    // finishes and the level screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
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

    private void setUpBottomBanner(){
        // Builds an ad request that marks DEVICE_ID as an AdMob test device, then loads it into
        // the banner. The listener callbacks are empty.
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
        // The AdView is forwarded the lifecycle even when it was hidden by the subscription check.
        // The null check only guards calls made before onCreate assigns it.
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
        // Destroying the AdView here releases it together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
