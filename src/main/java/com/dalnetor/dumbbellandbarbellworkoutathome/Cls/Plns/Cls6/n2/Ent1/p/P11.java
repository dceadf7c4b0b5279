/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * counts down 40 seconds on a text view and progress bar, and when the count ends it plays a
 * whistle and/or speaks the exercise name, then opens M11. The pause, info, share and close
 * controls and the back key set isPaused, and the running CountDownTimer cancels itself at its
 * next tick. Continue builds a fresh timer from the last recorded timeRemaining. onStop and
 * onStart use resumeOnStart to suspend a running countdown while the screen is hidden and resume
 * it on return. Subscription flags in a private preferences file decide whether a bottom banner ad
 * is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the name spoken when stepping back to M10; ejercicioName is used for the
     * title, the detail screen and the announcement when moving on to M11.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * isPaused and isCanceled are read by every timer tick: if either is true, the tick cancels
     * its timer instead of updating the view, so setting one of them is how every control stops
     * the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value, so time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so onStart can tell an interrupted count
     * from one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the
        // default preferences that hold "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeKeyName) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeKeyName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeKeyName, boolean value) {
        // commit() writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(subscribeKeyName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation does not recreate the activity and restart the 40
        // second count from the top.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the count; only the continue
                // button starts it again.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel2Entreno1 customDialog = new DialogInfoClases6Nivel2Entreno1(P11.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerc11 = (ImageView) findViewById(R.id.ejer11);
        ejerc11.setImageResource(R.drawable.ic_ejercicios);
        ejerc11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when it is true the banner is hidden (the nested
        // biyearly and yearly checks only set GONE again); when it is false an ad is requested
        // whatever the other two flags hold.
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
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, which gives a total of 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its fill shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();

        ttsManager.init(this);
        long total = duration * 1000;
        // Ticks every 100 ms. The shown seconds use integer division, so at l = 39950 the view
        // reads 39.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // max = 40 * (1000 / 100) = 400, so progress = l / 400: 100 at l = 40000, 50
                    // at l = 20000, and 0 in the last 400 ms.
                    int max = duration * (1000 / 100);
                    int progress = (int) (l / max);
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Once paused or canceled the timer stops itself, so onFinish never runs for
                    // it; a later continue replaces it.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true when never set, so the whistle and the spoken name
                // are on until turned off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent loadingScreen = new Intent(P11.this, M11.class);
                startActivity(loadingScreen);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from M11 does not return to this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog shows itself from its constructor, so creating it is enough; the count
               // is paused while it is open.
               DialogCerrarRutina customDialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sharing also pauses the count, which stays stopped after the chooser returns
                // until continue is tapped.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sharingBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sharingBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused=false;
                isCanceled=false;
                long total = timeRemaining;
                // Cancels any timer still running (for example after continue is tapped twice) so
                // two timers don't both drive the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remaining time but keeps the 400 divisor based on the
                // full duration, so the bar resumes at the level where it stopped.
                countDownTimer = new CountDownTimer(total, 100) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l / 1000));
                            int max = duration * (1000 / 100);
                            int progress = (int) (l / max);
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }
                    // Like the first timer, this finish checks both the "pito" and the voice
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent loadingScreen = new Intent(P11.this, M11.class);
                        startActivity(loadingScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself at its next tick, within about 100 ms, and
                // timeRemaining keeps the value of the last tick before that.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled is set before leaving so the still-running timer cancels at its next
                // tick instead of reaching onFinish and opening M11 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent loadingScreen = new Intent(P11.this, M10.class);
                startActivity(loadingScreen);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike onFinish, which also clears the
                // activities below.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // As with the step back, the timer is canceled first so only this tap opens M11.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent loadingScreen = new Intent(P11.this, M11.class);
                startActivity(loadingScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Inner class so its buttons can set isCanceled and call finish() on the activity; everything
     * happens in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it like the close button; the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the count canceled so no pending tick can fire onFinish after this
                    // screen has asked to finish.
                    isCanceled = true;
                    finish();
                    // getApplicationContext() is used as the context of the intent that returns to
                    // Clase6Nivel2Entreno1.
                    final Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                    startActivity(myIntent);
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate and returns to a
        // paused count, while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it speaks the resume phrase
            // when "voz" is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is suspended; a count the user paused or canceled
        // is left as it is, so it does not start again by itself on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks can't be relied on
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key shows the close dialog and pauses the count instead
        // of leaving the screen.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // The ad is loaded before the listener is set; both callbacks do nothing.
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
        // The AdView lifecycle is forwarded only when the layout provided the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is torn down.
            mBottomBanner.destroy();
        }
    }
}
