/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from assets, and a
 * 40-second countdown whose seconds text and progress bar update on 100 ms ticks. Every button,
 * the back key and onStop set the shared flags isPaused and isCanceled, and each tick checks them
 * and cancels its own timer when either is set; the continue button then builds a fresh timer from
 * timeRemaining. When the countdown ends, or the next button is pressed, the screen may whistle
 * and speak the next exercise name, then starts P2. Banner and interstitial ads depend on stored
 * subscription flags, and the exit dialog leaves to C5N2E1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, after the click listeners are set; those listeners use it
     * only when clicked, which happens after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sizes the first timer and is also the divisor base that turns
     * tick values into progress.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise and by onStop. A running timer only sees it on
     * its next tick, and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves on or leaves the routine. Unlike isPaused, it also stops onStop from
     * arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time reported by a running tick, in milliseconds. It starts at 0, only ticks
     * change it, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a timer that was still running, so onStart knows to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Preferences file holding the subscription flags, opened with mode 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, separate from PREF_FILE. The voz key gates every spoken cue and the
     * pito key gates the whistle; both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false for any key that has never been stored, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseName) {
        return getPreferenceObject().getBoolean(purchaseName, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseName, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(purchaseName, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(M1.this);
            }

        });

        // The next exercise name is used only in the spoken cue played before P2 opens.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before it reaches the view. If the asset cannot
        // be read, nothing is set on the view and the screen goes on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below place them into the intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageview = findViewById(R.id.ejer1);
        imageview.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mButtonInfoTutorial = findViewById(R.id.info);
        mButtonInfoTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the detail screen opens keeps the countdown from running while
                // the tutorial is shown.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, giving a first countdown of 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other flags hold.
        // An ad is requested only when the monthly flag is false.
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

        ImageView mButtonContinuar = findViewById(R.id.continuar);
        mButtonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new timer is built from timeRemaining because the cancelled one is not
                // restarted. Any old timer is cancelled first, so two timers never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For 40 s the divisor is 400. So 40000 ms gives 100, 20000 ms gives
                            // 50, and anything under 400 ms gives 0; the bar tracks the remaining
                            // share.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or exit cancels this timer, leaving
                            // timeRemaining at the last value recorded while it ran.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken resume cue is queued only when the voz preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter1);
                }
            }
        });


        ImageView mButtonPausa = findViewById(R.id.pausa);
        mButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag changes here. The timer stops itself on its next tick, so
                // timeRemaining keeps the value from the last running tick.
                isPaused = true;
            }

        });


        ImageView mButtonreturn = findViewById(R.id.left);
        mButtonreturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog is shown and the countdown paused. If the user closes the
                // dialog, the timer stays paused until continue is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView mButtonSiguiente = findViewById(R.id.right);
        mButtonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so the running timer cancels itself and onStop does not
                // schedule a resume. This activity is not finished here, unlike in
                // onCountdownFinish, so it stays on the back stack.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next = getResources().getString(R.string.pausa);
                    String sn_siguiente = ejercicioNext;
                    ttsManager.initQueue(sn_next + sn_siguiente);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
            }
        });


        ImageView mButtonCerrar = findViewById(R.id.buttonClose);
        mButtonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mButtonShare = findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the exercise, then offers the system chooser to send a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the direction in which the bar fills and drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        // The product is computed in int and then widened to long: 40 * 1000 = 40000.
        long timerDuration = duration * 1000; // Duration in milliseconds

        // This timer uses the same tick logic as the continue button's timer; any change to one
        // should be made to the other.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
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
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load is started here so an ad can be ready before the user exits.
        requestNewInterstitial();
    }

    /**
     * The animation restarts here. A timer paused by onStop resumes; one the user paused stays
     * paused.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is paused and marked for resume. A pause or exit the
        // user chose is left alone, so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the flag to be seen on a
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // The back key opens the exit dialog instead of leaving at once, and pauses the countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Both timers call this from onFinish. It clears the bar, plays the optional whistle and
     * spoken cue, and then moves on to P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_back = getResources().getString(R.string.pausa);
            String sn_next = ejercicioNext;
            ttsManager.initQueue(sn_back + sn_next);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen, so going back from P2 does not return to a completed
        // countdown.
        finish();
    }

    /**
     * Building the object creates and shows the dialog, so callers only construct it and keep no
     * reference. The dialog either closes itself or leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // ColorDrawable(0) is fully transparent, so only the inflated layout's content is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. C5N2E1 is then started in their place.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E1.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Marking the screen canceled keeps onStop from scheduling a resume as the
                    // activity goes away.
                    isCanceled = true;
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events cause no change on this
        // screen.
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
        // The banner's lifecycle follows the activity's, including when the banner is hidden for
        // subscribers.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    private void requestNewInterstitial() {

        // Built like the banner request, with DEVICE_ID registered as a test device; this is
        // called once at startup and after each closed interstitial.
        AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }
}
