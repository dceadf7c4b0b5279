/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, counts
 * down 40 seconds with a text readout and a progress bar, and when time runs out it whistles,
 * announces the next exercise by text-to-speech and replaces itself with P15. The click handlers
 * and the timer callback share the flags isPaused and isCanceled: either one makes the next tick
 * cancel the timer, and timeRemaining keeps the last reported time so the continue button can
 * start a new timer from there. onStop and onStart use resumeOnStart to pause the timer while the
 * screen is hidden and resume it afterwards. Banner and interstitial ads depend on the stored
 * monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    ImageView ejer8, ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Set once in onCreate from string resources and literals. The name, description, GIF and
     * video are passed to the detail screen, and ejercicioNext is spoken when the screen moves
     * forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences that sharedPref reads for the voice and whistle options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions. The timer only sees it on its next
     * tick and then cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving through the arrows or the exit dialog, so the next tick of a running timer
     * cancels it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It is 0 until the first such
     * tick, and the continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is also the base of the divisor that turns milliseconds into
     * progress.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPaused makes the running timer cancel itself on its next tick, and
                // timeRemaining keeps the time for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(M9.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides the ejer11 to ejer15 image views of the shared activity_clase_ejercicio layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_06);

        TextView myTitle = findViewById(R.id.titulo);
        myTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands it to GifImageView as bytes. If the asset
        // cannot be opened, the view gets no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView toolImage = findViewById(R.id.ejer9);
        toolImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Gives 40 seconds, which becomes 40000 ms in millisInFuture below.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag changes the outcome here. When it is true the banner is hidden,
        // and the inner checks set the same GONE state. When it is false a banner ad is requested.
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

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new Button.OnClickListener()  {
            @Override
            public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Resume the countdown from where it was paused
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // A fresh timer is needed because the old one cancelled itself. For example,
                    // pausing at 23400 ms restarts with a readout of 23 and progress 23400 / 400 =
                    // 58.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished/1000));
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
            // Voice cues default to on when "voz" was never stored. The preference is read on
            // every click.
            if (sharedPref.getBoolean("voz", true)){
                String Weiter = "" + getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(Weiter);
            }
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sets flags. The tick before the pause already stored timeRemaining,
                // and the next tick cancels the timer.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String Weiter = "" + getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Weiter);
                }
                isPaused= true;
            }
        });

        ImageView aleft = this.findViewById(R.id.left);
        aleft.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the next tick cancels the running timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String exText = "" + getResources().getString(R.string.pausa);
                    String exName = "" + ejercicioName;
                    ttsManager.initQueue(exText + exName);
                }

                // overridePendingTransition(0, 0) after startActivity turns off the switch
                // animation, and finish removes this screen from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView aright = this.findViewById(R.id.right);
        aright.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

            if (sharedPref.getBoolean("voz", true)){
                String exText = "" + getResources().getString(R.string.pausa);
                String exName = "" + ejercicioNext;
                ttsManager.initQueue(exText + exName);
            }

                // Same target as onCountdownFinish, so skipping forward and letting the time run
                // out both lead to P15.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon asks for confirmation through the exit dialog and pauses the GIF
                // and the timer meanwhile.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ima = findViewById(R.id.buttonShare);
        ima.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, so the bar fills from the opposite side and shrinks toward it as
        // progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, which happens after this line has
        // run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long: 40 * 1000 = 40000 ms.
        // The second argument, 100, is the tick interval passed to the helper timer.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration * 10 turns milliseconds into a percent of the full
                    // length: 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway.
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so that a later exit has one
        // loaded.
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
        // Restarts the GIF whenever the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler. It starts a timer from timeRemaining and, with
            // voice on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. If the user had already paused, resumeOnStart stays
        // false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer, the first one or one started by the continue button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and the voice cue each follow their own preference, and both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String exText = "" + getResources().getString(R.string.pausa);
            String exName = "" + ejercicioNext;
            ttsManager.initQueue(exText + exName);
        }
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so callers only create it
     * with new. As an inner class it reaches the activity's flags, preferences and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes the dialog just as the close icon does, and the timer
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCierre = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCierre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine overview and finishes this activity at the end. isCanceled
                    // keeps its timer from restarting.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                    // As with the banner, only the monthlyId flag decides. The interstitial is
                    // shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog. The timer stays paused until the continue button is
            // pressed.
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
     * Called from onCreate only when the monthly flag is false. Both listener callbacks are empty.
     */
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner view, including when it was hidden and no ad was
        // loaded.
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
     * Builds a request that marks DEVICE_ID as a test device and starts loading. It is called once
     * in onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
