/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF, a seconds counter and a progress bar. Two flags, isPaused and isCanceled, are
 * shared by every button and lifecycle callback: setting either makes the running timer cancel
 * itself on its next tick. Meanwhile timeRemaining keeps the last ticked value, so the continue
 * button can start a fresh timer from there. When a timer finishes, the whistle and spoken
 * exercise name play if enabled, then MainActivity21 opens. The arrows jump straight to
 * MainActivity20 or MainActivity21, and onStop/onStart pause and resume a running countdown while
 * the screen is out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and by the arrows; read by both
     * timers' onTick and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen for another activity, so a stopped timer is not resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from this value,
     * and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in PREF_FILE, not in the default preferences; a missing key reads as
     * false.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey){
        return getPreferenceObject().getBoolean(prefKey,false);
    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value){
        getPreferenceEditObject().putBoolean(prefKey,value).commit();
    }
    /**
     * Mode 0 is MODE_PRIVATE; the application context gives the same file from any activity.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when the left arrow goes back, ejercicioName when moving
        // forward or when the countdown ends; both use the same string here.
        ejercicio0Name = getString(R.string.man_m2_10);
        ejercicioName = getString(R.string.man_m2_10);
        ejercicioDesc = getString(R.string.Desc_man_m2_10);
        ejercicioGif = "man_m2_10.gif";
        ejercicioVideo = "2hZ3oA7mlIQ";

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory and handed to the view; on IOException the view
        // is left without an animation.
        try {
            InputStream inputStream =getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ignored){}

        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Snapshots passed as extras to the detail screen opened by the info row.
        final String titu=ejercicioName;
        final String des = ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick and is not restarted on return; only the
                // continue button resumes it. Because isPaused is already true, onStop will not
                // arm an automatic resume either.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", g );
                intent.putExtra("video", v );
                startActivity(intent);
            }
        });

        //==========================================================================================
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: when it is true the banner is hidden, and the
        // inner checks also hide it. When it is false, an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();
        //==========================================================================================

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, each treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds.
        duration = Integer.parseInt("60");//DURACIÓN DEL COUNTDOWN TIMER
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TEMPORIZADOR============================
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not run behind the info dialog.
                new DialogInfoClase9Entreno9(Pause_21.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A pause or exit is noticed here: the timer cancels itself, leaving timeRemaining
                // at the previous tick's value.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division floors, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: 60000 / (60 * 10) = 100, 30000 / 600
                    // = 50, 599 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito",true) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true) ) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so back
                // does not return here.
                finishAffinity();//No regreso al tocar atraz
            }
        }.start();


        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Says the resume phrase, then rebuilds the timer because a cancelled one is not
                // reused.
                if (sharedPref.getBoolean("voz",true) ) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // Starts from the last ticked value. The old timer is cancelled first, so only
                // the new one runs.
                long startTime = timeRemaining;
                // The old timer is cancelled before being replaced so two timers never update the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0-to-100 mapping as the first timer, still based on the full
                            // 60-second duration, so a resumed bar continues from where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one checks "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true) ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true) ) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();//No regreso al tocar atraz
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its next tick and timeRemaining keeps the
                // value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and stops onStop from arming
                // a resume after this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent myIntent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, finish closes only this activity.
                finish();//No regreso al tocar atraz
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) ) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();//No regreso al tocar atraz
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the share chooser keeps the countdown from ending while another
                // app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-blocking, so the pause is applied right after it appears.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

    }

    /**
     * Restarts the GIF each time the screen becomes visible; after an automatic pause it clicks
     * continue, which also speaks the resume phrase when voice is on.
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
    /**
     * Only a running countdown (neither flag set) is marked for resume and cancelled here; one the
     * user paused or left stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the close dialog instead of leaving, and pauses the
     * countdown meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Close-routine confirmation dialog; building an instance shows it at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Background Color-Transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the countdown stays paused until continue is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops onStop from arming a resume while this activity finishes
                    // and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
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

    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    /**
     * The banner's resume, pause and destroy follow the activity's lifecycle; the null check
     * covers a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
