/*
 * Runs one timed exercise screen: it loops an exercise GIF from the assets, counts down 35 seconds
 * with a seconds label and a progress bar, and gives an optional whistle and spoken cues. The
 * timer can't be paused in place, so the pause, info, close and share actions set isPaused and the
 * running timer cancels itself on its next tick. The resume button then builds a new timer from
 * the milliseconds saved at the last tick. The left button opens P15, and the close button or Back
 * opens a dialog that leaves for Clase6Nivel1Entreno20. A bottom banner and an interstitial ad are
 * used unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    /**
     * Either hidden or loaded in onCreate depending on the subscription flag; onResume, onPause
     * and onDestroy pass their lifecycle calls to it when it is non-null.
     */
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer's onTick: when either flag is true, the timer cancels itself on its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds, used both for the starting milliseconds and for scaling the
     * progress value.
     */
    private int duration;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    //prf
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Reads the PREF_FILE store (mode 0, private), which is separate from the default preferences
     * that hold the "voz" and "pito" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with nothing saved counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the dialog only pauses; the countdown stays stopped until the resume
                // button is pressed.
                new DialogInfoClases6Nivel1Entreno20(M15.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, opened from the assets below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        // Of the exercise icon slots, ejer11 to ejer15 are hidden here and ejer10 gets an icon
        // further down.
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

        TextView tituloClase = (TextView) findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        ImageView ic_clase = (ImageView) findViewById(R.id.image);
        ic_clase.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        final String gif_path = ejercicioGif;
        try {
            // Reads the whole asset into a byte array before handing it to the GIF view; if
            // opening the asset throws IOException, no bytes are set and no animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif_path));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses rather than cancels, so after returning from DetailActCls the user can resume
        // from the saved time with the resume button.
        info.setOnClickListener((view) -> {
            gifImageView.stopAnimation();

            sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
            isPaused = true;
            Intent intent = new Intent(M15.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        });




        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
        // Gives 35 seconds, so the first timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again; any other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field; this copy is the starting value for the new
                // timer, while the tick handler writes back to the field.
                long timeRemaining = M15.this.timeRemaining;

                // Cancels any earlier timer first so two timers never tick and update the views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: pausing with 12400 ms left and then pressing resume starts this timer
                // at 12400 ms. If no tick has run yet, the field is still 0 and the timer starts
                // at zero.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12400 ms shows "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500
                            // gives 50 and 0 gives 0; the value falls as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M15.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so voice cues play unless the user has stored false.
                if (sharedPref.getBoolean("voz", true)) {
                    String  weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String  text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets both flags so the running timer cancels on its next tick even though this
                // activity finishes.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String  si = getResources().getString(R.string.pausa);
                    String  no = ejercicioName;
                    ttsManager.initQueue(si + no);
                }


                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between this screen and P15.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Hidden, so this screen offers no forward step.
        right.setVisibility(View.GONE);
        ImageView clase_close = (ImageView) findViewById(R.id.buttonClose);

        clase_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so the timer stays paused until
                // the resume button is pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // Turning the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners are set up but before any click can run, so the
        // listeners find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeRemaining = duration * 1000;

        // Same tick and finish logic as the resume button's timer; a change to one must be made in
        // the other as well.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    M15.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // After each close, the listener requests a new ad so that another one can be loaded for
        // the next exit.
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
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it pauses and asks through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar and label, stops the GIF, then plays the whistle if "pito" is on and speaks
     * the end text if "voz" is on; it does not move to another screen.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String  end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }


    }


    private void requestNewInterstitial() {
        // Marks DEVICE_ID as a test device, so that device gets test ads.
        AdRequest AdRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(AdRequest2);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called and both of its callbacks are empty.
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
        // Cancelling here keeps ticks from touching views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the dialog right away; callers don't keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it and leaves the timer paused just
            // like the continue button.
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

                    // Starts the plan screen before this one finishes, so the user lands there
                    // whether or not an ad is shown.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);
                    // Only the monthly flag matters: the inner result is thrown away and the
                    // interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // Marks the timer to cancel on its next tick, and onDestroy also cancels it
                    // after finish.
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

}
