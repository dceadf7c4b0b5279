/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text readout and a progress bar, and
 * then moves on to the next screen. Pause, Continue, onStop and onStart coordinate through the
 * shared isPaused, isCanceled, timeRemaining and resumeOnStart fields: a running timer checks the
 * two flags on each tick and cancels itself, and Continue builds a new timer from timeRemaining.
 * The left and right buttons jump to the neighbouring screens, while close and back open an exit
 * dialog that returns to the class screen. The banner and interstitial ads apply only when the
 * stored monthly subscription flag is false, and the sound cues follow the "pito" and "voz"
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /**
     * Names the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager=null;
    /**
     * Set by the pause, info, detail, share, close and back actions; a tick that sees it true
     * cancels its own timer.
     */
    private boolean isPaused=false;
    /**
     * Set by the left, right and exit actions so the countdown stops for good; only Continue
     * clears it, together with isPaused.
     */
    private boolean isCanceled=false;
    private int duration;
    /**
     * Holds the last millisecond value a running tick saw, and Continue builds its new timer from
     * it. It starts at 0 until the first tick runs.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false for any product id that was never stored.
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes the value synchronously before it returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

//------------------------------------------INFO CLASE--------------------------------------------------------------------------------------------------------------

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Freezes the animation and marks the screen paused, so the running timer cancels
                // itself on its next tick before the info dialog object is built.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno18 dialogInfoClases = new DialogInfoClases6Nivel2Entreno18(P14.this);
            }
        });

//------------------------------------------INFO CLASE--------------------------------------------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z45);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF into memory and hands it to the view. On an IOException the view
            // stays empty and the rest of onCreate continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icoDesc = (ImageView) findViewById(R.id.ejer14);
        icoDesc.setImageResource(R.drawable.ic_ejercicios);
        icoDesc.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen leaves the timer paused. On return, onStart restarts
                // only the animation, because resumeOnStart stays false while paused.
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks set the same GONE again. When it is false, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the sound toggles "pito" and "voz". Each reads as on when
        // it is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the progress that falls as time runs out drains from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100){

            public void onTick(long millisUntilFinished){
                if(!isPaused&&!isCanceled) {

                    // Integer division truncates, so 39950 ms shows "39" and the final partial
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration*10, which is 400 for 40 s. So 40000 ms gives 100,
                    // 20000 ms gives 50, and 399 ms gives 0: the value is the percentage of the
                    // full duration that is left.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }else{
                    // A paused or canceled timer stops within one tick, and timeRemaining keeps
                    // the last value it saw while running.
                    cancel();
                }
            }

            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}

                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);}

                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, whereas
                // the left and right buttons finish only this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing only pauses. The dialog's close and continue buttons just dismiss it, so
                // the countdown stays stopped until the Continue button on the screen is pressed.
                DialogCerrarRutina dialogCerrarRutina = new  DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

//------------------------------------------CONTINUAR--------------------------------------------------------------------------------------------------------------

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Speaks the resume word before the animation and timer restart.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run, and lets onStop arrange an
                // automatic resume again.
                isPaused=false;
                isCanceled=false;

                // Resuming cancels the earlier timer and always builds a fresh one from
                // timeRemaining. The same progress formula still divides by the full duration, so
                // the bar continues from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    public void onTick(long millisUntilFinished){

                        if(!isPaused&&!isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//----------------------------------------------PAUSA--------------------------------------------------------------------------------------------------------------

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pause leaves isCanceled false, so Continue can resume. Because isPaused is now
                // true, onStop will not set resumeOnStart.
                gifImageView.stopAnimation();
                isPaused=true;

                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}
            }
        });

//----------------------------------------------LEFT---------------------------------------------------------------------------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arranging a resume while this
                // screen finishes. Voice mode speaks the previous exercise's name before M13
                // opens.
                isPaused = true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicio0Name);}

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//---------------------------------------------RIGHT---------------------------------------------------------------------------------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;

                // Speaks this exercise's name, as a natural finish does, then opens M14 but
                // finishes only this activity.
                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);}

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//----------------------------------------------------------------------------------------------------------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one closes, so one is pending for a later exit.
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
    // Restarts the animation and resumes a countdown paused by onStop. isPaused stays true after
    // returning from the info or detail screens, so the countdown waits until Continue is pressed.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
}

@Override
protected void onStop() {
    super.onStop();
    // Only a running countdown is stopped and marked for resuming. A paused or canceled one stays
    // as it is, so returning does not resume it on its own.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    // Stops the animation in every case; onStart restarts it.
    gifImageView.stopAnimation();
}

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new  DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//--------------------------------------------ADMOB----------------------------------------------------------------------------------------------------------------

    private void requestNewInterstitial() {

        // Every request built here registers DEVICE_ID as a test device.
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

        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Forwards the resume to the banner, when one was found in the layout.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    /**
     * Forwards the pause to the banner.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }

    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

//----------------------------------------------DIALOGCERRARRUTINA----------------------------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself. Callers create an instance only for
         * that effect and keep no use of it.
         */
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Starts the class screen first. The interstitial is then shown only when the
                    // monthly flag is false, and the nested checks on the other flags do nothing.
                    Intent intent = new Intent(getApplicationContext(),Clase6Nivel2Entreno18.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            } else {
                            }
                        } else {
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's countdown once the user leaves for the class screen,
                    // before this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown remains paused until Continue is
                    // pressed on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
