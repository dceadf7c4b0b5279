/*
 * A rest screen shown between the ninth and tenth exercise of a giant-set routine: it shows the
 * next exercise's name and GIF, counts down 90 seconds with a number and a progress bar, and when
 * the time runs out it plays a whistle, speaks the exercise name and opens MainActivity10. All the
 * buttons and lifecycle callbacks coordinate through the isPaused and isCanceled flags and
 * timeRemaining: a timer stops itself on its next tick once a flag is set, and continue starts a
 * fresh timer from the last remaining time. onStop pauses a running countdown and marks it so
 * onStart resumes it. A banner and an interstitial ad are used unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler only sets flags or launches screens; the countdown itself lives in whichever
 * CountDownTimer instance countDownTimer currently holds.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Subscription flags are stored in this private preferences file (mode 0), keyed by product
     * id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so a user with no stored flag is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which this method does not pass on.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }



    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) toggles; both read as
     * true when unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds; it sets the first timer's length and also scales every progress
     * value, so both stay consistent.
     */
    private int duration;

    /**
     * ejercicio0Name is the previous exercise, spoken when going back; ejercicioName is the next
     * one, shown, spoken and passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Each timer checks these flags on every 100 ms tick and cancels itself; continue also
     * cancels the timer held in countDownTimer before it starts a new one.
     */
    private boolean isPaused = false;
    /**
     * Set only by back, skip and the exit button; once set, onStop leaves resumeOnStart false, so
     * the countdown is never auto-resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; continue restarts from this value, so it keeps
     * the value from before a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart knows to
     * restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise shown here is fixed; the video value is only forwarded as an extra to the
        // detail screen.
        ejercicio0Name=getResources().getString(R.string.man_m2_3);
        ejercicioName=getResources().getString(R.string.man_m2_4);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif="man_m2_4.gif";
        ejercicioVideo="7dN7GGlBHP4";

        TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        // If the GIF asset can't be read, the view stays empty and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // SRC_IN tinting repaints the icon in red while keeping its shape, to mark the tenth step
        // in the progress row.
        ImageView imageButton3 = (ImageView) findViewById(R.id.ejer10);
        imageButton3.setImageResource(R.drawable.ic_ejercicios);
        imageButton3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageButton1 = (ImageView)findViewById(R.id.image);
        imageButton1.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo= (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. onStop then sees isPaused already
        // true and does not set resumeOnStart, so on return the GIF plays again but the countdown
        // waits for continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent ad = new Intent(Pause_10.this, DetailActCls.class);

                ad.putExtra("titulo",title);
                ad.putExtra("desc", desc);
                ad.putExtra("gif", gif);
                ad.putExtra("video", video);

                startActivity(ad);

            }

        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks just hide it again; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {

            setUpBottomBanner();

        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String prueba = "90";
        // "90" parses to 90 seconds, giving milliSeconds = 90 * 1000 = 90000 for the first timer.
        duration = Integer.parseInt(prueba);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up here, before any timer or button can queue speech.
        ttsManager.init(this);
        final long milliSeconds = duration * 1000;

        ImageView infoClases1 = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_10.this);

            }

        });

        // Ticks come every 100 ms. Progress is millis / (duration * 10), which maps the 90 s range
        // onto 0..100: 45000 / 900 = 50. The label truncates to whole seconds, so 45999 shows 45.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                if ((isPaused) || (isCanceled)) {
                    // Cancelling from inside the tick stops this timer while timeRemaining keeps
                    // its last running value, ready for continue.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // Whistle and speech depend on separate settings, then the bar is cleared.
                // finishAffinity closes this screen along with the activities below it that share
                // its affinity, so back from MainActivity10 does not return here.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();

            }

        }.start();

        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);

        // Pauses the countdown and asks for confirmation. The dialog's continue button only closes
        // the dialog, so the countdown stays paused until the on-screen continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);

        // Pauses the countdown and hands a plain-text message to the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each press starts a new timer from timeRemaining. A timer still running is
                // cancelled first.
                if (sharedPref.getBoolean("voz", true)) {

                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);

                }

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks are not cancelled straight away,
                // even after a back or skip set isCanceled.
                isPaused = false;
                isCanceled = false;

                // Example: paused at 61234 ms, the new timer runs 61234 ms, and since duration is
                // still 90 its first progress is 61234 / 900 = 68, which continues the bar where
                // it stopped.
                long milliSeconds = timeRemaining;

                // The old timer is cancelled first; otherwise two timers would both update the bar
                // and both reach onFinish, opening MainActivity10 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if ((isPaused) || (isCanceled)) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        // This finish plays the whistle and speaks the exercise name as the pito
                        // and voz settings say.
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        // Same ending as the first timer: clear the bar, open the next exercise
                        // without animation and close this task's stack of matching activities.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick, at most about
                // 100 ms later, and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String done = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(done);

                }

            }

        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // This path speaks the previous exercise and closes only this activity with
                // finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String left = ejercicio0Name;
                    ttsManager.initQueue(left);

                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skip = (ImageView) findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: the flags stop the timer, the next exercise's
                // name is spoken and MainActivity10 opens at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String right = ejercicioName;
                    ttsManager.initQueue(right);

                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial uses the application context and its unit id from resources. The
        // listener requests a new ad after each close, so another one is loading for the next
        // exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }

        });

        // First load, so an ad can be ready by the time the exit button may show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart even if the countdown is paused. The timer itself
        // resumes only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which restarts from timeRemaining and also
            // speaks the continue word when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; a countdown
        // already paused or cancelled is left as it is, so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**************************************ADS********************************************************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Found in onCreate; hidden for subscribers, otherwise loaded in setUpBottomBanner.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Requests with a registered test device make the ads library serve test ads on that device.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The listener is attached after loadAd; both callbacks are empty, so the banner just shows
     * whatever loads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    // autoresume for ad requests
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity, and is destroyed when the
            // activity is.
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

    // It is called before the activity is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }

    }
    /**************************************ADS********************************************************/

    private class DialogCerrarRutina {

        /**
         * Builds the exit confirmation dialog on the activity and shows it at once; its three
         * buttons act on the enclosing activity's flags and ad.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, as in DialogInfoGiantSet.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // Exit opens Clase2ActivityNivel_3, then dismisses the dialog and finishes this
                    // activity.
                    final Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(intent);

                    // As in onCreate, only the monthly flag matters: when it is true nothing is
                    // shown, since the nested checks take no action; otherwise the interstitial is
                    // shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the countdown cancelled, so onStop will not set resumeOnStart while
                    // the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown paused by close or back stays paused
                    // until continue is pressed.
                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }

}
