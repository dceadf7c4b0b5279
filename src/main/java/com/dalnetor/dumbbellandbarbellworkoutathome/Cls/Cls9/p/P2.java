/*
 * Runs one timed exercise step: it shows the exercise title, a GIF read from assets and a
 * 40-second countdown, then opens M2 when the count reaches zero. Two flags, isPaused and
 * isCanceled, are shared by every button handler and by the timer callbacks; handlers only set
 * them, and the running timer notices them on its next 100 ms tick and cancels itself, leaving the
 * last remaining time in timeRemaining. The continue button is the one path that restarts
 * counting, by building a fresh timer from timeRemaining, and onStop/onStart reuse it to pause and
 * resume while the screen is hidden. Subscription flags in a private preference file decide
 * whether the bottom banner loads and whether an interstitial is shown on exit, while the whistle
 * and voice cues follow the "pito" and "voz" keys in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Countdown length in seconds, also used to scale the progress bar, so it must stay above zero
     * because it is a factor of the divisor in onTick.
     */
    private int duration;
    /**
     * Default preferences, read only for the "pito" and "voz" switches; both count as on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * isPaused is cleared only by the continue button; isCanceled is set when this screen is left
     * through previous, next or the exit dialog, so a live timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it pauses a running countdown, so onStart resumes it; a pause the
     * user made stays in place.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Private file holding the subscription flags, kept apart from the default preferences used
     * for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB"; //SharedPreferences file name
    /**
     * Passed to every ad request as the test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) { return getPreferenceObject().getBoolean(itemKey, false); }
    /**
     * commit() writes synchronously and blocks the calling thread until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) { getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region GET EJERCICIO---------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z04);
        ejercicioName = getResources().getString(R.string.z05);
        ejercicioDesc = getResources().getString(R.string.Desc_z05);
        // The asset name is loaded into the GIF view below and also handed to the detail screen;
        // the video string is only forwarded there as an extra.
        ejercicioGif = "z05.gif";
        ejercicioVideo = "nRtDrd__ibI";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //endregion-----------------------------------------------------------------

        //GIF---------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // continue without the animation
        }
        //--------------------------------------------------------------------------

        //Icono---------------------------------------------------------------------
        ImageView icon = findViewById(R.id.ejer2);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //--------------------------------------------------------------------------

        //Imagen--------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);
        //--------------------------------------------------------------------------

        //INFO---------------------------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses without resuming; since isPaused is already
                // true when onStop runs, resumeOnStart stays false and the user must press
                // continue on return.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //-----------------------------------------------------------------

        //BANNER--------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only repeat that hiding. With the monthly flag false, the banner is set up
        // and loaded.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId)))
        {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId)))
            {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId)))
                {mBottomBanner.setVisibility(View.GONE);}
            }
        }
        else
        {setUpBottomBanner();}
        //--------------------------------------------------------------------------

        //VISUAL COUNTER---------------------------------------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is a fixed 40 seconds and is not read from sharedPref.
        String timeInterval = "40";
        duration = Integer.parseInt(timeInterval);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Initialize TTSManager
        ttsManager = new TTSManager();
        // This one manager serves every voice cue below: pause, continue, previous, next and
        // finish.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the int product fits easily and then widens to long.
        long time = duration * 1000;

        //----------------------------------------------------------------------------

        //INFOCL9_NOEQUIP
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Like the other overlay buttons, this leaves the countdown paused until continue
                // is pressed.
                DialogInfoClases9NoEquip dialogInfoClases9NoEquip = new DialogInfoClases9NoEquip(P2.this);
            }
        });

        //---------------------------------------------------------------------------

        //SHARE-----------------------------------------------------------------------
        ImageView mybutton = findViewById(R.id.buttonShare);
        mybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Shares plain text through the system chooser; the countdown stays paused when
                // the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //---------------------------------------------------------------------------

        //COUNTER---------------------------------------------------------------------

        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int totalDuration = duration * 10;
                    // Maps remaining time onto 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int percentage = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(percentage);
                    // Only unpaused ticks store the time, so after a pause timeRemaining holds the
                    // value from the tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice cue are each skipped if the user switched them off.
                boolean isPitoEnabled = sharedPref.getBoolean("pito", true);
                if (isPitoEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, unlike the previous and next buttons, which close only this one.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //------------------------------------------------------------------------------

        //PAUSE--------------------------------------------------------------------------

        ImageView closeS = findViewById(R.id.buttonClose);
        closeS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built and shown by its constructor, so the reference is not
                // needed. The countdown stays paused if the user dismisses it and keeps training.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView go = findViewById(R.id.continuar);
        // Resuming cancels the previous timer and starts a fresh one. Both flags are cleared first,
        // or the new timer would cancel straight away.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting; onStart reaches this handler through
                // performClick too, so returning to the screen also announces it when voice is on.
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();

                // Resume the counter
                isPaused = false;
                isCanceled = false;

                //Create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining: pausing at 23400 ms restarts a 23400 ms timer whose
                // first tick shows 23 and progress 23400 / 400 = 58. Progress still divides by the
                // full duration, so the bar continues where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int totalDuration = duration * 10;
                            int percentage = (int) (millisUntilFinished / totalDuration);
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean isPitoEnabled = sharedPref.getBoolean("pito", true);
                        if (isPitoEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        // Navigate to the next screen
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only sets the flag; the timer stops on its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                isPaused = true;

                boolean isVozEnabled = sharedPref.getBoolean("voz", true);
                if (isVozEnabled) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        //--------------------------------------------------------------------------------

        //SIGUIENTE ANTERIOR-------------------------------------------------------------------

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set flags to stop the current timer
                isPaused = true;
                isCanceled = true;

                // Play voice alert
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                if (isVozEnabled) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set flags to stop the current timer
                isPaused = true;
                isCanceled = true;

                // Play voice alert
                boolean isVozEnabled = sharedPref.getBoolean("voz", true);

                if (isVozEnabled) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //---------------------------------------------------------------------------------

        //INTERS------------------------------------------------------
        // Initialize the InterstitialAd instance
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The interstitial starts loading now so it may be ready by the time the user leaves
        // through the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Load a new ad once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Start loading ads
        requestNewInterstitial();
    }

    //region ON

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first launch resumeOnStart is false and only the GIF starts. After an onStop that
        // paused a running countdown, the continue button is clicked in code, so resuming takes
        // the same path, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume; if the
        // user had paused it or the screen is being left, it stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //endregion

    @Override
    public void onBackPressed() {
        // Back is intercepted: super is not called, so back opens the confirmation and the
        // activity closes only through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    //region dialog

    private class DialogCerrarRutina {

        /**
         * Builds the exit confirmation and shows it at the end of the constructor, so creating an
         * instance is all that callers do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it; like the close icon and the continue button,
            // that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exiting opens Cl9Act and shows the interstitial only when the monthly flag
                    // is false. It also sets isCanceled, so onStop does not schedule a resume, and
                    // then closes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl9Act.class));

                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //endregion



//Ads
    private void requestNewInterstitial() {
        // Every interstitial request carries the test device id; it runs once from onCreate and
        // again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only when the monthly flag is false; both listener callbacks are empty, so the banner
     * loads with no further handling.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Ad has been closed

            }

            @Override
            public void onAdLoaded() {
                // Ad has loaded successfully

            }
        });
    }
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
}
