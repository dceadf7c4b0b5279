/*
 * Runs one timed exercise screen: it plays a GIF from the app assets, counts down 40 seconds with
 * a reversed progress bar and a seconds label, and speaks cues and plays a whistle according to
 * the "voz" and "pito" preferences. Every countdown timer and click handler shares the isPaused,
 * isCanceled and timeRemaining fields, so pausing only sets a flag and resuming builds a new timer
 * from the stored remaining time. Leaving goes either left to P15 or through a confirm dialog to
 * C5N3E13, which may show an interstitial. The bottom banner is hidden or loaded from a
 * subscription flag kept in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Set once in onCreate, then copied into final locals so the info listener can pass them to
     * DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Countdown length in seconds: the first timer runs duration * 1000 ms, and every tick scales
     * progress by duration * 10.
     */
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in this file, apart from the default shared preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    /**
     * Opens the file again on each call instead of caching the preferences object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Any key never saved reads as false, so the banner loads until a flag has been stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    /**
     * Each timer's onTick reads these flags; timeRemaining keeps the last remaining milliseconds a
     * tick saw, so a resume continues from that point.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    /**
     * Holds the most recent timer; a resume replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses both the GIF and the countdown before the dialog opens; only the continuar button
        // restarts them.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno13(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Must match a file name in the assets folder, since it is opened with getAssets().open
        // below.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Hides the ejer11 to ejer15 icons; the ejer10 slot gets ic_tool_8 further down.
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

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        ImageView backgroundImageView = (ImageView) findViewById(R.id.image);
        backgroundImageView.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream openStream = null;
        try {
            // GifImageView takes the whole GIF as a byte array, so IOUtils reads the full asset
            // stream into memory first.
            openStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(openStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String fTitulo = ejercicioName;
        final String fDesc = ejercicioDesc;
        final String fGifName = ejercicioGif;
        final String fVideo = ejercicioVideo;

        LinearLayout linearLayoutI = (LinearLayout) findViewById(R.id.info);
        linearLayoutI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on the next tick, so the timer does not keep running while
                // DetailActCls is in front.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", fTitulo);
                intent.putExtra("desc", fDesc);
                intent.putExtra("gif", fGifName);
                intent.putExtra("video", fVideo);
                startActivity(intent);
            }
        });

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first countdown lasts 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner. A false one calls setUpBottomBanner, which loads
        // an ad into it.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume restarts the GIF and clears both flags before the new timer starts,
                // otherwise its first tick would cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Starts from the last saved tick. For example, a pause at l = 23400 continues
                // with 23.4 s left and shows 23.
                long countdown = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdown, 100) {
                    @Override
                    public void onTick(long l) {
                        // A resume cancels the previous timer; otherwise each one checks the flags
                        // on every 100 ms tick and stops itself. So setting isPaused or isCanceled
                        // is enough to halt any running countdown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 40 the divisor is 400: l = 40000 gives 100, l = 20000
                            // gives 50, and l = 399 gives 0.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running timer is not cancelled here; its next tick, within 100 ms, sees
                // isPaused and cancels itself, and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any running timer stops before the screen goes to P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(texto + text);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation, and finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The screen offers no forward step, only left to P15 or exit.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating DialogCerrarRutina is enough to show it, because its constructor calls
                // dialog.show().
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends a fixed plain-text message through the system chooser after pausing the
                // countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree turn makes the bar shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Click handlers run only after onCreate returns, so ttsManager is set before any of them
        // can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal keeps the multiplication in long arithmetic; 40 * 1000L gives 40000 ms.
        long countdown = duration * 1000L;
        // The first timer starts as soon as the screen is created, and the same flags stop it as
        // with any timer that continuar creates.
        countDownTimer = new CountDownTimer(countdown, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // One ad is requested here and another after each close, so a later exit from the dialog
        // can show an already loaded ad.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.
                interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading in onAdClosed keeps an ad ready if the exit dialog is used again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // The animation follows visibility and restarts on return, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once; it pauses the countdown and asks for confirmation through the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or outside touch like buttonContinuar: the
            // countdown stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens C5N3E13 first and then shows the interstitial only if the monthly flag is
            // false. It sets isCanceled so the countdown stops before finish closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else{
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

    /**
     * Sets the bar to 0 and shows the end text, because the last tick can leave a small value such
     * as 1 on the bar.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.
                end);
        gifImageView.stopAnimation();

        // The whistle plays unless "pito" has been stored as false; speech follows the "voz"
        // setting the same way.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.
                    end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request and replaces whatever ad was loaded before.
        AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and does nothing on load or close.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view comes from the layout, so this null check only guards a layout without
        // av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner pauses and resumes with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating the text and progress views after the activity
        // is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
