/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 20-second countdown that updates a number and a progress bar, then plays a whistle, speaks
 * the next exercise name and moves on to P4. Start, pause, back, close and share controls all
 * share the isPaused, isCanceled and timeRemaining fields with the timer callbacks, which stop a
 * timer on its next tick rather than immediately. Left and right buttons jump to P3 or P4, and
 * onStop/onStart pause and resume a running countdown. Subscription flags stored in "MyPrfDB"
 * decide whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Exercise texts set once in onCreate; the name and next name are spoken by text-to-speech
     * and, with the description, GIF and video fields, passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Only ejer9 to ejer15 are looked up, and each of them is hidden in onCreate.
     */
    ImageView
            ejer8,
            ejer9,
            ejer10,
            ejer11,
            ejer12,
            ejer13,
            ejer14,
            ejer15;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) switches; both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Private preference store that holds the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * isPaused stops the running timer at its next tick and can be undone by the start button;
     * isCanceled is set when leaving the screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisLeft seen by a tick while running; the start button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so onStart can restart it by clicking the start
     * button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also used as the divisor in the progress percentage.
     */
    private int duration;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user is treated as unsubscribed until a flag is saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is read from the same resource as the name.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_19);

        TextView txtview = (TextView) findViewById(R.id.titulo);
        txtview.setText(ejercicioName);


        // The GIF is read fully into a byte array from assets; if opening it throws IOException,
        // the exception is swallowed and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies are needed so the anonymous click listener below can capture them.
        final String
                title = ejercicioName,
                description = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        ImageView Icon3 = (ImageView) findViewById(R.id.ejer3);
        Icon3.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown; it stays paused until the start button
        // is tapped.
        LinearLayout info3 = (LinearLayout) findViewById(R.id.info);
        info3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 20-second length, giving a 20000 ms first countdown.
        duration = Integer.parseInt("20");;

        // Pauses the GIF and the timer, then builds DialogInfoClases19NoEquip with this activity.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases19NoEquip dialog = new DialogInfoClases19NoEquip(M3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Resumes the countdown by building a new timer from timeRemaining, since a cancelled
        // timer is not restarted.
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false; // Sets the pause status
                isCanceled = false;

                long millisInFuture = timeRemaining;
                // The old timer is cancelled first; otherwise, if it was still running, two timers
                // would update the UI and both would call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisLeft) {
                        // A tick after pause or cancel stops this timer, leaving timeRemaining at
                        // the last running value.
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisLeft/1000));
                            // Gives the percent of time left: duration 20 makes the divisor 200,
                            // so 20000 ms shows 100 and 10000 ms shows 50.
                            int percentFinished = (int) (millisLeft/(duration*10));
                            progressBar.setProgress(percentFinished);
                            timeRemaining = millisLeft;
                        }
                        else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is queued only when the "voz" setting is on (default true); ttsManager is
                // created later in onCreate but before any click can run.
                boolean isAudioOn = sharedPref.getBoolean("voz", true);
                if (isAudioOn) {
                    String ttsStart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsStart);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        // Pausing only sets the flag; the timer stops on its next 100 ms tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean isAudioOn = sharedPref.getBoolean("voz", true);
                if (isAudioOn) {
                    String ttsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPause);
                }

                isPaused = true;
            }
        });

        // Setting both flags stops any pending tick and keeps onStop from scheduling a resume,
        // then opens P3 with no transition animation and finishes this activity.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Sets the pause status
                isCanceled = true;

                boolean isAudioOn = sharedPref.getBoolean("voz", true);
                if (isAudioOn) {
                    String ttsText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ttsText + ejercicioName);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the left button but speaks ejercicioNext and goes to P4.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean isAudioOn = sharedPref.getBoolean("voz", true);
                if (isAudioOn) {
                    String ttsText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ttsText + ejercicioNext);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pauses the GIF and the timer and shows the exit dialog; the timer does not restart if
        // the dialog is dismissed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then opens a chooser to share a plain-text store link.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be created before any click that queues speech can run; onCreate finishes before
        // clicks are handled.
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // 20 seconds becomes 20000 ms; ticks arrive every 100 ms.
        long millisInFuture = duration * 1000;
        // First countdown starts right away when the screen is created; it uses the same tick
        // logic as the start button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisLeft) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisLeft/1000));
                    int percentFinished = (int) (millisLeft/(duration*10));
                    progressBar.setProgress(percentFinished);
                    timeRemaining = millisLeft;
                }
                else {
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
        // Each time the interstitial is closed a new one is requested, so a later show call has an
        // ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //Start and stop GIF animation
    @Override
    protected void onStart() {
        // On the first start resumeOnStart is false, so only the GIF is started; after a stop that
        // interrupted a run, the start button's click restarts the countdown from timeRemaining.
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
        // Only a running countdown is stopped and marked for resume; a paused or cancelled one
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the timer and the GIF and asks through the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work is in the constructor, which builds and shows the dialog; the object itself
     * keeps no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; isPaused stays true,
            // so the user must tap the start button to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl19Act.class));

                    // The interstitial is shown only when all three subscription flags are false,
                    // matching the banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {} else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {} else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {} else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the run as cancelled so any pending tick stops the timer before the
                    // activity finishes.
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
            dialog.show();
        }
    }


    /**
     * Called from either timer's onFinish; it empties the progress bar, plays a whistle if "pito"
     * is on, speaks the pause text plus ejercicioNext if "voz" is on, then replaces this screen
     * with P4 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean isAudioOn = sharedPref.getBoolean("pito", true);
        if (isAudioOn) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean isVozOn = sharedPref.getBoolean("voz", true);
        if (isVozOn) {
            String ttsStart = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ttsStart + ejercicioNext);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when no subscription flag is set; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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
     * The banner is paused, resumed and destroyed along with the activity; the null checks cover
     * calls made before the view is found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a fresh request each time; it is called once from onCreate and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}
