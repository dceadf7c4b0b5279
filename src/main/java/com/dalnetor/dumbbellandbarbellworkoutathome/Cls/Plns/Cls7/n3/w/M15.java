/*
 * Runs one timed exercise screen of a workout plan, showing the exercise title, a GIF loaded from
 * assets, and a 50-second countdown with a text readout and a progress bar. The flags isPaused and
 * isCanceled are shared by every button and both timers: buttons only set them, and the running
 * timer cancels itself on its next tick. Each tick also stores the remaining milliseconds in
 * timeRemaining, so the continue button can build a fresh timer from there. Voice cues and the
 * finish whistle depend on the default preferences, while subscription flags in a separate
 * preference file decide whether ads are loaded and shown. The back arrow leads to P15, and the
 * close dialog leaves for C7ActN3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the preference file holding the subscription flags; it is a different store from the
     * default preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;
    /**
     * Created near the end of onCreate; click handlers read this field when clicked, not when
     * registered, so they reach the initialized manager.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * true if counter is currently paused
     */
    private boolean isPaused = false;
    /**
     * true if counter is currently stopped
     */
    private boolean isCanceled = false;
    /**
     * The Time remaining.
     */
    private long timeRemaining = 0;
    /**
     * Holds the last timer created; the continue button cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * The Duration of this exercise.
     */
    private int duration;

    /**
     * These four values are copied into final locals in onCreate and sent to DetailActCls as
     * extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is done.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the timer at its next tick; nothing restarts it when the
                // dialog closes, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        // titulo
        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);
        //imagen de portada del ejercicio
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);
        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoDesc = (LinearLayout) findViewById(R.id.info);
        infoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });


        ImageView ejerImage = (ImageView) findViewById(R.id.ejer15);
        ejerImage.setImageResource(R.drawable.ic_tool_8);

        /**
         * Retrieve preferences
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * exercise time in seconds
         */
        String time = "50";
        // The string "50" gives a duration of 50 seconds.
        duration = Integer.parseInt(time);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscibe Item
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

        /** Continuar
         * Add click listener to resume workout button
         */
        ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from ticking together and
                // both writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the value the last tick saved. For example, after a pause recorded
                // at 32,400 ms, the new timer counts 32,400 ms down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milliseconds) {
                        // The flags are checked once per 100 ms tick. The saved time is the
                        // previous tick's value, so resuming can repeat up to one interval.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            // Integer percentage of the full duration: with duration 50 the
                            // divisor is 500, so 50,000 ms gives 100, 25,000 ms gives 50, and 499
                            // ms gives 0.
                            int result  = (int) ((milliseconds) / (duration*10));
                            progressBar.setProgress(result);
                            timeRemaining = milliseconds;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                /**
                 * text voice
                 */
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        /** Pausa
         * Add click listener to pause workout button
         */
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                /**
                 * text voice
                 */
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Only the flag is set; the live timer notices it and cancels itself on its next
                // tick.
                isPaused = true;
            }
        });

        /** Atrás
         * Add click listener to go back to the previous screen
         */
        ImageView IZQ = (ImageView) findViewById(R.id.left);
        IZQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer at its next tick; finish() later leads to onDestroy,
                // which also cancels it directly.
                isPaused = true;
                isCanceled = true;
                /**
                 * text voice
                 */
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(texto + nombre);
                }
                // overridePendingTransition(0, 0) removes the switch animation, so the move to P15
                // is instant.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView DER = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so this screen offers no next-step navigation.
        DER.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the object is enough to show the dialog, because its constructor calls
                // show().
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share intent wrapped in a chooser, so the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it drains toward the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        // Both views must be assigned before countDownTimer.start() below, because onTick writes
        // to them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /**
         * Create timerObject
         */
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long milliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliseconds / 1000));
                    int result  = (int) ((milliseconds) / (duration*10));
                    progressBar.setProgress(result);
                    timeRemaining = milliseconds;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        /**
         * start workout timer
         */
        countDownTimer.start();

        // The listener reloads an ad each time one is closed, so a later show() has a new ad
        // loading.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again; it does not touch
        // the timer flags.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation whenever the activity is no longer visible, without touching the
        // timer.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back opens the close dialog instead of leaving,
        // and pauses the timer.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent window background. The close icon
     * and the continue button only dismiss it, so the timer stays paused until the screen's own
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                public void onClick(View view) {
                    // finishAffinity() finishes this activity and those below it with the same
                    // affinity in the task, and C7ActN3 is then started.
                    finishAffinity();
                    final Intent intent = (new Intent(getApplicationContext(), C7ActN3.class));
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: show() is called on the
                    // interstitial only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the workout cancelled, so any timer still ticking cancels itself.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish. It zeroes the bar, shows the end text, stops the GIF,
     * then plays the whistle when pito is set and speaks the end text when voz is set. Both
     * settings default to true.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        /**
         * text voice
         */
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.end);
            ttsManager.initQueue(texto);
        }
    }

    /**
     * Loads an ad into the bottom banner.
     */
    private void setUpBottomBanner() {
        // Each banner request registers the test device before it is built.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomAdRequest);

        // Both callbacks are empty, so loading or closing the banner changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resumes the banner along with the activity; the null check covers a banner that was
        // never looked up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so this cancels whichever timer was
        // created last.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call; it runs once from onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
