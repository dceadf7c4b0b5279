/*
 * Runs a ten-second rest countdown before the next exercise of a giant-set routine, showing that
 * exercise's title and a looping animation loaded from assets, then opens MainActivity26 when time
 * runs out. Every control that interrupts the rest (info, pause, share, close, back key) stops the
 * animation and sets isPaused, and the timer cancels itself on the next tick that sees the flag.
 * Resuming builds a fresh timer from timeRemaining, which only live ticks update. onStop and
 * onStart pair up through resumeOnStart, so a countdown that was running when the screen left view
 * resumes when it returns, while one the user paused stays paused. The ad banner shows unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences read later for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private ProgressBar progressBar;

    private int duration;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * desc, gif and video are set in onCreate and passed to the detail screen; ej is the exercise
     * announced when going back, and ej2 is the upcoming one, shown as the title and announced.
     */
    String desc;
    String gif;
    String video;
    String ej;
    String ej2;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the current timer on its next tick and is cleared by the continue button;
     * isCanceled marks the screen as being left, so nothing resumes it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused is not restarted.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, and the application context is used so the same file is reached from
     * any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a user with no stored subscription is treated as
     * unsubscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to storage before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise texts come from string resources; gif names an asset file read below, and video
        // is only passed on to the detail screen.
        ej = getResources().getString(R.string.man_m3_16);
        ej2 = getResources().getString(R.string.man_m3_21);
        desc = getResources().getString(R.string.Desc_man_m3_21);
        gif = "man_m3_21.gif";
        video = "v7aAWNSzuS8";

        TextView txTitulo = (TextView) findViewById(R.id.titulo);
        txTitulo.setText(ej2);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the gif view; if opening or reading fails, the
        // exception is caught, no animation is shown and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView contador = (ImageView) findViewById(R.id.ejer26);
        contador.setImageResource(R.drawable.ic_ejercicios);
        contador.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the detail screen; since isPaused is already true,
                // onStop arranges no auto-resume, so on return the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent cuenta = new Intent(Pause_26.this, DetailActCls.class);
                cuenta.putExtra("titulo", ej2);
                cuenta.putExtra("desc", desc);
                cuenta.putExtra("gif", gif);
                cuenta.putExtra("video", video);
                startActivity(cuenta);

            }
        });


        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three plans hides the banner; only with none stored is an ad requested.
        boolean isSubBoolMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isSubBoolBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isSubBoolYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        //remove banners if subscribed user
        if (isSubBoolMonthly || isSubBoolBiYearly || isSubBoolYearly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound and voice switches ('pito', 'voz') are read from these preferences at each
        // event, both defaulting to on, so a change made elsewhere applies at the next event.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the progress formula divides by duration times ten, so it stays
        // a percentage for any length.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //we are calling init method of that class with passing our context in it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds becomes 10000 ms, the length of the first countdown.
        long mDuration = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_26.this);

            }

        });


        // Ticks every 100 ms, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(mDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every button that pauses or leaves works by setting a flag that the next tick
                // checks. Once cancelled, this timer is gone, and resuming starts a new one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    // Integer division truncates, so 9950 ms left shows 9 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) gives the percentage left: with duration 10, 7500
                    // ms / 100 = 75, falling from 100 toward 0.
                    int i = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                // The whistle, then the spoken name of the upcoming exercise, each only if its
                // switch is on.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ej2;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent nextScreen = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from the next exercise does not return here.
                finishAffinity();

            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; its close and continue buttons only
                // dismiss it, so the countdown stays paused until this screen's continue button is
                // pressed.
                new DialogCerrarRutina(Pause_26.this);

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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView play2 = (ImageView) findViewById(R.id.continuar);
        play2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Announces the resume before restarting the animation and the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the last saved remaining time: paused at 6400 ms, the new timer runs
                // 6400 ms while progress still scales by the full duration, so the bar continues
                // from 64.
                long mDuration = timeRemaining;

                // Cancelling the previous timer keeps a repeated press from leaving two timers
                // driving the display and both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick and finish logic as the first timer; a change to one needs
                        // mirroring in the other.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ej2;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);
                        Intent nextScreen = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops at its next tick, at most 100 ms later,
                // keeping timeRemaining from the last tick before the press.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
        final ImageView backward = (ImageView) findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops the timer and keeps onStop from scheduling a
                // resume while the previous exercise's screen opens; finish() closes only this
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ej;
                    ttsManager.initQueue(text2);
                }

                Intent nextScreen = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest: goes straight to the screen onFinish would open, without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ej2;
                    ttsManager.initQueue(text2);
                }

                Intent nextScreen = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume prompt is spoken too
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and flagged for resumption; its timer is
        // cancelled directly instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirmation dialog and pauses, instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//Transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuas = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    dialog.dismiss();
                }

            });


            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer at any later tick and makes onStop skip the
                    // resume; then the routine's screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }

            });

            // Continuar Rutina
            continuas.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            });


            dialog.show();
        }


    }


    // Bottom Banner
    private void setUpBottomBanner() {

        // The request registers one device id as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
