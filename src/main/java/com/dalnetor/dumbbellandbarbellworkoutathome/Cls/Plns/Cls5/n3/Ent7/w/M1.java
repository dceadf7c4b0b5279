/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets, counts down 45 seconds
 * with a number and a reversed progress bar, speaks cues, and then opens P2 for the next exercise.
 * Each button and the lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields.
 * A running CountDownTimer cancels itself on its next tick once either flag is set. The continue
 * button builds a new timer from timeRemaining. onStop pauses a running countdown and onStart
 * resumes it through resumeOnStart. Banner and interstitial ads are loaded unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Only ejer11 to ejer15 are looked up here, and onCreate hides all of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, after the listeners that call initQueue are registered;
     * those listeners run only on a click, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It also scales the progress: millisUntilFinished / (duration *
     * 10) maps 45000 ms to 100.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise. A running timer does not stop at once; its
     * next onTick sees the flag and cancels itself, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves or skips ahead, and cleared again only by the continue button.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Last millisUntilFinished seen by a tick that was not paused; the continue button restarts
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses the exercise. The GIF stops and the running timer cancels
        // on its next tick.
        ImageView btnDialInf = findViewById(R.id.buttonInfoClases);
        btnDialInf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dcv = new DialogInfoClases5Nivel3Entreno7(M1.this);
            }
        });

        // These strings are passed to DetailActCls by the Info listener, and the next exercise's
        // name is spoken when this one ends or is skipped.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // This screen shows fewer exercise icons, so the extra slots are removed from the layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first.
        try {
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF the screen just shows no animation
        }

        // The Info listener captures these locals as the values assigned above.
        final String titulo1 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video4 = ejercicioVideo;
        ImageView Ejer8 = findViewById(R.id.ejer1);
        Ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(M1.this, DetailActCls.class);
                info.putExtra("titulo", titulo1);
                info.putExtra("desc", desc2);
                info.putExtra("gif", gif3);
                info.putExtra("video", video4);
                startActivity(info);
            }
        });

        // Default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle);
        // each read in this class defaults to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner is loaded even if biyearly or yearly
        // is set.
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

        // Continue cancels any old timer and starts a fresh one from timeRemaining. Example:
        // paused with 30200 ms left, the new timer starts at 30200, shows 30 and sets progress to
        // 30200 / 450 = 67.
        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms
                            // gives 50, and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick stops this timer, and timeRemaining
                            // keeps the last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause does not cancel the timer itself; the next tick sees isPaused and does.
        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Besides opening the leave dialog, this also sets isCanceled. Choosing continue in that
        // dialog only dismisses it, so the countdown restarts only through the continue button.
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogCerrarRutina dcv = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Skipping opens P2 without a transition animation. Unlike onCountdownFinish, this
        // activity is not finished, so it stays in the back stack.
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    ttsManager.initQueue(texto + next);
                }
                Intent Inicio0 = new Intent(M1.this, P2.class);
                startActivity(Inicio0);
                overridePendingTransition(0, 0);
            }
        });

        // Close opens the same leave dialog but only pauses; isCanceled is left unchanged.
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dcv = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share pauses the exercise and opens a plain-text chooser with the store address built
        // from the app's package name.
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M1.this);
        // This value is in milliseconds: 45 * 1000 = 45000.
        int millisInFuture = duration * 1000;

        // First countdown, ticking every 100 ms; it uses the same tick and finish logic as the
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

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
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so one can be loaded before
        // the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Replaying the continue click reuses its restart path: a new timer from timeRemaining and the
     * spoken cue.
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
     * Only a running countdown is remembered for resume. One the user had paused or cancelled
     * stays stopped when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the leave dialog instead of the default back handling, since super is not called,
     * and pauses the countdown.
     */
    public void onBackPressed()  {
        DialogCerrarRutina cdd = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of either timer. It zeroes the bar, then plays the whistle and speaks
     * the pause text plus the next exercise name if those settings allow. Finally it opens P2 and
     * finishes, so back does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(texto + next);
        }
        Intent ent2 = new Intent(M1.this, P2.class);
        startActivity(ent2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a test-device request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
     * Forwards the resume to the banner; it mirrors the pause in onPause.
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
     * Releases the banner together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; it is called once in onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the leave dialog; callers do not use the object
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, just like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCer = dialog.findViewById(R.id.buttonCerrar);
            Button btnSal = dialog.findViewById(R.id.buttonSalir);
            Button btnCon = dialog.findViewById(R.id.buttonContinuar);

            btnCer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens C5N3E7 and shows the interstitial when the monthly flag is false. It
            // then cancels the countdown and finishes this activity.
            btnSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the inner class this is the outer M1 activity's application context.
                    Intent ent3 = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(ent3);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick; then the dialog is dismissed and this
                    // activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
