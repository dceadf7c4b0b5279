/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * the app assets, counts down 40 seconds on a text label and a progress bar, and on finish
 * whistles and speaks the exercise name before opening M2 and closing the task stack below it. The
 * pause, continue, close and back actions all share the isPaused, isCanceled and timeRemaining
 * fields. The running timer stops itself on its next tick once either flag is set, and Continue
 * builds a fresh timer from the last remaining time. Previous and next jump straight to M1 or M2.
 * Banner and interstitial ads load only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans; it is separate
     * from the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //ID AdMobTest
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    /**
     * Length of this step in seconds; it sets the timer length and the divisor used to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    //AdMob Life Cycle
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back and onStop; the timer callbacks check it on each tick
     * and cancel themselves while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this step (previous, next, or the exit button in the close dialog), so
     * a timer still ticking stops instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * The values for this step are filled in onCreate and reused by the timer, the detail screen
     * and the speech calls.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored subscription state is treated as
     * unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(final String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(final String KEY, final boolean VALUE) {
        getPreferenceEditObject().putBoolean(KEY, VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info Clases Entreno
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF, then builds the class info dialog with this activity as
        // its context; the dialog reference is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialog = new DialogInfoClases6Nivel3Entreno19(P2.this);
            }
        });

        // ejercicio0Name is the name spoken when moving back to M1, while ejercicioName is spoken
        // when moving on to M2 or when this step ends.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array because GifImageView takes its frames as
        // bytes rather than as a stream.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView muscles2 = findViewById(R.id.ejer2);
        muscles2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red colour resource.
        muscles2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies of the exercise fields, passed to the detail screen as the extras "titulo",
        // "desc", "gif" and "video".
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String video1 = ejercicioVideo;
        final String gif1 = ejercicioGif;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mDetailAct = new Intent(P2.this, DetailActCls.class);
                mDetailAct.putExtra("titulo",title1);
                mDetailAct.putExtra("desc",desc1);
                mDetailAct.putExtra("gif",gif1);
                mDetailAct.putExtra("video",video1);
                startActivity(mDetailAct);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks set the
        // same GONE state. Only when that flag is false is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // Init Textview
        final TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both
        // default to true, so sound and speech are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step length is 40 seconds, which gives millisInFuture = 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end, so the bar drains
        // toward the other side as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // The timer asks for a tick every 100 ms, so the label and bar refresh several times per
        // displayed second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // This check is how pausing works: instead of being stopped from outside, the
                // timer cancels itself on its first tick after isPaused or isCanceled becomes
                // true. timeRemaining then keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so progress is the percentage of the 40 seconds that
                    // remains. For example, 20000 ms left gives 20000 / 400 = 50, and 39950 ms
                    // gives 99. The label shows 39950 / 1000 = 39 because integer division
                    // truncates.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {

                    // stop counting
                    cancel();

                }

            }

            @Override
            public void onFinish() {

                // The whistle and speech are started before the next screen opens, so the
                // announcement of the name plays during the switch to M2.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // finished steps do not pile up on the back stack. Previous and next use finish()
                // only.
                finishAffinity();

            }

        }.start();

        // Button Toolbar izquierda
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown and GIF while the close dialog is open. Both of the
                // dialog's dismiss buttons leave it paused, so the user resumes with the central
                // button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Toolbar derecha
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND with text/plain shares the store link through a system chooser,
                // while the countdown stays paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Button central
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes the countdown: it clears both flags, restarts the GIF and builds a new timer for
        // timeRemaining ms, because a cancelled timer cannot continue from where it stopped.
        // onStart also triggers this handler through performClick.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the step was paused at 12300 ms left, the new timer runs for 12300 ms. The
                // progress formula still divides by the full 400, so the bar resumes at 30 instead
                // of starting over at 100.
                long millisInFuture = timeRemaining;

                // Any earlier timer is cancelled first, so that two timers never tick and write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else {

                            // stop counting
                            cancel();

                        }

                    }

                    @Override
                    public void onFinish() {
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        // Boton Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer sees it on its next tick and cancels
        // itself, keeping timeRemaining for Continue.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton Izquierda Anterior
        ImageView buttonPrevious = findViewById(R.id.left);
        // Both flags are set so the old timer stops at its next tick even though the activity is
        // finishing. finish() closes only this screen before M1 opens.
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Derecha Siguiente
        ImageView buttonNext = findViewById(R.id.right);
        // Skips the rest of the countdown and goes to M2 without the whistle. The exercise name is
        // still spoken when voice is enabled.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Inter Ad Configuration
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing an interstitial loads the next one at once, so a later show() from the close
        // dialog has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, made here so an ad can be ready before the user opens the close
        // dialog.
        requestNewInterstitial();

    }

    /**
     * The GIF restarts on every return to the screen, even when the countdown is paused. The timer
     * resumes only if onStop interrupted it while it was running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When a countdown is running as the screen stops, it is marked for resume, paused and
     * cancelled, so onStart can restart it from timeRemaining. A countdown that was already paused
     * or cancelled is left as it is.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Do NOT DELETE Dialog Class
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself; callers create the object only for
         * that effect.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused just like the X and continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the shape in the custom layout show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exiting closes this activity and the ones below it in the task, then opens the class
            // screen. An interstitial is shown only when the monthly subscription flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    //Intent Anterior/Principal
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        // AD Intersticial
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any timer still ticking stops at its
                    // next tick.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    // New AdMob Interstitial
    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device on the request builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads one banner request and attaches a listener whose callbacks do nothing.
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
            }
        });
    }

    /**
     * Resume, pause and destroy are passed to the banner so it follows the activity's lifecycle;
     * the null checks guard calls made before the view is found.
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

    /**
     * Back opens the close dialog and pauses the countdown instead of leaving the screen, so
     * exiting always goes through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}
