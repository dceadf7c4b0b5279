/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise name and a GIF read from
 * assets, counts down 35 seconds with a text timer and a progress bar, and then opens the Pause_14
 * screen. Handlers stop the countdown by setting the shared isPaused and isCanceled flags, and the
 * running timer cancels itself on its next tick. The continue button builds a fresh timer from the
 * saved timeRemaining. onStop and onStart use resumeOnStart to halt and restart a running
 * countdown, and ads show unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Passed to both ad request builders as the test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private    TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    /**
     * Set by any action that should stop the countdown; the running timer reads it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arm resumeOnStart and no later tick
     * updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer mCountDownTimer;
    /**
     * Armed by onStop only when it halts a running countdown; onStart consumes it to resume.
     */
    private boolean resumeOnStart = false;


    String  ejercicioName;String  ejercicioDesc;String  ejercicioGif;String  ejercicioVideo;
    String  ejercicioNext;

    private
    SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subsItemPrefKey) {
        // A key that was never saved reads as false, so ads show until a subscription flag is
        // stored.
        return getPreferenceObject().getBoolean(subsItemPrefKey, false);
    }
    public void saveSubscribeItemValueToPref(String subsItemPrefKey, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(subsItemPrefKey, value).commit();
    }

    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Texts and media for this exercise. ejercicioNext is the name spoken when moving forward
        // or when the countdown ends.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo= "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_6);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //LOAD GIF
        gifImageView = (GifImageView ) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is read from assets into memory. If the asset cannot be opened, the view
            // stays without animation and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies let the anonymous listener below capture these values.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView Tool = (ImageView)findViewById(R.id.ejer13);
        Tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout openDetailInfo = (LinearLayout) findViewById(R.id.info);
        openDetailInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused until the
                // continue button is pressed.
                isPaused=true;
                Intent openDetailInfo = new Intent(MainActivity13.this, DetailActCls.class);
                openDetailInfo.putExtra("titulo", title);
                openDetailInfo.putExtra("desc", desc);
                openDetailInfo.putExtra("gif", gif);
                openDetailInfo.putExtra("video", video);
                startActivity(openDetailInfo);
            }
        });

        //LOAD SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer turns this into 35 000 ms.
        this.duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole action; the countdown is paused first so
                // time does not run behind it.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        //SHOW ADS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and never loaded, and the biyearly
        // and yearly checks inside only hide it again. Without that flag, setUpBottomBanner loads
        // an ad.
        boolean isBeanUnlocked = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isBeanUnlocked) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isPunchUnlocked = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPunchUnlocked) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isTRexUnlocked = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isTRexUnlocked) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the time saved by the last unpaused tick. The old timer is
                // cancelled first so two timers never update the views at once.
                long remaining = timeRemaining;
                // resume the countdown from where it was paused
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new CountDownTimer(remaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer, so a resumed countdown
                            // continues on the same scale.
                            int mProgress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                mCountDownTimer.start();

                // The spoken cue is queued only when the voz setting is on, and it defaults to
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String activityContDePausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(activityContDePausa );
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String activityPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activityPausa );
                }
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last unpaused value for continue.
                isPaused = true;
            }
        });

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any pending tick, and isCanceled keeps onStop from arming a
                // resume, since the activity finishes below.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activityPausa = getResources().getString(R.string.pausa);
                    String activityPausaNextEjer = ejercicioName;
                    // The pause phrase is joined with this exercise's name before speaking.
                    // Pause_13 then opens with no transition animation.
                    ttsManager.initQueue(activityPausa+activityPausaNextEjer );
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving forward leads to Pause_14, the same screen the countdown reaches when it
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activityPausa = getResources().getString(R.string.pausa);
                    String activityPausaNextEjer = ejercicioNext;
                    ttsManager.initQueue(activityPausa+activityPausaNextEjer );
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown. If the dialog is dismissed, it
                // stays paused until the continue icon is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store address as plain text through the system chooser, with the
                // countdown paused.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties toward the opposite side from its
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The listeners above already reference ttsManager. That is allowed because clicks are
        // handled only after onCreate returns and this assignment has run.
        ttsManager.init(this);


        int i = duration;
        // 35 * 1000 = 35 000 ms in total, with a tick every 100 ms.
        long b = i * 1000;
        mCountDownTimer = new CountDownTimer(b, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // The pause button works through these flags. The timer cancels itself on its next
                // tick, at most 100 ms later, and stops updating timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 350 for 35 seconds, so 35 000 ms gives 100, 17 500 ms gives
                    // 50, and the last ticks approach 0.
                    int mProgress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();

        //INITIALIZE INTERSTITIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial starts a fresh load, so a later show has a new ad
                // requested.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits through the dialog.
        requestNewInterstitial();
    }

    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once per stop. The click reuses
        // the continue handler, which restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is halted. One the user already paused stays paused after
        // returning, and a screen being left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog inside its constructor, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog only dismisses it. The countdown remains paused until the
                    // continue icon is used.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen.
                    Intent intent = new Intent(getApplicationContext(),  Clase8ActivityEntreno3.class);
                    startActivity(intent);
                    // Without the monthly flag the interstitial is shown. With the flag nothing is
                    // shown, whatever the inner checks find.
                    boolean isBeanUnlocked = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isBeanUnlocked) {
                        boolean isPunchUnlocked = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isPunchUnlocked) {
                            boolean isTRexUnlocked = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isTRexUnlocked) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so any pending tick cancels instead of
                    // touching the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and it pauses the countdown
        // like the close icon.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays only when the pito setting is on, and it defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String activityPausa2 = getResources().getString(R.string.pausa);
            String activityPausaNextEjer2 = ejercicioNext;
            ttsManager.initQueue(activityPausa2+activityPausaNextEjer2);
        }
        // A finished countdown leads to the same Pause_14 screen as the forward button, then this
        // screen finishes.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Showing google ads
     * */

    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, so a subscribed user never requests a
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        super.onResume();
        // The banner follows the activity lifecycle: it resumes, pauses and is destroyed along
        // with the screen.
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

    private InterstitialAd mInterstitialAd;

    /**
     * Shared by the first load in onCreate and the reload after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
