/*
 * Runs one timed exercise screen of a giant-set routine: it shows the exercise GIF and title, a
 * 35-second countdown with a progress bar, and spoken cues, then moves on to a pause screen. The
 * countdown is driven by CountDownTimer ticks that store the remaining milliseconds in
 * timeRemaining. The pause controls do not cancel the timer themselves; they set isPaused, and the
 * next tick then cancels it. The continue button starts a fresh timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to stop and restart a running countdown when the screen is
 * hidden and shown again. Subscription flags read from a private preference file decide whether
 * the bottom ad banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID  = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //  Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //  Preference Editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call opens a new editor, and its changes take effect only once it is committed.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //  To get Preference which is saved.
    public boolean getSubscribeItemValueFromPref(String param) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a subscription counts as not bought until a true value
        // has been stored.
        return pref.getBoolean(param, false);
    }

    //  Save Preference value
    public void saveSubscribeItemValueToPref(String param, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(param, value);
        // commit writes synchronously, so a read made right after it sees the new value.
        editor.commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole countdown length in seconds. The initial timer and every progress calculation divide
     * by it, so it must not be zero.
     */
    private int duration;
    String ejercicioVideo, ejercicioGif, ejercicioDesc;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    String ejercicioNext;
    String ejercicioName;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts the countdown; each tick checks it and cancels its own
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen leaves for a pause screen or for Clase5ActivityNivel_3, so a tick still
     * queued cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the countdown was not paused; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused stays
     * paused when the screen returns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this exercise; ejercicioNext names the exercise that follows and is
        // spoken when moving forward.
        ejercicioName = getResources().getString(R.string.man_m8_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";

        ejercicioNext = getResources().getString(R.string.man_m8_1);

        ImageView clsImage = findViewById(R.id.image);
        clsImage.setImageResource(R.drawable.clases_b_05);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array. If opening or reading fails,
            // the exception is swallowed and the view shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies so the anonymous listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView iconEjercicio1 = findViewById(R.id.ejer6);
        iconEjercicio1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // isPaused is already true when the screen stops, so onStop does not set
                // resumeOnStart, and the user must press continue after returning from
                // DetailActCls.
                isPaused = true;

                Intent datdel = new Intent(MainActivity6.this, DetailActCls.class);
                datdel.putExtra("titulo", titu);
                datdel.putExtra("desc", des);
                datdel.putExtra("gif", g);
                datdel.putExtra("video", v);
                startActivity(datdel);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationInSeconds = "35";
        // The string is parsed, so a non-numeric value would throw NumberFormatException here.
        duration = Integer.parseInt(durationInSeconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity6.this);
            }
        });


        //  get references of bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //  disable bottom banner ads
        // get after Purchase 
        //  monthly
        boolean mPurchased1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // If any one of the monthly, biyearly or yearly flags is true, the banner is hidden; an ad
        // is requested only when all three are false.
        if (mPurchased1) {
            mBottomBanner.setVisibility(View.GONE);

        } else {

            //  biyearly
            boolean mPurchased3 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mPurchased3) {
                mBottomBanner.setVisibility(View.GONE);

            } else {

                //  yearly
                boolean mPurchased4 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mPurchased4) {
                    mBottomBanner.setVisibility(View.GONE);

                }else {

                    setUpBottomBanner();

                }

            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Restarts from the milliseconds saved by the last running tick rather than from
                // the full duration.
                long timerDuration = timeRemaining;
                // The previous timer is cancelled first so two timers never tick at once after
                // repeated presses.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is scaled against the full duration, not timerDuration, so
                            // a resumed timer continues the bar from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTalk);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer keeps running here; once isPaused is set, its next tick, within about
                // 100 ms, calls cancel, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String textTalk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTalk);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set so any tick still queued cancels the timer instead of
                // touching views after finish.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity6.this.ejercicioName;
                    // The spoken cue is the pausa string followed directly by the current exercise
                    // name; the right button and onCountdownFinish append ejercicioNext instead.
                    String textTalk = (texto + ejercicioName);
                    ttsManager.initQueue(textTalk);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);

                // Zero for both animations removes the transition, so the switch to the pause
                // screen is instant.
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity6.this.ejercicioNext;
                    String textTalk = (texto + ejercicioName);
                    ttsManager.initQueue(textTalk);
                }

                // Moving forward opens Pause_7, the same screen that is reached when the countdown
                // ends.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, and no reference to it is
                // kept.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // The 180-degree rotation flips the bar, so it empties from the opposite side as progress
        // falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager is created only here, after the listeners are registered. Those listeners
        // cannot fire until onCreate returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        long duration = this.duration * 1000;
        // Ticks come every 100 ms, but the label shows whole seconds: a tick at 34950 ms shows
        // "34" because the integer division truncates.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50 and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // This also runs on the first start, when resumeOnStart is still false, so then only the
        // GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so a resume here follows the same path as a
            // manual one, including the spoken cue when it is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; a paused or cancelled one is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the confirmation dialog
        // decides, and the countdown stays paused meanwhile.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Clears the bar whatever value the last tick left on it.
        progressBar.setProgress(0);

        // "pito" and "voz" default to true, so the whistle and speech play unless the setting has
        // been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String texto = getResources().getString(R.string.pausa);
            String ejercicioName = MainActivity6.this.ejercicioNext;
            String textTalk = (texto + ejercicioName);
            ttsManager.initQueue(textTalk);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);

        overridePendingTransition(0,0);
        // Finishing after starting the pause screen removes this screen from the back stack, so
        // back cannot return to a finished countdown.
        finish();
    }

    /**
     * Confirmation dialog for the close button and the back key. Only the leave button ends the
     * exercise; the other two just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog is also dismissed by the back key or by a tap outside
            // it, which has the same effect as continuar.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops any queued tick from updating views before finish takes
                    // effect.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * load bottom banner
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle through these three forwards, each
        // null-checked in case the view was not found.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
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
