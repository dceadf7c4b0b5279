/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 20 seconds on a progress bar and a text label, and then moves on to
 * P6. One CountDownTimer drives the countdown, and two shared flags, isPaused and isCanceled, stop
 * it: each tick checks them and cancels the timer itself, while timeRemaining keeps the last
 * ticked value so the play button can start a new timer from there. Previous, next, close, back
 * and the exit dialog all set these flags before leaving or opening a dialog. Spoken cues and the
 * end whistle depend on default preferences, and ads show only when no monthly subscription flag
 * is stored in the private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * ejercicioGif names an asset file and ejercicioVideo is passed to the detail screen.
     * ejercicioNext is the name spoken after the pause phrase when moving on.
     */
    String ejercicioGif,ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused stops the countdown until play is pressed, and isCanceled marks that the screen is
     * leaving. A running timer checks both on every tick and cancels itself when either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The play button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it by clicking
     * play.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /** ASIGNAR DATOS EJERCICIOS **/
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z78);

        // Step indicators ejer9 to ejer15 are hidden for this routine.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_14);

        final TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. If the asset cannot be opened, the view stays empty and
        // the rest of the screen still works.
        try {
            byte[] gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies that the anonymous listener below captures.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView p5=findViewById(R.id.ejer5);
        p5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout i=findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false and the user must press play on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(M5.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ///////////////SHARED PREF /////////////////////

        //Cargar preferencas generales
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. The timer setup below turns 20 into 20000 ms.
        duration = Integer.parseInt("20");

        //DIALOGO INFO NoEquip
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(M5.this);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);


        // The banner is loaded only when the monthlyId flag is false or absent. When that flag is
        // true, the banner is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            //ADMOB LOAD BANNER
            setUpBottomBanner();

        }

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last saved tick value, because the paused
                // timer cancelled itself and is not restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A tick fires every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same progress formula as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on ticks that run, so after a pause this holds the last
                            // displayed time.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how the pause, navigation and
                            // close handlers stop the timer, because none of them calls cancel
                            // itself.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the voz preference is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }
        });


        ImageView pauseButton =  findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView previousButton = findViewById(R.id.left);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick. Otherwise
                // onFinish could still open P6 after this screen has moved to P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String m5 = M5.this.ejercicioName;
                    ttsManager.initQueue(pausa+m5);
                }
                Intent intent = new Intent(M5.this, P5.class);
                M5.this.startActivity(intent);
                // Passing zero for both animations makes the switch between exercise screens
                // instant.
                M5.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Stops the timer on its next tick so that onFinish cannot open P6 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String m7 = M5.this.ejercicioNext;
                    ttsManager.initQueue(pausa+m7);
                }
                Intent intent = new Intent(M5.this, P6.class);
                M5.this.startActivity(intent);
                M5.this.overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog leaves the countdown paused. Its continue and close buttons only
                // dismiss it, so the user resumes with play.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a store listing link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CRONOMETRO
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the decreasing progress value drains from the other end of the
        // bar.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        //CONFIG TTS
        ttsManager = new TTSManager();
        // Created before any click handler or onCountdownFinish can use it, since those run only
        // after onCreate returns.
        ttsManager.init(this);

        int duracionEnMilisegundos = duration * 1000;
        // Started only after progressBar and textView are found, because the first tick writes to
        // both.
        countDownTimer = new CountDownTimer(duracionEnMilisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 200, so progress runs from 100 at 20000 ms down to 0. For
                    // example, 9950 ms gives 49, and the text shows 9.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing a shown interstitial starts a new load, so a later show call has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when resumeOnStart is still false, so only a return
        // after onStop resumes the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume. A pause the user chose stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, so no tick runs while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the exercise like the
        // close button does.
        new M5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the exit dialog; the object keeps no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

                    // Opens the routine screen Cl14Act. The interstitial is then shown unless the
                    // monthlyId flag is stored true.
                    Intent intent = new Intent(getApplicationContext(), Cl14Act.class);
                    startActivity(intent);

                        // If monthly or yearly are purchased, Ad is not showing
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }

                    // Marks the timer to cancel on its next tick before this activity finishes.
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

    /**
     * Called when the countdown runs out, and takes the same path as the next button. It empties
     * the bar, plays the whistle if pito is on, speaks the pause phrase and the next name if voz
     * is on, then opens P6 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference defaults to on when absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String m6 = M5.this.ejercicioNext;
            // The two strings are joined with no separator.
            ttsManager.initQueue(pausa+m6);
        }
        Intent intent = new Intent(M5.this, P6.class);
        M5.this.startActivity(intent);
        M5.this.overridePendingTransition(0, 0);
        finish();

    }



    private void setUpBottomBanner() {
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

    /**
     * An absent key reads as false, so a flag that was never saved counts as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, purchased);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's, so the ad view resumes, pauses and is
        // released along with the screen.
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
    //    ADMOB Interstitial
    private void requestNewInterstitial() {
        // Built with the test device, like the banner request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(request);
    }




}
