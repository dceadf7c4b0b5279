/*
 * Runs a ten-second "get ready" countdown for one exercise: it shows the exercise title and
 * looping GIF, then whistles, speaks the name and opens M6 when time runs out. The button handlers
 * and the timer callbacks share the isPaused and isCanceled flags. A running timer stops itself on
 * its next tick once either flag is set, and it saves the time left in timeRemaining so the
 * continue button can start a fresh timer from that point. The onStop/onStart pair uses the same
 * path to pause and resume automatically. Banner and interstitial ads run unless the monthly
 * subscription flag is stored in the PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Reloaded each time it is closed, so a new ad is requested for the next time the exit dialog
     * shows one.
     */
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    /**
     * The exercise before this one; the left button speaks this name when it goes back to M5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    /**
     * Set by every button that leaves or interrupts the countdown. The timer's onTick reads it and
     * cancels itself, so setting the flag alone is enough to stop the countdown within about 100
     * ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (navigation or the exit dialog). Unlike isPaused, onStop
     * checks it so that an abandoned screen is not auto-resumed.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it and leaves
     * a user-paused timer paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Opens the PREF_FILE store in private mode (0); subscription flags live here, not in the
     * default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P6.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P6.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never stored reads as false, so the ads show until a flag is saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously, so the flag can be read right after this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every interrupting action stops the GIF and sets isPaused; the countdown stays
                // halted after the dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before it is shown; if the read fails the
        // exception is ignored and the view stays empty while the timer still runs.
        try {

            //Obtenemos el gif de los assets
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //mostramos el gif dentro del ImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView lista = findViewById(R.id.ejer6);
        lista.setImageResource(R.drawable.ic_ejercicios);
        lista.setColorFilter(
                    ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                    android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });


        //For showing banner ad at bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: if it is true the banner is hidden, otherwise
        // setUpBottomBanner loads it. The nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Monthly subscription is currently active
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //biyearly subscription is currently active
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //yearly subscription is currently active
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the user's sound settings; "pito" (whistle) and "voz"
        // (voice) both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the bar empties from the opposite side as the time left shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s gives 10000 ms, counted down in 100 ms ticks.
        long millisInFuture = (long) duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state cancels the timer from inside its own tick instead of
                // from the button handlers. timeRemaining keeps the value from the last active
                // tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a percentage: with duration 10 the divisor is 100, so
                    // 10000 ms gives 100, 4500 ms gives 45 and 0 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Sound settings are read at finish time, so a change made while paused takes
                // effect.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish closes every activity in this task below as
                // well, so M6 becomes the only screen left. The left and right buttons only finish
                // this one.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the reference is not used
                // afterwards.
                P6.DialogCerrarRutina dialog = new P6.DialogCerrarRutina(P6.this);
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

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes the countdown by building a new timer from timeRemaining rather than restarting
        // the old one. onStart also reaches this path through performClick.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here lets a resume after the exit dialog run again.
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels any timer still running, so that two timers never tick and write to
                // timeRemaining and the views together, for example after a double tap.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; edits to the countdown behaviour
                // have to be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the active timer notices it on its next tick and cancels
                // itself, keeping the remaining time for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that arrives before this activity
                // finishes cancels the timer and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M6, the same target as
                // onFinish, but without the whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean mInterstitialAdloaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // Loads the first interstitial; later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
        // Resets the flag before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. A paused or canceled one stays as it
        // is when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks for confirmation through
        // the exit dialog.
        DialogCerrarRutina dialog = new P6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Each call starts a new load on the single interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false. The listener callbacks are
        // empty.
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
        // The banner is found in onCreate even when it is hidden, so the ad is paused, resumed and
        // destroyed with the activity either way.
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
     * Confirmation dialog for leaving the routine. Building an instance shows it at once. Closing
     * or cancelling only dismisses it, and the countdown stays paused until the continue button is
     * used.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside touch, with the same effect
            // as cancelling.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button aceptar = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and opens the C5N2E4 screen. The interstitial
                    // is shown afterwards only when the monthly subscription flag is false.
                    finishAffinity();
                    Intent intent = new Intent(P6.this.getApplicationContext(), C5N2E4.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Monthly subscription is currently active

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearly subscription is currently active

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //yearly subscription is currently active
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set last so that any tick still pending after the screen change cancels the
                    // timer and onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
