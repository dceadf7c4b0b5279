/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from the app assets, then counts down 40 seconds with a number and a progress bar. When the
 * countdown ends, it plays a whistle and speech if the preferences allow them, then opens M14. The
 * pause, continue, left, right, close and back controls, and the onStop/onStart pair, all share
 * the isPaused, isCanceled and timeRemaining fields. A running timer cancels itself on its next
 * tick when either flag is set, and continue builds a fresh timer from timeRemaining. Subscription
 * flags kept in a private preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Holds the z95 string, which is spoken only when the left button opens M13.
     */
    String ejercicio0Name;
    /**
     * Title, description, asset GIF file name and video id of this exercise. The info panel passes
     * all four to DetailActCls.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the divisor in the
     * progress calculation.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    //TTS object
    private TTSManager ttsManager = null;

    /**
     * Every tick reads both flags, and either one set to true makes the running timer cancel
     * itself. isPaused marks a pause that continue clears; isCanceled is set when the screen is
     * being left through left, right or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags clear. Continue restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the timer was running, so onStart resumes only a countdown
     * that the user had not paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    // Google Ad
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    // In App Purchase
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns the shared preference object
     *
     * @return Shared Preference
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold the
        // "pito" and "voz" switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns the shared preference edit object
     *
     * @return Shared Preference Edit Object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a missing key, so a user with no stored flag counts as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes the value synchronously, and its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String item, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and sets isPaused, so the timer cancels on its next tick.
                // Closing the info dialog does not restart it; only continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P14.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z95);
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";


        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the bytes reach the view. If opening or
            // reading throws, the view shows no animation and the rest of setup still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageNumero = (ImageView) findViewById(R.id.ejer14);
        imageNumero.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red colour resource.
        imageNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView background = (ImageView) findViewById(R.id.image);

        background.setImageResource(R.drawable.clases_06);

        // Final copies that the anonymous click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });


        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise
        // setUpBottomBanner loads an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // In App Purchase
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // GONE google ads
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


        TextView prep = (TextView) findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (speech). Both read as true when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds. The 40000 ms timer below and the progress divisor of 400 both come from this
        // value.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation draws the shrinking progress value from the opposite side of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer and buttons exist, so any of them can queue speech.
        ttsManager.init(this);

        int start = duration;

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long millis = start * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds rounded down, so 39999 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400 ms per progress unit. 40000 ms gives 100,
                    // 20000 gives 50 and 399 gives 0.
                    int intValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(intValue);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling inside the tick is how a pause or a departure takes effect.
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }

            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from M14 does not return here. The left and right buttons finish only this
                // one.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The exit dialog only dismisses or leaves the screen, so pausing here keeps the
                // countdown stopped while it is open.
                new DialogCerrarRutina(P14.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before handing a fixed plain-text message to the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });


        final ImageView aceptar = (ImageView) findViewById(R.id.continuar);
        aceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the sn_weiter string when speech is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;

                isCanceled = false;

                // Continue cancels any earlier timer and starts a new one from the time saved at
                // the last tick.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int intValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(intValue);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    // Same finishing path as the first timer: whistle, speech, then M14 with the
                    // task below cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The timer is not cancelled here. Setting isPaused stops it at its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops any running timer, and it also keeps onStop from
                // scheduling a resume while the next screen starts.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Opens M13 without animation and finishes only this activity.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Opens M14 as the timer's end would, but without the whistle and without clearing
                // the task.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        // Full Screen Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so the exit dialog can show an ad.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false. Later, the click runs the continue listener,
        // which speaks sn_weiter if speech is on and restarts the countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is running. It cancels the timer directly instead of
        // waiting for a tick, and it records that the countdown should resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * OnBackPressed
     */
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown while
        // the dialog is up.
        new DialogCerrarRutina(P14.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds a request that registers DEVICE_ID as a test device, then starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request. Both listener callbacks are empty.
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
        // Forwards the lifecycle to the banner; the null check covers a layout without the banner
        // view.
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
     * The constructor builds, wires and shows the dialog, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; it stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens Clase6Nivel1Entreno22 and shows the interstitial only when the monthly
                    // flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any timer still ticking, and it keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;

                    // The dialog is dismissed before finish so its window does not outlive the
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the close icon: the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
