/*
 * Runs a 60-second rest screen before the next exercise. It shows the exercise title and an
 * animated gif from the app assets, and counts down with a text timer and a progress bar. When the
 * countdown ends it plays a whistle and speaks the exercise name, as the default preferences
 * allow, then opens MainActivity8. The fields isPaused, isCanceled and timeRemaining are shared by
 * the timers, the buttons and the lifecycle methods: pausing makes the running timer cancel itself
 * on its next tick, and continue starts a fresh timer from timeRemaining. Ads are loaded or hidden
 * according to subscription flags kept in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0 is MODE_PRIVATE) that holds the subscription
     * flags. It is a different store from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item ID was never stored, so a missing flag counts as not subscribed
     * and the ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemID, false);
    }

    /**
     * Uses commit(), which writes synchronously on the calling thread instead of in the
     * background.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, value);
        editor.commit();
    }
    //Generate code for ads
    private AdView mBottomBanner;


// Interstitial section

    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while the countdown was not paused. Continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;


    /**
     * ejercicio0Name is what the left button speaks before it opens MainActivity7. Here it is
     * loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        // Asset file name; it is read as raw bytes below and is also passed to the detail screen.
        ejercicioGif = "man_m3_6.gif";
        // Passed unchanged to the detail screen under the key video.
        ejercicioVideo = "L47_4VQyXho";
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //To set bytes (byte[])
        try {
            // Reads the whole asset into memory, because GifImageView is given the gif as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif is simply not shown if the asset cannot be read
        }


        ImageView ejer = (ImageView) findViewById(R.id.ejer8);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final local copies, so the anonymous listener captures the values as they are at
        // creation time.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the details sets isPaused, which stops the countdown. onStop then finds it
        // already paused and does not set resumeOnStart, so after returning the user must press
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Seteo de subscripcion para anuncios
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // checks only hide it again. When monthly is false the banner is loaded, whatever the
        // other two flags hold.
        if (monthly){
            mBottomBanner.setVisibility(View.GONE);

            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly){
                mBottomBanner.setVisibility(View.GONE);

                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //Texto para la pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings: pito for the whistle and voz for spoken
        // cues. Both are treated as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. It sets the total of 60 × 1000 = 60000 ms and, multiplied by 10,
        // gives the progress divisor of 600.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn flipped as it drains.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created once here and reused for every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        final long millisInFuture = duration * 1000;


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the object is enough, because the dialog constructor builds and shows
                // the dialog itself.
                new DialogInfoWeider(Pause_8.this);
            }
        });


        // Ticks every 100 ms. A tick that sees isPaused or isCanceled cancels the timer instead of
        // updating the view, so a pause takes effect within one interval and timeRemaining keeps
        // the last value shown.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, so 29999 ms shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so progress runs from 60000 / 600 = 100 down to 0. For
                    // example, 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. Back from MainActivity8 therefore does not return to this rest
                // screen or to the screens before it.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it and leave isPaused set,
                // so the countdown stays stopped until the continue icon is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store listing as plain text through the system chooser. Pausing
                // first means the countdown does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue only when voz is on; the restart itself happens either
                // way.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first keeps two timers from running at once when continue is pressed
                // while the countdown is still going. In that case the countdown restarts from the
                // last recorded tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but its total is
                // timeRemaining. The progress formula still divides by the full 60 s, so resuming
                // at 30000 ms shows 50 and not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming an automatic resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen. Unlike onFinish, it calls finish()
                // and not finishAffinity, so the earlier activities in the task remain.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and goes straight to MainActivity8, speaking the
                // exercise name as onFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Inicializar el objeto InterstitialAd:
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Define el bloque de anuncios:
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so that an ad can be ready for
        // the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here, so the ad has time to load before the exit dialog tries to
        // show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every start, including the first one right after onCreate, even when
        // the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue logic: it speaks the resume cue if voz is on,
            // clears both flags and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. If the user had paused it or
        // was leaving, nothing restarts on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation. The constructor builds and shows the dialog, so callers keep no reference
     * to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before this one finishes. The interstitial is shown
                    // only when the monthly flag is false, which matches the banner rule in
                    // onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));

                    //Aviso de subscripcion para anuncios
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly){
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly){
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearly){

                            }
                        }
                    } else {
                        // Llamado al objeto InterstitialAd:
                        mInterstitialAd.show();
                    }
                    // Makes any timer tick that still runs cancel the timer before the activity
                    // finishes.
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

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving directly, and pauses the countdown as the
        // close icon does.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Aquí se define e inicia la secuencia de comandos --adRequest-- y le indica a --mInterstitialAd-- que cargue el anuncio con esa solicitud:
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device and starts a fresh load into the
        // same InterstitialAd.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks take no action.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            };

            public void onAdClosed() {

            };
        });
    }

    // Resume the bottombanner if we go to another activity and come back.
    @Override
    public void onResume(){
        super.onResume();
        // mBottomBanner is found in onCreate even for subscribers, so a hidden banner that never
        // loaded still receives resume, pause and destroy.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    // Pause an Ad if we are taken to another activity, or minimize the app
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy an Ad if the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
