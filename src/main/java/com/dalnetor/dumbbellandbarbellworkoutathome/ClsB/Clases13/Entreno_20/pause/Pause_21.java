/*
 * Runs a one-minute rest screen before an exercise: it shows the exercise's title, animated GIF
 * and picture, and counts down from 60 seconds on a text label and a rotated progress bar. When
 * the count ends it plays a whistle and speaks the exercise name, each only if its preference is
 * on, then opens MainActivity21 and clears the task. Pausing works by setting isPaused or
 * isCanceled: the running timer cancels itself on its next tick, and the continue button builds a
 * fresh timer from timeRemaining. onStop and onStart use resumeOnStart so that a countdown running
 * when the screen left view resumes on return. The arrows jump to the neighbouring workout
 * screens, the close button and back key open an exit dialog, and an ad banner is loaded only when
 * none of three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private android.widget.ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Title shown in the header, spoken when the countdown ends and spoken by the right arrow.
     */
    String ejercicioName;
    /**
     * Spoken when the left arrow leads back to MainActivity20.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Countdown length in seconds, and also the base for progress steps: with 60, each 600 ms of
     * remaining time is one step.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every action that stops the countdown; the timer reads it on each tick and cancels
     * itself, so timeRemaining freezes within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left through the arrows or the exit dialog; like isPaused, it
     * stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used by the continue button as the start of its new
     * timer; stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed, so onStop always cancels the latest instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    // Bottom Banner AdView
    private AdView mBottomBanner;

    // relacionado con el pago

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the MyPrfDB file in private mode (0), separate from the default
     * preferences that hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // to retrieve the purchase records
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU){
        // A key that was never saved reads as false, so a fresh install counts as unsubscribed and
        // shows ads.
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }
    // to save the data in shared preferences
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value){
        // commit writes synchronously, so the flag is stored by the time the call returns.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "nh_IOBlX3cA";

        final TextView title = findViewById(R.id.titulo);

        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully from assets into a byte array for the GifImageView; if the asset
        // cannot be opened, the view is left without animation and the rest of the screen still
        // loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejerc = findViewById(R.id.ejer21);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_09);

        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, it is not resumed on return and the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", title2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // GoogleAdMob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // check to see if user already subscribed or not
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // user already subscribed to the monthly plan
            // so dismiss the banner
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

            // else check for other plans
            // in case user subscribed to the plan then dismiss the banner
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // in case user subscribed to the plan then dismiss the banner
            mBottomBanner.setVisibility(View.GONE);
        }
        else {

            // in case user doesn't subscribe any plan then display Ads
            // setup Ads
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read below; both count as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds become 60000 ms for the first timer.
        long millisInFuture = duration*1000;

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        ImageView derecha = (ImageView) findViewById(R.id.right);
        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the information dialog is created.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno13 dialog = new DialogInfoClase9Entreno13(Pause_21.this);
            }
        });

        // Ticks every 100 ms; each tick either stops the timer when a pause or cancel flag is set,
        // or updates the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 59950 ms shows 59, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Progress is millis / (duration*10): with 60 s, 60000/600 = 100 at the start
                    // and 30000/600 = 50 halfway, so the bar drains from 100 to 0.
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override public void onFinish() {
                // Whistle and voice cues are issued before the next screen opens, with speech
                // queued for the coming exercise's name.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Aqui se abre la actividad MainActivity21
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from MainActivity21 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown; its continue and close buttons only
                // dismiss it, so the timer stays paused until the main continue button is pressed.
                DialogCerrarRutina divlg = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses too; coming back does not resume, because isPaused is already set
                // before onStop runs.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Aqui debido a que se ha pulsado el boton continuar el tiempo debe seguir donde se quedo
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resuming restarts the GIF, clears both flags and replaces the stopped timer with
                // one counting from timeRemaining: a pause at 42300 ms left restarts with 42 on
                // the label and progress 70.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the old instance first keeps two timers from ticking together if
                // continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one has to be
                // repeated in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int i = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Aqui se abre la actividad MainActivity21
                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the animation and sets the flag; the timer stops itself on its next
                // tick and keeps the last timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the live timer cancels itself and onStop, which runs after
                // finish, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish instead of finishAffinity: only this screen is closed before
                // MainActivity20 opens.
                finish();
            }
        });
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same stop-and-leave sequence as the left arrow, but moving forward to
                // MainActivity21 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so the same restart logic
            // runs, including the spoken continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here; one already paused by the user or cancelled by
        // navigation keeps its state and is not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, just as the close
        // button does.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is enough and
     * callers keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back also dismisses it, leaving the
            // countdown paused.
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
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not schedule a resume; the
                    // workout overview activity is then opened.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);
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

    // Building an AdRequest

    private void setUpBottomBanner()
    {

        // Requests from the device with DEVICE_ID are sent as test ad requests; other devices get
        // normal ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {


            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume () {
        super.onResume();

        if(mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy, even when it is hidden for subscribers.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();

        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
