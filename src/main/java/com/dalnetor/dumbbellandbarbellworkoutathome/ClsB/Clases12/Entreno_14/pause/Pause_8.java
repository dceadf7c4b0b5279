/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's name,
 * animated GIF and body image. A framework CountDownTimer ticks every 100 ms, updating the seconds
 * label, the progress bar and timeRemaining. The button handlers, the exit dialog and the
 * lifecycle callbacks control it only through the shared isPaused and isCanceled flags. The next
 * tick then cancels the timer, and the continue button starts a new timer from the saved
 * timeRemaining. When time runs out, or the user presses left or right, the screen can play a
 * whistle or speak a name and then opens another workout screen. Banner and interstitial ads load
 * unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class  Pause_8 extends AppCompatActivity {

    /**
     * Shows the whole seconds left. Each tick writes millisUntilFinished / 1000 here, so 59999 ms
     * shows as 59.
     */
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds. It sets the starting milliseconds and the divisor that scales
     * the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before any timer or button can queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the countdown. The remaining time stays in
     * timeRemaining so continue can resume from it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as over for good, because the screen is being left. onStop then does not
     * arrange a resume and the timer stops on its next tick.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last uncancelled tick. The continue button restarts the timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to stop a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the user goes back with the left button. Here it holds the same string as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the private preference file PREF_FILE, where subscription flags are stored by key.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never saved, so a user without a stored subscription counts
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    /**
     * Uses commit, so the flag is written synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    private GifImageView gifImageView;

    /*ADS*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The order below matters: views are looked up before they are used, and the timer starts
        // only after textView, progressBar and ttsManager are ready.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        /*-----------------EJERCICIO------------------*/

        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        /*--------------------TITULO----------------*/
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*--------------------GIF---------------*/
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be read, the IOException is ignored and no animation is shown.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /*-------ICON EJERCICIO---------------*/
        ImageView iconEjercicio = (ImageView) findViewById(R.id.ejer8);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        int colorIcon = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        iconEjercicio.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN);
        /*-----------IMAGEN INFERIOR+ INFO EJERCICIO-----------------*/

        ImageView imgBody = (ImageView) findViewById(R.id.image);
        imgBody.setImageResource(R.drawable.clases_b_09);

        // Final local copies captured by the info listener for the extras sent to the detail
        // screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused before opening the detail screen, so the timer stops on its next
                // tick. onStop then sees the screen already paused and does not schedule an
                // automatic resume.
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        /*---------------------ADS BANNER---------------------*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again. In every other case the banner ad is requested.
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
        /*-----------------TEXTO PAUSA----------------------*/
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /*----------------CONTADOR------------------------------*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "60";
        // Parses "60", giving a 60-second rest.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 60 = 60000 ms for the first timer.
        long duracionMilis = 1000 * duration;

        /*-------BOTON INFO -------------------*/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused so the timer stops on its next tick while the info dialog is open.
                // Nothing here resumes it, so the user must press continue afterwards.
                DialogInfoClase9Entreno6 DialogInfoClase9Entreno6 = new DialogInfoClase9Entreno6(Pause_8.this);
            }
        });
        /*-------COUNTDOWM TIMER ---------------------------------*/
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duracionMilis, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside the callback. The timer therefore stops
                // within one 100 ms tick after a flag is set, and timeRemaining keeps the last
                // value written.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the remaining time against the full length. For example, with
                    // duration 60 the divisor is 600: 60000 ms gives 100 and 30000 ms gives 50.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {

                // Both cues default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);
                Intent nextTimerActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextTimerActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next screen does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        /*-------BOTON CLOSE -------------------*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Setting isPaused stops
                // the timer while the user decides.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*-------BOTON SHARE -------------------*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a system chooser to share a plain-text app link. The timer is paused first
                // so it does not run out while another app is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String getAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, getAppLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*-------BOTON CONTNUAR -------------------*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase, then clears both flags before building the new timer.
                // Otherwise the new timer's first tick would cancel it again.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                ///--------------------------------COUNTDOWN-------------------------//
                long duracionMilis = timeRemaining;

                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duracionMilis, 100) {
                    // Same tick logic as the first timer. The progress divisor still uses the full
                    // duration, so the bar continues from where it stopped instead of refilling.
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    // Same finish steps as the first timer: optional whistle and voice, then on to
                    // the next exercise screen with the back stack cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent nextTimerActivity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(nextTimerActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /*-------BOTON PAUSA -------------------*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        /*-------BOTON SIGUIENTE/ATRAS -------------------*/

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer's next tick and keeps onStop from scheduling
                // a resume once this screen goes to the background.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Goes back to the previous exercise screen. Plain finish is used here, so unlike
                // the timer's finish it does not close the activities below.
                Intent nextTimerActivity = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(nextTimerActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to the next exercise screen without
        // the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent nextTimerActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextTimerActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*----------------INTERNETIAL AD----------------*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources. The listener loads a fresh ad each time one is closed,
        // so another is ready for the next exit.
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
    /*-----DIALOG SALIR--------------------------------------*/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog. The timer stays paused,
            // because the caller already set isPaused, until the user presses continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            /*-------INTERSTIAL---------------*/
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's main screen. The interstitial shows only when the
                    // monthly flag is false; a true monthly flag skips the ad whatever the other
                    // two flags hold.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            /*-------CONTNUAR DIALOG---------------*/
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. On the first start resumeOnStart
        // is false, so only the animation begins.
        gifImageView.startAnimation();//START
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so it also speaks the resume phrase
            // when voice is enabled and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets marked for resuming. One the user had
        // paused or left stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, since the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//STOP
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*ADS---------------*/
    private void requestNewInterstitial() {
        // The built request marks DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false. Both listener callbacks are empty,
     * so the banner needs no follow-up.
     */
    private void setUpBottomBanner()  {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Keeps the banner's ad activity paused and resumed along with the activity.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }
}
