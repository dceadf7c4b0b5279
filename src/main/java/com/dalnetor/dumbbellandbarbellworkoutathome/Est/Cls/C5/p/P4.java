/*
 * Runs one timed exercise step: it plays the exercise GIF from assets and counts down 30 seconds,
 * then whistles, speaks the exercise name as preferences allow, opens M4 and closes the task's
 * activities. The pause, continue, previous, next, info, share, close and back handlers all steer
 * the timer through the shared flags isPaused and isCanceled and the saved timeRemaining. A
 * running timer cancels itself on its next tick once either flag is set, and continue builds a
 * fresh timer from the saved time. onStop pauses a running timer and onStart replays the continue
 * button. Subscription flags in a private preference file decide whether banner and interstitial
 * ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by the pause, info, share, close and back handlers and by onStop; a timer that sees it
     * true on a tick cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the previous, next or exit buttons; only the continue handler
     * clears it again, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop interrupted a countdown that was actively running, so onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it sets the timer length and also scales the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unrecorded purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait for this step.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_15);
        ejercicioName = getResources().getString(R.string.est_16);
        ejercicioDesc = getResources().getString(R.string.Desc_est_16);
        ejercicioGif = "est_16.gif";
        ejercicioVideo = "odv9Dx2dkv0";

        // The image slots ejer8 to ejer15 in this layout are all hidden here.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView ejerName = (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before playback; if opening or reading it throws
        // an IOException, the view stays without animation and setup continues.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif ));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView icon = (ImageView) findViewById(R.id.ejer4);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Nombre del dibujo circular en el layout abajo
        ImageView ejercicio_5_3 = (ImageView) findViewById(R.id.image);
        ejercicio_5_3.setImageResource(R.drawable.est_clases_05);

        // Final copies let the anonymous click listener capture these values for the detail
        // screen.
        final String title = ejercicioName;
        final String description =ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The running countdown sees this flag within 100 ms and cancels itself, so the
                // timer stays stopped while the detail screen is open until continue is pressed.
                isPaused = true;

                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Banner Ad intialize
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again; when the monthly flag is false, the banner loads whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
        }
        }else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length is 30 seconds.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees mirrors the direction in which its fill is drawn.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //TTS initialize
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total length is duration*1000 = 30000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29999 ms left shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto a falling scale:
                    // 30000/300 = 100 at the start, 15000/300 = 50 halfway, and it nears 0 at the
                    // end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled the timer stops for good; timeRemaining keeps the
                    // last active value for a later continue.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {


                // Both settings default to true, so the whistle and voice are on when the user
                // never set them.
                if(sharedPref.getBoolean("pito",  true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",  true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent questionAct = new Intent(P4.this, M4.class);
                startActivity(questionAct);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back does not return to this step.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the helper shows the dialog at once; the reference is not used
                // afterwards.
                DialogCerrarRutina cdd = new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser; the timer stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",  true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continue animation
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue timer
                if (countDownTimer != null) {
                    // The old timer is canceled first so that two timers never tick and finish at
                    // once.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved time: paused at 12345 ms, it restarts with
                // 12345, shows 12 and sets the progress to 12345/300 = 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // This finish path matches the first timer's: whistle, voice, reset bar,
                        // open M4 and close the task's activities.
                        if(sharedPref.getBoolean("pito",  true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",  true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent questionAct = new Intent(P4.this, M4.class);
                        startActivity(questionAct);

                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing relies on the timer canceling itself on its next tick; timeRemaining
                // keeps its value for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz",  true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer; finish() removes only this activity, unlike the
                // finishAffinity used when the timer ends.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",  true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",  true)) {
                    // Announces the same name that the natural end of the countdown speaks before
                    // opening M4.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        // Interstitial Ad intialize
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context and gets its unit id from
        // resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an interstitial is closed, another one is requested so that the next exit has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        //Load Interstitial ad
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared first so the automatic resume happens only once; performClick
            // reuses the continue logic, including its voice cue and the new timer.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actively running is interrupted; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceling here stops the timer at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of the default finish, and pauses the timer while it
        // is shown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Constructing this class builds and shows the exit dialog; only the exit button leaves the
     * screen, while the close icon and the continue button just dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens C5Act, then shows the interstitial unless the monthly flag is
                    // true, marks the run canceled and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5Act.class);
                    startActivity(intent);

                    // This is the same monthly-only check as the banner: the nested checks take no
                    // action, and any case where the monthly flag is false shows the ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Do Nothing
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Do Nothing
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Do Nothing
                            }
                        }
                    } else {
                        //Interstitial Ad
                        mInterstitialAd.show();

                    }

                    //Stop program
                    isCanceled = true;
                    // The dialog is dismissed before the activity finishes.
                    dialog.dismiss();
                    finish();
                }
            });

            // This button only dismisses the dialog; isPaused stays true, so the countdown stays
            // stopped until the screen's own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only from onCreate when the monthly flag is false; the listener callbacks it sets
     * take no action.
     */
    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner's lifecycle calls run whether or not an ad was ever loaded into it.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }
}
