/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * counts down 45 seconds with a text readout and progress bar, and then moves to the next screen.
 * Pausing works through two shared flags, isPaused and isCanceled: the running timer's next tick
 * sees them and cancels itself, and the last tick's value in timeRemaining is used to start a
 * fresh timer on resume. Voice cues, a whistle, a bottom banner and an interstitial ad depend on
 * preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds. It drives both the initial timer length and the progress scaling
     * in every onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked on each timer tick; once set, the next tick cancels that timer instead of updating
     * the UI.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the exit dialog so that a timer tick after leaving the
     * screen cancels itself. onStop also reads it to decide whether to resume later.
     */
    private boolean isCanceled = false;

    /**
     * These hold the current exercise's data, filled in onCreate. The info button passes them to
     * the detail screen, and the voice cues read them.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preferences file that holds the subscription flags. This is separate
     * from the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and is only updated by ticks,
     * so the resume button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been stored, which the ad logic treats as "not
     * subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {

        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the animation and raises the pause flag; the timer cancels itself on its
                // next tick, at most 100 ms later. The dialog's constructor presumably shows it,
                // so the reference is not used afterward.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno5 dialogInfoClases = new DialogInfoClases5Nivel2Entreno5(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);

        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "z32.gif";

        ejercicioVideo ="PCZJbQdYpsI";

        ejercicioNext= getResources().getString(R.string.z64);

        ImageView clase= findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory for the GIF view. If the asset cannot be opened,
            // the empty catch leaves the view blank while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        // Final copies captured by the listener below, so the detail screen gets the values set at
        // this point.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        ImageView ejer9= findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's settings: "voz" enables voice cues and "pito" the
        // whistle, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        mBottomBanner  = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides between hiding the banner and loading it. When that flag
        // is false, the banner is set up and loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {

            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than the full duration. If no
                // unpaused tick has yet run, timeRemaining is 0.
                long millisInFuture = timeRemaining ;
                // Cancels the previous timer first, so two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Scales remaining time to a percentage. With duration 45 the divisor
                            // is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is queued after the timer has already restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa  );
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                // Only the flag is set here; the timer stops itself at its next tick, and
                // timeRemaining keeps the last running value.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so any tick that is still pending cancels
                // the timer instead of touching views of this finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(voz + nombre);
                }
                // Starts the previous exercise screen with no transition animation and finishes
                // this one, so the back stack does not grow.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(voz + nombre);
                }
                // Goes to the next exercise screen. This is the same target that onCountdownFinish
                // uses when time runs out.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClase = findViewById(R.id.buttonClose);
        buttonClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses. The timer stops on its next tick and can
                // be resumed with the continue button.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            // Pauses the workout before the system share chooser covers the screen.
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain from the opposite side as progress counts down
        // from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are registered but before any of them can run, since
        // clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s becomes 45000 ms.
        final long durationInMillis = duration * 1000;

        // Ticks every 100 ms. The text shows whole seconds truncated, so 44950 ms displays as 44.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is only shown from the exit dialog, and only to users without the
        // monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so another ad is ready if it is shown again.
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

        gifImageView.startAnimation();

        // Resumes a timer that onStop interrupted by simulating a tap on the continue button. That
        // restarts from timeRemaining and plays the resume voice cue. On first start the flag is
        // false, so the timer started in onCreate keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume. A timer the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only opens the exit confirmation and pauses instead
        // of closing the screen.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog entirely in its constructor. The object itself is not kept
     * by callers.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and then opens the class overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the nested checks perform no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {

                        mInterstitialAd.show();
                    }
                    // Raises the cancel flag so the timer, if it was not already stopped, cancels
                    // itself at its next tick.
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
            return;
        }
    }

    /**
     * Called from onFinish of the timer from onCreate and of any timer started by the resume
     * button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(voz + nombre);
        }
        // Advances to the next exercise screen and finishes this one, like the right button does.
        startActivity(new Intent(this, P10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner. It is called only from onCreate when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard lifecycle calls that could come before findViewById in onCreate
        // assigns the banner.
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
     * Loads a fresh interstitial. It is called once at creation and again each time an ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
