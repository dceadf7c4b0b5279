/*
 * Runs one timed exercise screen: it shows the exercise's title, animated GIF and muscle image,
 * then counts down 40 seconds with a number and a progress bar, and opens M8 when the count ends.
 * Pause, continue, close, back, share and the info views all act on the fields isPaused,
 * isCanceled and timeRemaining, which the running timer reads at each tick. Continuing replaces
 * the timer with a new one started from timeRemaining. onStop and onStart pause and resume a
 * running count across the screen being hidden. Banner and interstitial ads load only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so this reads the same private file that
     * getPreferenceEditObject writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /* get the stored value */
    public boolean getSubscribeItemValueFromPref(String key){
        // An absent key reads as false, so a device with no stored subscription is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    /* set the value in storage */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously on the calling thread; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    TextView textView;
    private ProgressBar progressBar;
    /**
     * ejercicio0Name is spoken when moving back to M7; ejercicioName is the title and is spoken on
     * finishing or skipping to M8.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the running timer at its next tick and can be cleared by continuing;
     * isCanceled marks the screen as being left, and onStop will not schedule a resume while it is
     * set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuing restarts the
     * count from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private GifImageView gifImageView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        //variables globales
        ejercicio0Name = getResources().getString(R.string.z34);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";



        // Of the ejer indicators, 11 to 15 are hidden here, ejer8 gets its own icon below, and 9
        // and 10 keep their layout state.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        //titulo de ejercicio
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //gif con logica
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes raw bytes; if the asset
        // cannot be opened the view is left without an animation and the screen carries on.
        byte[] bytes;
        try{
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e){
        }

        ejer8 = findViewById(R.id.ejer8);
        // ejer8 is marked with the exercise icon tinted red; SRC_IN keeps the icon's shape and
        // replaces its colour.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //imagen muscu con logica
        ImageView imageMuscu = findViewById(R.id.image);
        imageMuscu.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous listener can capture the values they hold now.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused as the detail screen opens; it stays paused on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                // The extras go under these four keys, which the detail screen has to read by the
                // same names.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only the constructor is called; the object is not kept.
                DialogInfoClases7NoEquip dialogInfoClases7NoEquip = new DialogInfoClases7NoEquip(P8.this);
            }
        });

        //mostrar ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the inner
        // checks change nothing. When it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }


        TextView textTitu = findViewById(R.id.textPausa);
        textTitu.setText(R.string.preparate);
        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both on
        // when absent; they live apart from the MyPrfDB subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; it sets the first timer to 40000 ms and is the
        // divisor in the percentage below.
        duration = Integer.parseInt("40");


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn reversed while its value counts down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, so at most a tenth of a second of progress is lost when a pause is
        // picked up.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button or leaving sets these flags and takes effect at the timer's next
                // tick, not at once.
                if(isPaused || isCanceled){
                    cancel();
                }
                else {
                    // Whole seconds by integer division: 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 = 400: 40000 ms gives 100, 20000 ms gives 50, and
                    // 399 ms gives 0.
                    int percentage = (int) (millisUntilFinished  / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // The whistle and the spoken next exercise name run before the switch to M8.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                };
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                };
                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so back from M8 does not return to this screen.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here keeps the count from
                // running behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open and needs continue to
                // restart.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "sn_weiter" is also spoken when onStart resumes through a simulated click on
                // this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer and starts a fresh one from the time saved at the last
                // tick before the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Pressing continue while the count is running also lands here and restarts from
                // the last tick's value, so no second timer keeps running.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the original duration as the base, not the shortened length, so
                            // the bar keeps its place after a pause.
                            int percentage = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        progressBar.setProgress(0);
                        // This onFinish repeats the first timer's finish steps, so both routes end
                        // on M8 the same way.
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; onTick sees the flag within 100 ms and cancels
                // itself, leaving timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonBefore = findViewById(R.id.left);
        buttonBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops onStop from scheduling a resume
                // while this screen goes away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                };

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike a finished count, this uses finish(), so only this activity closes.
                finish();
            }
        });

        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                };

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Skipping speaks the same name that finishing the count speaks, but closes only
                // this activity.
                finish();
            }
        });


        //Intersticial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        // After each interstitial is closed another is requested, so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is asked for at creation so an ad may be ready by the time the exit
        // dialog is used.
        requestNewInterstitial();

    }
    //funciones de install gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop resumes, but one paused by the info
        // or share buttons stays paused after returning.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming follows the same path as a user
            // pressing it, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is stopped and marked for resume; one already
        // paused or being left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick, since ticks may not be
            // wanted while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //abrir dialog
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses, and leaving goes
        // through that dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cl7Act is started before this screen finishes, so it takes over when this
                    // activity closes.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown, and the inner checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so the stopped timer is not resumed when onStop
                    // runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each load builds a new request that includes DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //funciones del banner
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
        // The listener is set after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // resume funcion del banner
    @Override
    public void onResume() {
        // The banner is paused, resumed and destroyed along with the activity, so the ad view
        // follows the screen's lifecycle.
        super.onResume();
        // Checked for null because mBottomBanner comes from findViewById, and the banner is paused
        // and destroyed here even when the subscription left it hidden.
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
