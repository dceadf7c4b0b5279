/*
 * Runs one timed exercise step of a guided workout: it shows the exercise name and an animated GIF
 * and counts down 20 seconds with a numeric label and a progress bar. When the countdown ends, or
 * when the user taps next, it moves to P5; tapping previous moves to P4. Every control (info,
 * detail, pause, close, share, back key) shares the isPaused and isCanceled flags with the running
 * timer, which cancels itself on its next tick once either flag is set. Continuing rebuilds the
 * timer from timeRemaining, and the lifecycle callbacks pause and resume it the same way, while
 * spoken cues and the whistle depend on the "voz" and "pito" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen stays on this exercise until the countdown finishes or one of the navigation controls
 * finishes the activity.
 */
public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Length of the step in whole seconds; it also sets the divisor that scales the progress bar.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value the timer reported, kept so that continuing restarts from there
     * rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read as
     * true when absent; subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Private store of the subscription flags, read and written by the two helpers below with mode
     * 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which also keeps the activity from being recreated by rotation while
        // the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The timer stops on its next tick because isPaused is set; the dialog only
                // displays information and does not resume it.
                new DialogInfoClases6Nivel1Entreno10(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory; on an IOException the view is left without
        // animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open((ejercicioGif)));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Snapshots of the exercise fields, passed as "titulo", "desc", "gif" and "video" extras
        // to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView icon = findViewById(R.id.ejer4);
        icon.setImageResource(R.drawable.ic_tool_8);
        LinearLayout toInfo = findViewById(R.id.info);
        toInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String x = "20";
        // 20 seconds, so the timer starts at 20 * 1000 = 20000 ms.
        duration = Integer.parseInt(x);

        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //check if monthly subs / biyearly subs item has been purchased or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Ads load only when the monthly flag is false; the biyearly and yearly checks run
            // only inside the monthly branch and only hide the banner again.
            mBottomBanner.setVisibility(View.GONE);
            //check if biyearly subs item has been purchased or not
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //check if yearly subs item has been purchased or not
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Continue resumes the animation and clears both flags before building a new
                // timer, because the old one cancels itself while either flag is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the value saved on the last tick, for example 12300 ms
                // if the user paused about 12 seconds before the end.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Pausing works by flags: the timer cancels itself on the first tick after
                        // a flag is set, so at most one 100 ms tick is lost.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs from 100 down to 0 on the rotated bar: with duration
                            // 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // texto to speech para "continuar"
                if(sharedPref.getBoolean("voz",true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        // Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The timer is not cancelled here; setting isPaused makes it cancel itself on its
                // next tick, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the activity is replaced, so its
                // callbacks no longer update this screen.
                isPaused = true;
                isCanceled = true;

                // Texto to speech
                if(sharedPref.getBoolean("voz",true)){
                    String msg = getResources().getString(R.string.pausa);
                    String li = ejercicioName;
                    String ls = msg + li;
                    ttsManager.initQueue(ls);
                }

                //boton ejercicio previo
                Intent intent = new Intent(M4.this, P4.class);
                // P4 is opened with no transition animation and this activity finishes, so going
                // back does not return to this step.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // onclic boton ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Texto to speech
                if(sharedPref.getBoolean("voz",true)){
                    String msg = getResources().getString(R.string.pausa);
                    String li = ejercicioNext;
                    String ls = msg + li;
                    ttsManager.initQueue(ls);
                }

                // Skipping forward follows the same path as a finished countdown, but without the
                // whistle.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog is shown first; the timer stays paused after the dialog is dismissed
                // until the continue button is tapped.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

       ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //********************* Reloj

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // side.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //************************Texto a voz
        ttsManager = new TTSManager();
        // Speech is set up before the first timer starts, because onCountdownFinish and the button
        // handlers queue messages through ttsManager.
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms; the tick interval is 100 ms, the same as in the continue handler.
        long millis = duration * 1000;

        // Reloj
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    // Mostrar el Gif
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking so that the continue handler runs once per return
        // from the background, restarting the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //ocultar Gif
    @Override
    protected void onStop(){
        super.onStop();
        // Only a timer that was actually running is marked for restart; a timer the user paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Mostrar dialog cerrar
    @Override
    public void onBackPressed() {
            // Back does not leave the screen; it opens the close dialog and pauses, just as the
            // close button does.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    //eventos en cero segundos
    private void onCountdownFinish(){
        // The bar is set to 0 explicitly, as the last tick may have left it above zero.
        progressBar.setProgress(0);

        //hace sonar el pito
        if(sharedPref.getBoolean("pito",true)){
            // The whistle plays only when the "pito" preference is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speech joins the R.string.pausa text with the next exercise's name before the activity
        // switches to P5.
        if(sharedPref.getBoolean("voz",true)){
            String msg = getResources().getString(R.string.pausa);
            String li = ejercicioNext;
            String ls = msg + li;
            ttsManager.initQueue(ls);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Dialog cerrar z01, salir hacia la rutina
    private class DialogCerrarRutina  {

        /**
         * Building an instance shows the dialog at once; the object itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close and
            // continue buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Cerrar el dialog
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps the timer from firing onCountdownFinish after the user has
                    // chosen to leave.
                    isCanceled = true;
                    // finishAffinity finishes this activity and those below it in the task before
                    // the workout overview is started in their place.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });
            //Continuar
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
        // The request registers DEVICE_ID as a test device; both listener callbacks are left
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow this activity's lifecycle; when subscribed
        // it is only hidden, so these calls still reach it.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }

    }

}
