/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence. It shows the
 * exercise name, an animated GIF from the app assets, the seconds left and a progress bar, and
 * then opens MainActivity11. The flags isPaused and isCanceled, together with timeRemaining and
 * resumeOnStart, are shared by the timer callbacks, the buttons and the lifecycle methods. Pausing
 * never stops a timer directly: the running timer cancels itself on its next tick. Continuing
 * replaces it with a new timer started from the last recorded remaining time. Whistle and voice
 * cues follow two switches in the default preferences, and a stored subscription flag decides
 * whether a bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set true by every control that halts or leaves the countdown. The timer reads it on each
     * tick and cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or ending the routine. Only the continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last milliseconds value recorded by a running tick. Both the continue button and
     * the onStart resume build their new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was still running. This way onStart resumes
     * timers the system stopped, but not ones the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a flag that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }
    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource. ejercicio0Name is the one spoken when the left
        // button goes back.
        ejercicio0Name   = getResources().getString(R.string.man_m1_20);
        ejercicioName    = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before the view gets it. If the read
        // fails, the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView rep = (ImageView) findViewById(R.id.ejer11);
        rep.setImageResource(R.drawable.ic_ejercicios);
        rep.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These final copies are captured by the info listener, which sends them as the titulo,
        // desc, gif and video extras.
        final String  titulo0     = ejercicioName;
        final String  desc0       = ejercicioDesc;
        final String  gif0        = ejercicioGif;
        final String  video0      = ejercicioVideo;

        LinearLayout buttoninfo = (LinearLayout) findViewById(R.id.info);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_11.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_11.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                startActivity(i);
            }
        });

//=============================================>  Funcion Banner  <======================================

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A stored true for the monthly subscription id hides the banner. Any other value requests
        // an ad through setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();

        TextView mensaje = (TextView) findViewById(R.id.textPausa);
        mensaje.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, here 60. Both the timer length and the progress scale are
        // derived from it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 gives 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttoninfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_11.this);
            }
        });
        // Progress is millisUntilFinished / (duration * 10), which is 600 here. For example, 60000
        // ms gives 100, 30000 gives 50 and 599 or less gives 0. The text shows whole seconds
        // truncated, so 59999 ms reads 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state ends this timer from inside its own tick.
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            // The "pito" and "voz" switches count as on when their keys are absent. finishAffinity
            // closes this activity and those below it in the task, so Back from MainActivity11
            // does not return to this rest screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                Pause_11.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttoncerrar= (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is built and shown immediately. Setting isPaused after it still halts
                // the timer at its next tick.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_11.this.gifImageView.stopAnimation();
                isPaused = true;

                // The share goes through the system chooser as plain text. The countdown stays
                // paused afterwards until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Announces the resume when the voice switch is on or its key is missing.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicios);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts. A timer whose first tick
                // saw either flag set would cancel itself.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the old timer keeps two timers from both updating the views and both
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same callbacks as the first, but it starts from
                // timeRemaining. Progress therefore continues on the same 600 ms per point scale:
                // resuming at 42000 ms shows 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicios = ejercicioName;
                            ttsManager.initQueue(ejercicios);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
                        Pause_11.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // timeRemaining keeps the last running value, so continue resumes from where the
                // countdown stopped.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicios);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick, and onStop then
                // sees nothing to resume. Only this activity is finished, so MainActivity10 opens
                // above whatever is still beneath it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = ejercicio0Name;
                    ttsManager.initQueue(ejercicios);
                }
                Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                Pause_11.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest early and opens the same screen as onFinish. Unlike onFinish, it
                // plays no whistle and calls finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios = ejercicioName;
                    ttsManager.initQueue(ejercicios);
                }
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                Pause_11.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF each time the screen becomes visible. The resume runs through performClick,
     * so it also plays the continue voice prompt.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and flagged for resume. A user pause or a cancel is
        // left as it is, so returning to the screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back only opens the close dialog and pauses the countdown. The
     * activity stays until a dialog choice is made.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. The object itself is not kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss the dialog. In that case, as
            // with the close and continue buttons, the countdown stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnyes = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button bntno = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });
            btnyes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the routine as ended before this activity finishes and
                    // Clase10ActivityEntreno9 is opened.
                    isCanceled = true;
                    finish();
                    Pause_11.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                }
            });
            bntno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

//=============================================>  Funcion Banner  <======================================

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
        // loading an ad has no other effect on this screen.
        AdRequest mAdReq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdReq);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner. The null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
