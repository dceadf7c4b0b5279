/*
 * Shows a 70-second "get ready" countdown before the next exercise in a giant-set routine, with
 * the exercise's name, looping GIF and info link, then opens MainActivity16 when time runs out.
 * The timer callbacks, the buttons and the lifecycle methods all share isPaused, isCanceled and
 * timeRemaining. Pausing only raises a flag, and the next tick cancels the timer. Continuing
 * builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause a running
 * countdown while the screen is hidden and resume it on return, by clicking the continue button in
 * code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {


    /**
     * ejercicio0Name is spoken when stepping back to MainActivity15, and ejercicioName is shown as
     * the title and spoken when moving on to MainActivity16.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif , ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Mode 0 passed with this file name is Context.MODE_PRIVATE, so these subscription flags are
     * kept in their own private preferences file, separate from the default preferences read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed and
     * gets the banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only after the flag is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String itemValue, boolean result){
        getPreferenceEditObject().putBoolean(itemValue, result).commit();
    }

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused stops the countdown at its next tick, and the continue button can clear it again.
     * isCanceled is set when the user leaves this screen, and it also keeps onStop from scheduling
     * a resume.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Updated only by ticks that run while the countdown is active, so it holds the milliseconds
     * left at the last tick before a pause, which the continue button restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and read once by the next onStart.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name      = getResources().getString(R.string.man_m2_5);
        ejercicioName       = getResources().getString(R.string.man_m2_4);
        ejercicioDesc       = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif        = "man_m2_4.gif";
        ejercicioVideo      = "7dN7GGlBHP4";

        final TextView nomEjercicio  = findViewById(R.id.titulo);
        nomEjercicio.setText(ejercicioName);

        gifImageView        = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before playback. If the asset can't be read, the
        // exception is swallowed and the screen works without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iconoEjercicio = findViewById(R.id.ejer16);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image  = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        LinearLayout infoejercicio = findViewById(R.id.info);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        infoejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown keeps running behind the detail screen until its next tick sees
                // isPaused. Because isPaused is already true, onStop won't set resumeOnStart, so
                // the user must press continue after coming back.
                Pause_16.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. If it is stored as true the banner is hidden,
        // whatever the other two flags say, and otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausar = findViewById(R.id.textPausa);
        pausar.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds, so timerDuration below comes to 70 * 1000 = 70000 ms.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress drops
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timerDuration = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_16.this.gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining time is scaled by duration * 10 = 700, so 70000 ms gives 100
                    // and 35000 ms gives 50, counting down to 0 at the end. The label shows whole
                    // seconds, so 69999 ms displays 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a pause or cancel flag is seen, the timer is asked to cancel and
                    // timeRemaining is left at the last active tick's value.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from MainActivity16 won't return to this countdown or
                // earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the countdown stops at its next tick. Closing the
                // dialog doesn't resume the countdown.
                new DialogCerrarRutina(Pause_16.this);
                Pause_16.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_16.this.gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser covers this screen. Since isPaused was set first, onStop
                // leaves the countdown paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /* PARA CONTINUAR*/
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown from timeRemaining with the same tick and finish
                // behaviour as the first timer. onStart also triggers this path by clicking the
                // button in code, so the resume phrase is spoken there too.
                if (sharedPref.getBoolean("voz", true)){
                    String text = Pause_16.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerDuration = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never tick at
                // once or both finish and open MainActivity16 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_16.this.gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and the continue button is the way to resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = Pause_16.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop
                // doesn't schedule a resume for a screen that is closing. Unlike the finish path,
                // only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity16, with the
                // same flag handling as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume runs once per interruption. The
        // click rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets stopped and marked for resume. One that
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //ON BACK PRESSED
    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly. It opens the exit dialog and pauses the
        // countdown, which stays paused if the dialog is dismissed.
        new DialogCerrarRutina(Pause_16.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds, wires and shows the dialog, so creating an instance is all a caller
     * needs to do. It reads and writes the outer activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context Pause_16) {
            final Dialog dialog = new Dialog(Pause_16);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button both only dismiss the dialog. The
                    // countdown stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            // SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that onStop sees the countdown as
                    // stopped and doesn't set resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));

                }
            });

            // CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and the listener's
        // callbacks are empty, so load and close events have no effect here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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
     * onResume, onPause and onDestroy pass the activity's lifecycle on to the banner. The null
     * checks cover the case where the view wasn't found.
     */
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
        // Destroying the banner releases the ad view when the activity ends, whether or not an ad
        // was ever loaded.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
