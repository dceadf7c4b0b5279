/*
 * Runs one timed exercise screen. onCreate loads the exercise's title, description, asset gif and
 * speech strings, wires the buttons, and starts a 40-second countdown that drives a progress bar
 * and a seconds label. Pausing works through the isPaused and isCanceled flags, which each timer
 * tick reads before cancelling itself, while timeRemaining keeps the last tick's value so the
 * continue button can build a fresh timer from it; onStop and onStart reuse that path when the app
 * goes to the background and returns. When the countdown ends, or an arrow is tapped, it
 * optionally whistles and speaks, opens P8 or P7, and finishes. Banner and interstitial ads load
 * only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused stops the countdown at its next tick and is cleared by the continue button.
     * isCanceled is set when the screen is being left and is cleared again only by continue.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the latest tick that ran while not paused. Continue restarts from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it. It is cleared
     * as soon as it is acted on.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken when moving on to P8.
     */
    String ejercicioNext;



    /*
     * _________________________________________________________ METHOD:
     * getPreferenceObject
     *
     * Add & Retrieve Preference value from SharedPreferences
     * _________________________________________________________
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so a read right after it sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z60);
        ejercicioDesc = getResources().getString(R.string.Desc_z60);
        ejercicioGif = "z60.gif";
        ejercicioVideo = "dfI5p6mjDFo";
        ejercicioNext = getResources().getString(R.string.z61);


        //Main Image
        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);

        //Title
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView=findViewById(R.id.gifImageView);

        // Reads the whole gif asset into memory for GifImageView. If the asset cannot be opened,
        // the exception is swallowed and the view stays empty while the rest of the screen works.
        try {
            byte[] bytes=IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String desc2gif = ejercicioGif;
        final String video = ejercicioVideo;


        //Info Button
        ImageView info = findViewById(R.id.ejer7);
        info.setImageResource(R.drawable.ic_tool_8);

        LinearLayout llinfo=findViewById(R.id.info);
        // Opens the detail screen and sets isPaused, so the running timer cancels itself on its
        // next tick. Because onStop then finds isPaused already true, the countdown does not
        // resume on return until continue is tapped.
        llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif",desc2gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Initiate Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion="40";
        // Duration in seconds; both the countdown length and the progress formula derive from it.
        duration=Integer.parseInt(duracion);

        //Info Button
        ImageView info1 = findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the detail button. Constructing the dialog object is the only
        // step taken, and the instance is not kept.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                DialogInfoClases13NoEquip dialog=new DialogInfoClases13NoEquip(M7.this);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden whatever
        // the inner biyearly and yearly checks return; when it is false the banner is loaded even
        // if those other flags are set.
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

        //Button Listeners
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining rather than reusing the old one. Any
        // existing timer is cancelled first so that two never tick together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the timer again if it was paused
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Use the remaining time as the initial value for the timer
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Keep track of the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling inside the tick is how a pause or exit takes effect, so
                            // it lands within one 100 ms interval.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so speech plays unless the user has turned
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    // play text-to-speech

                    String m_strSDcard = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(m_strSDcard);
                }
            }
        });

        //Pause Button
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops on its next tick, and timeRemaining keeps the value
        // from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // play text-to-speech

                    String m_strSDcard = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m_strSDcard);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        ImageView left=findViewById(R.id.left);
        // Setting both flags makes the next tick cancel the timer instead of updating views or
        // later moving on to P8. It then speaks the pause word followed by the current exercise
        // name, opens P7 with no transition animation and finishes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    // play text-to-speech

                    String word = getResources().getString(R.string.pausa);
                    String msg=word+ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(M7.this,P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right=findViewById(R.id.right);
        // Same as the left arrow, but it announces the next exercise and opens P8, the same target
        // the countdown reaches on its own.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    // play text-to-speech

                    String word = getResources().getString(R.string.pausa);
                    String msg=word+ejercicioNext;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(M7.this,P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir=findViewById(R.id.buttonClose);
        // Building DialogCerrarRutina shows the close dialog. The timer is paused behind it and
        // stays paused if the dialog is dismissed.
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a fixed plain-text message through the system chooser, pausing the timer
                // first as the other buttons that leave the screen do.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //Progressbar
        // Get the progress bar and rotate it 180 degrees
        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it from the opposite end, so the shrinking progress
        // value empties it in the reverse direction.
        progressBar.setRotation(180);

        // Get the TextView that will display the remaining time
        textView =  findViewById(R.id.timer);

        // Created before any listener can run, since clicks are delivered only after onCreate
        // returns.
        ttsManager= new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer that will update the progress bar and TextView

        final long duracion1=duration*1000;

        // First run of the countdown, ticking every 100 ms with the same tick logic as the
        // continue button's timer. Here 40 seconds becomes 40000 ms in int arithmetic before
        // widening to long.
        countDownTimer = new CountDownTimer(duracion1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Keep track of the remaining time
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

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Load a new interstitial whenever the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so that the next exit through the close dialog has an ad
            // ready.
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Starts loading the first interstitial; it is shown only from the close dialog's exit
        // button.
        requestNewInterstitial ();
    }

    /**
     * Also runs right after onCreate, when resumeOnStart is still false, so the first start only
     * restarts the gif.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining and
            // play the resume speech.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is marked for resumption; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the close dialog
        // and pauses, like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached when a timer runs out without having been cancelled, meaning the exercise ran to the
     * end.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // "pito" also defaults to true, so the whistle plays unless it is disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // play text-to-speech

            String word = getResources().getString(R.string.pausa);
            String msg=word+ejercicioNext;
            ttsManager.initQueue(msg);
        }
        // Go on to the next pause screen
        Intent intent = new Intent(M7.this,P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*
     * _________________________________________________________ METHOD: setUpBottomBanner
     *
     * Banner initialize & set for ad space at very bottom of screen.
     * _________________________________________________________
     */
    private void setUpBottomBanner() {

            // Marks the device with DEVICE_ID as a test device for this request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecyle events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*
     * _________________________________________________________ METHOD: onResume,
     * onPause & onDestroy
     *
     * Lifecycle event of Ads. [ Resume, Pause & Destroy ]
     * _________________________________________________________
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the banner is tied to these lifecycle calls; the interstitial is not paused or
        // destroyed here.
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
     * Uses the same test device ID as DEVICE_ID, written out literally.
     */
    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance is enough to show the dialog, because the constructor creates it, wires
     * it and shows it; callers do not keep the reference.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog alert = new Dialog(context);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // and leaves the timer paused.
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = alert.findViewById(R.id.buttonCerrar);
            Button buttonSalir = alert.findViewById(R.id.buttonSalir);
            Button buttonContinuar = alert.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl13Act before this activity finishes.
                    Intent lanzar = new Intent(getApplicationContext(), Cl13Act.class);
                    startActivity(lanzar);
                    // As with the banner, only the monthly flag matters here: the interstitial is
                    // shown when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick so it cannot move on to P8 while Cl13Act
                    // is opening.
                    isCanceled = true;
                    alert.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            alert.show();

        }
    }

}
