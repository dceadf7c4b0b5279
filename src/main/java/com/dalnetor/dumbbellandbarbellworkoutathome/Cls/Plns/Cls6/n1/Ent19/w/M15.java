/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * counts down 35 seconds on a text label and a progress bar, and plays a whistle and spoken cues
 * according to the user's settings. The pause, continue, back-arrow, close and info controls share
 * isPaused, isCanceled and timeRemaining with the countdown timers. A tick that sees either flag
 * set cancels its own timer, and continue builds a fresh timer from the saved remaining time.
 * Subscription flags in a private preference file decide whether ads load or show, while the voice
 * and whistle switches come from the default shared preferences. The screen is left either through
 * the left arrow to P15 or through the close dialog to Clase6Nivel1Entreno19, and in both cases it
 * finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Bottom banner ad, hidden when the monthly subscription flag is set and otherwise loaded in
     * setUpBottomBanner; onResume, onPause and onDestroy forward the lifecycle to it.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds, used both as the timer length (times 1000) and as the
     * progress divisor (times 10), so the bar reads 100 at the start.
     */
    private int duration;
    private TextView textView;
    /**
     * These flags are read by every timer tick; setting either one does not stop a timer at once,
     * because the next tick is what cancels it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick; it stays 0 until the first tick runs,
     * and the continue button restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Assigned near the end of onCreate after the listeners are registered; click listeners cannot
     * run before onCreate returns, so they find it set.
     */
    private TTSManager ttsManager = null;

    /**
     * Passed as a test device id to the interstitial request; the banner request repeats the same
     * literal.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return (pref.edit());
    }

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns the stored flag for a subscription key, or false when that key was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String SUBS_ITEM_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return (pref.getBoolean(SUBS_ITEM_KEY, false));
    }

    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String SUBS_ITEM_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBS_ITEM_KEY, value).commit();
    }

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the running timer cancel itself on
                // its next tick while the info dialog is open; only the continue button restarts
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(M15.this);
            }
        });


        final String title = getString(R.string.z38);
        final String desc = getString(R.string.Desc_z38);
        final String gifName = "z38.gif";
        final String videoId = "8XToAM3I8YE";

        ejercicioName = title;
        ejercicioDesc = desc;
        ejercicioGif = gifName;
        ejercicioVideo = videoId;

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        ImageView sprite = findViewById(R.id.image);
        sprite.setImageResource(R.drawable.clases_06);

        // Reads the whole GIF asset into memory; if the asset cannot be opened or read, the
        // exception is swallowed and the screen runs without animation.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Opens the detail screen with this exercise's title, description, GIF name and video id,
        // after pausing the countdown the same way the info button does.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent j = new Intent(M15.this, DetailActCls.class);

                j.putExtra("titulo",title);
                j.putExtra("desc",desc);
                j.putExtra("gif",gifName);
                j.putExtra("video",videoId);
                M15.this.startActivity(j);
            }
        });


        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setImageResource(R.drawable.ic_tool_8);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string is parsed to an int, so a non-numeric value here would throw
        // NumberFormatException and abort onCreate.
        String durationStr = "35";

        duration = Integer.parseInt(durationStr);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the banner: when it is true the banner is hidden (the
        // nested checks can only hide it again), and when it is false the banner is loaded.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. The old timer is cancelled first so it cannot keep
                // writing to the label and bar alongside the new one.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer que comience desde el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel(); // Detener el timer si se solicita una pausa
                            return;
                        }



                        // Actualizar el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));


                        // Actualizar la barra de progreso
                        int progressValue = (int) (millisUntilFinished / (duration * 10));
                        // Worked example with duration 35: 17500 ms left gives 17500 / 350 = 50,
                        // and the first tick near 35000 ms gives about 100.
                        progressBar.setProgress(progressValue);

                        timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                    }
                    public void onFinish() {
                        // Cuando el temporizador termine
                        onCountdownFinish();

                    }
                };
                countDownTimer.start(); // Iniciar el temporizador de cuenta regresiva


                // The voice cue plays only when the 'voz' setting is true, which is also the value
                // used when the setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {

                    String SN_STATE = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(SN_STATE);
                }
            }
        });


        // Pause only sets the flag; the timer stops at its next tick, and timeRemaining keeps the
        // value from the last tick that completed.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String SN_STATE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SN_STATE);

                }

                isPaused= true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick while the
                // activity is finishing.
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SN_STATE = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(SN_STATE+ejercicioName);
                }
                Intent i = new Intent(M15.this, P15.class);
                M15.this.startActivity(i);
                // Zero animations make the switch to P15 instant, and finish removes this screen
                // so going back does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = findViewById(R.id.right);
        // The forward arrow is hidden, which leaves the left arrow as the only arrow navigation on
        // this screen.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses the countdown; the dialog's own buttons decide
                // whether to leave.
                new DialogCerrarRutina (M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown and sends a fixed text as plain text through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        // Both views must be assigned before the first timer starts at the end of onCreate,
        // because every tick writes to them. Rotating the bar 180 degrees makes it fill and drain
        // from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager =  new TTSManager();
        ttsManager.init(this);


        // For 35 seconds this gives 35000 ms; the product is computed as an int and then widened
        // to long.
        long duracionEnMilisegundos = duration * 1000;

        // First run of the countdown. Its tick body matches the one in the continue button's
        // timer, so a change to one needs the same change in the other.
        countDownTimer = new CountDownTimer(duracionEnMilisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel(); // Detener el timer si se solicita una pausa
                    return;
                }

                // Actualizar el tiempo restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Actualizar la barra de progreso
                int progressValue = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressValue);

                timeRemaining = millisUntilFinished; // Guardar el tiempo restante
            }

            public void onFinish() {
                // Cuando el temporizador termine
                onCountdownFinish();

            }
        };
        countDownTimer.start();


        // This interstitial is shown from the close dialog's exit button; after each close a new
        // ad is requested so that a later exit has a fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String strInterstitialAdUnitID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(strInterstitialAdUnitID);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, requested when the screen is created.
        requestNewInterstitial();
    }


    /**
     * Restarts the GIF whenever the activity becomes visible again, pairing with onStop. The
     * countdown is not restarted here, so after returning from the detail screen the timer stays
     * paused until continue is pressed.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    /**
     * Back does not leave the screen directly; it opens the close dialog and pauses the countdown,
     * just like the close button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina (M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches its end. It empties the bar, shows the end text and stops
     * the GIF, then whistles when 'pito' is true and speaks the end text when 'voz' is true; both
     * settings default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }


        if (sharedPref.getBoolean("voz", true)) {

            String SN_STATE = getResources().getString(R.string.end);

            ttsManager.initQueue(SN_STATE);
        }
    }


    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the interstitial;
     * this runs at creation and after every close of the ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner with the same test device id; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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

        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here stops any later tick or finish callback from touching the views or the
        // speech manager after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds and shows the close-routine dialog inside its constructor, so callers create it with
     * new and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button salir = dialog.findViewById(R.id.buttonSalir);

            final Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon only dismisses the dialog; the countdown stays paused until the
            // screen's own continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            // Opens Clase6Nivel1Entreno19 and shows the interstitial only when the monthly flag is
            // false. It then marks the countdown cancelled, dismisses the dialog and finishes this
            // screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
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

            // Like the close icon, this only dismisses the dialog; it does not restart the
            // countdown.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });



            // The dialog can be cancelled with back or an outside tap, which also leaves the
            // countdown paused.
            dialog.show();
        }
    }



}
