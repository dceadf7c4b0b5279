/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds on a progress bar and a text label, then starts M6. The countdown is
 * steered by two flags, isPaused and isCanceled, which the button handlers set and every timer
 * tick checks, cancelling itself when either is true. Resuming builds a fresh timer from
 * timeRemaining, the last value a running tick saw. Subscription flags in the MyPrfDB preferences
 * decide whether the bottom banner and the exit interstitial appear, while the pito and voz
 * settings in default preferences gate the whistle and the spoken prompts. onStop and onStart
 * pause and resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public  static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Same name as the literal that getPreferenceObject and getPreferenceEditObject open, so both
     * name one preference file.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the file holds the subscription flags, not the pito and
        // voz settings, which come from default preferences.
        return this.getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                this.getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously on the calling thread and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continuar
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes just that case and not a
     * user-paused one.
     */
    private boolean resumeOnStart = false;
    ImageView ejer15;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the running timer cancels itself on its next
                // tick, at most 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(P6.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z38);
        ejercicioName=getResources().getString(R.string.z28);
        ejercicioDesc=getResources().getString(R.string.Desc_z28);
        // Asset file name, read as raw bytes below and also passed on to the detail screen.
        ejercicioGif="z28.gif";
        ejercicioVideo="RpBphrBnkzM";

        ejer11 = (ImageView)findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden, so the shared activity_clase_ejercicio layout shows fewer
        // icons on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            AssetManager am = this.getAssets();
            InputStream inputStream = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // On IOException the catch does nothing, so a missing asset leaves the view empty
            // while the countdown still runs.
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ej6;
        ej6 = (ImageView) findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's non-transparent pixels with the red color, keeping only its
        // shape.
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        // Final copies so the anonymous click listener can capture them for the intent extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 =ejercicioGif;
        final String video1=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden (the nested checks
        // only hide it again); when false the banner ad is loaded whatever the other two flags
        // hold.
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


        final TextView tiempo = (TextView) findViewById(R.id.textPausa);
        tiempo.setText(R.string.preparate);

        // Holds the pito and voz settings, both read with true as default, so whistle and voice
        // are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration1 = "40";
        // 40 seconds; totalDurationMillis below becomes 40000 with a tick every 100 ms.
        duration = Integer.parseInt(duration1);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        // The same TTSManager speaks every prompt on this screen, through initQueue.
        this.ttsManager.init(this);

        long totalDurationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalDurationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress as a percentage of the total duration
                    int progress=(int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing only sets a flag; the timer stops here on its next tick, leaving
                    // timeRemaining at the last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and spoken name are queued before leaving, so they play as the next
                // screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String CountText= ejercicioName;
                    ttsManager.initQueue(CountText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so M6
                // becomes the only screen left.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the dialog pauses the countdown; its close and continue buttons only
                // dismiss it, so the timer stays paused until continuar is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, since the chooser covers this screen.
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(txtIntent ,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Also reached from onStart through performClick, so an automatic resume
                    // announces it too when voz is on.
                    if (sharedPref.getBoolean("voz", true)) {
                        String CountText = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(CountText);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    // Both flags are cleared before the new timer starts, or its first tick would
                    // cancel it at once.
                    isCanceled =false;

                    long remainingTime = timeRemaining;
                    // Cancels any older timer so two timers never update the bar and label
                    // together.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Restarts from the stored remainder, so progress still uses the full duration
                    // as base: 20000 ms left after a pause shows 50 again.
                    countDownTimer = new CountDownTimer(remainingTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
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
                                String CountText = ejercicioName;
                                ttsManager.initQueue(CountText);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(P6.this, M6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // Same exit as the first timer: whistle, spoken name, cleared bar,
                            // then M6 on a cleared task.
                            finishAffinity();
                        }
                    }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike left and right, only isPaused is set, so continuar can resume from
                // timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String CountText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(CountText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick, so it cannot fire onFinish
                // and open M6 after this screen has gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String CountText = ejercicio0Name;
                    ttsManager.initQueue(CountText);
                }

                // finish() rather than finishAffinity, so only this screen closes before M5 opens.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String CountText = ejercicioName;
                    ttsManager.initQueue(CountText);
                }
                // Skipping forward opens the same M6 the countdown reaches on finishing, without
                // the whistle.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        this.mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        this.mInterstitialAd.setAdUnitId
                (getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is discarded; loading starts with requestNewInterstitial below.
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so the next exit has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible. onStop also pauses a running countdown,
        // and it resumes here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resuming; a screen already paused by
        // the user stays paused when shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than on the next tick, since ticks keep the flag check
            // but the screen is going away.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed(){
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown like
        // the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading is asynchronous; show() in the exit dialog uses whatever ad has loaded by then.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){


        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Called only when the monthly flag is false; the listener callbacks set after loading are
        // empty.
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
        // The null checks guard the banner lifecycle calls; the banner is found in onCreate even
        // when it is hidden, so hidden banners still get these calls.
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

    /**
     * Creating an instance builds and shows the dialog at once; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close button, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes the whole task first, then opens C4N3E7 as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E7.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Set so no pending tick of the running timer can reach onFinish and open M6
                    // after leaving.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
