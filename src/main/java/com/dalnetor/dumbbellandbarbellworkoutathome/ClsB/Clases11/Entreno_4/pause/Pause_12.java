/*
 * Runs the rest countdown shown before the next exercise. It shows that exercise's name and its
 * animated GIF from assets, and counts down 60 seconds on a progress bar. When the count ends it
 * plays a whistle and speaks the name if the user's settings allow, then opens MainActivity12.
 * Every control shares isPaused, isCanceled and timeRemaining: pause-type actions only set a flag,
 * the running timer cancels itself on its next tick, and continuar starts a new timer from
 * timeRemaining. onStop and onStart pause and resume through resumeOnStart, and ads show only when
 * the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Rest length in seconds. It sets the timer's total and is also the divisor that scales
     * progress, so changing it keeps the bar in proportion.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    /**
     * Both flags are read on each tick of whichever timer is running. Setting either one makes
     * that timer cancel itself within about 100 ms instead of being cancelled from outside.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran. It stays 0 until the first tick, and
     * continuar restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and cleared the first time onStart reads it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }


    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to disk before returning; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same resource here. ejercicio0Name is spoken when going back
        // (left), and ejercicioName on finish or skip.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view. On an IOException the
        // view just has no animation and the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer12);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final locals let the anonymous listener capture the values as they are at this point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open. Because
                // isPaused is already true, onStop will not schedule a resume, so the user must
                // tap continuar on return.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch. When it is false the banner loads whatever the
        // other two flags hold, and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();

        }

        TextView prep = (TextView) findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes its filled part shrink toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60 000 ms, ticked every 100 ms below.
        final long durationMilliseconds = duration * 1000;

        // Llamada a la implementación personalizada de CountDownTimer

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_12.this);

            }
        });

        countDownTimer = new CountDownTimer(durationMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Cancelling from inside the tick is how every pause path stops the timer; none of
                // them calls cancel directly except continuar and onStop.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59 999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (60 × 10) gives 100 at the start and runs to 0; for example 30 000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // This is updated only while running, so after a pause it holds the value last
                    // shown.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Both settings default to on when unset. finishAffinity closes this activity and
            // those beneath it in the task, so going back from MainActivity12 does not return into
            // this rest chain.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String itemTitle = ejercicioName;
                    ttsManager.initQueue(itemTitle);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The constructor builds and shows the dialog itself. The timer stays paused while
                // it is open, and the dialog's Continuar only dismisses it, so the countdown
                // restarts only through continuar.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser is opened only after pausing, so no time runs out while the
                // user is in another app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                 // Both flags are cleared before the new timer starts; otherwise its first tick
                 // would cancel it at once.
                 gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so that a second tap, or a tap while still running,
                // does not leave two timers each finishing and each launching MainActivity12.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder while progress still divides by the full
                // duration, so the bar continues where it stopped: 30 000 ms left resumes at 50.
                // This body mirrors the first timer, so changes must be made in both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String itemTitle = ejercicioName;
                            ttsManager.initQueue(itemTitle);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the flag changes here; the timer stops on its next tick and timeRemaining
                // keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isCanceled too means onStop will not schedule an auto-resume. finish
                // closes only this activity, unlike the finishAffinity used when the count ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemTitle = ejercicio0Name;
                    ttsManager.initQueue(itemTitle);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the pause: the same destination as the timer finishing, but
                // without the whistle and with a plain finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemTitle = ejercicioName;
                    ttsManager.initQueue(itemTitle);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The listener requests a fresh ad after each close, so the next show has one ready; the
        // first request is at the end of onCreate.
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

    @Override
    protected void onStart() {

        super.onStart();
        // This also runs on the first start, right after onCreate has already started the
        // animation.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking continuar reuses its whole path, including the spoken sn_weiter
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is auto-paused. If the user had paused before leaving,
        // returning leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown while
        // it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The given device is registered as an ad test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The three lifecycle callbacks pass resume, pause and destroy on to the banner's AdView.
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
     * Being an inner class, it reaches the activity's fields, ad and preferences directly. All of
     * its setup happens in the constructor, which ends by showing the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it just as buttonCerrar does; none of these
            // restarts the timer.
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The interstitial shows only when the monthly flag is false. The nested reads
                    // never change which branch runs.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish keeps onStop from scheduling a resume, so
                    // the timer stays stopped while the activity closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // This only dismisses the dialog; the countdown stays paused until continuar is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }
}
