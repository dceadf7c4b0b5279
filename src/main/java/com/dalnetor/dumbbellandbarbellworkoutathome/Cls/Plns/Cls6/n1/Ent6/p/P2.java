/*
 * Runs one timed exercise step of a workout sequence. It shows an animated GIF from assets and
 * counts down 45 seconds with a text label and a progress bar. When the time runs out it plays a
 * whistle and speaks the exercise name, each only if its default-preferences flag allows, then
 * opens M2 and closes the task. The pause, continue, left and right buttons and the lifecycle
 * methods share isPaused, isCanceled and timeRemaining: a running timer cancels itself on its next
 * tick once either flag is set, and continue builds a fresh timer from timeRemaining. Ads load
 * unless a subscription flag is stored in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo are passed to DetailActCls by
     * the info panel; ejercicio0Name is spoken only when the left button moves back to M1.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * isPaused is set by every handler that interrupts the step; isCanceled is set only by the
     * left and right buttons and the exit dialog's leave button. Both are cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Holds the last millisUntilFinished a running tick recorded, and the continue button restarts
     * the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart can resume it once and then clear
     * the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An absent key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only isPaused is set before the info dialog is built, so the countdown stops on
                // its next tick and stays stopped until continue is pressed.
                final DialogInfoClases6Nivel1Entreno6 dialog6 = new DialogInfoClases6Nivel1Entreno6(P2 .this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // This local shadows the field; the next line copies it into the field so that onStart,
        // onStop and onBackPressed can reach the same view.
        GifImageView gifImageView = findViewById(R.id.gifImageView);
        this.gifImageView = gifImageView;
        byte[] gifByteArray;
        try {
            // The whole asset is read into memory at once. On IOException the view gets no bytes
            // and no animation, but the countdown below still starts.
            gifByteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // These final copies are what the anonymous click listener captures for the detail
        // screen's extras.
        final String titulo2 = ejercicioName;
        final String d = ejercicioDesc;
        final String v = ejercicioGif;
        final String vv = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent b = new Intent(P2.this, DetailActCls.class);
                b.putExtra("titulo", titulo2);
                b.putExtra("desc", d);
                b.putExtra("gif", v);
                b.putExtra("video", vv);
                P2.this.startActivity(b);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only
        // repeat that. A stored biyearly or yearly flag without the monthly one therefore still
        // loads the banner.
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
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; it sets both the timer span and the divisor used for progress.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The total is 45 × 1000 = 45000 ms, and a tick comes every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // The non-short-circuit & still gives the right result for booleans. Cancelling
                // from inside a tick is how pause, left and right stop this timer while
                // timeRemaining keeps the last value.
                if (!isPaused & !isCanceled) {
                    // Seconds are truncated, so 44999 ms shows "44" and the last second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // The divisor is duration × 10 = 450, so 45000 ms gives 100, 22500 gives 50
                    // and 0 gives 0. The 180° rotation set above makes the bar drain from the
                    // other side.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                progressBar.setProgress(0);
                Intent b = new Intent(P2.this, M2.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M2 cannot return to this step.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialog0 = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                P2.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // dur is read before cancelling. Progress still divides by the full duration, so
                // with 20000 ms left the bar resumes at 20000 / 450 = 44, not 100.
                long dur = timeRemaining;
                // The flags were just cleared, so the old timer would otherwise keep ticking
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dur, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused & !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's, this finish path checks "voz" before announcing
                        // ejercicioName and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }
                        progressBar.setProgress(0);
                        Intent b = new Intent(P2.this, M2.class);
                        startActivity(b);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick, within 100 ms, sees isPaused and
                // cancels it, which leaves timeRemaining at that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick. Unlike a timeout,
                // finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                Intent b = new Intent(P2.this, M1.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M2 at once, announcing the same name a finished timer would. Only
                // this activity is closed, as with the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                Intent b = new Intent(P2.this, M2.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // This interstitial is shown only from the exit dialog's leave button. The onAdClosed
        // listener loads a new ad after each one closes.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch the animation has already started in onCreate, and the call repeats it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so the voice announcement and the rebuild of
            // the timer from timeRemaining happen just as on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, so a step the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step; it pauses and asks through the exit dialog instead.
        final DialogCerrarRutina dialog0 = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog. The close and continue buttons only
     * dismiss it without resuming, so the step stays paused until continue is pressed on the main
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss the dialog, with the
            // same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task and starts the workout overview. The interstitial is shown
                    // only when the monthly flag is false, because the nested branches do nothing.
                    // isCanceled then stops any pending tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
     * Each call builds a new request and loads it into the same interstitial. onCreate calls it
     * once, and onAdClosed calls it after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Load an ad into the AdMob banner view.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The listener's callbacks are empty, so a load or close changes nothing in this activity.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, as the AdView API expects for each
            // lifecycle change.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here pairs with the resume in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed. The null check covers the case
            // where the view was not found.
            mBottomBanner.destroy();
        }
    }

}
