/*
 * Runs one timed exercise screen, counting down 35 seconds, with an animated GIF, spoken cues and
 * a progress bar, then hands off to a pause screen. onCreate loads the exercise texts, wires every
 * control and starts the countdown last, once the timer's views exist. Pause, info, share and
 * close set isPaused, and the running timer cancels itself on its next tick; continue builds a new
 * timer from the saved timeRemaining. onStop pauses a running countdown and flags it, and onStart
 * resumes it by clicking the continue control. Finishing, next and previous each start another
 * screen and finish this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers on every tick; once true, the timer cancels itself instead of updating
     * the views.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left the screen on purpose, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the timer that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, and cleared by onStart before
     * it resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a missing subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        // The announced next exercise comes from the same string resource as the current title.
        ejercicioNext = getResources().getString(R.string.barra_m9_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // read, the screen stays without animation and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the fields, fixed at this point, for the anonymous listener to put into
        // the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //IMAGEN DESPUES DEL GIF
        ImageView ejer = (ImageView) findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before startActivity means onStop sees no running timer, so the
                // countdown stays paused when the user returns, though onStart restarts the GIF.
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it drives both the timer length and the progress scale.
        duration = Integer.parseInt("35");

        /* DIALOG BUTTON INFO*/
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity19.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks set the same GONE; when it is false the ad is requested whatever the other flags
        // hold.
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

        /*CONTINUAR*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick rather than the full duration, and any older
                // timer is cancelled first so that two timers cannot update the views at once.
                long timeToRun = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRun, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Gives progress on a 0 to 100 scale: with duration 35, 35000 ms / 350
                            // = 100 at the start and 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        /*PAUSA*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // Only the flag is set here; the timer notices it and cancels itself on its next
                // 100 ms tick, and timeRemaining keeps the last value for continue.
                isPaused = true;

            }
        });

        /*PREV*/
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps onStop from flagging a
                // resume, since this screen is about to finish.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String ejrcn = ejercicioName;
                    // Announces this exercise's own name, then opens the previous pause screen
                    // with no transition animation.
                    ttsManager.initQueue(toSpeak + ejrcn);
                }
                Intent pantallaB = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(pantallaB);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*NEXT*/
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String ejrcn = ejercicioNext;
                    // Announces the next exercise and opens the following pause screen, the same
                    // path that onCountdownFinish takes when time runs out.
                    ttsManager.initQueue(toSpeak + ejrcn);
                }
                Intent pantallaB = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(pantallaB);
                overridePendingTransition(0, 0);
                finish();
            }


        });

        /* DIALOG BUTTON CLOSE*/
        ImageView mbuttonOpenDialog = (ImageView) findViewById(R.id.buttonClose);
        mbuttonOpenDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the helper shows the dialog at once, so the instance itself is not
                // needed; the GIF and timer are paused behind it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* SHARE BUTTON SHARE*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed plain-text message through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //tts

        ttsManager = new TTSManager();
        // Created after the listeners above but before any of them can run, since they speak only
        // on a click.
        ttsManager.init(this);

        //tiempo

        long timeToRun = duration * 1000;
        countDownTimer = new CountDownTimer(timeToRun, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well; resumeOnStart is false then, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue control's listener, so a new timer is built from
            // timeRemaining and the spoken cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that was already paused or cancelled is left alone, so returning from a user
        // pause does not resume on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the exercise.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Exit confirmation dialog that is built and shown from its constructor, with a close icon, an
     * exit button and a continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mActivityContext) {

            final Dialog dialog = new Dialog(mActivityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mbuttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mbuttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mbuttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            /*CERRAR DIALOGO*/
            mbuttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            mbuttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as abandoned so the paused timer and onStop take no
                    // further action before the screen finishes.
                    isCanceled = true;

                    Intent pantallaB = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(pantallaB);
                    dialog.dismiss();
                    finish();
                }
            });

            mbuttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused until the user presses the
                    // screen's continue control.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    /**
     * Called when the countdown runs out: clears the bar, plays the whistle if the pito setting is
     * on (it defaults to on), announces the next exercise and moves to the following pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            String ejrcn = ejercicioNext;
            ttsManager.initQueue(toSpeak + ejrcn);
        }

        Intent pantallaB = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(pantallaB);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is registered after loadAd and both callbacks are empty.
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
        // The banner view's lifecycle follows the activity's; the null checks cover a banner that
        // was never found.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)

            mBottomBanner.destroy();

    }
}
