/*
 * Runs one timed exercise screen. It loads a GIF from assets and counts 50 seconds down on a label
 * and progress bar. When time runs out it may play a whistle and speak the exercise name, then
 * opens M14 and clears the activities below it. The pause, info, share, close and back actions all
 * stop the GIF and set isPaused, and the running timer cancels itself on its next tick; continuar
 * later builds a fresh timer from timeRemaining. onStop and onStart reuse that path to halt and
 * restart a running countdown, and subscription flags in a private preference file decide whether
 * the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0) that holds the subscription booleans; the
     * whistle and voice switches live in the default preferences instead.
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
     * Returns false when the id was never stored, so a user with no saved flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        return getPreferenceObject().getBoolean(subscribeId,false);
    }
    public void saveSubscribeItemValueToPref(String item,boolean value){
        // commit() writes synchronously on the calling thread; its success result is discarded.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Full countdown length in seconds; both timers also use it as the base for the progress
     * percentage.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused makes a running timer cancel on its next tick; isCanceled does the same and also
     * marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar rebuilds the timer from this value
     * alone.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every resume; onStop and continuar cancel whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flagging the pause before the dialog opens freezes the countdown while it is
                // shown; nothing here resumes it, so the user has to tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno5(P14.this);
            }
        });

        TextView titulo = (TextView) findViewById(R.id.titulo);

        ejercicio0Name = getResources().getString(R.string.z49);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView is given a byte array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Final copies let the anonymous listener capture the values set above at creation.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);

                intent.putExtra("titulo", titu);

                intent.putExtra("desc", des);

                intent.putExtra("gif", g);

                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state again. When it is false the banner
        // loads whatever the other two flags hold.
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

        // 50 seconds, so the first timer runs 50000 ms and ticks every 100 ms.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees mirrors it, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A tick that finds either flag set cancels the timer instead of updating it, so the label
        // and bar freeze at the last live value and timeRemaining keeps that value for continuar.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Whole seconds, truncated: 4900 ms shows 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));

                    // With duration 50 the divisor is 500: 25000 ms left gives 50, or half the
                    // bar, and 49999 ms truncates to 99.
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both cues default to on when the "pito" or "voz" key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String tts_initqueue = ejercicioName;
                    ttsManager.initQueue(tts_initqueue);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from M14 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only offers leaving; the pause below stays in effect if it is
                // dismissed.
                new DialogCerrarRutina(P14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers plain text through the system chooser; the countdown is still paused on
                // return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Resuming speaks a cue and then replaces the current timer with a new one that
                // starts from timeRemaining and has the same handlers.
                if (sharedPref.getBoolean("voz", true)) {

                    String tts_initqueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_initqueue);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled, so the new timer starts from the value
                // stored by the last live tick.
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking together and both reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration is still 50, so progress stays relative to the full 50 s
                            // rather than to the resumed span: resuming at 20000 ms starts the bar
                            // at 40.
                            int i = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts_initqueue = ejercicioName;
                            ttsManager.initQueue(tts_initqueue);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String tts_initqueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_initqueue);
                }
            }
        });

        ImageView ejerc0 = findViewById(R.id.left);
        ejerc0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags make the current timer cancel itself and keep onStop from scheduling
                // a resume while the activity leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicio0Name);
                }

                // M13 is announced by the name read from z49, while the forward button and the
                // finished timer announce z43.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the timer's finishAffinity, leaves earlier activities in
                // the stack.
                finish();
            }
        });

        ImageView ejerc15 = findViewById(R.id.right);
        ejerc15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String tts_initqueue = ejercicioName;
                    ttsManager.initQueue(tts_initqueue);
                }

                // Skipping forward opens the same screen that a finished countdown opens.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new interstitial is requested as soon as one closes, so one can be ready for the next
        // exit.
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
        // Also runs on the first start, restarting the GIF loaded in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its restart logic, including the spoken resume cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for auto-resume; one the user paused
        // stays paused after the return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly; it pauses and shows the confirmation
        // dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close icon and Continue
            // button, and each of these leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity does not stop this handler, so the startActivity and ad calls
                    // below still run.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));

                    // Same rule as the banner: only a false monthly flag shows the interstitial,
                    // and the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any further tick updates from the timer that is still pending.
                    isCanceled = true;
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

    private void setUpBottomBanner() {

        // Built fresh for each banner load and tagged with DEVICE_ID.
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

        // mBottomBanner is assigned in onCreate even for subscribers, so it follows the activity
        // lifecycle whether or not an ad was loaded.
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
     * Called once from onCreate and again after each close, so there is one load request per shown
     * ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
