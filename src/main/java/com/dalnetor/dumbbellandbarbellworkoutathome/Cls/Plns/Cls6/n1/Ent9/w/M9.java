/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from assets, and a 35-second countdown whose digits and reversed progress bar update every 100
 * ms. The pause, info, share, close and back handlers set the isPaused and isCanceled flags, and
 * the next tick then cancels the timer; continuar builds a new timer from the saved timeRemaining.
 * When time runs out, or the right arrow is pressed, it plays optional whistle and speech cues and
 * replaces itself with P15; the left arrow goes to P9. The banner ad is set up only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate, after the click listeners are registered; those listeners
     * only run after onCreate returns, so they find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow handlers and by onStop; the running
     * timer checks it on each tick and cancels itself, rather than being cancelled by those
     * handlers.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, through arrow navigation or leaving via the exit dialog;
     * onStop checks it so an abandoned run is not queued to resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /**
     * Full countdown length in seconds; also the divisor that turns the remaining milliseconds
     * into a progress value from 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that was not cancelled; continuar restarts from this
     * value, so it is the resume point after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it once the activity is
     * visible again.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Filled once in onCreate; ejercicioNext is the name spoken when the screen moves forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; opening the file through the application context means the
     * handle does not depend on this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously and returns only after the value has been written.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Opening the info dialog pauses the countdown, and nothing here resumes it, so the user
        // must press continuar afterwards.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(M9.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        // These local copies are captured by the info click listener below, which passes them to
        // DetailActCls as extras.
        String  titulo = ejercicioName;

        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        String  desc = ejercicioDesc;

        ejercicioGif = "z32.gif";
        String  gif = ejercicioGif;

        ejercicioVideo = "PCZJbQdYpsI";
        String  video = ejercicioVideo;

        ejercicioNext = getResources().getString(R.string.z64);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView txttitulo = (TextView) findViewById(R.id.titulo);
        txttitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; a failed read leaves
        // the view empty while the timer and controls still work.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detailed description screen, pausing the timer first so time does not run out
        // while the user reads it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent explicitIntent = new Intent(M9.this, DetailActCls.class);
                explicitIntent.putExtra("titulo",titulo);
                explicitIntent.putExtra("desc",desc);
                explicitIntent.putExtra("gif",gif);
                explicitIntent.putExtra("video",video);
                startActivity(explicitIntent);
            }
        });

        // Default preferences hold the voz and pito switches; both are read with a default of
        // true, so the cues stay on until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden,
        // otherwise an ad request is made.
        boolean billingStateForMonthlyPlan, billingStateForBiYearlyPlan, billingStateForYearlyPlan;
        billingStateForMonthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(billingStateForMonthlyPlan){
            mBottomBanner.setVisibility(View.GONE);
            billingStateForBiYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(billingStateForBiYearlyPlan){
                mBottomBanner.setVisibility(View.GONE);
                billingStateForYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(billingStateForYearlyPlan){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing any old timer with a new one that starts at timeRemaining, so a
        // paused run continues where its last tick left off. Cancelling the old timer first keeps
        // two timers from updating the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With duration 35, a tick at 17500 ms shows 17 and sets progress to 17500 / 350 =
                // 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // On the tick that sees a flag, timeRemaining keeps the value from the
                        // previous tick, which is about 100 ms earlier.
                        if (isPaused ||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)){
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks the cue; the timer cancels itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Marks the run canceled so onStop will not queue it to resume, then replaces this screen
        // with P9 without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioName);
                }
                Intent explicitIntent = new Intent(M9.this, P9.class);
                startActivity(explicitIntent);
                M9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Works like an early finish without the whistle: it speaks the next exercise name when
        // voz is on and moves to P15.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioNext);
                }
                Intent explicitIntent = new Intent(M9.this, P15.class);
                startActivity(explicitIntent);
                M9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; dismissing the dialog without leaving keeps the
        // timer paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                M9 activity = M9.this;
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        // Shares the store listing link as plain text through a chooser; the timer is paused
        // because another app comes to the front.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress drops
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // progress is the remaining time as a percentage of the full duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Each tick, every 100 ms, shows whole seconds left and sets progress to ms /
            // (duration * 10): at 34999 ms the text is 34 and the progress 99, and at 350 ms they
            // are 0 and 1.
            public void onTick(long millisUntilFinished) {
                if (isPaused ||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }

            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // An ad is requested here and requested again after each close, so a fresh load follows
        // every time the exit dialog's Salir shows one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts the countdown through the same handler as the continuar button, from the
            // saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; a paused or canceled one
        // stays as it is, so returning to the screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by both timers' onFinish; plays the whistle and speech according to pito and voz,
     * then replaces this screen with P15 without a transition animation.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the final onTick may have run with time still left.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa+ejercicioNext);
        }
        Intent explicitIntent = new Intent(M9.this, P15.class);
        startActivity(explicitIntent);
        M9.this.overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The banner and interstitial requests both add the same test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is resumed and paused along with the activity; the null checks cover the case
        // where mBottomBanner was never assigned.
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
        // Releases the banner's resources together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; callers create it
     * with new and keep no reference. Its buttons reach the enclosing activity's state directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it just like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Returns to Clase6Nivel1Entreno9, shows the interstitial only when the
                    // monthly subscription flag is false, then marks the run canceled so onStop
                    // will not queue a resume, and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                    boolean billingStateForMonthlyPlan, billingStateForBiYearlyPlan, billingStateForYearlyPlan;
                    billingStateForMonthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(billingStateForMonthlyPlan){
                        billingStateForBiYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(billingStateForBiYearlyPlan){
                            billingStateForYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until the continuar image is pressed.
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
