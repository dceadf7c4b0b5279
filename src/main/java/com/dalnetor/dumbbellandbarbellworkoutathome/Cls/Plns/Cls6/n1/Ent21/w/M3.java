/*
 * Runs one timed exercise screen: it shows a looping GIF from assets, counts down 35 seconds with
 * a text readout and a progress bar, and on completion moves on to P4. Buttons pause and resume
 * the countdown, jump to P3 or P4, open a detail screen, share text or open an exit dialog. Most
 * of them stop the countdown by setting the shared isPaused and isCanceled flags, which the
 * running timer checks on its next tick. onStop and onStart use resumeOnStart to stop a running
 * countdown while the screen is hidden and restart it from timeRemaining when it returns. Spoken
 * cues and a whistle follow the default preferences, and banner and interstitial ads appear only
 * when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step with its own countdown, ad handling and exit dialog.
 */
public class M3 extends AppCompatActivity {

    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences in sharedPref that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds, fixed at 35 in onCreate; it also sets the divisor used to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the buttons that stop the countdown; the timer does not stop at once but cancels
     * itself on its next tick when either flag is true.
     */
    private boolean isPaused = false;
    /**
     * Also marks that the screen is leaving, so onStop does not schedule a restart.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * The eight views ejer8 to ejer15 are only looked up and hidden in onCreate.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * An absent key reads as false, so the ad paths run until a flag has been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // política de pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // cambio del layout
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and sets isPaused, so the countdown cancels on its next tick; it stays
        // stopped until continuar is tapped.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno21 d = new DialogInfoClases6Nivel1Entreno21(M3.this);
            }
        });

        // The current name is spoken by the left button, and the next exercise's name by the right
        // button and at the end of the countdown.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z84);

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory before animating; on an IOException the view gets no
        // bytes and the rest of the screen still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the name, description, GIF file name and video id under the keys titulo,
                // desc, gif and video.
                Intent i = new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Default preferences hold the voz and pito switches, both read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string: 35 seconds, giving 35000 ms for the first countdown.
        String valDuration = "35";
        duration = Integer.parseInt(valDuration);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and never requested,
        // whatever the other two flags hold; when false the banner is loaded.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar el estado de cancelación
                // Any earlier timer is cancelled first so two timers never update the same views.
                // Example: paused at timeRemaining 20000, the new countdown runs from 20000 and
                // progress resumes at 20000 / 350 = 57.
                long timeToFinish = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToFinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador si está en pausa o fue cancelado
                        } else {
                            // Seconds are truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 0 ms
                            // gives 0; the value falls as time runs down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Acción al finalizar el temporizador
                    }
                }.start();

                // TIPO DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ok = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(ok);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer cancels on its next tick, and timeRemaining keeps the value from the
                // last tick that ran, so resuming starts from that value.
                gifImageView.stopAnimation();

                // TIPO DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String ok = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ok);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick and keeps onStop,
                // which runs as this activity finishes, from setting resumeOnStart.
                isPaused = true;
                isCanceled = true;

                // TIPO DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Speaks the pause text joined directly to the current exercise's name, with
                    // no separator.
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                // Zero animations make the switch instant; finish takes this screen out of the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // TIPO DE VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Same as the left button, except it speaks the next exercise's name and opens
                    // P4.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows from its constructor; the countdown stays paused whichever
                // dialog button is used, until continuar is tapped.
                DialogCerrarRutina d = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a fixed store listing address through the system chooser.
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // BARRA DE PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        // CRONOMETRO
        textView = findViewById(R.id.timer);

        // TIPO DE VOZ
        ttsManager = new TTSManager();
        // Created before the first countdown so spoken cues can be queued from the first click
        // onward.
        ttsManager.init(this);

        // CRONOMETRO
        long time = duration * 1000;
        // First countdown from duration * 1000 = 35000 ms; its onTick and onFinish match the ones
        // built by continuar.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador si está en pausa o fue cancelado
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Acción al finalizar el temporizador
            }
        }.start();

        // The interstitial is requested now and again after every close, so an ad can be ready
        // when the exit dialog needs one.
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
        // Runs after onCreate and on every return to the foreground; the countdown restarts only
        // when onStop stopped a running one.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its logic: a fresh timer from timeRemaining and the spoken
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for restart; one the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick runs while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown as the close
        // button does.
        DialogCerrarRutina d = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation; the constructor builds and shows the dialog, and the instance itself
     * holds nothing.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like buttonCerrar and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(M3.this.getApplicationContext(), Clase6Nivel1Entreno21.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks give subscribers no ad.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked canceled before finish so onStop does not schedule a restart.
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

    /**
     * Shared end of a countdown started in onCreate or by continuar: clears the bar, plays the
     * whistle and speaks the next name when enabled, then replaces this screen with P4.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        // PITIDO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // TIPO DE VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        // Iniciar la siguiente actividad
        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; both listener overrides are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the lifecycle to the banner so it pauses, resumes and is released with this
        // activity; this also runs for subscribers, whose banner is only hidden.
        if(mBottomBanner != null ){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null ){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null ){
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh interstitial into the object created in onCreate; called at start-up and from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
