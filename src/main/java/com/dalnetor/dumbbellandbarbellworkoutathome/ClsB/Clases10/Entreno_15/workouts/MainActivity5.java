/*
 * Runs one timed exercise screen of a superset workout: it shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a progress bar and a seconds label,
 * then moves on to a pause screen. Pausing, resuming and leaving all work through the shared flags
 * isPaused and isCanceled, which every timer tick checks before it updates the views. Lifecycle
 * callbacks cancel a running timer on stop and restart it from timeRemaining on start. Voice
 * prompts and a whistle depend on default preferences, and ads depend on subscription flags kept
 * in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Exercise data set in onCreate; ejercicioNext is the name spoken when moving on to Pause_6.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads isPaused and isCanceled; if either is true, the timer cancels itself on its
     * next tick instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    // subsActivity
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in MyPrfDB, opened with mode 0 (MODE_PRIVATE), which is separate
        // from the default preferences that hold voz and pito.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is ignored.
        editor.putBoolean(item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        // Asset file name, read below into the GIF view and also passed to the detail screen.
        ejercicioGif = "barra_m7_4.gif";
        ejercicioVideo = "Cav2_2N9-d8";
        ejercicioNext = getResources().getString(R.string.barra_m7_19);

        ImageView imagePlan = findViewById(R.id.image);
        imagePlan.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = null;
            // The whole asset is read into memory because GifImageView takes a byte array.
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF stays blank if the asset can't be read
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown at its next tick; because onStop then sees
                // a paused timer, coming back from the detail screen does not resume it, and the
                // user must press continue.
                isPaused = true;
                Intent infoEjer = new Intent(MainActivity5.this, DetailActCls.class);
                infoEjer.putExtra("titulo", title);
                infoEjer.putExtra("desc", description);
                infoEjer.putExtra("gif", gifName);
                infoEjer.putExtra("video", videoId);
                startActivity(infoEjer);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String playingTime = "35";
        // Exercise length in seconds; 35 gives 35000 ms for the first timer and a progress divisor
        // of 350.
        duration = Integer.parseInt(playingTime);

        final ImageView btnInfoDialog = findViewById(R.id.buttonInfoClases);
        btnInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        //bannerAd------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthlyId flag is stored true; the nested checks set
        // the same GONE state, and any other case loads the banner.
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

        //---------------------------------------
        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from timeRemaining rather than from duration, so a pause at 17.5 s
                // resumes with 17500 ms left.
                long millisInFuture = timeRemaining;
                // Any earlier timer is cancelled first so two timers never tick onto the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds: 17500 ms shows 17.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the full duration rather than the resumed length, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause and navigation only flip flags; the running timer ends itself
                            // here on the first tick after that.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on when the voz key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView boton_pausa = findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; the isPaused flag makes it stop at its next
                // tick, which keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Left/Right
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused makes the timer stop and keeps onStop from
                // scheduling an automatic resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String firsText = getResources().getString(R.string.pausa);
                    String exName = ejercicioName;
                    ttsManager.initQueue(firsText + exName);
                }

                // Left goes to Pause_5 and announces this exercise; right and the end of the
                // countdown go to Pause_6 and announce ejercicioNext. finish removes this screen,
                // so back from the pause screen does not return here.
                Intent rl = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(rl);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String firsText = getResources().getString(R.string.pausa);
                    String exName = ejercicioNext;
                    ttsManager.initQueue(firsText + exName);
                }
                Intent rr = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(rr);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btnCloseDialog = findViewById(R.id.buttonClose);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the dialog at once; the timer is paused behind
                // it.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView btnShareDialog = findViewById(R.id.buttonShare);
        btnShareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser, with the timer paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicio
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager only on later clicks, which happen after onCreate has
        // set it here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long interval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For 35 s the divisor is 350: 35000 ms gives 100 and 17500 ms gives 50.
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
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();

        // ADS
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialID);
        mInterstitialAd.isLoaded();

        // Listen to the AdListener so we can see when the user closes the interstitial ad.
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
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through performClick so the continue button's restart logic is reused,
            // starting from the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer the user already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the timer behind it.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch can dismiss it, and the timer stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView PopupCloseButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            PopupCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine screen.
                    Intent rbutton = new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    startActivity(rbutton);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so onStop does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when any timer reaches zero, whether it is the first timer or a resumed one.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle is on when the pito key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String firsText = getResources().getString(R.string.pausa);
            String exName = ejercicioNext;
            ttsManager.initQueue(firsText + exName);
        }

        // Same destination as the right button: the pause before the next exercise, without an
        // animation and with this screen finished.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request carries the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing have no further effect here.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity and destroyed with it.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request and loads the next interstitial; this is called once in onCreate
        // and again after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
