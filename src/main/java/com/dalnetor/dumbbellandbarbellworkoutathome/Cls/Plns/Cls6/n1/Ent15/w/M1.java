/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and an animated GIF
 * from assets, and counts down 35 seconds on a text label and a progress bar. When the countdown
 * ends it whistles, announces the next exercise by speech and moves to P2. The pause, resume,
 * forward, close and back controls share the isPaused and isCanceled flags, which every timer tick
 * checks before cancelling itself, while timeRemaining carries the last ticked value into a fresh
 * timer on resume. Subscription flags kept in a private preference file decide whether banner and
 * interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    // Preferences Objet
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Texts for the current exercise, filled once in onCreate; ejercicioNext is the name spoken
     * when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds; the timers turn it into milliseconds and use it to scale the
     * progress bar.
     */
    private int duration;
    /**
     * Both flags are read on every tick, and a tick that finds either one set cancels its own
     * timer, so setting a flag is enough to stop the countdown.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; a resumed timer
     * starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously before returning, so a following read sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, so the activity is not recreated on rotation while the countdown
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the info dialog opens lets the next tick cancel the timer, so the
                // countdown does not keep running behind the dialog.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno15(M1.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z02);

        ImageView image= (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view. On IOException the view
        // stays empty and the screen works without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies let the click listener below capture the exercise values as they are
        // at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //DETAIL INFO

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M1.this, DetailActCls.class);

                // The detail screen reads these extras under the keys titulo, desc, gif and video.
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

       //ADMOB BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again. When that flag is false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // BUTTON RESUME
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                    // Any earlier timer is cancelled first, so only one timer updates the label
                    // and bar at a time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer starts from the last ticked remaining time. For example,
                    // paused at 20300 ms, it resumes with 20300 ms and the label shows 20.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The flags are checked again here because a later pause must stop
                            // this timer in the same way it stops the first one.
                            if (isPaused == false && isCanceled == false){
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                int progress = (int) ((millisUntilFinished) / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }else{
                                cancel();
                            }


                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn_weiter);
                    }
                }
        });

        //BUTTON PAUSE

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag. The timer is cancelled by its next tick, and
                // timeRemaining keeps the last recorded value for resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        //BUTTON RETURN

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the dialog object shows it; the instance is not used afterwards. This
                // button also sets isCanceled, which the resume button clears again.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        //BUTTON FORWARD

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags stop the current timer at its next tick before the next screen
                // starts. finish() is not called here, so this activity stays in the back stack
                // under P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String textNext = ejercicioNext;
                    ttsManager.initQueue(text+textNext);
                }

                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition( 0, 0);

            }
        });

        //BUTTON X

        ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the return button, this only pauses, so isCanceled stays as it was.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //BUTTON COMPARTIR

        ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown is paused while the share chooser is open, and the user resumes it
                // with the resume button.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //TIEMPO DE EJECUCCION
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so that it drains in the opposite direction as the
        // remaining time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created here, after the listeners that use it, which is fine
        // because they only run on a later click.
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);
        // Ticks every 100 ms. progress = millis / (35 * 10): 35000 ms gives 100 and 17500 ms gives
        // 50, while the label shows whole seconds, 17500 / 1000 = 17.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

            // Cargando AdMob Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so an ad can be ready for
        // the next exit.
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
        // This also runs right after onCreate, when resumeOnStart is still false, so it only
        // restarts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the resume button's listener, which starts a new timer from
            // timeRemaining and speaks the resume text if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one the user paused or
        // cancelled stays stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving at once, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void onCountdownFinish() {

        // Sets the bar to zero, because the last tick may have left it slightly above.
        progressBar.setProgress(0);

        // The whistle and voice preferences both default to true when they were never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pausa string followed directly by the next exercise's name.
            final String text = getResources().getString(R.string.pausa);
            String textNext = ejercicioNext;
            ttsManager.initQueue(text+textNext);
        }



        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        // finish() removes this screen so that back from P2 does not return to a finished
        // countdown.
        finish();

    }

    private void setUpBottomBanner(){
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check only covers a layout without the banner view; the banner is paused,
        // resumed and destroyed along with the activity.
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
    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {
        // Every interstitial request is built the same way as the banner request, with the same
        // test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor does all the work: it builds the exit dialog, wires its three buttons and
     * shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside tap,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving goes back to the workout class screen. The interstitial is shown
                    // only when the monthly flag is false, and it is shown on top of that screen.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish() so that no later tick of the timer updates
                    // this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
