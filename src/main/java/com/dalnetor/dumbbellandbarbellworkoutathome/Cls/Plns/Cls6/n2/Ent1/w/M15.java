/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF from assets, counts down
 * forty seconds on a text view and a progress bar, and can speak cues through TTSManager and play
 * a whistle at the end. Every pausing control sets isPaused and often isCanceled. The running
 * CountDownTimer reads these flags on each tick and cancels itself, and timeRemaining keeps the
 * last reported time so the continue button can start a fresh timer from that point. A private
 * preference file holds subscription flags that decide whether the banner and interstitial ads are
 * loaded and shown. The default preferences hold the "voz" and "pito" toggles that gate speech and
 * whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Shows whole seconds left, from each tick and onCountdownFinish.
     */
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds. It sets the first timer's total and is the divisor in the
     * progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, back, close, info and share actions and cleared only by the continue
     * button. Any running timer stops at its next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set by back and by leaving through the exit dialog. Like isPaused, it makes a running timer
     * cancel itself, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value,
     * so progress survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Separate from the default shared preferences used for "voz" and "pito". Only subscription
     * flags are read and written here.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, and the application context is used so the file does not depend on
     * this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously. Its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the class info dialog pauses the countdown through isPaused. The timer only
        // resumes when continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1((M15.this));
            }
        });

        // These four values feed the title and, through the final copies below, the detail screen.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the exercise is shown without animation
        }
        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the exercise data under the keys "titulo", "desc", "gif"
        // and "video", and pauses the countdown first.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 40 here.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad is
        // requested. The biyearly and yearly checks sit inside that branch and only hide it again.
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



        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so two timers never tick into the same
                // views. The new one runs for timeRemaining with 100 ms ticks and uses the same
                // tick logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                // Speech defaults to on when the "voz" key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String serious = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(serious);
                }



            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks a cue. The timer stops itself on its next tick,
        // and timeRemaining keeps the value from the tick before.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String serious = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(serious);
                }

                isPaused = true;

            }
        });

        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String serious = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(serious + nombre);
                }
                // Returns to P15 with no transition animation and finishes this screen.
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        // Hidden, so this screen offers no forward step.
        buttonNext.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds and shows the exit dialog at once, then pauses the countdown.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, pausing the countdown
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        this.progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains in the mirrored direction as progress falls.
        this.progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);
        // Created before the first timer starts. Click listeners and timer callbacks that use it
        // run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // Cast to long before multiplying: 40 becomes 40000 ms.
        long millisInTotal = (long) duration * 1000;

        countDownTimer = new CountDownTimer(millisInTotal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percent of the full duration still left. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here, so pausing needs no direct reference to it.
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
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }

    /**
     * The GIF animates only while the activity is visible and stops in onStop.
     */
    @Override
    protected void onStart() {

        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly. It opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish. It zeroes the bar, shows the end text and stops the GIF,
     * then plays the whistle if "pito" is on and speaks the end text if "voz" is on. Both toggles
     * default to true.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String serious = getResources().getString(R.string.end);
            ttsManager.initQueue(serious);
        }


    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading results do not change this screen.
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
     * Forwards the activity lifecycle to the banner, guarded against a null view.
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
        // Cancelled here so no tick or finish callback touches views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Test device identifier shared by the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Runs once from onCreate and again after every interstitial close.
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Everything happens in the constructor, which builds and shows the dialog. Callers discard
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context clase6Nivel2Entreno1) {
            final Dialog dialog = new Dialog(clase6Nivel2Entreno1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses it. Like the close and
            // continue buttons, this leaves the countdown paused until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and starts Clase6Nivel2Entreno1. The
                    // interstitial is shown only when the monthly flag is false. isCanceled makes
                    // any timer still running stop at its next tick.
                    finishAffinity();
                    startActivity((new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class)));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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

}
