/*
 * Runs a timed rest screen inside a workout sequence: it shows the next exercise's title and GIF,
 * counts down 90 seconds with a text timer and a progress bar, and then opens MainActivity19.
 * Pausing, resuming and leaving all work through two shared flags, isPaused and isCanceled, which
 * each timer's onTick reads; when either is set, the timer cancels itself and timeRemaining keeps
 * the last remaining time. Resuming builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and resume a countdown that was interrupted by the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the divisor base for the progress bar, so it
     * must stay non-zero.
     */
    private  int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Set by every control that halts the countdown. The running timer notices it on its next tick
     * rather than immediately.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves the screen, so a pending tick cannot update views after
     * navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays at 0 until the first tick,
     * so resuming before any tick would start a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop paused a running countdown, as opposed to the user pausing it, so that
     * onStart knows whether to resume.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    /**
     * Subscription flags are read from this private file (mode 0). Sound and voice settings come
     * from the default shared preferences.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as unsubscribed and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key){
        return getPreferenceObject().getBoolean(pref_key, false);
    }
    public void saveSubscribeItemValueToPref(String pref_key ,boolean status){
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean( pref_key,  status ).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo ="Uh-FSTBcqJU";
        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the asset is missing, the
            // IOException is swallowed and the view stays blank while the rest of the screen still
            // works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView icon = findViewById(R.id.ejer19);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView mImgViewHead = findViewById(R.id.image);
        mImgViewHead.setImageResource(R.drawable.clases_b_03);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStop then sees isPaused already set,
        // does not set resumeOnStart, and so the timer stays paused after returning until the
        // continue button is pressed.
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent consejosIntent = new Intent(Pause_19.this, DetailActCls.class);
                consejosIntent.putExtra("titulo", title);
                consejosIntent.putExtra("desc", desc);
                consejosIntent.putExtra("gif", gif);
                consejosIntent.putExtra("video", video);
                startActivity(consejosIntent);
            } });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner shows. The nested biyearly and yearly
        // checks set the same GONE state again, and a user without the monthly flag gets the ad
        // request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView  textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // This store holds the "pito" and "voz" switches. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it drains.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is an int. With duration 90 this gives 90000 ms.
        long milliseconds=duration *1000;

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // DialogInfoGiantSet is built for its side effect. The countdown stays paused
                // until the user presses continue.
                new DialogInfoGiantSet(Pause_19.this);
            }});

        // Ticks every 100 ms. The first timer starts as soon as onCreate runs.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Gives the percentage of time left. With duration 90 the divisor is 900, so
                    // 90000 ms maps to 100 and 45000 ms maps to 50. Integer division drops any
                    // fraction.
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state stops this timer from inside its own tick.
                    // timeRemaining is not updated on that tick, so it holds the value from the
                    // previous tick.
                    cancel();
                }
            }
            public void onFinish() {

                // Cues play only when their preference is on. Then the screen moves straight to
                // MainActivity19.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioNameVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioNameVoz);

                }
                progressBar.setProgress(0);
                Intent leaderboard = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(leaderboard);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from MainActivity19 does not return into the finished sequence.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog object shows itself in its constructor, so the reference is never
                // used. The countdown is paused behind it.
                DialogCerrarRutina dialog  = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});
        ImageView compartir =  findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                // Also reached programmatically from onStart through performClick, so a resume
                // after returning to the app speaks the resume phrase too.
                if (sharedPref.getBoolean("voz",true)) {
                    String inicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last saved remaining time. For example, pausing at 42300 ms
                // produces a new 42300 ms timer, and the progress bar continues from 47.
                long milliseconds=timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer first so that two timers never tick against the
                    // same views and fields.
                    countDownTimer.cancel();
                }
                // Mirrors the first timer's tick and finish logic. A change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioNameVoz);
                        }
                        progressBar.setProgress(0);
                        Intent leaderboard = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(leaderboard);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView boton_pause = (ImageView) findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, up to 100
                // ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String inicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(inicio);}
            }});

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                // Both flags are set before navigating so that a tick arriving before finish()
                // completes cancels the timer instead of writing views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = ejercicio0Name;
                    ttsManager.initQueue(pause);
                }
                // The left arrow goes to MainActivity18 and announces ejercicio0Name. The right
                // arrow goes to MainActivity19, the same target as the timer's end, and uses
                // finish() rather than finishAffinity().
                Intent leaderboard = new Intent(Pause_19.this,MainActivity18.class);
                startActivity(leaderboard);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = ejercicioName;
                    ttsManager.initQueue(pause);
                }
                Intent leaderboard = new Intent(Pause_19.this,MainActivity19.class);
                startActivity(leaderboard);
                overridePendingTransition(0, 0);
                finish();
            }});

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen becomes visible again. A countdown paused by
        // onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so that the resume runs once per stop and
        // start. The click goes through the same path as the continue button.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume. A user pause or a
        // departure leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialog  = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests a banner ad and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor. Its exit button reaches
     * the activity's fields and methods because this is an inner class.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside it or by pressing back leaves the
            // countdown paused. The user must press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialogo
                    dialog.dismiss();                } });
            buttonSalir.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cerrar
                    isCanceled = true;
                    finish();
                    // Entrar home
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));                 } });

            // Dismissing here does not resume the countdown. It stays paused until the continue
            // button on the screen is pressed.
            buttonContinuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialogo
                    dialog.dismiss();                } });
            dialog.show(); }  }

    @Override
    public void onResume(){
        super.onResume();
        // The null checks guard the banner calls across the lifecycle. The banner is still paused,
        // resumed and destroyed even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
