/*
 * Runs a 60-second rest countdown before an exercise in a workout, then opens that exercise's
 * screen. onCreate fills in the exercise title, GIF and details, shows ads unless the monthly
 * subscription flag is set, and starts a CountDownTimer whose ticks update the timer text, the
 * progress bar and timeRemaining. Every handler shares the isPaused and isCanceled flags: setting
 * either one makes the running timer cancel itself on its next tick, and the continuar button
 * builds a new timer from timeRemaining. onStop and onStart use resumeOnStart so that a countdown
 * still running when the screen was hidden resumes, while one the user paused stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen is left in one of three ways: the timer finishing or the right arrow opens
 * MainActivity6, the left arrow opens MainActivity5, and the close dialog returns to
 * Clase13ActivityEntreno14.
 */
public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * When true, the next timer tick cancels the timer; timeRemaining keeps the last value shown,
     * so continuar can resume from it.
     */
    private boolean isPaused =false;
    /**
     * Marks that this screen is being left, so a timer that is still running stops on its next
     * tick and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar starts the new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it had to stop a running countdown; onStart reads it and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Added to every ad request built here, so that device receives test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private int duration;
    private AdView mBottomBanner;

    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     *  Method used to get shared preferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Method to get shared preferences editor
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Get Subscription status from pref
     * @param key in shared pref
     * @return true if subscribed otherwise false
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user counts as not subscribed until a
        // true value is stored.
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Save subscription status to shared pref
     * @param key in shared pref
     * @param value is subscription status
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left arrow announces ejercicio0Name, while the right arrow and the end of the
        // countdown announce ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo ="UXKtMxFOe6M";
        TextView txtEjercicioName = (TextView) findViewById(R.id.titulo);
        txtEjercicioName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be read, the exception is swallowed and the screen carries on
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView nivel_fit = (ImageView) findViewById(R.id.ejer6);
        nivel_fit.setImageResource(R.drawable.ic_ejercicios);

        final int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        nivel_fit.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        /*
         * Detalles de los ejercicios
         * */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause is set before the detail screen opens, so onStop sees isPaused and
                // does not set resumeOnStart; the countdown stays paused after the user comes
                // back.
                isPaused =true;
                Intent i = new Intent(Pause_6.this,
                        DetailActCls.class);
                i.putExtra("titulo",titulo );
                i.putExtra("desc",desc );
                i.putExtra("gif",gif );
                i.putExtra("video",video );
                startActivity(i);
            }
        });

        /*
         * adMob
         * */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; when it is true the banner stays
        // hidden whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        /*
         * Texto de es activity
         * */
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        /**     Get Shared preference object     **/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. All timer and progress arithmetic below is scaled from it.
        duration = Integer.parseInt("60");
        progressBar =  findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips its direction, so it drains from the opposite side as
        // the time falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // initialize the manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 60 seconds becomes 60000 ms for the first timer.
        long millisInFuture = (long) duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Only pauses the countdown; closing the dialog does not resume it, so the user
                // must tap continuar.
                new DialogInfoClase9Entreno7(Pause_6.this);
            }
        });

        /**     CountDown 60"     **/
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 59400 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration*10, which maps the full time onto 0 to 100: 60000/600
                    // gives 100 at the start and 30000/600 gives 50 halfway through.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or cancelled timer stops itself here rather than in the click
                    // handlers; timeRemaining is left at the last unpaused value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true, so the whistle and the
                // spoken name play unless they were switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this,
                        MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // Back from the exercise screen does not return to this rest screen.
                finishAffinity();
            }

        };countDownTimer.start();

        //Los botones
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        ImageView left = (ImageView) findViewById(R.id.left);
        ImageView right = (ImageView) findViewById(R.id.right);
        //Posibilidad de cerrar App dentro del Activity
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the confirm dialog pauses the countdown; its Continuar button only
                // dismisses the dialog and does not restart the timer.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                // Set before the share chooser opens, so onStop leaves the timer paused on return.
                isPaused =true;
            }
        });
        //Posibilidad de compartir dentro del Activity
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Posibilidad de continuar o pausar dentro del Activity
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also runs from onStart through performClick, so an automatic resume
                // announces itself too when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused =false;
                // isCanceled is cleared here too, so a tap also revives a countdown whose flags
                // were both set.
                isCanceled = false;

                // A new timer is built from the saved remainder after the first one is cancelled.
                // Both timers write the same fields, so the display picks up where it stopped.
                long remainingTime = timeRemaining;
                /**     CountDown bucle     **/
                if (countDownTimer != null) {
                    // Stops the old timer even if it is still ticking, so two timers never update
                    // the same views at once when continuar is tapped during a running countdown.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remainder; a pause at 42300 ms restarts a 42300 ms timer that shows 42.
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration is still 60 here, so the bar keeps the same scale:
                            // 42300/600 gives 70.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this,
                                MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };countDownTimer.start();

            }
        });
        //Posibilidad de continuar o pausar dentro del Activity
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick.
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Posibilidad de continuar o pausar dentro del Activity
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops any pending tick, and onStop then skips the resume
                // logic because isPaused is already true.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this,
                        MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes before the
                // previous exercise opens.
                finish();
            }
        });
        //Posibilidad de continuar o pausar dentro del Activity
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this,
                        MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Skips the remaining rest and opens the same screen the countdown would open at
                // zero.
                finish();
            }
        });

    /*
         * Intersticial adMob
         * */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is set up after the timer has started; it loads in the background and
        // is shown only from the dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so the next show call has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused until continuar is tapped.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so this branch runs only after onStop
        // cancelled a running countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler, so the resume rebuilds the timer from
            // timeRemaining exactly as a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; one already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no tick runs while the screen is stopped to cancel it
            // through the flags.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back is intercepted and opens the confirm dialog instead of closing the screen; the
        // countdown pauses meanwhile.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Builds and shows a confirm dialog as soon as it is constructed; callers only create it and
     * keep no reference to it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or Back dismiss it, which has the
            // same effect as Continuar: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The routine screen opens first, then the interstitial, if one is shown,
                    // appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                    // check is already subscribed or not
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer tick that could still fire before finish completes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar en la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * to load admob interstitial ads
     */
    private void requestNewInterstitial() {
        // Builds a fresh request on each call with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     *  to show admob bottom banner ads
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load starts before the listener is attached; both callbacks are empty, so the
        // listener changes no behaviour.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Resumes the banner's ad activity while this screen is in the foreground.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
