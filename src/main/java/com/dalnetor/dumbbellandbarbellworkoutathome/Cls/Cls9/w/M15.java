/*
 * Runs one timed exercise screen: it shows the exercise name, a GIF read from assets and a
 * 45-second countdown that updates a text view and a progress bar on each tick. The pause, info,
 * share, close and back actions set isPaused, and the running timer's onTick then cancels itself.
 * timeRemaining keeps the last ticked value so that the continue button can build a fresh timer
 * from there. Spoken cues go through TTSManager when the default-preferences flag "voz" is set,
 * and the whistle plays when "pito" is set. Ads are shown unless the monthly subscription flag in
 * the PREF_FILE store is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

                /**
                 * Subscription flags live in this named store, which is separate from the default
                 * shared preferences that hold "voz" and "pito".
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
                 * A missing key reads as false, so a device with no stored flag counts as not
                 * subscribed and gets ads.
                 */
                public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false); }
            public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, so a read made right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

                public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    
            private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When either isPaused or isCanceled is true, the next onTick cancels its timer instead of
     * updating the views. isCanceled is set only when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. It starts at 0 and is the starting time for the
     * timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    
            @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    // The layout is only used in portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    
            ejercicioName= getResources().getString(R.string.z45);
    ejercicioDesc= getResources().getString(R.string.Desc_z45);
    ejercicioGif="z45.gif";
    ejercicioVideo="Gd_n6VHpwJQ";
    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);
    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_09);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty while
    // the rest of the screen still works.
    try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {

    }

            // The final locals fix the values that are sent to the detail screen when the listener
            // is created.
            final String titleText = ejercicioName;
    final String descText = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoId = ejercicioVideo;
            LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
    linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
            // Opening the detail screen stops the countdown at its next tick. It stays stopped
            // until continue is pressed.
            isPaused = true;

            // The receiving activity reads these four extras by the keys "titulo", "desc", "gif"
            // and "video".
            Intent i = new Intent(M15.this, DetailActCls.class);
            i.putExtra("titulo", titleText);
            i.putExtra("desc", descText);
            i.putExtra("gif", gifName);
            i.putExtra("video", videoId);
            startActivity(i);
        }
    });

            ImageView imageView15 = findViewById(R.id.ejer15);
    imageView15.setImageResource(R.drawable.ic_tool_8);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The length in seconds. It sets the first timer's total (45 × 1000 = 45000 ms) and
            // the progress divisor in both onTick bodies.
            duration = Integer.parseInt("45");

            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            // The info dialog leaves the countdown paused. Dismissing it does not resume; only the
            // continue button restarts the timer.
            isPaused = true;
            new DialogInfoClases9NoEquip(M15.this);
        }
    });

            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
    // The banner is hidden only when the monthly flag is true, and the nested biyearly and yearly
    // checks only hide it again. With the monthly flag false, the banner is loaded whatever the
    // other two flags hold.
    boolean isItemPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isItemPurchased) {
            mBottomBanner.setVisibility(View.GONE);
                    boolean isItemPurchasedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isItemPurchasedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                        boolean isItemPurchasedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isItemPurchasedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

            ImageView imageViewContinuar = findViewById(R.id.continuar);
    imageViewContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // The copy is taken before the new timer is built, because ticks from the new timer
            // overwrite timeRemaining.
            long timeRemainingCopy = timeRemaining;
            // Continue cancels any earlier timer, then starts a new one from the saved
            // timeRemaining.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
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

            // "voz" defaults to true, so spoken cues are on unless the user has stored false.
            if (sharedPref.getBoolean("voz", true)) {
                String textToSpeak = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textToSpeak);
            }
        }
    });

            ImageView imageViewPausa = findViewById(R.id.pausa);
    imageViewPausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String textVoz = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textVoz);
            }
            // Setting isPaused here makes the running timer cancel itself at its next tick.
            // timeRemaining keeps the value from the last tick before the pause.
            isPaused = true;
        }
    });

            ImageView buttonLeft = findViewById(R.id.left);
    buttonLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPaused = true;
            // isCanceled as well as isPaused stops the timer for good before this activity is
            // replaced by P15.
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String textVoz = getResources().getString(R.string.pausa);
                String nombre = ejercicioName;
                // The prefix and the exercise name are joined with no separator.
                ttsManager.initQueue(textVoz+nombre);
            }
            Intent intent = new Intent(M15.this, P15.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

            ImageView buttonRight = findViewById(R.id.right);
    // The forward arrow is hidden, so the only step navigation is back to P15.
    buttonRight.setVisibility(View.GONE);

            ImageView buttonCerrar = findViewById(R.id.buttonClose);
    buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Like onBackPressed, closing asks for confirmation through the dialog and pauses the
            // countdown until the user chooses.
            new DialogCerrarRutina(M15.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

            ImageView imageViewShare = findViewById(R.id.buttonShare);
    imageViewShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
    });

            progressBar = findViewById(R.id.progressBar);
    // Rotating the bar by 180 degrees makes it empty toward the opposite side as the progress
    // value falls.
    progressBar.setRotation(180f);
            textView = findViewById(R.id.timer);
            ttsManager = new TTSManager();
    ttsManager.init(this);
            // The product is computed in int and then widened. 45 × 1000 = 45000 fits easily.
            long durationInMillis = duration * 1000;

            countDownTimer = new CountDownTimer(durationInMillis, 100) {
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The divisor is duration × 10 = 450, so 45000 ms gives 100 and 22500 ms gives 50.
                // Integer division drops fractions. The text above shows whole seconds by the same
                // truncation, for example 44900 / 1000 = 44.
                int progress = (int) (millisUntilFinished / (duration*10));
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

                // The interstitial is built with the application context and loaded once here.
                mInterstitialAd = new InterstitialAd(this.getApplicationContext());
    mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
    // Reloading after each close means an ad is requested again before a later show.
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
    // The GIF restarts whenever the activity becomes visible, even if the countdown is still
    // paused.
    gifImageView.startAnimation();
    }

