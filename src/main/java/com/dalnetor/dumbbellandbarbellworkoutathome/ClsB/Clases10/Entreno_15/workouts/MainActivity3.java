/*
 * Runs one timed superset exercise screen. It shows the exercise image, title and looping GIF,
 * counts 35 seconds down in a text view and a reversed progress bar, and then moves on to the
 * Pause_4 rest screen. A CountDownTimer drives the display. The shared isPaused, isCanceled and
 * timeRemaining fields let the pause, continue, navigation and lifecycle handlers stop that timer
 * and build a new one from the last remaining time. Spoken cues and a whistle depend on the "voz"
 * and "pito" default preferences, both on unless stored false. Ads are loaded unless the monthly
 * subscription flag in the MyPrfDB store is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ties its timer, ad and dialog state to this activity instance, so leaving through finish()
 * discards it. The next screen starts fresh rather than resuming it.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Names the private preference store that holds the subscription flags. It is separate from
     * the default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds. It sets the first timer to duration * 1000 ms and serves as the
     * divisor base for the progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Spoken when the countdown ends or the right arrow is pressed, because both lead to Pause_4.
     */
    String ejercicioNext; //pausa
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that pauses. The running timer checks it on its next tick and cancels
     * itself, so pausing takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good. Unlike isPaused, it is never cleared except by
     * the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running. The continue button builds its new timer from
     * this value, so a pause resumes where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it automatically. A
     * countdown paused by the user stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The store is read fresh on each call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        //vistas
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        // Name, description, GIF asset and video id are fixed for this screen. They are passed on
        // unchanged to DetailActCls.
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        ejercicioGif = "barra_m7_4.gif";
        ejercicioVideo = "Cav2_2N9-d8";
        ejercicioNext = getResources().getString(R.string.barra_m7_19);

        //número del ejercicio
        ImageView ejercicioIndex = findViewById(R.id.image);
        // Shows which exercise of the superset this screen is.
        int ejercicioImage = R.drawable.clases_b_04;
        ejercicioIndex.setImageResource(ejercicioImage);

        //title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Añadir gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory, because GifImageView takes raw bytes. If the
        // asset cannot be opened, the exception is dropped and the screen runs without animation.
        AssetManager assetManager = getAssets();
        InputStream gifStream;
        try {
            gifStream = assetManager.open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies captured by the info click handler and sent as the extras titulo, desc, gif
        // and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio3Image = findViewById(R.id.ejer3);
        int S3Image = R.drawable.ic_tool_8;
        ejercicio3Image.setImageResource(S3Image);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses without setting resumeOnStart. After returning from the detail screen,
                // onStop has already seen isPaused, so the user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 parses to 35 seconds, so the first timer runs 35000 ms.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        ImageView infor = findViewById(R.id.buttonInfoClases);
        infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built and shown inside its constructor, so the reference is kept
                // only for that side effect.
                DialogInfoSuperSet cu = new DialogInfoSuperSet( MainActivity3.this);

            }
        });

        //AVISO--> VALIDAR SI SE QUITAN LOS PUBS

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; the nested checks only repeat the same GONE. In
        // every other case setUpBottomBanner loads a banner ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); //sin suscripción se muestra el banner
        }

        ImageView boton_continue = findViewById(R.id.continuar);
        boton_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the saved remaining time, not the full duration. For example,
                // pausing at 12400 ms resumes a 12400 ms timer that shows 12.
                long durationRemaining = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any previous timer first, so two timers never tick into the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0..100. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every running tick so a later pause or onStop has the
                            // latest position.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // On a paused or canceled tick the timer stops itself. This is how the
                            // flag set by the other handlers actually halts the countdown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXTO_2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TEXTO_2);
                }
            }
        });

        ImageView boton_pause = findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag. The timer notices it on its next tick, and the GIF is
                // stopped here so the pause shows at once.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXTO_2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TEXTO_2);
                }
                isPaused = true;

            }
        });

        // This button leads to Pause_3 and announces the current exercise.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps onStop from arming resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TEXTO_2 = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    ttsManager.initQueue(TEXTO_2 + ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animation ids make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same exit path as the left arrow, but it announces the next exercise and opens
                // Pause_4, the screen the countdown itself ends on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TEXTO_2 = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(TEXTO_2 + ej);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cu = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();

                // Pauses before the user chooses. Closing the dialog or tapping continue in it
                // leaves the countdown paused until the continue button is pressed.
                isPaused = true;

            }
        });

        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that
                // shares the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar & Texview
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains in the opposite direction as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the click handlers are registered but before any can run, so voice cues
        // find it initialized.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. The int product fits easily before widening to long.
        long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 34950 ms shows 34, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Runs only if the flags never stopped this timer, because a canceled timer does
                // not reach onFinish.
                onCountdownFinish();
            }
        };

        countDownTimer.start();
        
        // Created once per activity. The close listener loads a new ad after each one is
        // dismissed, so a later show has fresh content.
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
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and to speak the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A user pause, or an
        // exit in progress, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly. It pauses and lets the
        // dialog decide.
        DialogCerrarRutina cu = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction. It shares the outer
     * activity's flags and ad objects.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close button, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bt_cancelarSalir = dialog.findViewById(R.id.buttonSalir);
            Button bt_cancelarContinuar = dialog.findViewById(R.id.buttonContinuar);

            bt_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt_cancelarSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and finishes this activity below. Setting
                    // isCanceled below stops the countdown on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // the product is already subscribed - don't show ad
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false. The other flags are read but
                        // change nothing.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            bt_cancelarContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Common end of a full countdown: reset the bar, optionally whistle and announce the next
     * exercise, then replace this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless the setting was explicitly turned
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TEXTO_2 = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(TEXTO_2 + ej);
        }
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results and closes have no effect on the screen.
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
     * Forwards lifecycle to the AdView so it stops refreshing while the activity is not in the
     * foreground. The null check covers a banner never found.
     */
    public void onResume() {
        super.onResume();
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

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed, so the ad shown from
     * the exit dialog is normally loaded beforehand.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
