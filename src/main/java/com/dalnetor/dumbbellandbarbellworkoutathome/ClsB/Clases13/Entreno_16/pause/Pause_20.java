/*
 * Runs a one-minute rest countdown between two workout screens. It shows the next exercise's name
 * and GIF, and a portrait timer whose text and progress bar update every 100 ms. When the timer
 * ends, it whistles and speaks the exercise name if those preferences allow, then opens
 * MainActivity20. Every control (pause, info, share, close, back) only sets the shared isPaused or
 * isCanceled flag. The running timer checks these flags on its next tick and cancels itself. The
 * continue button replaces it with a new timer built from the last stored remainder. onStop and
 * onStart reuse that path to freeze and resume the countdown around the activity being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20  extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;
    /**
     * Created and initialised in onCreate, then used to queue spoken cues such as the exercise
     * name and the pause and resume words.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Read by each timer tick; once true, the next tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it once;
     * a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; subscription flags live in this named file, not in the default
     * preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A flag that was never saved reads as false, so with no stored purchase the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return this.getPreferenceObject().getBoolean(str, false);
    }
    public void saveSubscribeItemValueToPref(String str, boolean flag) {
        // commit writes synchronously, so the value is on disk before this returns.
        this.getPreferenceEditObject().putBoolean(str, flag).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio cero anterior
        ejercicio0Name = getResources().getString(R.string.man_m2_10);
        // The label spoken for the left arrow and the name shown here come from the same resource,
        // so both buttons announce the same text.
        ejercicioName = getResources().getString(R.string.man_m2_10);


        String  titulo = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_10);
        String desc = ejercicioDesc;
        ejercicioGif = "man_m2_10.gif";
        String gif = ejercicioGif;
        ejercicioVideo = "2hZ3oA7mlIQ";
        String video = ejercicioVideo;

        TextView primero = (TextView) findViewById (R.id.titulo);
        primero.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF asset is read fully into memory and handed to the view; if opening or reading
        // fails, the exception is swallowed and the view gets no bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio = (ImageView) findViewById (R.id.ejer20);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById (R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = (LinearLayout) findViewById (R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras. Because isPaused is set first, onStop will not schedule an auto-resume, so the
        // countdown stays stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
            Intent intent = new Intent(Pause_20.this, DetailActCls.class);
            intent.putExtra("titulo",titulo);
            intent.putExtra("desc",desc);
            intent.putExtra("gif",gif);
            intent.putExtra("video",video);
            startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden and no ad is requested whenever the monthly flag is true; the
        // biyearly and yearly checks run only inside that branch and also hide it. With the
        // monthly flag false, an ad is loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds; totalTime below is 60 000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn reversed as its value falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        ImageView about = (ImageView) findViewById(R.id.buttonInfoClases);
        about.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructs the dialog object; the countdown is marked paused before it.
                DialogInfoClase9Entreno9 dialogInfo = new DialogInfoClase9Entreno9(Pause_20.this);
            }
        });

        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10), so 60 000 ms
        // gives 100, 30 000 ms gives 50 and 599 ms gives 0. The text shows whole seconds rounded
        // down.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeFraction = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeFraction);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here means a pause takes effect within one tick, and
                    // timeRemaining keeps the value from the last live tick.
                    cancel();
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView ocultar = (ImageView) findViewById(R.id.buttonClose);
        ocultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor. Marking the countdown paused keeps it
                // frozen while the user decides; dismissing the dialog does not resume it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it stays paused after the chooser returns until
                // continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and starts a new one from the last stored
                // remainder. The flags are cleared first so its ticks are not cancelled at once.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but its length is the stored
                // remainder while progress still divides by the full duration. A 25 000 ms
                // remainder therefore resumes the bar at 41, where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeFraction = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeFraction);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Pausing only sets the flag and speaks the cue; the timer itself cancels on its next
        // tick.
        ImageView pausar = (ImageView) findViewById (R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled makes the running timer cancel on its next tick. finish() closes only
                // this screen before the previous exercise, MainActivity19, opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById (R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead goes to the same MainActivity20 as when the timer runs out, but
                // without the whistle and using finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // The animation is restarted on every start. The resume path fires only after onStop
        // interrupted a live countdown, and performClick resumes it through the continue handler,
        // including its spoken cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left alone, so onStart will not
        // resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses the countdown and asks
        // through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor; callers only need to
     * create it. It is an inner class so the exit button can set the activity's isCanceled flag
     * and finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog just like the
            // close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Cancel is flagged before finishing so any timer still running stops on its
                    // next tick instead of opening the next exercise.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks below are
        // empty, so load and close events have no effect here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // mBottomBanner is assigned in onCreate from the layout; the null checks here and below
        // guard only against that lookup returning nothing.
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
        // Destroying the AdView releases it when the activity is destroyed; the countdown and TTS
        // manager are not stopped here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
