/*
 * Runs one timed exercise step: it shows the exercise's animated GIF from assets, counts down 40
 * seconds on a text label and progress bar, and speaks cues through TTSManager when the "voz"
 * setting is on. The running CountDownTimer is never stopped directly by the pause, info, close or
 * navigation handlers; they set isPaused or isCanceled, and the timer cancels itself on its next
 * tick. The continuar button builds a new timer from timeRemaining, which each tick updates.
 * onStop and onStart use resumeOnStart to pause and resume around the screen leaving view. When
 * the countdown ends, or the user taps forward, the P5 screen replaces this one; back goes to P4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Checked by every timer tick; once true, the next tick cancels the timer, so the countdown
     * stops within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set on leaving the screen or exiting the routine; like isPaused, it makes the next tick
     * cancel the timer, and onStop skips its auto-resume bookkeeping when it is set.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; a new lookup is made on each call.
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
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused together freezes both the animation and
                // the countdown while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened or read, the exception
            // is ignored and setup goes on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        // Final local copies so the info click listener below can capture them for the detail
        // screen's extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer4);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        ImageView herramienta1 = (ImageView) findViewById(R.id.ejer11);
        // Only the ejer4 tool icon is shown for this exercise; the five others are hidden.
        herramienta1.setVisibility(View.GONE);
        ImageView herramienta2 = (ImageView) findViewById(R.id.ejer12);
        herramienta2.setVisibility(View.GONE);
        ImageView herramienta3 = (ImageView) findViewById(R.id.ejer13);
        herramienta3.setVisibility(View.GONE);
        ImageView herramienta4 = (ImageView) findViewById(R.id.ejer14);
        herramienta4.setVisibility(View.GONE);
        ImageView herramienta5 = (ImageView) findViewById(R.id.ejer15);
        herramienta5.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; both the millisecond total and the progress scale are
        // derived from it.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses between hiding the banner and loading an ad; the biyearly
        // and yearly checks run only inside that branch, so with monthly false the ad loads
        // whatever they hold.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining holds the last tick's value, so a pause at 23.4 s left resumes
                // from about 23400 ms.
                long activeDuration = timeRemaining;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking against the same label and
                    // progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(activeDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000L);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50; progress falls from 100 to 0 over the countdown.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // This saves the last tick's value so the continuar button can resume
                            // from it. It can be up to one tick interval older than the real
                            // remaining time.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioPausa = getResources().getString(R.string.sn_weiter);
                    String texto = ejercicioPausa;
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioPausa = getResources().getString(R.string.sn_pause);
                    String texto = ejercicioPausa;
                    ttsManager.initQueue(texto);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at that tick's value.
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // after this screen is finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioPausa = getResources().getString(R.string.pausa);
                    String texto = ejercicioPausa + ejercicioName;
                    ttsManager.initQueue(  texto);
                }

                Intent i = new Intent(M4.this, P4.class);
                startActivity(i);
                // Disables the activity transition so the step change looks immediate; finish
                // removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same teardown as the back arrow, but it announces the next exercise and opens
                // P5, the screen the countdown also ends on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioPausa = getResources().getString(R.string.pausa);
                    String texto = ejercicioPausa + ejercicioNext;
                    ttsManager.initQueue( texto);
                }

                Intent i = new Intent(M4.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused while the exit dialog is shown; closing the dialog does
                // not resume it.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through a chooser so the user picks the sharing app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side of the
        // layout.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts; every spoken cue below goes through this one
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms; the product is int arithmetic before it widens to
        // long.
        long activeDuration = duration * 1000;

        // Same tick logic as the continuar timer, but it starts from the full duration, and the
        // first tick overwrites timeRemaining's initial 0.
        countDownTimer = new CountDownTimer(activeDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000L);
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
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so a later onStop decides again whether to resume.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the countdown is active; a screen already paused by the user stays paused
        // when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here, not on the next tick, since ticks may not arrive while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of the default finish, and pauses the countdown as
        // the close button does.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Clears the bar, because the last tick can leave it just above zero.
        progressBar.setProgress(0);
        // The whistle setting, like voice, defaults to on.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String salida = getResources().getString(R.string.pausa);
            String texto = salida + ejercicioNext;
            ttsManager.initQueue( texto);
        }

        // The finished countdown continues to the same next step as the forward arrow.
        Intent i = new Intent(this, P5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
     * Non-static inner class, so its buttons can set M4's isCanceled and call finishAffinity on
     * this activity.
     */
    private class DialogCerrarRutina {
        /**
         * This shows a three-button dialog. The close and continue buttons only dismiss it and do
         * not resume the countdown; only the continuar button resumes.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, again without resuming the
            // countdown.
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown, finishes this activity and those below it in the same
                    // task affinity, then opens the routine's overview screen fresh.
                    isCanceled = true;
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(i);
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the ad view, even when the banner is hidden for
        // subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses ad activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
