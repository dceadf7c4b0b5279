/*
 * Runs one timed exercise step of a workout. It shows the exercise title and looping GIF, then
 * counts down 50 seconds with a numeric label and a progress bar. When time runs out it can
 * whistle and speak a name, then opens M6 and closes this activity and those beneath it with the
 * same affinity. The shared flags isPaused and isCanceled make the running timer cancel itself
 * from inside its own tick, and timeRemaining lets the continue button build a fresh timer from
 * where it stopped. Ads load unless the monthly subscription flag stored in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when moving back to M5. ejercicioName is shown as the title and
     * spoken when moving forward or when time runs out.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * MyPrfDB holds subscription flags keyed by SubsActivity ids. It is a separate store from the
     * default preferences that hold the pito and voz switches.
     */
    public static final String PREF_FILE = "MyPrfDB";    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. It also divides remaining milliseconds into the 0 to 100 progress
     * scale.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation taps. The countdown only notices
     * it on its next tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through left, right or the exit dialog, so onStop does
     * not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick. Continue starts a new timer from this value,
     * so progress picks up from the last tick rather than from the start.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used so every caller reads the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /*
     * Get the value of subscribe item from preference
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /*
     * Save the value of subscribe item into preference
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear orientacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The two names come from string resources and the GIF is an asset file name. The video
        // value is passed unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Apache Commons IO reads the whole asset into memory because the view is fed through
            // setBytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imagen = findViewById(R.id.ejer6);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's opaque pixels with the red color and keeps its shape.
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        // The listener below captures these as fixed values, so it sends the values read here as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoB = findViewById(R.id.info);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here stops the countdown at its next tick. isPaused is already true when
                // the detail screen hides this one, so onStop leaves resumeOnStart false and the
                // user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden; otherwise a banner ad is requested.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the pito and voz switches, and both are read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //timer
        String durate;
        // Fixed at 50 seconds, so dur below is 50000 ms.
        durate = "50";


        duration = Integer.parseInt(durate);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);//anticlockwise
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed in int and then widened to long; 50 gives 50000 ms.
        long dur = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases23NoEquip(P6.this);


            }
        });

        // Built with a 100 ms interval. At 30500 ms left, the label shows 30500 / 1000 = 30 and
        // progress is 30500 / (50 * 10) = 61, so the bar runs from 100 down to 0 over the step. A
        // tick that sees a flag cancels the timer without updating timeRemaining.
        countDownTimer = new CountDownTimer(dur, 100) {

            public void onTick(long millisUntilFinished) {
                //If paused then cancel the timer
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {
                // The whistle and the spoken name are each gated by their own preference. The bar
                // is then set to 0 because onFinish does not pass through the tick code.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                Intent i1 = new Intent(P6.this, M6.class);
                startActivity(i1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M6 does not return to earlier steps.
                finishAffinity();


            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own close and continue buttons only dismiss it. The countdown
                // therefore stays stopped until the on-screen continue button is used.
                new P6.DialogCerrarRutina(P6.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the step the same way. The chooser hides this activity while
                // isPaused is already true, so no automatic resume follows.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the GIF and clears both flags before the new
                // timer exists. If either flag were still set, the new timer's first tick would
                // cancel it at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers do not run together, for example
                // when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining. Progress still divides by the full duration, so resuming at 20000
                // ms shows 40 instead of jumping back to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);

                        Intent i2 = new Intent(P6.this, M6.class);
                        startActivity(i2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //StopTimerTextSpeech

                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer stops itself on its next tick and
                // leaves timeRemaining at the last value it recorded.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume
                // while M5 starts. finish, unlike the timeout path, leaves earlier activities in
                // place.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                Intent i3 = new Intent(P6.this, M5.class);
                startActivity(i3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M6 with the same flag handling as the left button, and speaks the
                // same name the timeout path announces.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent i6 = new Intent(P6.this, M6.class);
                startActivity(i6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created once and loaded straight away so it can be shown if the user
        // exits through the dialog. Each close triggers a fresh load for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One cancelled by a
        // user pause stays stopped until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler. An automatic resume therefore restarts
            // from timeRemaining and also speaks the resume phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. If the user had paused or is leaving,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the same way the close
        // button does.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog cerrar rutina
    private class DialogCerrarRutina {


        /**
         * The dialog is built, wired and shown entirely inside the constructor, so creating an
         * instance is enough and no reference is kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    // Exit opens Cl23Act, then shows the interstitial unless the monthly flag is
                    // true, marks the step canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // isCanceled makes any timer still ticking cancel itself and keeps onStop from
                    // arranging a resume while this activity finishes.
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

    private void requestNewInterstitial() {
        // addTestDevice makes the device with DEVICE_ID receive test ads for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Uses the same test-device request as the interstitial. The listener bodies are empty, so
     * banner events trigger nothing.
     */
    private void setUpBottomBanner() {
        // Create request for bottom banner ad
        AdRequest dockAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ad
        mBottomBanner.loadAd(dockAdRequest);

        // Ad listener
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

        // Ads go here
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy calls follow the activity lifecycle. The null
            // checks skip these calls when the layout has no banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ads go here
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ads go here
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
