/*
 * Runs a 40-second countdown screen that shows the exercise named by R.string.z72 with its looping
 * GIF, then opens M10 when time runs out. onCreate wires everything: it loads the text and GIF,
 * hides or loads the banner ad according to stored subscription flags, starts the timer and
 * registers the button handlers. The timer and the buttons share the isPaused, isCanceled and
 * timeRemaining fields: buttons only set flags, the next tick cancels the timer, and the continue
 * button builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * and restart a running countdown while the screen is out of view, and the arrows and exit dialog
 * navigate to M9, M10 or Cl3Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * ejercicioName is the title shown here and the name spoken when moving on to M10;
     * ejercicio0Name is spoken when the left arrow goes back to M9.
     */
    String ejercicioName;
    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read into sharedPref for the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and going through the application context means any code
     * using the same file name reads the same values.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An unset key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean Status) {
        getPreferenceEditObject().putBoolean(key, Status).commit();
    }

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the factor that scales milliseconds into progress in the
     * tick handlers.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * isPaused halts the timer at its next tick while still allowing continue to resume it;
     * isCanceled is set when the screen is being left, and onStop treats either flag as meaning
     * the countdown is not running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed to AdRequest.Builder.addTestDevice in both the banner and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// 1 vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z71);

        ejercicioName = getResources().getString(R.string.z72);
        ejercicioDesc = getResources().getString(R.string.Desc_z72);

        // The GIF name is both the asset loaded here and the "gif" extra for DetailActCls; the
        // video string is only passed along as the "video" extra.
        ejercicioGif = "z72.gif";
        ejercicioVideo = "WG-n88Uwyls";

        // Final local copies that the info click listener captures and sends as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; an IOException is ignored, leaving the view
            // empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape, taken from its alpha, and fills it with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_03);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF is stopped and the countdown paused before DetailActCls opens. onStop
                // then sees isPaused already true and does not schedule a resume, so on return the
                // timer stays paused until continue is pressed.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three read false
        // is a banner ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
// User is Subscribed.
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
// User is Subscribed.
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
// User is Subscribed.
        } else {
            setUpBottomBanner();
        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // The default preferences hold the "pito" and "voz" toggles, which gate the whistle and
        // the spoken text; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P10.this);
        // Parses to 40, giving a 40-second countdown.
        duration = Integer.parseInt("40");
// declare progress bar
        progressBar = this.findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
// declare text view
        textView = this.findViewById(R.id.timer);

        // The TTS manager is initialised here, before the timer and handlers that queue speech
        // through it can run.
        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // 40 × 1000 = 40000 ms; the l suffix makes the product a long.
        long c = duration * 1000l;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses before showing the info dialog; closing that dialog does not resume, so
                // the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog object is what shows it, so no reference is kept.
                new DialogInfoClases3NoEquip(P10.this);

            }
        });

        // The pause button works through flags. The first tick after isPaused or isCanceled turns
        // true cancels the timer, and timeRemaining keeps the last value it recorded.
        countDownTimer = new CountDownTimer(c, 100) {

            // Each tick either cancels the timer, when a flag is set, or updates the text, bar and
            // timeRemaining; after a cancel the display keeps its last values.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Whole seconds come from integer division, so 39950 ms shows "39". The
                    // progress line divides by duration × 10 = 400: 40000 ms gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
// calculate progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
// show to progress bar
                    progressBar.setProgress(progress);
                    // Updated only on running ticks, so it stays fixed while paused.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the countdown reaches zero without having been cancelled.
            public void onFinish() {
                // The whistle and the spoken name are independent, each gated by its own toggle.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = P10.this.ejercicioName;
                    ttsManager.initQueue(ejer);
                }
// reset progress bar
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from M10 does not return to this countdown or the
                // screens before it.
                finishAffinity();
            }
        };
        // The countdown starts as soon as onCreate runs; there is no separate start button.
        countDownTimer.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's own continue button only
                // dismisses, so the countdown resumes only through the continuar button.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers a plain-text ACTION_SEND holding the app's store page link
                // through a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // Resume handler, also triggered by onStart through performClick. It speaks sn_weiter when
        // voice is on, restarts the GIF, clears both flags and then replaces the timer.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from driving the same views. If
                // pressed while running, the count is set back to timeRemaining, losing only the
                // time since the last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // These callbacks repeat those of the first timer, so any change to tick or finish
                // behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
// calculate progress percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
// show to progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = P10.this.ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
// reset progress bar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause sets only isPaused, so the next tick cancels the timer while timeRemaining keeps
        // its value for continue.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        // Left arrow: sets both flags so the running timer cancels itself and onStop schedules no
        // resume, announces ejercicio0Name and opens M9.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // Right arrow skips the rest of the countdown and opens M10 straight away, announcing
        // ejercicioName.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial uses the application context and takes its ad unit id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so another one is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the user exits.
        requestNewInterstitial();

    }


    /**
     * Restarts the GIF each time the activity becomes visible, including at first launch.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // If onStop interrupted a running countdown, the flag is cleared and the continue handler
        // restarts the timer from timeRemaining, also speaking sn_weiter when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the activity by itself; it pauses and asks
     * through the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Used only for its constructor's side effect: new DialogCerrarRutina() builds and shows the
     * exit dialog, reading the outer activity's fields and preferences.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(P10.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttoncloseDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Exit opens Cl3Act, shows the interstitial only to non-subscribers using the same
            // three-flag check as the banner, marks the screen cancelled and finishes it.
            buttonsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    P10.this.startActivity(new Intent(P10.this.getApplicationContext(), Cl3Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
// User is Subscribed.
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
// User is Subscribed.
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
// User is Subscribed.
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue here only closes the dialog; the timer stays paused until the screen's
            // continuar button is pressed.
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    /**
     * A fresh request is built for each load; loadAd returns at once and the ad loads in the
     * background.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers; it loads the banner and attaches a listener whose callbacks
     * do nothing.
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

        // The AdView is resumed with the activity even when it is hidden for subscribers; the null
        // check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
// Pause the AdView.
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the AdView along with the activity stops its ad refresh while the screen is
            // not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
// Destroy the AdView.
        super.onDestroy();

        if (mBottomBanner != null) {
            // Destroying the AdView with the activity releases the resources it holds.
            mBottomBanner.destroy();
        }
    }
}
