/*
 * Runs a 70-second rest countdown before the next exercise of a superset. It shows that exercise's
 * title, its looping GIF and a draining progress bar, and opens the next workout screen when time
 * runs out. Countdown state lives in isPaused, isCanceled and timeRemaining. Pausing actions only
 * raise a flag, the next tick cancels the timer, and the continue control builds a fresh timer
 * from timeRemaining; onStop and onStart reuse that path to suspend and resume. Whistle and spoken
 * cues follow the "pito" and "voz" preferences, and a bottom banner ad shows unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between the exercise opened by MainActivity20 and the one opened by
 * MainActivity21; all timer, navigation and ad logic is wired up in onCreate.
 */
public class Pause_21 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every pausing action; the running timer's next tick sees it and cancels itself
     * instead of updating the display.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving for another screen, so a tick still pending stops the timer even if
     * isPaused were cleared.
     */
    private boolean isCanceled=false;
    /**
     * Last remaining time shown in milliseconds, used as the starting length of the timer that
     * continue creates.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it sets the timer length and also scales the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Subscription flags are read from this file opened with mode 0 (MODE_PRIVATE), separate from
     * the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE="MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    /**
     * A key never written reads as false, so the banner ad shows until a purchase flag is stored
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);// means product has not been purchase if false
    }

    /**
     * commit writes synchronously and returns a success flag, which is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // ejercicio0Name is spoken when stepping back to the previous workout, while ejercicioName
        // is spoken on finishing or stepping forward, and is shown as the title.
        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif ="man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_02);
        // Final copies are captured by the info listener and passed as extras to the detail
        // screen.
        final String titulo2=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it only resumes via the continue
                // control, or via onStart if onStop had flagged it.
                isPaused=true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks just hide it again. When it is false the ad is loaded
        // whatever the other two flags hold.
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
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed 70, giving a 70-second rest.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is initialised here, before any listener or timer callback can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoSuperSet(Pause_21.this);

            }
        });

        // 70 × 1000 = 70000 ms, counted down with a tick every 100 ms.
        long milis = duration * 1000 ;
        // Create a new countdown timer object
        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {

                // A raised flag does not stop the timer at once: the next tick cancels it, and
                // timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused&&!isCanceled) {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText("" + millisUntilFinished / 1000);

                    int myNum = (int) millisUntilFinished;
                    // Divides by duration × 10 to turn milliseconds into a percentage, e.g. 35000
                    // / 700 = 50 halfway through and 70000 / 700 = 100 at the start.
                    int dur = duration * 10;
                    // Fill progress bar with time remaining
                    progressBar.setProgress(Integer.valueOf(myNum / dur));
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();

                }
            }

            public void onFinish() {
                // Do something when count down finished
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String x = ejercicioName;
                    ttsManager.initQueue(x);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this,MainActivity21.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen along with the activities below it in the task
                // that share its affinity, so back from the new screen does not return through
                // them.
                finishAffinity();

            }
        }.start();
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the countdown and asks for confirmation through
                // DialogCerrarRutina rather than leaving directly.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses the countdown and offers the store listing link as plain text through the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String x = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(x);
                }
                // Resumes by clearing both flags and replacing the timer, rather than restarting
                // the old one.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts with
                // zero length.
                long milis2 = timeRemaining;
                // Create a new countdown timer object
                if (countDownTimer != null) {
                    // Cancels any timer still running so two timers cannot update the bar at once,
                    // e.g. when continue is tapped without a pause.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but its length is the
                // remaining time; progress is still scaled by the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(milis2, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused&&!isCanceled) {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            textView.setText("" + millisUntilFinished / 1000);

                            int myNum = (int) millisUntilFinished;
                            int dur = duration * 10;
                            // Fill progress bar with time remaining
                            progressBar.setProgress(Integer.valueOf(myNum / dur));
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();

                        }
                    }

                    public void onFinish() {
                        // Do something when count down finished
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String x = ejercicioName;
                            ttsManager.initQueue(x);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing stops the GIF and raises the flag; the spoken cue only plays when "voz"
                // is enabled.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String x = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(x);
                }
            }
        });
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Setting both flags makes any pending tick cancel the timer before this screen is
                // finished.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String x = ejercicio0Name;
                    ttsManager.initQueue(x);
                }
                // Goes back to the previous workout screen; only this activity is finished, unlike
                // the finishAffinity used when the timer runs out.
                Intent intent = new Intent(Pause_21.this,MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skips the rest of the countdown and opens the next workout screen at once.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String x = ejercicioName;
                    ttsManager.initQueue(x);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }
    /**
     * On the first start resumeOnStart is false, so only the GIF starts. After onStop interrupted
     * a countdown, clicking continue rebuilds the timer from timeRemaining and also replays the
     * continue voice cue.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resumption. One the user paused stays
     * paused after returning, because resumeOnStart stays false.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog opened from the close control and from back; the countdown stays paused
     * while it shows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Exiting cancels the countdown state, finishes this screen and opens the level's
            // class list.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled=true;
                    Pause_21.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));

                }
            });
            // Dismissing the dialog does not restart the timer; the countdown resumes only through
            // the continue control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * super is not called, so back never leaves directly; it pauses the countdown and asks through
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);

        gifImageView.stopAnimation();
        isPaused=true;
    }
    //Banner
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd has been called; both of its callbacks have empty
        // bodies.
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
     * Forwards resume to the banner so it carries on after onPause paused it.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground; the countdown itself is
     * suspended only in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
