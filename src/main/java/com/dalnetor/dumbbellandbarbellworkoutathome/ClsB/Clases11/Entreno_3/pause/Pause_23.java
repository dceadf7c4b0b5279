/*
 * Shows a 60-second countdown screen for one exercise, with its title and an animated GIF read
 * from assets. When the count ends it opens MainActivity23, after an optional whistle and the
 * spoken exercise name. The helper CountDownTimer ticks every 100 ms; pausing only sets isPaused
 * or isCanceled, and the next tick sees the flag and cancels, leaving timeRemaining at its last
 * value. The continuar button starts a fresh timer from timeRemaining, and onStop/onStart reuse
 * that path by clicking continuar when the screen comes back. Arrow buttons jump to MainActivity22
 * or MainActivity23, while the close button and Back show a confirmation dialog, and subscription
 * flags in MyPrfDB decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that halts the countdown; the running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving the screen through the arrows or the exit dialog, so any tick still
     * delivered cancels instead of updating views; only continuar clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts from
     * this value.
     */
    private long timeRemaining = 0L;
    /**
     * Replaced with a new instance each time continuar resumes; onStop cancels whichever instance
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in their own private file (mode 0 is MODE_PRIVATE), separate from
     * the default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed){
        getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous-exercise name and the current name come from the same string resource here;
        // the back arrow speaks ejercicio0Name.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        AssetManager assets = this.getAssets();
        try {
            // Reads the whole GIF asset into memory because the view takes raw bytes; an
            // IOException is swallowed, so the rest of the screen still sets up without the
            // animation.
            InputStream gifStream = assets.open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {
        }

        ImageView bntEjercicios23 = (ImageView)findViewById(R.id.ejer23);
        bntEjercicios23.setImageResource(R.drawable.ic_ejercicios);
        bntEjercicios23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Final copies let the anonymous click listener capture these values.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        // Opening the detail screen first stops the animation and flags the timer as paused, so
        // the countdown halts while the other screen is shown.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent2 = new Intent(Pause_23.this, DetailActCls.class);
                detailIntent2.putExtra("titulo",titulo2);
                detailIntent2.putExtra("desc",desc2);
                detailIntent2.putExtra("gif",gif2);
                detailIntent2.putExtra("video",video2);
                startActivity(detailIntent2);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: true hides the banner, and false requests an
        // ad; the nested checks set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        TextView text;
        text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold "pito", which gates the whistle, and "voz", which gates speech;
        // both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed string, so duration is always 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // init must run before any initQueue call in the listeners and timer callbacks below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long.
        final long millisInFuture = duration * 1000;

        ImageView help = (ImageView) findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the help dialog pauses the countdown, and nothing here resumes it, so
                // the user resumes with continuar.
                new DialogInfoClase9Entreno1(Pause_23.this);
            }
        });

        // While running, the label shows whole seconds (59950 ms gives 59). Progress is
        // millisUntilFinished / (duration * 10), which is ms/600 for 60 s: 60000 gives 100, 30000
        // gives 50, down to 0. Once paused or canceled, the next tick calls cancel() without
        // touching timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture,100) {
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
            // On completion it plays the optional whistle and the optional spoken name, then
            // clears the bar. MainActivity23 opens with no transition, and finishAffinity closes
            // this activity and those below it in the task.
            public void onFinish() {
                if ( sharedPref.getBoolean("pito",true) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if( sharedPref.getBoolean("voz", true) ) {
                    String textMessage = ejercicioName;
                    ttsManager.initQueue(textMessage);
                }
                progressBar.setProgress(0);
                Intent mainMenu = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(mainMenu);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and halts both the animation and the countdown while
                // it is open.
                new Pause_23.DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the countdown does not run out while the chooser is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming announces itself by voice if enabled, clears both flags and builds a
                // fresh timer from timeRemaining, because a canceled timer is not restarted.
                if ( sharedPref.getBoolean("voz",true) ) {
                    String textMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textMessage);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancels the previous timer so that only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic, and progress still divides by the full duration, so
                // resuming at 30000 ms shows 50 instead of jumping back to 100.
                countDownTimer = new CountDownTimer(millisInFuture,100) {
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
                    // Like the first timer, finishing here follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if ( sharedPref.getBoolean("pito",true) ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if( sharedPref.getBoolean("voz", true) ) {
                            String textMessage = ejercicioName;
                            ttsManager.initQueue(textMessage);
                        }
                        progressBar.setProgress(0);

                        Intent mainMenu = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(mainMenu);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only raises the flag; the running timer cancels itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if( sharedPref.getBoolean("voz", true) ) {
                    String textMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textMessage);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels on its next tick instead of
                // reaching onFinish after this screen has left.
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz", true) ) {
                    String textMessage = ejercicio0Name;
                    ttsManager.initQueue(textMessage);
                }
                // The back arrow goes to MainActivity22 after speaking ejercicio0Name; plain
                // finish() leaves lower activities in place, unlike the finishAffinity in
                // onFinish.
                Intent mainMenu = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(mainMenu);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz", true) ) {
                    String textMessage = ejercicioName;
                    ttsManager.initQueue(textMessage);
                }
                // Skips the rest of the countdown and goes straight to MainActivity23, speaking
                // the name but without the whistle.
                Intent mainMenu = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(mainMenu);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop halted. A user pause stays paused, because onStop
        // skips setting the flag when isPaused is already true.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and remembered; paused or canceled states are left as
        // they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly: since super.onBackPressed is not called, it pauses and asks
        // for confirmation instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor, so creating an instance
     * is all that callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back just dismisses it, as
            // Cerrar and Continuar do; each of these leaves the countdown paused until continuar
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick still delivered cancel; then the activity finishes
                    // and Clase11ActivityEntreno3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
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

    private void setUpBottomBanner() {
        // Requests a banner ad tagged with DEVICE_ID; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity's resume, pause and destroy; the null checks cover the
        // field that onCreate sets from the layout.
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
