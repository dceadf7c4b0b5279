/*
 * Runs one timed exercise screen: it shows an exercise GIF from assets with its title and a
 * 45-second countdown that updates the remaining seconds and a progress bar every 100 ms. When the
 * countdown ends, it plays a whistle and speaks the exercise name if the "pito" and "voz" default
 * preferences allow. It then opens M2 and finishes the task. The isPaused and isCanceled flags are
 * shared by every button handler and every timer instance: setting either one makes the next tick
 * cancel the timer, and the resume button builds a new timer from timeRemaining. The bottom banner
 * is loaded, and the interstitial shown on exit, only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Sent as the test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;  // check if is paused or not
    private boolean isCanceled = false;//check if cancelled
    /**
     * Milliseconds left at the last running tick; the resume button starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently running; the resume button replaces it and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it instead of
     * leaving it paused.
     */
    private boolean resumeOnStart = false;
    //ejercicios
    String ejercicio0Name;
    /**
     * Spoken when the left button leads to M1.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Builds the whole screen, wires every button to the shared pause flags, and starts the first
     * countdown immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //información
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pausing here only stops the GIF and sets the flag; the timer cancels itself on its next
        // tick and stays stopped until the resume button is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//gif
                isPaused = true;//barra de progeso
                new DialogInfoClases6Nivel1Entreno11(P2.this);
            }
        });

        //ejercicios de pausa
        ejercicio0Name = getResources().getString(R.string.z63);
        //ejercicio actual
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before animating; if it cannot be opened, the
        // exception is ignored and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}
        //image
        final ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);


        //info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//gif
                isPaused = true;//barra de progeso

                // DetailActCls receives the title, description, GIF asset name and video value
                // under these four extra keys.
                Intent intent = new Intent(P2.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                P2.this.startActivity(intent);
            }
        });

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //si está suscrito en algún plan no mostrar anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the biyearly and yearly
            // flags are read only inside this branch, so with monthly false the banner is set up
            // whatever they hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            //si no está suscrito en ningún plan entonces mostrar anuncios
        } else {
            setUpBottomBanner();
        }

        //texto inicial
        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds, giving a 45000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //voz para ejercicios
        ttsManager = new TTSManager();
        ttsManager.init(P2.this);


        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated; for example, 44999 ms left shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //diference
                    int diff = (int) ((millisUntilFinished) / (duration * 10));

                    // Remaining time on a 0 to 100 scale: the divisor is 45 * 10 = 450, so 22500
                    // ms left gives 50 and the full 45000 ms gives 100.
                    progressBar.setProgress(diff);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Reached on the first tick after a pause or cancel; timeRemaining keeps the
                    // value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    // Speaks this screen's exercise name at the moment it hands over to M2.
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity together with those below it that share its affinity, so
                // going back from M2 does not return here.
                finishAffinity();
            }
        }.start();

        //buttonClose
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer pauses while isCanceled stays false, so closing the dialog leaves the
                // countdown paused but resumable.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //button share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//gif
                isPaused = true;//barra de progeso
                // Pauses, then offers a chooser to share a plain-text link to this app's store
                // page.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                P2.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //botón continuar//reanudar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // Announces the resume before the countdown restarts.
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();//gif
                isPaused = false;//barra de progeso
                isCanceled = false;

                // The old timer is cancelled first so that two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from timeRemaining, but the progress still divides by the full
                // duration; for example, resuming at 20000 ms shows 20000 / 450 = 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //diference
                            int diff = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(diff);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Ends exactly like the first timer: the whistle, the spoken name, then M2
                    // with finishAffinity.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself within one 100 ms tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });
        //botón izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any remaining tick; unlike the finish path, only this
                // activity is finished before M1 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent a = new Intent(P2.this, M1.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //botón derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M2, speaking the current
                // exercise name as the natural finish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent a = new Intent(P2.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Parte del adds
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no stored flag is treated as unsubscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Always restarts the GIF, and restarts the countdown only when onStop paused a running one.
     */
    @Override
    protected void onStart() {//cuando se inicia
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the resume button's handler, so the resume phrase is spoken and a new
            // timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {//cuando se cierra
        super.onStop();
        // A countdown the user already paused or cancelled is left alone, so returning to the app
        // does not resume it by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * All of its work happens in the constructor, which builds, wires and shows the exit dialog.
     */
    private class DialogCerrarRutina {//cerrar rutina
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap, and like both of its
            // close buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task, returns to the Clase6Nivel1Entreno11 screen and, for users
                    // without the monthly flag, shows the interstitial loaded in onCreate.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // With isCanceled set, a later onStop will not mark the countdown for
                    // resuming.
                    isCanceled=true;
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
     * Asks for a new interstitial with the test device set; it is called from onCreate and again
     * each time an ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
    /**
     * Loads the banner once; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner is paused, resumed and destroyed with the activity even when subscription has
        // hidden it, since the view always exists.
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
}
