/*
 * Runs a ten-second get-ready countdown for one exercise, shows its title and looping GIF, and
 * then opens the next exercise screen. Two flags, isPaused and isCanceled, are shared by both
 * countdown timers and every button handler. A timer that sees either flag set cancels itself on
 * its next tick. The resume button rebuilds the timer from the last recorded remaining time.
 * onStop and onStart use resumeOnStart to pause and resume a running countdown when the screen is
 * hidden, and the previous, next and exit actions set isCanceled before leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A single screen in a chain: the left button goes to M4, and the right button or the end of the
 * countdown goes to M5.
 */
public class P5 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress units.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, by the dialogs and by leaving; each timer reads it on every tick and stops
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a cancelled countdown is never resumed by onStop.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; the resume button restarts from this value,
     * which can be up to 100 ms behind.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown the user had not paused; onStart consumes it
     * once.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when stepping back to the previous screen, while ejercicioName is announced when
     * moving forward.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is private mode, so subscription flags live in their own preference file, apart from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that has never been saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name,false);
    }
    /**
     * commit writes synchronously before returning; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(pref_name, value);
        edit.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would start a second
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Freezing the GIF and setting isPaused stops the countdown at its next tick while
                // the info dialog is open; only the resume button restarts it.
                new DialogInfoClases5Nivel2Entreno3(P5.this);
            }
        });


        ejercicio0Name = this.getResources().getString(R.string.z01);
        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView =(GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from the app assets; on IOException the view simply
        // shows no animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif );
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the series marker red with SRC_IN, which keeps the icon's shape but replaces its
        // colour.
        ImageView imagenSerie = findViewById(R.id.ejer5);
        imagenSerie.setImageResource(R.drawable.ic_ejercicios);
        imagenSerie.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewClase = findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the onStop caused by opening the detail screen does not set
                // resumeOnStart, so the countdown stays paused after returning.
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds gives a first timer of 10,000 ms that ticks every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation draws the bar reversed, so it appears to drain in the other
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        int firstTimerDuration = 1000 * duration;
        // Example with duration 10: at 7,500 ms left the text shows 7 and progress is 7500 / 100 =
        // 75; the full 10,000 ms gives 100.
        countDownTimer = new CountDownTimer(firstTimerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause is noticed here rather than where it is set, so the timer can stop
                    // up to one tick late, and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Missing "pito" and "voz" settings default to true, so the whistle and voice are
                // on until turned off.
                boolean manageSound = sharedPref.getBoolean("pito", true);
                if (manageSound){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean manageVoice = sharedPref.getBoolean("voz", true);
                if (manageVoice){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task, so back from
                // M5 does not return to this countdown.
                P5.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only shown here; the countdown is paused below and stays paused
                // unless resume is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser is treated like a pause, so the countdown waits until resume
                // is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageView1 = (ImageView)findViewById(R.id.continuar);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming announces itself by voice, including when onStart triggers it through
                // performClick.
                boolean manageVoice = sharedPref.getBoolean("voz", true);
                if (manageVoice){
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long remainingTime = timeRemaining;
                // Cancelling the old timer first prevents two timers from both reaching onFinish
                // and opening M5 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer runs only the remaining time, so progress continues from
                // its earlier value, for example from 42 if 4,200 ms were left.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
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
                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        boolean manageSound = sharedPref.getBoolean("pito", true);
                        if (manageSound){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        P5.this.overridePendingTransition(0, 0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageView2 = (ImageView)findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops only the animation and the flag; the timer ends itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean manageVoice = sharedPref.getBoolean("voz", true);
                if (manageVoice){
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

            }
        });

        ImageView imageView3 = (ImageView)findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that no tick or onStop can restart or finish the countdown
                // after leaving.
                isPaused = true;
                isCanceled = true;
                boolean manageVoice = sharedPref.getBoolean("voz", true);
                if (manageVoice){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // finish rather than finishAffinity, so only this screen closes when stepping back
                // to M4.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

        ImageView imageView4 = (ImageView)findViewById(R.id.right);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward marks the countdown cancelled before M5 opens, so this timer
                // cannot open M5 a second time.
                isPaused = true;
                isCanceled = true;
                boolean manageVoice = sharedPref.getBoolean("voz", true);
                if (manageVoice){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, including after returning from the detail
        // screen. A countdown paused by onStop resumes; one the user paused stays paused until
        // resume is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a resume started here is not repeated on a
        // later start.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resumption, so a user pause or
        // a cancelled screen stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF is stopped on every stop, whatever the countdown state, and restarted in
        // onStart.
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog immediately, so creating an instance is enough to display
         * it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touching outside only dismisses the dialog, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled stops the timer at its next tick, so it
                    // cannot open M5 after the user has left for C5N2E3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E3.class));
                }
            });
            // Continuing only closes the dialog; the countdown still needs the resume button.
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
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner exists once onCreate has run, even for subscribers whose banner is hidden, so
        // these calls follow the activity lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity stops its ad work while the screen is not in the
        // foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner with the activity releases its resources.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
