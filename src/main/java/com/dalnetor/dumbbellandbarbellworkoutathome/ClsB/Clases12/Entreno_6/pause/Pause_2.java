/*
 * Runs a 60-second rest countdown between exercises. It shows the next exercise's title and
 * looping GIF, and counts down on a text view and a progress bar. When time runs out it plays a
 * whistle, speaks the exercise name and opens MainActivity2, closing the activities beneath it.
 * The pause, info, share and close controls all set isPaused, which makes the running timer cancel
 * itself on its next tick, and Continue builds a new timer from timeRemaining. onStop and onStart
 * reuse that path to suspend and resume, and banner and interstitial ads are used only when the
 * monthly subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    //SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the private file named by PREF_FILE, separate from the
        // default preferences that hold the whistle and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

    }
    /**
     * Opens a fresh editor on the same file on each call; the caller must commit it for the change
     * to be stored.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(
                PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();

    }
    /**
     * An item code that was never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemCode) {
        return getPreferenceObject().getBoolean(itemCode, false);
    }
    /**
     * commit writes synchronously; its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemCode, boolean value) {
        getPreferenceEditObject().putBoolean(itemCode, value).commit();

    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when the left button goes back; ejercicioName titles the screen and
     * is spoken on finish and when moving forward.
     */
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick of the countdown and cleared only by the Continue handler.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        // Asset file name, loaded below into the GIF view and also passed to the detail screen.
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";



        TextView i = findViewById(R.id.titulo);
        i.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array; if reading
        // fails the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //Unable to load gif bytes
        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the colorRojo resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies let the anonymous listener capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; since onStop then finds isPaused
                // already set, coming back does not resume it until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif",g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // REMOVE ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Banner compra
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides whether the banner is hidden or loaded.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // texto en gran
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the 'pito' whistle and 'voz' voice switches, and both count as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 60, durationMs is 60000 and time is 600. A tick with 30000 ms left gives
        // progress 30000 / 600 = 50, and the full 60000 gives 100.
        final long durationMs = duration * 1000;
        // divisor mapping the remaining milliseconds onto a 0..100 progress value
        final long time = duration * 10;



// DIALOGO
        ImageView buttonInfoPausa = findViewById(R.id.buttonInfoClases);
        buttonInfoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the info dialog opens; this screen resumes only through the
                // Continue button.
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_2.this);
            }
        });

        // TIME
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. The next tick sees the flag and cancels,
                // so the last value saved in timeRemaining is where Continue restarts.
                if(!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 59999 ms left displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int frac = (int) (millisUntilFinished / time);
                    progressBar.setProgress(frac);
                    timeRemaining = millisUntilFinished;
                }else
                    cancel();
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name each play unless their switch has been turned
                // off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = ejercicioName;
                    ttsManager.initQueue(string1);
                    // SOUND
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);

                startActivity(i);
                overridePendingTransition( 0, 0);

                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so the pause screen is not left behind MainActivity2.
                finishAffinity();
            }
        }.start();











        // Botón Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays stopped while the dialog is open, and dismissing the dialog
                // does not restart it.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Botón Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the system chooser covers the screen; Continue is needed
                // afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the countdown restarts, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(string1);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancelling the old timer first keeps two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the value saved on the last unpaused tick and keeps dividing by
                // the original time. With 30000 ms left the bar resumes at 50, not at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int frac = (int) (millisUntilFinished / time);
                            progressBar.setProgress(frac);
                            timeRemaining = millisUntilFinished;
                        }else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer, so both paths lead to
                        // MainActivity2.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string1 = ejercicioName;
                            ttsManager.initQueue(string1);
                        }


                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        // PAUSAR
        ImageView buttonPausa= findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(string1);

                }


            }
        });

        //BOTON LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer stops at its next tick and onStop does not
                // arrange a resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = ejercicio0Name;
                    ttsManager.initQueue(string1);

                }

                // Uses finish rather than finishAffinity, so the activities below this one stay in
                // the back stack.
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //BOTON RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left button, but it moves forward to MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = ejercicioName;
                    ttsManager.initQueue(string1);

                }

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });















        // DIALOGO ANUNCIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a later exit can show a
        // freshly loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user leaves through the close dialog.
        requestNewInterstitial();

    }

    /**
     * Updated only by unpaused ticks and stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //CUADRO DIÁLOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            // No title, a transparent window background, and setCancelable(true) lets the back key
            // dismiss the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue only dismiss the dialog; isPaused stays true, so the countdown
            // needs the screen's Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the rest screen for the Clase12ActivityEntreno6 screen.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(intent);

                    // ANUNCIOS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){


                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set before finishing so that onStop does not mark the countdown for resume.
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

    // DIÁLOGO ANUNCIO
    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with that id as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // REMOVE ANUNCIOS
    private void setUpBottomBanner() {
        // Uses the same test-device setup as the interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener methods are empty, so loading and closing the banner trigger no extra work.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // REMOVE ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; otherwise the banner follows the
        // activity's resume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
