/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and a looping
 * GIF, counts down 30 seconds on a text label and progress bar, and then opens M3. Pause, info,
 * share, skip and close actions don't cancel the timer themselves; they set the shared isPaused
 * and isCanceled flags, and the timer's tick callback cancels it on its next tick. timeRemaining
 * keeps the last ticked time, so the Play button can build a new timer from that point. onStop and
 * onStart use resumeOnStart to pause and resume automatically when the screen is left. Whistle and
 * voice cues follow the "pito" and "voz" settings, and a bottom ad banner loads unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is a different
     * file from the default preferences read into sharedPref, which hold the sound and voice
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used so the file does not depend
     * on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    /**
     * ejercicio0Name is the spoken name used when stepping back to M2. ejercicioName is spoken
     * when moving on to M3 and is also shown as the title.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds. Both timers and the progress formula depend on it.
     */
    private int duration;
    /**
     * Set by every action that halts the countdown. The tick callbacks check it and cancel their
     * timer instead of updating the display.
     */
    private boolean isPaused=false;
    /**
     * Set when the user leaves this step for good, through skip or exit. Play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. It stays 0 until the first such
     * tick, so pressing Play before any tick builds a timer of zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it automatically. A
     * step the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so the activity is never recreated by rotation, and
        // the timer and flags survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_09);
        ejercicioName = getResources().getString(R.string.est_17);
        ejercicioDesc = getResources().getString(R.string.Desc_est_17);
        ejercicioGif = "est_17.gif";
        ejercicioVideo = "F1190s7XwEc";

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // The shared exercise layout has image slots up to ejer15. This step hides the eight slots
        // from ejer8 onward.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // can't be read, the IOException is ignored and the view is left without an animation.
        try {
            @SuppressWarnings("deprecation")
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // ejer3 gets the exercise icon tinted with colorRojo; SRC_IN keeps the icon's shape and
        // replaces its colour.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_06);

        // Local final copies, so the anonymous click listener below can capture the values as
        // extras for DetailActCls.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown, but nothing restarts it on return:
                // onStop sees isPaused and does not set resumeOnStart, so the user must press
                // Play.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(P3.this, DetailActCls.class);
                detail.putExtra("titulo",title);
                detail.putExtra("desc",description);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden, and the bi-yearly and yearly checks below only hide it again.
        boolean isSubscribeMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!isSubscribeMonth) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribeBiYear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribeBiYear){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribeYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribeYear){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The "pito" and "voz" settings are read from the default preferences, with true as the
        // default when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "30" gives 30, so each step lasts 30 000 ms.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it reversed, so the filled part shrinks from the
        // opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. Pausing works by the flags making onTick call cancel(), so a pause
        // takes effect within about one tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 29 999 ms shows "29", and the last 999 ms show
                    // "0".
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
                    // Scales the remaining time to 0–100 for the 30-second step. With duration 30
                    // the divisor is 300, so 30 000 ms gives 100, 15 000 ms gives 50, and 299 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // On natural completion the cues play, the bar is emptied, and M3 starts with no
                // transition animation.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent s = new Intent(P3.this, M3.class);
                startActivity(s);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the task that
                // share its affinity, so finishing a step leaves only M3 there. The skip buttons
                // use finish() instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the DialogCerrarRutina shows the dialog at once. The reference is not
                // kept, and the countdown is paused while the dialog is open.
                DialogCerrarRutina closedialog = new DialogCerrarRutina(P3.this);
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
                // Sharing pauses the countdown like the info button does, and the user must press
                // Play after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Configurar el cronómetro con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from timeRemaining with the same tick and finish logic as the
                // first timer. Because progress still divides by duration × 10, the bar continues
                // from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el cronómetro al pausar o cerrar
                        }
                    }

                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent s = new Intent(P3.this, M3.class);
                        startActivity(s);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only stops the GIF and sets isPaused. The running timer then cancels itself on its
        // next tick, and timeRemaining keeps the last shown value for Play.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick that arrives before the activity
                // is destroyed cancels the timer instead of drawing or finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent s = new Intent(P3.this, M2.class);
                startActivity(s);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks ejercicioName, the same cue as natural completion, and
                // opens M3 with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent s = new Intent(P3.this, M3.class);
                startActivity(s);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated Play click, so the click's speech and timer
        // rebuild happen only once per return to the screen.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The timer is cancelled directly here, rather than waiting for a tick, only if it was
        // actually running. A step that was already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina closedialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown entirely in its
     * constructor.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context c){
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The exit button finishes this step and opens C6Act. The dialog itself is not
            // dismissed here.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // Cancelar la cuenta regresiva
                    finish(); // Salir de la actividad actual
                    Intent c6Act = new Intent(getApplicationContext(), C6Act.class);
                    startActivity(c6Act);
                }
            });

            // Continuing only dismisses the dialog. The countdown stays paused until Play is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load and close events change nothing.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is not loaded for subscribers but is still found in onCreate. These lifecycle
        // forwards pause, resume and destroy it in step with the activity.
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
