/*
 * Runs one 30-second timed exercise screen in a workout sequence. It shows the exercise title and
 * looping GIF, counts down with a text readout and a progress bar, and hands off to M4 when time
 * runs out. Pause, continue, back, next, close, share and info controls all work through two
 * shared flags, isPaused and isCanceled, which the running timer checks on each tick.
 * timeRemaining lets continue, and a return from the background, rebuild the timer from where it
 * stopped. Subscription flags stored in preferences decide whether the bottom banner loads and
 * whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicioName is shown as the title and spoken when moving forward to M4, while
     * ejercicio0Name is spoken when going back to M3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops ticking until continue rebuilds the timer, while isCanceled marks that the
     * screen is being left; either one makes the next tick cancel the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by an unpaused tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mSubscribeItemId) {
        boolean value = getPreferenceObject().getBoolean(mSubscribeItemId, false);
        return value;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(final String mSubscribeItemId, boolean mValue) {
        getPreferenceEditObject().putBoolean(mSubscribeItemId, mValue).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_42);

        ejercicioName = getResources().getString(R.string.est_47);
        ejercicioDesc = getResources().getString(R.string.Desc_est_47);
        ejercicioGif = "est_47.gif";
        ejercicioVideo = "6yqLkZbxQzc";

        // Exercise slots 8 to 15 of the shared layout are hidden on this screen.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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


        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        // The whole GIF asset is read into memory and handed to the view; if the read fails the
        // view stays without animation and the rest of setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Slot 4 is tinted with colorRojo in SRC_IN mode, so only the icon's opaque pixels take
        // the color.
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart, so the timer stays paused on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state; otherwise the banner is loaded.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") switches come from the default preferences, and
        // each is treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 30 seconds, so the first timer runs 30000 ms with a tick every 100 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar draws from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pause and cancel are flags rather than direct timer calls, so the first tick
                // after either one stops this timer, leaving timeRemaining at the last running
                // value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 10 * 30 = 300, so 30000 ms gives 100, 15000 ms gives 50 and 0
                    // ms gives 0, while the text shows whole seconds, for example 15999 / 1000 =
                    // 15.
                    int progres = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progres);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                progressBar.setProgress(0);

                // Starting M4 before finishAffinity, with transitions suppressed, gives a direct
                // swap, and the earlier screens of this task are closed as well.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; pausing here keeps the
                // timer stopped while it is open, and dismissing it does not resume.
                new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the fixed store link as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonsn1 = (ImageView) findViewById(R.id.continuar);
        buttonsn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcome);
                }

                // Clears both flags before the new timer starts; otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the new one is built, so two timers never tick
                // against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms step, so the 300 divisor keeps
                // the bar on the original 30-second scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progres = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progres);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Same hand-off to M4 as the first countdown, with the same "pito" and "voz"
                    // checks.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String welcome = ejercicioName;
                            ttsManager.initQueue(welcome);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);

                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView buttonsn2 = (ImageView) findViewById(R.id.pausa);
        buttonsn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The running timer notices this flag on its next tick and cancels itself, within
                // about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }

            }
        });

        ImageView buttonatras = (ImageView) findViewById(R.id.left);
        buttonatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer before this screen finishes, so its onFinish
                // cannot also launch M4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicio0Name;
                    ttsManager.initQueue(welcome);
                }

                // Only finish() is used here, unlike the timer's finishAffinity, so earlier
                // screens in the task remain.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonnext = (ImageView) findViewById(R.id.right);
        buttonnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and moves on to M4 the same way the timer's end
                // does, minus the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an interstitial closes, a fresh one is requested so the next exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The GIF restarts on every return to the foreground, but the countdown resumes only when
     * resumeOnStart was set.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue, which also speaks the continue phrase when voice is on
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running timer is marked for auto-resume; a screen already paused or leaving stays
        // that way when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit-confirmation dialog used by the close button and the back key; constructing it is all
     * that is needed, since the constructor wires the buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, leaving the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens C12Act first and then, for users without the monthly flag, shows the
                    // interstitial; with the flag set, the nested checks show nothing.
                    startActivity(new Intent(getApplicationContext(), C12Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Active subscription: no interstitial
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the screen as leaving so any pending tick cancels the timer before
                    // finish().
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            // Continue only closes the dialog; the workout stays paused until the screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * The back key asks for confirmation through the same dialog as the close button instead of
     * leaving at once.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request adds the test device; the listener set in onCreate calls this again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Banner lifecycle calls follow the activity's own, with a null check around each one.
     */
    @Override
    public void onResume() {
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
