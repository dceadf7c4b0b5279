/*
 * Runs one timed exercise step of a workout routine as an Android screen. It shows the exercise
 * title, an animated GIF from assets and a 40-second countdown that drains a progress bar. When
 * the countdown finishes, it plays a whistle and speaks a name, each according to a preference,
 * and moves on to M8. Pause, info, share and close set isPaused, which makes the running timer
 * cancel itself at its next tick while timeRemaining keeps the last ticked value; continue builds
 * a fresh timer from that value. onStop and onStart use resumeOnStart to pause a running countdown
 * while the screen is hidden and resume it afterwards, and subscription flags in a private
 * preference file decide whether the banner loads and whether leaving shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields rather than locals because the click listeners, the replacement
 * timer built on continue and the lifecycle callbacks all read and change it.
 */
public class P8 extends AppCompatActivity {

    /**
     * Requested at the end of onCreate and again after each close; shown only from the exit dialog
     * when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file holding subscription flags keyed by SKU, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Hidden when the monthly subscription flag is true, otherwise loaded by setUpBottomBanner;
     * paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;

    /**
     * Step indicator icons: ejer8 is tinted to mark this step, ejer11 to ejer15 are hidden, and
     * ejer9 and ejer10 are left as the layout defines them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds, set once in onCreate; both timers divide by duration * 10
     * so a full countdown maps to progress 100.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close, back and navigation; any tick that sees it true cancels
     * the current timer. Cleared only in the continue listener.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog so the countdown stops; continue
     * resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, starting at 0; it seeds the timer that continue
     * creates, so resuming picks up where the bar stopped rather than at 40 seconds.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer; continue cancels it before replacing it, and onStop
     * cancels it when the screen is hidden mid-run.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it to resume.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to addTestDevice in both ad request builders.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken when going back with left; ejercicioName is the title and the name
     * spoken on finish and on right, and together with the description, GIF asset name and video
     * id it is passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /*Se debe modificar cada vez que se modifique el numero del ejercicio anterior*/
    /*esto setea el nombre del ejercicio anterior, el ejercicio actual y su descripcion*/

    private SharedPreferences getPreferenceObject() {
        // Opened through the application context, so every call reaches the same file whichever
        // activity instance makes it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemSku) {
        // Missing keys read as false, so a SKU that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit writes synchronously and blocks until the value is stored; its boolean result is
        // ignored.
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation does not recreate the activity, which would run onCreate
        // again and restart the countdown from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases6Nivel3Entreno17 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases6Nivel3Entreno17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the pause flag before opening the info dialog, so the
                // countdown cancels at its next tick and stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(P8.this);
            }
        });

        //Se debe cambiar cada vez que se hizo el último ejercicio. con su letra Z y número.
        ejercicio0Name = getResources().getString(R.string.z102); //esto setea el ejercicio anterior, se debe modificar cada vez que se modifique los ejercicios.


        // The GIF name must match a file under assets, or the load below fails and the animation
        // view stays empty.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";


        //se deben ocultar mas imageviews si son pocos ejercicios.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Slots ejer11 through ejer15 are set to GONE, so they take no space in the indicator row.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //se coloca el titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //se agrega gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes raw bytes; the
            // animation starts at once and is started again in onStart.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the gif the screen still works
        }

        //tintado de icono de progreso
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint, marking this
        // step as the current one.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //se coloca la imagen a mostrar mientras se hace el ejercicio
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

