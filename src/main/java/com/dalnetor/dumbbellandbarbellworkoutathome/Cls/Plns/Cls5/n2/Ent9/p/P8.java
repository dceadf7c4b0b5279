/*
 * Runs one timed exercise step of a workout: it shows a GIF read from assets, counts down 50
 * seconds with a text timer and a progress bar, then plays a whistle and voice cue and moves on to
 * M8. The buttons and lifecycle callbacks never stop the timer directly. They set the shared
 * isPaused and isCanceled flags, and every tick checks those flags and cancels itself. Continue
 * starts a fresh timer from timeRemaining. Boolean flags stored in MyPrfDB decide whether the
 * bottom banner loads and whether the interstitial shows on exit, and onStop and onStart pause a
 * running countdown and resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Holds the subscription booleans. This file is separate from the default shared preferences
     * in sharedPref, which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so a user with no stored flag is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemname) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemname, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemname, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemname, value);
        editor.commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets the timer length and also scales the progress
     * percentage in every onTick.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It keeps its value while paused, and
     * continue restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart restarts it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick, and it
                // stays stopped until continue builds a new one.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno9 claseInfo = new DialogInfoClases5Nivel2Entreno9(P8.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        // Only indicators ejer11 to ejer15 are hidden here; ejer8 is tinted red further down to
        // mark the current exercise.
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
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed: the GIF view stays
        // empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer8);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        // Copied into final locals so the anonymous click listener below can capture them.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(P8.this, DetailActCls.class);
                detail.putExtra("titulo", exerciseTitle);
                detail.putExtra("desc", exerciseDesc);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", videoId);
                startActivity(detail);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true, and the nested biyearly and
        // yearly checks only hide it again. When monthlyId is false, the banner loads whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            P8.this.setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds gives dur = 50000 ms, counted down in 100 ms ticks.
        String textDuration = "50";
        duration = Integer.parseInt(textDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int dur = duration * 1000;
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags, so a pause or cancel from any button stops this timer
                // within one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // progress in percent of the full duration
                    int incr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(incr);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so M8 starts as the only step on top. Passing (0, 0) suppresses
                // the transition animation.
                Intent intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finishAffinity();
            }
        }.start();
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "voz" setting gates the spoken continue cue, and the same applies to the
                // pause, previous and next announcements.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled first so two timers never tick at once. The new one
                // runs only for the remaining time, but duration keeps the same scale: resuming
                // with 30000 ms left shows 30000/500 = 60% at once.
                long timeRemain = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int incr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(incr);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // This onFinish repeats the first timer's finish path, so a resumed countdown
                    // ends the same way with the whistle, the voice cue and the move to M8.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        P8.this.startActivity(intent);
                        P8.this.overridePendingTransition(0, 0);
                        P8.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only pauses; timeRemaining keeps the last tick's value for continue to use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombrePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombrePause);
                }
            }
        });
        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags cancels the timer on its next tick, and because isCanceled is
                // set, onStop will not schedule a resume. finish() closes only this activity,
                // unlike the finishAffinity used when the timer ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreAnterior = ejercicio0Name;
                    ttsManager.initQueue(nombreAnterior);
                }
                Intent intent = new Intent(P8.this, M7.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This skips to M8, the same destination as a finished countdown, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreSiguiente = ejercicioName;
                    ttsManager.initQueue(nombreSiguiente);
                }
                Intent intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });
        // The interstitial is loaded here so it can be ready when the user leaves through the
        // close dialog. Each time it is closed, a new one is requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String intAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(intAdUnitId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                P8.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the dialog itself, so the callers create it without keeping
     * the reference. The close and continue buttons only dismiss it, which leaves isPaused true:
     * the countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs before C5N2E9 is started, so the routine's step
                    // activities are closed. The interstitial is shown only when the monthlyId
                    // flag is false.
                    P8.this.finishAffinity();
                    P8.this.startActivity(new Intent(getApplicationContext(), C5N2E9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the routine as cancelled so that onStop, which runs as this activity
                    // goes away, does not set resumeOnStart.
                    isCanceled = true;
                }
            });
            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthlyId flag is false. The listener's callbacks are empty, so load
     * and close events change nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
