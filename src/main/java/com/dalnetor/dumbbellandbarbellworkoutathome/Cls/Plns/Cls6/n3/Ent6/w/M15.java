/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets, and
 * a 45-second countdown with a number and a progress bar. When the countdown ends it can play a
 * whistle and speak an end message. The pause, info, share and close handlers set the shared
 * isPaused flag; the back and exit paths set isCanceled. The running timer cancels itself on its
 * next tick once either flag is set, and the continue button starts a new timer from the last
 * saved timeRemaining. Subscription flags from a private preferences file decide whether the
 * bottom banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE     = "MyPrfDB";
    public static final String DEVICE_ID    = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager           = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every handler that leaves or interrupts the exercise. The timer checks it on each
     * tick, and the continue button clears it.
     */
    private boolean isPaused                = false;
    /**
     * Marks a final stop through back or exit. Like isPaused, it makes the next tick cancel the
     * timer; only the continue button clears it.
     */
    private boolean isCanceled              = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining              = 0;
    private CountDownTimer countDownTimer;

    private TextView textView;

    /**
     * Opens the subscription preferences file in mode 0, which is Android's private mode. It is
     * reopened on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(final String item, boolean value){
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imgInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imgInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built by its own constructor, so nothing keeps a reference to it;
                // the countdown stays paused until continue is pressed.
                new DialogInfoClases6Nivel3Entreno6(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Final copies so the anonymous click listener below can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Setting Title
        TextView txtTitle = (TextView)findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        //Loading GiF Image
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the asset cannot be opened,
            // the IOException is swallowed and the screen stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Pauses the exercise before opening the detail screen with title, description,
                // GIF file name and the video value as extras.
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo",titulo);
                myIntent.putExtra("desc",desc);
                myIntent.putExtra("gif",gif);
                myIntent.putExtra("video",video);
                startActivity(myIntent);
            }
        });

        // Adjuntar imagen Herramienta
        ImageView imaHerramienta = (ImageView)findViewById(R.id.ejer15);
        imaHerramienta.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String pref_time = "45";
        // Sets the exercise length in seconds. With "45", the first timer below counts 45 * 1000 =
        // 45000 ms, and the progress divisor duration * 10 is 450.
        this.duration = Integer.parseInt(pref_time);
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true, the banner is hidden, and the nested
        // checks just set GONE again. If it is false, the banner is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView btnContinuar = (ImageView)findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from where the last running tick left off. For example, a pause at 30000
                // ms starts a new 30000 ms timer.
                long timeToCount = timeRemaining;

                // Cancels any earlier timer so that only one countdown updates the label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms shows "44".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0..100 for a 45 s run: 45000 / 450 = 100 at
                            // the start, and 22500 / 450 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause is carried out here, on the first tick after isPaused or
                            // isCanceled is set, not in the pause handler itself.
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    // The resume cue is spoken only when "voz" is true, and it defaults to true
                    // when the preference is unset.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnPausa = (ImageView)findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer stops on its next tick, and timeRemaining keeps
                // the value from the last running tick.
                isPaused = true;
            }
        });

        ImageView btnBack = (ImageView)findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                // Both flags are set so the timer stops before this activity is finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause string directly followed by the exercise name, with no
                    // separator added.
                    ttsManager.initQueue(text+name);
                }
                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);
                // Zero resource IDs turn off the enter and exit transition animations for the
                // switch to P15.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnNext = (ImageView)findViewById(R.id.right);
        // The forward arrow is hidden, so this screen only offers back, close and continue
        // navigation.
        btnNext.setVisibility(View.GONE);

        ImageView imgCerrar = (ImageView) findViewById(R.id.buttonClose);
        imgCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object is not kept; its constructor shows the dialog, and pausing
                // happens right after.
                DialogCerrarRutina dialog = new  DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView)findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed plain-text store address through the system chooser after pausing
                // the exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite edge as the progress value
        // drops toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager      = new TTSManager();
        // The TTS manager is created after the click listeners are registered, but before any
        // click can run, so ttsManager is set when the handlers use it.
        ttsManager.init(this);

        long timeToCount = duration * 1000;
        // The first countdown uses the full duration; later runs are created by the continue
        // button from timeRemaining.
        countDownTimer = new CountDownTimer(timeToCount, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is created for every user, but show() is only called for
        // non-subscribers in the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                // Requests a fresh ad after each close, so a later exit has one loading.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, regardless of the isPaused
        // flag.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving at once, and pauses the countdown
        // while it is shown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Close and continue only dismiss
     * it, and the countdown stays paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imgClose              = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir              = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar           = (Button)dialog.findViewById(R.id.buttonContinuar);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen first, then shows an interstitial only if the
                    // monthly flag is false; the nested subscription checks have empty bodies.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Cancels the timer state before finish() so a pending tick stops the
                    // countdown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It resets the bar to zero, shows the end text, stops
     * the GIF, and runs the whistle and voice cues if their preferences are true or unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);}
    }

    /**
     * Builds a request with a test device entry and starts loading into the shared interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner only for users whose monthly flag is false; the listener callbacks have
     * empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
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
        // The banner is paused and resumed with the activity, even when it was hidden for
        // subscribers.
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
        // Cancels whichever timer was created last, so no tick touches the views after
        // destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
