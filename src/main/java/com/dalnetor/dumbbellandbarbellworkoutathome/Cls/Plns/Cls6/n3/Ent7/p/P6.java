/*
 * Runs one timed exercise screen in a guided workout: it shows the exercise's animated GIF and
 * title, counts down 35 seconds on a text label and a progress bar, and when time runs out plays a
 * whistle and speaks the exercise name (if the user's settings allow), then opens M6. The screen's
 * buttons pause, resume, skip forward to M6, go back to M5, share, open a detail screen, or raise
 * a close dialog. The countdown is driven by shared flags: isPaused and isCanceled stop the
 * running timer on its next tick, and timeRemaining holds the last shown time so a new timer can
 * resume from it. Banner and interstitial ads load only when none of three subscription flags is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class P6 extends AppCompatActivity {

    /**
     * Subscription flags are read from and written to the private "MyPrfDB" file, which is kept
     * apart from the default preferences that hold the "pito" and "voz" sound settings.
     */
    private AdView mBottomBanner;    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref;

    }
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Reads one subscription flag; a key that was never saved counts as false, so a new install
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(key, false);
    }

    /**
     * commit() writes the flag to disk synchronously before returning, so a read made right after
     * it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private GifImageView gifImageView;
    ImageView ejer10,ejer11,ejer12,ejer13,ejer14,ejer15,ejer8,ejer9;
    private TTSManager ttsManager = null;
    String ejercicioName;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection SourceLockedOrientationActivity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(P6.this);
            }
        });
        // ejercicio0Name is spoken only when the user goes back to M5, while ejercicioName is the
        // title and is spoken when the timer ends or the user skips forward.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);
        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory as a byte array; if the read fails, the
        // exception is swallowed and the view is left without an image.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Slot ejer6 gets the exercises icon tinted colorRojo, using SRC_IN so only the icon's
        // opaque pixels take the colour.
        ImageView ejercicios=(ImageView)findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView=(ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // Final copies are captured by the anonymous click listener below and passed as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent n = new Intent(P6.this,DetailActCls.class);
                n.putExtra("titulo",titu);
                n.putExtra("desc",des);
                n.putExtra("gif",gifName);
                n.putExtra("video",videoId);
                startActivity(n);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner without loading it;
        // only when all three are false does setUpBottomBanner request an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
            else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            }

        else{
            setUpBottomBanner();
        }
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Get Default Shared Pref
        // noinspection deprecation
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);

        // Set duration
        duration =  Integer.parseInt("35");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn mirrored as it empties.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this gives 35 * 1000 = 35000 ms, and the timer ticks every 100 ms.
        long timeCountInMilliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag; the running timer sees it on its next tick, at most
                // 100 ms later, and calls cancel() on itself without updating timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // The label shows whole seconds rounded down, so at 34950 ms it reads 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress scales the remaining time to 0..100 whatever the duration: 35000 /
                    // (35 * 10) = 100 at the start, 17500 / 350 = 50 halfway through.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // The last ticked value is the point the continue button resumes from.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Reached only if no tick saw a pause or cancel flag. finishAffinity closes this
            // activity together with those below it in the same task, unlike the arrow buttons,
            // which finish only this one.
            public void onFinish() {

                boolean isSoundEnable = sharedPref.getBoolean("pito", true);
                if (isSoundEnable){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isTextToSpeechEnable = sharedPref.getBoolean("voz", true);
                if (isTextToSpeechEnable){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar=(ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself. The timer
                // is paused and stays paused after the dialog is dismissed, until the continue
                // button is pressed.
                P6.DialogCerrarRutina dialog =new P6.DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir=(ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a fixed store listing link for this app.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // The continue button resumes the countdown. onStart also triggers it through performClick
        // after the activity comes back from being stopped.
        ImageView imageViewBut3 = (ImageView) findViewById(R.id.continuar);
        imageViewBut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A spoken resume cue is queued when voice is enabled, before the animation and
                // timer restart.
                boolean isTextToSpeechEnable2 = sharedPref.getBoolean("voz", true);
                if (isTextToSpeechEnable2){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeCountInMilliSeconds = timeRemaining;
                // Any earlier timer is cancelled, so two timers never tick together and both reach
                // onFinish, which would start M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs from timeRemaining, which stays 0 if no tick had run yet. Its
                // progress still divides by duration * 10, so the bar carries on from where it
                // stopped: 20000 ms left gives 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same finish sequence as the first timer, so both paths end the same way.
                    public void onFinish() {

                        boolean isSoundEnable = sharedPref.getBoolean("pito", true);
                        if (isSoundEnable){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause sets only the flag and speaks the pause cue. timeRemaining keeps the last
                // ticked value for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                // Announce the pause
                boolean isTextToSpeechEnable = sharedPref.getBoolean("voz", true);
                if (isTextToSpeechEnable){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //VOLVER AL ANTERIOR
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well makes the running timer cancel on its next tick, and
                // makes onStop skip scheduling an automatic resume while this activity is closing.
                isPaused = true;
                isCanceled = true;

                boolean isTextToSpeechEnable = sharedPref.getBoolean("voz", true);
                if (isTextToSpeechEnable){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward starts M6 straight away and speaks ejercicioName, the same
                // announcement the timer makes when it finishes.
                isPaused = true;
                isCanceled = true;

                boolean isTextToSpeechEnable = sharedPref.getBoolean("voz", true);
                if (isTextToSpeechEnable){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is built with the application context and loaded once here. Its
        // listener loads a fresh ad whenever one is closed, so another is ready for the next
        // show().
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
    /**
     * On the first start resumeOnStart is false, so only the animation starts. After a stop that
     * interrupted a running timer, the continue button is clicked to resume it.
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
     * Only a countdown that was actually running is marked for automatic resume, so a user-paused
     * timer stays paused when the screen returns. The explicit cancel stops it at once instead of
     * waiting for the next tick.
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
     * Back opens the close dialog instead of leaving, and pauses the countdown while it is shown.
     */
    @Override
    public void onBackPressed() {
        new P6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * DEVICE_ID is registered as a test device in every request built here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only for users without any subscription flag; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }
            @Override
            public void onAdClosed()
            {

            }
        });
    }

    /**
     * mBottomBanner is always assigned in onCreate, hidden or not, so these lifecycle calls reach
     * the banner view in both cases.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * The inner class uses the activity's preferences, interstitial and isCanceled flag; all of
     * its work happens in the constructor, which shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog  = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, leaving the
            // countdown paused just like the close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir    = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    // Leaving finishes this activity and those below it in the task, then starts
                    // Clase6Nivel3Entreno7. The interstitial is shown only when none of the three
                    // subscription flags is true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno7.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so onStop does not set up an automatic
                    // resume.
                    isCanceled = true;
                }
            });


            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
