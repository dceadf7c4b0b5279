/*
 * Runs one timed exercise screen: it shows the exercise title, plays its looping GIF from the app
 * assets and counts down a fixed 25 seconds, updating a text timer and a reversed progress bar
 * every 100 ms. Pause, continue, back and close controls share the isPaused and isCanceled flags,
 * which every timer tick checks, plus timeRemaining, which the continue button uses to start a new
 * timer from where the old one stopped. Spoken cues and a whistle are gated by the "voz" and
 * "pito" flags in the default shared preferences. Subscription flags in a private preference file
 * decide whether the bottom banner and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w;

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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Plays the exercise animation; it is started and stopped in step with the timer and the
     * activity's visibility.
     */
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private TTSManager ttsManager = null;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back; the next tick sees it and cancels the running
     * timer, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so any tick still pending cancels its timer instead of
     * updating the views.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it also scales the progress bar value.
     */
    private int duration;

    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_key)
    {
        // Returns false for a key that was never saved, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    public void saveSubscribeItemValueToPref(String pref_key, boolean flag)
    {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(pref_key, flag);
        // commit writes synchronously, so the value is on disk before this method returns.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_26);
        ejercicioDesc = getResources().getString(R.string.Desc_est_26);
        ejercicioGif = "est_26.gif";
        ejercicioVideo = "imkco9_ui6o";


        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_01);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read from the assets folder; if opening or reading fails, the
        // exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies let the anonymous click listener capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Pausing before opening the detail screen stops the countdown while the user
                // reads the description.
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer7 = findViewById(R.id.ejer7);
        int id = R.drawable.ic_tool_8;
        ejer7.setImageResource(id);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "25";
        // The duration is parsed from a fixed string, so this screen always runs 25 seconds, which
        // gives 25000 ms for the first timer.
        duration = Integer.parseInt(dur);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; otherwise a banner request is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; for example, pausing with 12400 ms left
                // starts a new 12400 ms timer.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running so two timers never update the same views at
                    // once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto a 0 to 100 scale: with duration 25,
                            // 25000 / 250 gives 100 at the start and 12500 / 250 gives 50 halfway.
                            int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue plays only when the "voz" setting is on, which it is by default
                // when never set.
                if( sharedPref.getBoolean( "voz", true ) ) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if( sharedPref.getBoolean( "voz", true ) ) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

                // The flag is set after queuing speech; the timer stops on its next tick rather
                // than being cancelled here.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags ensures the timer cancels itself instead of ticking on after
                // this activity finishes.
                isPaused = true;
                isCanceled = true;

                if( sharedPref.getBoolean( "voz", true ) ) {
                    String textToSpeech = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // The cue text and the exercise name are joined with no separator.
                    ttsManager.initQueue(textToSpeech+text);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Zero transition animations make the switch to the previous exercise screen
                // immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This screen has no next-exercise control, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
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
                Intent inten = new Intent(android.content.Intent.ACTION_SEND);
                inten.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                inten.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick a target app; the timer is paused first because
                // leaving the screen would otherwise let it keep counting.
                startActivity(Intent.createChooser(inten, "Share with"));
            }
        });
        
        // rotated so the bar empties in the other direction
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // shows the countdown time
        textView = findViewById(R.id.timer);

        // Initialised before the first timer starts so the speech cues in the click handlers have
        // an engine to queue on.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        long time = duration*1000;
        // The first countdown of the full duration; it ticks every 100 ms and uses the same tick
        // and finish logic as the timer the continue button builds.
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // cancel inside onTick stops further ticks and also skips onFinish, so a
                    // paused or cancelled timer never reports completion.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is prepared up front so it can be shown at once when the user exits
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad after each close keeps one ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when the screen becomes visible again; onStop halts it so it does
        // not run in the background.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as the close button instead of leaving the screen, and
        // pauses the countdown meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: empties the bar, shows the end text, stops the animation and
     * plays the enabled cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle is on by default when the "pito" setting was never saved.
        if( sharedPref.getBoolean( "pito", true ) ) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if( sharedPref.getBoolean( "voz", true ) ) {
            String textToSpeech = getResources().getString(R.string.end);
            ttsManager.initQueue(textToSpeech);
        }
    }

    /**
     * Builds a request tagged with the test device and starts loading the interstitial; loading
     * runs in the background.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner only for users without the monthly subscription flag.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Confirmation dialog for leaving the routine; it offers a close icon and a continue button,
     * which only dismiss, and an exit button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back also dismisses the dialog without
            // leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine list, shows the interstitial when the monthly flag is not
                    // set, then cancels the timer and closes this screen.
                    startActivity(new Intent(getApplicationContext(), C1Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here keeps timer callbacks from updating views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
