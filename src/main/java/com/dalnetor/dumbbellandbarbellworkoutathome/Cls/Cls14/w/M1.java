/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets, a
 * seconds counter and a reversed progress bar, and counts down 20 seconds before opening P2 with
 * an optional whistle and spoken text. The click handlers, the two timer variants and
 * onStop/onStart coordinate only through the shared flags isPaused and isCanceled plus
 * timeRemaining: any running timer cancels itself on the first tick that sees a flag set, and the
 * continue button builds a new timer from timeRemaining. The exit dialog, back key and close
 * button all route through DialogCerrarRutina. A bottom banner is loaded unless the stored monthly
 * subscription flag is true, and an interstitial is kept loaded for the exit path.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class
M1 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are registered; the listeners only reach it
     * when tapped, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full exercise length in seconds, used only to scale the progress bar; it must match the 20
     * seconds the first timer is started with.
     */
    private int duration;
    /**
     * Every timer tick reads both flags, so setting either one is how handlers stop the countdown;
     * isCanceled also keeps onStop from arranging an automatic resume.
     */
    private boolean isPaused = false,
            isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes a countdown the
     * system interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Filled in onCreate; the first four are passed to the detail screen, and ejercicioNext is
     * appended to the spoken text before P2 opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 below is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item was never stored, so a user with no saved flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; every read
     * here defaults them to true when missing.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z78);

        // The layout's ejer9 to ejer15 icons are hidden; ejer1 receives the exercise's icon
        // further down.
        ejer9= findViewById( R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10= findViewById( R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11= findViewById( R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById( R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById( R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById( R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById( R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView _imagen = findViewById(R.id.image);
        _imagen.setImageResource(R.drawable.clases_14);

        TextView _titulo = findViewById(R.id.titulo);
        _titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into a byte array first; if the asset cannot be opened or read the
        // exception is swallowed and the view stays blank while the timer still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView _imagenE = findViewById(R.id.ejer1);
        _imagenE.setImageResource(R.drawable.ic_tool_8);

        LinearLayout _info = findViewById(R.id.info);
        _info.setOnClickListener( new View.OnClickListener() {
            public void onClick( View arg0) {
                gifImageView.stopAnimation();
                // With isPaused already true, onStop will not set resumeOnStart, so after
                // returning from the detail screen the user must press continue.
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);

        String valorInicial="20";
        // Example of the progress formula used by both timers: at 12,000 ms left, 12000 / (20 *
        // 10) = 60, so the bar is set to 60.
        duration = Integer.parseInt(valorInicial);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(M1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true and loaded otherwise; the nested
        // checks only repeat the hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else  {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer exists, so its first tick is not
                // cancelled; paused at 12,400 ms left, the new timer runs 12,400 ms.
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built on every resume, after the earlier one is cancelled.
                long tmpTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tmpTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            M1.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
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


                // Speaks the continue phrase when speech is on, which it is unless "voz" was saved
                // as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; it keeps running until its next tick, at most
                // 100 ms later, sees isPaused and cancels itself, leaving timeRemaining at that
                // tick's value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is also set, so if the dialog's Continue is chosen the countdown
                // stays stopped until the continue button clears both flags.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });



        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flags stop the current timer so it cannot finish and open P2 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.pausa);
                    String ejercicioNextS = ejercicioNext;
                    ttsManager.initQueue(spokenText + ejercicioNextS);
                }

                // Unlike onCountdownFinish, this does not call finish(), so this screen stays
                // below P2 in the back stack.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick( View arg0) {
                // Same path as the back key: a dialog appears and the countdown pauses at its next
                // tick.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick( View arg0) {

                // The countdown pauses while the share chooser is shown; onStop will not resume it
                // because isPaused is already set.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the falling progress value
        // drains from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        String valor = "20";

        int mValue = Integer.parseInt(valor);
        // 20 seconds becomes 20,000 ms; the timer ticks every 100 ms.
        mValue = mValue*1000;

        countDownTimer = new CountDownTimer(mValue, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    M1.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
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


        // The listener loads a fresh ad each time one is closed, so another is ready for the next
        // exit; the first load is requested below.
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
        // Runs on every start, including the first, when the GIF was already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and also
            // speaks the continue phrase when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; it is cancelled at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key never closes the screen directly;
        // it only opens the exit dialog and pauses.
        new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forced to 0 because the last tick may have left the bar above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String spokenText = getResources().getString(R.string.pausa);
            String ejercicioNextS = ejercicioNext;
            ttsManager.initQueue(spokenText + ejercicioNextS);
        }

        // Finishing after starting P2 keeps the back key in P2 from returning to this exercise.
        startActivity(new Intent(this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before the banner loads it.
        AdRequest bottomBannerRequest  = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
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

    /**
     * Builds a request tagged with DEVICE_ID and loads it into the shared interstitial; called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the exit dialog; no reference is kept. The close icon, the
     * Continue button and, since the dialog is cancelable, the back key or an outside tap only
     * dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed and this screen is finished at the end, so it does
                    // not stay in the back stack under Cl14Act.
                    startActivity(new Intent(getApplicationContext(), Cl14Act.class));

                    // Only the monthly flag decides: the interstitial is shown when it is false;
                    // the inner call's result is discarded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else  {

                        mInterstitialAd.show();
                    }

                    // Stops the running countdown, so it cannot later finish and open P2.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
