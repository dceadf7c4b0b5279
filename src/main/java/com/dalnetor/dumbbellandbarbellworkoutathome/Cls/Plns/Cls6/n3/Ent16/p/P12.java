/*
 * Runs one timed exercise screen: it shows the exercise's title and an animated GIF from the
 * assets, and counts down from 40 seconds with a text readout and a progress bar. The isPaused and
 * isCanceled flags are shared by the buttons, the lifecycle callbacks and the running timer, and
 * the timer cancels itself on its next tick once either flag is set. Resuming always replaces the
 * timer with a new one built from timeRemaining. When a countdown ends, or left or right is
 * pressed, control moves to M12 or M11, with an optional whistle and spoken text. Ads are shown
 * only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Passed as the test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * This file holds only the subscription flags; the whistle and voice settings are read from
     * the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file can only be read through this app's own context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Defaults to false, so a key that was never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_ID) {
        return getPreferenceObject().getBoolean(ITEM_ID, false);
    }

    /**
     * commit() writes to storage synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_ID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ITEM_ID, value);
        editor.commit();
    }

    /**
     * ejercicio0Name is spoken when moving back to M11; ejercicioName is spoken when moving on to
     * M12 and is shown as the title.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving through left, right or the exit dialog, so onStop will not schedule an
     * automatic resume.
     */
    private boolean isCanceled=false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick; continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes that
     * countdown once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Full exercise length in seconds; both timers use it to scale the progress bar, so a resumed
     * countdown stays on the same scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Builds the screen, starts the first countdown, and wires each button to the shared pause and
     * cancel flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the countdown before opening the info dialog; the countdown
        // only restarts through continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P12.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z33);
        ejercicioName=getResources().getString(R.string.z55);
        ejercicioDesc=getResources().getString(R.string.Desc_z55);
        ejercicioGif="z55.gif";
        ejercicioVideo="yadSyxuu0DA";

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is caught and setup continues
        // without animation bytes.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies are what the info listener captures, so the detail screen receives
        // the values as they stand at this point.
        final String titulo =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa= (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The "pito" (whistle) and "voz" (voice) switches are read from here and both default to
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valTiempoEntreno= "40";
        // For example, "40" gives a duration of 40 seconds and a timer of 40,000 milliseconds.
        duration = Integer.parseInt(valTiempoEntreno);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDuration = duration * 1000;

        // The total and the readout are both in milliseconds, and 100 is the tick interval passed
        // to the timer.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are polled here rather than cancelling the timer where they are set,
                // so a pause takes effect at the next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39,999 ms shows as "39" and the last second
                    // before the end shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress goes from 100 down to 0 over the whole duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every live tick so that a later resume continues from the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Moves on to M12 with no transition animation; finishAffinity also closes the
                // activities beneath this one in the same task affinity.
                Intent i = new Intent(P12.this, M12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is created first, then the animation and countdown are paused while
                // it is open.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused after sharing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags and replaces any old timer with a new one for timeRemaining.
                // onStart also calls this through performClick to resume after onStop.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long timerDurationEntreno = timeRemaining;
                // The old timer is cancelled first, so two timers never write to the readout and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer, but starts from the remaining time. For
                // example, with 15,000 ms left the bar restarts at 15,000 / 400 = 37.
                countDownTimer = new CountDownTimer( timerDurationEntreno, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P12.this, M12.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only pauses; resuming is left to continuar, which builds a new timer.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Setting both flags stops the timer at its next tick and keeps onStop from scheduling a
        // resume; then it finishes only this activity and opens M11.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P12.this, M11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest of the countdown and goes to M12 straight away; unlike onFinish, it plays
        // no whistle and finishes only this activity.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P12.this, M12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // An interstitial is loaded up front, and the listener requests a new one each time one is
        // closed, so it is only shown from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitId = getResources().getString( R.string.interstitial_ad_unit_id) ;
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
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
     * On the first start resumeOnStart is false, so this only restarts the GIF, since the timer
     * was already started in onCreate.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resume; one the user paused stays
     * paused when the screen comes back.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses the exercise and asks for confirmation through the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener callbacks are empty, so loading the banner has no effect on the rest of the
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }});
    }

    /**
     * The banner's lifecycle is forwarded so it stops refreshing while the screen is not in the
     * foreground; the null checks cover a layout without the banner view.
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

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog, the close icon or the continue button only dismisses it,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those beneath it in the same affinity, then opens
                    // Clase6Nivel3Entreno16.
                    finishAffinity();
                    Intent i3 = new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class);
                    startActivity(i3);
                    // As with the banner, only the monthly flag decides: the interstitial is shown
                    // only when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                            }

                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Set after the exit so the timer cancels itself and onStop does not mark the
                    // countdown for resume.
                    isCanceled = true;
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
     * Used for the first interstitial load and again after each one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
