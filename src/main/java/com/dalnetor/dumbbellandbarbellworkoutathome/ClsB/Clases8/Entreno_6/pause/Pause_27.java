/*
 * Shows a 10-second "get ready" countdown before one exercise, with its GIF, title and, for users
 * without the monthly subscription flag, a banner ad, then opens the exercise screen. A
 * CountDownTimer ticks every 100 ms to update the seconds text and progress bar and to record
 * timeRemaining. The pause controls only set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. The continue view builds a new timer from timeRemaining, and
 * onStop/onStart pause and resume through the same flags. When a timer finishes, it plays a
 * whistle and speaks the exercise name if those preferences allow, then starts MainActivity27.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last uncancelled tick. Continue uses it as the length of the new
     * timer, and it stays 0 until a first tick has run.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes only that case
     * and a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Seconds. Used both to build the timer length and to scale the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read on every tick; true makes the current timer cancel itself and also stops onStop from
     * scheduling a resume.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through a skip or the exit dialog, so onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on every banner request this activity makes.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preferences file (mode 0) holding the subscription booleans, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored subscription flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        // ejercicioName is the upcoming exercise, spoken when the countdown ends or on the right
        // skip; ejercicio0Name, set just above, is spoken on the left skip.
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into a byte array and handed to the view; an
        // IOException leaves the view without an animation while the countdown carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicio Image
        final ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer27);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //fondo
        final ImageView ejercicioFondoImage = (ImageView) findViewById(R.id.image);
        ejercicioFondoImage.setImageResource(R.drawable.clases_b_01);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details screen pauses the countdown; because isPaused is already
                // true when onStop runs, no resume is scheduled and the user must press continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent j = new Intent(Pause_27.this,DetailActCls.class);
                j.putExtra("titulo", titulo);
                j.putExtra("desc", desc);
                j.putExtra("gif", gif);
                j.putExtra("video",video);
                startActivity(j);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. If the monthly flag is false, the banner loads whatever the other two flags hold.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duration in seconds and it should be > 0
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and drains from the opposite end.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call from the timers or buttons.
        ttsManager.init(Pause_27.this);

        //convert seconds into milliseconds
        long millisInFuture = duration*1000;

        ImageView buttonInfoClases  = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown the same way as the pause button.
                new DialogInfoGiantSet(Pause_27.this);
            }
        });


        // countdown that empties the progress bar and then moves on to the exercise
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long p1) {

                // Pausing or skipping only sets flags, and each timer cancels itself on its next
                // tick, within about 100 ms. timeRemaining keeps the value from the last tick
                // before that.
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    // INTEGER FORMAT TO FORMAT TIME
                    textView.setText(String.valueOf(p1/1000));

                    // Progress as a percentage of the full duration: with duration 10 the divisor
                    // is 100, so 10000 ms gives 100 and 4300 ms gives 43.
                    int n = (int) (p1 / (duration * 10));
                    progressBar.setProgress(n);
                    timeRemaining = p1;

                }

            }

            @Override
            public void onFinish() {

                // The whistle plays when "pito" is true or was never set.
                if(sharedPref.getBoolean("pito", true) == true){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true) == true){
                    String texto0 = ejercicioName;
                    ttsManager.initQueue(texto0);
                }

                // The last tick can land up to 100 ms before the end, so the bar is cleared
                // explicitly.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_27.this,MainActivity27.class);
                Pause_27.this.startActivity(i);
                Pause_27.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from the exercise does not return to this countdown.
                finishAffinity();

            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first, but the flag is still set on the UI thread before the
                // timer's next tick, so the countdown stops while the dialog is open.
                new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; on return the user resumes it with continue.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When voice is enabled, resuming speaks a resume phrase; the same happens when
                // onStart resumes through a simulated click.
                if(sharedPref.getBoolean("voz", true) == true){
                    final String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks run instead of cancelling at
                // once.
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before the new timer starts overwriting timeRemaining on its own
                // ticks.
                long timeRemaining1 = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels an old timer that may still be running if continue is pressed
                    // mid-countdown; otherwise two timers would tick and both would start
                    // MainActivity27.
                    countDownTimer.cancel();
                }
                // The new timer lasts only the remaining time, but progress still divides by the
                // full duration, so the bar resumes at the same level: 4300 ms left shows 43.
                countDownTimer = new CountDownTimer(timeRemaining1, 100){

                    @Override
                    public void onTick(long p1) {
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(p1/1000));
                            int n = (int) (p1/(duration*10));
                            progressBar.setProgress(n);
                            timeRemaining = p1;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown sequence as the first timer: whistle, voice,
                        // cleared bar, then the exercise screen with finishAffinity.
                        if(sharedPref.getBoolean("pito", true) == true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true) == true){
                            String texto0 = ejercicioName;
                            ttsManager.initQueue(texto0);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_27.this,MainActivity27.class);
                        Pause_27.this.startActivity(i);
                        Pause_27.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops on its next tick and timeRemaining
                // keeps the value from the last tick before that.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Both flags stop the running timer and keep onStop from scheduling a resume. This
                // path goes to MainActivity26 and uses finish, so activities below this one stay
                // in the task.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true){
                    String texto2 = ejercicio0Name;
                    ttsManager.initQueue(texto2);
                }

                Intent i = new Intent(Pause_27.this,MainActivity26.class);
                Pause_27.this.startActivity(i);
                Pause_27.this.overridePendingTransition(0, 0);
                Pause_27.this.finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Skips the rest of the countdown and goes straight to MainActivity27 without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true){
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto2);
                }

                Intent i = new Intent(Pause_27.this,MainActivity27.class);
                Pause_27.this.startActivity(i);
                Pause_27.this.overridePendingTransition(0, 0);
                Pause_27.this.finish();

            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts every time the screen becomes visible, even while the countdown
        // is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a click on the continue view, so it rebuilds the timer from
            // timeRemaining and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; setting isPaused makes a later tick of any
        // timer cancel it, and resumeOnStart hands the restart to onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Creating an instance builds and shows the exit dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop, which runs as this activity goes away, from
                    // scheduling a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase8ActivityEntreno6.class));
                }
            });
            // Continuar and the close icon only dismiss; the countdown stays paused until the
            // continue view is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner(){

        // Every request registers DEVICE_ID as a test device. The listener callbacks below do
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner view exists even when it is hidden for subscribers, so resume, pause and
        // destroy run in every case; the null check guards only a missing view.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
