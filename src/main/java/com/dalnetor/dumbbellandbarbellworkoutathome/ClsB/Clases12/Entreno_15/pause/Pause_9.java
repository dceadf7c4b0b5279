/*
 * Runs a 60-second rest countdown for one exercise, showing its title and an animated GIF, and
 * then opens the next workout screen when the time runs out. One timer reference is replaced each
 * time the countdown resumes. Handlers pause it by setting isPaused or isCanceled; the tick
 * callback checks these flags and cancels itself, while timeRemaining keeps the last recorded
 * milliseconds for a restart. Lifecycle callbacks stop and restart the GIF and automatically
 * resume a timer that was running when the screen was stopped. They also forward pause, resume and
 * destroy to the bottom ad banner, which is loaded only when the monthly subscription flag is not
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Apart from the continue button and onStop, which cancel the timer directly, all timer control
 * goes through the two boolean flags below.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that this device is registered as a test device.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor base for progress, so the bar always
     * starts at 100 whatever the length.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * The tick handler reads this flag and cancels itself, so a pause takes effect on the next
     * tick, within about 100 ms.
     */
    private boolean isPaused =false;
    /**
     * Set when the user moves to another exercise or quits; like isPaused it blocks tick updates,
     * and it also makes onStop skip auto-resume.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as seen by the last running tick; the continue button starts a fresh timer
     * from this value so paused time is kept.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes after the screen returns
     * but keeps a pause the user made.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens the subscription file in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product id that was never stored, so a missing entry counts as not
     * subscribed.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean getSubscribeItemValueFromPref(String product_id){
        return getPreferenceObject().getBoolean(product_id, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns its result, unlike apply.
     */
    @SuppressWarnings("SameParameterValue")
    public void saveSubscribeItemValueToPref(String product_id, boolean purchased) {
        getPreferenceEditObject().putBoolean(product_id, purchased).commit();
    }

    private GifImageView gifImageView;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string here; ejercicio0Name is the one the left button
        // hands to TTS when going back.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory from assets; on IOException the view stays empty,
            // and the later start and stop calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioimage = (ImageView) findViewById(R.id.image);
        ejercicioimage.setImageResource(R.drawable.clases_b_09);


        final String titulodetailact = ejercicioName;
        final String descdetailact = ejercicioDesc;
        final String gifdetailact = ejercicioGif;
        final String videodetailact = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen; since isPaused is already true when onStop
        // runs, the countdown does not auto-resume on return and needs the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", titulodetailact);
                i.putExtra("desc", descdetailact);
                i.putExtra("gif", gifdetailact);
                i.putExtra("video", videodetailact);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden and never
        // loaded, otherwise an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The keys pito and voz are read from default preferences and default to true when absent;
        // pito gates the whistle and voz gates every TTS call.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "60";
        duration = Integer.parseInt(seconds);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from its opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is initialised before any button or timer callback can queue text on it.
        ttsManager.init(this);

        // With a duration of 60 this is 60000 ms, counted down in 100 ms ticks.
        final long time = duration *1000;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno7(Pause_9.this);
            }
        });

        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress falls from 100 to 0; for example, 30000 ms left gives 30000 / 600 =
                    // 50. The label truncates to whole seconds, so 59999 ms reads 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks record time, so after a pause this holds the value from
                    // the last tick before the flag was set.
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or cancelled state stops this timer from within its own tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the quit dialog also pauses the timer; closing the dialog does not
                // resume it, which is left to the continue button.
                DialogCerrarRutina cobrarDialogo = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses before handing off to the system share chooser, as the other buttons do
                // before opening something on top.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinue = (ImageView)findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // The local ejercicioName declared here shadows the field only inside this if
                // block.
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The old timer is cancelled before the reference is replaced, so only the new
                // timer updates the display.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, rebuilt from the remaining time;
                // a change to one copy has to be mirrored in the other.
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining= millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // The local from the speech block above is out of scope here, so this
                            // is the exercise-name field, as in the first timer.
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining stays ready for the continue button.
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }

        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that no later tick touches the views while the activity
                // finishes.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Returns to the previous exercise screen using finish only, unlike the timer's
                // end, which uses finishAffinity.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the countdown and opens the same screen the timer opens when
                // it completes.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button in code reuses its restart logic, including its voice
            // cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();  // Always call the superclass method first
        // Only a running timer is paused and flagged for auto-resume; a timer that is already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity directly; the user has to
        // confirm in the dialog.
        DialogCerrarRutina cobrarDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the quit dialog as a side effect of construction; the instance itself keeps
     * no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a touch outside dismiss the dialog, and the timer
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel flag is set before finishing so that any remaining tick does
                    // nothing; then the programme screen opens.
                    isCanceled=true;
                    Pause_9.this.finish(); //cierra esta activity
                    startActivity(new Intent(Pause_9.this.getApplicationContext(), Clase12ActivityEntreno15.class)); //abre activity del programa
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
     * Builds an ad request marked with the test device id and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request with the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_9.DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take action
        // when an ad has finished loading.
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
     * Forwarding these lifecycle calls lets the banner pause and resume with the activity and free
     * its resources in onDestroy; the null checks cover a layout without the banner.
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
