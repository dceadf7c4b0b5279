/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF from assets, counts down 35
 * seconds on a text label and a reversed progress bar, and when time runs out it plays a whistle,
 * announces the next exercise and opens P4. The pause, continue, back and next buttons and the
 * lifecycle methods all steer the countdown through the shared isPaused, isCanceled and
 * timeRemaining fields. A paused or canceled timer cancels itself on its next tick, and continuing
 * builds a new timer from the last stored remaining time. Subscription flags in a private
 * preference file decide whether the bottom banner and the exit interstitial appear, while the
 * voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * These flags are read only inside onTick. Setting either one does not stop the timer at once;
     * the running timer cancels itself at its next tick. Only the Continuar handler clears both
     * flags again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Holds the last millisUntilFinished seen by an unpaused tick. Continuar restarts from this
     * value, so after a pause the countdown picks up where the display stopped.
     */
    private long  timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it. A timer the user
     * paused stays paused after the activity becomes visible again.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Default preferences. The "voz" key gates every spoken cue and "pito" gates the whistle, and
     * both are read with true as the default.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. Both the starting timer length and the progress formula divide
     * or multiply by it.
     */
    private int duration;
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags, kept apart
     * from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeConst)
    {
        // Any key that was never saved reads as false, so a user with no stored flag is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(subscribeConst, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeConst, boolean buyValue)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeConst, buyValue);
        // commit writes synchronously, and its boolean result is not checked here.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here lets the next tick cancel the timer. Because isPaused is already
                // true when onStop runs, returning from the dialog does not auto-resume; only
                // Continuar restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(M3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. If opening
            // fails the exception is swallowed, the view gets no frames, and the countdown still
            // starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // as extras under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds, which becomes a 35000 ms timer below.
        duration = Integer.parseInt("35");

        // First Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks only set the same GONE again, so with monthly false the banner loads even if the
        // other flags are true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continues from the stored remaining time. For example, a pause at 20400 ms gives
                // a new timer of 20400 ms with the label showing 20.
                long millisInFuture = timeRemaining;

                // This is a new timer starting from the stored remaining time. The paused one is
                // cancelled first.
                if (countDownTimer != null) {
                    // Cancelling the old instance first keeps two timers from writing to the same
                    // label, bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Same tick logic as the first timer in onCreate, so a resumed countdown
                        // pauses, displays and finishes the same way.
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Put count down timer remaining time in a variable
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //Smooth progress bar, could be animated
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cue only when "voz" is true, which it is by default; ttsManager is
                // already set because onCreate creates it before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }
            }
        });

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag is set here. The timer keeps running until its next tick notices
                // and cancels, and timeRemaining keeps the last displayed value for Continuar.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }

                //Just pause the count
                //Down timer by setting up  paused variable value to true
                isPaused = true;
            }
        });

        ImageView backEjercicio = (ImageView) findViewById(R.id.left);
        backEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel on its next tick, and because
                // isPaused is true, onStop will not mark the step for resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.pausa);
                    String ejerciName = ejercicioName;
                    ttsManager.initQueue(word+ejerciName);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the switch to the neighbouring step screen appear instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextEjercicio = (ImageView) findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same stop-and-leave sequence as the back button, but it announces ejercicioNext
                // and opens P4, the same target onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.pausa);
                    String ejerciNext = ejercicioNext;
                    ttsManager.initQueue(word+ejerciNext);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown before the flag is set, and the timer then cancels on its
                // next tick; closing the dialog with Continuar or the close icon does not restart
                // it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share offered through the system chooser; the timer stays paused
                // afterwards until Continuar.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other end as progress falls toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //In Milliseconds
        long millisInFuture = duration * 1000;

        // Starts the first countdown of 35000 ms as soon as the screen is created, passing 100 as
        // the tick interval argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // progress is millisUntilFinished / (duration * 10). With 35 seconds that is 35000 /
            // 350 = 100 at the start and 17500 / 350 = 50 halfway, and the bar reaches 0 only in
            // onCountdownFinish.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Put count down timer remaining time in a variable
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //Smooth progress bar, could be animated
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Created once per screen and shown only from the exit dialog when the user is not marked
        // as a monthly subscriber.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close keeps one ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick so a later onStart cannot resume twice;
        // performClick runs the Continuar listener, which builds a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer already paused or
        // canceled by the user stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void onCountdownFinish()
    {
        // The last tick may have left the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String word = getResources().getString(R.string.pausa);
            String ejerciNext = ejercicioNext;
            ttsManager.initQueue(word+ejerciNext);
        }

        // When time runs out the screen advances to P4, exactly like the next button.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * The constructor builds and shows the dialog; the created object is not kept. It is an inner
     * class so the buttons can reach finishAffinity, the preferences and the interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss the dialog, and dismissal leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // the workout overview screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));

                    // The interstitial shows only when the monthly flag is false. The inner reads'
                    // results are unused, so the biyearly and yearly flags do not change the
                    // outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    //Stop timer
                    isCanceled = true;

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in every banner and interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // onResume, onPause and onDestroy forward the lifecycle to the banner so it resumes,
            // pauses and frees its resources with the activity.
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
     * Called once at startup and again after each close, so a loaded ad is normally waiting when
     * the exit dialog shows it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
