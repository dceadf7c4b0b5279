/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * the assets, counts down 35 seconds on a text label and a reversed progress bar, then opens the
 * next pause screen. One timer drives the display, and the buttons, lifecycle callbacks and timer
 * share the isPaused, isCanceled and timeRemaining fields to stop and restart it. Pausing only
 * sets a flag that the timer acts on at its next tick, and continuing builds a new timer from the
 * last remaining time. Voice and whistle prompts follow default shared-preference toggles, and ads
 * appear only when a stored subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences, read for the "voz" voice and "pito" whistle toggles, both
     * treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the countdown cancel itself at its next tick. isCanceled also marks the
     * screen as being left, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts the timer from
     * this value, and it stays 0 until a first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart can resume it by
     * simulating a press of the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a flag that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String data){
        return getPreferenceObject().getBoolean(data, false);
    }


    /**
     * commit() writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String data, boolean value){
        getPreferenceEditObject().putBoolean(data, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        // Asset file name read further down. These values are also passed as extras when the
        // detail screen is opened.
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView imagenClase9Entreno7 = findViewById(R.id.image);
        imagenClase9Entreno7.setImageResource(R.drawable.clases_b_09);

        TextView textClase9Entreno7 = findViewById(R.id.titulo);
        textClase9Entreno7.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from the assets. If the asset cannot be opened, the
        // view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Snapshot of the exercise fields, taken once here and sent as extras to the detail screen
        // by the info listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoClase9Entreno7 = findViewById(R.id.info);
        infoClase9Entreno7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before leaving, so onStop will not queue an automatic resume and
                // the user must press continue on return.
                isPaused = true;
                Intent ainfo = new Intent(MainActivity5.this, DetailActCls.class);
                ainfo.putExtra("titulo", titulo);
                ainfo.putExtra("desc", desc);
                ainfo.putExtra("gif", gif);
                ainfo.putExtra("video", video);
                startActivity(ainfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);
        // Exercise length in seconds. The first countdown uses 35 * 1000 = 35000 ms, and the
        // progress math below divides by duration * 10.
        duration = Integer.parseInt("35");
        ImageView buttonInfoClases9Entreno7 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases9Entreno7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold, and the inner checks just set the same visibility again; otherwise
        // a banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the value saved by the last tick before the pause, not from the
                // full duration.
                long newDuration = timeRemaining;
                // Cancelling the earlier timer keeps two timers from updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing and leaving only set a flag, and the running timer calls
                        // cancel() on itself at its next tick, at most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else{
                            // actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000 ));
                            // actualizar la barra de progreso
                            int duration_temp = duration*10;
                            // With duration 35, duration_temp is 350. So 35000 ms left gives
                            // progress 100, 17500 ms gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration_temp));
                            progressBar.setProgress(progress);
                            // Only ticks that actually ran record the remaining time, so a timer
                            // cancelled by the flags leaves the last value for the next resume.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // llamar al método onCountdownFinish
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // The resume is announced only when the voice setting is on. ttsManager is created
                // later in onCreate, but before any click can reach this handler.
                if (sharedPref.getBoolean("voz",true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausa el temporizador
                if (sharedPref.getBoolean("voz",true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only a flag is set here. The running timer cancels itself at its next tick, and
                // timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, which stops the countdown and keeps onStop from scheduling a
                // resume, since this activity finishes right after.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ejercicioNext2 = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    // The spoken prompt is the pause string followed by the current exercise name.
                    ttsManager.initQueue(ejercicioNext2 + ejercicioName2);
                }
                // Going back leads to Pause_5, while going forward and a natural finish both lead
                // to Pause_6. Passing zero to the transition call makes the switch instant.
                Intent continuarIntent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(continuarIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ejercicioNext2 = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioNext;
                    ttsManager.initQueue(ejercicioNext2 + ejercicioName2);
                }
                Intent continuarIntent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(continuarIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, then the GIF and countdown are paused. Dismissing the
                // dialog without leaving does not restart them, so the user has to press continue.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store page address as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech helper is created before the timer starts, since onCountdownFinish
        // may speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so 35 * 1000 is computed as an int and then widened to long.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer. This first run starts from the
                // full 35000 ms, and the label shows whole seconds truncated, so 34999 ms displays
                // as 34.
                if (isPaused || isCanceled) {
                    cancel();
                } else{
                    // actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // actualizar la barra de progreso
                    int duration_temp = duration*10;
                    int progress = (int) (millisUntilFinished / (duration_temp));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // llamar al método onCountdownFinish
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial shown when the user leaves through the close dialog. Each time one is
        // closed, a new one is requested so an ad can be ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first creation resumeOnStart is false, so the timer started in onCreate is left
        // alone. After a stop, the countdown resumes through the continue button's own handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume. If the user had paused or
        // was leaving, it stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave directly; it opens the same confirmation dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer ends on its own. The bar is set to 0 because the last tick may have left
     * a nonzero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the voice prompt each follow their own default-on preference. After
        // that, the next pause screen opens and this one finishes.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String ejercicioNext2 = getResources().getString(R.string.pausa);
            String ejercicioName2 = ejercicioNext;
            ttsManager.initQueue(ejercicioNext2 + ejercicioName2);
        }
        Intent Intent = new Intent(this, Pause_6.class);
        startActivity(Intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers never keep
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen; the dialog is dismissed and this activity finished
                    // below.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
                    // As with the banner, only the monthly flag decides: an interstitial is shown
                    // unless that flag is set, and the inner calls read the other flags without
                    // using the results.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finishing, so a late tick cancels the timer and
                    // onStop does not mark a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
        // The banner's resume, pause and destroy follow the activity's own lifecycle. The null
        // checks guard against the banner lookup having found no view.
        if(mBottomBanner != null) {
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
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once from onCreate and again after every closed interstitial, each time with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
