/*
 * One timed exercise step of a workout routine: a portrait screen that loops an exercise animation
 * from the assets, counts down from 40 seconds, and speaks or whistles cues depending on user
 * settings. The countdown is driven by one CountDownTimer whose ticks check the shared isPaused
 * and isCanceled flags, and a paused timer is replaced by a new one started from the last recorded
 * timeRemaining. Any control that leaves or overlays the screen sets isPaused first. Banner and
 * interstitial ads are requested only when the monthly subscription flag in the private preference
 * file is false. Leaving goes either back to the previous step or, through a confirmation dialog,
 * out to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns every timer, ad and speech object it creates, and onDestroy releases the timer
 * and the banner.
 */
@SuppressWarnings("ALL")
public class M15 extends AppCompatActivity {
    
    /**
     * Opens the app-private preference file in mode 0 (MODE_PRIVATE), which holds the subscription
     * flags rather than the user settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Builds a fresh editor on each call, so the caller must commit the editor it receives for a
     * change to persist.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, so a device without stored subscription data
     * is treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeKey, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk when this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeKey, value);
        editor.commit();
    }


    // Preference File
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default shared preferences that hold the user toggles "voz" (spoken cues) and "pito"
     * (whistle), both of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the progress and remaining-time arithmetic below depends on it
     * being non-zero.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Ticks read these flags instead of being cancelled directly, so a pause stops the timer on
     * its next tick, up to 100 ms later, and that tick leaves timeRemaining unchanged.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    // test device registered with the ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(M15.this);
            }
        });

        // The exercise details are fixed here and are passed to the detail screen by the info
        // button and spoken by the back button.
        ejercicioName = getString(R.string.z99);
        ejercicioDesc = getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        // Only ejer10 is shown as this step's marker among the ejer8–ejer15 fields; ejer11 to
        // ejer15 are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Load the exercise gif from assets and start animating it
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before decoding; if the read throws, the view stays
        // blank and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif stays empty if the asset can't be read
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and only the continue button
                // restarts it.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                startActivity(new Intent(M15.this, DetailActCls.class).putExtra("titulo", title).putExtra("desc", desc).putExtra("gif", gif).putExtra("video", video));
            }
        });

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        // render bottom banner and start ads only
        // if app is not subscribed to any subscription
        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner stays hidden
        // whatever the other two flags hold, and when it is false setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // show ads and prepare to load ads
            setUpBottomBanner();
        }

        // Listeners registered here use progressBar, textView and ttsManager, which are assigned
        // later in onCreate; this works because clicks can only arrive after onCreate returns.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start countdown timer
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps a second timer from running at the same
                    // time and writing to the same views.
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining and ticks every 100 ms, for example 23400
                // ms left after a pause gives a 23.4-second countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50, while the text
                            // shows whole seconds, such as 39999 / 1000 = 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The cue is spoken through the TTS queue only when the "voz" setting is on or
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String tiempo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tiempo);
                }
            }
        });

        // Pausing only raises the flag and stops the animation; the running timer cancels itself
        // on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tiempo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tiempo);
                }
                isPaused = true;
            }
        });

        // Goes back to the previous step (P15) with no transition animation, and raising
        // isCanceled stops this screen's timer before finish.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tiempo = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(tiempo + name);
                }
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // This step has no forward button, so the right arrow is hidden.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);


        // The close button and the back key do the same thing: they open the exit dialog and pause
        // the countdown.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the exercise because the system chooser covers the screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value empty it from the other
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech helper is set up before the first timer starts, so onCountdownFinish
        // can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start countdown timer
        long millis = duration * 1000;
        // The first timer follows the same tick rules as the one made by the continue button,
        // starting from the full 40000 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Prepare the interrestial Banner Ad and request for new ad immediately the ad has been dismissed
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from string resources, so it can be changed without touching this
        // class.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when the ad closes means an ad is already loading for the next time the exit
        // dialog is confirmed.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested right away, whether or not the user is subscribed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, so coming back to the screen restarts the gif even when
        // the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping only the animation here leaves the timer running while the screen is hidden,
        // unless a pause flag was set first.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; leaving happens only through the dialog's exit
        // button.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: it resets the bar, shows and speaks the end text, and plays
     * the whistle only if the "pito" setting is on or unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tiempo = getResources().getString(R.string.end);
            ttsManager.initQueue(tiempo);
        }
    }

    // Request for test interstitial Ad
    private void requestNewInterstitial() {
        // The request registers DEVICE_ID and is reused for each reload triggered by onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // setup the bottom Banner ad and listen them for any event
    @SuppressWarnings("ALL")
    private void setUpBottomBanner() {
        // The listener is attached after loadAd, and both of its callbacks are empty, so banner
        // events change nothing on this screen.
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
        }); // end of object listener
    }

    // resume the bottom banner ad with the activity
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the banner view not being found by findViewById in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // pause the bottom banner ad with the activity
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
        // countDownTimer is always assigned in onCreate, so it can be cancelled here without a
        // null check.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the dialog; the constructor builds, wires up and displays it, and
     * no reference is kept afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with the back key or an outside tap,
            // which, like the close and continue buttons, leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the routine screen (C5N2E7) and then finishes this activity,
                    // so this step is not left on the back stack.
                    startActivity(new Intent(getApplicationContext(), C5N2E7.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks under a true flag show nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // show interstitial Ad
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any timer still running cancel itself on its next
                    // tick after the activity has finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog appears before the caller stops the animation and sets isPaused, so those
            // steps run while it is already on screen.
            dialog.show();
        }

    }

}
