/*
 * A 60-second rest screen ahead of one exercise: it shows that exercise's title and GIF, counts
 * down with a reversed progress bar, then opens MainActivity12. The pause, continue, previous and
 * next controls, the info page, the share chooser and the exit dialog all steer the countdown
 * through two shared flags, isPaused and isCanceled, which every timer tick checks before it
 * cancels itself. Resuming builds a new timer from timeRemaining, the last value a running tick
 * stored. onStop halts a running countdown and marks it so that onStart resumes it through the
 * continue button. A banner and an interstitial ad load only when the monthly subscription flag in
 * a private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity
{
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private TextView textView;

    private int duration;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * This file holds the subscription flags read by getSubscribeItemValueFromPref, and mode 0 is
     * Context.MODE_PRIVATE. These flags live apart from the default preferences that hold the
     * whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return  getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only once the write has finished, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Both name fields are filled from the same string resource. ejercicio0Name is what the
     * previous button speaks, and ejercicioName is what the next button and the end of the
     * countdown speak.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view gets it. If the asset cannot be
        // opened or read, the view stays without an animation and the rest of the screen still
        // sets up.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView ejercicios = findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView entrenosBClases = findViewById(R.id.image);
        entrenosBClases.setImageResource(R.drawable.clases_b_16);

        // These final copies let the anonymous info listener capture the values it passes to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opening the detail page sets isPaused, so when this screen stops, onStop sees
                // the countdown as already paused and does not mark it for automatic resume. The
                // user has to tap continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }

        else{
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" gates the whistle and
        // "voz" the spoken prompts, and both count as on when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds and also scales the progress value. With 60, each tick divides
        // the remaining milliseconds by 600, so 60000 ms gives 100 and 30000 ms gives 50.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress falls
        // toward zero.
        progressBar.setRotation(180);



        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s times 1000 gives 60000 ms for the first timer.
        long durationTimer = duration * 1000;

        ImageView info_clase_5_7 = findViewById(R.id.buttonInfoClases);
        info_clase_5_7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_12.this);
            }
        });

        // This timer ticks every 100 ms. A tick that finds the screen paused or cancelled stops
        // the timer without updating timeRemaining, so a later resume restarts from the value
        // saved at the last running tick, losing at most about one tick.
        countDownTimer = new CountDownTimer(durationTimer, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }

                else
                    {
                        // Integer division truncates, so 59999 ms shows as 59 and the last second
                        // shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // The continue button and onStart rebuild the timer from this saved value.
                        timeRemaining = millisUntilFinished;
                    }
            }

            @Override
            public void onFinish()
            {
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from the next screen does not return here.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        //----------- cerrar rutina ----------

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog's close and continue buttons only dismiss it. isPaused stays true, so
                // the countdown resumes only through the continue button.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //----------- compartir rutina ----------

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opening the chooser sends this screen through onStop with isPaused already true,
                // so the countdown is not resumed automatically when the user comes back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----------- continuar ----------

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (sharedPref.getBoolean("voz", true))
                {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

                // Both flags must be cleared before the new timer starts, because its first tick
                // checks them and would cancel itself if either were still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // startCountdownTimer cancels the current timer first, so repeated taps do not
                // leave two timers driving the same views.
                startCountdownTimer(timeRemaining);
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Nothing is cancelled directly here. The running timer stops itself on its next
                // tick, within about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isCanceled also keeps onStop from marking a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }

                // Unlike the timer's end, plain finish is used here, so only this screen is
                // removed from the task.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the exit dialog, and only when the monthly flag is
        // false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading each time an ad is closed keeps a fresh one requested for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * timeRemaining is in milliseconds and is written only by running ticks of either timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is set by onStop when it halts a running countdown, and is read and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    // Resumes the countdown from the remaining time; progress stays scaled by the full pause duration
    private void startCountdownTimer(long duration)
    {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }

                else
                    {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With 30000 ms left, the bar continues at 30000 / 600 = 50 instead of
                        // jumping back to 100.
                        int progress = (int) (millisUntilFinished / (Pause_12.this.duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
            }
            @Override
            public void onFinish()
            {
                // This mirrors the first timer's finish: the whistle, the spoken exercise name,
                // then MainActivity12 with the lower activities of the task cleared.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);

                finishAffinity();
            }
        }.start();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so on first
        // launch only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button's click also speaks its voice prompt and clears
            // both flags before the timer is rebuilt.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked. One that the user paused, or that navigation
        // cancelled, stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than left to stop on its next tick, which
            // would otherwise run while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly. It pauses the countdown and asks through the exit dialog,
        // whose exit button is the only way out from here.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown entirely in its constructor, so callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss the dialog, with the same effect
            // as its close button: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Exit opens the class screen, shows the interstitial when the monthly flag is
                    // false, then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    else
                        {
                            mInterstitialAd.show();
                        }

                        // Setting isCanceled before finish keeps onStop from marking a resume and
                        // stops any timer that is still ticking.
                        isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void requestNewInterstitial()
    {
        // The request is built fresh on each load, both at startup and after every closed ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bannerAdRequest);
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
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
