/*
 * Runs one timed exercise step of a workout. It shows the exercise title and animated GIF and
 * counts down 40 seconds on a label and a progress bar. At zero it can play a whistle and speak
 * the exercise name, then it opens M2. The shared flags isPaused and isCanceled drive the
 * countdown: each button or dialog that interrupts the step sets them, and the running timer
 * cancels itself on its next tick once either is set. Resuming never restarts the old timer; the
 * continue button builds a new one from timeRemaining, and onStop/onStart reuse that button to
 * pause and resume when the activity leaves and returns to view. Subscription flags in MyPrfDB
 * decide whether ads appear, while the default preferences hold the pito and voz switches for
 * sound and speech.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds; it is also the divisor that maps milliseconds to a 0–100
     * progress value in both tick handlers.
     */
    private int duration;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * isPaused is set by any interruption and cleared only by the continue button; isCanceled is
     * set when the step is left through back, next or exit, and continue clears it as well.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button seeds its new
     * timer from it. It is 0 until a first running tick stores a value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each press of continue, so onStop cancels whichever timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes runs the activity's stop
     * interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    //region pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; both accessors open the same MyPrfDB file of subscription flags,
        // which is separate from the default preferences read later.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a missing subscription record counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {//portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z03);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        // The asset name is read below to animate the view and is also passed on to the detail
        // screen; the video value goes only to that screen.
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        {//gif
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            InputStream inputStream = null;
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be read, the view is left without animation and setup carries on.
            try {
                inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        ImageView num = (ImageView) findViewById(R.id.ejer2);
        int myColor = ContextCompat.getColor(P2.this.getApplicationContext(), R.color.colorRojo);
        num.setImageResource(R.drawable.ic_ejercicios);
        num.setColorFilter(myColor, PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        {//info
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            final LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening details pauses the step: the flag makes the next tick cancel the
                    // timer, and it stays stopped until continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent  = new Intent(P2.this, DetailActCls.class);

                    // The extras are keyed by these literal strings, so renaming a key changes
                    // what any reader of the intent finds.
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);

                    startActivity(intent);
                }
            });
        }

        {

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides the banner. When it is true, the banner is hidden, and
            // the nested checks just set the same GONE again. When it is false, an ad is loaded
            // into the banner.
            boolean isSubscribeMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
            if(isSubscribeMonth){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribeYear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                if(isSubscribeYear){
                    mBottomBanner.setVisibility(View.GONE);
                    boolean isSubscribeHalfYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    if(isSubscribeHalfYear){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }

            }else{
                setUpBottomBanner();
            }



            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

        }

        // This store is the default preferences, not MyPrfDB; it holds the pito and voz switches,
        // and every read of them defaults to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, while its value falls from 100 toward 0 as time
        // runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        {
            ttsManager = new TTSManager();
            // The speech manager is started here with this activity, before any handler can queue
            // text on it.
            ttsManager.init(this);
        }

        // 40 * 1000 = 40000 ms, computed in int and then widened to long.
        final long totalTimeCountInMilliseconds = duration * 1000;

        ImageView help = (ImageView) findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed. The step stays paused after it closes until
                // continue is pressed.
                DialogInfoClases4NoEquip dialogInfo = new DialogInfoClases4NoEquip(P2.this);
            }
        });

        // The timer ticks every 100 ms. A tick that finds either flag set cancels this timer
        // instead of updating, so a pause takes effect on the next tick and timeRemaining keeps
        // the last running value.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0. The label shows whole seconds, so 39950 ms shows 39.
                    int progressValue = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // When pito is true, SoundPool plays its whistle. When voz is true, the exercise
                // name is queued for speech before the screen changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P2.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                {
                    progressBar.setProgress(0);

                    Intent intent  = new Intent(P2.this, M2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, unlike the next button, which finishes only this one.
                    finishAffinity();
                }
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the exit dialog and pauses the step while it is shown.
                DialogCerrarRutina dialogRate = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                {
                    // Sharing also pauses the step, and it stays paused when the user comes back
                    // from the chooser.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            }
        });

        final ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is spoken before the timer restarts, when voz is on.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled, and resuming means a new countdown seeded with
                // the remaining milliseconds.
                final long timeLeftInMilli = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMilli, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // The tick and finish logic repeats the first timer's, so a change to
                            // one must be made to both.
                            int progressValue = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P2.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent  = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps any pending tick from running on and stops
                // onStop from marking the step for resume. Then M1 opens and only this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Back speaks ejercicio0Name, while next and the timer's finish speak this
                    // step's own name.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent  = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next skips the rest of the countdown, with no whistle, and opens the same M2
                // screen the finish handler opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent  = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is built with the application context and loaded immediately. The
        // listener reloads it after each close, so a fresh one is requested for the next time the
        // exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The constructor builds and shows the exit dialog, so creating the object is enough and
     * callers keep no reference. Its close and continue buttons only dismiss it, which leaves the
     * step paused until the activity's own continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key also dismisses the dialog, with the same effect as its
            // close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit starts Cl4Act, then shows the interstitial only when the monthly flag
                    // is false, whatever the other two flags hold.
                    startActivity(new Intent(getApplicationContext(), Cl4Act.class));

                    boolean isSubscribeMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribeMonth){
                        boolean isSubscribeYear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribeYear){
                            boolean isSubscribeHalfYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isSubscribeHalfYear){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that onStop, running as the activity goes
                    // away, does not mark the step for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, even when the step is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The step resumes through the continue button's listener, so it also speaks the
            // resume phrase when voz is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running step is marked for resume; a step already paused or left stays as it is
        // when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of calling super, so it never leaves the step
        // directly.
        DialogCerrarRutina dialogRate = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The request adds DEVICE_ID as a test device before loading into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner is found in onCreate even when it is hidden, so these lifecycle calls reach
        // it for subscribers too.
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
