/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a text readout and a progress bar,
 * then whistles, speaks the exercise name and moves on to M2. Pausing never stops the timer
 * directly. Buttons and lifecycle callbacks set the shared isPaused and isCanceled flags, the
 * running timer cancels itself on its next tick, and the continue button builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and resume on their own while the
 * screen is hidden. Subscription flags in a private preferences file decide whether banner and
 * exit interstitial ads appear, while the default preferences switches pito and voz control the
 * whistle and the speech.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private TextView textView;
    /**
     * Default preferences, read only for the pito and voz switches. These are kept apart from the
     * PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name spoken when the user goes back to M1.
     */
    String ejercicio0Name;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the timer cancel itself on its next tick, and the continue button clears it.
     * isCanceled is set when the user leaves through the left, right or exit buttons.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts from this
     * value, so it is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running. Because of this, a pause the user
     * chose survives the screen being hidden and is not undone by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Test device identifier passed to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private InterstitialAd mInterstitialAd;

    /**
     * Private preferences file holding one boolean per subscription id. Mode 0 below equals
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Any id that was never saved returns false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsMonthlyId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsMonthlyId, false);
    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subsMonthlyId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsMonthlyId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait stops rotation from recreating the activity. A recreation would run
        // onCreate again and start a fresh 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Loads the previous exercise name, spoken when going back, and this exercise's title and
        // description, which are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);
        ejercicioGif = "z03.gif";
        ejercicioVideo = "x08sjIS7Q-Y";
        TextView textView3 = (TextView) findViewById(R.id.titulo);
        textView3.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset cannot
            // be opened, the view is left without an image and the rest of the screen still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 =   findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo)
                , PorterDuff.Mode.SRC_IN);

        ImageView  image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_01);

        // Final copies so that the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info1 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. It stays paused after the user returns:
        // onStop sees isPaused already set and does not arm resumeOnStart, so the user must press
        // continue.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clicked_item = new Intent(P2.this, DetailActCls.class);
                clicked_item.putExtra("titulo", title);
                clicked_item.putExtra("desc", desc);
                clicked_item.putExtra("gif", gif);
                clicked_item.putExtra("video", video);
                startActivity(clicked_item);
            }
        });

        //Ejercicios INFO
        ImageView buttonInfoClases =   findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then constructs DC1ActM7 with this activity.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM7(P2.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. When it is false the banner is loaded;
        // when it is true the banner is hidden whatever the other two flags hold.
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

        TextView clasesPausaResume =   findViewById(R.id.textPausa);
        clasesPausaResume.setText(R.string.preparate);

        //COUNT TIME
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so millisInFuture below is 40 * 1000 = 40000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the direction in which the bar fills and empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is set up once here and reused for every announcement on this screen.
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause does not stop the timer directly. It checks the
                // flags on each 100 ms tick and cancels itself, so a pause takes effect within one
                // tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39900 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a percentage of the full duration. With 40
                    // seconds the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on ticks that run, so after a pause it holds the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Runs when the countdown reaches zero. The whistle and the speech each default to on
            // when their preference is unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity. The left and right buttons use a plain finish instead.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //close
        ImageView buttonClose =   findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and freezes the countdown. Dismissing the dialog does not
                // resume the timer.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        ImageView buttonShare =   findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the workout before opening the system chooser for a plain-text share.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Botones
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled so that two timers never update the views together.
                // If continue is pressed while the timer runs, the countdown restarts from the
                // last recorded tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick and finish handling match the first timer but start from timeRemaining.
                // Progress still divides by the full duration: for example, 12000 ms left gives
                // 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //pause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value shown.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // arming an automatic resume before this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Starts M1 with no transition animation.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Starts M2 right away, without waiting for the countdown to end.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is prepared now so that it is ready when the user exits through the
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so one stays loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the screen becomes visible. If onStop paused a running countdown,
     * it clicks the continue button, which builds a new timer from timeRemaining.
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
    /**
     * If the screen leaves view while the timer runs, this records that it should resume, pauses
     * it, and cancels the timer at once instead of waiting for the next tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave the screen directly; it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //----------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog entirely inside the constructor, so callers only need
         * to create an instance. The close and continue buttons, and cancelling the dialog, only
         * dismiss it and leave the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =    dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =   dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =   dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new activity is started, and this one is finished at the end.
                    P2.this.startActivity( new Intent( getApplicationContext(), C1ActM7.class ) );
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks on the other ids take no further action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        } else {
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any remaining tick cancel the timer before the activity
                    // finishes.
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

    //----------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Loads the bottom banner with the test device registered. The listener callbacks are left
        // empty.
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
     * Passes the activity lifecycle on to the banner. The null checks cover a layout that has no
     * view with the banner id.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request and loads the interstitial. It is called once from onCreate and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
