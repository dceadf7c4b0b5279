/*
 * Runs one timed exercise screen. onCreate fills the shared exercise layout with this exercise's
 * name, GIF and description, then starts a 25-second countdown whose ticks update a text and a
 * progress bar. The isPaused and isCanceled flags are shared by the click handlers, onStop and the
 * timer: handlers only set them, and the timer cancels itself on its next tick, while the continue
 * handler builds a fresh timer from timeRemaining. When the countdown ends it may whistle and
 * speak, then opens M2; the arrows open M1 or M2 directly. A banner and an interstitial ad are
 * loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Created in onCreate and requested again after every close, so the exit dialog has an ad to
     * show.
     */
    private InterstitialAd mInterstitialAd;

    //in app billing
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this named file, apart from the
        // default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    //get and save preferences
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    } // This is the key: Preferences object to get the boolean value which denotes the state of subscription. Setting the default value as false for every product
    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit writes to disk synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }//This is the key saves to Preference. Key is the subscription product Id, and value is if it is purchased it is set to "true" or "false"

    public static final String PREF_FILE = "MyPrfDB";

    //ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //variables para cambiar
    String ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicio0Name,ejercicioName;

    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;

    //delay
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; both timers also use it as the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    //pause state of the countdown
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue handler restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    //gif
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //variables para cambiar
        ejercicio0Name = getResources().getString(R.string.z61);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        // Asset name read as bytes below and also passed on to DetailActCls.
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";


        // The shared layout has image views up to ejer15; this screen hides ejer9 through ejer15.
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

        TextView ej1 = (TextView) findViewById(R.id.titulo);
        ej1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before it is handed to the view; on IOException
            // the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //introducir color de desactivado
        ImageView ej2 = (ImageView) findViewById(R.id.ejer2);
        ej2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha and replaces its colour with colorRojo.
        ej2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Pausing before leaving means the timer cancels on its next tick, and onStop then
                // finds isPaused set and does not set resumeOnStart, so on return the countdown
                // stays paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ImageView imageButton = (ImageView)findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5NoEquip dialog = new DialogInfoClases5NoEquip(P2.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //in app billing
        if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref (SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //preparate
        TextView texpausa = (TextView) findViewById(R.id.textPausa);
        texpausa.setText(R.string.preparate);

        //segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 25 seconds, so the first timer below runs 25000 ms with a tick every 100 ms.
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar appears to drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long animationDuration = duration * 1000;

        countDownTimer = new CountDownTimer(animationDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button does not cancel the timer directly. Setting either flag makes
                // the next
                // tick (within 100 ms) cancel it, so timeRemaining keeps the value from the last
                // tick that ran.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 250, so 25000 ms gives 100, 12500 ms gives 50 and 0
                    // ms gives 0; the text above shows whole seconds by integer division, e.g.
                    // 24999 ms shows 24.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {

                // Both settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, unlike the arrow buttons, which call finish.
                finishAffinity();
            }
        };

        // start the timer
        countDownTimer.start();


        ImageView fab = (ImageView) findViewById(R.id.buttonClose);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same as onBackPressed: shows the close dialog and pauses the countdown and GIF.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageButton2 = (ImageView)findViewById(R.id.buttonShare);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Compartir
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Plain-text ACTION_SEND shown through a chooser; pausing first keeps the
                // countdown from running out while the share target is open.
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                   // Spoken on every continue, including the simulated tap made by onStart.
                   String continuar = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(continuar);
                }

               gifImageView.startAnimation();
               isPaused=false;
               isCanceled=false;
               // Copied before the old timer is cancelled; after a pause this is the value from
               // the last unpaused tick, so up to about 100 ms of the countdown can be replayed.
               long millisuntilfinished = timeRemaining;
               if (countDownTimer != null) {
                   // If continue is tapped while the countdown is still running, the old timer
                   // would otherwise keep ticking alongside the new one.
                   countDownTimer.cancel();
               }
               // Repeats the first timer's tick and finish logic with the remaining time as its
               // length; progress still divides by duration*10, so the bar resumes from where it
               // stopped instead of refilling.
               countDownTimer = new CountDownTimer(millisuntilfinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };

                // start the timer
                countDownTimer.start();
            }
        });

        //pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; timeRemaining keeps its value from the last unpaused
                // tick.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        ImageView imageButton3 = (ImageView)findViewById(R.id.left);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer, which finish does not stop, cancels on its
                // next tick instead of later reaching onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, the name used for the exercise opened by this
                    // button.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finish closes only this activity; no whistle plays on this path.
                finish();
            }
        });

        ImageView imageButton4 = (ImageView)findViewById(R.id.right);
        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left arrow, but this path opens M2, the same screen
                // the countdown's onFinish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the continue handler, so the timer is rebuilt from
            // timeRemaining and sn_weiter is spoken when the voz setting is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of on the next tick, so no tick runs while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close dialog when constructed; the caller sets isPaused after
     * construction, and because show does not block, the countdown is paused by the time the user
     * taps a button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background shape show without
            // a frame around it.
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

                    // Cl5Act is started before this activity finishes, so it is shown after the
                    // close.
                    startActivity(new Intent(getApplicationContext(), Cl5Act.class));
                    //in app billing
                    if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref (SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // The timer is never cancelled directly on this path; isCanceled makes its
                    // next tick do that.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue icon is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly; the user must choose exit in the dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // The same request shape is used for the banner below; the registered test device receives
        // test ads.
        AdRequest adRequest = new AdRequest.Builder()
                // Check logcat output for your hashed device ID to get test ads on a physical device.
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                // Check logcat output for your hashed device ID to get test ads on a physical device.
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener below is attached after the load request is sent, and both of its callbacks
        // do nothing.
        mBottomBanner.loadAd(adRequest); // send a request to fill the banner

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // no action
            }

            @Override
            public void onAdClosed() {
                // no action
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the banner ad
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner ad
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the banner ad
        if(mBottomBanner != null) mBottomBanner.destroy();
    }
}
