/*
 * Runs one timed exercise screen: it shows the exercise's name and animated GIF, counts 35 seconds
 * down on a label and a reversed progress bar, and at the end whistles, speaks the next exercise
 * and opens the Pause_10 screen. The pause, continue, arrow and close controls share the isPaused
 * and isCanceled flags and timeRemaining with the lifecycle callbacks. The timer reads the flags
 * on each tick and cancels itself, while continue builds a new timer from the stored remaining
 * time. onStop and onStart use resumeOnStart to restart a timer that was running when the screen
 * was hidden. Subscription flags in a private preference file decide whether the bottom banner
 * loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Private preference file that holds the subscription flags; the voice and whistle toggles are
     * read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;

    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; every timer and progress value scales from it, so 35 gives a
     * 35000 ms countdown and a progress divisor of 350.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a running timer checks it and isCanceled
     * on each tick and cancels itself when either is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit button; continue clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, so the
     * time between that tick and the pause is run again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop cancelled a timer that was still counting; onStart then replays the
     * continue button once and clears it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is opened through the application context, so the
     * same file is read from any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, GIF asset, video id and next-exercise name are fixed for this
        // screen; the next name is spoken on finish and on the right arrow.
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";
        ejercicioNext = getResources().getString(R.string.barra_m2_2);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; on IOException
        // the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener pass these values to the detail screen as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag before startActivity means the onStop that follows sees a
                // paused timer and schedules no automatic resume, so the user presses continue
                // after returning.
                isPaused=true;

                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // SETTING SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // GETTING IN SECONDS
        duration = Integer.parseInt("35");

        // INFO

        ImageView infoM = (ImageView) findViewById(R.id.buttonInfoClases);
        infoM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the timer at its next tick while the info dialog object is
                // built.
                isPaused = true;

                DialogInfoClase9Entreno6 cdd = new DialogInfoClase9Entreno6(MainActivity9.this);
            }
        });

        ////////////////////////////MOSTAR O NO LA PUBLICIDAD/////////////////////////////////////////////////////

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is false the banner loads, otherwise every branch
        // below hides it whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE); //GONE
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        // CONTINUE BUTTON
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value onTick stored, not from the full duration. The old
                // timer is cancelled and a new timer is built here.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // These callbacks match the ones built in onCreate, so a resumed timer updates the
                // label and bar and ends the same way.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button only sets flags, so a running timer notices on its next
                        // tick, up to 100 ms later. While the flags are clear, the label shows
                        // whole seconds, so 34999 ms reads "34".
                        if (!isPaused && !isCanceled) {
                            // Update TextView
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // With duration 35 the divisor is 350: 35000 ms left gives 100, 17500
                            // gives 50 and 349 gives 0.
                            int timeprog = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(timeprog);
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

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // PAUSE BUTTON
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation, speaks and sets the flag; the timer still holds
                // timeRemaining from its last tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }

        });

        // LEFT ARROW
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer dies on its next tick; the left arrow goes to
                // Pause_9, while the right arrow and the natural finish go to Pause_10, each with
                // the transition animation off and this screen finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String back = ejercicioName;
                    ttsManager.initQueue(pausa + back);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // RIGHT ARROW
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the pause phrase followed by the next exercise's name, as
                    // onCountdownFinish does.
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CLOSE LAYOUT
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing keeps the countdown from
                // running behind it.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // SHARE LAYOUT
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String AppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String message = AppLink;
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                MainActivity9.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //ANIMATING PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees makes it drain from the other end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        // ANIMATING TEXTVIEW
        textView = (TextView) findViewById(R.id.timer);

        // INIT TTS ENGINE

        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts and before any button handler can
        // ask it to speak.
        ttsManager.init(MainActivity9.this);


        // CREATE THE COUNTDOWN TIMER
        long millisInFuture = duration * 1000;

        // progressBar and textView are assigned above this point because onTick writes to both;
        // this first timer runs the full 35000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // UPDATE TEXTVIEW
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Remaining time as a percentage of the full duration
                    int timeprog = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(timeprog);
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
        ////////////////////////////AQUI INTERSTICIAL/////////////////////////////////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad each time one is closed keeps one loading for the next exit; the
        // first load is requested just below.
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
        gifImageView.startAnimation();
        // onStart also runs on first launch, but resumeOnStart is false then, so nothing is
        // replayed.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reruns the continue handler: it restarts the animation, rebuilds the
            // timer from timeRemaining and speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was still counting is marked for auto-resume; screens that paused it
        // before leaving, such as info or share, stay paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving the screen.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value, so the bar is set to 0 here; "pito" switches the
        // whistle and defaults to true.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Finishing the exercise leads to the same pause screen as the right arrow, and finish()
        // removes this screen from the back stack.
        Intent intent1 = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {

        // The interstitial request below is built the same way.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(
                new AdListener() {

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity; the null check covers
        // lifecycle calls made before it is looked up in onCreate.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private class    DialogCerrarRutina {

        /**
         * Building this object builds and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog without touching the flags, so the timer
            // stays paused.
            dialog.setCancelable(true);
            // A fully transparent background lets the layout's own shape show without the default
            // window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Exit opens the workout screen and shows the interstitial only to users
                    // without the monthly flag.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class);
                    startActivity(intent);
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }

                    // The flag makes its paused timer stop for good; the dialog is then dismissed
                    // and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue in the dialog only dismisses it; the countdown stays paused until the
            // screen's own continue button is pressed.
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }
}
