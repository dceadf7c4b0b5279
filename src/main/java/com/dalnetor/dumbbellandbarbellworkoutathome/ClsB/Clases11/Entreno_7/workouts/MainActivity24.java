/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an image and an
 * animated GIF read from assets, counts down 35 seconds with a ProgressBar and a seconds label,
 * and announces events by speech and whistle when the default preferences allow. The countdown is
 * a CountDownTimer ticking every 100 ms. The pause, info, share, close and back controls only set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick; the resume button
 * builds a new timer from timeRemaining. Ads appear only while the stored monthly subscription
 * flag is false: a bottom banner at start, and an interstitial when the user leaves through the
 * exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor (duration * 10), so progress
     * runs from 100 at the start down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. Only the resume button clears it, so a halted
     * timer stays halted until the user presses resume.
     */
    private  boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not halted. The resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always holds the most recent timer. The resume button and onDestroy cancel whatever timer
     * this field points to at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Default preferences. Reads "voz" for speech and "pito" for the whistle, and both default to
     * true when the key was never written.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file that stores the subscription flags. It is separate from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A subscription item that was never saved reads as false, which counts as not subscribed and
     * leads to ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes to storage synchronously before returning, so a read made right after sees
        // the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName= getResources().getString(R.string.man_m3_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m3_15);
        // Asset file name. The GIF loader below and the detail screen both use it.
        ejercicioGif= "man_m3_15.gif";
        ejercicioVideo= "Fw7hQr0gPs0";
        TextView ejerName =  (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        ImageView imagen =  (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // info
        final String Name_In = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String Desc_In = ejercicioDesc;
        final String Gif_In = ejercicioGif;
        final String Vdio_In = ejercicioVideo;

        LinearLayout btnVideo = (LinearLayout) findViewById(R.id.info);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Halting here stops the countdown within one tick while the detail screen is
                // open. Returning does not restart it; the user must press resume.
                isPaused = true;

                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", Name_In);
                intent.putExtra("desc", Desc_In);
                intent.putExtra("gif", Gif_In);
                intent.putExtra("video", Vdio_In);
                startActivity(intent);
            }
        });

        ImageView ejer24 =  (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dd = "35";
        // 35 seconds, which gives 35000 ms for the first timer below.
        duration = Integer.parseInt(dd);

        ImageView btnInfoDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity24.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Subscription on change
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the outcome. When it is true the banner is hidden and
            // no ad is requested. When it is false, setUpBottomBanner loads one.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //Advertising
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. Each press cancels the earlier timer and
                // starts a fresh one.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels a timer directly. Each tick checks the flags and
                        // stops itself, so stopping takes effect within one 100 ms tick.
                        if( isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 3500 ms gives 10.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue comes after the new timer has started, so speech does not delay
                // the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts3);}
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts2);}
                // The timer keeps running until its next tick sees this flag. timeRemaining keeps
                // the value from the last tick that drew, and the resume button restarts from
                // there.
                isPaused = true;
            }
        });
        ImageView btnl = (ImageView) findViewById(R.id.left);
        btnl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes the timer's next tick cancel it, even though
                // this activity is about to finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts2 = getResources().getString(R.string.pausa);
                    String name =ejercicioName;
                    ttsManager.initQueue(tts2+name);}
                // Moves on to the rest screen that follows this exercise.
                Intent intModo = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intModo);
                // Passing zero for both animations makes the switch to the rest screen look
                // instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so Back on the rest screen
                // does not return to this exercise.
                finish();
            }
        });
        ImageView btnr = (ImageView) findViewById(R.id.right);
        // This exercise offers no forward button, so the right arrow is hidden.
        btnr.setVisibility(View.GONE);
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only asks for confirmation. Halting the timer here means dismissing
                // the dialog leaves the countdown stopped until resume is pressed.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser. The countdown stays
                // halted afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the filled part shrinks from the opposite
        // side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after the listeners are attached. That is enough, because those listeners only
        // run on clicks after onCreate returns, and by then ttsManager is set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // 35 * 1000 = 35000 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer( startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Halting works the same way as in the resume timer. The flags are checked on each
                // tick, and no control calls cancel() directly.
                if( isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. At 17500 ms the label shows "17" and the
                    // progress is 17500 / 350 = 50.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The interstitial is created here but only shown from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){}
        mInterstitialAd.setAdListener(new AdListener(){
            // Reloading after each close means a later exit can show a fresh ad.
            public void onAdClosed(){requestNewInterstitial();}
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including after returning from
        // the detail or share screens.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is the whole
         * call. Nothing keeps a reference to it.
         */
        private DialogCerrarRutina(final Context con) {
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can be dismissed by Back or an outside touch. That works like
            // the close and continue buttons: the countdown stays halted.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView x = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button s = (Button) dialog.findViewById(R.id.buttonSalir);
            Button c = (Button) dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            s.setOnClickListener(new View.OnClickListener() {
                // Opens the workout list, then dismisses the dialog and finishes this activity.
                public void onClick(View v) {Intent intSCount = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intSCount);
                    //Advertising
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Subscription off
                        mInterstitialAd.show();
                    }
                    // The timer is already halted by the caller. isCanceled also keeps any tick
                    // that is still pending from updating views after finish().
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            c.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}
            });
            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero. It empties the bar, shows the end text and stops the
     * GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            // Plays the whistle when "pito" is true or was never set.
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String tts3 = getResources().getString(R.string.end);
            // Speaks the same end text shown on the label when "voz" allows.
            ttsManager.initQueue(tts3);}
    }

    private void requestNewInterstitial() {
        // Registers the given device as a test device, which makes the ads library serve test ads
        // to it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest); }

    //Advertising
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd. Both callbacks are empty, so loading and closing
        // trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes its ad refresh
        // with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();}}
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the most recent timer so that onFinish cannot touch the views or speech of a
        // destroyed activity. A timer replaced earlier was already cancelled by the resume button.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}}
}
