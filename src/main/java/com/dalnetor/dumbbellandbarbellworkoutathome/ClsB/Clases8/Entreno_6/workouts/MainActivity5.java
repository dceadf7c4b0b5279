/*
 * Runs one timed exercise of a workout routine. It shows the exercise name and a looping GIF,
 * counts down 35 seconds on a text view and a progress bar, and when time runs out it moves on to
 * the Pause_6 screen. Every button and lifecycle callback shares two flags, isPaused and
 * isCanceled. The running timer checks both on each tick and cancels itself, while timeRemaining
 * keeps the last ticked value so Continue can rebuild a timer from that point. Subscription
 * booleans in a private preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, and every spoken line goes through it, gated by the "voz"
     * preference.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" and "pito" toggles, separate from the PREF_FILE store
     * that is read for subscriptions.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise data is filled in onCreate; ejercicioNext is the name spoken when moving forward,
     * and ejercicioVideo is only passed on to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Name of the private preference file where subscription booleans are stored under each item
     * id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //deviceID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * isPaused makes the timer stop at its next tick and is cleared only by Continue; isCanceled
     * marks that the activity is leaving through Left, Right or exit.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; for example, a pause at 20,350 ms
     * makes Continue start a fresh 20,350 ms countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, used both to start the first timer and to scale the progress
     * value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    //shared prf
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context gives the same file
        // regardless of which activity asks.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Method to get the boolean state of item from shared preference file
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        // Returns false for any item never saved, so a missing purchase record counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    //Method to save state of item from shared preference file
    public void saveSubscribeItemValueToPref(String ITEM_NAME,
                                             boolean VALUE) {
        // commit() writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(ITEM_NAME, VALUE).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";
        ejercicioNext = getResources().getString(R.string.man_m1_22);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);

        TextView txtName = (TextView) findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        //aqui pones el gif en tu activity usando la libreria GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView; if it cannot be opened, the
        // IOException is swallowed and the screen runs with no animation.
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies so the anonymous click listener below can capture them.
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejercicioImageView = (ImageView) findViewById(R.id.ejer5);
        ejercicioImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The running timer sees this flag on its next tick and cancels, so after
                // returning from the detail screen the user must press Continue; onStop will not
                // schedule a resume either.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);
        // Parses to 35 seconds.
        duration = Integer.parseInt("35");

        //BUTTON INFO
        ImageView contentInfo = findViewById(R.id.buttonInfoClases);
        contentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Same pause as the info row, then constructs DialogInfoGiantSet with this
                // activity.
                new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whether the banner shows depends only on the monthly flag: when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only set GONE again; when it is false
        // the banner request is sent.
        boolean isItemPurchasedMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        //according to the subscription changing the values of purchased items
        if (isItemPurchasedMonth) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isItemPurchasedBiyear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            //according to the subscription changing the values of purchased items
            if (isItemPurchasedBiyear) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isItemPurchasedAnual = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                //according to the subscription changing the values of purchased items
                if (isItemPurchasedAnual) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //CONTINUE BUTTON
        ImageView activarImageView = (ImageView) findViewById(R.id.continuar);
        activarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value rather than the full duration.
                long millisInFuture = timeRemaining;

                // Drops the old timer so only one timer drives the views, for example when
                // Continue is pressed right after Pause, before the old timer has seen isPaused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds by integer division, so 34,900 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: 35,000 / (35 * 10) = 100 at the
                            // start, 17,500 / 350 = 50 halfway, 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Stored only on unpaused ticks, so it holds the value on screen when
                            // the pause took effect.
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks only when "voz" is on, which is true by default when the preference was
                // never set.
                if (sharedPref.getBoolean("voz",true) == true) {
                    String nextStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextStr);
                }
            }
        });

        //PAUSE BUTTON
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true) == true) {
                    String nextStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextStr);
                }

                // The timer is not cancelled here directly; its next tick sees isPaused and
                // cancels it, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        //LEFT BUTTON
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the old timer at its next tick and keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) == true) {
                    String nextStr = getResources().getString(R.string.pausa);
                    String ejercicioStr = ejercicioName;
                    ttsManager.initQueue(nextStr+ejercicioStr);
                }
                // Goes back to Pause_5 with no transition animation, and finishes so this exercise
                // is removed from the back stack.
                Intent pausa5 = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pausa5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT BUTTON
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true) == true) {
                    String nextStr = getResources().getString(R.string.pausa);
                    String ejercicioStr = ejercicioNext;
                    ttsManager.initQueue(nextStr+ejercicioStr);
                }
                // Goes forward to Pause_6, the same screen the countdown reaches when it ends.
                Intent pausa6 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pausa6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView salirImageView = (ImageView) findViewById(R.id.buttonClose);
        salirImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows from its constructor; because the timer is paused here,
                // dismissing the dialog leaves it stopped until Continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //SHARE text
        ImageView shareImageView = (ImageView) findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                // Plain-text share through the system chooser; the timer stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other side as the value falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer); //initialise TextView

        // Must exist before any speech call; the clicks and onCountdownFinish that use it only run
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // 35 * 1000 = 35,000 ms, with a tick requested every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
            }};
        // Started only after progressBar and textView are assigned, because onTick writes to both.
        countDownTimer.start();

        // The ad unit id comes from resources, and the ad is loaded once here.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // check the InterstitialAd is loaded.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so another ad can be ready for the next exit.
                requestNewInterstitial();
            }
        });

        // load the interstitial ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation and resumes a countdown onStop paused. One the user paused stays
        // stopped while isPaused is true, until Continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue listener, which clears isPaused and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here; one the user paused, or one already cancelled, is
        // left alone so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so Back never closes the screen directly; the dialog's exit button
        // is the way out.
        new DialogCerrarRutina(MainActivity5.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: an optional whistle, an optional spoken name of the
     * next exercise, then the same hand-off to Pause_6 as the Right button.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        //pito
        if (sharedPref.getBoolean("pito",true) == true) {
            // Gated by the "pito" preference, which defaults to true.
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz",true) == true) {
            String nextStr = getResources().getString(R.string.pausa);
            String ejercicioStr = ejercicioNext;
            ttsManager.initQueue(nextStr+ejercicioStr);
        }
        //go to pause
        Intent pausa6 = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(pausa6);
        overridePendingTransition(0, 0);
        finish();
    }

    //>>>DIALOG PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation in one step, and callers keep no reference to it.
         * Being cancelable, it can also be dismissed with Back, which like Close and Continue only
         * hides it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background so only the inflated layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine overview screen, shows the interstitial unless the monthly
            // flag is set, then marks the timer cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to main rutine
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    //show ad after go main rutine
                    boolean isItemPurchasedMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    //according to the subscription changing the values of purchased items
                    if (isItemPurchasedMonth) {
                        boolean isItemPurchasedBiyear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        //according to the subscription changing the values of purchased items
                        if (isItemPurchasedBiyear) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //display ad here
                        mInterstitialAd.show();
                    }
                    //stop timer
                    isCanceled = true;
                    // isCanceled is set just before, so neither the stopped timer nor onStop
                    // schedules anything while this activity finishes.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the timer paused by the caller stays stopped until the screen's own
            // Continue button.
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
     * Called only when the monthly flag is false; the request registers DEVICE_ID as a test
     * device, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                // Register the test device to avoid getting a live ad
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background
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

    //ADS
    @Override
    public void onResume() {
        // Passes the activity's resume, pause and destroy on to the banner view, as the ads
        // library expects.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request with the same test device each time; called once in onCreate and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Register the test device to avoid getting a live ad
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
