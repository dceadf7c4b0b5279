/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down a fixed 30 seconds with a number and a progress bar, then plays a whistle
 * and/or speaks a name depending on default preferences, and opens M6. The pause, continue, info,
 * share, close and back handlers share the flags isPaused and isCanceled and the field
 * timeRemaining. Stopping only sets a flag, and the next tick cancels the timer. Continuing builds
 * a new timer from the last remaining time. onStop and onStart reuse that same continue path, and
 * whether ads appear depends on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single activity drives the countdown, navigation to the neighbouring screens M5 and M6, the
 * close dialog and ad loading.
 */
public class P6 extends AppCompatActivity {


    /**
     * Created in onCreate and used for every spoken cue: the exercise name at the end, the pause
     * and resume words, and the name spoken on skip.
     */
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded in onCreate and loaded again after every close, so an ad can be ready when the user
     * leaves through the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    /**
     * Each tick checks this flag together with isCanceled; when either is true the tick cancels
     * its own timer, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip buttons or the exit button); only the continue
     * handler clears it again.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished stored by a running tick; it starts at 0 and is the only input for
     * the length of a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Seconds; it sets the initial timer length and is also the divisor for the progress
     * percentage of every later timer.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Opened in private mode (0) and holds only the subscription booleans, apart from the default
     * preferences that hold the sound and voice switches.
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
     * Returns false when the key was never stored, so a device with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey, false);
    }


    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, value);
        editor.commit();
    }

    /**
     * Filled in onCreate: the previous exercise's name (spoken on the left button), this
     * exercise's name, its description, the GIF asset file name and the video id passed to the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    /**
     * Order matters: every view, timer and ad object used by the later handlers, onStart and
     * onStop is created here, and onStop relies on countDownTimer being non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ejercicio0Name = getResources().getString(R.string.est_35);
        ejercicioName = getResources().getString(R.string.est_36);
        ejercicioDesc = getResources().getString(R.string.Desc_est_36);
        ejercicioGif = "est_36.gif";
        ejercicioVideo = "MtL6d-DBt28";

        // The shared layout has more exercise icons than this routine uses, so the icons ejer8 to
        // ejer15 are hidden.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        String ejercicioNameA = ejercicioName ;
        TextView textView_titulo = (TextView) findViewById(R.id.titulo);
        textView_titulo.setText(ejercicioNameA);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from the assets root; if it cannot be opened, the
        // IOException is ignored and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioex) {
        }






        ImageView ejercicios_C4 = (ImageView) findViewById(R.id.ejer6);
        ejercicios_C4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo, marking the exercise
        // list icon.
        ejercicios_C4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);





        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_04);


        // DATOS DE EJERCICIO PARA PASARLOS A LA ACTIVIDAD DETALLE EJERCICIO


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Opening the detail screen pauses the countdown and does not resume it on return, because
        // onStop sees isPaused already true; the user must tap continue.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });






        // for ads
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // check subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){ // if user has subscribed for no ads remove ad
            // Only the monthly flag decides: when it is true the banner is hidden, and the inner
            // checks hide it again. When it is false, the banner is loaded whatever the other two
            // flags hold.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){ // if user has subscribed for no ads remove ad
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){ // if user has subscribed for no ads remove ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            // Loads the banner only for users without the monthly flag.
            setUpBottomBanner();
        }


        // FIN ANUNCIOS






        // Cuenta atrás


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // GET DEFAULT SHARED PREFERENCES FOR APP
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // FIXED DURATION IN SECONDS

        String sDuration = ("30");


        // Parses the fixed "30" to 30 seconds.
        duration = Integer.parseInt(sDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // SPEAK THE TEXT
        this.ttsManager = new TTSManager();
        ttsManager.init(this);


        // START THE COUNT-DOWN (DURACION AQUI)
        final long millis = duration * 1000;
        // 30 × 1000 = 30000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled state cancels this timer here instead of in the pause
                // handler, so the continue handler must create a fresh timer.
                if (!isPaused && !isCanceled) {

                    // DISPLAY THE CURRENT TIME
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // UPDATE PROGRESSBAR
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

                    // This is the only place, besides the resumed timer's own tick, that records
                    // the value the continue handler restarts from.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            // The "pito" and "voz" preferences default to true, so the whistle and the voice both
            // play when the user never changed them.
            @Override
            public void onFinish() {

                // NEXT


                if (sharedPref.getBoolean("pito", true)) {
                    // PLAY WHISTLE


                    SoundPool.playWhistle(getApplicationContext());
                }



                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK EXERCISE NAME
                    String nextExName1 = ejercicioName;
                    // Speaks this screen's own exercise name, the same string shown as the title.
                    ttsManager.initQueue(nextExName1);
                }



                progressBar.setProgress(0);

                // M6 is the next screen. finishAffinity closes this activity and the ones below it
                // in the task, so back from M6 does not return here.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                // A zero transition swaps screens without animation.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();




        // Constructing DialogCerrarRutina shows the dialog at once; the countdown is paused behind
        // it.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DIALOG
                DialogCerrarRutina sortDialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Sharing pauses the countdown and sends a fixed plain-text link through the system
        // chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes after a pause: it speaks the resume word, restarts the GIF, clears both flags
        // and starts a new timer of timeRemaining ms.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK EXERCISE CONTINUAR
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }



                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // START A NEW TIMER WITH THE REMAINING TIME
                final long millis = timeRemaining;
                // Canceling the old timer first keeps two timers from updating the same views and
                // both running onFinish, which would open M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 12300 ms left gives a new 12300 ms timer; its first ticks
                // show 12 and a progress of 12300 / 300 = 41.
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // DISPLAY THE CURRENT TIME
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // UPDATE PROGRESSBAR
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // NEXT


                        // SPEAK EXERCISE NAME
                        if (sharedPref.getBoolean("pito", true)) {
                            // PLAY WHISTLE


                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same end-of-timer steps as the first timer: optional whistle, optional
                        // name, reset bar, open M6 and close the affinity stack.
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExName = ejercicioName;
                            ttsManager.initQueue(nextExName);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });




        // Pausing only sets the flag; the next tick cancels the timer and timeRemaining keeps the
        // value for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK EXERCISE PAUSA
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);
                }

            }
        });





        // Goes back to the previous exercise M5 and speaks its name. Setting isCanceled makes any
        // pending tick cancel the timer, and finish() closes only this activity, unlike the
        // finishAffinity at the timer's end.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK EXERCISE NAME
                    String nextExName = ejercicio0Name;
                    ttsManager.initQueue(nextExName);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Skips straight to M6, speaking this screen's exercise name, and closes only this
        // activity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK EXERCISE NAME
                    String nextExName = ejercicioName;
                    ttsManager.initQueue(nextExName);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });






        // AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close, so a later show() has new content to load.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made while the countdown runs, so the ad has time to arrive before the user
        // exits.
        requestNewInterstitial();


    }


    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only the GIF
     * starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which speaks the resume word and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resuming. Example: leaving the app with 18 s left
     * cancels the timer, and coming back resumes from 18 s; if the user had paused, it stays
     * paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it shows the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina sortDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request with the test device registered and starts one asynchronous load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private AdView mBottomBanner;

    /**
     * The banner listener callbacks do nothing; the load itself is all that happens here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner comes from findViewById in onCreate; the null checks in the lifecycle
        // methods guard against a layout without that view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    // DIALOG CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; the instance is not kept, and the
         * dialog's own buttons decide what happens next.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses it, which leaves the countdown
            // paused just like the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exits to C4Act before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C4Act.class));



                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){ // if user has subscribed for no ads remove ad
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){ // if user has subscribed for no ads remove ad

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){ // if user has subscribed for no ads remove ad

                            }else{
                            }
                        }else{
                        }

                    }else{
                        // An interstitial is shown only when the monthly flag is not set, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }


                    // isCanceled makes any pending tick cancel the timer, so it does not run
                    // onFinish and open M6 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes when the continue view is
                    // tapped.
                    dialog.dismiss();
                }
            });





            dialog.show();

        }

    }

        }
