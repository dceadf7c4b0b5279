/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown, then plays a whistle, optionally speaks the next exercise and moves
 * on to P2. The countdown is steered by two shared flags, isPaused and isCanceled, which every
 * timer tick checks. Controls, dialogs and onStop set these flags, and the continue button or
 * onStart rebuilds the timer from timeRemaining. Subscription flags stored in the MyPrfDB
 * preference file decide whether the bottom banner loads and whether an interstitial is shown on
 * leaving the routine. The default shared preferences switch voice and whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate; onTick divides by duration * 10, so
     * progress runs from 100 down to 0.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled is set when the
     * routine is being left or skipped, and the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left at the last visible tick; it stays 0 until the first tick runs and is the
     * start value for any timer rebuilt by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart knows to restart it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context makes this the same file whichever
     * activity reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = this.getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this exercise; the name of the next exercise is used only in speech,
        // at the end or on skip.
        ejercicioName = this.getResources().getString(R.string.z61);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z61);
        ejercicioGif = "z61.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "KM56YRZ-RJ8";
        ejercicioNext = this.getResources().getString(R.string.z63);

        // Hides ejer9 to ejer15; ejer1 gets its icon further down.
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

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole GIF is read into memory with IOUtils and handed to the view as bytes; if the
        // asset cannot be opened or read, the IOException is swallowed and the view stays without
        // animation while the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
                    gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the click listener below can read them; they hold the values set above.
        final String finalEjercicio = ejercicioName;
        final String finalEjercicio2 = ejercicioDesc;
        final  String finalEjercicio4= ejercicioGif;
        final  String finalEjercicio3= ejercicioVideo;

        ImageView ejer1= (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown, and because isPaused is already
                // true, onStop will not mark it for automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent iCategoryActivity = new Intent(M1.this, DetailActCls.class);
                iCategoryActivity.putExtra("titulo", finalEjercicio);
                iCategoryActivity.putExtra("desc",finalEjercicio2 );
                iCategoryActivity.putExtra("gif",finalEjercicio4);
                iCategoryActivity.putExtra("video",finalEjercicio3);
                startActivity(iCategoryActivity);

            }
        });

        // Default preferences hold the "voz" and "pito" switches, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundos="35";
        // Parsed from a fixed string, so duration is 35 here.
        duration = Integer.parseInt(segundos);

        ImageView buttonInfoCl = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoCl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; the countdown stays paused afterwards.
                DialogInfoClases5NoEquip dialogInfoClases = new DialogInfoClases5NoEquip(M1.this);

            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // inside repeat the same hiding, so with the monthly flag false the banner is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming clears both flags so the new timer's ticks are not swallowed, and
                // restarts the GIF.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A paused timer cancels itself on its next tick and leaves the last remaining time
                // in timeRemaining; this cancels the old timer and starts a fresh one from that
                // value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same arithmetic as the first timer: with duration 35, 17500 ms left
                            // gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String spause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spause);
                }
                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same dialog as the close button, but this also sets isCanceled.
                DialogCerrarRutina mCerrarR = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the current timer on its next tick; unlike onCountdownFinish, no
                // whistle plays and this activity is not finished, so it stays beneath P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The prompt is the pause text followed directly by the next exercise name.
                    String vocesiguente = pausa +siguiente ;
                    ttsManager.initQueue(vocesiguente);
                }
                Intent iClases = new Intent(M1.this, P2.class);
                startActivity(iClases);
                // Zero resources disable the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Close only pauses; after the dialog is dismissed the countdown can still be
                // resumed with the continue button.
                DialogCerrarRutina mCerrarR = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share pauses the countdown and offers a plain-text link through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored as progress falls.
        progressBar.setRotation(180);

        // textView and progressBar are assigned before the timer starts, since its ticks write to
        // both.
        textView = (TextView)findViewById(R.id.timer);

        // Created before the timer starts and before any speech request; every initQueue call
        // relies on init having run here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the 100 ms tick interval bounds how long a pause takes to stop the
        // timer.
        long milliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {

            // With duration 35, 35000 ms left gives 35000 / 350 = 100 and 3400 ms gives 9; the
            // label shows truncated whole seconds, so 34999 ms reads 34.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only on visible ticks, so a rebuilt timer starts from the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(M1.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh load so the next show has an ad to display.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so this resume happens once; performClick runs the
        // continue listener, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused by a dialog
        // or button stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the leave-routine dialog and pauses instead of closing the screen.
        DialogCerrarRutina mCerrarR = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle and voice are each on unless switched off in the default preferences.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            String vocesiguente = pausa +siguiente ;
            ttsManager.initQueue(vocesiguente);
        }

        Intent iClases = new Intent(M1.this, P2.class);
        startActivity(iClases);

        overridePendingTransition(0, 0);
        // Finishing removes this screen, so it is not left beneath P2.
        finish();
    }


    /**
     * Leave-routine dialog; the constructor builds and shows the dialog at once, so callers only
     * create it with new.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and leaves the countdown paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Close = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });


            // Leaving goes back to Cl5Act, shows the interstitial unless the monthly flag is true,
            // marks the countdown canceled and finishes this activity.
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mAtras = new Intent(getApplicationContext(), Cl5Act.class);
                    startActivity(mAtras);
                    // Only the monthly flag decides here; the inner reads do not change the
                    // outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the continue icon
            // on the screen is pressed.
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner(){
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdClosed(){
            }
            public void onAdLoaded(){
            }
        });
    }

    /**
     * The banner lifecycle is forwarded in onResume, onPause and onDestroy; the null checks cover
     * a layout without the banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at startup and after each close, so a fresh interstitial is loaded for the next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
