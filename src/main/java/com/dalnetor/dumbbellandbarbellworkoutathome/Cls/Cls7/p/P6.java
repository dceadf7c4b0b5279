/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 40
 * seconds on a text field and a progress bar, then whistles and/or speaks and moves on to M6. The
 * countdown is driven by the shared flags isPaused and isCanceled, which every tick checks.
 * Setting either one makes the running timer cancel itself on its next tick. The last ticked value
 * stays in timeRemaining, so the continue button can start a fresh timer from there. onStop and
 * onStart use resumeOnStart to pause a running countdown while hidden and restart it on return.
 * Banner and interstitial ads are shown unless a subscription flag is stored in the PREF_FILE
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Shows whole seconds left, written by every active tick.
     */
    private TextView textView;
    /**
     * Filled from millisUntilFinished on each tick and set to 0 when the countdown ends.
     */
    private ProgressBar progressBar;

    //for voice settings
    private TTSManager ttsManager = null;

    /**
     * True after pause, info, share, close or back, and before leaving through the arrow buttons.
     * Only the continue button (or onStart replaying it) clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left, so no later tick updates the views. It is cleared again
     * by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, copied from each active tick. It is the start length of the timer
     * that continue builds, so it must be kept up to date before any pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. onStart reads it and clears it so the
     * resume happens just once.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds. It also scales the progress value, so changing it keeps the bar
     * proportional.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches. This is a
     * separate store from PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    //GIF imageviem
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    /**
     * Store where the subscription flags are kept. Mode 0 opens it as private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /*Account Subscribe*/
    public boolean getSubscribeItemValueFromPref(String key) {

        // Missing keys read as false, so a user with no stored purchase counts as unsubscribed and
        // sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /*Account Subscribe*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Layout views are looked up after this call; calling findViewById earlier would return
        // null.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z21);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejer11 = findViewById(R.id.ejer11);
        // This screen hides the slots ejer11 to ejer15 and leaves ejer8 to ejer10 as the layout
        // defines them.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView exeName = findViewById(R.id.titulo);
        exeName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes rather
            // than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 icon with colorRojo using SRC_IN, so only the icon's shape takes the
        // colour.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //cambia de imagen en segundo = GENERAL
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Copied into locals so the info click listener can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false, and on return the timer waits for the continue
        // button.
        gifImageView.stopAnimation();
        isPaused = true;
        Intent tu = new Intent(P6.this, DetailActCls.class);
        tu.putExtra("titulo", titu);
        tu.putExtra("desc", des);
        tu.putExtra("gif", g);
        tu.putExtra("video", v);

        startActivity(tu);
            }
        });

        /* If Subscribe BottomBanner will be hidden*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The three subscription keys are tried in turn, and any one set to true hides the banner.
        // Only when all three are false is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        } else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
            } else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                } else {

                    setUpBottomBanner();
                }
            }
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(getResources().getString(R.string.preparate));

        // Read again inside each callback, so a change to the voice or whistle switches takes
        // effect on the next event.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // For example, 40 seconds gives 40000 ms, with a tick every 100 ms.
        final long tiempo = duration * 1 * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shows the class info dialog while the countdown stays paused until continue is
                // pressed.
                new DialogInfoClases7NoEquip(P6.this);

            }
        });

        countDownTimer = new CountDownTimer(tiempo, 100) { // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {

                // Both flags are checked on every tick because pausing never calls cancel
                // directly. The timer stops itself here on the first tick after a flag is set.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 12345 ms shows as "12".
                    textView.setText("" + millisUntilFinished / 1000);

                    // Divides by duration*10, which is 400 for 40 seconds. 40000 ms gives 100 and
                    // 20000 ms gives 50, so the value runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();

                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to true when never set, so a fresh install both
                // whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the z23 name, the same string used as this screen's title.
                    String ejercicioName = getResources().getString(R.string.z23);
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, finishAffinity also closes every activity below this
                // one in the task. That leaves M6 without a back stack.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the helper shows the close dialog at once. Pausing here means the
                // countdown stays stopped even if the user picks "no".
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown. On return it waits for continue, for the same reason as
        // the info screen.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voice is announced before the restart, so onStart's replayed click also speaks
                // this prompt.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked value, not from the full duration. If the timer
                // was never paused, this is the value from its most recent tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Still scaled by the full duration, so resuming at 20000 ms puts the
                            // bar back at 50, not at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {

                            cancel();
                        }
                    }

                    // Same end sequence as the first timer. An edit to one onFinish has to be
                    // copied into the other.
                    public void onFinish() {

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicioName = getResources().getString(R.string.z23);
                        ttsManager.initQueue(ejercicioName);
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

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag. The running timer notices it on its next tick, at most about
                // 100 ms later.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick. It also keeps
                // onStop from scheduling a resume while the screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the z21 name, the same string loaded into ejercicio0Name.
                    String ejercicioName = getResources().getString(R.string.z21);
                    ttsManager.initQueue(ejercicioName);               }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, so activities further down the task remain.
                finish();
            }

        });

        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the z23 name here too, then jumps to M6 without waiting for the
                    // countdown.
                    String ejercicioName = getResources().getString(R.string.z23);
                    ttsManager.initQueue(ejercicioName);               }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is loaded, so the next exit through the
        // close dialog has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Runs on first start too, when resumeOnStart is still false and only the GIF is started.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so the resume path, including the voice prompt, is
            // shared with a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is flagged for resume. One the user paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which runs before any onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving, and pauses the countdown as the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Each load builds a new request. The interstitial is loaded once from onCreate and again
        // after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both callbacks are empty, so load results
        // change nothing here.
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

        // The banner is looked up in onCreate even for subscribers, where it is only hidden. The
        // null checks guard the ad lifecycle calls.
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
     * Constructing this helper builds and shows the dialog at once, and no reference to it is
     * kept. Its buttons act on the enclosing activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back just dismisses the dialog. Like
            // "no", this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogSi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl7Act before finishing, so the user lands there rather than on
                    // whatever was below this screen.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));

                    // Same three-key check as the banner: the interstitial is shown only when no
                    // subscription flag is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {

                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the countdown as cancelled before finish(), so onStop does not set
                    // resumeOnStart and any remaining tick stops the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused until continue is tapped.
            dialogNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
