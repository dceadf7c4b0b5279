/*
 * Runs one timed exercise screen of a workout. It plays the exercise's animated GIF from assets
 * and counts down 40 seconds on a label and a flipped progress bar. When the count ends it plays a
 * whistle or speaks the exercise name, as stored switches allow, then opens M14 and closes the
 * affinity stack. Every timer callback and button shares isPaused, isCanceled and timeRemaining: a
 * tick that sees either flag set cancels its own timer, and the continue button builds a fresh
 * timer from timeRemaining. Ads are shown only while no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //preferences file
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Hidden when any of the three subscription flags is set; otherwise loaded in
     * setUpBottomBanner.
     */
    private AdView mBottomBanner;
    /**
     * Default preferences holding the "pito" and "voz" switches, which are separate from the
     * PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, set to 40 in onCreate; it is also the base of the progress
     * divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every action that should stop the count; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so ticks stop and onStop does not treat the count as
     * running.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining-milliseconds value seen by a running tick; continue restarts from it, and it
     * is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;

    /**
     * Replaced on every continue; only the newest instance is kept so it can be cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running count, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;


    //preferences
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; each call reopens the same named store from the
        // application context.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for keys never saved, so a missing subscription flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would restart the
        // 40-second count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //description
        ejercicio0Name = getResources().getString(R.string.z48);
        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        // The same asset name is read into bytes below and passed to DetailActCls as the "gif"
        // extra.
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory because GifImageView takes a byte array; if the asset
        // cannot be opened, the exception is swallowed and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //iconos
        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_ejercicios);
        ((ImageView) findViewById(R.id.ejer14)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);

        // These copies are captured by the info listener, so the extras carry the values set just
        // above.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The GIF is stopped and isPaused set before leaving, so the count halts
                        // on its next tick and waits for continue on return.
                        Intent intent = new Intent(P14.this,DetailActCls.class);
                        intent.putExtra("titulo",titu);
                        intent.putExtra("desc",des);
                        intent.putExtra("gif",g);
                        intent.putExtra("video",v);
                        startActivity(intent);
                    }
                }
        );

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Each subscription key is checked in turn; any true one hides the banner and skips
        // loading it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            mBottomBanner.setVisibility(View.GONE);
        else {
            setUpBottomBanner();
        }
        //text
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, which is multiplied by 1000 below to give 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so the falling progress value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView =  (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        long duracion = this.duration*1000;

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DC1ActM2(P14.this);
                    }
                }
        );

        // Built with 40000 ms and a 100 ms step; counting begins only when start is called below.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags first and cancels itself, leaving the label, bar and
                // timeRemaining at their last running values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 39950 ms shows 39, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, here 400: 40000 ms gives 100, 20000 gives 50, and
                    // 399 gives 0.
                    int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // Opens M14 without a transition animation; finishAffinity then also closes the
                // activities beneath this one in the task that share its affinity.
                Intent intent = new Intent(P14.this,M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        (findViewById(R.id.buttonClose)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                       // Shows the exit dialog and pauses; the count stays paused until continue
                       // is pressed on the screen.
                       new P14.DialogCerrarRutina(P14.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );
        (findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Pauses first, then opens the system chooser with plain text holding a
                        // fixed store address.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                }
        );

        (findViewById(R.id.continuar)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This local ejercicioName exists only inside the if block, so the new
                        // timer's onFinish still speaks the field.
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(ejercicioName);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Restarts from the last ticked value: with 12345 ms left, the new timer
                        // runs 12345 ms and its first progress is 12345/400 = 30.
                        long duracion = timeRemaining;
                        // The previous timer is cancelled first, so two timers never update the
                        // label and bar at once, for example when continue is pressed while the
                        // count is running.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Uses the same tick and finish logic as the timer in onCreate and relies
                        // on the flags cleared just above.
                        countDownTimer = new CountDownTimer(duracion, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int i2 = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(i2);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(ejercicioName);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(P14.this,M14.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finishAffinity();
                            }
                        };
                        countDownTimer.start();

                    }
                }
        );

        (findViewById(R.id.pausa)).setOnClickListener(
                new View.OnClickListener() {
                    // Only sets the flag; the timer cancels itself on its next tick, and
                    // timeRemaining keeps the resume point.
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(ejercicioName);
                        }
                    }
                }
        );

        (findViewById(R.id.left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Setting both flags makes a running timer cancel on its next tick instead
                        // of firing onFinish after this screen is left.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // Speaks the string loaded from R.string.z48 rather than this
                            // exercise's name.
                            String ejercicioName = ejercicio0Name;
                            ttsManager.initQueue(ejercicioName);
                        }

                        // Uses finish, not finishAffinity, so only this screen closes.
                        Intent intent = new Intent(P14.this,M13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );

        (findViewById(R.id.right)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // Speaks the same phrase that the natural finish speaks before opening
                            // M14.
                            ttsManager.initQueue(ejercicioName);
                        }
                        Intent intent = new Intent(P14.this,M14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );

        // The listener below loads a new ad after each close, so one is requested again for the
        // next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial at creation so the dialog's leave button can show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // info, share or the dialog.
        gifImageView.startAnimation();
        // Resumes only when onStop interrupted a running count; a count the user paused stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so auto-resume takes the same path as a manual resume,
            // including its spoken phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted: it is marked for resume, and the timer is cancelled
        // at once rather than on a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: the activity stays open, the exit dialog appears and
     * the count pauses.
     */
    @Override
    public void onBackPressed() {
        new P14.DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener methods only call the superclass, so load and close events change nothing
        // here.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards each lifecycle step to the banner view, even when the view is hidden because of
        // a subscription.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Builds a new request on each call, at creation and after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialogbox = new Dialog(context);
            dialogbox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close button and leaves the count paused.
            dialogbox.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show.
            dialogbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogbox.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogbox.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogbox.findViewById(R.id.buttonSalir);
            Button buttonContonuar = (Button) dialogbox.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogbox.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens C1ActM2, then may show the interstitial, then finishes this
                            // screen.
                            startActivity(new Intent(getApplicationContext(),C1ActM2.class));

                            // only users without any subscription see the interstitial
                            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                                    && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                                    && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                mInterstitialAd.show();
                            }
                            // Marks the count as abandoned so onStop, which runs as this activity
                            // finishes, does not arm auto-resume.
                            isCanceled = true;
                            dialogbox.dismiss();
                            finish();

                        }
                    }
            );

            buttonContonuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only dismisses; the count stays paused until the screen's own
                            // continue button is pressed.
                            dialogbox.dismiss();

                        }
                    }
            );
            dialogbox.show();
        }
    }
}
