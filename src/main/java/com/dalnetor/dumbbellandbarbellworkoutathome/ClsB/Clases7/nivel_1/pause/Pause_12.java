/*
 * Runs a 60-second rest countdown before the next exercise of a routine, showing the exercise
 * title, an animated GIF from assets, a draining progress bar and the seconds left. onCreate wires
 * every control and starts the timer. The pause, info, share and close controls only set isPaused;
 * the running timer then cancels itself on its next tick, and the continue control builds a fresh
 * timer from timeRemaining. When a timer finishes it plays a whistle and speaks the exercise name
 * as the "pito" and "voz" settings allow, then opens MainActivity12, while the left and right
 * controls jump at once to MainActivity11 or MainActivity12. onStop and onStart pause and resume a
 * countdown that was running, and ads appear only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * State shared between the handlers: isPaused and isCanceled gate every tick, and timeRemaining
 * carries the last ticked value into the next timer.
 */
public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used to scale each tick into a progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation handlers; the timer does not stop at
     * once but cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; together with isPaused it decides
     * in onStop whether the screen is marked for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue control starts its new timer from
     * this, so a resumed count can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it once and then clears
     * the flag.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;


    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken by the left control, ejercicioName by the finish path and the right
     * control; both are loaded from the same string resource below.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        SharedPreferences.Editor edit = getPreferenceEditObject();

        edit.putBoolean(key, val);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m6_3);
        ejercicioName = getResources().getString(R.string.barra_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_3);
        // Asset file name, also passed to the detail screen as the gif extra.
        ejercicioGif = "barra_m6_3.gif";
        ejercicioVideo = "oqsJHWUQLtI";

        TextView ejer10Image = (TextView) findViewById(R.id.titulo);
        ejer10Image.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }
        ImageView ejer12Image = (ImageView) findViewById(R.id.ejer12);
        ejer12Image.setImageResource(R.drawable.ic_ejercicios);

        ImageView ejer12iam = (ImageView) findViewById(R.id.ejer12);
        ejer12iam.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause before opening the detail screen; the
                // countdown halts on its next tick and resumes only through the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Retrieve sound settings from shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 60-second rest.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it empties toward the other side as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int arithmetic and then widened to long.
        long millisInFuture = duration * 1000; // set timer here to sec

        ImageView instruccion = (ImageView) findViewById(R.id.buttonInfoClases);
        instruccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_12.this);
            }
        });


        // Ticks every 100 ms so the bar moves smoothly while the text shows whole seconds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                // Pausing takes effect here: a flagged tick cancels the timer instead of updating,
                // leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, for example 59950 ms shows as 59.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // duration * 10 is the milliseconds per percent; with 60 s that is 600, so
                    // 45000 ms left gives 45000 / 600 = 75.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so the whistle and speech play unless they have
                // been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // announce the next exercise
                    String actvity = ejercicioName;
                    ttsManager.initQueue(actvity);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those beneath it in the task that share
                // its affinity, so going back from the next exercise does not return to this rest.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                // The timer stops on its next tick; dismissing the dialog does not clear isPaused,
                // so the count stays stopped until continue is pressed.
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                // createChooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume cue before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    // get the string resource
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    // initialize queue
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still held so that two timers cannot tick and both finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so the text and bar continue from where the pause
                // left them; duration stays 60, so the percent scale matches the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this path announces the next exercise
                    // under the "pito" and "voz" settings.
                    public void onFinish() {

                        // announce the next exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String actvity = ejercicioName;
                            ttsManager.initQueue(actvity);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // get the string resource
                    String pause = getResources().getString(R.string.sn_pause);
                    // initialize queue
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking this screen for resuming
                // while the next one opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // announce the previous exercise
                    String readysetgo = ejercicio0Name;
                    ttsManager.initQueue(readysetgo);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish here, unlike the finishAffinity in onFinish, leaves earlier
                // screens in the task.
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
                    // announce the next exercise
                    String motivation = ejercicioName;
                    ttsManager.initQueue(motivation);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The interstitial is created with the application context and loaded now, so it can be
        // ready by the time the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad after each close keeps one ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, which also speaks its cue, restarts the GIF
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here, so a pause the user chose is
        // still a pause after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of leaving the screen.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; the close icon and the
     * continue button only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside the dialog also dismisses it without leaving
            // the routine.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine list before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));

                    // subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // This stops the countdown, so the timer never opens the next exercise once
                    // the routine has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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


    private void requestNewInterstitial() {
        // Registers the given device as a test device, so requests from it receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    // Override Methods
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls; the banner view is looked up in onCreate
        // whether or not an ad was requested.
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
        // Destroying the banner releases its resources along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
