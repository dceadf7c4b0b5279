/*
 * Runs one timed exercise step as a full-screen activity. It shows an exercise GIF from the app
 * assets and counts down 35 seconds with a number and a progress bar. It speaks prompts through
 * TTSManager when the voz preference is on, and opens P15 when time runs out or on the right
 * arrow, or P9 on the left arrow. The button listeners, the timer callbacks and the lifecycle
 * methods all share isPaused, isCanceled and timeRemaining, which decide whether a running timer
 * keeps going. Ads appear unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the PREF_FILE store with mode 0 (Context.MODE_PRIVATE), which is separate from the
     * default preferences that hold the voz and pito switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so an item counts as not subscribed until a true
     * value is stored for it.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemID, false);
    }
    public void saveSubscribeItemValueToPref(String subsItemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsItemID, value);
        // commit() writes to disk synchronously on the calling thread, so the value can be read
        // back as soon as this returns.
        editor.commit();
    }
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    //Preferences
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * A running timer's onTick checks these two flags and cancels itself when either is set, so a
     * pause or leave takes effect at the next tick and not at once.
     */
    private boolean isPaused= false;
    private boolean isCanceled= false;
    /**
     * Holds the milliseconds left as of the last tick that ran while unpaused. The continuar
     * button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running timer, so that onStart can resume it by clicking
     * continuar.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Spoken after the pausa string when moving on to P15, whether by the right arrow or at the
     * end of the countdown.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait keeps the activity from being recreated on rotation, which would restart
        // the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfos = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes both the animation and the timer. Only the
                // continuar button resumes them later.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno14(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ejercicioNext = getResources().getString(R.string.z64);

        // Only ejer11 to ejer15 are hidden. The other indicator views in the shared layout stay as
        // the layout defines them.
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

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset is
            // missing, the IOException is caught and the view gets no bytes.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF the screen still works, just without animation
        }

        // Anonymous listeners can only capture effectively final locals, so the exercise details
        // are copied once here for the detail intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Despite its name, the ejer9 view is used as the equipment icon for this exercise.
        ImageView tool = (ImageView) findViewById(R.id.ejer9);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. Both the timer start value (35 × 1000 = 35000 ms) and the
        // progress divisor (35 × 10 = 350) derive from it.
        String DELAY = "35";
        duration = Integer.parseInt(DELAY);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true, the banner is hidden whatever
        // the other two flags hold. When it is false, an ad is loaded into it.
        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthly) { mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearly) { mBottomBanner.setVisibility(View.GONE);
                boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearly) { mBottomBanner.setVisibility(View.GONE); }
            }
        }
        else { setUpBottomBanner(); }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first, so two timers never tick at once and both call
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last stored tick. For example, after pausing with 17500 ms
                // left, the new timer starts at 17500 with a 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto 0–100. For example, 17500 / 350 = 50, while
                            // the full 35000 / 350 = 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Stored only while running, so a later resume starts from the last
                            // value shown on screen.
                            timeRemaining = millisUntilFinished;

                        } else { cancel(); }
                    }
                    @Override
                    public void onFinish() { onCountdownFinish(); }
                }.start();
                // Voice prompts are on unless the voz preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(btnText); }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(btnText); }
                // The timer is not cancelled here. It sees isPaused at its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView back1 = (ImageView) findViewById(R.id.left);
        back1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well stops a timer that is still running from reaching
                // onCountdownFinish after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(btnText+ejercicioName2); }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                // Passing 0 and 0 turns off the transition animation, so the steps switch without
                // a visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String btnText = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(btnText+ejercicioNext2); }
                Intent i = new Intent(M9.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows at once from its constructor. Closing or continuing from it
                // does not unpause, so the user must press continuar.
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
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

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill shrinks from the opposite side as
        // progress drops from 100 to 0.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, because onCountdownFinish and the button
        // listeners call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 35000 is widened to long for the timer.
        long timeLeft = duration * 1000;

        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else { cancel(); }
            }
            @Override
            public void onFinish() { onCountdownFinish(); }
        }.start();

        // Uses the application context, so the ad object is not tied to this activity's context.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a fresh one is requested so a loaded ad is ready
        // for the next show().
        mInterstitialAd.setAdListener(new AdListener() { @Override public void onAdClosed() { requestNewInterstitial(); } });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every start, including the first, even though onCreate has already
        // started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler to rebuild the timer from timeRemaining, so a step
            // halted by onStop continues where it left off.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
        // Acts only when the timer was actually running. A step the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // The back key opens the leave dialog and pauses the step instead of closing the activity.
        new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();

        isPaused = true;}

    /**
     * Each instance builds and shows its own dialog and is not kept. Its buttons reach the
     * activity's fields and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed by back or by an outside tap, which
            // has the same effect as buttonCerrar.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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

                    // Leaves for the plan screen and finishes this one. The timer is stopped
                    // through isCanceled.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(intent);

                    boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false, just as the
                    // banner is loaded only in that case.
                    if (isMonthly) {
                        boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else { mInterstitialAd.show(); }
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() comes after startActivity, so the plan screen replaces this one on
                    // the back stack.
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

    /**
     * Runs when a timer reaches zero. It clears the bar, optionally plays the whistle (pito,
     * default true) and speaks the next exercise, then moves to P15 and ends this activity.
     */
    private void onCountdownFinish() {

        // The last onTick may have set a small non-zero value, so the bar is set to 0 explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz", true)) {
            String btnText = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(btnText+ejercicioNext2); }

        Intent i = new Intent(M9.this, P15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        //Register Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is set after loadAd is called, and both of its callbacks are empty.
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
        // The banner view is paused, resumed and destroyed along with the activity. Each call is
        // skipped when the view lookup returned null.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    //Interstitial
    private void requestNewInterstitial() {
        //TEST DEVICE
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called once from onCreate and again after each interstitial closes, through the listener
        // set in onCreate.
        mInterstitialAd.loadAd(adRequest);
    }

}
