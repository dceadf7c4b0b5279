/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF read
 * from assets, and counts 35 seconds down on a reversed progress bar and a seconds label, with
 * optional spoken cues through TTSManager and a whistle at the end. Each control that interrupts
 * the exercise sets isPaused or isCanceled, and the running CountDownTimer cancels itself on its
 * next tick. The resume icon builds a new timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to stop and restart the countdown while the screen is hidden. Finishing or the
 * next arrow opens Pause_11, the previous arrow opens Pause_10, and this activity then finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences in sharedPref, which hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Stops the current timer on its next tick and is cleared only by the resume icon. isCanceled
     * is set when leaving the screen and stops the timer the same way.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by a tick that was not cancelled; the resume icon starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; it is false
     * on the first start.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Added to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, GIF asset file name and video id of this exercise, all handed to
        // DetailActCls from the info row.
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif  = "man_m1_20.gif";
        ejercicioVideo= "P_jkzJaUPWI";

        //NEXT
        ejercicioNext = getResources().getString(R.string.man_m1_20);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into a byte array for GifImageView. An IOException is
            // swallowed, so a missing asset leaves the view empty with no animation and the screen
            // keeps running.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //GifImageView

        //Info ejercicios
        final String  titu = ejercicioName;
        final String  des  = ejercicioDesc;
        final String  gif  = ejercicioGif;
        final String  video= ejercicioVideo;
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused so the timer cancels on its next tick, then
                // opens the detail screen with extras under the keys titulo, desc, gif and video.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //is sound enabled?
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds, giving 35 * 1000 = 35000 ms for the first timer.
        duration     = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the countdown in the same way as the info row before showing
                // the class info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                //info Clases
                new DialogInfoClase9Entreno5(MainActivity10.this);
            }
        });

        //Look Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Ads subs
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true. The banner stays hidden whatever the
            // biyearly and yearly flags hold, and no ad is requested.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Any install without the monthly flag loads the banner, even if the biyearly or
            // yearly flag is set.
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so the new timer's ticks are no longer cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long rem = timeRemaining;
                // Resumes from the last ticked value after cancelling the earlier timer. Before the
                // first tick timeRemaining is 0.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from rem; with 20000 ms left, a tick shows 20 and sets
                // progress to 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(rem, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button works only through these flags: the next tick after a
                        // flag is set cancels this timer.
                        if (!isPaused && !isCanceled) {
                            // Update the text in the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            // The divisor is duration * 10 = 350, so progress falls from 100 at
                            // 35000 ms to 0, with 17500 ms giving 50. The label uses integer
                            // division, so 34900 ms shows 34.
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice switch defaults to on when never set.
                if (sharedPref.getBoolean("voz",true)) {
                    String msg_fin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg_fin);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF, speaks the pause cue and raises isPaused. timeRemaining keeps the
        // last tick's value for the resume icon.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String msg_fin = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( msg_fin );
                }
                isPaused = true;
            }
        });

        //AnteriorPausa
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so the timer stops, announces a pause followed by this
                // exercise's name, then replaces this screen with Pause_10 with no transition
                // animation.
                isPaused   = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String nextQ = ejercicioName;
                    ttsManager.initQueue(msg + nextQ);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //SiguientePausa
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous arrow, but it announces ejercicioNext and opens Pause_11,
                // the same screen a finished countdown leads to.
                isPaused   = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String nextQ = ejercicioNext;
                    ttsManager.initQueue(msg + nextQ);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterward. Setting isPaused lets the timer cancel while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the GIF and countdown, then offers a plain-text share through the system
                // chooser.
                isPaused = true;
                //Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress empties in the reverse direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached but before onCreate returns, so any listener or
        // onCountdownFinish that runs later finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        // First countdown of the full duration; its ticks update the same label, bar and
        // timeRemaining as the timers built by the resume icon.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close, share, info and navigation stop it only by setting these flags; the
                // next tick then cancels it.
                if (!isPaused && !isCanceled) {
                    // Update the text in the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }
    //GifImageView
    @Override
    protected void onStart(){
        super.onStart();
        // Runs on the first start too, when resumeOnStart is false and the timer from onCreate is
        // already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume icon builds a new timer from timeRemaining and clears both
            // flags.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Acts only if the countdown was running. A screen already paused by the user stays paused
        // when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses the same way as the
        // close icon.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog from its constructor. Its close and continue buttons only
     * dismiss it, leaving isPaused set, so the countdown restarts only when the resume icon is
     * tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way as the close
            // button.
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if close button is clicked, close the custom dialog
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            // if exit button is clicked, stop the routine and go back to the class screen
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so any pending tick stops the timer, returns to the class
                    // screen and finishes this activity.
                    isCanceled = true;
                    Intent intent = new Intent( getApplicationContext() , Clase12ActivityEntreno13.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // if continue button is clicked, close the custom dialog
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Resets the bar, plays the whistle if the "pito" switch is on (default on), and announces a
     * pause followed by ejercicioNext. It then opens Pause_11 with no transition animation and
     * finishes.
     */
    private void onCountdownFinish() {
        // Reset the progress bar to 0 and do something when the countdown finishes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz",true)) {
            String msg = getResources().getString(R.string.pausa);
            String nextQ = ejercicioNext;
            ttsManager.initQueue(msg + nextQ);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Called from onCreate only when the monthly flag is absent or false. It loads one banner
     * request, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create a fetchAd Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ad to mBottomBanner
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
    //Ad override
    @Override
    public void onResume() {
        super.onResume();

        // Guards for a null view before forwarding the lifecycle call to the banner; onPause and
        // onDestroy do the same.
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
    //Fin Ad override
}
