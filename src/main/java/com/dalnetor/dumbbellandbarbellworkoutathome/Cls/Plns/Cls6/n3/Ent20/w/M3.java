/*
 * A timed exercise screen: it loads a GIF from the app assets, counts down a fixed number of
 * seconds with a progress bar and optional spoken prompts, then moves on to P4. Each countdown is
 * a CountDownTimer that ticks every 100 ms. On each tick it checks the shared isPaused and
 * isCanceled flags and cancels itself once either is set. The play button starts a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to suspend a running countdown and
 * later resume it by simulating a play click. Subscription flags in a private preference file
 * decide whether banner and interstitial ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate; every click handler that queues speech relies on it being
     * set by the time a user can tap.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the play button clears it. Ticks cancel the
     * timer once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; besides stopping ticks, it keeps onStop from scheduling
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a live tick; the play button builds its new timer from
     * it, so if play is pressed before any tick has stored a value the new timer starts from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used both for the first timer's length and for scaling
     * the progress value.
     */
    private int duration;

    // BottomBanner-Ad
    private AdView mBottomBanner;

    // Interstitial Ad
    private InterstitialAd mInterstitialAd;

    // Subscribe
    public static final String PREF_FILE= "MyPrfDB";

    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode; this file is separate from the default preferences held in
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // InfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; it stays paused after the dialog closes
        // until play is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(M3.this);
            }
        });

        // XML-Info
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name, loaded into the GIF view below and also handed to the detail screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        // Name of the following exercise, spoken when moving on to P4.
        ejercicioNext = getResources().getString(R.string.z55);

        // Implements Icons
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Implements Clase
        ImageView imageClase = (ImageView)findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);

        // Implementar Titulo
        TextView textTitulo = (TextView)findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // Implementar GIFs
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view stays empty while the
        // countdown still runs.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Implementar Ejercicio-Icons Leer Mas
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Ejercicios Filtro
        ImageView image3 = findViewById(R.id.ejer3);
        image3.setImageResource(R.drawable.ic_tool_8);

        // Icon LeerMas
        LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detener Tiempo
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown does not run on while the detail
                // screen is open.
                isPaused = true;

                // Transicion
                Intent i = new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Shared PreferenceValue
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35,000 ms.
        this.duration =  Integer.parseInt("35");

        // BottomBanner-Ad
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);

        //Subscribe Remove Ad
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Set On Click Listener to Play Button
        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inicio
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Countdown Time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Second argument is the tick interval: 1000/10 = 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 1000/10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34,950 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millis / (duration*10): with 35 s, 35,000 / 350 = 100 at the start,
                            // 17,500 / 350 = 50 halfway, falling to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice
                if(sharedPref.getBoolean("voz", true)) {
                    String textoEntrada = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoEntrada);
                }
            }
        });

        // Set On Click Listener to Pause Button
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener Tiempo
                gifImageView.stopAnimation();

                // Voice
                if(sharedPref.getBoolean("voz", true)) {
                    String textoEntrada = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoEntrada);
                }

                // Pause Timer
                isPaused=true;
            }
        });

        // Set On Click Listener to Left Button
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener Tiempo
                isPaused=true;
                // isCanceled also stops onStop from scheduling a resume for a screen that is
                // finishing.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoEntrada = getResources().getString(R.string.pausa);
                    String textoEntrada2 = ejercicioName;
                    ttsManager.initQueue(textoEntrada+textoEntrada2);
                }
                // Opens P3 with no transition animation and finishes this screen, so it is not
                // left on the back stack.
                Intent k=new Intent(M3.this, P3.class);
                startActivity(k);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Set On Click Listener to Right Button
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener Tiempo
                isPaused=true;
                // Same exit sequence as the left button, but towards P4, announcing the next
                // exercise name.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoEntrada = getResources().getString(R.string.pausa);
                    String textoEntrada2 = ejercicioNext;
                    ttsManager.initQueue(textoEntrada+textoEntrada2);
                }
                Intent j=new Intent(M3.this, P4.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close Button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses; choosing continue in it does not restart the timer, so
                // play must be pressed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share of the app's store listing through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Initialize ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Countdown TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown runs the full duration immediately on creation; its tick and finish
        // code match the play-button timer.
        countDownTimer = new CountDownTimer(duration * 1000, 1000/10) {
            @Override
            public void onTick(long millisUntilFinished) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }
                .start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next exit.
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
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
        // until the play button is pressed.
        gifImageView.startAnimation();

        // Reusing the play path restarts the GIF, clears both flags, builds a timer from
        // timeRemaining and speaks the resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or a screen being
        // left is not.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick, since no ticks should update a
            // stopped screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
   }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish: resets the bar, optionally whistles and speaks the
     * next exercise, then replaces this screen with P4.
     */
    private void onCountdownFinish(){



        // Restart ProgressBar
        progressBar.setProgress(0);

        // Pito
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if(sharedPref.getBoolean("voz", true)) {
            String textoEntrada = getResources().getString(R.string.pausa);
            String textoEntrada2 = ejercicioNext;
            ttsManager.initQueue(textoEntrada+textoEntrada2);
        }

        // Transition
        Intent j=new Intent(M3.this, P4.class);
        startActivity(j);
        overridePendingTransition(0, 0);
        finish();

    }

    // BottomBanner-Ad
    private void setUpBottomBanner(){
        // The request carries DEVICE_ID as a test device.
        AdRequest adRequestMedium = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestMedium);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so its ad activity pauses, resumes and
        // is released along with the screen.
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
     * Building an instance is enough to show the dialog; no reference is kept. Being an inner
     * class lets its buttons call the activity's methods and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside touch dismisses it, like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine screen, shows an interstitial unless the monthly flag
                    // is set, marks the countdown canceled so onStop schedules no resume, and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno20.class));
                    // Remove Interstitial Ad
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Detener Tiempo
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                 }
            });

            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes; the request carries
     * DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
