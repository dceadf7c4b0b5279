/*
 * Runs one timed exercise screen in a workout plan. It shows an animated GIF, a countdown of whole
 * seconds and a draining progress bar, with optional spoken cues. When time runs out it moves on
 * to P2. Pause, info, share, close and back only set isPaused; the running CountDownTimer notices
 * that flag on its next tick and cancels itself, and Continue starts a new timer from the last
 * recorded timeRemaining. onStop and onStart use resumeOnStart to pause and resume a running
 * countdown across visibility changes. Subscription flags in the preference file decide whether
 * the banner and interstitial ads are requested or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags, keyed by the SubsActivity
     * product ids.
     */
    public static final String PREF_FILE = "MyPrfDB"; //Full Subscribe
    /**
     * Passed as the test device on every ad request this screen builds.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; //id device google
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; also the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as recorded by the last tick of a running timer; Continue uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    // Get Preference Object Full Access
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; every call fetches the same named file, so reads and
        // writes from the helpers below share one store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String productIdKey, boolean isSubscribe) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(productIdKey, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself from its constructor; the timer stops on its
                // next tick because isPaused is now true.
                DialogInfoClases5Nivel1Entreno1 dialog = new DialogInfoClases5Nivel1Entreno1(M1.this);
            }
        });

        // Ejercicio Name
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name; it is read as bytes for the GIF view below and also passed to the
        // detail screen.
        ejercicioGif = ("z11.gif");
        ejercicioVideo = ("FgA3zq0ygXE");
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Animated GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before decoding; on an IOException the view
            // stays empty and the rest of the screen is still set up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Handle exception that was thrown during decoding
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView img1 = findViewById(R.id.ejer1);
        img1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout bt_info = findViewById(R.id.info);
        bt_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // String2Int
        String durationStr = "35";
        // Load shared preferences settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "35" gives duration = 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt(durationStr);

        /************** Banner and ad request google*************************/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        //PREF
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

        //Continuar
        ImageView btContinuar = (ImageView) findViewById(R.id.continuar);
        btContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick; for example, if it was paused with 20400 ms left,
                // the new timer runs about 20.4 s.
                long millisInFuture = timeRemaining;
                // The earlier timer is cancelled and a fresh one is started.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any old timer is cancelled first; without that, two timers could both write
                // timeRemaining and both reach onFinish.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the flags on every tick and cancels itself once one is
                        // set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the last ticks give 0; the bar reads as a percentage of
                            // time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech is on unless the setting has been stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensajeInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensajeInicio);
                }
            }
        });

        //Pausa
        ImageView btPausa = (ImageView) findViewById(R.id.pausa);
        btPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensajePausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensajePausa);
                }
                // Only the flag is set; the timer cancels itself on its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        //Remove
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow, the close button and Back all open the same exit dialog and
                // pause the countdown.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Next
        ImageView btSkip = (ImageView) findViewById(R.id.right);
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself so onFinish never
                // fires. P2 is started without finish(), unlike in onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SiguienteEjercicio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(SiguienteEjercicio + ejercicioNext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        //Close
        ImageView btClose = (ImageView) findViewById(R.id.buttonClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BtnShare
        ImageView btShare = (ImageView) findViewById(R.id.buttonShare);
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar)

                findViewById(R.id.progressBar);
        // The bar is turned half a turn, so its fill is drawn from the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = (TextView)

                findViewById(R.id.timer);

        ttsManager = new

                TTSManager();
        // Initialised before the first timer starts; the click handlers and onCountdownFinish all
        // queue speech through this instance.
        ttsManager.init(M1.this);

        // int arithmetic: 35 * 1000 = 35000, then widened to long; the tick interval is 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The tick body matches the Continue timer, so pause, skip and stop behave the
                // same on the first run and after a resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.

                start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial closes, another one is requested, so show() in the exit dialog
        // has a fresh ad to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so resuming after onStop takes the same path as a user
            // tap, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Acts only while the countdown is running; a countdown the user paused stays paused on
        // return, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reaches zero. It plays the whistle and speech when
     * the "pito" and "voz" settings allow, opens P2, then finishes so Back does not return to this
     * exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String Siguiente = getResources().getString(R.string.pausa);
            ttsManager.initQueue(Siguiente + ejercicioNext);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Optional - set an AdListener for any events of interest.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Resume Banner Google Ads on Resume
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is resumed and paused together with the activity, and destroyed in
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause Banner Google Ads on Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Distroi Banner Google Ads on Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at creation and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing this class builds and shows the exit dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it like the X and Continue buttons;
            // the countdown stays paused until Continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = dialog.findViewById(R.id.buttonContinuar);

            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, then C5N1E1 is opened as the next screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent);
                    //Werbung FullAd
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer that might still tick after the exit.
                    isCanceled = true;
                }
            });

            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
