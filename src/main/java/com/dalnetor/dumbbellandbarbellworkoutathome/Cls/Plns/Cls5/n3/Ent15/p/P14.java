/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF read
 * from assets, then counts down 40 seconds on a text label and a progress bar. When the countdown
 * ends it may whistle and speak, then opens M14. The pause, continue, previous, next, info, share
 * and close handlers steer the countdown only through the shared isPaused, isCanceled and
 * timeRemaining fields, which every tick reads. onStop and onStart stop a running countdown and
 * later rebuild it from timeRemaining. Subscription flags in a private preferences file decide
 * whether the bottom banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Timer digits label, written on every tick that is neither paused nor cancelled.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. It sets the first timer's span and is also the divisor base for the
     * progress value in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Name of the app-private preferences file holding the subscription booleans. This is separate
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns the stored flag for a subscription key, or false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk before the
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    /**
     * ejercicio0Name is spoken when going back to M13; the other four describe the current
     * exercise and are passed to DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * isPaused stops ticks without leaving the step; isCanceled marks that the step is being left.
     * Either flag makes the next tick cancel its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick. Continue restarts from this value, so it must
     * only be updated while the timer is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the step. Only the continue button, or onStart after a
        // stop, restarts the timer.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z83);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored: the screen stays without animation and the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the fourteenth position indicator red, marking this step in the sequence.
        ImageView img14 = (ImageView) findViewById(R.id.ejer14);
        img14.setImageResource(R.drawable.ic_ejercicios);
        img14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img5 = (ImageView) findViewById(R.id.image);
        img5.setImageResource(R.drawable.clases_05);

        // These final copies let the click listener below capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(P14.this, DetailActCls.class);
                detailActivity.putExtra("titulo", title);
                detailActivity.putExtra("desc", description);
                detailActivity.putExtra("gif", gifName);
                detailActivity.putExtra("video", videoId);

                startActivity(detailActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly key is true, the banner is hidden and never loaded. Otherwise
        // setUpBottomBanner requests an ad.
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

        TextView labelPausa = (TextView) findViewById(R.id.textPausa);
        labelPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) settings; both count as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        // 40 s gives 40000 ms. With the 100 ms interval there are about 400 ticks.
        final long millisInFuture = (long) duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause, previous, next and exit stop it by setting these flags, and the next tick
                // (within 100 ms) cancels it. A cancelled timer never reaches onFinish.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10, which is 400. For example, 40000 ms left gives
                    // 100 and 20000 ms gives 50, so the bar falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else cancel ();
            }

            // Runs only when the full span elapses without a cancelling tick.
            public void onFinish() {
                if ( sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle( getApplicationContext() );
                }
                if ( sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P14.this.ejercicioName;

                    ttsManager.initQueue(ejercicioName);

                }
                progressBar.setProgress(0);

                // Reaching the end moves forward to M14, the same destination as the next button.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back does not return into the finished routine.
                finishAffinity();
            }

        }.start();

        // The close button builds and shows the confirmation dialog at once, then pauses the step.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogBox = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Resumes the step: it clears both flags and builds a fresh timer from timeRemaining,
        // because a cancelled timer is not restarted.
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // After a pause at 23450 ms, the new timer runs for 23450 ms, so its bar starts at
                // 58 (23450/400).
                final long millisInFuture = timeRemaining;
                // Cancelling first prevents a second, parallel timer when continue is pressed
                // while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else cancel ();
                    }

                    // Like the first timer's, this onFinish checks the "pito" and "voz" settings.
                    public void onFinish() {

                        String ejercicioName = P14.this.ejercicioName;

                        if ( sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle( getApplicationContext() );
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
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

        // Pausing only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value for continue.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);

                }
            }
        });

        // Setting isCanceled before leaving makes the pending tick cancel the timer, so its
        // onFinish cannot open M14 after this screen has gone.
        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, the label used when going back to M13.
                    String ejercicioName = P14.this.ejercicio0Name;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // Skips ahead to M14 with the same flag handling as previous, and announces this step's
        // exercise name.
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P14.this.ejercicioName;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad after each close, so the interstitial stays ready for the
        // next exit through the dialog.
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

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        // Clicking continue rebuilds the timer from timeRemaining and, when voice is on, also
        // speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume. A step the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves the step directly; it opens the same confirmation dialog as the close
     * button and pauses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogBox = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog shown by its constructor. The close icon and the continue button only
     * dismiss it, and the step stays paused until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can also be dismissed by back or an outside touch; that path
            // leaves the step paused as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit goes to C5N3E15, shows the interstitial when the monthly subscription flag is
            // false, then marks the step cancelled and closes it.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(), C5N3E15.class);
                    startActivity(i);

                    // Only the else branch has an effect; when the monthly flag is true, no ad is
                    // shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancelling before finish() makes the timer's next tick stop it, so the
                    // countdown cannot later open M14.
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


    /**
     * Builds a request that registers DEVICE_ID as a test device and starts loading the
     * interstitial asynchronously. It is called on create and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Requests a banner ad, with DEVICE_ID as a test device, only for users without the monthly
     * flag. Both listener callbacks are empty.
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

    /**
     * Lifecycle forwarding to the banner. The null checks cover the view not being found.
     */
    @Override
    public void onResume() {

        super.onResume();

        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner here follows the activity pause; the countdown itself is stopped in
     * onStop, not here.
     */
    @Override
    public void onPause() {

        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Destroying the banner releases its resources when the activity goes away.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
