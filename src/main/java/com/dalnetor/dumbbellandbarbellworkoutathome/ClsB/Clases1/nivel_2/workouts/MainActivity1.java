/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and GIF, then counts
 * down 35 seconds with a seconds label and a progress bar. The countdown lives in countDownTimer
 * and timeRemaining. Pausing, leaving or stopping sets isPaused or isCanceled, the next tick
 * cancels the timer, and continuing starts a new timer from timeRemaining. At zero,
 * onCountdownFinish can whistle and speak the next exercise, then opens Pause_2 and finishes. Ads
 * show unless the monthly subscription flag is stored in PREF_FILE, while speech and whistle
 * follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences in sharedPref, which hold the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate. Both timers divide by it to scale the
     * progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick. When this or isCanceled is true the running timer cancels itself, so
     * a pause takes effect on the next tick, within about 100 ms, not at once.
     */
    private boolean isPaused =false;
    /**
     * Set together with isPaused by the left and right buttons and by the exit choice. Only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick. The continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Filled once in onCreate. ejercicioNext is spoken when moving on to the pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    /**
     * Opens PREF_FILE in private mode through the application context, so every call reads the
     * same store.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns the stored flag, or false when the key was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_2);
        ejercicioGif = "man_m1_2.gif";
        ejercicioVideo = "C91TAswn1yw";
        ejercicioNext = getResources().getString(R.string.barra_m1_1);

        ImageView backgroundImage = (ImageView)findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_01);

        TextView titulo= (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // read the bytes from the source and set the bytes to the gifImageView
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imageView = (ImageView)findViewById(R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout =(LinearLayout)findViewById(R.id.info);
        // Pauses the GIF and the countdown, then opens the detail screen. The title, description,
        // GIF name and video id go along as extras.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent start = new Intent(MainActivity1.this, DetailActCls.class);

                start.putExtra("titulo", title);
                start.putExtra("desc", desc);
                start.putExtra("gif", gifName);
                start.putExtra("video", videoId);

                startActivity(start);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which sets both the label start and the progress scale.
        duration = Integer.parseInt("35");

        ImageView dialogInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before creating the super-set info dialog.
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoSuperSet cdd=new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads. The nested biyearly and yearly
        // checks set the same GONE visibility and change nothing else.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        // Resumes from timeRemaining. It clears both flags, cancels any previous timer before
        // replacing it, and starts a new one that ticks every 100 ms.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The local copy shadows the field, so the new timer's length is fixed before its
                // ticks start updating the field.
                long timeRemaining = MainActivity1.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, truncated: 20999 ms shows 20.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining percentage of the exercise. With duration 35, 20000 ms
                            // left gives 20000 / 350 = 57, and the full 35000 ms gives 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech runs unless the voz preference is false. ttsManager is created later in
                // onCreate, but clicks only arrive after onCreate returns.
                if(sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceText);
                }
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        // Only raises isPaused. The timer cancels itself on its next tick, and timeRemaining keeps
        // the last ticked value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String utteranceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceText);
                }
                isPaused=true;
            }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
            // Shows the leave dialog and marks the countdown both paused and canceled. The
            // dialog's continue choice only dismisses it, so the screen's continue button is
            // needed to restart.
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity1.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                    isCanceled = true;
                }
            });

            ImageView buttonRight = (ImageView)findViewById(R.id.right);
            // Skips ahead. It stops the countdown, announces the pause with the next exercise's
            // name, and opens Pause_2 without a transition. Unlike onCountdownFinish, it doesn't
            // call finish().
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;
                    if(sharedPref.getBoolean("voz", true)){
                        String utteranceText = getResources().getString(R.string.pausa);
                        String ejerNext = ejercicioNext;
                        ttsManager.initQueue(utteranceText + ejerNext);
                    }
                    Intent start = new Intent(MainActivity1.this,Pause_2.class);
                    startActivity(start);
                    overridePendingTransition(0, 0);
                }
            });

            ImageView dialogClose = (ImageView)findViewById(R.id.buttonClose);
            // Same leave dialog as the left button, but only isPaused is set.
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity1.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
            // Pauses, then offers the store link as plain text through a share chooser.
            buttonShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused= true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Turned half a turn, so the bar's fill is drawn from the opposite end.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 35 * 1000 = 35000 ms, ticking every 100 ms.
            long millisInFuture = duration * 1000;
            // First countdown, started as soon as the screen is built. Its tick logic matches the
            // continue button's timer.
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            // Each time an interstitial is closed a new one is requested, so one can be loaded for
            // the next show.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // Loads the first interstitial, which the exit choice in the leave dialog may show.
            requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. resumeOnStart is false then, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its restart logic, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets an automatic resume. One already paused or
        // canceled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the leave dialog and pauses, instead of closing the screen.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Called when a timer reaches zero. It empties the bar, whistles unless pito is false, and
     * speaks the pause text plus the next exercise unless voz is false. Then it replaces this
     * screen with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String utteranceText = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;
            ttsManager.initQueue(utteranceText + ejerNext);
        }

        Intent start = new Intent(MainActivity1.this,Pause_2.class);
        startActivity(start);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the leave dialog, and callers don't keep the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog. The countdown stays paused
            // until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the class list and, when the monthly flag is absent, shows the
                    // interstitial. Then isCanceled is set, the dialog is dismissed and this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the banner with DEVICE_ID as a test device. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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
        // Passes the resume event on to the banner so it carries on with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        // Passes the pause event on to the banner while the activity is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the banner release its resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time, with DEVICE_ID as a test device, and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