//Deteccion de click para ir a la descripcion del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Pauses before opening the detail screen so the countdown cannot run out while it is
        // open; the screen receives the keys titulo, desc, gif and video from the final local
        // copies above.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P8.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        //adds####################################################################################################################################
        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden and the nested
        // bi-yearly and yearly checks only hide it again; when it is false, the banner loads
        // whatever the other two flags hold.
        Boolean OsMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (OsMonthly == true) {


            mBottomBanner.setVisibility(View.GONE);


            //and if os bi yearly
            Boolean OsBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (OsBiYearly == true) {


                mBottomBanner.setVisibility(View.GONE);


                //and if os yearly
                Boolean OsYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (OsYearly == true) {


                    mBottomBanner.setVisibility(View.GONE);

                }


            }


        } else {
            setUpBottomBanner();
        }

        //endadds###################################################################################################################################

        //temporizador horizontal
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings; pito and voz both read as true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerValue = "40"; //Aca se pone el tiempo de duracion del ejercicio. poner: segundos x ejercicio + une o + segundos * cada pausa.
        duration = Integer.parseInt(timerValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts so the finish handler and the buttons can queue
        // speech.
        ttsManager.init(P8.this);

        // duration * 1000 is int arithmetic: 40 gives 40000 ms, well inside int range, and each
        // tick is 100 ms apart.
        long millisInFuture = duration * 1000; //length in Millis
        long countDownInterval = 100; //tick length

        // new countdowntimer for ejercicio.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if the timer should be running
                    // Integer division shows whole seconds, so 39950 ms displays 39.
                    textView.setText("" + millisUntilFinished / 1000);

                    // ms / (duration * 10) gives a 0 to 100 percentage: 40000 / 400 = 100, and
                    // 20000 / 400 = 50.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; the next tick that sees a flag set
                    // cancels it, leaving timeRemaining at the last running tick's value.
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are checked independently, and each defaults to on when its
                // key was never stored.
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String texto = ejercicioName;  //cambiar solo nombre de ejercicio siguiente
                    ttsManager.initQueue(texto);
                }

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so after moving to M8 the back stack does not return here.
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(P8.this, M8.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares a plain-text store link through a chooser; pausing first keeps the
                // countdown from running out while the chooser or the target app is open.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //cuando se aprieta continuar se reanuda el temporizador
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken cue before resuming; onStart also clicks this button, so the cue plays
                // after returning from the background too.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Both flags are cleared before the new timer is built, otherwise its first tick
                // would cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the timer again
                long millisInFuture2 = timeRemaining;


                // The old timer is canceled first so it cannot keep ticking alongside the new one;
                // a paused timer may already have canceled itself, and cancel is called anyway.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, seeded with timeRemaining.
                // percent still divides by the full duration, so 20000 ms left shows 50 rather
                // than starting again at 100.
                countDownTimer = new CountDownTimer(millisInFuture2, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) { // Check if the timer should be running
                            textView.setText("" + millisUntilFinished2 / 1000);

                            int percent = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(percent);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished2;
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {

                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz == true) {
                            String texto = ejercicioName;  //cambiar solo nombre de ejercicio siguiente
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(P8.this, M8.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //cuando se aprieta pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels at its next tick, and timeRemaining
                // keeps the last tick's value for continue.
                isPaused = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

//openAnterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the countdown stops before leaving; finish closes only
                // this screen, unlike the finishAffinity used on completion.
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Opens M7 with the transition animation disabled, so the step change is instant.
                Intent mainIntent = new Intent(P8.this, M7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//openSiguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Speaks ejercicioName, the same string spoken on finish.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Opens M8 the same way the completed countdown does, but keeps the activities
                // below in the task.
                Intent mainIntent = new Intent(P8.this, M8.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------- Interstitial ad unit ----------------------------
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources; a request is made at the end of onCreate and after
        // every close, so the exit dialog has an ad to show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the next interstitial
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking continue reuses that listener's flag reset, spoken cue and
            // timer rebuild from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, so a pause the user
        // chose survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen directly; it shows the exit
        // dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit dialog in its constructor; callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Set outside touch cancelable
            dialog.setCancelable(true);
            //Set translucent background
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            //Set content view layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the continue button only dismiss the dialog; neither restarts the
            // timer, so the user resumes with the continue button on the screen.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Leaving the routine and going back to the class screen
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this screen and those below it that share its affinity, then opens
                    // the class screen.
                    finishAffinity();
                    startActivity((new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class)));

                    //is it monthly?
                    Boolean OsMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    // As with the banner, only the monthly flag matters: the nested reads do not
                    // affect the outcome, and a false monthly flag shows the interstitial.
                    if (OsMonthly == true) {
                        //We don't need Ad because it's subscribed

                        //and if os bi yearly
                        Boolean OsBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

                        if (OsBiYearly == true) {

                            //and if os yearly
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }


                    } else {
                        mInterstitialAd.show();
                    }


                    // Marks the countdown canceled so any tick still delivered stops it.
                    isCanceled = true;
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


    private void requestNewInterstitial() {
        // A fresh request is built for each load, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();


        // The listener is attached after loadAd, and both of its callbacks are empty.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // findViewById returns null when the layout lacks the id; the check guards that case, and
        // a banner hidden for subscribers is still paused.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Mirrors onPause, so the banner resumes whenever the activity does.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity goes away; it is never used after
            // this.
            mBottomBanner.destroy();
        }
    }

}
