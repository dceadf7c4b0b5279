/*
 * Runs a 10-second "get ready" countdown before the MainActivity10 exercise of a superset, showing
 * that exercise's name and GIF. When the countdown finishes it moves on to MainActivity10. The
 * flags isPaused and isCanceled are shared by every control and by both timer bodies: a tick that
 * finds either flag set cancels its own timer. Meanwhile timeRemaining keeps the last accepted
 * tick, so the continue button can start a new timer from that point. onStop suspends a running
 * countdown and sets resumeOnStart, and onStart replays the continue button to resume it. Ads load
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class Pause_10 extends AppCompatActivity {

    /**
     * The progress bar and the timer text are updated together on each accepted tick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full pause length in seconds. It is used both for the timer length and as the divisor of the
     * progress formula, including in resumed timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check. It holds 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running, so onStart resumes
     * exactly the countdowns it interrupted.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file (mode 0) that holds the subscription booleans. A
     * missing key reads as false.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * ejercicio0Name is the previous exercise, spoken when going back. The other four describe the
     * upcoming exercise and are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //INFO//
        ejercicio0Name = getResources().getString(R.string.man_m3_24);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        // This asset name must exist in assets. If it cannot be read, the GIF view stays empty and
        // the screen still works.
        ejercicioGif = "man_m3_15.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "Fw7hQr0gPs0";
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (java.io.IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        // These are final locals because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the timer. Because the flag is
                // already set, onStop will not set resumeOnStart, so after returning from the
                // detail screen the user must press continue.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra ("titulo", titulo);
                intent.putExtra ("desc", desc);
                intent.putExtra ("gif", gif);
                intent.putExtra ("video", video);
                startActivity(intent);
            }
        });
        //INFO//

        //banner//
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. Otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //pause//
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundos = "10";
        // The fixed "10" parses to 10 seconds, so durationMs below is 10,000.
        duration = Integer.parseInt(segundos);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the opposite direction as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised here, before any initQueue call from the timer or the buttons.
        ttsManager.init(this);

        final long durationMs = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                final DialogInfoSuperSet test = new DialogInfoSuperSet(Pause_10.this);
            }
        });

        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int num = (int) (millisUntilFinished / (duration * 10));
                    // Worked example with duration 10: the divisor is 100, so 7,450 ms left gives
                    // setProgress(74), and the text shows 7,450 / 1000 = 7 because integer
                    // division truncates.
                    progressBar.setProgress(num);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause takes effect at the next 100 ms tick rather than at once, and
                    // timeRemaining keeps the value from before the pause.
                    this.cancel();
                }
            }

            // Whistle ("pito") and speech ("voz") both default to on. finishAffinity closes this
            // activity and the ones below it in the task, so going back from MainActivity10 does
            // not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused then stops the countdown
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown as well; the user resumes it with continue.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes from timeRemaining, speaking the sn_weiter prompt first when voice is on. Both
        // flags are cleared so the new timer's ticks are accepted.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is snapshotted before the new timer starts, because its ticks
                // overwrite timeRemaining.
                long timeRemainingMillis = timeRemaining;

                // A fresh timer replaces the old one, which is cancelled first. Its ticks use the
                // same flags and the same progress formula.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time that was left, but its ticks still divide
                // by the full duration. For example, resuming at 7,450 ms shows progress 74 again
                // instead of restarting the bar from full.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int num = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(num);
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
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button only sets the flag; the running timer cancels itself on its
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the countdown if it is still ticking. finish() closes
                // only this screen, unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and opens MainActivity10 right away, announcing the
                // same exercise name that onFinish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //publicidad//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Interstitial ad is closed now load the next AD
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //publicidad//

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the same path as the continue button, including the spoken prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is cancelled immediately here rather than at the next tick, and
        // resumeOnStart is set only if the countdown was running.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and pauses the countdown the same way
        // the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This id is registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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

        // The banner is only loaded here, so the lifecycle forwards below act on an ad only when
        // it was not hidden for subscribers.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //banner//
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
    //banner//


    //DIALOGO//
    private class DialogCerrarRutina {
        /**
         * The dialog is an inner class, so its listeners can reach the activity's ad, flags and
         * preferences. Creating it shows it.
         */
        private  DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog test = new Dialog(context);
            test.requestWindowFeature(Window.FEATURE_NO_TITLE);
            test.setCancelable(true);
            test.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            test.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = test.findViewById(R.id.buttonCerrar);
            Button salir = test.findViewById(R.id.buttonSalir);
            Button button = test.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    test.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Starts Clase3ActivityNivel_2 and sets isCanceled so the countdown ends, then
                    // closes the dialog and this activity.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        // The interstitial is shown only when the monthly flag is false, the same
                        // rule that decides the banner.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    test.dismiss();
                    finish();
                }
            });
            // Continuing only closes the dialog. isPaused stays true, so the countdown stays
            // stopped until the main continue button is pressed.
            button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    test.dismiss();
                }
            });
            test.show();
        }
    }
    //DIALOGO//

}
