/*
 * Runs one timed exercise screen that shows the exercise title, an animated GIF loaded from
 * assets, and a 45-second countdown with a progress bar and a seconds readout. The pause, resume,
 * info, detail, share, back and close controls work through two flags, isPaused and isCanceled,
 * which every countdown tick checks. A paused timer cancels itself, and resuming builds a new
 * timer from timeRemaining. Voice prompts and the whistle follow the "voz" and "pito" default
 * preferences. Three subscription flags in the MyPrfDB file decide whether the bottom banner and
 * the interstitial ad appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * These four values are set once in onCreate and copied into final locals so the detail-screen
     * click listener can put them into its Intent.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens a new editor on the private MyPrfDB file each call; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        android.content.SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Subscription flags live in MyPrfDB, a separate file from the default preferences that
     * sharedPref reads for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A key that was never saved reads as false, so a user counts as unsubscribed until a flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Exercise length in seconds; the timers turn it into milliseconds and use it to scale the
     * progress bar.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * isPaused stops the countdown without leaving the screen, while isCanceled marks that the
     * routine is being left; either one makes the next tick cancel its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView clasexInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        clasexInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before the info dialog opens freezes the
                // countdown on its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                //create the instance of ExampleDialog Style
                DialogInfoClases5Nivel2Entreno5 exampleDialog = new DialogInfoClases5Nivel2Entreno5(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the IOException is caught and the screen stays up with
        // no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String title =ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout toDesc = (LinearLayout) findViewById(R.id.info);
        toDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Resets sharedPref to the default preferences, the same object onCreate assigns
                // further down.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView tool = (ImageView) findViewById(R.id.ejer15);
        tool.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 45 seconds, giving a totalTime of 45000 ms below.
        duration = Integer.parseInt("45");

        //AdmobeAnzeigen
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Если подписка оплачена, то не отображаем баннер
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // If any one of the monthly, biyearly or yearly flags is true, the banner is hidden
            // and no banner ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Bannerausgabe aufrufen
            setUpBottomBanner();
        }
        //Continuar

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume clears both flags, cancels any timer still running and starts a fresh one for
        // timeRemaining, so only one timer drives the views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag and the timer cancels itself on its next tick,
                        // within 100 ms. Resuming cancels the old timer and builds a new one from
                        // timeRemaining.
                        if (! isPaused && ! isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 450 ms per unit, so the bar reads 100 at 45000 ms,
                            // 50 at 22500 ms, and falls toward 0 as time runs out.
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
                };
                countDownTimer.start();
                // Spoken prompts are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the pause prompt is queued; the running timer notices it
                // within one 100 ms tick and cancels itself.
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so the running timer stops updating the views and
                // cancels itself while the activity moves to P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The exercise name is appended straight after the pause string, so any
                    // spacing between them has to come from the string resource.
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, and finish removes this screen
                // so going back from P15 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so this screen offers no "next" exercise.
        right.setVisibility(View.GONE);

        //CerrarRutina
        ImageView crutinainfo = (ImageView) findViewById(R.id.buttonClose);
        crutinainfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog at once. The countdown is
                // paused here and stays paused after the dialog is dismissed until resume is
                // pressed.
                DialogCerrarRutina crutinainfo = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String ItemSend = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, ItemSend);
                // Opens a system chooser for sharing a plain-text store link; the countdown is
                // paused first.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created after the button listeners are set up, but the listeners only
        // use it when clicked, which happens after onCreate returns.
        ttsManager.init(this);

        long totalTime = duration * 1000L;
        // This first timer uses the same tick logic as the resume timer but starts from the full
        // totalTime instead of timeRemaining.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (! isPaused && ! isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick cancels this timer, and onFinish is not reached,
                    // so no end sound or speech plays.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Anunciarse

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The boolean returned by isLoaded is not used here; the ad is only loaded by
        // requestNewInterstitial below.
        mInterstitialAd.isLoaded();
        //Erstellen Sie ein Interstitial-Anzeigen-Listener-Objekt und implementieren Sie seine Methode onAdClosed ()
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial starts loading a new one, so another ad can be ready
                // for the next exit.
                requestNewInterstitial();
            }
        });
        //Durchführen von Werbeanfragen в основной программе
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop restart and stop the GIF whenever the activity becomes visible or
        // hidden. The countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It pauses the exercise and opens the close-routine dialog
     * instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina crutinainfo = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being paused or canceled. It zeroes the bar,
     * shows the end text, then plays the whistle and speech according to preferences.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            // whistle
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void setUpBottomBanner() {
        // The request is built with addTestDevice and the DEVICE_ID constant.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // TEST
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner has no further
        // effect.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null checks in these lifecycle methods are needed because subscribed users skip
        // setUpBottomBanner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any pending ticks from writing to views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

// Запрос на официальном тестовом устройстве, а также на телефоне, чтобы проверить
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest); //Запрос на demo-поток
    }


    /**
     * Only the constructor does anything. It builds, wires and shows the dialog, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent so only the
            // custom layout's own background is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button both only dismiss the dialog, so the
                    // exercise stays paused until resume is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes every activity in this task, and then C5N2E5 is
                    // started. For users with no active subscription, the interstitial is shown
                    // after that.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    //Если подписка оплачена, то не отображаем рекламу
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }
                    // Set after the navigation calls; any timer still running cancels itself on
                    // its next tick.
                    isCanceled=true;
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

}
