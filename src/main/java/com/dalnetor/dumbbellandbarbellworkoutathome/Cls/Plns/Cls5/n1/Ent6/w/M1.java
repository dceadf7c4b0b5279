/*
 * Runs one timed exercise of a workout: it loops an exercise GIF from the assets, counts down 35
 * seconds in a text label and a progress bar, and then opens the next screen, P2. The on-screen
 * buttons, the back key and the lifecycle callbacks do not stop the timer directly. They set the
 * shared isPaused and isCanceled flags, the running timer cancels itself on its next tick, and
 * continue builds a new timer from timeRemaining. Subscription flags in a private preference file
 * decide whether the banner and the interstitial appear. The voice and whistle switches come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Animated exercise GIF. Every pause path stops its animation, and continue and onStart
     * restart it.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is used as duration * 1000 for the timer and as duration * 10
     * for the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    //    Test device id for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preference store that holds the "voz" and "pito" switches. It is a different store
     * from the PREF_FILE one that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A SKU that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        // commit() writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemSku, value).commit();
    }

    /**
     * isPaused and isCanceled are polled by both timers on every tick. timeRemaining is the last
     * ticked value in ms. resumeOnStart records that onStop, not the user, paused the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags the pause before the info dialog opens, so the
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo="qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z02);


        ImageView imag = (ImageView) findViewById(R.id.image);
        imag.setImageResource(R.drawable.clases_05);
        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // These snapshots of the exercise strings are what the detail screen receives as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds. Traced through the timer: 35000 ms at the start and a progress
        // divisor of 350.
        duration =  Integer.parseInt ("35");;


        // --------------- Ads ----------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false the banner loads. When it is true
        // the banner is hidden, and the biyearly and yearly checks only hide it again.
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

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so the new timer's ticks are not cancelled straight away. This
                // also undoes an earlier isCanceled set by the left button.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value. That is at most one 100 ms tick behind where
                // the pause actually cut in.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer first. Otherwise two timers would tick together
                    // and could each call onCountdownFinish, opening P2 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division gives 100 at 35000 ms, 50 at 17500 ms and 0 below
                            // 350 ms. The bar therefore runs down from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // An unset "voz" counts as on, so speech is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceId);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceId);
                }
                // Only flags the pause. The timer sees the flag and cancels on its next tick, and
                // timeRemaining keeps the last value for continue.
                isPaused = true;
            }
        });

        ImageView button1 = (ImageView) findViewById(R.id.left);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also sets isCanceled, unlike the close button. Continue clears both flags again
                // if the dialog is dismissed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        ImageView button2 = (ImageView) findViewById(R.id.right);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops this countdown before skipping ahead, so it cannot later fire
                // onCountdownFinish and open P2 a second time. Unlike onCountdownFinish, this path
                // does not call finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed directly by the next exercise's
                    // name, with no separator added here.
                    utteranceId += ejercicioNext;
                    ttsManager.initQueue(utteranceId);
                }
                Intent intent = new Intent(M1.this,P2.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the next screen replaces this
                // one without a visible slide.
                overridePendingTransition(0, 0);

            }
        });

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only pauses and leaves isCanceled false. Continue therefore works as usual after
                // the dialog is dismissed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // The bar and the label must be found before the first timer starts, because onTick writes
        // to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned by 180 degrees, so the falling progress value shrinks the fill from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

            // TTS is set up here, after the listeners are attached. The listeners only use it on a
            // click, and clicks come after onCreate returns.
            ttsManager = new TTSManager();
            ttsManager.init(this);


        // First run of the exercise, from duration * 1000 ms with a tick every 100 ms. The buttons
        // only set isPaused or isCanceled, and the timer cancels itself on the next tick, so a stop
        // takes effect within about 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created and loaded here but shown only by the exit dialog's leave
        // button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one closes, so a later show has a loaded ad.
        AdListener adListener = new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);


        requestNewInterstitial();

    }
    /**
     * Animation comes back when the screen returns. A countdown paused by onStop resumes; one the
     * user paused stays paused until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop paused. A countdown the user paused keeps
        // resumeOnStart false and stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the GIF, builds a new timer from
            // timeRemaining and speaks the continue phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is actually running. It marks it for resumption and
        // cancels it at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Its constructor builds, wires and shows the exit dialog. Callers create it only for that
     * side effect.
     */
    private class DialogCerrarRutina
    {
        private  DialogCerrarRutina(Context contxt)
        {
            final Dialog dialog = new Dialog(contxt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. Like the X and continue buttons, this
            // leaves the exercise paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cancelar1 = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            cancelar1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens C5N1E6 before any ad is shown and before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N1E6.class));
                    // Subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Set before finish() so a timer tick that is still queued cancels instead of
                    // updating the screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

        @Override
        public void onBackPressed () {
            new  DialogCerrarRutina(M1.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        private void onCountdownFinish(){

            // The last tick can leave a small value such as 0 at 349 ms, or higher if ticks are
            // late. Setting 0 here empties the bar at the end.
            progressBar.setProgress(0);

                // An unset "pito" counts as on, so the whistle plays by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.pausa);
                    utteranceId += ejercicioNext;
                    ttsManager.initQueue(utteranceId);
                }

                // Moves on to P2 with no transition animation and finishes this screen. Going back
                // from P2 therefore does not return to this exercise.
                Intent intent = new Intent(M1.this,P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
        }



    // ------------Ads------------//

    private void setUpBottomBanner(){
        // The request is built with the DEVICE_ID test-device constant.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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
    // -----------For Ads-----------//
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout without the banner view. Pause, resume and destroy keep
        // the banner in step with the activity lifecycle.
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
     * Called once at the end of onCreate and again from the interstitial's onAdClosed, so a loaded
     * ad is kept ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
