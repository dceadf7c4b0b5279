/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a GIF read
 * from assets, counts down 55 seconds in a text readout and a progress bar, then opens M9 when
 * time runs out. The pause, info, share and close buttons and the back key stop the GIF and set
 * isPaused. The running timer's onTick sees that flag and cancels itself, and play builds a fresh
 * timer from timeRemaining. The left and right buttons set isCanceled and jump to M8 or M9, and
 * the close dialog can leave for Clase6Nivel1Entreno14. onStop pauses a running countdown and sets
 * resumeOnStart so that onStart resumes it, and a bottom ad banner loads unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; its countdown state lives in the fields below and is shared by the
 * two timer instances and every click listener.
 */
public class P9 extends AppCompatActivity{

    /**
     * ejercicio0Name is spoken only when the left button leads to M8; the other four describe this
     * screen's exercise and are handed to DetailActCls by the info view.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; both timers also use it to scale the progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * isPaused stops the current timer at its next tick but can be cleared by play, while
     * isCanceled marks the screen as being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick handled while running; play restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName){
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean status) {
        getPreferenceEditObject().putBoolean(subscribeItemName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF is stopped here; the countdown halts within one 100 ms tick because
                // onTick checks isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, used both to load the GIF below and as the "gif" extra for
        // DetailActCls.
        ejercicioGif ="z32.gif";
        ejercicioVideo="PCZJbQdYpsI";

        // The shared layout has slots ejer11 to ejer15, which this screen hides.
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory and handed to the view; if the read throws
        // IOException, the view stays empty and the screen carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ignore
        }

        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

//================================BANNER=================================================================================

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses between hiding the banner and loading an ad; the nested
        // checks set the same GONE value again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else{
            setUpBottomBanner();
        }

        final TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Sound and voice settings come from the default preferences, where "pito" and "voz" count
        // as on until they are saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 seconds gives a 55000 ms countdown with a tick every 100 ms.
        int mTimerMilliSecond = duration * 1000;
        countDownTimer = new CountDownTimer(mTimerMilliSecond, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms left shows as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 550, so 55000 ms gives 100, 27500 ms gives 50 and
                    // 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // A tick arriving after pause or navigation stops this timer instead of
                    // updating the UI, and timeRemaining keeps its last running value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String getText1 = ejercicioName;
                    ttsManager.initQueue(getText1);
                }
                progressBar.setProgress(0);
                // On finish the screen moves to M9 with no animation, and finishAffinity also
                // closes the activities below this one in the same task.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; closing the dialog without leaving
                // does not restart it, which only play does.
                new P9.DialogCerrarRutina(P9.this);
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

                // Shares fixed plain text through the system chooser while the countdown is
                // paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView)findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play speaks the resume string only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)){
                    String getText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one starts from timeRemaining, so two
                // timers never update the UI together. Progress still divides by the full
                // duration, so the bar continues from where it stopped.
                long mNewTimerLong = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mNewTimerLong, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Like the first timer's, this finish path checks the "voz" setting before
                        // speaking the exercise name.
                        String getText2 = ejercicioName;
                        {
                            if(sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                ttsManager.initQueue(getText2);
                            }
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause does not cancel the timer directly; the next onTick sees isPaused and cancels it.
        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String getText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getText);
                }
            }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still pending cancel the timer before this
                // activity finishes and M8 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String getText1 = ejercicio0Name;
                    ttsManager.initQueue(getText1);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button but goes forward to M9 and speaks this screen's exercise
                // name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String getText = ejercicioName;
                    ttsManager.initQueue(getText);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted in onStart and stopped in onStop so the GIF does not run while
        // the screen is hidden. A countdown that onStop paused is resumed here.
        gifImageView.startAnimation();
        // Resuming goes through the play button's listener, so it also speaks the resume string
        // when "voz" is on and starts a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is running. A screen the user already paused stays paused
        // after returning, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once; it pauses and opens the same exit dialog as the close
        // button.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina (Context context){
            // Builds a title-less, cancelable dialog with a transparent window background so that
            // only the custom layout shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button both only dismiss the dialog, leaving
                    // the countdown paused until play is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer; this activity then
                    // finishes and the workout screen opens.
                    isCanceled = true;
                    P9.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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

    private void setUpBottomBanner(){
        // Marks this device as a test device for the ad request, then loads the banner; the
        // listener only calls the superclass methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view's pause, resume and destroy follow the activity lifecycle; the null checks
        // guard against a layout without the banner view.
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
