/*
 * Runs one timed exercise step. It shows a looping GIF from the app assets, counts down 45 seconds
 * on a text label and a progress bar, then plays a whistle and a spoken cue and moves on to the
 * next step screen. The pause, continue, stop and finish paths share the flags isPaused and
 * isCanceled and the field timeRemaining. Each timer tick checks those flags and cancels its own
 * timer once either is set, and continue starts a new timer from the saved remainder. Subscription
 * flags in a private preferences file decide whether the banner and interstitial ads are loaded
 * and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here, in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and first loaded at the end of onCreate. It is shown only from the exit dialog, when
     * the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Values for the current exercise, set in onCreate from string resources and literals. They
     * fill the title, the detail screen extras and the spoken cues.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in whole seconds. It sets the timer start value (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, close, share and back actions, and by onStop. The next tick of a
     * running timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog. Ticks then cancel the timer, and
     * onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. This is the start value for
     * the timer that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //ads
    private AdView mBottomBanner;

    /**
     * Subscription flags live in the private "MyPrfDB" file, separate from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String Key) {
        return getPreferenceObject().getBoolean(Key, false);
    }

    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog is opened with the timer paused through isPaused. Only the continue
        // button restarts it.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno5(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF bytes are read in full into memory and handed to the view. If the asset
            // cannot be opened, the view is left without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ejercicio info
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout btn_info = (LinearLayout) findViewById(R.id.info);
        btn_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the exercise detail screen with the title, description, GIF file name and
                // video id as extras. The countdown stays paused on return.
                Intent i = new Intent(M11.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc );
                i.putExtra("gif", gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches. Both are
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationRaw = "45";
        duration = Integer.parseInt(durationRaw);

        //ads bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is false, the banner is loaded.
        // Otherwise the banner is hidden, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != false) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != false) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) != false) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes with a new timer for the saved remainder. The paused one is cancelled
                // first, so only the new one runs.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the saved remainder.
                countDownTimer = new CountDownTimer(timeLeft,100) {


                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                        // Maps the remaining time to 0..100. With duration 45 the divisor is 450,
                        // so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                        int progressFormat = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progressFormat);
                        timeRemaining = millisUntilFinished;}
                            else{
                                // A paused or cancelled timer stops itself here. timeRemaining
                                // keeps the value from the last running tick.
                                cancel();
                    }
                }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // Announces the resume when voice cues are enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
            }

        });

        //pausa
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The pause takes effect on the next tick, within about 100 ms, when the running
                // timer sees isPaused and cancels itself.
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused=true;
            }
        });

        //---left
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop will not arm a
                // resume before the screen finishes.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nombreGIF = ejercicioName;
                    // The cue is the "pausa" string followed directly by this exercise's name,
                    // with no separator added.
                    ttsManager.initQueue(pause + nombreGIF);
                }
                // Goes back to the P11 step screen, with the transition animation turned off, and
                // closes this one.
                Intent intent = new Intent(M11.this, P11.class);
                M11.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---right
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nombreGIF = ejercicioNext;
                    // Here the name spoken is the next exercise (ejercicioNext), as in
                    // onCountdownFinish.
                    ttsManager.initQueue(pause + nombreGIF);
                }
                // Skips ahead to P12, the same screen the countdown opens when it ends.
                Intent intent = new Intent(M11.this, P12.class);
                M11.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close button
        ImageView btn_close =  findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog shows at once. Dismissing it leaves the countdown paused until
                // continue is pressed.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //share button
        ImageView btn_share =  findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the system chooser to share a plain-text store link. The countdown is
                // paused while this happens.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains in the opposite visual direction as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView= (TextView) findViewById(R.id.timer);


        //text to speech
        ttsManager = new TTSManager();
        // The click listeners above use ttsManager only when clicked, so it has been set by then.
        ttsManager.init(this);

        // First run starts from the full duration: 45 * 1000 = 45000 ms, shown first as "44"
        // because of integer division on the first tick.
        long timeLeft = duration * 1000;
        countDownTimer = new CountDownTimer(timeLeft,100) { // 45 secs


            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progressFormat = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressFormat);
                    timeRemaining = millisUntilFinished;}
                    else{
                        cancel();
                    }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new ad is requested so a later show has one
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a countdown interrupted by onStop restarts from
            // timeRemaining and the resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume. A countdown the user
        // paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called from whichever timer reaches zero. It sets the bar to 0, plays the optional whistle
     * and voice cue for the next exercise, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pause = getResources().getString(R.string.pausa);
            String nombreGIF = ejercicioNext;
            ttsManager.initQueue(pause + nombreGIF);
        }

        Intent intent = new Intent(M11.this, P12.class);
        M11.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds, wires and shows the exit confirmation dialog. The object itself
     * holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside the dialog or pressing back dismisses it the same
            // way as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView no = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activity stack before starting C4N2E5, so the exit lands
                    // on that screen with the earlier steps removed.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                    // As with the banner, only the monthly flag decides. When it is false, the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != false) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != false) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) != false) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner. The listener overrides do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        super.onResume();
        // The banner's resume, pause and destroy follow the activity lifecycle. The null guard
        // skips them if the view lookup found nothing.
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

        // Replaces any ad already held by the interstitial with a newly requested one.
        mInterstitialAd.loadAd(adRequest);
    }
}
