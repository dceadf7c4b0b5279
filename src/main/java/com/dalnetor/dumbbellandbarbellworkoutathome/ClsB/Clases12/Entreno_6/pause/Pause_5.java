/*
 * Runs a 60-second "get ready" countdown for one exercise. It shows the exercise title and looping
 * GIF, a countdown number and a progress bar, and an ad banner unless a subscription flag is
 * stored. When the countdown ends, it plays a whistle, speaks the exercise name and opens
 * MainActivity5. The tick callbacks, the pause, continue, skip and close controls, and the
 * onStop/onStart hooks all share the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 * Pausing only raises a flag that cancels the timer on its next tick, and continuing builds a new
 * timer from the last recorded remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;

    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every control that should halt the countdown. The running timer reads it on each 100
     * ms tick and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown is abandoned because the screen is leaving. It keeps onStop from
     * arming an automatic resume, and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. continuar uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only
     * countdowns that the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold the
     * sound and voice settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a user with no stored purchase flag is treated as
     * unsubscribed and gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";
        // Final copies are needed because the anonymous click listeners below capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulos = (TextView) findViewById(R.id.titulo);
        titulos.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app assets into memory. If the asset cannot be opened,
            // the exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and raising isPaused freezes the countdown while the detail
                // screen is open. Since isPaused is then already true, onStop will not arm an
                // automatic resume, and the user must tap continuar on return.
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
        // Only the monthly flag decides whether ads load. The biyearly and yearly checks are
        // reached only when monthly is already true, and they just repeat the hide.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") toggles come from the default preferences, and
        // both default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and empties from the opposite end to its default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total countdown in milliseconds: 60 * 1000 = 60000.
        long t = duration * 1000;

        ImageView about = (ImageView) findViewById(R.id.buttonInfoClases);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown the same way, and it stays paused after the
                // dialog closes until continuar is tapped.
                new DialogInfoClase9Entreno13(Pause_5.this);
            }
        });

        // Ticks every 100 ms. Each tick first checks the flags, so a pause or cancel never updates
        // the display again.
        countDownTimer = new CountDownTimer(t, 100){

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();
                    return;
                }

                // Integer division truncates, so 59999 ms shows as "59" and the number reaches "0"
                // only during the last second.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Maps the remaining time onto a 0 to 100 scale: with duration 60 the divisor is
                // 600, so 60000 ms gives 100 and 30000 ms gives 50.
                int pro = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(pro);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {

                // Whistle and speech are started before leaving, and the speech announces the
                // exercise that MainActivity5 opens.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the countdown is flagged as paused in the same
                // click. Dismissing the dialog does not restart it.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares plain text through the system chooser. The countdown is paused first and
                // needs continuar afterwards.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume phrase is spoken on every continuar tap, including the automatic one
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no unpaused tick has run since creation, this is still its initial 0.
                long t = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never tick at
                // once and write to the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original timer's tick and finish logic. The progress is still scaled
                // against the full duration, so resuming at 30000 ms continues from 50, not from
                // 100.
                countDownTimer = new CountDownTimer(t, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int pro = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(pro);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops itself on its next tick, and
                // timeRemaining keeps the value from the last tick before the pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // ejercicio0Name is spoken here because this control leads to the previous
                    // screen, MainActivity4.
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, only this activity is finished here, so
                // the task below it stays.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Skips the rest of the countdown. It speaks the same name and opens the same
                // MainActivity5 that onFinish would.
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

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
        // This restarts the animation, and a countdown paused by onStop resumes. One the user
        // paused stays paused until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar button's own handler, so a timer rebuilt from
            // timeRemaining replaces the cancelled one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume. A user
        // pause or a cancel leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, because a stopped activity
            // may not see that tick before it is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the confirm dialog and pauses the countdown, which
        // then waits for continuar or the dialog's exit button.
        new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine confirmation at construction time. The caller keeps no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //Instancia de clase Dialog
            final Dialog dialog = new Dialog(context);
            //Sin barra de título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back dismisses it, just like
            // the close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving marks the countdown as cancelled, so onStop does not arm a resume, and then
            // opens Clase12ActivityEntreno6.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));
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
     * Registered with every ad request below as a test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    private void setUpBottomBanner(){

        // Called only from onCreate when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The banner view is looked up in onCreate. The null check guards these lifecycle hooks if
        // that assignment has not happened.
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
        // Releases the ad view's resources. The banner is not used after this.
        super.onDestroy();

        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }
}
