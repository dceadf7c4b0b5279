/*
 * Runs one timed exercise screen. It shows the exercise name, a looping GIF read from assets, and
 * a 35-second countdown that drives a rotated progress bar and a seconds label. The pause, info,
 * share and close actions set isPaused, which makes the running CountDownTimer cancel itself on
 * its next tick, while timeRemaining keeps the last ticked value for the continue button to build
 * a new timer from. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * default preferences. Subscription flags kept in a private preference file decide whether the
 * banner and interstitial ads are loaded or shown.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is kept apart from
     * the default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Checked on every timer tick. Once true, the active timer cancels itself on the next tick, so
     * a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set by the left arrow and by the exit button in the close dialog; like isPaused, it stops
     * the timer on its next tick. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button uses it
     * as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds. It is set once in onCreate, and both timers use it as the
     * fixed scale for the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is the private mode, so only this app reads the flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent flag reads as false, so a device with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name is also appended to the spoken text when the left arrow is pressed.
        ejercicioName = getResources().getString(R.string.man_m7_20);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_20);
        
        // Asset file name opened below; the same value is passed to DetailActCls as the "gif"
        // extra.
        ejercicioGif = "man_m7_20.gif";

        ejercicioVideo = "lFpFnrBpZWw";

        // The listeners below read these final copies of the four strings.
        final String titulo = ejercicioName;

        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);

        gifImageView = findViewById (R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught and the screen stays up
        // without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout mInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the details sets isPaused, so the timer cancels itself and stays stopped after
        // the user comes back, until continue is pressed.
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent mIntent = new Intent(MainActivity24.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);

            }
        });

        ((ImageView) findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds. For example, the first timer then runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(("35"));
        ImageView mInfoClases =  findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The DialogInfoSuperSet constructor is called only for its effect; the object
                // itself is not kept.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity24.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true the banner stays hidden whatever
        // the other two flags hold; when it is false the banner ad is requested.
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

        ImageView mContinuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer. Any old instance is cancelled first, and a fresh one
        // starts from timeRemaining, because a cancelled CountDownTimer is not resumed here.
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field; the progress formula below still reaches the
                // 35-second field through MainActivity24.this.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The base for the scale is the full exercise length, not the
                            // remaining time, so the bar continues from where it stopped. For
                            // example, 14000 ms left gives 14000 / 350 = 40.
                            int progress = (int) (millisUntilFinished / (MainActivity24.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }


                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this listener only runs after
                    // onCreate has returned, so it is already set by then.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView mPausa =  findViewById(R.id.pausa);
        // Only raises the flag. The timer stops on its next tick, and timeRemaining keeps the last
        // value for continue.
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });


        ImageView mLeft =  findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the current timer cancels itself, because this
                // activity is finished right after.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak += ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent mIntent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(mIntent);
                // A zero transition makes the switch to Pause_24 happen without an animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mRight =  findViewById(R.id.right);
        // This screen has no forward arrow, so it is hidden.
        mRight.setVisibility(View.GONE);

        ImageView mButtonDialog =  findViewById(R.id.buttonClose);
        mButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog; pausing here keeps the timer
                // stopped while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

       ImageView buttonShare =  findViewById(R.id.buttonShare);
       buttonShare.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();
               isPaused = true;

               Intent sendIntent = new Intent();
               sendIntent.setAction(Intent.ACTION_SEND);
               // Plain-text message shared through the system chooser.
               String sendMessageText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
               sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessageText);
               sendIntent.setType("text/plain");

               String dialogTitle = "Share with";

               startActivity(Intent.createChooser(sendIntent, dialogTitle));
           }
       });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s × 1000 = 35000 ms, ticking every 100 ms.
        long duration = this.duration*1000;
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {


                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50, and the value falls toward 0 as the exercise runs.
                    int progress = (int) (millisUntilFinished / (MainActivity24.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }


            }

            // Called when the time runs out, but not after cancel(), so paused or cancelled timers
            // never reach it.
            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one is closed, so the next exit from the close
        // dialog has an ad ready to show.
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
        // Restarts the GIF each time the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving the screen, and it pauses the
        // timer while the dialog is up.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 and the label to the end text explicitly, because the last tick may
        // have left a small value showing.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle first, then the spoken end cue, each gated by its own preference, both
            // defaulting to on.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(textToSpeak);
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial instance.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false. It uses the same test-device
     * request as the interstitial.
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is set even when the banner is hidden. The
        // null check only guards against an unset view.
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
        // Stops the ticks so that callbacks do not update views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirm-exit dialog. The constructor builds it, wires its three buttons and shows it;
     * callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog  dialog = new Dialog (context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss. Neither clears isPaused, so the
            // timer stays stopped until the screen's continue button is pressed.
            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent  mIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    startActivity(mIntent);

                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown; when it is true, nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting this flag stops any timer still ticking before the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

}
