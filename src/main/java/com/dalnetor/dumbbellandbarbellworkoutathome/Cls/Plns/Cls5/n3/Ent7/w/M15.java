/*
 * Runs one timed exercise screen of a workout plan. It shows an exercise title and an animated GIF
 * from assets, runs a fixed 45-second countdown that drives a progress bar and a seconds label,
 * and can add spoken cues and a whistle. Pause and resume work through the shared flags isPaused
 * and isCanceled plus a generation counter, which make any older timer cancel itself on its next
 * tick. The left arrow moves to the P15 screen, while close and back open a confirmation dialog
 * that can leave for C5N3E7. Subscription flags in a private preferences file decide whether the
 * banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; the mode 0 passed in the
     * getters below is the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns the stored flag for the key, or false when nothing was saved, so a fresh install
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String value, boolean set) {
        getPreferenceEditObject().putBoolean(value, set).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14 , ejer15;

    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private  SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Each running timer reads isPaused and isCanceled on every tick, so setting either one stops
     * that timer at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Each resume increments this counter. A timer remembers the value it started with and stops,
     * skipping its finish handling, once the two differ, so only the newest timer keeps updating
     * the views.
     */
    private int timerGeneration = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the countdown paused before the info dialog opens; the
                // dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 mSampleDialog = new DialogInfoClases5Nivel3Entreno7(M15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";



        ejer11 = (ImageView) findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory. If it cannot be opened, the IOException is
            // swallowed and the view shows no animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                isPaused = true;

                // The four extras carry the title, the description, the GIF asset name and the
                // video id to the detail screen.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);

            }
        });




        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds, so 45 gives a 45000 ms first countdown and a progress divisor of
        // 450.
        final String durationstr = "45";
        duration = Integer.parseInt(durationstr);
        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true, the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks just set the same GONE state again. When it is
        // false, the banner request is sent.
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
            //SetUp Banner
            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume the timer from the remaining time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The pre-increment gives this timer a generation that differs from every earlier
                // one, so those cancel on their next tick even though isPaused is now false.
                final int generation = ++timerGeneration;
                new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled || generation != timerGeneration) {
                            cancel();
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            // The progress maps remaining time to a percent of the full duration:
                            // 45000 ms / 450 gives 100, 22500 ms gives 50, and 449 ms gives 0. The
                            // label above uses integer division, so 44999 ms shows 44.
                            progressBar.setProgress(progress);
                            // Saved on every live tick, so after a pause the value is at most one
                            // tick interval (100 ms) older than the real remaining time.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that is out of date and runs to its end must not show the end
                        // state over a newer countdown.
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }

                }.start();
                // "voz" is the speech setting and defaults to true, so cues are spoken unless the
                // user turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not stopped here. It sees isPaused at its next tick, about 100 ms
                // later at most, and cancels, leaving timeRemaining at the last value it wrote.
                isPaused = true;
            }
        });




        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled as well as isPaused stops the countdown before the screen
                // goes away. The spoken cue is the pause string followed by the exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(sn_weiter + name);
                }
                Intent salto = new Intent(M15.this, P15.class);
                startActivity(salto);
                // Zero transitions make the switch to P15 instant, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no next-exercise button.
        right.setVisibility(View.GONE);

        //close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog also shows it; the countdown is paused while it is open.
                DialogCerrarRutina mSampleDialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Get the ProgressBar view from the layout file
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is set up before the first timer starts, because ticks and the finish
        // handler may speak through it.
        ttsManager.init(this);
        // Set up a timer to update the ProgressBar
        final int firstGeneration = timerGeneration;
        // 45 × 1000 = 45000 ms, ticking every 100 ms.
        new CountDownTimer((duration)*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled || firstGeneration != timerGeneration) {
                    cancel();
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (firstGeneration == timerGeneration) {
                    onCountdownFinish();
                }
            }

        }.start();

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an interstitial is closed, a fresh one is requested so that a later show
                // call has an ad ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it pauses the countdown and asks
        // through the dialog instead.
        DialogCerrarRutina mSampleDialog = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back closes it and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the resume button is pressed.
            cerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v2) {
                    Intent intent = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(intent);
                    // Uses the same monthly-flag rule as the banner: subscribers skip the
                    // interstitial, and everyone else gets show called on the single interstitial
                    // instance.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick. The dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v2) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }
    /**
     * Runs only for a timer whose generation is still current when it finishes. It zeroes the bar,
     * shows the end text and stops the GIF, then whistles and speaks if the "pito" and "voz"
     * settings allow; both default to true.
     */
    private void onCountdownFinish() {
        // Reset the ProgressBar to zero
        progressBar.setProgress(0);
        // Show the end text
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end_result = getResources().getString(R.string.end);
            ttsManager.initQueue(end_result);
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the one
     * interstitial instance.
     */
    private void requestNewInterstitial(){
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the interstitial ad.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner only when called, which onCreate does for users without the monthly flag;
     * the listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner in step with the activity lifecycle, resuming it here and pausing
            // it in onPause.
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
        // A timer still running sees this flag at its next tick and cancels, so it stops updating
        // the views of the finished screen.
        isCanceled = true;
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
