/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets and a 35-second countdown drawn as seconds text plus a progress bar, with spoken cues
 * when the "voz" preference is on. The Start, Pause, Close, Share and info controls all drive two
 * shared flags, isPaused and isCanceled, which the running CountDownTimer checks on each 100 ms
 * tick. Resuming builds a new timer from the last saved timeRemaining. Subscription flags from the
 * "MyPrfDB" preferences decide whether the bottom banner loads and whether an interstitial appears
 * on leaving, while the left control hands off to Pause_24 and closes this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate, shown here and forwarded as extras to DetailActCls from
     * the info panel.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    
    private ProgressBar progressBar;
    private TextView textView;
    
    private GifImageView gifImageView;
    
    /**
     * Loaded at the end of onCreate and reloaded after every close; shown only from the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences holding the "voz" (voice) and "pito" (whistle) switches, a store
     * separate from PREF_FILE, which keeps the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick: setting either flag makes the timer cancel itself on its next
     * tick, so stopping is never instant and can lag by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it sets the first timer's length and the divisor used for
     * progress.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Start restarts from this value, and
     * it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each Start press and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file (mode 0) where subscription flags are stored under their product
     * ids.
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
     * Returns false for a product id never saved, so an unknown product counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref( String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_14);
        // The whole GIF is read into memory; on IOException the view stays empty and the rest of
        // the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            }
        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout lyinfo = (LinearLayout) findViewById(R.id.info);
        lyinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Sets isPaused so the timer halts on its next tick while details are open; nothing
        // resumes it on return, the user has to press Start.
        gifImageView.stopAnimation();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                isPaused = true;
        Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
        intent.putExtra("titulo", titulo);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        MainActivity24.this.startActivity(intent);
            }
        });
        final ImageView imaget = (ImageView) findViewById(R.id.ejer24);
        imaget.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds per exercise.
        duration = Integer.parseInt("35");

        // Click information instruction button //
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Opens the instruction dialog; like the info panel, it pauses the timer through
                // the flag.
                new DialogInfoClase14(MainActivity24.this);
            }
        });
        
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The nested else chain works as an OR: the banner is hidden if any of the three
        // subscription flags is true and is loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        
        /*
        * Inicia o reiniciar el ejercicio
        * */
        final ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Start both resumes after a pause and restarts after a cancel, clearing both flags before
        // the new timer's first tick.
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
                // Resumes from the last recorded tick; for example, pausing at 20400 ms left makes
                // the new timer run 20400 ms.
                long duracion = timeRemaining;
                // Cancels the old timer first so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Do not update while paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time against the full length: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // Narrator voice
                    ttsManager.initQueue(mensaje);
                    }
            }
        });
            
        // Click pause button //
        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    // Narrator voice
                    ttsManager.initQueue(mensaje);
                }
                // Only the flag changes here; the timer cancels itself on its next tick and
                // timeRemaining keeps the value from the last tick before that.
                isPaused = true;

            }
        });

        // Click pause en los ejercicios opuestos button //
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer; the spoken cue is the pause phrase followed
                // by the exercise name.
                isPaused = true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    // Narrator voice
                    ttsManager.initQueue(mensaje + ejercicioName1);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Passing 0, 0 switches to the pause screen without a transition animation.
                overridePendingTransition(0, 0);
                // Finishing this screen takes it off the back stack, so Back from the pause screen
                // does not return here.
                finish();
            }
        });
        // Click pause en aqui no hay button //
        final ImageView right = (ImageView) findViewById(R.id.right);
        // This exercise has no right-hand control, so it is hidden.
        right.setVisibility(View.GONE);

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the screen pauses while it is
                // open.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Pauses, then offers a plain-text share message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached but before onCreate returns, so no click
        // handler can find ttsManager null.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms for the first run; later runs start from timeRemaining instead.
        long duracion = duration * 1000;
        // Same tick and finish logic as the Start button's timer, but this one starts as soon as
        // the screen is created.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Do not update while paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the timer and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being cancelled: it empties the bar, shows the
     * end text and stops the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        
        // The whistle, like the voice, is on unless the "pito" preference was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.end);
            // Narrator voice
            ttsManager.initQueue(mensaje);
        }

      
    }

    
    private void requestNewInterstitial() {
        // Each request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
          // Dialog asking whether to leave the routine
          private class DialogCerrarRutina {
        /**
         * All setup happens in the constructor, and callers create it with new and discard the
         * reference; the dialog object stays reachable through its own listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like Continue does, leaving the exercise paused
            // until Start is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar ventana button
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir button
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, then finishes this one below, so leaving does not
                    // come back here on Back.
                    startActivity(new Intent(getApplicationContext(), ClaseB_14Activity.class));
                    // Only non-subscribers see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // Shown only when all three subscription flags are false, the same test
                        // that decides the banner.
                        mInterstitialAd.show();
                    }
                    // Marks the run cancelled so any running timer stops on its next tick instead
                    // of calling onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuar button
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Used only for non-subscribers; the listener overrides are empty, so load results and closes
     * have no effect here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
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
        // Forwards the activity lifecycle to the banner so it resumes refreshing only while the
        // screen is in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks or onCountdownFinish calls from touching views of a
        // destroyed screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
