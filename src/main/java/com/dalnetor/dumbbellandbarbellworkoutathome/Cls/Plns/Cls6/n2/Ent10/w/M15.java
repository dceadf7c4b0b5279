/*
 * Runs one timed exercise screen of a workout session: it shows the exercise title, an animated
 * GIF read from the app assets, and a 20-second countdown with a progress bar and a seconds label.
 * Pausing works through the isPaused and isCanceled flags. The running timer reads them at its
 * next tick and cancels itself, while timeRemaining keeps the last ticked value so the continue
 * button can start a fresh timer from it. Voice prompts through TTSManager and an end whistle
 * depend on the default preferences "voz" and "pito", both on when unset. Ads depend on a
 * subscription flag kept in a separate preference file. The back arrow moves to the P15 screen,
 * and confirming the close dialog returns to the session screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state that the click handlers, the two timer instances and the close dialog
 * all read and write.
 */
public class M15 extends AppCompatActivity {

    /**
     * Title, description, GIF asset name and video id of the exercise, set once in onCreate and
     * handed to the details screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Google AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Sonido
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it also sets the divisor for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise; the timer only stops when its next tick
     * finds this or isCanceled true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; the continue button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays zero until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /*Sushscribe Methods*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never written reads as false, so the user then counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ITEM_NAME, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item, value);
        // commit writes synchronously, so a read right after saving already sees the new value.
        edit.commit();
    }
    /*Sushscribe Methods*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; closing that dialog does not resume
                // anything, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno10 dialogInfoClases6Nivel1Entreno1 = new DialogInfoClases6Nivel2Entreno10(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory and hands it to the view; if the asset can't be opened,
        // the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ////////////////////////////////////////////////////////////
        final String title = ejercicioName;
        // Final copies captured by the details listener, fixed at their values from this point.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detalles = findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise before the details screen covers this one, so the countdown
                // is not lost while it is open.
                gifImageView.stopAnimation();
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
        ////////////////////////////////////////////////////////////

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        //Audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 20 seconds for this exercise.
        duration = Integer.parseInt("20");

        //Google AdMob
        // Banner at the bottom of the screen
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // donate & remove ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // donate & remove ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // donate & remove ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last value stored by a tick. The earlier
                // timer is cancelled first if it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but it starts from
                // the saved remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 12345 ms left gives progress
                            // 61 and a label of 12.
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
                // Announce resuming if voice is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks are only handled after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The timer keeps running until its next tick sees this flag and cancels itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the timer stop itself before this screen goes; the prompt is the
                // pause text followed by the exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(string + siguiente);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // A zero transition makes the two screens swap in place without animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Only backward navigation is offered from this screen.
        right.setVisibility(View.GONE);

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the object itself is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        //Texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms, ticked every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration times 10 scales the remaining time to 0–100: 20000 ms
                    // gives 100 and 10000 ms gives 50, and the label shows whole seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling leaves timeRemaining at the value of the last unpaused tick,
                    // which the continue button resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Configuración del AdMob Interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close loads the next ad, so one can be ready for a later show.
                requestNewInterstitial();
            }
        });

        // Iniciando la primera solicitud de Interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it restarts on onStart and stops on onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers: it zeroes the bar, shows the end text and stops the GIF, then plays
     * the whistle and speaks the end text as the preferences allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.end);
            ttsManager.initQueue(string);
        }
    }

    /**
     * Builds and shows the leave confirmation in its constructor; Cerrar and Continuar only
     * dismiss it, so the exercise stays paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This starts the session screen and finishes this activity at the end.
                    // isCanceled then stops the timer at its next tick.
                    Intent entrenamiento = new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class);
                    startActivity(entrenamiento);
                    // The interstitial is shown only when the monthly flag is false, the same test
                    // that decides the banner in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // donate & remove ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // donate & remove ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // donate & remove ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks only forward to the base class.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and destroyed in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks that would otherwise update the views of a destroyed
        // activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
