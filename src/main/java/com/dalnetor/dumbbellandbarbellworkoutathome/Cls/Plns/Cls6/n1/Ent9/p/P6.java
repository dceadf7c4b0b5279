/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 55 seconds on a text view and a progress bar. When the count ends it
 * may whistle and speak the exercise name, depending on the "pito" and "voz" settings, and then
 * moves to M6. The pause, close, back, share and both info actions each set isPaused, which the
 * timer checks on every tick, and continue builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to hold a running count while the screen is hidden and restart it on
 * return, and subscription flags in the MyPrfDB preferences decide whether ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity{
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so the bar reads
     * 100 at the full length on both the first and the resumed timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every action that halts the count. The running timer reads it on its next tick and
     * cancels itself, so the stop takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting. Like isPaused, it makes the next tick
     * cancel the timer, and onStop skips its resume bookkeeping while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick. Continue restarts from this value, which is
     * at most one 100 ms interval behind the real pause point; it stays 0 until the first tick
     * arrives.
     */
    private long timeRemaining = 0;
    /**
     * Holds the current timer, which is replaced rather than reused each time the count is
     * resumed.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running count and the next onStart, which
     * then resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * File holding the subscription flags. It is separate from the default preferences, which hold
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode, and the application context means the lookup does not depend on this
     * activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon halts the GIF and the count, then constructs
        // DialogInfoClases6Nivel1Entreno9 with this activity. The count resumes only through the
        // continue control.
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 dialogInfo = new DialogInfoClases6Nivel1Entreno9(P6.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M5, while ejercicioName is spoken when
        // moving on to M6 or when the count ends. The GIF name and video id go to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // These five views are hidden for this screen.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF file is read into memory because the view takes raw bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Final copies let the click listener capture the values as they stand at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P6.this,DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, whatever the other two flags
        // hold. An ad is requested only when the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the sound options: "pito" for the whistle and "voz" for speech,
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // 55 gives a 55-second count, that is 55000 ms at 100 ms ticks.
        String parsed = "55";
        duration = Integer.parseInt(parsed);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side it fills from.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // TTS is set up once here, and every spoken cue below goes through initQueue on this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long counter = duration * 1000;
        long x = 100;

        // The timer ticks every 100 ms. A paused or canceled screen cancels it without updating
        // the display, which freezes the text, the bar and timeRemaining at their last running
        // values.
        countDownTimer = new CountDownTimer(counter, x) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }else{
                    // Shows whole seconds, truncated: 27500 ms shows 27.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress in percent of the full duration
                    int g = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(g);

                    timeRemaining = millisUntilFinished;
                }
            }

            // After the optional whistle and spoken name, M6 starts without a transition
            // animation. finishAffinity then closes this activity together with those below it in
            // the task, so back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // The close icon opens the quit dialog and halts the count; dismissing the dialog leaves
        // the count halted.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share sends a plain-text link through the system chooser, and the count stays
                // paused afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Continue always restarts the count. Whether it was paused or still running, the current
        // timer is canceled and a new one starts from timeRemaining, with an optional spoken cue.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long counters = timeRemaining;

                // This replacement timer runs from the saved remaining time. Like the first timer,
                // its finish whistles only when "pito" is on and speaks only when "voz" is on.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause at 30200 ms gives a new 30200 ms timer whose first full
                // tick shows 30 and a bar of 30200/550 = 54.
                countDownTimer = new CountDownTimer(counters, x) {


                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the original duration rather than counters keeps the bar
                            // continuous across resumes.
                            int g = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(g);

                            timeRemaining = millisUntilFinished;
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
                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause only sets the flag and stops the GIF. The timer cancels itself on its next tick,
        // and timeRemaining keeps the value that continue will use.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Left and right set both flags so the timer cancels itself on its next tick, then start
        // M5 or M6 respectively. They close this screen with finish, which, unlike the end of the
        // count, keeps earlier activities in the stack.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is built on the application context with the unit id from resources. It
        // is requested up front so it can be shown when the routine is quit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so a later show has one loaded.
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
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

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

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request adds DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so the banner simply loads once here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Constructing this class builds and shows the dialog; the instance itself is not kept.
     * setCancelable lets the back key dismiss it just like the close and continue buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Quit clears the task with finishAffinity, starts Clase6Nivel1Entreno9, and shows the
            // interstitial only when the monthly flag is false. It then sets isCanceled so the
            // count is marked as ended.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class)
                    );

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            // Continue in the dialog only closes it; the count stays paused until the screen's
            // continue control is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
