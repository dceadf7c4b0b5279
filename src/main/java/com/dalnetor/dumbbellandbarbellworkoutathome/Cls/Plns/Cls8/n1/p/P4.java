/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 60 seconds on a text label and a progress bar, and at zero
 * plays an optional whistle, speaks an exercise name and opens M4. The pause, resume, info, share,
 * close and arrow controls all work through the isPaused and isCanceled flags, which the timer's
 * tick callback checks to cancel itself, and through timeRemaining, from which a resumed timer
 * restarts. onStop and onStart reuse this path by pausing the timer and later clicking the resume
 * button. The bottom banner is set up, and the interstitial shown on exit, only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts or leaves the countdown; the running timer sees it on
     * its next tick and cancels itself, and only the Continuar button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good; unlike isPaused alone, it stops onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, and the value a resumed timer starts from; it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken only when the left arrow opens M3; ejercicioName is spoken when
     * moving on to M4.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this preference file, opened in private mode (0), apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes the file synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the animation and sets isPaused before opening the info dialog, so the
                // countdown halts on its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(P4.this);
            }
        });


        ejercicio0Name=getResources().getString(R.string.z52);
        ejercicioName=getResources().getString(R.string.z44);
        ejercicioDesc=getResources().getString(R.string.Desc_z44);
        ejercicioGif="z44.gif";
        ejercicioVideo="47MsLuknI1w";

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array because the view takes the image as
            // bytes. If the asset can't be read, the view stays without an animation and the rest
            // of setup still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imagen4 = findViewById(R.id.ejer4);
        imagen4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the red color only where the icon is opaque, so the icon keeps its shape
        // but takes the tint.
        imagen4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clas7 = findViewById(R.id.image);
        clas7.setImageResource(R.drawable.clases_07);

        // Final copies let the anonymous listener below capture the values as they are now.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise data under the keys titulo, desc, gif and video.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is set; the inner checks only hide it again.
        // Any other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the pito (whistle) and voz (voice) switches; both read as true
        // when they were never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(("60"));
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //inicializar el texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms, well within int range before it widens to long.
        long millisMax = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisMax, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never calls cancel directly; the flags are read here, and the timer
                // cancels itself on the first tick after they are set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 100 down to 0: 60000 / (60 * 10) = 100, 30000 /
                    // 600 = 50, and 599 / 600 = 0.
                    int millisLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(millisLeft);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name=ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                P4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the same task, so
                // going back from M4 does not return here.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the timer and the animation until the
                // user chooses.
                new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running while the share chooser is open.
                isPaused = true;


                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming optionally speaks the resume phrase, restarts the animation and clears
                // both flags before it builds a new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String name=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers can't tick at once and both fire
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining. After a pause at 42.3 s, for example, it runs 42300 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int millisLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(millisLeft);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name=ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        P4.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets isPaused; the countdown stops on its next tick, and timeRemaining
                // keeps the last value for Continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets both flags so the running timer cancels itself and onStop won't schedule a
                // resume before this screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name=ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P4.this, M3.class);
                P4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this closes only this activity.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping ahead opens the same M4 screen as a finished countdown, but without the
                // whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name=ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P4.this, M4.class);
                P4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is created and loaded for every user, and after each close it loads a
        // new one so that an ad is ready for the next exit; whether it is shown is decided in the
        // exit dialog.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when resumeOnStart is false, so in that case it only restarts
        // the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continuar listener, so an automatic resume also speaks the
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resume; one paused or canceled by the user
        // stays stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the same exit confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests are built with the DEVICE_ID test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // banner loaded
            }

            @Override
            public void onAdClosed() {
            }

        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, and only if it was
        // found in onCreate.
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
     * Each call starts loading a fresh interstitial with the same test-device request as the
     * banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers don't keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the dialog layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog does not resume the countdown; the user must press Continuar on
            // the screen to restart it.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    // Clears the activities in this task that share its affinity, then opens
                    // C8ActN1 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN1.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so that onStop, which runs as the activity
                    // leaves, doesn't schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Like the close icon, this only dismisses the dialog and leaves the timer
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    }
