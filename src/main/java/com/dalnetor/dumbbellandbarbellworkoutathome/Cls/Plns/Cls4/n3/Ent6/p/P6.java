/*
 * Shows a 40-second get-ready countdown before an exercise. It displays the exercise title and an
 * animated GIF read from the app assets, and a timer that updates a label and a flipped progress
 * bar. When the timer ends it can play a whistle and speak the exercise name, then opens M6. The
 * two flags isPaused and isCanceled are shared by the buttons, the lifecycle methods and each
 * timer. Each tick cancels its own timer once either flag is set, and timeRemaining lets the
 * continue button build a new timer from where the last one stopped. Ads show only when the
 * monthly subscription flag stored in preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. The app settings
     * read through sharedPref live in a different file.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * A new editor is made on each call, so each save stands alone.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String fileName) {
        return getPreferenceObject().getBoolean(fileName, false);
    }
    /**
     * commit writes to disk at once on the calling thread, and its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String fileName, boolean value) {
        getPreferenceEditObject().putBoolean(fileName, value).commit();
    }

    /**
     * The exercise texts and asset names are set once in onCreate. Later listeners and timer
     * callbacks read them from here.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause-like action. The running timer sees it on its next tick and cancels
     * itself, so a pause can land up to one tick late.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. With isPaused it stops the timer, and it also keeps
     * onStop from marking the timer for resume.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds from the last tick that ran unpaused. The continue button uses it
     * as the length of its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running timer and the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Test-device id added to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Lays out the screen, wires every button and starts the first timer at once. It also prepares
     * the interstitial so it can be shown when the user exits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before building the info dialog, so the
                // countdown does not run while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 dialogoInfoClases2Nivel3Entreno6 = new DialogInfoClases4Nivel3Entreno6(P6.this);
            }
        });

        // ejercicio0Name is spoken when going back, and ejercicioName is spoken when going forward
        // or when the timer ends.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView. If the asset cannot be opened,
        // the exception is swallowed, the view shows no animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageGif = (ImageView) findViewById(R.id.image);
        imageGif.setImageResource(R.drawable.clases_04);
        // Final local copies are needed so the anonymous listener can capture these values.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent nextPage= new Intent(P6.this, DetailActCls.class);
                nextPage.putExtra("titulo", titulo_);
                nextPage.putExtra("desc", desc);
                nextPage.putExtra("gif", gif);
                nextPage.putExtra("video", video);
                startActivity(nextPage);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // checks hide it again. When it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) settings. Both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets duration to 40 seconds. It is used for the timer length and for the progress
        // divisor.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the other end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);
        // 40 × 1000 = 40000 ms, with 100 passed as the tick interval.
        countDownTimer = new CountDownTimer((duration * 1000),100) {
            public void onTick(long millissUntilFinished) {
                // A paused or canceled screen stops this timer here instead of at the button that
                // set the flag.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millissUntilFinished / 1000);
                    // The divisor is 40 × 10 = 400. So 40000 ms gives 100, 20000 ms gives 50 and 0
                    // ms gives 0, which makes progress a percentage of the full 40 s.
                    int progress = (int) (millissUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so the continue button can restart from this point. For example, a
                    // pause at 23400 ms restarts a 23400 ms timer.
                    timeRemaining = millissUntilFinished;
                }
            }
            // The whistle and voice each follow their own setting. The progress bar is then set to
            // empty before the screen moves on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent (P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M6 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds and shows the exit dialog, then pauses both the GIF and the timer while
                // it is open.
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue prompt when voice is on, then clears both flags so the new
                // timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The old timer is cancelled first, so a second tap does not leave two timers
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only timeRemaining ms but still divides by duration × 10.
                // Progress therefore carries on from its old value, for example 50 at 20000 ms,
                // and does not restart at 100.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millissUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millissUntilFinished / 1000);
                            int progress = (int) (millissUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millissUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previus = (ImageView) findViewById(R.id.left);
        previus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops. Because isPaused is also set, onStop will
                // not mark the timer for resume as this activity finishes. Only this activity is
                // finished, which differs from the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent (P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView follow = (ImageView) findViewById(R.id.right);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same next screen the timer would
                // open, speaking the exercise name as the timer does when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent (P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare an InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        // Set an AdListener on the InterstitialAd to request a new ad when the ad is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is loaded after each close, so a later show call has one ready.
                requestNewInterstitial();
            }
        });
        // This is the first load. It starts at creation, so the exit button can show the ad.
        requestNewInterstitial();
    }

    /**
     * The constructor builds and shows the exit dialog, and no reference to it is kept. Callers
     * pause the timer themselves. Closing or choosing continue only dismisses the dialog, so the
     * timer stays paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses the dialog without resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Clears this task's stack, then opens C4N3E6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E6.class));
                    // The interstitial is shown only when the monthly flag is false. When the flag
                    // is true the nested reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen canceled so the onStop that follows leaving does not set
                    // resumeOnStart.
                    isCanceled = true;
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
     * Restarts the GIF on every return to view. It resumes the countdown only when onStop had
     * interrupted a running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continue rebuilds the timer from timeRemaining and speaks the
            // continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer that was running when the screen left view is stopped and marked for resume. A timer
     * the user had already paused stays paused when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, so it does not keep running while the screen is not
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back shows the exit dialog and pauses the timer instead of closing
     * the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Loads the bottom banner. The attached listener has empty callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // For test devices
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Passes the activity's resume to the banner. The null check guards the case where the layout
     * has no banner view.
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

    /**
     * Releases the banner's resources together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request that includes the test-device id, and loads it into the same
     * InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // For test devices
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
