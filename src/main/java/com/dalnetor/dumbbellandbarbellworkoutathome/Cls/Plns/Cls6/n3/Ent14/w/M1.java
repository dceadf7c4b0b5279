/*
 * Runs one timed exercise screen: it shows the exercise title, plays its animation from an asset
 * file and counts 40 seconds down on a text label and a progress bar, then opens P2. The timer
 * never stops itself directly from the buttons. Pause, close, back and the side arrows only set
 * the isPaused or isCanceled flags, which the timer's next tick turns into a cancel. Continue
 * builds a fresh timer from the last recorded timeRemaining, and onStop and onStart use the same
 * path to pause and resume. Banner and interstitial ads load unless a stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data for this screen, filled in onCreate; ejercicioNext is the title of the
     * following exercise, spoken when the screen hands over to P2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise and read on each timer tick; clearing it is
     * left to the continue button alone.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit choice; while true, any running tick cancels the timer just
     * like a pause.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts the count
     * from this value, and it stays 0 if no such tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the timer was running, so that onStart resumes the count once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Seconds per exercise; it sets both the starting milliseconds and the progress divisor.
     */
    private int duration;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens the subscription preference file in mode 0, private to the app, and returns an editor
     * for it.
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);

        SharedPreferences.Editor editor = pref.edit();

        return editor;
    }
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
    }
    /**
     * Reads a stored subscription flag by product id; an id never saved reads as false, so ads
     * show by default.
     */
    public boolean getSubscribeItemValueFromPref(String sku)
    {
        SharedPreferences prefs = getPreferenceObject();

        //retrieve the Boolean value
        return prefs.getBoolean(sku, false);
    }
    /**
     * commit writes the flag synchronously before returning, so a read right after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(sku, value).commit();
    }

    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog only pauses; nothing here restarts the timer or the animation when it
        // closes.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno14(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        //Mostrar u ocultar imagen de otros grupos musculares
        ImageView ejer11= findViewById(R.id.ejer11);
        // All five extra muscle-group icons are hidden on this screen.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Imagen main
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //Titulo ejercicio
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //Leer Gif desde assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset can't be opened or read, the exception is swallowed and the view is
            // left without an animation; the rest of setup still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        //Get Data
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Icono herramienta
        ImageView t1 = (ImageView) findViewById(R.id.ejer1);
        t1.setImageResource(R.drawable.ic_tool_8);

        //Click Body Info
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        // Tapping the body info pauses the exercise and opens the detail screen with title,
        // description, animation file and video id.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Voice ("voz") and whistle ("pito") switches come from the default preferences and count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40"); // Contador de seg. por ejerc.


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // nested inside only hide it again. When the monthly flag is false the banner is loaded,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume: clears both flags, cancels any old timer and starts a new one from timeRemaining
        // with 100 ms ticks. For example, after a pause at 23,456 ms the new timer counts down
        // from 23,456.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag; a pause or cancel flag stops the timer on its
                        // next tick, at most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 23,456 ms shows as 23.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // With duration 40 the divisor is 400, so 40,000 ms gives 100 and
                            // 20,000 ms gives 50; the bar value falls from 100 to 0 as time runs
                            // out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);



                            // Recording only on unpaused ticks keeps the value from the moment of
                            // the pause, the point continue restarts from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but before any click can reach this
                // handler.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause speaks its cue before setting the flag; the timer then stops on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        // The previous arrow opens the exit dialog and also cancels. Choosing continue in that
        // dialog only dismisses it, so the count stays stopped until the continue button is
        // pressed.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final M1.DialogCerrarRutina DialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;

                isCanceled = true;
            }
        });

        //Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to P2 without calling finish, so this activity stays on the back stack with
        // its timer flagged as cancelled.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause + ejercicioNext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animation resources turn off the screen transition.
                overridePendingTransition(0, 0);

            }
        });

        // Unlike the previous arrow, closing pauses but doesn't cancel.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final M1.DialogCerrarRutina DialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Sharing pauses the exercise and offers the app's store page as plain text through the
        // system chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Comienzo de contador y barra
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar is drawn from the opposite side as its value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Contador
        int millisInFuture = duration * 1000;
        // First run of the timer: it counts the whole duration, 40 × 1000 = 40,000 ms, with the
        // same tick logic as the continue handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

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


        // AdMob Interst.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on each return to the foreground, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button so the timer, flags and voice cue follow the
            // same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was really running is marked for resume; a user pause or cancel stays
        // in force after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no tick arrives to see the flag while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving; the activity only closes through the dialog's
     * exit choice.
     */
    @Override
    public void onBackPressed() {
        final M1.DialogCerrarRutina DialogCerrarRutina = new M1.DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Runs when the count reaches zero: it empties the bar, plays the whistle and speaks the pause
     * plus the next exercise name if those switches are on, then opens P2 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pause + ejercicioNext);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * The same test-device request is used for the banner; its listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // Load banner ad
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(interstitialRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }




    /**
     * Builds and shows the exit dialog as soon as it is constructed; callers keep no use for the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it without resuming the
            // timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting returns to the workout screen for this plan, shows the interstitial unless
            // the monthly flag is true, marks the timer cancelled and finishes.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {

                        mInterstitialAd.show();

                    }



                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Dismisses only; the timer stays stopped until the screen's continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    /**
     * The banner follows the activity lifecycle; the null check only guards against a lifecycle
     * call before onCreate has assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    // AdMob
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }





}
