/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets
 * and a 35-second countdown that starts as soon as the activity is created. The pause, info,
 * share, close and back handlers set isPaused or isCanceled, and every timer tick checks those
 * flags and cancels itself. The continue handler builds a fresh timer from the last saved
 * timeRemaining. When a timer runs out, onCountdownFinish resets the display and plays a whistle
 * and a spoken cue, each according to a preference. Subscription flags kept in a private
 * preference file decide whether the banner ad loads and whether leaving through the exit dialog
 * shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back handlers and read by both timers' onTick,
     * which cancel themselves while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, and like isPaused it makes the next tick cancel the timer; only
     * the continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Length of the exercise in seconds, used both for the timer length (times 1000) and as the
     * progress divisor (times 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Google ADMob Banner Ad
     */
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this file, apart from the default preferences that hold the voice
     * and whistle switches.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Get preference object for this application
     *
     * @return SharedPreferences
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the PreferenceEditorObject you can edit the values in shared preference
     *
     * @return SharedPreferences.Editor
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get IAB preference value saved in sharedpreference
     *
     * @param key
     * @return boolean
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // The default of false means a key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Save IAB product value in shared preference
     *
     * @param key
     * @param value
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the change synchronously before returning, so a read right after sees the
        // new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown, which then
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(M15.this);
            }
        });

        /**
         * Ejercicio info
         */
        String titulo = ejercicioName = getResources().getString(R.string.z38);
        String desc = ejercicioDesc = getResources().getString(R.string.Desc_z38);
        final String gif = ejercicioGif = "z38.gif";
        final String video = ejercicioVideo = "8XToAM3I8YE";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Passes the exercise title, description, GIF asset name and video id so the
                // detail screen can show them; the countdown is paused first.
                Intent detail = new Intent(M15.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        final ImageView tool2 = findViewById(R.id.ejer15);
        tool2.setImageResource(R.drawable.ic_tool_8);

        // The "voz" and "pito" switches are read from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        // The banner is hidden if the monthly, biyearly or yearly flag is true, checked in that
        // order; only when all three are false does setUpBottomBanner request an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check in-app purchased or not
        // if yes than hide ad view
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            // hide adview if in-app purchased
            mBottomBanner.setVisibility(View.GONE);

        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                // hide adview if in-app purchased
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    // hide adview if in-app purchased
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        /**
         * Iniciar entreno
         */
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the exercise by clearing both flags and starting a new timer, because a
        // cancelled CountDownTimer cannot be restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any earlier timer so that two timers never update the text and progress
                // bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved timeRemaining with a 100 ms tick, so a pause at 20400
                // ms resumes at about 20 seconds shown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // A timer cannot pause itself, so a set flag makes it cancel;
                        // timeRemaining then keeps the last unpaused value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to a 0–100 value: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // speech on off
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue only when the "voz" switch is on, which is the default
                    // when the key is unset.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        /**
         * Pausa
         */
        final ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops the GIF and sets isPaused; the timer actually stops at its next tick,
        // within about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // speech on off
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        /**
         * Ejercicio anterior
         */
        final ImageView left = findViewById(R.id.left);
        // Sets both flags so the running timer cancels before this activity finishes and opens
        // P15.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // The spoken cue joins the pause text and the exercise name with nothing in
                    // between.
                    ttsManager.initQueue(text + name);
                }
                Intent info = new Intent(M15.this, P15.class);
                startActivity(info);
                // Passing 0 for both animations swaps screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Siguiente ejercicio
         */
        final ImageView right = findViewById(R.id.right);
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows the dialog itself, so only the side
                // effect of creating it matters here.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and opens a system chooser to share a fixed plain-text store
                // link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cargar Progress y timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180.f);
        textView = findViewById(R.id.timer);

        // tts android
        ttsManager = new TTSManager();
        // The click handlers above use ttsManager only when clicked, which happens after onCreate
        // has set it here.
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, running duration × 1000 ms
        // with the same tick logic as the continue handler.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Sets up an interstitial that is loaded now and reloaded after each close, so one is
        // ready when the exit dialog calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Declaramos un objeto listener.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Volvemos a cargar un nuevo interstitial.
                requestNewInterstitial();
            }
        };
        // Establecemos el listener que se va a ejecutar en los eventos del interstitial.
        mInterstitialAd.setAdListener(adListener);

        // First load; later loads come from the listener's onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, pairing with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers' onFinish: it shows the end text, empties the bar and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // pitido
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" switch is on, which is the default when the
            // key is unset.
            SoundPool.playWhistle(getApplicationContext());
        }

        // tts android
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Admob interstitial cargar peticion.
     */
    private void requestNewInterstitial() {
        // create AdRequest send request
        AdRequest AdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Each request is built fresh with the registered test device added.
        mInterstitialAd.loadAd(AdRequest);
    }

    /**
     * Admob Bottom Banner
     */
    private void setUpBottomBanner() {
        // Called only when no subscription flag is set; the listener's callbacks are empty.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view, since findViewById would then
        // return null.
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
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation; the close icon and continue button only dismiss it,
     * while the exit button leaves this screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog and leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen and finishes this one at the end. The interstitial
                    // is shown only when no subscription flag is set. isCanceled then stops the
                    // running timer on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                    // check if in-app purchased or not
                    // if not show ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                    } else {
                        // check for biyearly in-app
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                        } else {
                            // check for yearly in-app
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            } else {
                                // show admob interstitial ad
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Stops the running timer on its next tick, since this activity is about to
                    // finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });

            // Shown from the constructor, so creating the object is enough to show the dialog.
            dialog.show();
        }
    }
}
