/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF and a 40-second countdown with a progress bar and seconds text. Buttons pause and resume the
 * countdown, open the exercise detail screen, step back to the previous screen P15, share a store
 * link or open a confirmation dialog that leaves the routine. The countdown state lives in shared
 * fields: the `isPaused` and `isCanceled` flags that every timer checks on each tick, and
 * `timeRemaining`, which is saved on each tick so a resume can start a fresh timer from that
 * point. Voice and whistle cues depend on the "voz" and "pito" settings in the default
 * preferences. Banner and full-screen ads are shown only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set up in onCreate after the listeners are attached. It is only used from click handlers and
     * the finish callback, which run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Every tick of the active timer reads these two flags, so setting either one stops the
     * countdown within one 100 ms tick without holding a timer reference.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick. The continue button restarts
     * from this value, so if no tick has stored one yet, the new timer starts from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds. It sets the first timer's length and the divisor in the progress
     * calculation.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";//replace this From Device Log
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // preference utils method
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item id that was never saved reads as false, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id){
        return getPreferenceObject().getBoolean(item_id,false);
    }
    /**
     * commit writes to disk before it returns, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean status){
        getPreferenceEditObject().putBoolean(item_id, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(M15.this);

            }
        });

        // The title, description, GIF asset name and video id are fixed for this exercise. They
        // are copied into final locals below so the info click handler can send them as extras.
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        //Muestro la informacion en la pantalla text
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ImageView = findViewById(R.id.image);

        ImageView.setImageResource(R.drawable.clases_07);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty,
        // but the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // OnClickListener en el LinearLayout de informacion
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Método llamado cuando se hace clic en el LinearLayout
                gifImageView.stopAnimation();
                // Every click stops the GIF and sets isPaused, so the countdown halts while the
                // detail screen is open.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Must be assigned before any click or timer callback runs, because those read the "voz"
        // and "pito" settings from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads appear. When it is true, the banner is hidden
        // and the inner checks hide it again. When it is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{
            setUpBottomBanner();
        }

        //boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied to a local before the new timer is built. Its ticks then overwrite the
                // field, and the local stays the starting value.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled first, so only one timer updates the views. The
                // flags were cleared just above, so this timer's first tick does not cancel it at
                // once.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        //condicion para cancelar el timer
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Progress is remaining ms divided by duration×10. With duration 40
                            // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50: a
                            // 0–100 scale for any duration.
                            progressBar.setProgress((int) (timeRemaining / (duration*10)));
                            M15.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Boton continuar voz
                boolean isVoice = sharedPref.getBoolean("voz", true);
                // The voice setting defaults to true, so the cue is spoken unless "voz" was saved
                // as false.
                if (isVoice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the current timer cancel itself on its next tick.
                // timeRemaining keeps its last value so the continue button can resume from there.
                gifImageView.stopAnimation();
                //Boton pausa voz
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                //Boton pausa texto
                isPaused = true;
            }
        });

        // Boton izquierda: vuelve a la pantalla P15
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                //Boton izquierda voz
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String text2 = getResources().getString(R.string.pausa);
                    String text3 = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator and
                    // spoken as one utterance.
                    ttsManager.initQueue(text2 + text3);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the move to P15 happens with
                // no visible animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Escondo la derecha
        ImageView derecha = findViewById(R.id.right);
        // The forward arrow is hidden on this screen, so the only way on is through the timer
        // ending or another button.
        derecha.setVisibility(View.GONE);

        ImageView buttonclose =findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog decides whether to leave the routine. Pausing here lets the countdown
                // stay halted while the dialog is open.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonshare =findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Inicio el timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicio la voz
        ttsManager = new TTSManager();
        // Must run before any button press or onCountdownFinish calls initQueue.
        ttsManager.init(this);


        // 40 s × 1000 = 40000 ms. The second argument makes the timer tick every 100 ms.
        final long milis = duration * 1000;
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long timeRemaining) {
                //condicion para cancelar el timer
                if (isPaused || isCanceled) {
                    // Once cancelled, this timer stops updating the views. Only a continue press
                    // starts a new one.
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // Same scale as in the continue handler: remaining ms / (40 × 10).
                    progressBar.setProgress((int) (timeRemaining / (duration*10)));
                    M15.this.timeRemaining = timeRemaining;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // proceso de publicidad Pagina Completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close starts a new load, so the next show call has a fresh ad.
                requestNewInterstitial();
            }
        });
        // Starts the first load. Without it, show has nothing loaded until an ad has been closed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Starting and stopping the GIF in onStart and onStop ties the animation to whether the
        // screen is visible. The countdown is separate and keeps running.
        super.onStart();
        //Inicio el Gif en el metodo onStart
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop el Gif en el metodo onStop
        gifImageView.stopAnimation();
    }

    //Accion para el boton atras
    @Override public void onBackPressed() {
        // The back key does not leave the screen. It opens the exit dialog and pauses the
        // countdown, the same as the close button.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Clase DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * All the dialog's work happens in the constructor. Creating an instance builds the
         * dialog, wires its three buttons and shows it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the dialog or the back key dismisses it, as its close icon and
            // continue button do. None of these restarts the countdown, which stays paused until
            // continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activity stack, then starts the level screen C8ActN2 as
                    // the new entry.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C8ActN2.class);
                    startActivity(i);
                    // With no monthly subscription, the preloaded interstitial is shown over the
                    // new screen. With the monthly flag set, nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no later tick updates the views.
                    isCanceled = true;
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

    //Finaliza el contador con progreso, texto y voz.
    private void onCountdownFinish() {
        // Resets the bar and replaces the seconds with the end text. Then the whistle plays if
        // "pito" is on, and the end phrase is spoken if "voz" is on. Both settings default to
        // true.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        boolean isSound = sharedPref.getBoolean("pito", true);
        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isVoice = sharedPref.getBoolean("voz", true);
        if (isVoice) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }

    private void setUpBottomBanner() {

        // Only called when the monthly subscription flag is false. The request marks DEVICE_ID as
        // a test device.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner view that is absent from the layout. When the banner is
        // merely hidden, resume and pause still reach it.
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
        // countDownTimer is set in onCreate, so it is non-null here. Cancelling stops ticks from
        // touching the views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner. It is called once at start-up and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
