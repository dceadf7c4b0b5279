/*
 * Runs one timed exercise screen: onCreate loads this exercise's name, description and GIF, then
 * starts a 40-second countdown that refreshes a seconds label and a progress ring every 100 ms.
 * When the countdown ends, a whistle and a spoken name play (each gated by a default preference)
 * and the screen moves on to M10. The info, share, pause, close and back actions all set isPaused,
 * which the running timer checks on each tick before cancelling itself; the resume button starts a
 * new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and later resume
 * automatically. Subscription flags kept in a private preference file decide whether the bottom
 * banner loads and whether an interstitial shows when the routine is left.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when the left button goes back to M9; ejercicioName is the title,
     * and it is also spoken when the timer finishes or the right button moves on.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * The countdown length in seconds; it also serves as the divisor that turns the remaining
     * milliseconds into the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by every timer tick: once either is true, the next tick cancels the
     * timer, so they act as the stop signal for whichever timer is current.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value that a running tick saw, and becomes the starting length of
     * the timer created on resume; it stays 0 until the first tick updates it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes it; a timer the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The subscription flags live in this named private store, which is separate from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its success result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z60);
        ejercicioName = getResources().getString(R.string.z61);
        ejercicioDesc = getResources().getString(R.string.Desc_z61);
        // The GIF asset name is used both for the view below and as the "gif" extra sent to
        // DetailActCls.
        ejercicioGif = "z61.gif";
        ejercicioVideo = "KM56YRZ-RJ8";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the rest of onCreate
        // continues.
        try {
            AssetManager am = getAssets();
            InputStream inputStream = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView5 = findViewById(R.id.ejer10);
        imageView5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors the icon's opaque pixels with colorRojo and keeps its transparent areas.
        imageView5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageInicio = findViewById(R.id.image);
        imageInicio.setImageResource(R.drawable.clases_02);

        // These final copies exist so that the anonymous listener below can capture the current
        // values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfoClases = findViewById(R.id.info);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag pauses the countdown, and nothing clears it on return from
                // DetailActCls; onStop sees isPaused is true, so resumeOnStart stays false and the
                // user must press continuar to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        //-----------------------COMPROBAR SUSCRIPCIÓN MENSUAL--------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome: when it is true the banner is hidden (the
        // nested checks hide it again), and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //CAN'T LOAD ADS IF THIS IS TRUE
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //CAN'T LOAD ADS IF THIS IS TRUE
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //CAN'T LOAD ADS IF THIS IS TRUE
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") switches come from this default store, and both
        // default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String getDuration = "40";

        // Parses the fixed "40" into 40, so the timer below runs 40000 ms and the progress divisor
        // is 400.
        duration = Integer.parseInt(getDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes its fill run in the opposite direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager must be initialised here, before any of the timer or button callbacks
        // below call initQueue.
        ttsManager.init(P10.this);

        // inicia el contador de tiempo
        long duration1 = duration * 1000;
        // Opens the fifteen-row info popup; the timer stays paused after the popup closes until
        // continuar is pressed.
        ImageView buttonInfoClases2 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases2NoEquip(P10.this);
            }
        });
        // The first timer runs duration1 (40000 ms) with a tick every 100 ms; start() is chained
        // so that countDownTimer holds a timer that is already running.
        countDownTimer = new CountDownTimer(duration1, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, e.g. 39999 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // updates text for seconds
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 400 ms gives 1, so the ring drains linearly.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // calculates position of circle
                    progressBar.setProgress(progress); // updates position of circle
                    timeRemaining = millisUntilFinished; // updates time remaining when paused
                } else {
                    // A pause therefore takes effect at the next tick, and timeRemaining keeps the
                    // value from the last running tick.
                    cancel(); // stops timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);

                //Overiding default transition of activity
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with the activities beneath it that
                // share its affinity, unlike the plain finish() used by the arrow buttons.
                finishAffinity(); // close activity without leaving an empty space in the stack
            }
        }.start();
        //----------------------------------------------------------------------------------------------------------------
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is created first and the timer is then paused by the flag, so
                // the countdown stays stopped whichever dialog button is chosen.
                new DialogCerrarRutina(P10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------------------------------------------------------------------------------------------------------
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick which app sends the plain-text store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //----------------------------------------------------------------------------------------------------------------
        final ImageView btnResume = (ImageView) findViewById(R.id.continuar);
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken before the new timer starts, and only when the "voz"
                // switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continua el contador de tiempo
                gifImageView.startAnimation();
                isPaused = false; // sets isPaused to false to continue tick events
                isCanceled = false;
                long remaining = timeRemaining;
                // A fresh timer continues from timeRemaining. Like the first timer, its onFinish
                // follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Cancelling the old timer matters because the flags were just reset to false:
                    // an old timer that is still alive would tick again alongside the new one, and
                    // both would reach onFinish and open M10 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // updates text for seconds
                            // The divisor still uses the full duration, not the remaining time, so
                            // the ring continues from where it stopped: resuming at 20000 ms shows
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // calculates position of circle
                            progressBar.setProgress(progress); // updates position of circle
                            timeRemaining = millisUntilFinished; // updates time remaining when paused
                        } else {
                            cancel(); // stops timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same finish path as the first timer: reset the ring, open M10 with no
                        // animation, then close the stack.
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);

                        //Overiding default transition of activity
                        overridePendingTransition(0, 0);

                        finishAffinity(); // close activity without leaving an empty space in the stack
                    }
                }.start();
            }
        });
        //----------------------------------------------------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa el contador de tiempo
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself at its next tick and
                // leaves timeRemaining for the resume button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //----------------------------------------------------------------------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled stops the timer that is still running after this activity finishes,
                // so its onFinish never opens M10 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);

                //Overiding default transition of activity
                overridePendingTransition(0, 0);

                // finish() closes only this screen, so earlier activities in the stack remain.
                finish(); // close activity
            }
        });
        //----------------------------------------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to M9 and speaks R.string.z60, which is row 9 in the info popup, while
                // this screen's own R.string.z61 is row 10.
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);

                //Overiding default transition of activity
                overridePendingTransition(0, 0);

                finish(); // close activity
            }
        });

        // The interstitial is built on the application context, and its unit id comes from a
        // string resource.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an ad is closed, another one is requested so that a later show() has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // The first load starts at creation so that an ad can be ready by the time the exit button
        // is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every visible start, including the first one after onCreate, so the GIF restarts
        // after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener: it speaks the resume phrase when "voz" is
            // on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is auto-resumed; a screen the user had paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick, so nothing ticks
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it opens the same confirm
        // dialog as the close icon and pauses the countdown.
        new DialogCerrarRutina(P10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its listeners can reach the activity's startActivity, finish,
     * mInterstitialAd, isCanceled and subscription lookup.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salirBtn = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuarBtn = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until continuar on the main screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Cl2Act first, then the interstitial may show over it before this
                    // screen finishes.
                    Intent gotoAll = new Intent(getApplicationContext(), Cl2Act.class);
                    startActivity(gotoAll);

                    //Subscription check
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //CAN'T DISPLAY ADS IF THIS IS TRUE
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled so that it stops at its next tick instead of
                    // finishing after this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Creates a request for a new interstitial ad by calling the loadAd method.
     */
    private void requestNewInterstitial() {
        // Each interstitial load uses a freshly built request that lists DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // To display an Ad in your app, create an AdRequest, and pass the object to the AdView's loadAd method. For each AdView you want to initialize, you should create a new AdRequest instance. This ensures that the next AdRequest retrieves a new ad.
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so the listener
        // does not change the banner's behavior.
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
        // Forwards the activity's lifecycle to the banner; the null check covers a layout with no
        // banner view.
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
}
