/*
 * Runs one timed step of a workout sequence. It shows the exercise's GIF from assets and a
 * 40-second countdown, then plays whistle and spoken cues and opens the next screen, M4. The timer
 * callbacks and the button handlers share isPaused, isCanceled and timeRemaining: pausing only
 * sets a flag that the running timer checks on its next tick, and continuing builds a fresh timer
 * from the remaining milliseconds. onStop and onStart use the same state through resumeOnStart and
 * a simulated click on the continue button. Banner and interstitial ads load unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All listeners, the timer, ttsManager and gifImageView are created in onCreate, so onStart and
 * onStop rely on onCreate having run first.
 */
public class P4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every pause-like action, while isCanceled is set only when the screen is
     * left through the arrows or the exit dialog. Either flag makes the next tick cancel the
     * timer, and continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick. Continue starts its new timer
     * from this value, so after a pause at 23450 ms the resumed timer runs for 23450 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart then resumes automatically, but a
     * countdown the user had paused before leaving stays paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Subscription flags live in this private preference file (mode 0), separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so ads are shown until a subscription flag is
     * written as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the value is stored when the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info button only pauses, like share, pause and the exit dialog. None of them resumes
        // the timer, which stays stopped until the continue button is pressed.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(P4.this);
            }
        });



        // ejercicio0Name is spoken when moving back to M3, and ejercicioName when moving forward
        // or when the countdown ends. The GIF file name and video id are passed on to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        // Indicators ejer11 to ejer15 are hidden on this screen.
        ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);



        // Load the exercise GIF from assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view stays
        // without an animation; the countdown still starts.
        try {
            InputStream streamImg = getAssets().open(ejercicioGif);
            byte[] byteImg = IOUtils.toByteArray(streamImg);
            gifImageView.setBytes(byteImg);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView image = this.findViewById(R.id.ejer4);
        image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and draws it entirely in the red colour.
        image.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgEjercicio = findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_04);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Values are copied into final locals so the anonymous listener can capture them. The
        // detail screen receives them as the "titulo", "desc", "gif" and "video" extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });





        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides. When it is true the banner is hidden whatever the other
        // two keys hold, and when it is false the banner loads even if the biyearly or yearly key
        // is true.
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


        TextView textCountdown = findViewById(R.id.textPausa);
        textCountdown.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and also scales the progress calculation in both timers, so
        // changing it changes both the countdown length and the percentage divisor.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // 40 seconds times 1000 gives a 40000 ms countdown, with a tick requested every 100 ms.
        int timerWaitTime = duration * 1000;
        countDownTimer = new CountDownTimer(timerWaitTime, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Once either flag is set, the next tick cancels this timer, so timeRemaining
                // keeps the value from the last tick before the pause.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a percentage of the full duration. With duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both cue preferences default to true, so the whistle and the spoken exercise
                // name play unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String pausaVoz = ejercicioName;
                    ttsManager.initQueue(pausaVoz);

                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in its task, so going
                // back from M4 does not return here. The arrow buttons use finish instead.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();



        //CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the timer is paused
                // behind it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text intent carrying the app's store address, offered through a
                // system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // CONTINUAR TIMER
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue cue before restarting, so the simulated click from onStart
                // announces it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before the field is replaced, because no
                // reference to it remains afterwards.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from
                // timeRemaining. Progress is still scaled by the full duration, so the bar
                // continues where it stopped: resuming at 23450 ms shows 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausaVoz = ejercicioName;
                            ttsManager.initQueue(pausaVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();

            }
        });


        // PAUSA TIMER
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

            }
        });


        // IZQUIERDA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is set as well so the countdown's next tick cancels it while the
                // other screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Moving back announces the previous exercise's name, then switches to M3
                    // without a transition animation.
                    String ejercicio0NameVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameVoz);

                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        // DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward goes straight to M4, the same screen onFinish opens, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio1NameVoz = ejercicioName;
                    ttsManager.initQueue(ejercicio1NameVoz);

                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });



        /**         INTERSTITIAL AD        */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded once here and reloaded in onAdClosed each time it is
        // dismissed, so a fresh ad is requested for the next exit.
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
        super.onStart();

        // This also runs on the first start, when the animation was already started in onCreate.
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a later stop has to set it again. The click
        // goes through the continue handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. If the user had paused or left the
        // screen, it stays stopped when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown behind it.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    //CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // The dialog is cancelable, so touching outside or pressing back dismisses it like the
            // close and continue buttons, leaving the timer paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background (colour 0) lets the layout's own shape show without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this screen and those below it in its task, then opens the C4N3E7
                    // screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N3E7.class);
                    startActivity(intent);

                    // As with the banner, the interstitial is shown only when the monthly key is
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes the countdown's next tick cancel it instead of updating views after
                    // the activity has been finished.
                    isCanceled = true;

                }
            });

            // CONTINUAR EJERCICIO
            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not clear isPaused; the user resumes with the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, and the banner request is built the same
        // way.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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
        // The banner is paused, resumed and destroyed together with the activity. The null checks
        // cover a layout without the banner view.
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
