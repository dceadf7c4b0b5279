/*
 * Runs a 60-second rest countdown that shows an exercise title, its animated GIF and a link to its
 * details, with a progress bar and optional whistle and speech cues. A CountDownTimer updates the
 * seconds text and progress bar. The pause, info, share, close and back actions set isPaused, and
 * the running timer then cancels itself on its next tick. The continuar button builds a new timer
 * from the saved timeRemaining, and onStop and onStart use resumeOnStart to suspend a running
 * countdown and resume it later. When the countdown ends or the right arrow is pressed, the screen
 * moves to MainActivity23; the left arrow returns to MainActivity22.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Subscription flags are read from and written to this named preference file with mode 0. That
     * file is separate from the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product id that has never been saved, so a new install counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String inAppProductId){
        return getPreferenceObject().getBoolean(inAppProductId,false);
    }
    public void saveSubscribeItemValueToPref(String inAppProductId,boolean value){
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(inAppProductId, value).commit();
    }

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The two flags are checked together by every onTick. Setting either one makes the active
     * timer cancel itself on its next tick. isCanceled marks a countdown that this screen will not
     * resume, as set by the arrows and the exit button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a tick, which is the starting length for the timer
     * that continuar creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart restarts only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    // Test device for the bottom banner ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    String ejercicioName;
    String   ejercicioDesc;
    String   ejercicioGif ;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string here. ejercicio0Name is what the left arrow speaks,
        // and ejercicioName is what the finish and right arrow speak.
        ejercicio0Name   = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc   = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif     = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the GIF bytes from assets. If the asset cannot be read, the IOException is
            // swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejecuccion = (ImageView) findViewById(R.id.ejer23);
        ejecuccion.setImageResource(R.drawable.ic_ejercicios);
        ejecuccion.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView entrenamiento = (ImageView) findViewById(R.id.image);
        entrenamiento.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String   titulo    = ejercicioName;
        final String   desc      = ejercicioDesc;
        final String   gif       = ejercicioGif;
        final String   video     = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses both the animation and the countdown. The timer
                // is not restarted on return unless continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is stored true the banner is hidden;
        // otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, stored in the field so the tick handlers can scale progress
        // by it.
        duration = Integer.parseInt("60");


        progressBar = findViewById(R.id.progressBar);

        // Rotated 180 degrees, so the bar shrinks from the opposite side as the remaining time
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field and holds milliseconds: 60 × 1000 = 60000. That is why the
        // tick code must use Pause_23.this.duration to reach the seconds value.
        long duration = this.duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses the timer and animation before building the info dialog. Nothing
                // here resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 dialogInfo = new DialogInfoClase9Entreno8(Pause_23.this);
            }
        });

        // Ticks every 100 ms over 60000 ms.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full run. With duration = 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int i = (int) (millisUntilFinished / (Pause_23.this.duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or cancelled, the timer stops itself on the next tick, and
                    // timeRemaining keeps the last value recorded before the pause.
                    cancel();
                }
            }

            public void onFinish() {
                // Both cue preferences default to true when unset, so the whistle and voice play
                // unless turned off.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so back
                // does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor, and the timer is paused right after.
                // Choosing to stay does not restart it; continuar must be pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser, and pauses
                // the countdown first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                final String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting, when voice cues are on.
                if (sharedPref.getBoolean("voz", true))
                {
                    String welcome = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcome);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a fresh timer from the last recorded timeRemaining, after the
                // earlier one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but its progress still divides
                // by the full 60 seconds. For example, resuming at 45000 ms starts the bar at 75,
                // not 100. If no tick had run yet, timeRemaining is 0 and the timer is built with
                // length 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (Pause_23.this.duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this resumed countdown follows the "pito" and
                    // "voz" preferences.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String welcome = ejercicioName;
                            ttsManager.initQueue(welcome);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag. The running timer sees it on its next tick within
                // about 100 ms and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself instead of firing onFinish,
                // which would also start MainActivity23.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String welcome = ejercicio0Name;
                    ttsManager.initQueue(welcome);
                }
                // Unlike onFinish, the arrows use finish(), so only this activity is closed.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same screen that
                // onFinish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar handler, which rebuilds the timer from timeRemaining and
            // speaks the resume phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left alone, so it does not
        // restart automatically when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. The instance itself is
     * not kept by callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, with the same result
            // as the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving, so any timer still running stops at its
                    // next tick instead of opening MainActivity23.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Setting up the bottom banner
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is built with the DEVICE_ID test device, and the listener callbacks are
        // empty, so loading an ad has no side effects on this screen.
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

    /**
     * Resumes the bottom banner
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is found in onCreate even for subscribers, so it is normally non-null
        // and these calls also run while it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the bottom banner
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the bottom banner
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
