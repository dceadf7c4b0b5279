/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, an animated
 * GIF from assets and a 50-second countdown as a number and a progress bar. Pause, play, lifecycle
 * stop/start and the dialogs all work through the shared isPaused and isCanceled flags, which each
 * timer tick checks before it cancels itself. When the count ends, or the right arrow is pressed,
 * the screen moves on to P8; the left arrow goes back to P7. Voice prompts and a whistle depend on
 * switches in the default preferences. Subscription flags in a separate preference file decide
 * whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps no saved state, so a recreated instance starts its countdown from the full
 * duration again.
 */
public class M7 extends AppCompatActivity {

    /**
     * This is the name of the preference file that holds subscription flags; the two helper
     * methods below open it by the same literal name.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private int duration; // timer length in seconds
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused means the user stopped the timer and may resume it, while isCanceled means the
     * screen is being left; onTick cancels the timer if either one is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * This holds the milliseconds left as of the last tick that was not paused, and the play
     * button restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is set by onStop when it interrupts a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;


    //ADS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);

    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_Clases = findViewById(R.id.buttonInfoClases);
        info_Clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel itself at its next tick, within
                // 100 ms, while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(M7.this);
            }
        });

        //////////////////////////////////////////////////////////Variables/////////////////////////////////////////

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ////////////////////////////////////////////////////////////////////////////////////////
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ///
        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ////////////////////////

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icono = findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_tool_8);


        LinearLayout enlace = findViewById(R.id.info);
        enlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


////////////////////////////////////////////////////////////////////////////
        ////////////Settings.//////////////////////////
        String duracion = "50";
        // The duration is in seconds, so 50 gives startTime = 50 * 1000 = 50000 ms further down.
        duration = Integer.parseInt(duracion);

        ///////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner ads load only when the monthly flag is false; otherwise the banner view is
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ////////GIF/////////////
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled first so that two timers never tick into the
                    // same views at once.
                    countDownTimer.cancel();
                }
                // The 100 ms interval lets a pause take effect at most about a tenth of a second
                // after the flag is set.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long a = 1000;
                            long millis = millisUntilFinished;
                            // Integer division drops the fraction, so 23999 ms shows as 23.
                            long seconds = millis / a;
                            textView.setText(String.valueOf(seconds));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch defaults to true, so the voice prompts play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // The timer is not cancelled here directly; its next onTick sees the flag, cancels
                // it, and leaves timeRemaining for the play button to use.
                isPaused = true;

            }
        });

        ////////////////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused makes sure no later tick or onStop path treats
                // the timer as running once the screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioName;

                    ttsManager.initQueue(s + n);
                }

                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                // overridePendingTransition(0, 0) switches screens with no animation, and finish()
                // removes this screen so that Back does not return to it.
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ///////////////
        //////////////////////////////////////////////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;

                    ttsManager.initQueue(s + n);
                }

                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });
        /////////////////

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog object builds and shows it; the timer pauses while the
                // user chooses.
                DialogCerrarRutina Cerrar = new DialogCerrarRutina(M7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ////////////////////////////////////////////
        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set, but before any of them can
        // run, because clicks only arrive once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // This first countdown starts right away from the full duration; the play handler later
        // replaces it with a new timer that starts from timeRemaining.
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long a = 1000;
                    long millis = millisUntilFinished;
                    long seconds = millis / a;
                    textView.setText(String.valueOf(seconds));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        ///////////////////INTERSTITIAL//////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded())
            ;
        {
            // When an interstitial closes, a new one is requested so that the next show() call has
            // an ad loaded.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            ///////////////////////////////////
            requestNewInterstitial();

        }
    }

    //////////////////animationGif//////////////
    protected void onStart() {
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF starts then.
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the play view on purpose reuses its handler, which clears the flags and
            // restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit confirmation and pauses the timer instead of
        // closing the screen.
        DialogCerrarRutina Cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    ///////////////////////////////////////////////////////////////////////////////////////


    private class DialogCerrarRutina {
        /**
         * The dialog shows itself from within the constructor; callers just create the object and
         * do not keep it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog alertD = new Dialog(context);
            alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it like
            // "continue", and the timer stays paused until the play button is pressed.
            alertD.setCancelable(true);
            alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Include dialog layout
            alertD.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) alertD.findViewById(R.id.buttonCerrar);
            Button salir = (Button) alertD.findViewById(R.id.buttonSalir);
            Button continuar = (Button) alertD.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertD.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity() closes this activity and the ones below it in the task
                    // before C4N3E5 is started as the new screen.
                    finishAffinity();

                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, C4N3E5.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false, which is the
                    // same rule that controls the banner.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Setting isCanceled stops the timer at its next tick, because this activity
                    // is being finished.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertD.dismiss();
                }
            });

            // Show dialog on screen
            alertD.show();
        }


    }

    /**
     * Called from the timer's onFinish, it ends the exercise the same way as the right arrow but
     * also plays the whistle.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, so it is cleared explicitly here.
        progressBar.setProgress(0); // Reset the progress bar


        //////////Sonido////////////
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String n = ejercicioNext;

            ttsManager.initQueue(s + n);
        }

        Intent i = new Intent(M7.this, P8.class);
        startActivity(i);
        M7.this.overridePendingTransition(0, 0);
        M7.this.finish();


    }


    /**
     * This is only called when the monthly flag is false; the ad request is built with DEVICE_ID
     * registered as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }

        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // This is guarded in case the layout has no banner view; the banner is resumed, paused and
        // destroyed in step with the activity lifecycle.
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


    ///////

    private void requestNewInterstitial() {

        // The same test-device request is used at first load in onCreate and after each
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
