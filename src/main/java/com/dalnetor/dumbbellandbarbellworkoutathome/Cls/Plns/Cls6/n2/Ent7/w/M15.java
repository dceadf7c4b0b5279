/*
 * Runs one timed exercise step of a workout plan: it loads the exercise GIF from assets, counts
 * down 40 seconds as whole seconds and as a rotated progress bar, and speaks prompts through
 * TTSManager while the "voz" preference is on. Pause, info, share, close and back all stop the GIF
 * and set isPaused, which the timer's tick callback turns into a cancel, and Continue builds a new
 * timer from the saved remaining time. The left button opens P15 and finishes this activity, and
 * the close dialog's exit returns to Clase6Nivel2Entreno7 after showing an interstitial to
 * non-subscribers. Subscription flags read from the "MyPrfDB" preference file decide whether the
 * bottom banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single timed exercise. The flags, timer field and ad objects below are shared by
 * the anonymous listeners registered in onCreate, and the countDownTimer field is replaced each
 * time Continue is pressed.
 */
public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * Set by every action that halts the exercise (info, detail, pause, left, close, share, back)
     * and cleared only by Continue; a running timer checks it on each tick.
     */
    private boolean isPaused = false;

    /**
     * Set only by the left button and the dialog's exit button, both of which then finish the
     * activity; Continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while unpaused; Continue starts its new timer
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds, set to 40 in onCreate; both the initial timer length and the
     * progress scaling are derived from it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences in sharedPref, which hold the "voz" and "pito" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice for both the banner request and the interstitial
     * request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //region Inapp
//=================================================BEGIN SUBSCRIPTION SETTINGS==========================================================================

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so on a fresh install the user counts as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String infoiD) {
        return getPreferenceObject().getBoolean(infoiD, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String infoId, boolean value) {
        getPreferenceEditObject().putBoolean(infoId, value).commit();
    }

//=================================================END SUBSCRIPTION SETTINGS========================================================================

    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and the user must press Continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(M15.this);
            }
        });

        // The exercise is fixed in code: name and description come from string resources, and the
        // GIF asset name and video string are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        //region Ejercicios
        ejer11 = findViewById(R.id.ejer11);
        // Of the layout's exercise slots, only ejer10 is used (its image is set below); ejer11 to
        // ejer15 are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //endregion

        //region Info Entreno
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        //endregion


        //region Gif View
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened, the IOException is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //endregion

        //region Info row
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies made above are captured by this listener and passed to DetailActCls as
        // the extras "titulo", "desc", "gif" and "video".
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The timer is only paused, so after returning from the detail screen the user
                // resumes with Continue.
                Intent Detail=new Intent(M15.this, DetailActCls.class);
                Detail.putExtra("titulo", title);
                Detail.putExtra("desc", description);
                Detail.putExtra("gif", gif);
                Detail.putExtra("video", video);
                startActivity(Detail);

            }
        });
        //endregion


        //region Herramientas

        ImageView imgherramienta2 = findViewById(R.id.ejer10);
        imgherramienta2.setImageResource(R.drawable.ic_tool_8);


        //endregion


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the initial timer below runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");



        //region Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Is Strategy 1 not purchased? then load banner. else hide banner
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner loads only when the monthly flag is false. With that flag set, the banner
            // is hidden whatever the biyearly and yearly flags hold.
            setUpBottomBanner();
        } else {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }
        //endregion 1


        //region Continue Button
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the timer is built, so the new timer's first tick
                // is not cancelled by a leftover pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reset the canceled flag

                // Read before the old timer is cancelled. For example, if the user paused at 23450
                // ms, the new timer runs 23450 ms more with 100 ms ticks.
                long remaining = timeRemaining;
                // A new timer is created on each press, after the earlier one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check if the timer is paused or canceled
                            // Integer division floors the display, e.g. 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 is 400 for 40 s, so 40000 ms gives 100, 20000 ms gives
                            // 50, and the value falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // store the remaining time
                        } else {
                            // Pausing works through these flags. The timer stops at most 100 ms
                            // after a flag is set.
                            cancel(); // cancel the timer if it's paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "voz" defaults to true, so speech is on until false is stored under that key.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringString);

                }

            }
        });
        //endregion


        //region Pause Button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause sets only the flag. timeRemaining keeps the value from the last unpaused
                // tick, which Continue later resumes from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stringString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringString);
                }
                isPaused = true;
            }
        });
        //endregion


        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Left returns to P15 without the close dialog. Both flags are set so that any
                // pending tick cancels the timer before the activity finishes.
                isPaused = true; // Stop the timer
                isCanceled = true; // Set the canceled flag

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String t = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name.
                    ttsManager.initQueue(s + t);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable animation

                finish(); // Finish current activity


            }
        });

        ImageView rightButton = findViewById(R.id.right);
        // This step has no forward button, so the right arrow is hidden.
        rightButton.setVisibility(View.GONE);


        //region botón de cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Its close icon and continue button
                // only dismiss it, which leaves the timer paused until the screen's Continue is
                // pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region botón de compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the timer stays
                // paused after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });
        //endregion


        //region Progress bar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so as the progress value falls, the filled part
        // shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the button listeners are registered. No click can reach ttsManager
        // earlier, because clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        final long milliseconde = duration * 1000;
        // The first timer starts as soon as the screen opens. Its tick logic is the same as the
        // one Continue builds.
        countDownTimer = new CountDownTimer(milliseconde, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if the timer is paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the remaining time
                } else {
                    cancel(); // cancel the timer if it's paused or canceled
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //endregion





        //region Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. The listener requests a fresh interstitial
        // each time one is closed, so a shown ad is replaced for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the exit button calls
        // show().
        requestNewInterstitial();
        //endregion

    }




    //region Animation
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, even while the timer is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //endregion

    //region Cerrar
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same close dialog as the close button and
        // pauses the timer.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the default dialog window background with a transparent one, so only the
            // layout's content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit starts the plan screen and finishes this activity at the end. Setting
                    // isCanceled ends the countdown on its next tick.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class);
                    startActivity(intent);

                    //region Interstitial start activity
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // The interstitial is shown only when the monthly flag is false; the
                        // biyearly and yearly branches take no action.
                        mInterstitialAd.show();

                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }

                    }
                    //endregion 5


                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing after startActivity leaves the plan screen as the visible
                    // activity.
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
    //endregion

    //region Timer end
    private void onCountdownFinish() {
        // Called from either timer's onFinish. It empties the bar, shows the end string and stops
        // the GIF, then plays the whistle when "pito" is on and speaks when "voz" is on; both
        // default to true. It does not move on to another exercise.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }
    //endregion

    //region Interstitial
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        // Each call builds a new request and reloads the interstitial, both at startup and after
        // every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    //region Banner
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        // Called once from onCreate, and only for non-subscribers. The listener's callbacks are
        // empty.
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
    //endregion

    //region Banner Start
    @Override
    public void onResume() {
        // Resume the AdView.
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity lifecycle, each guarded
        // against a null view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Cancels the timer the field currently refers to; earlier timers were already cancelled
        // when Continue replaced them.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

}
