/*
 * Runs one timed exercise screen of a class-18 workout. It shows the exercise title and a looping
 * GIF, then counts down 50 seconds on a text label and a progress bar. When time runs out it
 * whistles, announces the next exercise by speech and moves to P8. Each press of the continue
 * button builds a new CountDownTimer from timeRemaining, and every tick checks the shared isPaused
 * and isCanceled flags, so pause, navigation, the info screens and onStop can halt it without
 * holding the timer. Subscription flags read from a private preference file decide whether the
 * banner and the exit interstitial are shown, while the sound and speech switches come from the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription booleans; both preference
     * helpers open it with mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds, set to 50 in onCreate and used both for the starting millisecond
     * total and as the divisor that scales ticks to progress.
     */
    private int duration;
    private GifImageView gifImageView;
    //Banner for Free Version
    private AdView mBottomBanner;
    /**
     * Given to both AdRequest builders in this class as the test-device id for banner and
     * interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //FullAdd
    private InterstitialAd mInterstitialAd;

    //Text y boton siguente y anterio
    String ejercicioName;
    /**
     * Name, description, asset GIF file and video id of this exercise are forwarded as extras to
     * DetailActCls; ejercicioNext is the following exercise's name, spoken before moving on.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Checked on every tick: when either is true, the running timer cancels itself instead of
     * updating the display. isPaused marks a resumable stop, isCanceled marks that the screen is
     * being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that updated the display. The continue button restarts
     * from this value, so a pause keeps the progress made; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an absent subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With portrait fixed, rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Descrtipcion
        ejercicioName = getResources().getString(R.string.z84);
        ejercicioDesc = getResources().getString(R.string.Desc_z84);
        ejercicioGif = "z84.gif";
        ejercicioVideo = "e84sxfF4Uv0";

        ejercicioNext = getResources().getString(R.string.z85);
        //Icono
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);
        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if the asset cannot be opened or
        // read, the exception is swallowed and the view stays without animation while the rest of
        // the screen loads.
        try {
            InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {
        }
        //Abiero las variables
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Icono Ejer
        final ImageView buttonItem = (ImageView) findViewById(R.id.ejer7);
        buttonItem.setImageResource(R.drawable.ic_tool_8);
        //Informacion
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Opening the details pauses the countdown. Because isPaused is already true when
                // onStop runs, resumeOnStart is not set, and after returning the timer stays
                // paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        // The default preferences hold the user settings: "voz" switches speech and "pito" the
        // whistle, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the first timer below runs 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor; the local reference is not
                // used again.
                DialogInfoClases18NoEquip d = new DialogInfoClases18NoEquip(M7.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true, whatever the biyearly and
        // yearly flags hold; only when it is false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Botton Launchdown neu
        ImageView countdownstart = (ImageView) findViewById(R.id.continuar);
        countdownstart.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        // Both flags are cleared before the new timer starts, otherwise its first
                        // tick would cancel it at once.
                        isCanceled = false;

                        long time;
                        time = timeRemaining;

                        // The previous timer is cancelled so that two timers never write into the
                        // same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(time, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    // Integer division truncates, so 49999 ms left is shown as 49.
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // duration*10 is the milliseconds per percent: with 50 s that
                                    // is 500 ms, so 50000 ms left gives 100, 25000 gives 50 and
                                    // 499 gives 0.
                                    int progress = (int) (millisUntilFinished / (duration*10));
                                    progressBar.setProgress(progress);

                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();

                        // Speech is queued only when "voz" is on; ttsManager is created later in
                        // onCreate, but before any click can be handled.
                        boolean isSpeechEnabled = sharedPref.getBoolean("voz", true);
                        if (isSpeechEnabled) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                    }
                }
        );
        //Botton Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        boolean isSpeechEnabled = sharedPref.getBoolean("voz", true);
                        if (isSpeechEnabled) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                        // Setting the flag is enough: the timer cancels itself on its next tick,
                        // within about 100 ms, and timeRemaining keeps the value from the tick
                        // before.
                        isPaused = true;

                    }
                }
        );
        //buttonLeft anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        // Both flags are set so that a tick arriving before the activity goes away
                        // cancels the timer instead of updating a finishing screen.
                        isCanceled = true;
                        boolean isSpeechEnabled = sharedPref.getBoolean("voz", true);
                        if (isSpeechEnabled) {
                            final String text = getResources().getString(R.string.pausa);
                            final String ejercicio = ejercicioName;
                            // Speaks the pause phrase followed by this exercise's own name, while
                            // the right button below speaks ejercicioNext.
                            ttsManager.initQueue(text + ejercicio);
                        }

                        Intent intent = new Intent (M7.this, P7.class);
                        startActivity(intent);
                        // Zero animation ids make the switch between exercise screens instant.
                        overridePendingTransition( 0, 0);
                        finish();

                    }
                }
        );
        //buttonRight siguente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        boolean isSpeechEnabled = sharedPref.getBoolean("voz", true);
                        if (isSpeechEnabled) {
                            final String text = getResources().getString(R.string.pausa);
                            final String ejercicio = ejercicioNext;
                            ttsManager.initQueue(text + ejercicio);
                        }
                        // Same destination as onCountdownFinish, so skipping ahead and letting the
                        // time run out both lead to P8.
                        Intent intent = new Intent (M7.this, P8.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finish();

                    }
                }
        );
        //Butom x
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                final Context cxt = M7.this;
                // Like the info screens, the dialog leaves the countdown paused. Its continue
                // button only dismisses it, so the timer resumes only from the continue image.
                M7.DialogCerrarRutina d = new M7.DialogCerrarRutina(cxt);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compatirir
        ImageView share = (ImageView) findViewById (R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown; it resumes only through the continue button,
                // since onStop sees isPaused already set.
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar shrinks toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Setup TextToSpeech init-process
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 is computed as an int and widened to long; this first timer starts without the
        // continue button being pressed and ticks every 100 ms.
        long time = duration*1000;

        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Same display update as the continue button's timer: whole seconds on the
                    // label and 100 down to 0 on the bar.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later exit can show it
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial right away, so one may be ready by the time the
        // user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start; the
        // countdown resumes only when onStop stopped a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resumption; a user pause or an exit
        // already under way is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // onCreate always assigns countDownTimer before onStop can run, so the cancel here has
            // a timer to act on.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: super is not called, and the key opens the close
        // dialog and pauses.
        final Context cxt = M7.this;
        M7.DialogCerrarRutina d = new M7.DialogCerrarRutina(cxt);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached when the timer ends without being cancelled. It exits like the right button, but
     * first zeroes the bar and plays the whistle when "pito" is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean isSound = sharedPref.getBoolean("pito", true);

        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isSpeechEnabled = sharedPref.getBoolean("voz", true);
        if (isSpeechEnabled) {
            final String text = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }
        Intent intent = new Intent (M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener set below has empty callbacks, so loading needs nothing further from this
        // activity.
        mBottomBanner.loadAd(adRequest);
        // Set the AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the banner view, which onCreate assigns whether or not the
        // banner is shown.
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

    private void requestNewInterstitial() {
        // Builds a request with the test-device id and loads it into the single interstitial. It
        // is called at creation and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Class dialog Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context cxt) {
            final Dialog dialog = new Dialog(cxt);

            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens Cl18Act; this activity is finished at the end.
                            Intent intent = new Intent (getApplicationContext(), Cl18Act.class);
                            startActivity(intent);

                            // The interstitial is shown only when the monthlyId flag is false, the
                            // same rule that decides whether the banner is loaded.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    }
                                }
                            }else {
                                mInterstitialAd.show();
                            }
                            // isCanceled makes any pending tick cancel the timer while the
                            // activity finishes.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();
        }
    }
}
