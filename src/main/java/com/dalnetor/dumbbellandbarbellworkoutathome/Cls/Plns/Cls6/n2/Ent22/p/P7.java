/*
 * Runs one timed step of a workout screen. It shows the exercise title and a GIF read from assets,
 * and counts down 40 seconds on a progress bar and a text view. At zero it plays a whistle and
 * speaks the exercise name, each per the "pito" and "voz" preferences, then opens M7. Pausing
 * works through shared flags: several buttons and the back key set isPaused, the running timer
 * sees it on its next tick and cancels itself, and timeRemaining keeps the last value shown. The
 * play button builds a new timer from timeRemaining, and onStop and onStart reuse that path to
 * pause and resume while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner so that one device is registered as a
     * test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the preferences file that holds the subscription flags; the sound and voice settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds. Besides setting the timer length, it is the divisor in the
     * progress formula, so changing it also rescales the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private  TTSManager ttsManager = null;

    /**
     * The play button is the only place that sets isPaused back to false; isCanceled marks that
     * the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown; the play button starts its new timer from
     * this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a countdown that was running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is discarded
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so that rotating the device does not recreate the activity, which
        // would run onCreate again and start a new 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to pause; the running timer cancels itself on its
                // next tick, at most 100 ms later.
                isPaused = true;
                // Only the constructor is called, and the object is not kept.
                DialogInfoClases6Nivel2Entreno22 dialogo = new DialogInfoClases6Nivel2Entreno22(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView tit = (TextView)findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is ignored and the view has no image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer7 = (ImageView)findViewById((R.id.ejer7));
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the info listener captures these exact values when it builds
        // the intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout botonInfo = (LinearLayout)findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
            mBottomBanner.setVisibility(View.GONE);
        else if
                (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            mBottomBanner.setVisibility(View.GONE);
        else if
                (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
            mBottomBanner.setVisibility(View.GONE);
        else
            setUpBottomBanner();

        TextView titulo = (TextView) findViewById(R.id.textPausa);
        titulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40") ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction in which the bar empties as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer is started, because the timer's finish path may queue
        // speech.
        ttsManager.init(this);

        // 40 * 1000L = 40000 ms; the L suffix keeps the product a long.
        final Long tiempo = duration*1000L;

        // Ticks every 100 ms. Each tick either stops the timer because a flag is set, or updates
        // the display and timeRemaining.
        countDownTimer = new CountDownTimer(tiempo,100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    // Cancels without touching timeRemaining, so the play button resumes from the
                    // last value shown rather than from the current one.
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 39999 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 = 400, which gives 100 at 40000 ms, 50 at 20000 ms
                    // and 0 under 400 ms.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;



                }
            }
            public void onFinish() {
                // Both preferences default to true, so the whistle and the voice are on until the
                // user turns them off.
                if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto); }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, whereas the
                // arrow buttons call only finish.
                finishAffinity();
            }
        }.start();

        ImageView ibC = (ImageView)findViewById((R.id.buttonClose));
        ibC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogCerrarRutina dialogo = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ibS = (ImageView)findViewById((R.id.buttonShare));
        ibS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView ibPlay = (ImageView)findViewById((R.id.continuar));
        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto); }
                gifImageView.startAnimation();
                // Clears both flags before the new timer starts, so its first tick does not cancel
                // it straight away.
                isPaused = false;
                isCanceled = false;

                Long tiempo=timeRemaining;
                // Cancelling the old timer first stops two timers from ticking at once and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo,100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;


                        }
                    }
                    // Like the first timer, this finish path follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView ibPause = (ImageView)findViewById((R.id.pausa));
        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto); }
            }
        });

        ImageView atras = (ImageView)findViewById((R.id.left));
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so onStop does not mark this closing
                // screen for resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto); }
                // The back arrow goes to M6 and speaks ejercicio0Name, while the forward arrow
                // goes to M7 and speaks this step's name. Both end only this activity.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView)findViewById((R.id.right));
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto); }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Coming back to the screen restarts the GIF, and a countdown paused by onStop. A countdown the
     * user paused only resumes through the play button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here. A countdown the user paused
        // leaves resumeOnStart false and stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the timer's next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and pauses the countdown and the
        // GIF.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor. The caller pauses the countdown,
     * and closing the dialog leaves it paused, so counting resumes only through the play button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with the back key or a touch outside it,
            // which has the same effect as the close icon.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so the window adds no background of its own.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ibClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button btn1 = (Button)dialog.findViewById(R.id.buttonSalir);
            Button btn2 = (Button)dialog.findViewById(R.id.buttonContinuar);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing, so onStop does not arrange a
                    // resume. Clase6Nivel2Entreno22 is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno22.class));
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    private void setUpBottomBanner() {

        // addTestDevice makes the device with that ID receive test ads instead of live ones.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad cause no change on this screen.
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
        // The banner field is assigned in onCreate whether or not an ad is loaded; the null check
        // only guards against the view being absent.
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
        // Destroys the banner along with the activity so the ad view does not keep running after
        // the screen is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
