/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF loaded from
 * assets, then counts down 40 seconds in 100 ms ticks on a text label and a progress bar. Pausing
 * never stops the timer directly: buttons, dialogs and onStop set isPaused, and the next tick
 * cancels the timer while timeRemaining keeps the last value shown. The continue button builds a
 * new timer from timeRemaining. When time runs out, or the right button is pressed, the app moves
 * to M6; the left button moves to M5. Ads load only while the monthly subscription flag in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is shared by the click handlers, the timer callbacks and the lifecycle methods
 * through the fields below, so each handler that leaves or pauses the screen must set isPaused or
 * isCanceled.
 */
public class P6 extends AppCompatActivity {



    //ADS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    //ADS


    //Nombres, descripcion, gif y video del ejercicio
    String ejercicio0Name;
    /**
     * Besides ejercicioName, the title, description, GIF asset name and video id below are copied
     * into final locals in onCreate so anonymous listeners can read them.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Created and initialised in onCreate; every spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Read by each timer tick: when either flag is true the running timer cancels itself at its
     * next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for M5 or M6, or when the Salir button in the close dialog is pressed.
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it once the screen is
     * visible again.
     */
    private boolean resumeOnStart = false;



    /**
     * Holds the subscription flags. It is separate from the default preferences that store the
     * whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Returns SharedPreference instance
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context keeps the same file whichever
        // activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns SharedPreferences editor
     */

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get Subscribe Item value from through Preference instance by given key
     */

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Save Subscribe Item Value to Preference
     */

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;








    /**
     * Builds a request that also registers the DEVICE_ID test device, then loads it into the
     * bottom banner. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
               .addTestDevice(DEVICE_ID).build();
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
        // Resumes banner refresh. The null check covers the case where onCreate has not assigned
        // the banner.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Pauses banner refresh while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }




    /**
     * Loads the next interstitial so that show() in the close dialog has an ad ready. It is called
     * once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
               .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P6.this);
            }
        });

        ejercicio0Name= getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo ="CfPpScpPQVc";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory for GifImageView. If the asset is missing, the
        // empty catch leaves the view blank and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open( ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer6 = this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours every opaque pixel of the icon with the red colour resource.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView difficultyLevel = (ImageView) findViewById(R.id.image);
        difficultyLevel.setImageResource(R.drawable.clases_06);
        final String titulo1 = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id as
                // string extras.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, and the biyearly and yearly checks
        // only run inside that branch. When the monthly flag is false the ad request is made
        // instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }


        } else  {
            setUpBottomBanner();
        }





        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) settings. Both read
        // as true when unset.
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this) ;
        // The exercise lasts 40 seconds. This value also scales the progress calculation in every
        // tick.
        duration = Integer.parseInt("40");




        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it empty from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms. The product is computed as an int and then widened to long.
        final long timeCountInMilliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to progress by dividing by duration * 10 = 400. For
                    // example, 40000 ms gives 100, 25000 ms gives 62, and under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            @Override
            public void onFinish() {

                    // Whistle and spoken title are separate settings, so either, both or neither
                    // may sound.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                if (sharedPref.getBoolean("voz", true)) {
                    String text =(titulo1);
                    // Speaks the current exercise name on completion.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so back from M6 does not return to this workout chain.
                finishAffinity();

            }
        }.start();



        ImageView out = (ImageView) findViewById(R.id.buttonClose);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows the dialog itself, so the reference is never used
                // afterwards. The countdown pauses while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView abc=(ImageView)(findViewById(R.id.buttonShare));
        abc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Wraps the send intent in a chooser titled "Share with" so the user picks the
                // target app.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                final long timeCountInMilliSeconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking into the same
                    // label and bar.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so a change to one
                // must be copied to the other.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = (titulo1);
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the countdown stops at its next tick, and the label keeps
                // its last value until continue is pressed.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }

            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a tick still pending cancels the timer
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name, a different string resource from this
                    // screen's exercise name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() leaves earlier activities in the task.
                finish();

            }
        });




     ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping ahead stops this timer the same way as going back does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this screen's exercise name before moving to M6.
                    String text = (ejercicioName);
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so the next Salir press can show one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, because onStop stops the animation.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button, so the countdown restarts from timeRemaining
            // and the resume cue is spoken again.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for automatic resume. A countdown
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses, just like
        // the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }











    /**
     * Builds and shows the confirm-exit dialog in its constructor. The close and Continuar buttons
     * only dismiss it, leaving isPaused true, so the countdown stays stopped until the continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog. That has the same
            // effect as the close button.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button finish = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this screen and earlier screens in the task with the same affinity
                    // before opening the workout's entry screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                    // Subs
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        } else {
                        }
                        // Subs
                    } else {

                    // Shows the interstitial loaded by requestNewInterstitial when the monthly
                    // flag is false.
                    mInterstitialAd.show();
                }
                // Marks the screen as cancelled so any pending tick stops the timer.
                isCanceled = true;



                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Nothing is shown until this call, after all listeners are attached.
            dialog.show();
        }
    }


}
