/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated gif
 * loaded from assets, counts down 40 seconds on a text view and a progress bar, then plays a
 * whistle, speaks the name per user settings and opens the M4 screen. The controls that halt or
 * leave the countdown set the shared isPaused flag, and some also set isCanceled. The running
 * CountDownTimer checks both flags on every tick and cancels itself, while continue rebuilds the
 * timer from timeRemaining. Subscription flags in a private preference file decide whether the
 * banner and interstitial ads load or show. The lifecycle methods pause and resume the countdown,
 * the gif and the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Speech helper, set up in onCreate and used for every spoken cue: finish, continue, pause and
     * the left and right jumps.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, set to 40 in onCreate. It also scales the progress value, so
     * changing it keeps the bar proportional.
     */
    private int duration;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * True once anything halts the countdown. A running timer's next tick sees it and cancels,
     * keeping timeRemaining at its last running value.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left (left, right, or quitting from the dialog) so a live tick
     * cancels. Only continue clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from here, so up to
     * one 100 ms tick interval can be replayed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file that holds only the subscription flags. The "pito" and "voz"
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to every ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Name spoken when the left control jumps back to M3. The other name fields are spoken on
     * finish and on right, and passed to the detail screen.
     */
    String ejercicio0Name;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so with no stored flag the user is treated as unsubscribed and
     * ads run.
     */
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM_NAME) {
        return getPreferenceObject().getBoolean(SUBSCRIBE_ITEM_NAME, false);
    }

    /**
     * commit writes synchronously and returns only after the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM_NAME, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(SUBSCRIBE_ITEM_NAME, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog halts the gif and the countdown. Nothing here resumes them; the
        // continue control does.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z51);
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        // The same asset name is used to load the gif below and is passed to the detail screen.
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory before handing it to the view. If the read
            // throws IOException, the view is left without a gif and setup carries on.
            byte[] ivBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ivBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Opens the detail screen with the title, description, gif and video extras, halting the
        // countdown first.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent returnIntent = new Intent(P4.this, DetailActCls.class);
                returnIntent.putExtra("titulo",ejercicioName);
                returnIntent.putExtra("desc", ejercicioDesc);
                returnIntent.putExtra("gif", ejercicioGif);
                returnIntent.putExtra("video", ejercicioVideo);
                startActivity(returnIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner loads.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle and voice settings are read from the default preferences, each defaulting to
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so it empties the other way as the
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // Converts seconds to milliseconds for the timer: 40 becomes 40000.
        int timerDuration = duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer keeps ticking until it sees a flag set. Pausing therefore takes effect
                // on the next tick, at most 100 ms later, and then cancel stops it.
                if(!isPaused && !isCanceled){
                    // Integer division floors the shown seconds, so 39999 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration times 10 to map milliseconds to a 0 to 100 range: 40000
                    // / 400 = 100, and 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (long) (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                // When the countdown completes, the whistle plays if "pito" is on and the name is
                // spoken if "voz" is on, before moving on.
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent returnIntent = new Intent(P4.this, M4.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from M4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog opens first, then the gif and the countdown halt behind it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase, restarts the gif and clears both flags before
                // starting a new timer.
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so two timers never tick together and write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remaining milliseconds, but progress still divides
                // by the full duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (long) (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent returnIntent = new Intent(P4.this, M4.class);
                        startActivity(returnIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so a tick still pending on the current timer
                // cancels it instead of updating or finishing.
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to M3 without animation. Unlike the finish path, finish closes only
                // this activity.
                Intent returnIntent = new Intent(P4.this, M3.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Skips ahead to M4, the same target as when the countdown ends, but only this
                // activity is closed.
                Intent returnIntent = new Intent(P4.this, M4.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created and loaded at startup, and after each close the listener
        // requests a fresh one, so one is ready when quitting shows it.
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
        // The gif follows visibility. A countdown paused by onStop resumes, but one the user paused
        // stays stopped until continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the whole continue handler, so when voice is on the continue
            // phrase is spoken on resume as well.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted and marked for resume. A countdown paused
        // by the user or already canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick runs while the
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same close dialog as the close icon and
        // halts the countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the quit-confirmation dialog from its constructor, so creating an instance
     * is all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, like the close and continue
            // buttons. None of these resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities that share its affinity, then opens the
                    // class's level screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    // As with the banner, only the monthly flag decides. When it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any tick still pending cancels the timer
                    // instead of reaching onFinish.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with the same test-device request. The listener's callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottom_banneradRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottom_banneradRequest);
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
        // Forwards the activity's resume to the banner. The null check guards against the field
        // not being set.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the banner together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
