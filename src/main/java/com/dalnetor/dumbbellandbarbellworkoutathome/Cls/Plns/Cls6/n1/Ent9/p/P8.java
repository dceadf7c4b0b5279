/*
 * Runs a 55-second preparation countdown for one exercise and then opens M8, while showing the
 * exercise's title and looping GIF, a link to its detail screen, pause and continue buttons, skip
 * buttons to M7 and M8, and a close dialog. The countdown is paused through two flags that each
 * timer tick reads. When a flag is set, the next tick cancels the timer, and timeRemaining keeps
 * the last time shown so that continue can build a new timer from it. onStop and onStart use
 * resumeOnStart to pause the countdown when the screen is hidden and resume it when it returns.
 * Subscription booleans read from a private preference file decide whether the banner loads and
 * whether leaving the routine shows the interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {


    /**
     * Plays the exercise GIF read from assets. Every button that pauses or leaves the screen stops
     * its animation, and continue and onStart restart it.
     */
    private GifImageView gifImageView;
    /**
     * Dots showing where this exercise sits in the circuit. onCreate hides ejer11 to ejer15 and
     * colours the dot for this step.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches. Both are read
     * with a default of true, so a missing key keeps the sound on.
     */
    private SharedPreferences sharedPref;

    /*************ProgressBar*************/
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that was not cancelled. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining;
    /**
     * The running timer. The continue button replaces it, so any code that cancels it must read
     * the field at that moment rather than keep an old reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. onStart then clears it and resumes once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It sets the start time and also scales progress to a 0 to 100
     * range.
     */
    private int duration;
    private TextView textView;
    /*************ProgressBar*************/

    /*************TTS*************/
    private TTSManager ttsManager = null;
    /**
     * Names spoken by text-to-speech. ejercicio0Name is spoken before moving back to M7, and
     * ejercicioName is spoken when moving on to M8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /*************TTS*************/

    /*************Pause continue*************/
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this is set only on the way out of the screen, by the skip buttons and the
     * exit button. Continue clears both flags.
     */
    private boolean isCanceled = false;
    /*************Pause continue*************/

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Interstitial shown when the user leaves the routine without a monthly subscription flag. It
     * is reloaded each time it closes.
     */
    private InterstitialAd mInterstitialAd;

    /*************Banner*************/
    private AdView mBottomBanner;
    /*************Banner*************/

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences used for the
     * whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor on the same private file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An unknown product id reads as false, so a device with no stored flags counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    /**
     * Builds the screen and starts the countdown at once. Every listener set up here shares the
     * pause flags and the countdown fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Locks the screen to portrait, so a rotation never recreates the activity partway
            // through the countdown.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_clase_ejercicio);

        /**info clases**/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the next tick cancels the timer before the info
        // dialog appears. Only the continue button restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(P8.this);
            }
        });
        /**info clases**/

        ejercicio0Name = getResources().getString(R.string.z102);
        // The title, description, GIF asset and video id all describe one exercise. They are
        // passed to the detail screen and announced when moving on to M8.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        /**hide**/
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Dots 11 to 15 are hidden, so the layout shows only the positions this circuit uses.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /**hide**/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /**gif image**/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view. If reading fails,
            // the exception is swallowed, the view stays blank, and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /**gif image**/

        /***dots_circuit***/
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN fills the icon's shape with the red colour, marking this step's dot.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /***back image***/
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        /**open detail**/
        final String title = ejercicioName;
        // Final copies, so the click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown, which stays paused on return until continue is
        // pressed. The extras go under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /**open detail**/

        /*************Banner Loading*************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true the banner is hidden and the
        // inner checks hide it again, and when it is false setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        /*************Banner Loading*************/

        /*************PROGRESSBAR*************/
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        // The label shows the preparate string for the whole countdown.
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, giving total = 55 × 1000 = 55000 ms for the first timer.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        /*************PROGRESSBAR*************/

        /*************TTS*************/
        ttsManager = new TTSManager();
        // The engine is set up before the timer starts, because the timer's onFinish and the
        // buttons queue speech through it.
        ttsManager.init(this);
        /*************TTS*************/

        long total = duration * 1000;
        // Ticks every 100 ms. It stops the GIF only through the flags, because each tick checks
        // them and cancels itself.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect at the next tick, up to 100 ms later. timeRemaining is not
                // updated on that tick, so it keeps the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is 550, so 55000 ms gives 100, 27500 ms gives 50, and 549 ms
                    // gives 0. The seconds text truncates in the same way, so 54999 ms shows 54.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name are independent. Either one, both or
                // neither can play before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speach = ejercicioName;
                    ttsManager.initQueue(speach);
                }

                // Resets the bar, because the last tick can leave it above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the others below it in the
                // same task, so back from M8 does not return here.
                finishAffinity();

            }
        }.start();

        /*************OnButtonBACK*************/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown behind the exit dialog. If the dialog is dismissed, the countdown
        // stays paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogCerrarRutina analizarResultados = new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*************OnButtonShare*************/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, so it does not run out while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /*************OnButtonContinue*************/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown, and onStart also triggers it through performClick. It announces
        // that the workout is continuing if voice is on, clears both flags, and starts a new timer
        // from the time left.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (sharedPref.getBoolean("voz", true)) {
                    String speach = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speach);
                }

                // The flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: pausing at 23400 ms starts a new timer of 23400 ms, and its first tick
                // shows progress 23400 / 550 = 42, so the bar carries on from the same point.
                long total = timeRemaining;
                // Cancels any timer still running, so two timers never update the bar or both open
                // M8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish behaviour as the first timer. It still uses
                // duration for scaling, so progress stays on the 0 to 100 scale of the full 55
                // seconds.
                countDownTimer = new CountDownTimer(total, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speach = ejercicioName;
                            ttsManager.initQueue(speach);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /*************OnButtonContinue*************/

        /*************OnButtonPause*************/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the pause prompt. The running timer stops itself
        // at its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speach = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speach);
                }
            }
        });
        /*************OnButtonPause*************/

        /*************OnButtonLEFT*************/
        ImageView left = (ImageView) findViewById(R.id.left);
        // Skips back to M7. isCanceled stops the timer's ticks before this screen finishes, so a
        // stale onFinish does not open M8 after leaving.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speach = ejercicio0Name;
                    ttsManager.initQueue(speach);
                }

                // Uses finish() rather than finishAffinity(), so only this activity is closed.
                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*************OnButtonRight*************/
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips straight to M8 without waiting for the countdown. It speaks the same name that the
        // natural finish speaks.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speach = ejercicioName;
                    ttsManager.initQueue(speach);
                }

                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        /*************OnButtonRight*************/

        /*************INTERSTITIAL AD*************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once an interstitial closes, a new one starts loading so the next exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { requestNewInterstitial();}
        });
        // The first load starts here, so an ad can be ready before the exit dialog's leave button
        // is pressed.
        requestNewInterstitial();
         /*************INTERSTITIAL AD*************/

    }

    /**
     * Restarts the GIF on every start. If onStop paused a running countdown, it resumes by
     * clicking the continue button, which also speaks the continue prompt if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // resumeOnStart is cleared before the click, so each stop causes exactly one resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses only a running countdown, so a countdown paused by the user stays paused when the
     * screen returns. Cancelling here stops it at once rather than waiting for the next tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // The GIF stops on every stop, even when the countdown was already paused.
        gifImageView.stopAnimation();

    }


    /**
     * The back button opens the exit dialog and pauses the countdown instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina analizarResultados = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** INTERSTITIAL **/
    private void requestNewInterstitial() {
        AdRequest adRequest;
        // Each request registers DEVICE_ID as a test device.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /** INTERSTITIAL **/

    /*************Banner Ad Loading*************/
    private void setUpBottomBanner() {
        // Loads once. The listener's callbacks do nothing, so a failed load just leaves the banner
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /*************Banner Ad Loading*************/

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner's own pause, resume and destroy follow the activity's lifecycle. The null
        // checks cover the case where the view was not found.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Resumes the banner paused in onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*************DIALOG*************/
    private class DialogCerrarRutina {

        /**
         * Creating this object builds and shows the dialog. Callers set isPaused themselves, so
         * the dialog never touches the timer except when the user leaves.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back dismisses the dialog just like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Clears this task's activities, then opens the workout's overview screen.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno9.class));


                    // As with the banner, only the monthly flag decides. When it is false the
                    // interstitial is shown, and show() is called whether or not loading has
                    // finished.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Set so that any tick still pending cancels its timer and cannot open M8
                    // after the user has left.
                    isCanceled = true;
                }
            });

            // Only closes the dialog. The countdown stays paused until the continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shows the dialog once its buttons are wired.
            dialog.show();
        }
    }
    /*************DIALOG*************/

}
