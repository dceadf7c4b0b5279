/*
 * Runs one step of a workout sequence: it shows exercise z78 with its GIF, counts down 40 seconds
 * on a text label and a rotated progress bar, and on finishing plays a whistle and/or speaks the
 * name before opening M10 and clearing the task. Pausing is cooperative: buttons, dialogs and
 * onStop set isPaused or isCanceled, and the running timer cancels itself at its next tick,
 * leaving timeRemaining as the resume point. The continue button then builds a fresh timer from
 * that point. Ads appear only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {


    //shared preferences file name
    public static final String PREF_FILE = "MyPrfDB";

    //test device for ad requests
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Created in onCreate and reloaded each time it is closed. It is shown only from the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds, set to 40 in onCreate. Both tick handlers divide by
     * duration*10, so it must be non-zero before any timer starts.
     */
    private int duration;

    /**
     * Name of the previous exercise (R.string.z70), spoken when the left arrow goes back to M9.
     */
    String ejercicio0Name;
    /**
     * Current exercise (R.string.z78). It is used as the title, sent to DetailActCls, and spoken
     * when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //ye banner ke liye variable hai
    private AdView mBottomBanner;

    /**
     * Default preferences. The key "pito" gates the whistle and "voz" gates the spoken prompts;
     * both read as true when absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TextView textView;

    private ProgressBar progressBar;

    /**
     * When set, the running timer cancels itself on its next tick. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left through the arrows or the exit dialog; it stops ticks in the
     * same way as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Continue restarts the countdown from this
     * value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recent timer. Continue cancels the old timer before replacing it, and onStop
     * cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. As a result, onStart resumes
     * automatically only in that case, and not after the user paused.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Mode 0 is MODE_PRIVATE. MyPrfDB is a separate file from the default preferences in
     * sharedPref, and only the subscription flags are read from it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key counts as false, so a user with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait prevents recreation on rotation. A rotation would run onCreate again
        // and restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the exercise list sets isPaused. The timer stops at its next tick and stays
        // stopped after the dialog closes, until continue is pressed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P10.this);
            }
        });

        // definir lista de titulos y gifs
        ejercicio0Name = getResources().getString(R.string.z70);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // The asset name matches the string resource name. It is also passed to DetailActCls as
        // the "gif" extra.
        ejercicioGif = "z78.gif";
        //video
        ejercicioVideo = "P4JLDGwpY1w";

        // nombre
        TextView textV = (TextView) findViewById(R.id.titulo);
        textV.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays empty; onStart calls startAnimation on it
        // again regardless.
        try {   byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //("numero ejercicio")
        ImageView textV7 = (ImageView) findViewById(R.id.ejer10);
        textV7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the drawable's opaque pixels with colorRojo, keeping the icon's shape.
        textV7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //clases image sticker
        ImageView todayImage = (ImageView) findViewById(R.id.image);
        todayImage.setImageResource(R.drawable.clases_06);

        //info data
        final String title = ejercicioName;
        // Final locals let the listener below capture the values as they are at this point.
        final String description = ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pausa mi gif
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls reads the keys "titulo", "desc", "gif" and "video". The countdown
                // is paused first, so it does not keep running behind the detail screen.
                Intent detailIntent =new Intent(P10.this, DetailActCls.class);
                detailIntent.putExtra("titulo",title);
                detailIntent.putExtra("desc",description);
                detailIntent.putExtra("gif",gifName);
                detailIntent.putExtra("video",videoId);
                startActivity(detailIntent );
            }
        });


        // start banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // hide banner ads if subscription purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only monthlyId decides the outcome. When it is true the banner is hidden whatever
            // the nested checks find; when it is false the banner loads, even if the biyearly or
            // yearly flag is true.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // else setup banner
            setUpBottomBanner();
        }
        //end banner

        TextView textView2= (TextView)findViewById (R.id.textPausa);
        textView2.setText(R.string.preparate);

        //-------------------precarcar preferencias ---------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses the literal "40", so the countdown below becomes 40 * 1000 = 40 000 ms.
        duration= Integer.parseInt("40");
        //
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees because it is fed the share of time left, so it empties
        // from the other end as the count runs.
        progressBar.setRotation(180);
        //ab likho time ka number jo show hoga
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // here text view will show count down until finish


        int countDownTime = duration * 1000;

        countDownTimer = new CountDownTimer(countDownTime, 100) {


            // jo ye on tick hai ye tb tk chalega jb tk hmara duration khatm na ho jaye
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) { // become pause if you are switching to other activity

                    // Integer division shows whole seconds; for example, 12 345 ms displays "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400 for 40 s. So 40 000 ms gives 100, 20 000 gives 50 and 399
                    // gives 0: the bar shows the percentage of time left, not time elapsed.
                    int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished; // it returns miliseconds
                } else {
                    // The flags are checked only here, so a pause takes effect at the next tick.
                    // At that point timeRemaining still holds the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {

                // Both prompts default to on when the user never changed the settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeek = ejercicioName;
                    ttsManager.initQueue(textToSpeek);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // back key cannot return to earlier steps. The arrow buttons use finish() instead
                // and close only this screen.
                finishAffinity();
            }
        }.start();


        //close
        ImageView buttonCerrar=(ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the variable is not needed
                // afterwards. The timer stays paused even if the dialog is dismissed.
                DialogCerrarRutina dial = new DialogCerrarRutina(P10.this);

                //pausa
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pausa
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page link as plain text through the system chooser. The
                // countdown remains paused when the user comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase first when "voz" is on. onStart also reaches this code
                // through performClick, so an automatic resume speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeek = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeek);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never update the same
                    // views at once.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining rather than duration, so the count
                // continues where the last unpaused tick left off. Progress still divides by
                // duration*10, so the percentage stays relative to the full 40 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {  // become pause if you are switching  to other activity

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished; // it returns miliseconds
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        // Like the first timer's onFinish, this path follows the pito and voz
                        // settings.
                        String textToSpeek = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textToSpeek);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //mi pausa is a image btn
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeek = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeek);
                }
            }
        });



        // left
        ImageView leftImage=(ImageView)findViewById(R.id.left);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself at its next tick, so
                // its onFinish does not start M10 after this screen has moved to M9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeek = ejercicio0Name;
                    ttsManager.initQueue(textToSpeek);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ImageView rightImage=(ImageView)findViewById(R.id.right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stop as the left arrow. M10 is the same screen the countdown would have
                // opened, but this path uses finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeek = ejercicioName;
                    ttsManager.initQueue(textToSpeek);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // admob interstitial ad
        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources, so test and release builds can differ without code
        // changes.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next time the exit dialog is used.
                requestNewInterstitial();
            }

        });

        //Request to load an ad
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick, so the resume happens once per stop. The click
        // restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A user pause stays a pause after the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once so that no tick or onFinish runs while the screen is hidden;
            // timeRemaining keeps the resume point.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving the screen, and pauses the
        // countdown.
        DialogCerrarRutina dial = new DialogCerrarRutina(P10.this);

        //to pause my gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its buttons can call P10's finishAffinity, startActivity and ad
     * fields directly. The dialog shows itself in the constructor.
     */
    private class DialogCerrarRutina {

        private  DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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

                    // Closes this activity and the ones below it, then starts
                    // Clase6Nivel3Entreno22. The interstitial is shown only when the monthly flag
                    // is false.
                    finishAffinity();
                    Intent backintent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(backintent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set last, so any tick still pending finds the flag and cancels the timer.
                    isCanceled = true;

                }
            });

            //btn continue
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog. The countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();


        }
    }

    private void requestNewInterstitial() {
        // Every interstitial request names DEVICE_ID as a test device.
        AdRequest adRequestAd = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestAd);
    }

    //     BANNER ADS Method
    private void setUpBottomBanner(){
        // Load a banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd; both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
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
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy follow the activity's lifecycle, so the ad
            // view stops its work while the screen is not in front.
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
