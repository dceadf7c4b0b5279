/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise's title and looping
 * GIF, then opens the next exercise screen when time runs out. onCreate wires everything up: it
 * starts a timer that ticks every 100 ms and writes the seconds left and a progress value to the
 * screen. The buttons stop that timer through the shared isPaused, isCanceled and timeRemaining
 * fields, and the continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it afterwards.
 * Ads are shown or hidden from subscription flags kept in their own preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity{

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full countdown length in seconds. It is also the divisor base for the progress value, so it
     * must stay the same while a countdown runs.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown. Each running timer checks it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown was abandoned by leaving the screen. With it set, onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick that updated the screen. The continue button
     * uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a live countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences that hold the "pito" and "voz" switches. These are separate from the
     * PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject () {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Names For Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Spoken by the left button. ejercicioName is used for the title, the detail screen and the
     * announcement on finish or skip.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * A key that was never saved reads as false, so users with no stored flags are treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String subscribeItemPrefId) {
        return getPreferenceObject().getBoolean(subscribeItemPrefId,false);
    }
    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref (String subscribeItemPrefId,boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemPrefId,value).commit();
    }


    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same string resource, so the left and right buttons announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);//gif
        // Reads the whole asset into memory before handing it to the view. If the asset cannot be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView imageView4 = (ImageView) findViewById(R.id.ejer4);
        ImageView imageView3 = (ImageView) findViewById(R.id.image);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        imageView3.setImageResource(R.drawable.clases_b_03);


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutViewInfo = (LinearLayout) findViewById(R.id.info);
        // Pausing before opening the detail screen means onStop finds isPaused set and does not
        // arm resumeOnStart. The user must tap continue on return.
        layoutViewInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//pause
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden,
        // whatever the other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed literal rather than a preference value. "60" parses to 60
        // seconds.
        String time = "60";

        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened to long: 60 * 1000 = 60000 ms. Any
        // duration above roughly 2.1 million seconds would overflow before the widening.
        long mTimeLeftInMillis =   duration * 1000; //formato milliseconds

        final ImageView buttonInfo =  (ImageView) findViewById(R.id.buttonInfoClases) ;
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//pause
                isPaused = true;
                new DialogInfoWeider(Pause_4.this);
            }
        });

        // The timer ticks every 100 ms. Once paused or canceled, its next tick cancels it instead
        // of updating, so timeRemaining keeps the last value written before the stop.
        countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns remaining time into a percentage of the full
                    // length. With 60 s the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));//loading over progressBar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Each cue defaults to on when its switch has never been set.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity. Finishing the rest therefore leaves only
                // MainActivity4.
                finishAffinity();
            }
        }.start();

        final ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog does not stop the countdown itself. The flag set next is what halts
                // the timer while the dialog is open.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();//pause
                isPaused = true;

            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//pause
                // The countdown halts while the chooser is open, and onStop will not resume it,
                // because isPaused is already set.
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });


        // Starts a new timer from timeRemaining. The old one is cancelled first.
        final ImageView buttoncontinue = (ImageView) findViewById(R.id.continuar);
        // Both flags are cleared before the new timer starts. Otherwise its first tick would see
        // them set and cancel it at once. onStart also reaches this handler through performClick.
        buttoncontinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",true)){
                    final String setop  =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(setop);
                }

                gifImageView.startAnimation();//play
                isPaused = false;
                isCanceled = false;

                // This value can lag the moment of pausing by up to one 100 ms tick.
                final long mTimeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Without this cancel, two timers could run side by side, and both could reach
                    // onFinish and open MainActivity4 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The percentage is still relative to the full duration, not to the
                            // resumed length. Resuming at 30000 ms starts the bar at 50, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));//loading over progressBar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonpausar = (ImageView) findViewById(R.id.pausa);
        buttonpausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//pause
                // Only sets the flag. The timer stops itself on its next tick, and resuming goes
                // through the continue button.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    final String pausa_spoke = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_spoke);
                }
            }
        });
        // left goes back to the previous exercise

        final ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled keeps onStop from arming an automatic resume while the next
                // screen opens. Unlike onFinish, this handler finishes only this activity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    final String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_4.this,MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen that a natural finish
                // would. It announces the same name but plays no whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    final String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });




        // create the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. Loading starts at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // request a new ad when the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // we request a new ad
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();//play
        // Restarts the timer only if onStop halted a live countdown. A countdown the user paused
        // stays paused. The click also repeats the continue announcement when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it records that a resume is owed and stops the timer.
        // Setting isPaused makes any tick still pending from the cancelled timer cancel itself as
        // well.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//pause
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog instead of closing the
        // screen, and the countdown is paused meanwhile.
        new DialogCerrarRutina (Pause_4.this);
        gifImageView.stopAnimation();//pause
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The same request shape is used for the banner, with the test device registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner trigger nothing here.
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
     * Each of these three lifecycle methods forwards to the banner's matching resume, pause or
     * destroy call so the ad view follows the activity's state.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Builds and shows the exit confirmation entirely in its constructor. Callers create it and
     * keep no reference. Its buttons call the outer activity's methods and fields directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar  =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  =  (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog, here or with buttonContinuar, leaves the countdown paused. The
            // user resumes it with the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen first, then shows an interstitial only when the
                    // monthly flag is false. The nested checks for the other flags run no code.
                    Intent intent = new Intent(getApplicationContext(),Clase10ActivityEntreno4.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;//close timer and implicit isPaused also
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss only. isPaused stays true, so the timer does not restart on its own.
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }
}
