/*
 * Runs one timed exercise screen: it shows the exercise's title and an animated GIF read from the
 * app assets, counts down 40 seconds on a text field and a progress bar, and when the count ends
 * it whistles, speaks the next exercise and opens P6. The running timer, the continue, pause,
 * back, next, close and info buttons, and onStop/onStart share the isPaused, isCanceled and
 * timeRemaining fields. Each timer checks the two flags on every tick and cancels itself once
 * either is set. Continue starts a fresh timer from timeRemaining. A bottom banner and an
 * interstitial ad load unless a monthly subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {





    private GifImageView gifImageView;
    /**
     * Only ejer11 to ejer15 are looked up below, to be hidden; the others stay unset.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;




    //<TIMER>
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it scales both the starting milliseconds and the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise; the next tick of the running
     * timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still ticking stops rather than running on in the
     * background.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, stored only while running; continue uses it as the new
     * timer's length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    //</TIMER>





    //<Detalles>
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //</Detalles>



    //<next>
    String ejercicioNext;
    //</next>




    //<ADD>
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //<interstitial ad>
    private InterstitialAd mInterstitialAd;
    //</interstitial ad>
    //</ADD>



    //<Shared Preference>
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags live in the separate "MyPrfDB" file, not in
        // the default preferences used for voz and pito.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a user with no stored flag counts as not subscribed and
        // sees ads.
        return pref.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so a read made right after sees the new value.
        prefEditor.putBoolean(itemId, isPurchased).commit();
    }
    //</Shared Preference>



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        //<info>
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick; only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(M5.this);
            }
        });
        //</info>



        //<Detalles>
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        //</Detalles>




        //<next>
        ejercicioNext = getResources().getString(R.string.z28);
        //</next>




        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The shared layout has slots for up to fifteen items; this screen hides slots 11 to 15.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);




        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Final copies let the info click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;




        //<gif>
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the screen runs with
            // an empty GIF view.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //</gif>





        //<herramientas>
        final ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        // Sets the icon for the equipment this exercise uses.
        ejer5.setImageResource(R.drawable.ic_tool_8);
        //</herramientas>






        //<click info>
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu); // Puedes enviar más cosas
                intent.putExtra("desc", des); // Puedes enviar más cosas
                intent.putExtra("gif", g); // Puedes enviar más cosas
                intent.putExtra("video", v); // Puedes enviar más cosas
                startActivity(intent);
            }
        });
        //</click info>







        //<Detectar ajustes>
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds; sharedPref is read later only for the voz and pito
        // switches, each of which defaults to true.
        duration = Integer.parseInt("40");
        //</Detectar ajustes>





        //<ADD>
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it. The nested
        // biyearly and yearly checks only hide it again, so a stored biyearly or yearly flag alone
        // still shows ads.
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
        //</ADD>





        //<continuar>
        final ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Clears both flags before the new timer starts, since its first tick would
                // otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue starts a new timer from timeRemaining instead of resuming the old one,
                // which is cancelled first.
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from writing timeRemaining
                    // and from both calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50, and 399 ms gives 0. Progress is therefore the percentage
                            // of time left.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();



                //<voz>
                if (sharedPref.getBoolean("voz", true)) {
                    // Reads ttsManager, which is created later in onCreate but before any click
                    // can arrive.
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
                //</voz>


            }
        });
        //</continuar>



        //<pause>
        final ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();


                //<voz>
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                //</voz>

                isPaused = true;
            }
        });
        //</pause>



        //<Atrás>
        final ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Both flags are set so the running timer cancels itself instead of calling
                // onCountdownFinish after this screen has gone.
                isPaused = true;


                //<TIMER Cancelled>
                isCanceled = true;
                //</TIMER Cancelled>



                //<text-to-speech count>
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Announces the current exercise name after the pause phrase, while the next
                    // button announces the following exercise.
                    ttsManager.initQueue(text1+text2);
                }
                //</text-to-speech count>



                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so returning from P5 does not come back to a
                // paused copy of it.
                finish();
            }
        });
        //</Atrás>



        //<Next>
        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

            // Same flow as the back button, but it announces ejercicioNext and opens P6, matching
            // onCountdownFinish except for the whistle.
            isPaused = true;


            //<text-to-speech count>
            if (sharedPref.getBoolean("voz", true)) {
                String text1 = getResources().getString(R.string.pausa);
                String text2 = ejercicioNext;
                ttsManager.initQueue(text1+text2);
            }
            //</text-to-speech count>


            //<TIMER Cancelled>
            isCanceled = true;
            //</TIMER Cancelled>



            Intent intent = new Intent(M5.this, P6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();


        }});
        //</Next>






        //<ir a inicio>
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Constructing the dialog class is enough to build and show the dialog. The timer
                // then stops on its next tick because isPaused is set.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //</ir a inicio>






        //<compartir>
        final ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a plain-text store link through the system chooser; the timer stays paused
                // until continue is pressed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);




            }
        });
        //</compartir>





        //<TIMER>
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Despite the name, this holds milliseconds: 40 × 1000 = 40000, ticking every 100 ms.
        final int minutesInMs = duration * 1000;
        countDownTimer = new CountDownTimer(minutesInMs, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows "39" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(l / 1000));
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //</TIMER>





        //<interstitial ad>
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Its result is ignored; the ad is loaded by requestNewInterstitial below.
        mInterstitialAd.isLoaded();



        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close means a later show call has a fresh ad available.
                requestNewInterstitial();
            }
        });


        requestNewInterstitial();
        //</interstitial ad>





    }



    // <LIFECYCLE>

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking so the restart happens only once. The click reuses the
        // continue logic, starting a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption. A countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Calls cancel directly instead of waiting for a tick, so nothing fires while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never closes the screen directly. It opens
        // the close confirmation and pauses the timer instead.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //</LIFECYCLE>



    //<TIMER>
    private void onCountdownFinish() {

        // Clears the bar because the last tick may have left a small value when the count ended.
        progressBar.setProgress(0);



        //<speaker>
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //</speaker>








        //<voz>
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1+text2);
        }
        //</voz>



        //<Intent>
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        //</Intent>




    }
    //</TIMER>



    //<ADD>
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();
        // The request is built with the DEVICE_ID test device, and the listener is set after
        // loadAd is called.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover only calls made before onCreate has assigned the banner.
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





    //<interstitial ad>
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();
        // Uses the same test-device request as the banner; it is called once from onCreate and
        // again after each close.
        mInterstitialAd.loadAd(adRequest);
    }
    //</interstitial ad>





    //<Cerrar>
    private class DialogCerrarRutina { private DialogCerrarRutina() {
        final Dialog dialog = new Dialog(M5.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cancelable dialog can be closed with back or an outside tap. This leaves isPaused
        // true, so the countdown stays stopped until continue.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button ok = (Button) dialog.findViewById(R.id.buttonSalir);
        Button no = (Button) dialog.findViewById(R.id.buttonContinuar);


        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });



        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Returns to the routine's overview screen before finishing this one.
                Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class);
                startActivity(i);


                //interstitial ad
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {mInterstitialAd.show();}


                //<TIMER Cancelled>
                isCanceled = true;
                //</TIMER Cancelled>


                dialog.dismiss();
                finish();
            }
        });




        no.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });




        // Shown last, after every button has its listener.
        dialog.show();

    }}
    //</Cerrar>

}
