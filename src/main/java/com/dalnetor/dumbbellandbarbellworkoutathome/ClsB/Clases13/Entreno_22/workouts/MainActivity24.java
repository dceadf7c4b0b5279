/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from the assets folder, and a countdown with a progress bar, and it plays spoken cues and a
 * whistle controlled by the "voz" and "pito" default preferences. The countdown is a
 * CountDownTimer that ticks every 100 ms. Buttons and dialogs stop it only by setting isPaused or
 * isCanceled, which the next tick reads before cancelling the timer, while timeRemaining keeps the
 * last ticked value so the continue button can build a fresh timer from it. The back arrow leads
 * to the Pause_24 screen, and the exit dialog returns to the Clase13ActivityEntreno22 screen; a
 * banner and an interstitial ad appear unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built in this activity, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Assigned near the end of onCreate; the click listeners registered earlier only run after
     * onCreate returns, so they always see it set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar mProgressBar;
    private TextView mTxtView;
    /**
     * Read on every timer tick: when this or isCanceled is true, the tick cancels the timer
     * instead of updating the screen, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the back arrow or the exit dialog; the continue button
     * also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Step length in whole seconds; it sizes the first timer and is the divisor base of the
     * progress formula.
     */
    private int duration;
    /**
     * Milliseconds left at the last running tick; it starts at 0 and is the start value of the
     * timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; the subscription flags live in this named file, apart from the
     * default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean bolValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, bolValue);
        edit.commit();
    }



    /**
     * Exercise text and asset references set in onCreate and handed to the detail screen as intent
     * extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        // Loads images from the assets folder
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory with IOUtils and passed to the view as bytes; if
        // opening the asset fails, the catch block does nothing and the rest of onCreate still
        // runs.
        InputStream imageStream = null;
        try {
            imageStream = this.getAssets().open(ejercicioGif);
            gifImageView.setBytes(IOUtils.toByteArray(imageStream));
            gifImageView.startAnimation();

        } catch (IOException e) {}

        // Final locals captured by the info listener, holding the values assigned just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Pauses the countdown and the GIF, then opens the detail screen with the name,
        // description, GIF file and video id; nothing resumes the timer on return, so the user
        // must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView iconDescanso = findViewById(R.id.ejer24);
        iconDescanso.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before the info dialog is constructed.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 infoClases = new DialogInfoClase9Entreno5(MainActivity24.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again; when the monthly flag is false the banner is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else setUpBottomBanner();


        final ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. Any older timer is cancelled first so two timers never write
        // to the same views, then a new one is built with the same tick logic as the first timer
        // in onCreate.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If the last tick saved 12400 ms, the new timer runs 12.4 s and the label starts
                // at 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            mTxtView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Update progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same percentage formula as the first timer in onCreate.
                            mProgressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel is noticed only here, at the next 100 ms tick, so
                            // timeRemaining keeps the value from the tick before the flag was set.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        // Only sets the flag; the running timer stops itself on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });


        // Sets both flags so the running timer cancels itself, then hands over to Pause_24 with no
        // transition animation and finishes, so this activity leaves the back stack.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioName;
                    ttsManager.initQueue(toSpeak + toSpeak2);
                }
                Intent iPause = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(iPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The forward arrow is hidden, so this step offers no skip forward.
        ImageView right = findViewById(R.id.right);
        right.setVisibility(View.GONE);


        // Shows the exit dialog and pauses; choosing to stay in the dialog does not clear
        // isPaused, so the timer waits for continue.
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the step before opening a chooser to share a plain text message.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Rotated 180 degrees so the bar, whose progress falls from 100 to 0, empties from the
        // other end.
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setRotation(180);

        mTxtView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run covers the whole step, duration * 1000 = 35000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    mTxtView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Update progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration * 10) is the percentage left: with duration
                    // 35 the divisor is 350, so 35000 ms gives 100, 17500 gives 50, and the last
                    // ticks near 0 give 0.
                    mProgressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Either timer ends here once it runs out without being cancelled.
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The listener reloads an ad each time one is closed, and the request at the end of
        // onCreate loads the first one, so show() in the exit dialog has an ad loading or loaded.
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
     * The GIF restarts whenever the activity becomes visible again, even while the countdown stays
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

            gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }


    /**
     * Back does not leave directly: it shows the exit dialog and pauses, without calling super.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets the bar to 0 and the label to the end text and stops the GIF, then whistles unless
     * "pito" is false and speaks the end text unless "voz" is false; the activity stays open
     * afterwards.
     */
    private void onCountdownFinish() {
        mProgressBar.setProgress(0);
        mTxtView.setText((R.string.end));
        gifImageView.stopAnimation();
        //sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(toSpeak);
        }
    }

    /**
     * Building an instance shows the exit dialog; the object itself holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = ((ImageView) dialog.findViewById(R.id.buttonCerrar));
            final Button buttonSalir = ((Button) dialog.findViewById(R.id.buttonSalir));
            final Button buttonContinuar = ((Button) dialog.findViewById(R.id.buttonContinuar));

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Starts the class screen, then shows the interstitial only when the monthly flag is
            // false, since the nested checks for the other flags run no code. Setting isCanceled
            // makes the timer cancel at its next tick, and the activity then finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Opens the workout screen and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){


                            }

                        }

                    }else mInterstitialAd.show();


                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; isPaused stays true until the continue button is pressed.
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
     * Each call builds a fresh request marked with the test device and starts loading into the
     * single interstitial this activity holds.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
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

    /**
     * The banner is resumed with the activity, even when it was hidden and never loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity, under the same null check as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current, so no tick touches views after the activity is gone,
     * then destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
