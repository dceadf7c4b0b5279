/*
 * Runs a 60-second rest countdown that shows an animated GIF from assets and then opens
 * MainActivity4. The countdown state is shared by every handler through isPaused, isCanceled and
 * timeRemaining. Setting either flag makes the running CountDownTimer cancel itself on its next
 * tick, and the continue button resumes by building a fresh timer from timeRemaining. When the
 * activity stops mid-count it pauses the timer, and onStart resumes it through that same button.
 * Banner and interstitial ads are shown unless the monthly subscription flag in the MyPrfDB
 * preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity
{
    /**
     * Name of the private preferences file that holds the subscription flags. The whistle and
     * voice switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The progress formula divides by it, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Paused by the pause, info, share, close and back handlers. Only the continue button clears
     * it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that late ticks cancel the timer instead of updating
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. The continue button restarts from it, so
     * after a pause the count resumes within about 100 ms of where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count. onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    //PARA LA SUSCRIPCIÓN
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Every lookup reopens the same named file, so reads and writes
        // share one store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, which means "not subscribed" and leads to ads being shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //FIN

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when going back to the previous screen. ejercicioName is the
        // next exercise, used in the title, in the announcements and in the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);

        // The GIF is read from assets by this file name. The same string is also passed to the
        // detail screen.
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory, because GifImageView takes bytes. If the asset cannot
        // be opened, the IOException is swallowed and the view stays empty while the timer still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the ejer4 icon red with SRC_IN, keeping its shape but replacing its color.
        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous listener below can capture the values.
        final String titulero = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the detail screen pauses the countdown. It only restarts when the user
                // taps continue or returns through onStart's auto-resume path.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulero);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

//        INICIA BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading it. The nested
        // checks only repeat the hide, so a user with just the biyearly or yearly flag still gets
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //This item has been purchased.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //This item has been purchased.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //This item has been purchased.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
//        FINALIZA BANNER

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60. With millis = duration * 1000 the timer runs 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initialize helper class
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening. 60 * 1000 = 60000 is well within range.
        final long millis = duration * 1000;

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno1(Pause_4.this);
            }
        });

        // COUNT DOWN TIMER
        countDownTimer = new CountDownTimer(millis, 100)
        {

            // Ticks every 100 ms. Integer division shows whole seconds, so 59999 ms displays as
            // 59.
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Pausing has no direct call to cancel. Instead the next tick sees a flag and
                // cancels this timer, so the last timeRemaining written is kept for resuming.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, which maps 60000 ms to 100, 30000 ms to
                    // 50 and 0 ms to 0, so the bar empties as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // "pito" and "voz" default to true, so the whistle and the spoken name play unless
                // they are explicitly turned off.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String currentilu4;
                    currentilu4 = ejercicioName;
                    ttsManager.initQueue(currentilu4);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        };

        // Started in onCreate, so the count begins as soon as the screen is built, before onStart
        // runs.
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog shows at once from its constructor. Pausing here means that
                // "continue" in the dialog only dismisses it, and the timer stays paused until the
                // continue button is tapped.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//        SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app.
                // The countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Also runs when onStart auto-resumes, so the resume phrase is spoken then as
                // well.
                if (sharedPref.getBoolean("voz", true))
                {
                    String textopause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textopause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time with a fresh timer, after the
                // paused one is cancelled.
                long millis = timeRemaining;

                // The old timer is cancelled before it is replaced. Otherwise it could tick with
                // the flags now cleared and race the new timer writing timeRemaining and the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick and finish logic. A change to one has to be
                // made to both to keep pause and finish behavior consistent. If timeRemaining is
                // still 0 because no tick has run, this timer finishes almost at once.
                countDownTimer = new CountDownTimer(millis, 100)
                {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String currentilu4 = ejercicioName;
                            ttsManager.initQueue(currentilu4);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

//        PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the flag is set. The running timer stops on its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textopause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textopause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so that any tick still pending cancels this timer instead of
                // touching views after navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String currentilu4 = ejercicio0Name;
                    ttsManager.initQueue(currentilu4);
                }

                // Going back opens MainActivity3 and announces ejercicio0Name. finish here leaves
                // any activities below in place, unlike the finishAffinity used when the count
                // ends.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping the rest goes straight to MainActivity4, the same target the countdown opens
        // when it ends.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String currentilu4 = ejercicioName;
                    ttsManager.initQueue(currentilu4);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//        PUBLI
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created for every user and preloaded here, but it is shown only from
        // the exit path of the close dialog, and only for users without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after returning from the detail screen or the
        // share chooser, even though the timer may still be paused.
        gifImageView.startAnimation();
        // Clicking the continue view reuses its resume logic: it clears both flags, cancels the
        // old timer and restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for auto-resume. A count the user had
        // paused stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance shows the close-routine dialog. The inner class lets its buttons reach
     * the activity's preferences, ad and flags.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dismissDialog = dialog.findViewById(R.id.buttonCerrar);
            Button exitRoutine = dialog.findViewById(R.id.buttonSalir);
            Button continueRoutine = dialog.findViewById(R.id.buttonContinuar);

            dismissDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exitRoutine.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The routine's screen is started before this one finishes, so the
                    // interstitial shown next appears over that transition.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class ));

                    // As with the banner, only the monthly flag suppresses the interstitial. If no
                    // ad has loaded yet, show simply does nothing visible.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //This item has been purchased.

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //This item has been purchased.

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //This item has been purchased.
                            }
                        }

                    } else {
//                        SHOW PUBLI
                        mInterstitialAd.show();
                    }

                    // Marking the screen as canceled stops any pending tick before finish, so no
                    // timer finish can start MainActivity4 after the user has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing alone does not resume. The isPaused flag set by the caller keeps the
            // count stopped.
            continueRoutine.setOnClickListener(new View.OnClickListener()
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

    @Override
    public void onBackPressed()
    {
        // Back opens the same confirmation as the close button instead of leaving directly, and it
        // pauses the countdown in the same way.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request and replaces the interstitial's pending load.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_4.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener's callbacks are empty, so load
     * results have no effect here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_4.DEVICE_ID)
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

//    BANNER
    @Override
    public void onResume() {
        // The AdView's resume, pause and destroy follow the activity's lifecycle. The null checks
        // cover an onCreate that ended before the banner was found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner here is separate from the countdown, which is paused in onStop.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases the AdView. The countdown timer and the TTS helper are
        // not released here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
//    FIN BANNER
}
