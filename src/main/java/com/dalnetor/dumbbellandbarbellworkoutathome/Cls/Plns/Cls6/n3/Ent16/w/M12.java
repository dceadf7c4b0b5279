/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and looping
 * GIF, counts 40 seconds down on a text timer and progress bar, and then moves on to the next
 * screen (P13). The countdown is driven by the shared flags isPaused and isCanceled; pause, info,
 * close and navigation handlers only set them, and the running CountDownTimer cancels itself when
 * it sees them. Resuming builds a new timer from timeRemaining, the value the last live tick
 * stored. Voice prompts and the whistle depend on the "voz" and "pito" entries in the default
 * preferences. Subscription flags in a separate preference file decide whether the bottom banner
 * ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds one exercise's timer state across taps and lifecycle callbacks; the previous and next
 * screens are the fixed classes P12 and P13.
 */
public class M12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; it sets the timer's starting milliseconds and the divisor
     * that scales the remaining time into the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Either flag stops the running timer on its next tick; isCanceled also marks the screen as
     * left, so onStop will not schedule an automatic resume.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uncancelled tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so that onStart restarts it without
     * a tap.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Mode 0 in the two methods below is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the banner ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes synchronously; its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeID ,boolean value){
        getPreferenceEditObject().putBoolean(subscribeID,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown, and nothing here resumes it, so the user
        // restarts it with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(M12.this);
            }
        });

        ejercicioName = M12.this.getResources().getString(R.string.z55);
        ejercicioDesc = M12.this.getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = M12.this.getResources().getString(R.string.z49);

        ImageView imageRutina = (ImageView)findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into a byte array; if the read fails, the
        // exception is swallowed and the screen runs without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous click listener below use the values. They are fixed
        // when onCreate runs.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioImagen = (ImageView)findViewById(R.id.ejer12);
        ejercicioImagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Opening the detail screen pauses the countdown first, so it is stopped when the user
        // comes back. The timer cancels itself on its next tick.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                M12.this.startActivity(intent);
            }
        });

        // Voice and whistle settings live in the default preferences, separate from the
        // subscription flags in PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        duration = Integer.parseInt(durationString);

        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribedbi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribedy = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three subscription flags hides the banner. With none set,
        // setUpBottomBanner loads an ad.
        if (subscribed || subscribedbi || subscribedy) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView iniciarCuenta = (ImageView)findViewById(R.id.continuar);
        // Resumes the countdown. onStart also calls this handler through performClick, so changes
        // here affect automatic resumes too.
        iniciarCuenta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A pause only stops the timer on its next tick, so timeRemaining holds the last
                // value shown, not the exact moment of the tap.
                long startTime = timeRemaining;
                // The old timer is cancelled before a new one is made, so two timers never tick at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a value between 100 and 0. With
                            // duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives
                            // 50, 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // "voz" defaults to true, so the spoken prompt plays unless the user has turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause prompt is spoken right away, but the timer stops only on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so onStop after finish() does not set
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.pausa);
                    String verbo = ejercicioName;
                    ttsManager.initQueue(text+verbo);
                }
                // Goes back to the previous screen without an animation and finishes this one, so
                // it does not stay in the back stack.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.pausa);
                    String verbo = ejercicioNext;
                    ttsManager.initQueue(text+verbo);
                }
                // Skipping forward leads to the same P13 screen that onCountdownFinish opens, and
                // it speaks the same "pausa" text followed by the next exercise's name.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the local variable is never
                // used. The countdown is paused while the dialog is up.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up before the first timer starts. The button handlers that call initQueue all
        // rely on this field being non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms. The timer ticks every 100 ms, and each tick shows the
        // floored whole seconds: 39950 ms shows 39.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and navigation only set these flags, and the timer cancels itself on its
                // next tick, so up to 100 ms of time can pass after a tap.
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick, so the click handler starts the timer from
        // timeRemaining exactly once and also speaks the resume prompt if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly, because no tick runs while the activity is stopped. It
        // only auto-resumes if it was running when the screen was left.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm-exit dialog as the close button instead of leaving the
        // screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing or cancelling the dialog leaves isPaused set, so the countdown stays
            // stopped until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops any timer tick from acting. finishAffinity
                    // closes every activity in this task with the same affinity, and the routine
                    // overview screen is then started as a fresh entry.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));

                }
            });

            seguir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    /**
     * Runs when the timer reaches zero: it empties the bar, plays the whistle if "pito" is on
     * (default true), speaks the next exercise's name and moves to P13 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = M12.this.getResources().getString(R.string.pausa);
            String verbo = ejercicioNext;
            ttsManager.initQueue(text+verbo);
        }
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device before the banner loads it.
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
        // The banner's pause, resume and destroy calls follow the activity lifecycle. The null
        // checks matter only if these run before onCreate has looked up the view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
