/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF read from assets,
 * counts down 35 seconds with a seconds readout and a progress bar, and then moves on to P8.
 * Buttons pause or resume the countdown, jump back to P7 or forward to P8, open details or info,
 * share, or ask to quit through DialogCerrarRutina. Handlers never stop the timer directly. They
 * set the shared flags isPaused and isCanceled, and the running CountDownTimer cancels itself on
 * its next tick when either is set, while onStop and onStart use resumeOnStart to suspend and
 * restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate. The name is the title and is spoken when going back to P7,
     * and ejercicioNext is spoken whenever the screen moves on to P8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Countdown length in seconds. It sets the timer's start in milliseconds and also scales the
     * progress bar value in each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (pause, info, details, share, close, back). isCanceled is set only
     * when leaving the screen, so resuming clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled. The continue
     * button restarts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Private file holding the subscription flags. It is separate from the default preferences in
     * sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is looked up again on each call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved flag is treated as
     * not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * The views, ads and listeners are set up first. The timer is started near the end because its
     * ticks use progressBar and textView, which are only assigned just before it.
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnI = (ImageView) findViewById(R.id.buttonInfoClases);

        // The countdown is paused before the info dialog opens, and closing the dialog does not
        // resume it; the user must press continue.
        btnI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageview1 = (ImageView) findViewById(R.id.image);
        imageview1.setImageResource(R.drawable.clases_06);

        TextView atxtTitle = (TextView) findViewById(R.id.titulo);
        atxtTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array for the view. If the asset cannot be opened, the
        // exception is ignored, and the countdown still runs with an empty image.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the details listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ej_seven = (ImageView) findViewById(R.id.ejer7);
        ej_seven.setImageResource(R.drawable.ic_tool_8);

        LinearLayout instruc = (LinearLayout) findViewById(R.id.info);

        // Pausing first keeps the countdown from running out and jumping to P8 while the details
        // screen is in front.
        instruc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle), and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false, the banner is loaded whatever the
        // biyearly and yearly flags hold.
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

        ImageView ib_continuar = (ImageView) findViewById(R.id.continuar);
        ib_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time stored by a tick, so a pause loses at most
                // one 100 ms tick. The old timer is cancelled here first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer, so progress and text continue from
                // where they stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full duration on a 0–100 scale.
                            // With duration 35, 35000 ms gives 35000 / 350 = 100, and 17500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here. This is why the pause
                            // handler only needs to set the flag and why a pause can lag by up to
                            // one tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only when the "voz" setting is on, which is true by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
            }
        });

        ImageView ib_pausa = (ImageView) findViewById(R.id.pausa);
        // Only the GIF and the flag are changed here. The timer stops on its next tick, leaving
        // timeRemaining at its last value for continue.
        ib_pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
                isPaused = true;
            }
        });

        // Goes back to P7 with no transition animation. Both flags are set so the old timer
        // cancels itself instead of reaching onFinish and opening P8 as well. It speaks the pause
        // text followed by this exercise's name.
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.pausa);
                    String bName = ejercicioName;
                    ttsManager.initQueue(speechText + bName);
                }

                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Goes straight to P8, the same target onCountdownFinish uses, and speaks the next
        // exercise's name. Both flags stop the old timer so it cannot fire onFinish afterwards.
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.pausa);
                    String bName = ejercicioNext;
                    ttsManager.initQueue(speechText + bName);
                }

                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the quit confirmation and pauses the GIF and countdown while it is shown.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text link to the app's store page through the system
        // chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it empties from the other end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, after the listeners above. This is safe only because clicks cannot arrive
        // before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The readout truncates to whole seconds, so 34999 ms shows 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is only shown from the quit dialog. After each close a new ad is
        // requested, so one can be ready for the next show.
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

    @Override
    protected void onStart() {
        super.onStart();
        // performClick reuses the continue handler. It rebuilds the timer from timeRemaining and
        // speaks the resume cue if "voz" is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted. A countdown the user paused stays
        // paused after returning, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It opens the same quit confirmation as the close
        // button and pauses.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is current. It empties the bar, plays the whistle if
     * "pito" is on, speaks the next exercise if "voz" is on, then opens P8 without animation and
     * finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speechText = getResources().getString(R.string.pausa);
            String bName = ejercicioNext;
            ttsManager.initQueue(speechText + bName);
        }

        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device for this request. The listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle so the banner pauses while hidden, resumes when shown
        // again and is released with the activity.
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

    private void requestNewInterstitial() {

        // Called once from onCreate and again after each time the ad is closed.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)       // This will request test ads on the device with this hashed id.
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog and the object itself is not kept. Back, tapping
     * outside, the close icon and continue only dismiss it, so the countdown stays paused until
     * the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class overview. The interstitial is shown only when the monthly
                    // flag is false, matching the banner rule in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick so it does not move on to P8 after
                    // leaving for the class overview. The dialog is then dismissed and this
                    // activity finished.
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
}
