/*
 * Runs a ten-second countdown screen that shows one exercise's title and animated GIF, then opens
 * M5 when the time runs out. onCreate wires everything: it loads the GIF from assets, hides or
 * loads the bottom banner depending on three stored subscription flags, and starts a
 * CountDownTimer that writes seconds and progress on every tick. The buttons and lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields: pausing only sets a flag, the
 * next tick cancels the timer, and the continue button builds a fresh timer from the last recorded
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it on return, and leaving through the arrows or the close dialog
 * marks the countdown canceled before switching screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {


    /**
     * ejercicioName is shown as the title, passed to the detail screen and spoken when moving
     * forward to M5; ejercicio0Name is spoken only when the left arrow goes back to M4.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the first timer's span and is also the divisor that
     * scales remaining milliseconds to the progress bar in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; continue seeds
     * the replacement timer with it. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running, so that onStart knows
     * to resume it rather than leave a user-chosen pause in place.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in this private file, kept apart from the default preferences that
     * hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unknown or missing subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread rather than in the background as apply
     * would.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_tabata);

            ImageView botton_info = findViewById(R.id.buttonInfoClases);
            botton_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the flag is set here; the running timer sees it on its next tick and
                    // cancels itself, and timeRemaining keeps the value from the tick before.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases5Nivel1Entreno10(P5.this);
                }
            });

            // The resource in ejercicio0Name is not shown on this screen; it is only spoken by the
            // left arrow handler.
            ejercicio0Name = getResources().getString(R.string.z01);

            ejercicioName = getResources().getString(R.string.z38);
            ejercicioDesc = getResources().getString(R.string.Desc_z38);
            ejercicioGif = "z38.gif";
            ejercicioVideo = "8XToAM3I8YE";

            TextView titulo = (TextView)findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // The GIF is read whole from the assets folder into a byte array before being handed
            // to the view. If the asset cannot be opened, the exception is swallowed and the
            // screen carries on without the animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getResources().getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

            ImageView ejercicio = (ImageView) findViewById(R.id.ejer5);
            ejercicio.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the icon's shape and replaces its colors with the red tint.
            ejercicio.setColorFilter(ContextCompat
                    .getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);

            // Final copies are needed because the anonymous click listener below captures them.
            final String titu = ejercicioName;
            final String  des = ejercicioDesc;
            final String  g = ejercicioGif;
            final String  v = ejercicioVideo;

            LinearLayout info = (LinearLayout)findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Because isPaused is set before the detail screen opens, onStop sees a paused
                    // countdown and does not set resumeOnStart, so on return the GIF plays again
                    // but the countdown waits for continue.
                    Intent intent = new Intent(P5.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

            //Publicidad
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Any one of the three subscription flags being true hides the banner and no ad
            // request is made; only when all three are false does BottomBanner load an ad.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                BottomBanner();
            }

            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // The "pito" and "voz" switches read from the app's default preferences, not from
            // PREF_FILE, and both count as on when never set.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // With "10" the first timer runs for 10 * 1000 = 10000 ms.
            String durationString = "10";
            duration = Integer.parseInt(durationString);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Turning the bar by 180 degrees mirrors it, so the shrinking progress value drains
            // from the opposite end.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // Ticks every 100 ms. The buttons only set isPaused or isCanceled, and the timer stops
            // itself on the next tick. Cancelling there also keeps onFinish from running.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                public void onTick(long millisUntilFinished) {
                    if(!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is millis / (duration * 10), giving 0 to 100 for a ten-second
                        // span; for example 7350 ms left gives 7350 / 100 = 73, while the label
                        // shows 7350 / 1000 = 7.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    // finishAffinity closes this screen together with the screens below it in the
                    // same task, unlike the arrow buttons, which close only this one.
                    Intent intent4 = new Intent(P5.this, M5.class);
                    P5.this.startActivity(intent4);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Constructing the dialog is enough to show it; the countdown is paused by the
                    // flag while the dialog is open.
                    new DialogCerrarRutina(P5.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
            buttonCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The share sheet offers the store page link as plain text through a chooser
                    // titled "Share with".
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String shareBody = Uri.parse("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome").toString();
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                    startActivity(shareIntent);
                }
            });

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onClick(View view) {
                    // The voice prompt plays even when the countdown was not paused, since this
                    // handler also runs from onStart through performClick.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = P5.this.getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer is canceled before a new one is built so two timers never tick
                    // at once; otherwise both would update the label and both could reach onFinish
                    // and open M5 twice.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer lasts only timeRemaining, so a pause at 4200 ms resumes with a
                    // 4.2-second countdown, while the progress divisor still uses the full
                    // duration.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if(!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        // Like the first one, this resumed timer follows the "pito" and "voz"
                        // settings at the end.
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);
                            Intent intent4 = new Intent(P5.this, M5.class);
                            P5.this.startActivity(intent4);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing stops the GIF and sets the flag; the timer cancels itself on its
                    // next tick, and only continue starts a new one.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true) ) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both flags are set before leaving so that the next tick cancels the timer
                    // and its onFinish cannot open M5 after this screen has moved on to M4.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    Intent intent3 = new Intent(P5.this, M4.class);
                    P5.this.startActivity(intent3);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping forward opens M5 at once, the same screen onFinish would open, but
                    // closes only this screen instead of calling finishAffinity.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent2 = new Intent(P5.this, M5.class);
                    P5.this.startActivity(intent2);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }

    /**
     * An inner class so its buttons can set isCanceled and call finish and startActivity on the
     * enclosing screen; all its work happens in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, which like the
            // close and continue buttons leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both only dismiss the dialog; neither clears
            // isPaused, so the countdown stays stopped until the screen's own continue button is
            // tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown canceled makes its next tick cancel the timer, so
                    // leaving through this path cannot reach onFinish and open M5.
                    isCanceled = true;
                    finish();
                    // finish only schedules this screen's closing, so starting C5N1E10 afterwards
                    // still works.
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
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
        // This restarts the GIF after returning from another screen. A countdown paused by onStop
        // resumes; one the user paused stays stopped until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or canceled is left untouched here, so resumeOnStart stays
        // false and onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never closes the screen directly; without a call to super it only shows the exit dialog
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The request marks the device with DEVICE_ID as a test device, and the listener's callbacks
     * do nothing.
     */
    private void BottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {  }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the screen's lifecycle through resume, pause and destroy; each call
        // is skipped when the view was not found.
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
}
