/*
 * Runs one timed exercise screen. It shows the exercise title and its looping GIF, counts down 50
 * seconds on a progress bar and a seconds label, and when the count ends it plays a whistle,
 * speaks the next exercise's name and opens P14. The play, pause, back and forward buttons share
 * the isPaused, isCanceled and timeRemaining fields with the timer. The timer checks both flags on
 * each tick and calls cancel() once either is set, so resuming builds a fresh timer from the last
 * saved remaining time. onStop and onStart use resumeOnStart to pause a running count while the
 * screen is hidden and restart it on return. A bottom banner and an interstitial are loaded unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Passed as the test device id to both ad requests, the one in setUpBottomBanner and the one
     * in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data filled in onCreate. ejercicioNext is the name spoken when the screen moves on
     * to P14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 50 in onCreate. It is also the divisor that scales
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the timer cancel at its next tick but still allows a later resume. isCanceled
     * is set when the screen is being left, and the continue button clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Getting Subscription Keys from SharedPref and default is false
    // Accessing the same SHaredPref Key which is used while Storing
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. This store holds the subscription flags, apart from the default
     * preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Key){
        return getPreferenceObject().getBoolean(Key,false);//Always make default as false
    }

    //Storing Items in SharedPref after Subscribing items
    public void saveSubscribeItemValueToPref(String Key, boolean value){
        // commit writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(Key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The exercise text comes from string resources. The GIF is an asset file name, and the
        // video value is only passed on to DetailActCls.
        ejercicioName = getResources().getString(R.string.z29);
        ejercicioDesc = getResources().getString(R.string.Desc_z29);
        ejercicioGif = "z29.gif";
        ejercicioVideo = "YQVcMTwQ0Jw";

        ejercicioNext = getResources().getString(R.string.z30);

        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_21);

        TextView tituloehick = findViewById(R.id.titulo);
        tituloehick.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. If the asset cannot be read, the
        // exception is swallowed, no animation is set, and the screen still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the details only sets isPaused, and the running timer cancels itself on its next
        // tick. Because isPaused is already true when onStop runs, the count is not marked for
        // resume, so on return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, and every read of them uses true
        // as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "50";
        // With 50 seconds, the timer below runs for 50000 ms and each progress unit equals 500 ms.
        duration   = Integer.parseInt(tiempo);

        // Boton info
        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(M13.this);
             }
        });


        // Get subscription keys from Sharedpref to verify Conditions to display banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden; otherwise the
        // banner is loaded. The nested biyearly and yearly checks just hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Banners
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes the count by clearing both flags and starting a new timer for timeRemaining
            // ms, using the same tick logic as the first timer. onStart also triggers this
            // listener through performClick.
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before the new one replaces it in the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 500, so 50000 ms gives 100, 25000 ms gives 50 and 499
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on running ticks, so a resume starts where the display
                            // stopped.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String gologo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(gologo);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pause sets only the flag. The timer cancels itself on its next tick, after
            // timeRemaining was last updated.
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String gologo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(gologo);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick instead of
                // also reaching onFinish. P13 then opens with no transition animation, and this
                // screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String eName = ejercicioName;
                    // The announcement is the pausa string followed directly by the current
                    // exercise's name.
                    String gologo = pausa + eName;
                    ttsManager.initQueue(gologo);
                }

                Intent i = new Intent(M13.this, P13.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the back button, except that it announces ejercicioNext and opens P14.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String eName = ejercicioNext;
                    String gologo = pausa + eName;
                    ttsManager.initQueue(gologo);
                }

                Intent i = new Intent(M13.this, P14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Dialog cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses the count. The dialog's own buttons decide
                // whether to leave.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the count and offers a plain-text store page address for this package
                // through a chooser.
                isPaused = true;
                final String appName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The listeners above only run after onCreate returns, and by then this manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed as an int before widening: 50*1000 =
        // 50000 ms. Ticks come every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };

        countDownTimer.start();

        // The interstitial is prepared at start and reloaded after each close, so the exit button
        // in the close dialog has one to show.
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
        gifImageView.startAnimation();
        // Resumes only a count that onStop interrupted. Counts the user paused stay paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is running gets interrupted and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It shows the same close dialog and pauses.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Called from either timer's onFinish. It empties the bar, whistles if "pito" is on and
        // announces the next exercise if "voz" is on, then opens P14 without animation and
        // finishes.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String eName = ejercicioNext;
            String gologo = pausa + eName;
            ttsManager.initQueue(gologo);
        }

        Intent i = new Intent(M13.this, P14.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // Banner request. The listener's overrides only call super and add no behaviour.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        // onResume, onPause and onDestroy forward the activity lifecycle to the banner.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial ad
    private void requestNewInterstitial() {
        // Loads a fresh interstitial. Called from onCreate and from the listener after each close.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Constructing the object shows the dialog at once, and callers keep no reference to it.
         * The close and continue buttons only dismiss it, which leaves the count paused until the
         * screen's continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // Leaves for Cl21Act, showing the interstitial first unless the monthly flag
                    // is true. Only the monthly flag affects the outcome.
                    Intent i = new Intent(getApplicationContext(), Cl21Act.class);//aca la clase al acabar
                    startActivity(i);

                    // Get subscription keys from Sharedpref to verify Conditions to diplay banners
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Go to interstitial
                        mInterstitialAd.show();
                    }

                    // Stops the running timer on its next tick, so its onFinish cannot also open
                    // P14. Then the dialog is dismissed and this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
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
}