@Override
    protected void onStop() {
        super.onStop();
    gifImageView.stopAnimation();
    }

/**
 * Each construction builds and shows a new dialog. No reference is kept, so every button works
 * only through the dialog captured in its listener.
 */
private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        // Both the X and the continue button only dismiss, and the countdown stays paused as the
        // caller left it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Leaving starts Cl9Act before this activity finishes. The subscription checks only decide
        // whether the interstitial is shown.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Cl9Act.class);
                startActivity(i);
                // The interstitial is shown only when the monthly flag is false. Either way the
                // timer is stopped through isCanceled, and the dialog is dismissed and the activity
                // finished.
                boolean isItemPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                if (isItemPurchased) {
                            boolean isItemPurchasedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                    if (isItemPurchasedBiyearly) {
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

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

@Override
    public void onBackPressed() {
    // Back does not finish directly. It shows the same confirmation as the close button and pauses
    // the countdown.
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
    }

/**
 * Called from onFinish of either timer. It empties the bar, shows the end text and stops the GIF.
 * Then it plays the whistle and speaks when "pito" and "voz" allow, both defaulting to true.
 */
private void onCountdownFinish() {
    progressBar.setProgress(0);
    textView.setText(R.string.end);
    gifImageView.stopAnimation();

    if (sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
    }

    if (sharedPref.getBoolean("voz", true)) {
        String textToSpeak = getResources().getString(R.string.end);
        ttsManager.initQueue(textToSpeak);
    }
}

/**
 * The request marks DEVICE_ID as a test device. The same builder is used for the banner.
 */
private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

                mInterstitialAd.loadAd(adRequest);
}

/**
 * The listener is attached after loadAd and both of its callbacks are empty, so loading the banner
 * has no effect on the countdown or the rest of the screen.
 */
private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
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

@Override
    public void onResume() {
        super.onResume();
    // The null check guards the banner calls in onResume, onPause and onDestroy.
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
        // Cancelling here keeps a still-running timer from updating views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
        mBottomBanner.destroy();
    }
}

}
