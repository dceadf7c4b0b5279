/*
 * Runs one timed step of a workout routine. It shows an exercise GIF and title, counts down ten
 * seconds on a text view and a reversed progress bar, then plays a whistle, speaks ejercicioName
 * and replaces the task with M6. The pause, continue, previous (M5), next (M6), help, detail,
 * share and close controls all steer the same countdown through the shared isPaused and isCanceled
 * flags, and continue rebuilds the timer from timeRemaining. onStop and onStart use resumeOnStart
 * to halt the countdown while the screen is hidden and restart it afterwards. Subscription flags
 * in a private preference file decide whether a banner ad loads, and an interstitial ad is kept
 * loaded for when the user quits through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ad state and countdown state live in fields because the click listeners, the timer callbacks and
 * the lifecycle methods all read and change them.
 */
public class P6 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Default shared preferences hold the sound settings "pito" and "voz". They are separate from
     * the PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It also scales the progress value in each onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that halts the countdown. The running timer checks it on its next tick
     * and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or quit. It stops the timer the same way isPaused
     * does, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * new timer from this value, so the count resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halted a running countdown, so that onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Title of the previous exercise. The left button speaks it before moving to M5.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    // This is the id for Test Devices added
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the PREF_FILE store in private mode, 0, on the application context each time it is
     * called.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by key. A key never written reads as false, so the user counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView helpButton = findViewById(R.id.buttonInfoClases);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening help stops the animation and sets isPaused, so the countdown cancels
                // itself. The user has to press continue to resume it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno10(P6.this);
            }
        });
        {

            // Fixed content for this step: the previous exercise's name, this exercise's title and
            // description, its GIF asset name and its video id.
            ejercicio0Name = getResources().getString(R.string.z38);
            ejercicioName = getResources().getString(R.string.z73);
            ejercicioDesc = getResources().getString(R.string.Desc_z73);
            ejercicioGif = "z73.gif";
            ejercicioVideo = "CfPpScpPQVc";

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            // Gif background
            gifImageView = findViewById(R.id.gifImageView);
            // The GIF is read whole from assets into a byte array. If reading fails, the exception
            // is caught and the view stays empty.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
            ejer6.setImageResource(R.drawable.ic_ejercicios);
            ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = (ImageView)findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);

            // Final copies so that the anonymous listener below can capture them for the detail
            // screen's extras.
            final String titulo2 = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            // The detail screen gets the title, description, GIF and video id as "titulo", "desc",
            // "gif" and "video" extras. The countdown is paused before it opens.
            LinearLayout infoEjerButton = findViewById(R.id.info);
            infoEjerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(P6.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo2);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });
        }
        // Load an ad into the AdMob banner view.

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Whether the banner loads depends on the monthlyId flag. When that flag is true the
        // banner is hidden, and otherwise setUpBottomBanner requests an ad.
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

        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        //Get default shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step always lasts ten seconds.
        duration =Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain in the opposite
        // direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is used for the pause and continue cues and for exercise names. Each use is
        // skipped when the "voz" preference is false.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ten seconds gives 10000 ms, with a tick every 100 ms.
        long durationInMillis = (long) duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis,100) {

            // The timer has no pause of its own. Once either flag is set, the next tick cancels
            // it, and timeRemaining keeps the last running value for continue to use.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: at 9950 ms the text shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 5000 ms gives 50
                    // and 0 ms gives 0. The bar falls from full to empty.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Runs only when the full time elapses without a cancel. It optionally whistles and
            // speaks, empties the bar and moves on to M6.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent eje7 = new Intent(P6.this, M6.class);
                startActivity(eje7);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // user cannot go back into the finished step.
                finishAffinity();

            }
        }.start();

        // The close button opens the quit dialog and pauses the countdown. Choosing continue in
        // that dialog only dismisses it, so resuming still needs the continue button.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown, then offers the app's store page as plain text through the system
        // share chooser.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+appPackageName);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Resumes the countdown. onStart also triggers this listener through performClick after
        // the activity was stopped while running.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. If either stayed true, its
                // first tick would cancel it.
                isPaused = false;
                isCanceled = false;

                // Cancels any old timer so that two timers cannot update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer runs for timeRemaining only, but it still divides by
                // duration * 10. With 4300 ms left it shows progress 43, which matches the bar as
                // it was before the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent eje7 = new Intent(P6.this, M6.class);
                        startActivity(eje7);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pauses without cancelling directly. The running timer stops itself on its next tick, and
        // timeRemaining keeps the last value.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes back to M5. isCanceled makes the timer stop at its next tick, and finish() closes
        // only this screen.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips ahead to M6 without waiting for the countdown. Unlike onFinish, it uses finish()
        // rather than finishAffinity().
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

            // Initialize ad
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The interstitial is created and loaded during onCreate, so that it can be ready when
            // the quit dialog shows it.
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            if (mInterstitialAd.isLoaded()){}
            // Each time the interstitial is closed, a new one is requested, so a later show has an
            // ad to display.
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed(){
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the animation starts. After an onStop
        // that halted a running countdown, clicking continue restarts it from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only if the countdown was running. A countdown the user had already paused stays
        // paused when the screen returns, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the same quit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {

        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);

        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        });

    }

    /**
     * The banner is paused, resumed and destroyed together with the activity. The null checks
     * cover the case where the banner view was not found.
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
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates the dialog, wires its three buttons and shows it right away, so
     * callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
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

            // Quitting clears the task, opens C5N3E10 and, for users whose monthlyId flag is
            // false, shows the interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Subscribed User
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Unsubscribed User
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the countdown, and with it the automatic jump to M6, at its
                    // next tick.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. isPaused stays set, so the countdown stays halted until
            // continue is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
