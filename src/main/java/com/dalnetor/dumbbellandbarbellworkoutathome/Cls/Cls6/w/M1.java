/*
 * Runs one timed exercise screen of a workout. It shows a title, an animated GIF read from assets
 * and a 40-second countdown, then opens P2 when time runs out or the user skips ahead. onCreate,
 * the resume button and the lifecycle methods all share one CountDownTimer field. Pausing only
 * sets isPaused or isCanceled; the running timer checks these on each tick and cancels itself, and
 * timeRemaining keeps the last ticked value so resuming can start a fresh timer from there. Voice
 * prompts and the whistle depend on default preferences, while ads depend on subscription flags
 * kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Name of the preference file that holds the subscription flags; the voice and whistle
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    /**
     * The exercise's text, asset and follow-up data, filled once in onCreate and used by the info
     * screen, the title and the voice prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the timer math turns it into milliseconds and into the 0–100
     * progress scale.
     */
    private int duration;
    private TTSManager ttsManager = null;


    /**
     * Set by every button that leaves or interrupts the exercise; the timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the exercise is left through the skip button, the left button or the exit
     * dialog, so onStop will not schedule an automatic resume.
     */
    private boolean isCanceled = false;

    // Save the remaining time when the timer is paused
    private long timeRemaining = 0;
    /**
     * Replaced with a new instance on each resume, because a cancelled timer is restarted by
     * building another one from timeRemaining.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it by clicking the resume
     * button.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the file as private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A flag that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeID) {
        return getPreferenceObject().getBoolean(SubscribeID, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeID, boolean value) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(SubscribeID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Each exercise screen hard-codes its own name, description, GIF asset, video key and the
        // name of the next exercise.
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z03);

        //Material en casa
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        //dependiendo del ejercicio
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        //foto arriba
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be read the screen still opens, just without animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the info listener below can capture these values and pass them as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //icono del material
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //Activity detalles
        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown first, so time does not run out while
        // the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M1.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 000 ms.
        duration = Integer.parseInt("40");

        /*opcion DialogInfo*/
        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6NoEquip(M1.this);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //If Month subscription is available, then don't show ad banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // It's time to show bottom banner ad which has been initialized
            setUpBottomBanner();
        }


        //Botones
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume the countdown timeR
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts from the last value saved by a tick, not from the full duration.
                long timeR = timeRemaining;
                // Cancels any timer still alive so two timers never tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeR, 100) {
                    @Override
                    public void onTick(long timeRem) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRem / 1000));
                            // Same scale as the first timer: milliseconds divided by duration
                            // times 10 gives the percentage still left.
                            int progress = (int) (timeRem / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeRem; // Save the remaining time when the timer is paused
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // TTS
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz != false) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // TTS
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz != false) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Pause the countdown timer
                isPaused = true;
            }
        });


        final ImageView preview = findViewById(R.id.left);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and also marks the exercise cancelled, so leaving the app
                // now will not trigger an automatic resume.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer and keep onStop from scheduling a resume while
                // P2 is in front.
                isPaused = true;
                isCanceled = true;
                // TTS
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz != false) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + ejercicio);
                }
                // Goes straight to P2 without calling finish, so this screen stays on the back
                // stack.
                Intent parar = new Intent(M1.this, P2.class);
                startActivity(parar);
                overridePendingTransition(0, 0);


            }
        });

        /*CERRAR RUTINA*/
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, only the pause flag is set, so if the app goes to the
                // background the timer stays stopped and onStart does not resume it.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out while the
                // user shares.
                isPaused = true;
                // share app
                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        //contador
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation draws the bar from the opposite end, so it drains in that direction
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //TTS funktion
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int countDownInterval = 100; // 100 ms interval
        // 40 seconds × 1000 = 40 000 ms, ticking every 100 ms.
        long millis = duration * 1000;

        countDownTimer = new CountDownTimer(millis, countDownInterval) {

            @Override
            public void onTick(long timeR) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeR / 1000));
                    // Example: at 20 000 ms left, 20 000 / (40 × 10) = 50, so the bar is half
                    // full; the label shows 20 000 / 1000 = 20.
                    int progress = (int) (timeR / (duration * 10)); // Percentage of the duration still remaining
                    progressBar.setProgress(progress);
                    timeRemaining = timeR; // Save the remaining time when the timer is paused
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        //pop Inter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String INTERSTITIAL_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
        mInterstitialAd.isLoaded();

        // Each time an interstitial closes, the next one is requested, so a later exit can show an
        // ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request for next interstitial banner AD
                requestNewInterstitial();
            }
        });

        // Initiate a request for first interstitial banner AD
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a second onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; one already paused or cancelled by the user
        // stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero: it plays the whistle and speaks the next exercise's
     * name if those settings allow, then replaces this screen with P2.
     */
    private void onCountdownFinish() {
        // Reset the progressBar to zero when the countdown finishes
        progressBar.setProgress(0);
        //pito
        Boolean pitoState = sharedPref.getBoolean("pito", true);
        if (pitoState != false) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //voz
        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz != false) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(textToSpeak + ejercicio);
        }

        Intent finish = new Intent(M1.this, P2.class);
        startActivity(finish);
        overridePendingTransition(0, 0);
        // Unlike the skip button, this screen is closed, so Back from P2 does not return to a
        // finished countdown.
        finish();

    }

    /**
     * Setting up bottom ad banner for this activity
     */
    private void setUpBottomBanner() {

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner with the request.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's visibility is not changed by ad events.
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
        // The banner field stays null when a subscription hid it before it was set up, hence the
        // checks in these lifecycle methods.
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

    /*CERRAR RUTINA*******************************************************************************************/
    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog, wires its buttons and shows it; callers only create
         * the object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back closes the dialog and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salirR = dialog.findViewById(R.id.buttonSalir);
            Button continuarR = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to Cl6Act and closes this screen.
                    Intent exit = new Intent(getApplicationContext(), Cl6Act.class);
                    startActivity(exit);
                    // As with the banner, only the monthly flag decides: the interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //If Month subscription is available, then don't show the interstitial
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise cancelled so the paused timer is not resumed by onStop or
                    // onStart on the way out.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuarR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the exercise stays paused until the user presses the
                    // resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Request for an Ad
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The result arrives through the listener; this call only starts loading.
        mInterstitialAd.loadAd(adRequest);

    }


}
