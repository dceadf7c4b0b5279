/*
 * Runs one timed exercise screen: it loads the exercise name, description and an animated GIF from
 * the app's assets, then counts down 35 seconds while showing the remaining seconds and a progress
 * bar and passing spoken cues to a text-to-speech helper. The isPaused and isCanceled flags are
 * shared by every button and by the timer callbacks. Buttons only set these flags, and a running
 * timer cancels itself on its next tick. timeRemaining keeps the last tick's value so the continue
 * button can build a fresh timer from it. Ads are loaded unless the monthly subscription flag is
 * set, and leaving the routine goes through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    /**
     * Set once in onCreate. The info click handler reads them through final local copies.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created only near the end of onCreate. The button handlers that call it run only after
     * onCreate has returned, so by then it is set.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was neither paused nor canceled, and the continue
     * button restarts from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Names the private preference file that holds the subscription flags. The voice and whistle
     * switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref ;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchaseItemName, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded, but that result is ignored
     * here.
     */
    public void saveSubscribeItemValueToPref(String purchaseItemName, boolean chk) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(purchaseItemName, chk);
        edit.commit();
    }

    /**
     * Exercise length in seconds. It is also the base of the divisor that turns milliseconds into
     * progress.
     */
    private int duration  ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shown in portrait only.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        // INFORMACION EJRCICIO
        ImageView mostrarinfocls = (ImageView) findViewById(R.id.buttonInfoClases);
        mostrarinfocls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused before opening the info dialog, so the timer stops on its next
                // tick while the dialog is up.
                new DialogInfoClases6Nivel1Entreno22(M15.this);
            }
        });

        TextView titulo = (TextView) findViewById(R.id.titulo);
        //PONGO EL NOMBRE DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z77);
        //PONGO DESCRIPCION DEL EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        //PONGO NOMBRE GIF EJRCICIO
        ejercicioGif = "z77.gif";
        //PONGO CODIGO IDEO
        ejercicioVideo = "1uZfCPPS5Hk";

        titulo.setText(ejercicioName);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF from assets into memory. If the asset cannot be opened, the
            // IOException is swallowed, no animation is shown and the countdown still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // The info listener below sends these captured values as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vide = ejercicioVideo;

        LinearLayout infoejr = (LinearLayout)findViewById(R.id.info);
        infoejr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vide);


                startActivity(intent);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.ejer15);
        img.setImageResource(R.drawable.ic_tool_8);

        // The default preferences hold the "voz" and "pito" switches, and each is treated as on
        // when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");



        // SUBS BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is set the banner is hidden whatever the nested
        // checks find, and when it is not set the banner is loaded even if the biyearly or yearly
        // flags are set.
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
        // SUBS BANNER
        ImageView ejerPlayContinuar = (ImageView) findViewById(R.id.continuar);
        ejerPlayContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled=false;

                // Continue the countdown timer from the time remaining
                if (countDownTimer != null) {
                    // Cancels any previous timer so that two timers never tick at once and write
                    // to the same views.
                    countDownTimer.cancel();
                }
                // A paused timer has already cancelled itself, so a new one is built from the
                // saved timeRemaining, ticking every 100 ms. If this runs before any tick has
                // stored a value, timeRemaining is 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When either flag is set, the timer cancels itself on this tick without
                        // storing it. timeRemaining then keeps the previous tick's value.
                        if (isPaused||isCanceled) {

                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 35 the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50 and the value falls toward 0. The seconds label
                            // uses integer division, so 34950 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // Speaks the continue cue unless "voz" has been switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pausing only sets the flag. The timer actually stops on its next tick, up to 100
                // ms later.
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);        //ID IZQUIERDO
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before finishing so the timer stops on its next tick instead
                // of running on. The pause text and the exercise name are joined with no
                // separator.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text+ejercicioName);
                }
                // Opens P15 with transitions disabled, then finishes this screen.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);  //ID DERECHO
        // This screen has no forward arrow.
        siguiente.setVisibility(View.GONE);

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);   //ID BOTON SALIR
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog shows it at once. The timer is paused while it is open.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store page address as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONFIGURAR EL BARRA DE PROGRESO (adECUACION TIEMPO)-------------------------------------------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);




        // 35 * 1000 = 35000 ms. The product is computed as an int, then widened to long.
        final long duration_mil = duration * 1000;

        // CUENTA TIEMPO DEL EJERCICIO CONEXION TEXT AL VOZ    ()--------------------------------------------------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration_mil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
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
        };
        // The first countdown starts as soon as the screen is created. The continue button later
        // replaces this instance.
        countDownTimer.start();

        // BANNER FINAL AVTO PAGE DEL EJERCICIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Whenever an interstitial is closed, a new one is requested so that the next show has a
        // fresh load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation. After returning from the detail screen, isPaused is still
        // true and the timer stays stopped until continue is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always opens the confirmation dialog instead of closing the
        // screen.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // VENTANA DE RUTINA TERMINADO  -----------------------------------------------------------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Everything happens in the constructor and no reference is kept. Creating an instance is
         * enough to build, wire and show the dialog, and the transparent window background lets
         * the layout's own shape show.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogcerrar = new Dialog(context);
            dialogcerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogcerrar.setCancelable(true);
            dialogcerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogcerrar.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialogcerrar.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialogcerrar.findViewById(R.id.buttonSalir);

            Button continuar = (Button) dialogcerrar.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. The timer stays
            // paused until the play button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogcerrar.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Opens the plan screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    // The interstitial is shown only when the monthly flag is not set, and the
                    // nested checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Stops any timer still ticking before the screen finishes.
                    isCanceled=true;



                    dialogcerrar.dismiss();
                    finish();
                }
                    });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogcerrar.dismiss();
                }
            });

            dialogcerrar.show();

        }
    }



    /**
     * Called from either timer's onFinish. It clears the bar and shows the end text in place of
     * the seconds.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Calls SoundPool.playWhistle unless "pito" has been switched off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks the end text unless "voz" has been switched off.
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }




    }

    private void requestNewInterstitial() {
        // Builds a request that registers a test device, then loads it into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // CONFIGURA EL BANNER AUTO START , colocación
    private void setUpBottomBanner() {

        // Uses the same test device constant as the interstitial request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed whenever it exists, even when it was hidden by the subscription
        // check.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is in the background.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so this cancel stops ticks that would
        // otherwise keep writing to views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
