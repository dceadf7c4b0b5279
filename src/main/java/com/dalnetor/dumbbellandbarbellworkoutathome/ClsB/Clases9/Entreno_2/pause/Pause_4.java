/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, then moves on to MainActivity4 with an optional whistle and spoken exercise name.
 * The timer is steered by two flags, isPaused and isCanceled, which the buttons and lifecycle
 * callbacks set; a running timer cancels itself on its next tick once either is true, and the
 * continue button starts a fresh timer from timeRemaining. onStop pauses a running countdown and
 * records resumeOnStart, so onStart can resume it by clicking the continue button. Banner and
 * interstitial ads are shown unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" switch that gates the whistle and the "voz" switch
     * that gates spoken prompts; both count as on when never written.
     */
    private SharedPreferences sharedPred;
    /**
     * A separate preference file from sharedPred, holding the subscription booleans keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItem) {
        return getPreferenceObject().getBoolean(purchaseItem, false);
    }
    /**
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String purchaseItem, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseItem, value).commit();
    }
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    String ejercicio0Name;
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops tick updates; isCanceled is set only on paths that leave this screen, and
     * either one keeps onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it starts at 0, so a resume
     * before any such tick builds a timer from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and cleared by onStart when it
     * uses it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioName is both the title shown here and the name spoken when the countdown ends
        // or right is pressed.
        ejercicio0Name = this.getResources().getString(R.string.man_m2_1);
        ejercicioName = this.getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_3);
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Load from Assets folder
        try
        {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if opening or
            // reading fails, the IOException is swallowed and no animation is started.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) { }

        ImageView ici = (ImageView) findViewById(R.id.ejer4);
        ici.setImageResource(R.drawable.ic_ejercicios);
        ici.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Local copies that the listener below puts into the intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before opening the detail screen; because isPaused is already true when
                // onStop runs, resumeOnStart stays false and after returning the countdown stays
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this , DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The outcome depends only on the monthly flag: when it is true the banner is hidden and
        // the nested biyearly and yearly checks only set GONE again; when it is false the banner
        // loads whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();}

        TextView txPausa = findViewById(R.id.textPausa);
        txPausa.setText(R.string.preparate);

        sharedPred = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest, so timeInMilliseconds below is 60,000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls as time runs down, drains from the
        // opposite side.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        // Set up once here and reused by every spoken prompt on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilliseconds = (duration*1000);

        //Info entrenamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the info dialog is shown; nothing in this class resumes it
        // when that dialog goes away, so continue must be pressed.
        buttonInfoClases.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClase9Entreno2(Pause_4.this);
        });

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag, and on its next tick the
                // timer calls cancel() without updating timeRemaining. Resuming always starts a
                // new timer from the last stored value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59,950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For a 60 s duration the divisor is 600, so 60,000 ms gives 100 and 30,000 ms
                    // gives 50.
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);

                    // Stored only while running, so it is the point continue resumes from.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPred.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPred.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so this rest screen is not left on the back stack behind
                // MainActivity4.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose  = findViewById(R.id.buttonClose);
        // Opening the close dialog pauses the countdown; the dialog's continue button only
        // dismisses it, so the timer stays paused until this screen's continue button is pressed.
        buttonClose.setOnClickListener(v -> {
            new DialogCerrarRutina(Pause_4.this);

            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare  = findViewById(R.id.buttonShare);
        // Pauses before the chooser, so onStop does not arrange an automatic resume when the user
        // comes back.
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Also runs when onStart performs a click here, so an automatic resume speaks the
                // same prompt.
                if (sharedPred.getBoolean("voz", true)) {
                    String name = Pause_4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //CountDown
                long timeInMilliseconds = timeRemaining;
                // Without this cancel, a tap while the first timer is still running would leave
                // two timers updating the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but starting from timeRemaining;
                // progress still divides by the full duration, so the bar picks up where it
                // stopped, e.g. 25,000 ms gives 25,000 / 600 = 41.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPred.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPred.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes; the timer sees it on its next tick and cancels itself,
                // leaving timeRemaining at the last running value.
                isPaused = true;

                if (sharedPred.getBoolean("voz", true)) {
                    String name = Pause_4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer and keep onStop from arranging a resume while
                // this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPred.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // finish() rather than finishAffinity, so only this screen closes.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                isPaused = true;
                isCanceled = true;

                if (sharedPred.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial shown when leaving through the close dialog; after each close a new one is
        // requested, so the next show has a fresh ad.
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
        // The GIF restarts here, and a countdown onStop paused resumes. One the user paused stays
        // paused.
        gifImageView.startAnimation();
        // performClick reuses the continue handler, which clears both flags and restarts from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one already paused, or a screen being left,
        // keeps resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and the countdown pauses meanwhile.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm dialog from its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(v1 -> dialog.dismiss());
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {

                    // Returns to the class screen, shows the interstitial unless the monthly flag
                    // is true, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();}

                    // Set before finish, so onStop treats the countdown as abandoned and does not
                    // arrange a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(v1 -> dialog.dismiss());

            dialog.show();
        }
    }

    /**
     * Every interstitial and banner request adds DEVICE_ID as a test device before loading.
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
        mBottomBanner.loadAd(adRequest);
        // The listener only forwards to AdListener's own callbacks and adds no behavior.
        mBottomBanner.setAdListener(new AdListener(){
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

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
     * onDestroy.
     */
    @Override
    public void onResume() { super.onResume();
        if(mBottomBanner!= null){
            mBottomBanner.resume();}}

    @Override
    public void onPause() { super.onPause();
        if(mBottomBanner!= null){
            mBottomBanner.pause();}}

    @Override
    public void onDestroy() {super.onDestroy();
        if(mBottomBanner!= null){
            mBottomBanner.destroy();}}
}
