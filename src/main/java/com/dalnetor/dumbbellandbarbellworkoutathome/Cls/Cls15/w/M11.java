/*
 * Runs one timed exercise step of a workout routine. It shows the exercise's name, a GIF animation
 * read from assets, a countdown text and a progress bar, and speaks cues through TTSManager when
 * the "voz" preference is on. A CountDownTimer ticking every 100 ms drives the display; when it
 * finishes, it whistles, announces the next exercise and replaces this screen with P12, while the
 * left and right arrows jump to P11 or P12 at once. Pausing, leaving and stopping all work through
 * the shared isPaused and isCanceled flags, which the running timer checks on each tick before
 * cancelling itself. timeRemaining carries the time left, so the continue button can start a fresh
 * timer from where the old one stopped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Set once in onCreate. The first four values are passed to DetailActCls, and ejercicioNext is
     * the name spoken when moving on to P12.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Both helpers open the PREF_FILE store, which holds the subscription flags and is separate
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns false for any key never saved, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default app preferences, read for the "voz" voice and "pito" whistle switches; both count as
     * on when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every pause-like action. The running timer reads it on its next tick and cancels
     * itself, so the countdown stops within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving for another exercise or quitting. Like isPaused, it makes the timer cancel
     * itself, and onStop uses both flags to decide whether to resume later.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick. It is zero until the first tick and is the starting
     * value of every timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and a pause
     * chosen by the user stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private TextView textView;

    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds. The countdown runs for duration * 1000 ms, and the progress
     * divisor is duration * 10.
     */
    private int duration;

    /**
     * Uses commit, so the write has finished when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor _editor = getPreferenceEditObject();
        _editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The GIF name is looked up in the app's assets, and the video id is only passed on to
        // DetailActCls.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);


        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        TextView titleView= findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view stays without
        // animation while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView view = findViewById(R.id.ejer11);
        view.setImageResource(R.drawable.ic_tool_8);


        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the details screen pauses the countdown. Because isPaused is already
                // true when this activity stops, onStop leaves resumeOnStart false, so coming back
                // keeps it paused until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent1=new Intent(M11.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity (intent1);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        // Evaluates to 40, so each step lasts 40 seconds.
        duration = Integer.parseInt(40 + "");
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                new DialogInfoClases15NoEquip(M11.this);
            }
        });



        // Only the monthly flag decides here: when it is set, the banner is hidden whatever the
        // other two flags hold, and the nested checks just repeat the hide; otherwise
        // setUpBottomBanner requests an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean mSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mSubscribedToMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean mSubscribedTo6Months = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mSubscribedTo6Months) {
                mBottomBanner.setVisibility(View.GONE);
                boolean mSubscribedToYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mSubscribedToYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar= findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by cancelling any previous timer and building a new one that starts from
                // timeRemaining. For example, a 40 s step paused at 23 400 ms continues from 23
                // 400 ms.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer built at the end of onCreate, so a
                // change to one must also be made to the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished){ //countDownInterval is reached.

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the time left to a value from 100 down to 0. With duration 40
                            // the divisor is 400, so 40 000 ms gives 100, 20 000 ms gives 50 and
                            // 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() { //If all countDownInterval is reached.

                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String con = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(con);
                }

            }
        });


        ImageView buttonPausa= findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the animation and sets the flag; the timer object is left to cancel
                // itself on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }

                isPaused=true;
            }
        });


        ImageView botonAnterior= findViewById(R.id.left);
        botonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised before finishing, so the old timer cannot reach
                // onCountdownFinish and open P12 after the user has chosen P11.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pau + name);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // A zero transition animation makes moving between steps look like staying on one
                // screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView botonSiguiente= findViewById(R.id.right);
        botonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pau + name);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView cerrarRutina= findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog handles its own navigation; this listener only pauses the countdown
                // while the dialog is open.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView shareButton= findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/" +
                        "apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Turned half a turn, so the bar fills from the opposite end to its default.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created before the first timer starts and before any click can reach initQueue, since
        // every spoken cue goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this gives 40 000 ms. The product is computed as an int and widened to
        // long only afterwards.
        long tReloj = duration * 1000;

        countDownTimer = new CountDownTimer(tReloj, 100){
            @Override
            public void onTick(long millisUntilFinished){ //countDownInterval is reached.

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() { //If all countDownInterval is reached.

                onCountdownFinish();
            }
        }.start();

        // Loaded here and reloaded after each close, so an ad can be ready when the quit dialog
        // shows it.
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


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false, so then only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so resuming after a stop follows exactly the
            // same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }


   @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused or left, it stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through
        // DialogCerrarRutina.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    private void onCountdownFinish() {

        // The last tick can leave a small nonzero value, so the bar is set to zero here.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pau = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pau + name);
        }

        // Uses the same transition as the right arrow, so finishing the countdown and skipping
        // ahead both reach P12 the same way.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Both listener callbacks are empty, so the banner simply shows whatever ad loads.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
     * The null check guards the banner lifecycle calls. Subscribers' hidden banners are still
     * found in onCreate, so they also get pause, resume and destroy.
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


    /**
     * Called at startup and from onAdClosed, so after each shown interstitial a new one starts
     * loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the quit confirmation from inside its constructor; the instance itself
     * holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c){

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back only dismisses it and
            // leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss the dialog. Neither
            // restarts the timer, which stays paused until the activity's own continue button is
            // tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens Cl15Act, then dismisses the dialog and finishes this activity. Setting
            // isCanceled stops its timer so it cannot advance to P12 in the background.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent s = new Intent(getApplicationContext(), Cl15Act.class);
                    startActivity(s);

                    // The interstitial is shown only when the monthly subscription flag is unset.
                    boolean mSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (mSubscribedToMonthly) {
                        boolean mSubscribedTo6Months = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (mSubscribedTo6Months) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }



}
