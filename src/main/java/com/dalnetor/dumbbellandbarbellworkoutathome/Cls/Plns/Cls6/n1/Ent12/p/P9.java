/*
 * Runs one timed exercise screen. It shows the exercise name and a GIF read from assets, then
 * counts down 65 seconds on a text view and a progress bar. When the count ends it plays a whistle
 * and speaks the name if those are on, opens M9 and calls finishAffinity. The pause, continue,
 * close, back, info, share and arrow buttons work through the shared isPaused and isCanceled
 * flags, which the running timer checks on each tick to cancel itself. timeRemaining carries the
 * last ticked value, so the continue button, and onStart after onStop, can start a new timer from
 * where the old one stopped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; the "pito" and "voz" settings
     * live in the default preferences read into sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context ties the file to the app rather
        // than to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
     * check Subscribe Item Availability
     * */
    public boolean getSubscribeItemValueFromPref(String isAvail) {
        // A key that was never saved reads as false, so a missing subscription flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(isAvail, false);
    }

    /*
     * save Subscribe Item
     * */
    public void saveSubscribeItemValueToPref(String keyPref, boolean isAvail) {
        // commit() writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(keyPref, isAvail).commit();
    }

    private GifImageView gifImageView;
    /**
     * Set by pause, close, back, info, share and the arrows; only the continue button clears it,
     * and the running timer cancels itself on its next tick once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the exit dialog; besides stopping the timer, it
     * keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran; it starts at 0 and is the length of each
     * timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause so the countdown cancels on its next tick; the
                // dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno12 dialogInfoClases = new DialogInfoClases6Nivel1Entreno12(P9.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset name that is opened below and also handed to the detail screen; ejercicioVideo is
        // only handed on as an extra.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        
        TextView textViewNombreEjercicio = (TextView) findViewById(R.id.titulo);
        textViewNombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened, the IOException is
            // caught and the screen carries on without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView iconEjerc = (ImageView) findViewById(R.id.ejer9);
        iconEjerc.setImageResource(R.drawable.ic_ejercicios);
        iconEjerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView InfoIcon = (ImageView) findViewById(R.id.image);
        InfoIcon.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaves the countdown paused. When the user returns, onStart restarts the GIF but
                // not the timer, because onStop saw isPaused already true and did not set
                // resumeOnStart.
                Intent infoIntent = new Intent(P9.this, DetailActCls.class);
                infoIntent.putExtra("titulo", titu);
                infoIntent.putExtra("desc", des);
                infoIntent.putExtra("gif", g);
                infoIntent.putExtra("video", v);
                startActivity(infoIntent);
            }
        });
        /*-----------------------------------------------------------------------------------------*/
        // Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; an ad is
        // requested only when all three are false.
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

        // Textos
        TextView textP = (TextView) findViewById(R.id.textPausa);
        textP.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches that onFinish and the button handlers read, each
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer
        duration = Integer.parseInt("65");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // Preparate
        long durationMillis = duration * 1000;
        // Ticks every 100 ms over 65 * 1000 = 65000 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag. The timer cancels itself here on its next tick, at
                // most about 100 ms later, and that tick's value is not stored in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds rounded down, so 64950 ms shows 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent left: dividing by duration * 10 = 650 maps 65000 ms to 100 and 32500
                    // ms to 50.
                    int i = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(i);

                    // Kept so the continue button can restart from this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Pito
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens M9 with no transition animation, then finishAffinity closes this activity
                // and those below it in the task that share its affinity.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        // Button close
        ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the pause button. Only the screen's continue button restarts the
                // timer, because the dialog's own close and continue buttons just dismiss it.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser, with the
                // countdown paused.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Button Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                // Announces continuing when voice is on; this also runs when onStart resumes
                // through performClick.
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The restart length is the last ticked value; if no tick has run yet, it is 0.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first so that only the new one ticks and updates
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress is still scaled by the
                // full 65-second duration, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Pito
                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Voz
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Button Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer object is left in place; its next tick sees isPaused and cancels, and
                // timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Arrow Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops at its next tick and onStop does not arm a
                // resume.
                isPaused = true;
                isCanceled = true;

                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Returns to M8 after speaking ejercicio0Name; unlike the finished countdown, this
                // calls finish() and closes only this activity.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Arrow Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Moves on to M9 and speaks ejercicioName, as the finished countdown does, but
                // closes only this activity.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    // DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating the object is enough;
         * each caller sets isPaused itself.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // cancel on click outside
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // close button
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Exit button
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // continue button
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled keeps onStop from arming a resume. The activity then finishes and
                    // opens Clase6Nivel1Entreno12, and the dialog is never dismissed explicitly.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Always restarts the GIF, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to build a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is cancelled and marked for resume; one the user
        // paused stays paused after the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it opens the close dialog
        // and pauses, as the close button does.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Ads
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build ();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // mBottomBanner is assigned in onCreate even for subscribers, so resume, pause and
            // destroy also run on a hidden banner that never requested an ad.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
