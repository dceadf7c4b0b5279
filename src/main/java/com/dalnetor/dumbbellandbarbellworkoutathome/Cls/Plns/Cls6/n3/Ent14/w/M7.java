/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title and an animated GIF
 * from the app assets, counts down 40 seconds on a text label and a progress bar, and then moves
 * on to the next exercise screen. The pause, continue, info, share, exit and back controls, along
 * with the stop and start lifecycle callbacks, share the isPaused, isCanceled and timeRemaining
 * flags with the countdown's tick callback. A timer is never paused in place: it cancels itself on
 * the next tick after a flag is set, and continuing builds a new timer from the last remaining
 * time it recorded. Spoken cues and the whistle depend on the default preferences, while the
 * subscription flags in a separate preference file decide whether the banner and interstitial ads
 * are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The previous and next exercise screens are P7 and P8; every path that leaves forward, whether
 * the button or the timer running out, opens P8 and finishes this activity.
 */
public class M7 extends AppCompatActivity {

    /**
     * Of these, only ejer11 through ejer15 are looked up here, and they are hidden.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are only polled inside onTick, so setting either one stops the
     * countdown at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused; the continue button uses
     * it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows it should
     * restart the countdown.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed as a test device to every ad request this screen builds, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Subscription flags live in this private file (mode 0), which is separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * SharedPref
     */
    private SharedPreferences getPreferenceObject() {
        // Opened on each call instead of being cached in a field.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A key that was never written reads as false, so a user counts as subscribed only after
        // that plan's flag has been saved as true.
        boolean getValue = getPreferenceObject().getBoolean(id, false);
        return getValue;
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    /**
     * ACTIVITY
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * DIALOG INFO RUTINA
         */
        ImageView buttonInfoRutina = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused ends the countdown on its next tick; it stays
        // stopped after the info dialog closes until continue is pressed.
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(M7.this);
            }
        });

        /**
         * CONTENIDOS------------------------------------------------------------------------------
         */

        /**
         * NOMBRE DE LA RUTINA
         */
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Read from the app assets, not from resources; the same name is later passed to the
        // detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /**
         * OTROS CONTENIDOS
         */

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF view stays empty if the asset can't be read
        }

        // These final copies freeze the current values for the discover listener and carry them as
        // extras to DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView img1 = (ImageView) findViewById(R.id.ejer7);
        img1.setImageResource(R.drawable.ic_tool_8);

        /**
         * DISCOVER MORE ABOUT THIS EXERCISE
         */
        LinearLayout discover = (LinearLayout) findViewById(R.id.info);
        discover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the detail screen opens, so coming back does not
                // resume it automatically; onStop sees isPaused already true and leaves
                // resumeOnStart false.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        /**
         * CONTENIDOS------------------------------------------------------------------------------
         */

        /**
         * *PROGRESSBAR
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds; both timers and the progress scale are derived from it.
        duration = Integer.parseInt("40");


        /**
         * ADS
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the three plans is flagged as subscribed, the banner is hidden and no
        // banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        /**
         * CONTINUE
         */
        ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This cancels the old timer and starts a fresh one from the saved remainder.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, counting down from the remainder that the last unpaused tick
                // of the previous timer saved.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds left, for example 12,900 ms
                            // shows as 12.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and 399 ms gives 0, which maps the countdown onto a 0 to
                            // 100 range.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues are on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        /**
         * PAUSE
         */
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The flag is set only after the cue is queued; the running timer cancels itself
                // on its next tick and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        /**
         * PREVIOUS EXERCISE
         */
        ImageView previousButton = (ImageView) findViewById(R.id.left);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself, and onStop will not
                // arm resumeOnStart for this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken cue pairs the pause phrase with this exercise's own name, not
                    // with the previous exercise's name.
                    String nombreNext = ejercicioName;

                    ttsManager.initQueue(pausa + nombreNext);
                }

                Intent previousIntent = new Intent(M7.this, P7.class);
                startActivity(previousIntent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /**
         * NEXT EXERCISE
         */
        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreNext = ejercicioNext;

                    ttsManager.initQueue(pausa + nombreNext);
                }

                Intent nextIntent = new Intent(M7.this, P8.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /**
         * EXIT BUTTON
         */
        ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the helper is enough to show the dialog; the reference is not used
                // afterwards.
                DialogCerrarRutina datos = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * SHARE BUTTON
         */
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shared as plain text through the system chooser; the countdown stays paused when
                // the user returns.
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                //create the send intent
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, appLink);

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the button listeners are attached, but before any of them can fire,
        // because clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40,000 ms for the first countdown; later countdowns start from
        // timeRemaining instead.
        int duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /**
         * INTERSTITIAL AD
         */
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested, so a later exit can show a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, where it restarts the GIF that onCreate already
        // started.
        gifImageView.startAnimation();
        // Replays the continue button, which restarts the GIF, clears both flags, rebuilds the
        // timer from timeRemaining and speaks the continue cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming; if the user had already
        // paused it, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels the timer at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina datos = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless dialog on a transparent background when constructed; it can
     * also be dismissed by tapping outside, because it is cancelable.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog does not clear isPaused, so the countdown stays stopped
                    // until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            /**
             * SALIR
             */

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before this activity finishes.
                    Intent exitButton = new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class);
                    startActivity(exitButton);
                    // The interstitial is shown only when none of the three subscription flags is
                    // true.
                    if(!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes the running countdown cancel itself on its next
                    // tick; the activity is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            /**
             * CONTINUAR
             */

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like closing, this only dismisses the dialog; the timer is not restarted
                    // here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Sets the bar to 0, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreNext = ejercicioNext;

            ttsManager.initQueue(pausa + nombreNext);
        }

        // This is the same move to P8 as the next button, but started by the timer.
        Intent nextIntent = new Intent(M7.this, P8.class);
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * ADMOB
     */
    private void setUpBottomBanner() {
        // Built only for non-subscribers, because onCreate calls this method only when no plan
        // flag is set.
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
        // The ad view is found in onCreate, so this check only matters if that lookup returned
        // null; the pause and destroy calls below follow the same pattern.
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
     * Called once from onCreate and again each time an interstitial closes, so one is usually
     * loading or loaded when the exit button asks to show it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }
}
