/*
 * Runs one timed exercise screen: it plays the exercise GIF from the app assets, counts down 20
 * seconds with a progress bar and a seconds label, and speaks cues through TTSManager when the
 * "voz" setting is on. The countdown is driven by the shared fields isPaused, isCanceled and
 * timeRemaining, which the click handlers set and every tick reads. A tick that sees either flag
 * cancels its own timer, and resuming starts a fresh timer from the last saved timeRemaining.
 * Banner and interstitial ads are loaded only when the stored monthly subscription flag is false.
 * Leaving goes either back to P15 or, through DialogCerrarRutina, to Cl19Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Must have onCreate run before any handler or lifecycle method, since those handlers dereference
 * gifImageView, sharedPref, ttsManager, progressBar and textView, which are all assigned there.
 */
public class M15 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate, before any click can reach the handlers
     * that queue speech.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that takes the user away from the timer (info, pause, close, share,
     * back), so the running timer stops on its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the countdown, written by each tick that runs while not paused.
     * It starts at 0 and is only raised by a tick, so resuming starts a new timer of exactly this
     * length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    // Preferences
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Reads a subscription flag keyed by the SKU string. A key that was never written reads as
     * false, so a device with no stored purchase is treated as unsubscribed and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }
    /**
     * Writes with commit(), which stores the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise title, description, GIF asset name and video id are fixed for this screen
        // and are passed on unchanged to DetailActCls when the info area is tapped.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //Bottom bar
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

        // Título
        TextView _nameTextView = (TextView) findViewById(R.id.titulo);
        _nameTextView.setText(ejercicioName);
        ImageView _image = (ImageView) findViewById(R.id.image);
        _image.setImageResource(R.drawable.clases_19);

        // INIT Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Info Ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout)findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Opening the detail screen pauses the countdown, and the timer cancels itself on
                // its next tick.
                isPaused = true;
                Intent detail = new Intent(M15.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });
        // Bottom
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, parsed from a fixed string. Every timer length, label and
        // progress value below derives from it.
        String d = "20";
        duration =  Integer.parseInt(d);

        // Click info clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is enough to show it; the reference itself is not
                // used again.
                DialogInfoClases19NoEquip d = new DialogInfoClases19NoEquip(M15.this);
            }
        });


        // 1. Ads banner ---------------------------------------------------------------------------
        //Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; the inner checks only hide it again. When the monthly flag is false, the
        // banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Init
            setUpBottomBanner();
        }
        // Fin Ad ----------------------------------------------------------------------------------


        // Buttons
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first ensures two timers never tick at once if
                // resume is tapped while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the saved remaining time with 100 ms ticks. The tick logic
                // matches the first timer created in onCreate, so both paths update the label, the
                // bar and timeRemaining in the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((pausa));
                }

            }
        });
        //
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((pausa));
                }

                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the last tick that ran.
                isPaused = true;

            }
        });


        // Bottom actions --> go back -------------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well as isPaused means any tick still delivered before
                // finish() stops the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;//ejercicio en curso
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue((pausa + text));
                }
                Intent start = new Intent(M15.this, P15.class);
                startActivity(start);
                // Passing zero for both animations replaces this screen with P15 without a visible
                // transition.
                overridePendingTransition(0, 0);//para que no aparezca animacion
                finish();
            }
        });
        // Right button --> not used ---------------------------------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        // Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the close dialog also pauses the countdown, so the time does not keep
                // running while the user decides.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Init Progres ------------------------------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Timer

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 20 this gives 20000 ms. The multiplication is done in int before it is
        // widened to long.
        long durationMillis = duration*1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 100-to-0 value. With duration 20 the divisor
                    // is 200, so 15000 ms left gives 75 and the label shows 15000 / 1000 = 15.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Once paused or cancelled, the timer stops itself from inside the tick, and
                    // neither the bar nor timeRemaining is updated for that tick.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // Reached only when the timer runs down without being cancelled by a paused or
                // cancelled tick.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // 2. Ads ----------------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so another ad is ready for
                // the next exit through the close dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //-----------------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts when the screen becomes visible and
        // stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It shows the close dialog and pauses the
        // countdown, and leaving happens only through that dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar to 0, shows the end text, stops the GIF, and then plays the whistle and the
     * spoken end cue according to the "pito" and "voz" settings, both of which default to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String prep = getResources().getString(R.string.end);
            ttsManager.initQueue((prep));
        }
    }

    // 5. Ad
    private void requestNewInterstitial() {
        // Builds the request with DEVICE_ID registered as a test device, and loadAd fetches the
        // interstitial asynchronously.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Bottom Ad Setup Method
    private void setUpBottomBanner() {
        // Used only when the monthly subscription flag is false, and uses the same test-device
        // request as the interstitial.
        AdRequest adRequest_bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest_bottom);

        // Both callbacks are empty, so the listener has no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    //6 Ads Interstitial Dialog
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            final Window window = dialog.getWindow();
            // The transparent window background lets the rounded or custom shape of the dialog
            // layout show through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // All three buttons must exist in dialog_cerrar_rutina, because each is given a
            // listener without a null check.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Click Cerrar X
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing with X or "continue" only closes the dialog. isPaused stays true,
                    // so the countdown resumes only through the screen's resume button.
                    dialog.dismiss();
                }
            });

            // Click Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit path starts Cl19Act first, then shows the interstitial when the
                    // monthly flag is false, then cancels the countdown and finishes this screen.
                    Intent start = new Intent(getApplicationContext(), Cl19Act.class);
                    startActivity(start);

                    // Meses
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // show() is called whether or not an ad has finished loading.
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

    // Fin Ads ---------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity so that it does not keep
        // refreshing while the screen is in the background.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no further tick or onFinish touches views or plays sounds
        // after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
