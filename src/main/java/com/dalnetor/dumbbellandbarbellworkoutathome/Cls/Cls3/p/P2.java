/*
 * Runs one timed exercise screen: it plays an animation read from assets, counts 40 seconds down
 * on a text view and a progress bar, then starts M2. One countdown timer drives the screen. The
 * buttons, dialogs and onStop halt it by setting isPaused or isCanceled, which the timer checks on
 * each tick. The continue button and onStart rebuild it from timeRemaining, which each running
 * tick updates. Whistle and spoken cues follow the "pito" and "voz" settings, and subscription
 * flags in a separate preference store decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue on it, and each
     * call is guarded by the "voz" setting.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags are always checked together; either one makes the live timer cancel itself on its
     * next tick and keeps onStop from scheduling a resume. Only continue clears them.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can resume it; a countdown the
     * user paused stays paused across stop and start.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the left button before M1 opens; ejercicioName is the title and
     * is spoken on the way to M2.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" and "voz" switches, each read with a default of true;
     * this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Store for the subscription flags keyed by the SubsActivity ids, opened in mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()   {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()   {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag)  {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value)  {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, value);
        // commit writes synchronously, so a read right after it sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z04);
        ejercicioName = getResources().getString(R.string.z19);
        ejercicioDesc = getResources().getString(R.string.Desc_z19);

        // Asset name of the animation and the video value; both reach DetailActCls through the
        // info button's extras.
        ejercicioGif = "z19.gif";
        ejercicioVideo = "huQF5U68EGE";

        TextView tituloview = findViewById(R.id.titulo);
        tituloview.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gif = null;
        // The asset is read fully into memory and handed to the view as bytes; if opening or
        // reading fails, the screen carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            gif = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final copies so the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifclick = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because isPaused is already true when the detail screen covers this one, onStop
                // leaves resumeOnStart false, so on return the countdown waits for the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifclick);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly checks
        // inside only repeat that, so a false monthly flag loads the banner whatever the other two
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {

            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives duration = 40, so the countdown below runs 40 * 1000 = 40000 ms.
        String seconds = "40";
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and the buttons queue speech on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durtationInMillis = (long) duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused while this dialog is open and is resumed only by the
                // continue button.
                new DialogInfoClases3NoEquip(P2.this);
            }
        });

        // Exercise countdown; moves on to the next exercise when it ends
        countDownTimer = new CountDownTimer(durtationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A flag set by a button is seen here on the next tick, and the timer cancels
                // itself. timeRemaining keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                }

                else {
                    // Whole seconds, truncated: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50, and the value falls toward 0. The division is on longs and truncates.
                    int progress = (int) (((millisUntilFinished) / (duration * 10)));
                    progressBar.setProgress(progress);
                    // Written only while running, so it is the restart point both for continue and
                    // for onStart after onStop.
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // Both cues are on when the setting was never saved.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {

                    final String sn_novoz = ejercicioName;
                    ttsManager.initQueue(sn_novoz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so earlier screens do not stay under M2.
                finishAffinity();
            }
        }.start();

        ////Boton Cerrar ////
        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens first; the timer still stops on its next tick because
                        // the flag is checked there.
                        new P2.DialogCerrarRutina(P2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //****** bntShare ******//
        final ImageView imgview = findViewById(R.id.buttonShare);
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown the same way as info, so it also waits for continue
                // after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //****** Boton Continuar ******//
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue cue, which also happens when onStart clicks this button
                // after a stop.
                if (sharedPref.getBoolean("voz", true)) {

                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                final long timeRemainingBack = timeRemaining;

                // Cancelling first keeps two timers from running at once when continue is pressed
                // while the countdown is live; otherwise both would write the text, bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from what was left: paused at 23400 ms, the new timer counts down from
                // 23400 and the bar resumes at 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemainingBack, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        }

                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (((millisUntilFinished) / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this path follows the "pito" and "voz"
                        // settings.
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String sn_novoz = ejercicioName;
                            ttsManager.initQueue(sn_novoz);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //****** Boton Pausa ******//
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the live timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {

                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //****** Boton Left ******//
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the live timer and keeps onStop, which runs as this
                // screen is replaced, from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String neues = ejercicio0Name;
                    ttsManager.initQueue(neues);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike the end of the countdown, which uses
                // finishAffinity.
                finish();
            }
        });

        //****** Boton Right ******//
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same handover as the left button, but toward M2, speaking ejercicioName.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    final String neues = ejercicioName;
                    ttsManager.initQueue(neues);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built once per activity and loaded immediately below; it is shown only from the close
        // dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so that a later show has a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is cleared before the click so that a later stop can set it again; the
            // click rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: super is not called, and the close dialog decides instead.
        new P2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///******************** INTERSTICIAL ********************///
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private void requestNewInterstitial() {

        // The request carries a test device id and is reused for every reload after the ad is
        // closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /***************** BOTTOM BANNER HERE ***************/
    private void setUpBottomBanner() {

        // Requested only for unsubscribed users; subscribers keep the view hidden and never load
        // it.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    /*****************
     * Resume the ads
     ***************/
    @Override
    public void onResume() {

        super.onResume();

        // mBottomBanner is assigned in onCreate before this runs, and it is resumed even when
        // hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /*******************
     * Pause the ads
     **************/
    @Override
    public void onPause() {

        super.onPause();

        // Forwarded on every pause, including when a dialog or another screen covers this one.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /*******************
     * Destroy the ads
     **************/
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Forwarded when the activity is destroyed, after leaving for M1, M2 or Cl3Act.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    //******* DIALOG CERRAR RUTINA *******//
    private class DialogCerrarRutina {
        /**
         * Constructing the object shows the dialog at once; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses: isPaused stays true, so the countdown waits for the continue
            // button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This activity is finished and the dialog dismissed at the end, so it does not
                    // stay on the stack under Cl3Act.
                    Intent intentLv1 = new Intent(getApplicationContext(), Cl3Act.class);
                    startActivity(intentLv1);

                    // The same rule as the banner applies here: only the monthly flag decides, and
                    // an unsubscribed user gets the interstitial shown as Cl3Act opens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left before finish, so that onStop schedules no resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses; the countdown resumes through the screen's
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
