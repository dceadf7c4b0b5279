/*
 * Runs one timed exercise screen in a workout sequence, showing its title, an animated GIF loaded
 * from assets, a seconds countdown and a draining progress bar. Pause, continue, lifecycle and
 * dialog handlers share the isPaused, isCanceled and timeRemaining fields. Any tick that sees
 * either flag set cancels the timer, and continue restarts it from timeRemaining. When the
 * countdown ends, or the right arrow is tapped, the screen moves on to P12; the left arrow moves
 * back to P11. Subscription flags decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built here, in setUpBottomBanner and requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or halts the exercise; the next timer tick sees it and
     * cancels the timer, so timeRemaining keeps its last value.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit dialog so that a timer still ticking stops for good rather
     * than waiting to be resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Full exercise length in seconds; the progress formulas divide by duration * 10, so it must
     * not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    String ejercicioName;

    String ejercicioNext;

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;


    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(

                PREF_FILE, 0).edit();

    }

    /**
     * An absent key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only sets the pause flag; since onStop then leaves resumeOnStart
                // false, the countdown stays halted until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(M11.this);

            }
        });
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        ejercicioNext = getResources().getString(R.string.z55);
        ImageView imagen =  findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        TextView ejercicio_NAME = (TextView) findViewById(R.id.titulo);
        ejercicio_NAME.setText(ejercicioName);
        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        // Final copies let the click listener below capture the exercise details for the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagenEjercicio =  findViewById(R.id.ejer11);
        imagenEjercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo",title );
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });











        // The voice ("voz") and whistle ("pito") switches come from the default preferences and
        // both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Evaluates to 45, so the first countdown lasts 45000 ms.
        duration = Integer.parseInt("45");

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden and the
        // nested checks set the same visibility again; when it is false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else{


            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before building the new timer, otherwise its first tick would
                // cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers cannot update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // For example, with duration 45 and 22500 ms left, 22500 / 450 gives
                            // progress 50 and the label shows 22.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but this listener only runs after
                // onCreate has finished, so the manager exists by then.
                if (sharedPref.getBoolean("voz", true)){

                    final String textToSpeech = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textToSpeech);

                }

            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets isPaused; the running timer cancels itself on its next tick, at most
                // 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){

                    final String textToSpeech = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textToSpeech);

                }

                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the current timer cancels on its next tick instead of
                // firing onFinish after this activity has closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String first = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;

                    final String textToSpeech = first + titulo;

                    ttsManager.initQueue(textToSpeech);

                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Zero animations make the switch to the previous exercise look instant; finish()
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to P12 as onCountdownFinish does, but without the whistle or the
                // progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String first = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;

                    final String textToSpeech = first + titulo;

                    ttsManager.initQueue(textToSpeech);

                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit confirmation also pauses the countdown; dismissing the dialog
                // leaves it paused until continue is tapped.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shar = (ImageView) findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser opens, so onStop does not mark the countdown for
                // an automatic restart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the first countdown starts, since the voice calls in the handlers
        // depend on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // progress is the remaining time as a percentage of the full duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Same tick logic as the continue button's timer, started from the full duration.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();





        // The listener reloads a new ad each time one is closed, so a later exit can show a fresh
        // ad; the first load is requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!this.mInterstitialAd.isLoaded()){
        }
        this.mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();


            }
        });


        requestNewInterstitial();

    }



    /**
     * Restarts the GIF, and if onStop halted a running countdown, simulates a tap on continue to
     * resume from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Halts the countdown only if it was running and remembers to resume it; a countdown paused by
     * the user stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Does not call the superclass, so Back opens the exit confirmation instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown runs to its end: it empties the bar, plays the whistle and announces
     * the next exercise when those settings are on, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String first = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;

            final String textToSpeech = first + titulo;

            ttsManager.initQueue(textToSpeech);

        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * The listener callbacks are empty, so loading and closing the banner trigger no extra work.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * The three lifecycle methods below forward resume, pause and destroy to the banner; the null
     * checks guard against calls made before the banner view is looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time, because an interstitial has to be loaded again after it
     * has been shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exists only for its constructor, which builds and shows the exit dialog; nothing keeps a
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button salir =  dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);



            // Both the close icon and the continue button only dismiss the dialog and leave the
            // countdown paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this task's activities before the workout overview
                    // C5N2E5 is started.
                    finishAffinity();
                    Intent intent2 = new Intent(getApplicationContext(), C5N2E5.class);
                    startActivity(intent2);
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so any tick that still arrives stops the
                    // timer.
                    isCanceled = true;

                }

            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }

            });


            dialog.show();
        }
    }
}
