/*
 * Runs one timed exercise step in a workout sequence. It shows a GIF loaded from assets and counts
 * 40 seconds down on a text view and a progress bar, then opens M7 as the next step. The pause,
 * continue, back (M6) and forward (M7) buttons share isPaused, isCanceled and timeRemaining with
 * the countdown. The countdown cancels itself on its next tick once either flag is set, and
 * continue rebuilds it from timeRemaining. onStop and onStart pause and then auto-resume a running
 * countdown through resumeOnStart, and a whistle or spoken cue follows the "pito" and "voz"
 * settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every screen action is wired in onCreate. The lifecycle overrides only pause or resume the
 * countdown and forward events to the banner ad.
 */
public class P7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is set to 40 in onCreate and is used both for the
     * total milliseconds and as the divisor of the progress percentage.
     */
    private int duration;
    SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Either flag being true makes the next onTick call cancel(). isPaused alone means the step
     * can resume; isCanceled is set when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. Continue uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was still running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    //get the pref object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app. This store holds the subscription flags and is
        // separate from the default preferences that hold "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get the pref editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription gets the
     * banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /*Save a value for your item to SharedPreferences*/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is not cancelled directly. Setting isPaused lets it stop at its
                // next tick while timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P7.this);
            }
        });
        // ejercicio0Name is spoken when stepping back to M6. ejercicioName is spoken when the
        // countdown finishes or the user steps forward.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        TextView rutina = (TextView) findViewById(R.id.titulo);
        rutina.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable asset throws an IOException that is swallowed. The GIF view then stays
        // empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejerApar = (ImageView) findViewById(R.id.ejer7);
        ejerApar.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with colorRojo while keeping its shape.
        ejerApar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_06);
        // These final locals fix the values handed to DetailActCls when the listener is created.
        final String ejercicio2 = ejercicioName;
        final String ejercicioDesc2 = ejercicioDesc;
        final String ejercicioGif2 = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // When the user comes back from the detail screen, the countdown stays paused
                // until continue is pressed. onStop saw isPaused already true, so it never set
                // resumeOnStart.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio2);
                intent.putExtra("desc", ejercicioDesc2);
                intent.putExtra("gif", ejercicioGif2);
                intent.putExtra("video", ejercicioVideo2);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is set, the banner is hidden and no ad is requested. Otherwise
        // setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {this.setUpBottomBanner();}

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives milliSeconds = 40000 below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before any initQueue call made by the timers or buttons.
        ttsManager.init(this);
        long milliSeconds = (long) duration * 1000;
        // The 100 ms interval keeps the bar smooth, while the text only changes once per whole
        // second.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // percent = ms / (40 * 10) = ms / 400. For example, 40000 gives 100, 23400
                    // gives 58 and 399 gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); //stops the timer
                }
            }

            public void onFinish() {
                // Both settings default to true, so the whistle and voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String finishType = ejercicioName ;
                    ttsManager.initQueue(finishType);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from M7 does not return into earlier steps.
                finishAffinity();
            }

        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog's Salir ends the routine. Its close and continue buttons just
                // dismiss it, and the countdown stays paused until the continuar icon is pressed.
                new DialogCerrarRutina(P7.this);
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
                // A plain-text ACTION_SEND is wrapped in a chooser so the user picks the target
                // app. The countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String finishType = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(finishType);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the time left. For example, pausing at 23400 ms
                // gives a 23400 ms timer. Because percent still divides by duration, the bar
                // carries on from 58 rather than restarting at 100.
                long milliSeconds = timeRemaining;
                // Cancelling any earlier timer keeps two timers from driving the same views and
                // from both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); //stops the timer
                        }
                    }
                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String finishType = ejercicioName ;
                            ttsManager.initQueue(finishType);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick, at most 100
                // ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finishType = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(finishType);
                }
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also stops the countdown. finish() is used here instead of
                // finishAffinity, so activities below this one stay on the back stack.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finishType = ejercicio0Name;
                    ttsManager.initQueue(finishType);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finishType = ejercicioName;
                    ttsManager.initQueue(finishType);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on continuar reuses its logic, including the spoken cue and
            // rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets auto-resumed. A countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets Back or a touch outside dismiss the dialog, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown's next tick before this screen finishes and
                    // Clase6Nivel3Entreno16 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with this id as test requests.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where findViewById found no banner view. The calls
        // forward lifecycle events so the ad pauses, resumes and is destroyed with the activity.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){mBottomBanner.destroy();}
    }

}
