/*
 * Shows a 60-second rest screen before the next exercise. The screen has the exercise's title, a
 * looping GIF, a link to its description and a countdown that drives a rotated progress bar and a
 * seconds label. The countdown never pauses itself: the pause, info, share, close and back actions
 * only set isPaused, the next tick cancels the timer, and Continue builds a fresh timer from
 * timeRemaining. When a countdown finishes, an optional whistle and speech play and MainActivity17
 * opens, while the arrow buttons jump straight to MainActivity16 or MainActivity17. onStop and
 * onStart halt and resume a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves the countdown waiting and cleared only by the Continue
     * handler.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good by an arrow button or the exit dialog, and reset
     * by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused, and the start value for
     * every timer Continue builds; it is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop halted a running countdown so onStart resumes it; a countdown the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //string used to store the preference's data
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the editor below opens the same named file, so flags it
     * saves are the ones getSubscribeItemValueFromPref reads.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * get subscribe item status from preferrence
     * @param key preference key
     * @return the stored value, or false if the key does not exist
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * save subscribe item status to prefernece
     * @param key - preference item's key
     * @param value - true or false
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread, and its boolean success result is
        // dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * This is test device
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity while a countdown
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both name fields get the same string; ejercicio0Name is what the left arrow speaks, and
        // ejercicioName is spoken on finishing or on the right arrow.
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes =null;
        try {
            // Reads the whole asset into memory; if opening or reading fails, setBytes and
            // startAnimation are skipped and the view stays empty.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // missing GIF asset: the screen works without the animation
        }

        ImageView ejer17 = (ImageView) findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ver_info = (LinearLayout) findViewById(R.id.info);
        ver_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open, and it stays paused after
                // returning until Continue is pressed, even though onStart restarts the GIF.
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: when it is true the banner is hidden and the inner checks
        // change nothing further, and when it is false the banner ad is requested.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, each read with true as its
        // default, unlike the subscription flags kept in PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or listener can queue speech through it.
        ttsManager.init(this);

        // Sixty seconds become 60,000 ms, which the timer counts down in 100 ms ticks.
        long time = (duration  * 1000);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown the same way the pause button does.
                new DialogInfoClase9Entreno11(Pause_17.this);
            }
        });

        countDownTimer = new CountDownTimer(time,100){
            @Override
            public void onTick(long milliDone){
                // The pause button works only through these flags: the next tick after either is
                // set cancels this timer, and timeRemaining keeps the last value seen.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12,345 ms left shows "12".
                    textView.setText("" + (milliDone / 1000));
                    // Maps the time left to 0..100: 60,000 / (60 * 10) = 100 at the start and
                    // 30,000 / 600 = 50 halfway.
                    int progress = (int) (milliDone / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliDone;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish(){
                // Whistle and spoken exercise name each play only when their preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_17.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                // Opens the next exercise without a transition animation; finishAffinity then
                // closes this activity and the ones below it in the same task.
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }


        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows at once and the countdown pauses behind it; dismissing the
                // dialog leaves it paused until Continue.
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share intent
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent goes through a chooser so the user picks the target
                // app.
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                shareApp.setType("text/plain");
                shareApp.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareApp, "Share with"));
            }
        });
        ImageView mContinue = (ImageView) findViewById(R.id.continuar);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue first when "voz" is on; onStart reaches this handler too,
                // so an automatic resume is also announced.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running, so two timers never tick at once, for example
                // when Continue is pressed without pausing first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the first timer's tick and finish logic but starts from
                // timeRemaining, which can trail the true remainder by up to one 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long milliDone){
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (milliDone / 1000));
                            int progress = (int) (milliDone / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliDone;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish(){
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_17.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }


                }.start();
            }
        });

        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag: the running timer cancels itself on its next tick and saves
                // no further time.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer at its next tick and keep onStop from arming
                // resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so activities below it in the
                // task stay.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, also while a countdown the user paused
        // stays paused until Continue.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice; clicking
        // Continue reuses its whole restart path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption; a paused or
        // cancelled one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for its next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation through the same dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the leave-workout confirmation as soon as it is constructed; callers keep
     * no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog is also dismissed by back or an outside tap, which, like Stay,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mStay = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen cancelled, finishes it and opens Clase12ActivityEntreno4 as
                    // the screen to leave to.
                    isCanceled = true;
                    Pause_17.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            mStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sets up the bottom banner ad
     */
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device before the banner loads it.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events have no effect on the screen.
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
     * Code lifecycle support
     */

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout that lacks
        // the banner view.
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
