/*
 * Runs a ten-second rest countdown before the next superset exercise. It shows that exercise's
 * title, a looping GIF and info controls while a text counter and a progress bar count down.
 * Pausing never stops the timer directly: it sets isPaused or isCanceled, the next tick reads the
 * flag and cancels the timer, and timeRemaining keeps the last value. The continue button builds a
 * fresh timer from timeRemaining, and onStop and onStart reuse the same flag and button to freeze
 * and resume the countdown while the screen is hidden. When a timer finishes it plays an optional
 * whistle and spoken name, then opens MainActivity12; the arrows jump straight to MainActivity11
 * or MainActivity12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, also used as the base of the progress percentage, so changing
     * it rescales both the start time and the bar.
     */
    private int duration;

    /**
     * Both flags are only polled inside onTick, so setting either stops the countdown within one
     * 100 ms tick rather than at once. isCanceled also marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from here. It stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    
    /**
     * Previous exercise's name, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate preference file for the subscription flags; the sound and voice switches come from
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; the lookup is repeated on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // These fixed values describe the upcoming exercise and are forwarded unchanged to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m9_8);

        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view. A missing
            // or unreadable asset is silently ignored, and the screen then works without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }

        ImageView image12 = findViewById(R.id.ejer12);
        image12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        image12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_tiempo = findViewById(R.id.image);
        image_tiempo.setImageResource(R.drawable.clases_b_06);

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        // Pauses before opening the details. Because isPaused is already true when this screen
        // stops, onStop arms no resume, and the user must press continue on return.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

/////BANNER AD SECTION/////
mBottomBanner = findViewById(R.id.av_bottom_banner);
// When the monthly flag is stored as true the banner is hidden; with any other value
// setUpBottomBanner requests an ad.
if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
    mBottomBanner.setVisibility(View.GONE);

if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
    mBottomBanner.setVisibility(View.GONE);
    
    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
        mBottomBanner.setVisibility(View.GONE);
    }
}

} else {
    setUpBottomBanner();
}

        /////ACTUALIZACIÓN/////
        final TextView proximoEjercicio = (TextView) findViewById(R.id.textPausa);
        proximoEjercicio.setText(R.string.preparate);

        // The "pito" key gates the whistle and "voz" gates spoken prompts; both count as on when
        // never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String thetime = "10";

        duration = Integer.parseInt(thetime);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar from the opposite end, so it visibly drains as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Initialised before any timer or button can queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10,000 ms; the product is computed as an int before widening to
        // long.
        long millisInFuture = duration * 1000;
        
        ImageView boton12 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before building the superset info dialog; the countdown
        // stays stopped until continue is pressed.
        boton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet alerta = new DialogInfoSuperSet (Pause_12.this);
            }
        });

        // Ticks every 100 ms and starts right away, so the countdown begins as soon as the screen
        // is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause takes effect; timeRemaining keeps
                // the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 9,950 ms shows 9 and the final
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of time left: with duration 10, 7,500 ms gives 7500 / 100 = 75, and
                    // the full 10,000 ms gives 100.
                    int RatioCompleted = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(RatioCompleted);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String benachrichtigung = ejercicioName;
                    ttsManager.initQueue(benachrichtigung);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so Back from the exercise does not return here.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is
                // unused afterwards. The pause keeps the countdown stopped while the dialog is
                // open.
                DialogCerrarRutina alerta = new DialogCerrarRutina (Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses so the countdown cannot expire behind the share chooser; it resumes only through
        // continue.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Used both after a manual pause and, through performClick from onStart, after returning
        // from the background; in both cases the continue prompt is spoken when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String benachrichtigung = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(benachrichtigung);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick, so up to 100 ms may be repeated after each
                // pause.
                long millisInFuture = timeRemaining;

                // The previous timer is cancelled first, so only this one drives the text and the
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; keep the two in step when
                // changing either.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int RatioCompleted = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(RatioCompleted);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String benachrichtigung = ejercicioName;
                            ttsManager.initQueue(benachrichtigung);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only raises the flag; the running timer cancels itself on its next tick and leaves
        // timeRemaining for continue.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String benachrichtigung = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(benachrichtigung);
                }
            }
        });
        
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer at its next tick and keep onStop from arming a resume
                // while the previous exercise opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String benachrichtigung = ejercicio0Name;
                    ttsManager.initQueue(benachrichtigung);
                }
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to the next exercise, announcing it as the
        // timer's finish does.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String benachrichtigung = ejercicioName;
                    ttsManager.initQueue(benachrichtigung);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
     
        /////INTERSTITIAL AD SECTION /////
        Context context = getApplicationContext();

        // Loaded here so it can be shown later from the exit dialog.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Also runs on first launch, when resumeOnStart is false and the onCreate timer is already
     * running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for auto-resume; it is cancelled at once here instead of
     * waiting for a tick. If the user had already paused or left, nothing restarts in onStart.
     */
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
     * super is not called, so Back never closes the screen directly; it pauses and asks for
     * confirmation instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alerta = new DialogCerrarRutina (Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    /**
     * All work happens in the constructor, which builds, wires and shows the dialog, so creating
     * an instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog; like the close icon and its continue
            // button, this leaves the countdown paused until the main continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview and then stops the timer through isCanceled. The
                    // dialog and this activity are then closed.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                    // Only the outer monthly check decides whether the interstitial is shown: it
                    // is shown when that flag is not true.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){

                    if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){

                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    } else {
                    
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    
    /////INTERSTITIAL AD SECTION /////
    private void requestNewInterstitial() {
        // A fresh request is built for every load, each carrying DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    
     /////BANNER AD SECTION/////
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and its callbacks are empty, so ad events change
        // nothing on screen.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded(){}
            public void onAdClosed() {} 
        });
    }

    /**
     * Forwarding lifecycle calls lets the banner pause, resume and release itself along with the
     * screen; the null check covers a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
