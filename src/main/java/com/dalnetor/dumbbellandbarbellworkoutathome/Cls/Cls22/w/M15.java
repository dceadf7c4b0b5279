/*
 * Runs one timed exercise screen: onCreate fills in the title, background, equipment icon and an
 * asset GIF, then starts a countdown of duration seconds that drives the timer text and a progress
 * bar. Pause, info, share, close and back all set isPaused, so the running timer cancels itself on
 * its next tick while timeRemaining keeps the last ticked value, and the Continue button builds a
 * new timer from that value. The end of the countdown plays a whistle and speech according to the
 * default preferences "pito" and "voz". Banner and interstitial ads are used only when none of the
 * three subscription flags stored in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Preference file that holds the subscription flags; it is separate from the default shared
     * preferences that sharedPref reads for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    /**
     * Every tick checks these two flags, and once either is true the timer cancels itself instead
     * of updating the display, which is how pausing and leaving stop the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; it starts at 0 and is the length the Continue
     * button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit writes the change synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

// PANTALLA AJUSTANDO VARIABLES
        final String    titulo = getResources().getString
                (R.string.z78);
        final String    desc = getResources().getString(R.string.Desc_z78);
        final String    gif = "z78.gif";
        final String    video = "P4JLDGwpY1w";

        // These fields feed the title, the GIF loader and the spoken exit message, and through the
        // final copies below they also feed the info screen's extras.
        ejercicioName = titulo;
        ejercicioDesc = desc;
        ejercicioGif = gif;
        ejercicioVideo = video;

// PANTALLA PRINCIPAL
        final TextView textViewTitle = (TextView)findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        final ImageView imageViewFondo = (ImageView)findViewById(R.id.image);
        imageViewFondo.setImageResource(R.drawable.clases_22);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF from the app assets into memory for the view; if the asset is
            // missing or unreadable, the IOException is swallowed and the view stays empty.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise screen still works without the animation
        }
        // Exercise length in seconds, as text; it is parsed into duration below, so "50" gives a
        // 50 000 ms countdown.
        String weight = "50";
        // Final copies so that the anonymous click listener can capture them.
        final String finalTitulo = titulo;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;

        LinearLayout i = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it resumes only when Continue is
        // pressed back on this screen.
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // initialize shared preferences
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });

        final ImageView imageViewEqui = (ImageView)findViewById(R.id.ejer15);
        imageViewEqui.setImageResource(com.dalnetor.dumbbellandbarbellworkoutathome.R.drawable.ic_tool_8);


        //  initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(weight);

        final ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not kept.
                DialogInfoClases22NoEquip infoEjer = new DialogInfoClases22NoEquip(M15.this);
            }
        });

// GOOGLE ANUNCIOS BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; setUpBottomBanner
        // loads an ad only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Banner: Inferior
                    setUpBottomBanner();
                }
            }
        }

// BOTON CONTINUAR
        final ImageView imageViewContinuar = (ImageView)findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Inicia el temporizador a partir del tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last running tick: a pause at 23 400 ms gives a new 23 400 ms
                // timer, so the text continues from 23 and the progress from 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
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
                // Voice cues stay on unless "voz" was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(toSpeak);
                }
            }
        });

// BOTON PAUSA
        final ImageView imageViewPausa = (ImageView)findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(toSpeak);
                }
                // Setting the flag is the only thing pause does to the timer: the timer sees it on
                // its next tick and cancels, which leaves timeRemaining at the last value shown.
                isPaused = true;
            }
        });

// BOTON IZQUIERDO (TERMINAR)
        final ImageView imageViewIzq = (ImageView)findViewById(R.id.left);
        imageViewIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops timer updates; the spoken text is the pause string followed
                // directly by the exercise name.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent activityIntent = new Intent(M15.this, P15.class);
                M15.this.startActivity(activityIntent);
                // Turns off the transition animation into P15, and finish removes this screen so
                // that going back from P15 does not return here.
                M15.this.overridePendingTransition(0, 0);
                finish();
            }
        });

// BOTON DERECHO (INVISIBLE)
        final ImageView imageViewDcho = (ImageView)findViewById(R.id.right);
        imageViewDcho.setVisibility(View.GONE);



// BOTON CERRAR
        final ImageView imageViewCerrar = (ImageView)findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same dialog as the back button; pausing keeps the countdown frozen
                // while the dialog is shown.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// BOTON COMPARTIR
        final ImageView imageViewShare = (ImageView)findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the time runs
        // down.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // ttsManager is created here, after the button listeners are attached but before the first
        // timer starts; every handler that speaks relies on it being set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el temporizador con la duración completa
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Same tick logic as the Continue timer, with the full length.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining milliseconds to a 0 to 100 share of the full length: with
                    // duration 50 the divisor is 500, so 50 000 ms gives 100 and 25 000 ms gives
                    // 50.
                    int progress = (int)(millisUntilFinished / (duration * 10));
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

// Find the Google AdMob Interstitial ID in the strings.xml resource file.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

// AdListener which is used to monitor the state of the interstitial ad. (Optional)
// In the `onAdClosed()` method, a new interstitial ad is loaded to
// cache the next interstitial ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Reload another ad for future screen transitions.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible, because onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the close dialog and pauses, and the
        // screen closes only through the dialog's exit button.
        DialogCerrarRutina q = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer; it empties the bar, shows the end text, and plays
     * the whistle and speech unless "pito" or "voz" was saved as false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(toSpeak);
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Requests a new interstitial ad.
     */
    private void requestNewInterstitial() {
// For testing purposes, include the Android ID of your device.
// An example ad request targeting a single device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
// Load the interstitial ad with the new ad request.
        mInterstitialAd.loadAd(request);
    }

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Called only when no subscription flag is set; both listener overrides do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                // For testing purposes, include the Android ID of your device.
                // The adRequest code uses a deprecated method, addTestDevice.
                .addTestDevice(DEVICE_ID)
                .build();

// Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

// Set an AdListener on the AdView to respond to lifecycle events for the banner.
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
        // mBottomBanner is assigned in onCreate whatever the subscription state, so this guard
        // skips the call only when findViewById found no view.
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
        // Cancelling stops any later tick or onFinish from touching the views of the destroyed
        // screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor, so callers only need
     * to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogClose = new Dialog(context);
            dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside closes it; like the close
            // and continue buttons, this leaves the countdown paused until Continue is pressed.
            dialogClose.setCancelable(true);

            // The transparent window background lets the shape of the layout's own background
            // show.
            dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogClose.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialogClose.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogClose.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogClose.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClose.dismiss();
                }
            });

            // The exit button starts Cl22Act, shows the interstitial when no subscription flag is
            // set, stops the timer updates and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CAMBIO DE ACTIVIDAD
                    Intent intent =  new Intent(getApplicationContext(), Cl22Act.class);
                    M15.this.startActivity(intent);
                    // subscribers of any plan skip the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogClose.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClose.dismiss();
                }
            });

            dialogClose.show();
        }
    }
}
