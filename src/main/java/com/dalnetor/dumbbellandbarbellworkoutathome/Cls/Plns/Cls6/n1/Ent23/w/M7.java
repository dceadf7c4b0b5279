/*
 * Runs one timed step of a workout screen: it shows an animated exercise GIF, counts down 35
 * seconds with a progress bar and timer text, and then moves on to the next step's activity. A
 * single CountDownTimer drives the screen, and the flags isPaused and isCanceled, shared by every
 * click handler and lifecycle callback, stop it on its next tick. Resuming never restarts an old
 * timer; it builds a new one from the last recorded timeRemaining. Spoken cues and the whistle
 * depend on default preference flags. Subscription flags in a private preference file decide
 * whether banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step; the previous step is P7 and the next is P8, reached by the
 * arrows or when the countdown ends.
 */
public class M7 extends AppCompatActivity {

    // device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //GIF
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    // Banner en la parte inferior de la aplicación
    private com.google.android.gms.ads.AdView mBottomBanner;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Step length in whole seconds; tick handlers use it as a divisor to scale remaining
     * milliseconds into progress.
     */
    private int duration;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set by the pause, info, share, close and back actions; the next tick sees it and cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when the activity is leaving (arrows or exit dialog) so that a pending tick cancels
     * too; continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it without user
     * input.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Method used for retrieving the SharedPreference object for this app
     */


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Method used for retrieving the Editor object for the SharedPreference
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Method that retrieves the saved subscription status from SharedPreference
     *
     * @param product is the name of the SKU in question
     * @return true if the product is subscribed for, false otherwise
     */
    public boolean getSubscribeItemValueFromPref(String product) {
        // Returns false for any product never saved, so a user with no stored purchases is treated
        // as unsubscribed.
        return getPreferenceObject().getBoolean(product, false);
    }

    /**
     * Updating value in {@link #PREF_FILE}
     * for subscription item.
     *
     * @param product Identifier of sending purchase information
     * @param isBuy   Provided for updating {@link #PREF_FILE} information
     */
    public void saveSubscribeItemValueToPref(String product, boolean isBuy) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.putBoolean(product, isBuy).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation means no rotation recreates the activity, which would rebuild
        // and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclase = findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(M7.this);

            }
        });

        // Names, GIF asset and next-step title of this step; the right arrow and the end of the
        // countdown both go to the step called ejercicioNext.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z74);

        ejer11 = findViewById(R.id.ejer11);
        // Hides five exercise icons that this step's layout does not use.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into memory in one call; on IOException the view is left
        // with no animation and the countdown still runs.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Local copies the anonymous click listener can capture, since captured locals must be
        // effectively final.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView info = findViewById(R.id.ejer7);
        info.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLl = findViewById(R.id.info);

        infoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent clase = new Intent(M7.this, DetailActCls.class);
                clase.putExtra("titulo", title);
                clase.putExtra("desc", desc);
                clase.putExtra("gif", gif);
                clase.putExtra("video", video);
                startActivity(clase);

            }
        });

        // Default preferences carry the user's sound settings: "voz" for spoken cues and "pito"
        // for the whistle, each treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds for this step; the initial timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Find the banner ad in the layout and request to load an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored true; the inner checks set the same
        // state, so otherwise the banner is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
            public void onClick(View view) {

                // Resume handler: restarts the GIF, clears both stop flags and builds a new timer
                // from timeRemaining, since a cancelled timer is not restarted.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Shadows the field of the same name; the field is still read in onTick as
                // M7.this.duration.
                long duration = timeRemaining;


                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                        // Stopping is done here on the next tick instead of in the button
                        // handlers, so every path that sets a flag halts the timer within about
                        // 100 ms.
                        if (isPaused) {
                            cancel();
                        } else if (isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Both operands are integral, so this is long division: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) ((millisUntilFinished / (M7.this.duration * 10)));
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
                // Speaks the resume cue only if the voice setting is on or was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause stops the GIF and sets the flag; the timer itself halts on its next tick
                // and keeps the last timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick still pending cancel before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(texto + name);
                }

                // Opens the previous step; finish removes this one so going back does not stack
                // duplicate steps.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);

                // Zero animation resources turn off the transition between the two steps.
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(texto + name);
                }
                // Same destination as onCountdownFinish, so skipping ahead and letting the timer
                // run out end the same way.
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation dialog and pauses; leaving happens only through the
                // dialog's exit button.
                new DialogCerrarRutina(
                        M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // These views must be assigned before the timer starts below, because its ticks write to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here but used only from click handlers and timer callbacks, which run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // First countdown for the step, with a 100 ms tick interval; its onTick logic matches the
        // copy in the resume handler.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {


                if (isPaused) {
                    cancel();
                } else if (isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished / (M7.this.duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The countdown starts at once when the screen is created, without any user action.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial whenever one is closed, so a later exit can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load, so an ad can be ready before the user chooses to exit.
        requestNewInterstitial();

    }
    /**
     * Runs after onCreate too, when resumeOnStart is still false; only a return after onStop
     * interrupted a running countdown resumes it.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler so the restart from timeRemaining and the voice cue follow
            // the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left as it is, so the user's own pause is not
        // undone on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog built and shown entirely in its constructor; callers only create
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable lets back or an outside tap dismiss it, leaving the step paused until
            // continuar is tapped.
            dialog.setCancelable(true);

            // Transparent window background so that only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnExit = dialog.findViewById(R.id.buttonSalir);
            Button btnKeep = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout overview; this step finishes after the dialog closes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                    // Shows the interstitial only when the monthly flag is false; the inner checks
                    // change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer as stopped for good so a pending tick cancels instead of
                    // updating views of a finishing activity.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            btnKeep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Back does not leave right away; it opens the exit dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(
                M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Banner callbacks follow the activity lifecycle; the null check allows for the banner view
     * not being found.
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
        if (mBottomBanner  != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Reached only from the timers' onFinish: empties the progress bar, plays the whistle and
     * voice cues when enabled, then opens the next step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle setting is read separately from the voice setting, so each sound can be
        // turned off on its own.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(texto + name);
        }

        // Replaces this step with the next one so the workout moves on without user input.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only when the monthly subscription flag is false; loads a banner ad request for the
     * bottom view.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Perform action when the user closed the ad.
            }

            @Override
            public void onAdLoaded() {
                // Perform action when the ad is loaded.
            }
        });

    }

    /**
     * Builds a fresh request each time, since a loaded interstitial can be shown only once.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
