/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds with a text readout and a progress bar, and then hands over to
 * the next screen. The countdown, the buttons and the lifecycle callbacks share state through the
 * isPaused and isCanceled flags, which every tick checks, and through timeRemaining, from which
 * the play button builds a fresh timer. The left and right buttons and the end of the countdown
 * each start another screen and finish this one. onStop and onStart suspend and resume a running
 * countdown. Spoken cues, a whistle, a bottom banner and an interstitial ad are governed by
 * boolean preference values.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate; the name, description, GIF asset name and video id go to the
     * detail screen, and ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Private preference file holding the subscription flags; it is separate from the default
     * preferences read through sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; also the divisor that maps remaining milliseconds onto a 0..100
     * progress value.
     */
    private int duration;
    /**
     * Set by every button that pauses or leaves; the running timer only notices it on its next
     * tick and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user has left the exercise (left, right or exit), so a late tick cancels the
     * timer and onStop arms no resume.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    // Get preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get Boolean value from preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never written reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    // Save Boolean value in preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Milliseconds left, copied from the latest tick that ran unpaused; the play button restarts
     * from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Portrait is fixed, so rotating the device does not recreate the activity and its
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is constructed with this activity; the countdown is flagged as
                // paused first, so it stops at its next tick.
                new DialogInfoClases5Nivel2Entreno12 (M13.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);


        // Implementacion del gif
        ImageView clases = (ImageView)findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        TextView nombre = (TextView)  findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory and handed to the view as bytes; if the asset
            // cannot be opened or read, the view stays empty and the rest of the screen still
            // works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // ignored: the gif simply isn't shown
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu =            ejercicioName;
        final String des =             ejercicioDesc;
        final String g =               ejercicioGif;
        final String v =               ejercicioVideo;


        ImageView attributeIcon = (ImageView) this.findViewById(R.id.ejer13);
        attributeIcon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the details pauses the countdown until play is pressed, because onStop
                // arms no resume once isPaused is already true.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                M13.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds, which gives 40000 ms for the first timer.
        String durationString = "40";
        duration = Integer.parseInt(durationString);


        // ADMOB
        mBottomBanner = (AdView)  findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, whatever the other two flags hold,
        // and is loaded otherwise; the nested checks apply the same hiding again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        // ADMOB



        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick. For example, pausing with 23500 ms left
                // rebuilds a timer of 23500 ms, and the bar continues from 23500 / 400 = 58.
                long durationInMillis = timeRemaining;
                // The old timer is cancelled first so two timers never write into the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds rounded down, so 12900 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10, which is 400 for 40 seconds, so 40000 ms
                            // gives 100 and 20000 ms gives 50; the integer division rounds down.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues play unless the "voz" preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                // Only a flag is set here; the timer cancels itself on its next tick and keeps the
                // remaining time saved by the previous tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so a tick arriving before finish() cancels the timer, and
                // onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The cue is the pause string followed directly by this exercise's own name,
                    // with no separator added here.
                    ttsManager.initQueue(text + next );
                }

                // Left goes to P13 and right goes to P14; the zero transition animations make the
                // swap happen without an animation.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Here the cue names the next exercise instead.
                    ttsManager.initQueue(text + next );
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor. The countdown is paused
                // behind it and stays paused after the dialog is dismissed, until play is pressed.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text through the system chooser; the countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        // Text view for displaying the timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS Manager
        ttsManager = new TTSManager();
        // Created before the first countdown starts, since later clicks and onCountdownFinish
        // queue speech on it.
        ttsManager.init(this);

        // Countdown timer
        long durationInMillis = duration*1000;
        // The first countdown runs the full 40000 ms in 100 ms ticks; its tick logic matches the
        // play button's, and both save timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //inicializacion de la publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so one can be loaded for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested at start so it has time to load before the exit
        // dialog may show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every return to the foreground, whatever isPaused says; a countdown
        // paused by onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();

        // onStart also runs right after onCreate, when resumeOnStart is still false. So only a
        // countdown interrupted by onStop is resumed, by replaying the play button's click along
        // with its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; one already paused or left by
        // the user stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
      // Back does not leave directly; it opens the same exit dialog as the close button and pauses
      // the countdown.
      new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(){
            final Dialog dialog = new Dialog(M13.this);
            // The no-title feature is requested before setContentView, as Dialog requires.
            dialog.requestWindowFeature (dialog.getWindow().FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog just like the close and continue buttons
            // do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity together with the activities below it in
                    // the same task, and then C5N2E12 is started. Users whose monthly flag is not
                    // set are also shown the interstitial.
                    M13.this.finishAffinity();
                    M13.this.startActivity(new Intent(getApplicationContext(), C5N2E12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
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

    /**
     * Reached when the countdown runs out. It empties the bar, then plays the whistle and speaks
     * the next exercise if the "pito" and "voz" preferences allow (both default to on). Finally it
     * replaces this screen with P14, as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        startActivity(new Intent(this, P14.class));
        overridePendingTransition(0,0);
        finish();
    }


    // ADMOB

    private void setUpBottomBanner() {
        AdRequest adRequest;

        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner follows the activity's lifecycle: it is resumed, paused and destroyed
        // together with the activity.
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
        // Each call builds a fresh request and loads it into the single interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
