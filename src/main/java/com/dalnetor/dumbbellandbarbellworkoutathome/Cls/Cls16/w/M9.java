/*
 * Runs one timed exercise screen: it shows a looping GIF, counts down 40 seconds with a number and
 * a progress bar, and may speak cues and whistle before moving on to the next screen. The
 * countdown is a chain of timers that share isPaused, isCanceled and timeRemaining. Pause-type
 * actions and onStop only set flags, and the running timer cancels itself on its next tick; the
 * continue button then builds a fresh timer from the saved remaining time. The arrow buttons and
 * the end of the countdown start P9 or P15 and finish this activity, while the close dialog
 * returns to Cl16Act. Ads are set up or shown only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Test device identifier passed to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the click handlers that use it only run after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions, by back and by onStop. A live timer checks
     * it on every tick and cancels itself when it is set, so a pause takes effect within about 100
     * ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through the arrows or the exit button. Like isPaused, it makes
     * the next tick cancel the timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a live tick, from which the continue button starts its new
     * timer. It starts at 0 and is only updated inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can resume it by simulating
     * a continue click.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, which also scales the progress value computed in onTick.
     */
    private int duration;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    @SuppressWarnings("null")
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    @SuppressWarnings("null")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /*Compron las suscripciones*/
    public  boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public  void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Texts and the asset name for this exercise; ejercicioNext is the name spoken before
        // moving to P15.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z15);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_16);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app assets into memory and hands it to the view as
            // bytes. On an IOException the view stays empty and the screen goes on without
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String pass_titulo = ejercicioName;
        final String pass_desc = ejercicioDesc;
        final String pass_gif = ejercicioGif;
        final String pass_video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses both the GIF and the countdown, which stays stopped
        // until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", pass_titulo);
                intent.putExtra("desc", pass_desc);
                intent.putExtra("gif", pass_gif);
                intent.putExtra("video", pass_video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40, so the first countdown runs 40 × 1000 = 40000 ms.
        final String textduration = "40";
        duration = Integer.parseInt(textduration);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(M9.this);
            }
        });

        //Admob
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the nested
        // checks only hide it again; when it is false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // set the countdown timer to resume with the saved time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer built in onCreate.
                        if(!isPaused && !isCanceled) {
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

                // The "voz" setting defaults to true, so speech stays on until it is stored as
                // false.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only a flag is set here; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so that any tick still pending cancels the timer before this
                // activity finishes. The spoken text is the pausa string followed directly by this
                // exercise's name, and then P9 starts with no transition animation.
                isCanceled = true; // set the flag to true when the exercise is canceled
                if(sharedPref.getBoolean("voz", true)){
                    String last = getResources().getString(R.string.pausa);
                    String nextexercise = ejercicioName;
                    ttsManager.initQueue(last + nextexercise);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);

                //Método de desabilitar la animación de transición de actividades
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                // Same as the left arrow, but it announces ejercicioNext and opens P15.
                isCanceled = true; // set the flag to true when the exercise is canceled
                if(sharedPref.getBoolean("voz", true)){
                    String last = getResources().getString(R.string.pausa);
                    String nextexercise = ejercicioNext;
                    ttsManager.initQueue(last + nextexercise);
                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);

                //Método de desabilitar la animación de transición de actividades
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's constructor shows it at once. The countdown stops on its next tick,
                // and dismissing the dialog does not resume it.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pauses before handing a plain-text share intent to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                String textoACompartir = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,textoACompartir);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, and onTick fires about every 100 ms.
        final int time = duration * 1000;

        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // The text shows whole seconds, and the bar gets millis / (duration × 10).
                    // With duration 40 the divisor is 400: at 40000 ms the bar is 100, at 39500 ms
                    // the text shows 39 and the bar 98, and at 20000 ms the bar is 50.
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

        // Prepared here and loaded by requestNewInterstitial; it is only shown from the exit
        // button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time a shown interstitial closes, another one is requested so that a later show has
        // a loaded ad.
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
        // Restarts the GIF whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so that it acts once per stop. The click runs the continue
            // handler, which restarts the timer from timeRemaining and may speak the resume cue.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user had already paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back opens the close dialog and pauses instead of finishing the
        // activity.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared end path of every countdown timer. It empties the bar, whistles if "pito" (default
     * true) is set, speaks the next exercise if "voz" is set, then replaces this screen with P15
     * without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String previous = getResources().getString(R.string.pausa);
            String nextexercise = ejercicioNext;
            ttsManager.initQueue(previous + nextexercise);
        }

        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);

        //Método de desabilitar la animación de transición de actividades
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a banner request that carries the test device id; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Crear solicitud de anuncio.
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

    // When using the ads (banner, interstitial, ...), make sure to forward the lifecycle events
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // together with the screen.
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
     * Called once from onCreate and again from onAdClosed each time an interstitial closes.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog opened by the close button and by back. Continue and the X button only
     * dismiss it, which leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Opens Cl16Act, shows the interstitial only when the monthly flag is false, then
                // sets isCanceled so that any pending tick cancels the timer, and finishes this
                // activity.
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(),
                            Cl16Act.class);
                    startActivity(i);

                    // Comprobar qué Ads deberías de ver según la compra
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();

        }

    }

}
