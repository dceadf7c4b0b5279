/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * counts down 40 seconds with a text and a progress bar, and then opens P8. A CountDownTimer
 * ticking every 100 ms drives the screen. Buttons, lifecycle callbacks and dialogs set the flags
 * isPaused and isCanceled, which make the running timer cancel itself on its next tick, and
 * timeRemaining lets the play button start a new timer where the old one stopped. Voice prompts
 * and a whistle depend on default preferences, and banner and exit interstitial ads are skipped
 * when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Set once in onCreate: the current exercise's texts and assets, plus the next exercise's
     * name, which is spoken by the right arrow and when the countdown finishes.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // Sound setting stored in preference
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    // if exercise is paused
    private boolean isPaused = false;

    // if countdown is canceled
    private boolean isCanceled = false;

    // variable saving time remaining, it's used when resuming countdown
    private long timeRemaining = 0;
    /**
     * Replaced with a new instance on every resume, and the previous instance is cancelled first,
     * so only one timer should be updating the views at a time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts it after the
     * screen returns, while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    // countdown duration
    private int duration;

    // text that shows time
    private TextView textView;
    // progress bar
    private ProgressBar progressBar;

    /**
     * Created near the end of onCreate, before any click can reach the listeners that call
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * A separate preference file from the default preferences that hold the "voz" and "pito"
     * switches. Only the subscription flags are read from here.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never written reads as false, so a user with no stored purchase state is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //AdMob setting
    private AdView mBottomBanner;
    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Interstitial setting
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up pot-rait mode activity
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must contain every view id looked up below, or findViewById returns null and
        // the following calls fail.
        setContentView(R.layout.activity_clase_ejercicio);

        //Alert dialog description exercise for sub-page
        ImageView buttondesc = (ImageView) findViewById(R.id.buttonInfoClases);
        buttondesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, which stops at its next tick. Play
                // must be pressed to continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno7 dialog = new DialogInfoClases4Nivel2Entreno7(M7.this);
            }
        });

        //Set up gif image
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name read into the GIF view below and also passed to DetailActCls as the
        // "gif" extra.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        // Hides the icon slots from ejer11 to ejer15 for this exercise. ejer8 to ejer10 are
        // declared but left as the layout sets them.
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

        ImageView image_class = (ImageView) findViewById(R.id.image);
        image_class.setImageResource(R.drawable.clases_04);

        TextView tv_title = (TextView) findViewById(R.id.titulo);
        tv_title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory from the assets. If the asset cannot be opened,
            // the IOException is ignored and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //Tool icon
        ImageView tool = (ImageView) findViewById(R.id.ejer7);
        tool.setImageResource(R.drawable.ic_tool_8);

        // Copied into final locals so the anonymous click listener can capture them for the intent
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Intent to sub-page info exercise
        LinearLayout items = (LinearLayout) findViewById(R.id.info);
        items.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused so the countdown stops while DetailActCls is in front. The user
                // resumes it with play after coming back.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Set up contador
        duration = Integer.parseInt("40");

        //Ads start
        //Adaptive banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks only hide it again. When it is false the banner is loaded.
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
        //Ads end

        //Continue Counter
        ImageView playbutton = (ImageView) findViewById(R.id.continuar);
        playbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer before making a new one, so pressing play twice does
                // not leave two timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last value stored by onTick, so the text and the bar continue
                // from where the pause left them.
                countDownTimer = new CountDownTimer(timeRemaining,100){
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds rounded down by integer division. For example,
                            // 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Turns the remaining time into a percentage of the full duration.
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int i = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            //Update time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String b = getResources().getString(R.string.sn_weiter);
                    String e = b;
                    ttsManager.initQueue(e);
                }
            }
        });

        //Pause Counter
        ImageView pausebutton = (ImageView) findViewById(R.id.pausa);
        pausebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String b = getResources().getString(R.string.sn_pause);
                    String e = b;
                    ttsManager.initQueue(e);
                }
                // Only raises the flag. The timer cancels itself on its next tick, within 100 ms,
                // and timeRemaining keeps the last ticked value for resuming.
                isPaused = true;
            }
        });

        //Previous exercise
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops and cannot reach
                // onCountdownFinish, which would also open P8, after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    String c = a + b;
                    ttsManager.initQueue(c);
                }
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                // Turns off the activity transition animation so consecutive exercise screens
                // replace each other instantly.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioNext;
                    String c = a + b;
                    ttsManager.initQueue(c);
                }
                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Alert dialog close exercise
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned instance
                // is not needed. The countdown is paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share app link
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and sends a plain-text app store link through the system
                // chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Set up progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the opposite end from its default
        // direction as the progress falls.
        progressBar.setRotation(180);

        //Set up text showing remaining time
        textView = (TextView) findViewById(R.id.timer);

        // init text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        //Set up countdown
        countDownTimer = new CountDownTimer(duration * 1000,100){
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int i = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    //Update time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial Ads init
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad whenever one is closed keeps an interstitial loading for the next
        // exit from this screen.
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
        gifImageView.startAnimation();
        // Resumes by running the play button's own click handler, so both paths share the same
        // restart logic. On the first start, after onCreate, this only starts the GIF.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running countdown when the screen is hidden and remembers to restart it. A
        // countdown that is already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is current. It empties the bar, plays the whistle if
     * "pito" allows it, announces the next exercise, and replaces this screen with P8.
     */
    private void onCountdownFinish () {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String a = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            String c = a + b;
            ttsManager.initQueue(c);
        }
        Intent i = new Intent(this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine. Its close and continue buttons only dismiss it,
     * and the exit button leaves the routine for C4N2E7.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog in the same way as the
            // continue button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to C4N2E7 and finishes this activity below.
                    Intent i = new Intent(getApplicationContext(), C4N2E7.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters. The interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //do nothing
                            }
                            //do nothing
                        }
                        //do nothing
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running countdown on its next tick so it cannot reach
                    // onCountdownFinish and open P8 after leaving. Then the dialog is dismissed and
                    // the activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing the dialog does not clear isPaused, so the countdown stays stopped until
            // play is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /* *********************************************
    ******************* AdMob **********************
    ************************************************ */

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. The listener callbacks below are
        // left empty.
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
     * Forwards the activity lifecycle to the banner. The null checks cover the case where onCreate
     * did not reach the banner lookup.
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

    //Interstitial Ads request
    private void requestNewInterstitial() {
        // Starts loading a fresh interstitial. It is called once from onCreate and again after
        // each ad is closed.
        AdRequest adRequestInt  = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInt);
    }
}
