/*
 * Runs one timed exercise screen: it loops an exercise GIF from the app assets, counts down 35
 * seconds with seconds text and a progress bar, and then moves on to a pause screen. The countdown
 * is steered by the shared fields isPaused, isCanceled and timeRemaining. Buttons and lifecycle
 * callbacks set the flags, the running timer cancels itself on its next tick, and the continue
 * button builds a new timer from timeRemaining. Spoken cues and a whistle follow the "voz" and
 * "pito" default preferences. Ads are shown unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise data set in onCreate; the first four are passed to the detail screen, and
     * ejercicioNext is spoken before moving on to the next pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //---------------------------------------------------

    // this is a public static final String that is used to store the name of the file that will be used to store the shared preferences
    public static final String PREF_FILE = "MyPrfDB";

    //this returns the shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds the subscription flags and is separate from the
        // default preferences read at 165 for "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //this is used to edit the shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    //------------------------------------------------------
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never stored reads as false, so an item with no saved purchase counts as
        // not subscribed and ads are shown.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes the change before returning, so a read right after it sees the new
        // value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate; it gives both the timer's start time and
     * the progress scale.
     */
    private int duration;
    private SharedPreferences sharedPref;


    private GifImageView gifImageView;

    /**
     * Created near the end of onCreate, before any click handler can run, so the handlers can use
     * it.
     */
    private TTSManager ttsManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";
        ejercicioNext = getResources().getString(R.string.barra_m7_22);

        ImageView ImageEjer = (ImageView) findViewById(R.id.image);
        ImageEjer.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view; on an IOException the
        // view stays empty and the rest of the screen still works.
        try {

            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        //cuando se hace click en info, se abre una nueva actividad con los detalles del ejercicio

        //define a final String called title and initialize it with the value of ejercicioName.
        final String title = ejercicioName;

        //define a final String called desc and initialize it with the value of ejercicioDesc.
        final String desc = ejercicioDesc;

        //define a final String called gif and initialize it with the value of ejercicioGif.
        final String gif = ejercicioGif;

        //define a final String called video and initialize it with the value of ejercicioVideo.
        final String video = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer11);
        img.setImageResource(R.drawable.ic_tool_8);


        LinearLayout in = (LinearLayout) findViewById(R.id.info);
        // Setting isPaused makes the running timer cancel on its next tick while timeRemaining
        // keeps the last value, so continue later resumes from there.
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            //the onClick() method of the View.OnClickListener interface is overridden to pass the given variables
            // to the DetailActCLs Activity
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String Text = "35";
        // 35 seconds, which gives a first timer of 35,000 ms.
        duration = Integer.parseInt(Text);

        ImageView buttonIndo = findViewById(R.id.buttonInfoClases);

        buttonIndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The timer is paused before the info dialog object is built.
                new DialogInfoClase9Entreno12(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden (the inner checks only
        // hide it again), otherwise an ad is loaded into it.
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

        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value. For example, pausing with 12,400 ms left
                // starts a 12,400 ms timer that shows 12 and sets the progress to 12400 / 350 =
                // 35.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled so that two timers never tick together and call
                // onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every 100 ms tick, so a pause or cancel takes
                        // effect within one tick and leaves the last shown value on screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 350, so 35,000 ms gives 100, 17,500 ms gives 50 and
                            // 0 ms gives 0; the bar scales with the time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity11.this.onCountdownFinish();
                    }
                }.start();

                // With no stored "voz" value the cue is spoken, because the default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }

            }
        });

        ImageView BotonPausa = findViewById(R.id.pausa);
        BotonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }

                isPaused = true;
            }
        });

        ImageView imgleft = findViewById(R.id.left);
        imgleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops, and so onStop finds no running countdown
                // and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    String speakText1 = ejercicioName;
                    ttsManager.initQueue(speakText + speakText1);
                }
                // The left arrow goes to Pause_11; the right arrow and a finished countdown go to
                // Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero animation ids make the switch to the next screen happen without a
                // transition.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imgright = findViewById(R.id.right);
        imgright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    String speakText1 = ejercicioNext;
                    ttsManager.initQueue(speakText + speakText1);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog object builds and shows itself in its constructor; the timer is then
                // paused until the user taps continue.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // A half turn makes the bar fill from the opposite end, so it empties in the other
        // direction as time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Setup tts
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        //----------------------------------------------------------------------------

        long millisInFuture = duration * 1000;

        // First countdown: 35,000 ms in 100 ms steps. onTick updates the seconds text, the bar and
        // timeRemaining; onFinish moves to the next screen.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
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

            @Override
            public void onFinish() {
                MainActivity11.this.onCountdownFinish();
            }
        }.start();

        // --------------------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and again after each close through onAdClosed, so one is
        // ready when the user confirms leaving.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Play the GIF animation
        gifImageView.startAnimation();
        // resumeOnStart is true only if onStop interrupted a running timer; performClick reuses
        // the continue handler, which restarts from timeRemaining and may speak the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is interrupted, so a screen the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Stop the GIF animation
        gifImageView.stopAnimation();
    }


    /**
     * Countdown state shared by both timers, every button handler, the lifecycle methods and the
     * dialog. Field initializers run before onCreate even though they are declared here.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    public void onBackPressed() {
        // Back does not leave the screen at once; it opens the exit confirmation and pauses the
        // timer.
        new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; it empties the bar, then plays the whistle and speaks
     * the next exercise if the preferences allow, and replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speakText = getResources().getString(R.string.pausa);
            String speakText1 = ejercicioNext;
            ttsManager.initQueue(speakText + speakText1);
        }

        startActivity(new Intent(this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A helper used only for its constructor. As an inner class, its handlers can reach the
     * activity's flags, preferences and ad fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be closed with back or a touch outside; like the close and
            // continue buttons, this only dismisses it and leaves the timer paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonConfirm = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Clase13ActivityEntreno19 and finishes this screen. isCanceled
                    // stops any timer that is still running.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown; when it is true the other reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show(); // Show the ad
                    }
                    // Setting isCanceled stops this activity's timer on the next tick, so the
                    // countdown doesn't carry on behind the new screen. The dialog is then
                    // dismissed and the activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The banner request includes the test device id, like the interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // here we going to set AdListener to our adView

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
        // The banner's pause, resume and destroy follow the activity's lifecycle; the null checks
        // cover callbacks that run before the banner has been looked up.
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

    /**
     * A new request is built for every load; this runs once from onCreate and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
