/*
 * Shows one exercise with an animated gif and runs a 60-second countdown, then opens the next
 * workout screen. The timers, the button listeners and the lifecycle methods share isPaused,
 * isCanceled and timeRemaining. Any listener stops the countdown by setting a flag, and the
 * running timer cancels itself on its next tick. Continuing starts a fresh timer from
 * timeRemaining. onStop and onStart pause and later resume a countdown that was still running. Ads
 * are loaded only when the monthly subscription flag is false, and the exit dialog shows the
 * interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences that hold the "pito" and "voz" switches. Both are read with true as the
     * default, so the whistle and the voice play until the user turns them off.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * The private "MyPrfDB" file (mode 0) holds the subscription flags. It is a different store
     * from sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor in onTick.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Every timer checks isPaused and isCanceled on each 100 ms tick and cancels itself when
     * either is true. Setting a flag is the only way listeners stop the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. The continue button builds its new timer from this
     * value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is what the left arrow speaks. Here it holds the same string as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //rutina normal

        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The gif is read from assets as bytes. If the asset can't be opened, the IOException
            // is swallowed and the view stays blank while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);       //aqui ponemos la imagen que queremos en los ejer. sin gif

        final String titu = ejercicioName;
        final String des  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the gif and the timer before opening the detail screen with the exercise extras.
        // Because isPaused is already true when onStop runs, coming back does not resume the
        // countdown; the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this,DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again. With the monthly flag false, the banner is loaded no matter what the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId ))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId ))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId ))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else
        {
            setUpBottomBanner();
        }

        //cronometro
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, which fits easily in int arithmetic before widening to long.
        long durationMs = duration * 1000;

        ImageView infoB = (ImageView) findViewById(R.id.buttonInfoClases);
        infoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the info dialog opens. Resuming afterwards needs the
                // continue button.
                isPaused = true;
                DialogInfoClase9Entreno7 dialogInfoCarrera = new DialogInfoClase9Entreno7(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so a flag set by a listener takes effect within about one tick.
        countDownTimer = new CountDownTimer(durationMs, 100){

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates the value. 59950 ms shows "59", and the last
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration*10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0. The bar runs from 100 down to 0.
                    int cnt = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(cnt);

                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling leaves timeRemaining at the last live tick, and the next timer
                    // starts from that value.
                    cancel();
                }


            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each follow their own setting.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition( 0, 0);

                // finishAffinity closes this activity and every one below it in the task, so
                // pressing back on the next screen does not return to this countdown.
                finishAffinity();
            }
        }.start();


        //salir
        ImageView bouton = (ImageView)findViewById(R.id.buttonClose);
        bouton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned instance is
                // not needed.
                DialogCerrarRutina  dialogRemoveAt = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir
        ImageView bout = (ImageView)findViewById(R.id.buttonShare);
        bout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through a chooser. The countdown stays paused when
                // the user comes back.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView bt = (ImageView) findViewById(R.id.continuar);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWords);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never update the same views at
                // once. For example, pausing at 42300 ms restarts the countdown from 42300 ms with
                // the bar at 70.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int cnt = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(cnt);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }


                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakWords = ejercicioName;
                            ttsManager.initQueue(speakWords);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);

                        finishAffinity();


                    }
                }.start();

            }
        });


        ImageView p = (ImageView) findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick and
                // keeps timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWords);
                }
            }
        });

        //flechas
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself before the screen
                // changes. finish closes only this activity, unlike the finishAffinity call in
                // onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicio0Name;
                    ttsManager.initQueue(speakWords);
                }
                // Left opens MainActivity11. Right opens MainActivity12, the same screen the
                // countdown opens when it finishes.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition( 0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition( 0, 0);

                finish();
            }
        });

        // The interstitial is created and requested even for subscribers. It is shown only from
        // the exit dialog, and only when the monthly flag is false.
        mInterstitialAd = new
                InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {

        super.onStart();

        gifImageView.startAnimation();


        // Clicking continue reuses its restart logic, including the spoken cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {

        super.onStop();
        // Only a running countdown is stopped and remembered. A countdown the user already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which runs before onStop can be called.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the countdown.
        DialogCerrarRutina  dialogRemoveAt = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog and keeps no fields. Close and continue
     * only dismiss it, so the countdown stays paused until the screen's continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog, back or a tap outside dismisses it the same way the close
            // button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting opens the routine screen and shows the interstitial when the monthly
                    // flag is false. It then marks the screen canceled so any pending tick stops
                    // the timer, and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId ))
                    {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId ))
                        {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId ))
                            {

                            }
                        }

                    }else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //ADS
    private void requestNewInterstitial() {
        // Every ad request registers DEVICE_ID as a test device.
        AdRequest  adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so loading and closing the banner trigger no extra action
     * here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy on to the banner, as the ads library
        // expects for an AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}
    }
}
