/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, then moves on to P8 when the
 * countdown ends. A CountDownTimer ticks every 100 ms. The isPaused and isCanceled flags are
 * shared by the buttons, the lifecycle callbacks and the exit dialog, and they decide whether a
 * tick updates the display or cancels the timer. timeRemaining carries the last shown time so a
 * resume can build a new timer. Voice cues go through TTSManager when the "voz" preference is on,
 * and banner and interstitial ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in instance fields, so every listener and anonymous timer reads and writes the
 * same flags.
 */
public class M7 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions and by onStop; the next tick
     * then cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog so no further tick updates the
     * views; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0 and becomes the length
     * of the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a running countdown so onStart resumes it; a countdown the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, also used as the divisor that turns milliseconds into a 0 to 100
     * progress value.
     */
    private int duration;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //For inapp

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item never stored, so a device with no saved flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer, so
                // the countdown freezes while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(M7.this);
            }
        });

//DATOS INICIALES/////////////////////////////////
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name read into the GifImageView below and passed on to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Spoken after the pausa string when moving on to P8, both by the right button and at the
        // end of the countdown.
        ejercicioNext = getResources().getString(R.string.z78);
//RUTINA/////////////////////////////////

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //TITULO

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first. If the asset
        // can't be opened, the exception is swallowed and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //IMAGEN
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView imageViews = findViewById(R.id.ejer7);
        imageViews.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen freezes the GIF and the countdown. The final copies above
        // carry the title, description, GIF name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", gifName );
                intent.putExtra("video", videoName );
                startActivity(intent);
            }
        });

        //CONFIGURACIONES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 35 seconds here rather than read from sharedPref.
        String selectedTime = "35";
        int selectedValue = Integer.parseInt(selectedTime);

        duration = selectedValue;

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // biyearly and yearly checks just hide it again; when it is false the banner loads an ad.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Button continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume starts a new timer from timeRemaining instead of restarting the old one,
                // which is cancelled. The new one carries on from the last unpaused tick, up to
                // about 100 ms behind the real pause.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled flag makes the tick skip all updates and cancel
                        // this timer, so timeRemaining keeps its last unpaused value.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0. The bar therefore runs from full to empty
                            // over the exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override

                    public void onFinish() {
                        // Reached when the resumed countdown runs out, giving the same automatic
                        // advance as the first timer.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting counts as on when the key was never saved.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String aux = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, after these listeners are
                    // registered but before any click can run.
                    ttsManager.initQueue(aux);
                }
            }
        });

        // Button PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The timer itself is cancelled by its next tick, up to
                // 100 ms later, which leaves timeRemaining at the last displayed value.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String aux = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aux);
                }
                isPaused = true;

            }
        });

        // Button LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make the running timer stop updating the views and cancel itself on
                // its next tick while P7 takes over.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String aus = getResources().getString(R.string.pausa);
                    String aux = ejercicioName;
                    ttsManager.initQueue(aus + aux);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) swaps screens without animation, and finish()
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same as the left button, but it speaks ejercicioNext and starts P8, the same
                // screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String aus = getResources().getString(R.string.pausa);
                    String aux = ejercicioNext;
                    ttsManager.initQueue(aus + aux);
                }


                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Button Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog only pauses; choosing to stay leaves the countdown frozen until
                // continue is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Button SHAREAPP
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the exercise before the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress shrink from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Every voice call in the listeners and in onCountdownFinish relies on ttsManager being
        // set here.
        ttsManager.init(M7.this);

        int seconds = duration;

        // 35 seconds become 35000 ms, counted down in 100 ms ticks.
        long currentTime = seconds * 1000;
        countDownTimer = new CountDownTimer(currentTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same arithmetic as the resume timer. The text shows whole seconds truncated,
                    // so 34999 ms reads 34.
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

        // The interstitial uses the application context and an ad unit id from resources. Its
        // listener starts loading a fresh ad each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready when the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate, even when the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button, so the new timer, the GIF and the voice
            // cue follow the same path as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. The timer is cancelled at once rather
        // than at its next tick, so timeRemaining holds the last tick before the screen was
        // hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, using the outer activity's fields and
     * methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside or pressing back dismisses it like
            // the stay button, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving returns to Clase6Nivel3Entreno18 and shows the interstitial only
                    // when the monthly flag is false. Only that flag affects whether the ad is
                    // shown.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class);
                    startActivity(intent);

                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly == true) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly == true) {
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any remaining tick from touching the views before finish()
                    // closes the screen.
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
     * Runs when a countdown reaches zero. It empties the bar, plays the whistle if the "pito"
     * setting is on (default on), speaks the pausa string plus ejercicioNext, and then P8 replaces
     * this screen without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean isBeeps = sharedPref.getBoolean("pito", true);
        if (isBeeps) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String aus = getResources().getString(R.string.pausa);
            String aux = ejercicioNext;
            ttsManager.initQueue(aus + aux);
        }

//////////////////NextActivityAutomátic//////////////////
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner request; the listener's callbacks do nothing.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwarding lifecycle calls lets the banner pause its ad refresh while the screen is
            // hidden.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }
    /**
     * Each call builds a new request and starts loading into the same InterstitialAd. It runs once
     * from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
