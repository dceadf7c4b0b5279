/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name and an animated
 * GIF from the app assets, counts down 35 seconds on a text label and a progress bar, and at zero
 * optionally plays a whistle, optionally speaks the next exercise and replaces itself with P4. The
 * left and right arrows jump to P3 or P4 early. Pause, continue, info, share and close affect the
 * countdown only through the shared isPaused, isCanceled and timeRemaining fields, and onStop and
 * onStart reuse the continue button to freeze and restart it. Banner and interstitial ads are
 * requested only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * isPaused stops tick updates and makes the running timer cancel itself on its next tick.
     * isCanceled does the same and also marks the screen as being left, so onStop will not arm a
     * resume. timeRemaining holds the milliseconds left at the last accepted tick and seeds the
     * timer built by the continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It gives the first timer duration * 1000 ms, and progress is
     * millisUntilFinished / (duration * 10), which maps the whole span onto 0..100; with 35 that
     * divisor is 350.
     */
    private int duration;

    // The banner ad.
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so this preference file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A key that was never stored reads as false, so an unknown or never-bought subscription
        // counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String orderId, boolean bln) {
        // commit writes synchronously, so the flag is persisted before this method returns.
        getPreferenceEditObject().putBoolean(orderId, bln).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing makes the running timer cancel itself on its next tick, so the countdown
                // waits until continue is pressed after the info dialog.
                isPaused = true;
                DialogInfoClases7Nivel1 dialogInfoClases = new DialogInfoClases7Nivel1(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        ejercicioNext = getResources().getString(R.string.z44);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the screen stays
            // usable without animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Ejercicio 3
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The voice ("voz") and whistle ("pito") switches come from the default preferences, and
        // each counts as on when it was never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        // The banner is hidden when the monthly flag is true, whatever the biyearly and yearly
        // flags hold; only when it is false is an ad requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check if subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Change app flow accordingly.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This cancels the paused timer and starts a fresh one from the last recorded
                // remaining time.
                if (countDownTimer != null) {
                    // Any older timer is canceled first so two timers never tick at once.
                    countDownTimer.cancel();
                }
                // Continue rebuilds the timer from timeRemaining instead of the full length; for
                // example, paused with 20400 ms left, the first tick shows 20 and sets progress to
                // 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else this.cancel();
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Sonido cuando presionas el boton "continuar"
                if (sharedPref.getBoolean("voz", true)){
                    String frase = getResources().getString(R.string.sn_weiter);
                    // This phrase is also queued when onStart triggers the click programmatically.
                    ttsManager.initQueue(frase);
                }
            }
        });

        //Pausar con voz
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }

                // The flag is set after the voice prompt; the running timer stops on its next
                // tick, at most about 100 ms later.
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any pending tick cancel the timer, and
                // onStop then treats the countdown as stopped and does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ix = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The phrase is the pausa string followed directly by the current exercise
                    // name, with no separator added here.
                    String frase = ix + nombre;
                    ttsManager.initQueue(frase);
                }

                // Opens P3 with no transition animation and finishes this screen, so the back
                // stack does not grow as the user steps between exercises.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ix = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String frase = ix + nombre;
                    // Unlike the left arrow, this announces the following exercise, using the same
                    // phrase the countdown finish speaks.
                    ttsManager.initQueue(frase);
                }


                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Salir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                // The exit dialog is shown while the countdown is frozen; dismissing it leaves the
                // timer paused.
                isPaused = true;
            }
        });


        //Compartir con
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the countdown does not run out while the chooser or the
                // target app is in front.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite end as the
        // seconds run out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners that use it are registered; that order is
        // harmless because clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started only after progressBar and textView are assigned, because onTick writes to both;
        // it runs 35000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else this.cancel();
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Create ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers loading another, so an ad can be ready for the
            // next exit.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first launch, whether or not the
        // countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so the timer is rebuilt from
            // timeRemaining and the continue phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running arms a resume; if the user had paused or was
        // leaving, the timer stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and freezes the countdown and
        // animation.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Salir de la rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown in the constructor; callers keep no reference, and the
         * instance stays alive only through its listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside touch dismisses it, and the countdown
            // then stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this task's activities before the plan screen C7ActN1
                    // is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Change app flow accordingly.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Change app flow accordingly.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Change app flow accordingly.
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled keeps onStop from arming a resume while it goes
                    // away.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // continue button restarts it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Finish countdown
    private void onCountdownFinish() {
        // Reset explicitly because the last tick can leave a nonzero value; for example, a tick
        // with 400 ms left sets 400 / 350 = 1.
        progressBar.setProgress(0);
        // Play whistle sound when countdown finishes
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is played from the application context, so it does not depend on this
            // activity, which finishes a few lines later.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ix = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String frase = ix + nombre;
            ttsManager.initQueue(frase);
        }

        // Advancing at zero goes to the same next screen as the right arrow, again without
        // animation, and finishes this one.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only from onCreate when the monthly flag is false, so subscribers never request a
     * banner ad.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request registers DEVICE_ID as a test device, so that device receives test ads
        // instead of live ones.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it pauses and resumes with the
            // screen; the null check skips this when no banner view was found.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Load a new ad into the InterstitialAd object.
     */
    private void requestNewInterstitial() {

        // Uses the same test-device registration as the banner, so that device also receives test
        // interstitials.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
