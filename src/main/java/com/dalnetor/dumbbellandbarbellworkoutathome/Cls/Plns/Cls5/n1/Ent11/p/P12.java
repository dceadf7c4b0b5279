/*
 * Runs one timed exercise step. It shows the exercise name and an animated GIF loaded from assets,
 * then counts down 45 seconds on a text view and a progress bar. When the count ends it plays an
 * optional whistle and spoken cue, then opens M12. Click handlers and timer ticks share the
 * isPaused and isCanceled flags. Pausing only sets those flags, and resuming builds a new timer
 * from timeRemaining. onStop and onStart pause and resume the count through resumeOnStart. Users
 * whose monthly subscription flag is false get a bottom banner and an interstitial ad when they
 * quit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans. The sound and
     * voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private TextView textView ;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the timer length and also scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, the next timer tick cancels the running countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or quitting, so a resume or onStop does not restart
     * this screen's count.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. This is the starting point for the next resumed
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when the user steps back to the previous exercise.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Defaults to false, so a key that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which avoids a rotation recreating the activity and starting a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the step; the user resumes it later with the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // If the asset cannot be read, the IOException is ignored and the view stays empty
            // while the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ventanas de números
        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels with the red colour, marking which exercise is
        // current.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen referencia
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        //Guardamos las colecciones
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        //Show Dialog Ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses this one, so the count does not run out in the
                // background.
                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Subscription bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this: when it is true the banner is hidden, and the nested
        // checks only hide it again. When the monthly flag is false the banner loads, whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Texto para descanso
        TextView t = (TextView)findViewById(R.id.textPausa);
        t.setText(R.string.preparate );

        /* temporizador */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds for this step.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45000 ms total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {
                long progress;

                // Pausing only sets the flags, so every tick checks them
                // and cancels itself. A pause therefore takes effect on the next tick, up to 100
                // ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44 999 ms left shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns milliseconds into a percentage of the full
                    // step: 45000 / 450 = 100 and 22500 / 450 = 50.
                    progress= (long) (millisUntilFinished / (duration*10));
                    progressBar.setProgress((int) progress);
                    // Saved on every live tick so that resume can continue from this point.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {

                // The whistle and voice switches both default to on when never set.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String textNextExercise = ejercicioName;
                    ttsManager.initQueue(textNextExercise);
                }

                progressBar.setProgress(0);
                // Moves on to the next exercise screen with no transition animation.
                Intent a = new Intent(P12.this, M12.class);
                startActivity(a);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // cannot return to the finished step.
                finishAffinity();
            }
        }.start();

        // Cerrar la ventana de entrenamiento
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks whether to quit the routine, and pauses the step while the dialog is open.
                new DialogCerrarRutina(P12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón para compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND through a chooser lets the user pick any app that can
                // share text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón de reanudación
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume path: optional spoken cue, restart the GIF, and clear both flags before a
                // new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // start the timer from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from running at once; two
                    // would each reach onFinish and open M12 twice.
                    countDownTimer.cancel();
                }
                // Starts from the last saved timeRemaining rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        long progress;

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, so the bar continues where it
                            // stopped: 20000 ms left gives 20000 / 450 = 44.
                            progress= (long) (millisUntilFinished / (duration*10));
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textNextExercise = ejercicioName;
                            ttsManager.initQueue(textNextExercise);
                        }

                        progressBar.setProgress(0);
                        Intent a = new Intent(P12.this, M12.class);
                        startActivity(a);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the running timer cancels itself
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the tick cancels the timer and onStop will not arrange a
                // later resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPrevExercise = ejercicio0Name;
                    ttsManager.initQueue(textPrevExercise);
                }

                Intent a = new Intent(P12.this, M11.class);
                startActivity(a);
                overridePendingTransition(0,0);
                // Unlike onFinish, only this activity is finished when stepping back.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead leaves the count unfinished and goes straight to M12 without the
                // whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textNextExercise = ejercicioName;
                    ttsManager.initQueue(textNextExercise );
                }

                Intent a = new Intent(P12.this, M12.class);
                startActivity(a);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is shown from the quit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is loaded each time one is closed, so another is ready for the next
                // show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop, so it is restarted whenever the screen becomes visible
        // again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also speaks the resume
            // cue and builds a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here; if the user had already paused, it stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick or onFinish runs while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit confirmation and pauses, instead of closing the screen.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Calling the constructor builds, wires and shows the quit confirmation dialog; no reference
     * to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogFinal = new Dialog(context);
            dialogFinal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by Back or an outside tap; like the close and continue
            // buttons, that leaves the step paused until the user taps resume.
            dialogFinal.setCancelable(true);
            dialogFinal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogFinal.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialogFinal.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogFinal.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogFinal.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFinal.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting closes this task's activity stack, then opens C5N1E11.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
                    // Only non-subscribers get the interstitial ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled, so a later onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFinal.dismiss();
                }
            });
            dialogFinal.show();
        }
    }



    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner is paused, resumed and destroyed along with the activity, so it does no ad
        // work while the screen is not in front.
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
        // Destroying the ad view frees its resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
