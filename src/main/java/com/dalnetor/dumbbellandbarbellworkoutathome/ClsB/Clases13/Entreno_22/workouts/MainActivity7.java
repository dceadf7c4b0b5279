/*
 * Runs one timed exercise screen. It shows the exercise's looping GIF, title and a 35-second
 * countdown with a shrinking progress bar. When the countdown ends it whistles, speaks the next
 * exercise and moves on to Pause_8. The left and right buttons leave early for Pause_7 or Pause_8.
 * Every pause path shares two flags, isPaused and isCanceled, and a running timer cancels itself
 * at its next tick when either is set. Continuar and onStart resume by building a new timer from
 * timeRemaining. Ads load only when the monthly subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity
{
    /**
     * Created in onCreate before the first timer starts; every spoken cue goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Exercise length in whole seconds (35); also scales the progress value in each tick.
     */
    private int duration;
    /**
     * Pause actions set this flag and only Continuar clears it; while it is set, the next tick
     * cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving, so a timer that is still queued stops at its next tick
     * instead of counting on toward onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished stored by a running tick; it is 0 until the first tick, and
     * Continuar restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * The default preferences hold the "voz" (speech) and "pito" (whistle) switches, each read
     * with true as its default. They are a separate store from PREF_FILE, which holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID" ;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Spoken after the pause prefix when moving forward to Pause_8, by the right button or at the
     * end of the countdown.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private InterstitialAd mInterstitialAd;




    /**
     * Subscription flags are stored in PREF_FILE, opened with mode 0, which is the private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Ids that were never stored read as false, so a device with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemId, isSubscribed).commit();
    }

    /**
     * Builds the screen, ties every button to the shared flags, starts the first countdown and
     * prepares the ads. The timer and the TTS helper both exist before onCreate returns, so the
     * click handlers can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);
        // Locking to portrait stops rotation from recreating the activity, which would run
        // onCreate again and start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These hold this exercise's name, description, GIF asset and video id. The next-exercise
        // name is read here from the same string resource as the name.
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = getResources().getString(R.string.man_m1_16);






        View imageView = findViewById(R.id.image);
        ((ImageView) imageView).setImageResource(R.drawable.clases_b_09);

        View ejercicio = findViewById(R.id.titulo);
        ((TextView) ejercicio).setText(ejercicioName);
        // Final locals let the info listener capture the values it puts into the detail intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before passing it to the view. If opening it
            // fails, the exception is ignored and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        View ejer7 = findViewById(R.id.ejer7);
        ((ImageView) ejer7).setImageResource(R.drawable.ic_tool_8);




        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the animation and setting isPaused cancels the timer at its next tick.
                // onStop then sees isPaused, so after returning from the detail screen the
                // countdown stays paused until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed into duration as 35 seconds; the first timer later gets 35000 ms from it.
        String time = "35";
        duration = Integer.parseInt(time);

        // Opens the class info dialog and pauses the same way the info button does.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this. If it is set, the banner is hidden and the inner
        // checks just hide it again; otherwise the banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared first; otherwise the new timer's first tick would cancel
                // it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume builds a new timer from the last millisUntilFinished stored by a tick,
                // after cancelling the paused one.
                long duration = timeRemaining ;

                // Cancelling the old timer before replacing it leaves a single timer writing to
                // the text, the bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Here the local duration holds milliseconds, so the field in seconds
                            // is reached through MainActivity7.this. With 35 seconds the divisor
                            // is 350, so 17500 ms left gives a progress of 50.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This branch catches a flag set between ticks. The tick does not
                            // update timeRemaining, so a later resume starts from the value stored
                            // before the pause.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();
                // The resume cue is spoken only while "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa only stops the animation and sets the flag; the timer object stays until
                // Continuar cancels and replaces it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;

            }
        });
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick, so it cannot run
                // onCountdownFinish once this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicioAct = ejercicioName;
                    // The pause string is joined directly to this exercise's name, with no
                    // separator added.
                    ttsManager.initQueue(sn_pausa + nombreEjercicioAct );
                }
                // Opens Pause_7 with no transition animation, then finishes this activity so it
                // does not stay on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.pausa);
                    // Announces ejercicioNext and goes to Pause_8, the same screen the natural end
                    // of the countdown opens.
                    String nombreEjercicioAct = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + nombreEjercicioAct );
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close pauses the screen and asks for confirmation; the dialog's Salir button
                // decides whether the routine is left.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text send intent and shows it through the system chooser, pausing
                // like the other overlays.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");

                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));


            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        int mSecond = duration;
        // Converts seconds to milliseconds: 35 becomes 35000. This local shadows the field, which
        // stays in seconds.
        long duration = mSecond * 1000 ;

        countDownTimer = new CountDownTimer(duration, 100) {
                public void onTick(long millisUntilFinished) {
                    // The same tick logic as the Continuar timer.
                    if (!isPaused&&!isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress runs from 100 with 35000 ms left down to 0. Integer division
                        // truncates, so 349 ms left already shows 0, and the text shows 34 at
                        // 34999 ms.
                        int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else{
                        cancel();
                    }
                }

                // Reaching zero leaves the screen as the right button does, plus the whistle.
                public void onFinish() {
                    onCountdownFinish();
                }
        }.start();


        // Each time an interstitial is closed the listener requests a fresh one, so an ad is
        // loading for the next exit. The first request is made just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }
    /**
     * The animation resumes here, and so does a countdown that onStop paused. One the user
     * paused stays as the flags left it until Continuar is pressed.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();


        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the Continuar view reuses its handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen pauses a running countdown and notes that it should resume. A countdown
     * that is already paused or cancelled is left alone, so onStart will not restart it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back opens the same confirmation dialog as the close button instead of leaving at once.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Empties the bar, whistles if "pito" is on and announces the next exercise if "voz" is on. It
     * then opens Pause_8 with no animation and finishes this activity.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pausa = getResources().getString(R.string.pausa);
            String nombreEjercicioAct = ejercicioNext;
            ttsManager.initQueue(sn_pausa + nombreEjercicioAct );
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner(){

        // Both ad requests add DEVICE_ID as a test device.
        AdRequest adRequest  = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /**
     * The banner is resumed, paused and destroyed together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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



    /**
     * Request new interstitial ads.
     */
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Create DialogCerrarRutina
     * */
    private class DialogCerrarRutina
    {
        /**
         * Building the dialog also shows it, so callers construct it and keep no reference.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancellable lets back or an outside touch close the dialog, which leaves the
            // routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The layout must contain buttonCerrar, buttonSalir and buttonContinuar, which are
            // looked up below.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar and Continuar only dismiss the dialog; the countdown stays paused until the
            // screen's own Continuar button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir opens the routine screen and shows the interstitial only when the
                    // monthly flag is false.
                    Intent intent = new Intent(MainActivity7.this.getApplicationContext(),Clase13ActivityEntreno22.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{

                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick, so its finish cannot open Pause_8 over
                    // the routine screen. The dialog is then dismissed and this activity finished.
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

}
