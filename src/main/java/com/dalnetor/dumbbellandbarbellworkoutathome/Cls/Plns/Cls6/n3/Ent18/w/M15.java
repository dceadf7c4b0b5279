/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, runs a
 * 35-second countdown with a progress bar and spoken or whistle cues, and shows ads to users with
 * no stored monthly subscription flag. The countdown is steered by two flags, isPaused and
 * isCanceled, which the buttons set; a running timer cancels itself on its next tick once either
 * is set. The continue button then builds a fresh timer from timeRemaining, the last value an
 * unpaused tick recorded. Leaving goes either back to P15 or, through the close dialog, to
 * Clase6Nivel3Entreno18, and this activity is finished each time. Voice and whistle switches come
 * from the default preferences, while subscription flags live in the separate PREF_FILE store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Reloaded after each close through the listener set in onCreate, so a later show from the
     * close dialog has a fresh request behind it.
     */
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the starting millis and is also
     * the divisor that turns remaining millis into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * A running timer cancels itself on the first tick that sees this true, so a pause takes
     * effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen. Like isPaused, it stops the timer at its next tick, and
     * continuar clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * The last millisUntilFinished written by an unpaused tick, and the point continuar restarts
     * from. It starts at 0, so pressing continuar before any tick has run builds a zero-length
     * timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continuar is pressed; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    /**
     * A private store just for subscription flags, separate from the default preferences that hold
     * the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Get values for items.
    public boolean getSubscribeItemValueFromPref(String id) {
        // An id that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    //Save values for items.
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would rebuild and
        // restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the screen; the timer stops at its next tick and
                // resumes only through continuar.
                new DialogInfoClases6Nivel3Entreno18(M15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView titulo1 = this.findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);


        ImageView imagen= findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);


        // The gifImageView field is declared further down and is assigned here, before onStart or
        // any click uses it.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset
            // cannot be opened, the view stays empty and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Passes the title, description, GIF asset name and video id under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //EJERCICIO DE CONSTRUCCIÓN
        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed text to 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and the
        // biyearly and yearly checks only hide it again. When it is false, the banner is loaded
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //BOTÓN CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long interval = 100;
                // Resumes from the remaining time, not the full duration. For example, after a
                // pause with 20400 ms left, the new timer runs 20400 ms.
                long durationMillis = timeRemaining;
                // Cancelling the previous instance stops two timers from writing to the same views
                // when continue is pressed while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining millis to a percentage. With a duration of 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            int progresstick = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresstick);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside a tick ends this timer for good; resuming
                            // always needs a new instance.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Not guarded by the flags; it runs only when a timer reaches zero without
                        // being cancelled first.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues count as on when the voz key was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    // ID reference in strings.xml
                    String msg = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, which finishes before any
                    // click can arrive, so it is already set here.
                    ttsManager.initQueue(msg);
                }
            }
        });

        //BOTÓN PAUSAR
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause does not cancel the timer directly. Setting isPaused lets the next tick
                // cancel it, while timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // ID reference in strings.xml
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        //BOTÓN VOLVER
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String m1 = getResources().getString(R.string.pausa);
                    String m2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String msg = m1 + m2;
                    ttsManager.initQueue(msg);
                }
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                // With no transition animation, the switch to P15 is instant. Calling finish
                // removes this screen, so going back from P15 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This screen offers no forward navigation.
        right.setVisibility(View.GONE);

        //BOTÓN CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference to it is kept.
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //BOTÓN COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M15.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BARRA DE PROGRESO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value empty it from the opposite
        // end.
        progressBar.setRotation(180);

        //para hacer mostrará el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        //para voz
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so the voice cues from the buttons and from
        // onCountdownFinish have an engine to use.
        ttsManager.init(this);

        long interval = 100;
        // 35 seconds becomes 35000 ms, the full countdown.
        long durationMillis = duration * 1000;
        // Uses the same tick logic as continuar's timer. Both must stay alike, since either one
        // may be the current timer.
        countDownTimer = new CountDownTimer(durationMillis, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progresstick = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresstick);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so the next show call has an ad request pending.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        // The first load starts at once, so an ad can be ready by the time the user leaves through
        // the close dialog.
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible; a paused countdown still needs
        // continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops. isPaused is untouched, so an active countdown keeps ticking
        // while the screen is hidden.
        gifImageView.stopAnimation();
    }

    private GifImageView gifImageView;

    /**
     * Builds and shows the exit confirmation. All of its behaviour lives in the constructor and
     * its listeners, which reach outer fields such as isCanceled and mInterstitialAd.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout draw its own shape without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until continuar is pressed on the screen.
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));

                        // As in onCreate, only the monthly flag matters here. The nested checks do
                        // nothing, and any user without that flag is shown the interstitial.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                                }
                            }
                        }else{
                            // Not subscribed: show the interstitial
                            mInterstitialAd.show();
                        }
                    // isCanceled makes any still-running timer cancel on its next tick before the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it opens the close dialog and pauses, so the
        // user must confirm with salir.
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método llamado cuando la cuenta regresiva ha terminado
    private void onCountdownFinish() {
        // Resets the bar and shows the end text, since the last tick may have left a non-zero
        // value.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle counts as on when the pito key was never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // ID reference in strings.xml
            String msg = getResources().getString(R.string.end);
            ttsManager.initQueue(msg);
        }
    }

    /**
     * Requests a new ad.
     */
    private void requestNewInterstitial(){
        // Every request is built with the DEVICE_ID test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading runs in the background; the listener set in onCreate loads again after each
        // close.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, where it is only hidden, so
        // resume and pause still reach it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always sets countDownTimer, so this stops whichever timer is current and keeps
        // its callbacks off the views after destroy.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
