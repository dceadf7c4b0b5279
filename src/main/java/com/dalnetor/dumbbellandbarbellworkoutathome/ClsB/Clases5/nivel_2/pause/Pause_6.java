/*
 * Shows a 10-second "get ready" countdown before the next exercise of a superset. It loads an
 * animated GIF from assets, shows whole seconds and a draining progress bar, and when time runs
 * out plays a whistle and speaks the exercise name (each switchable in preferences), then opens
 * MainActivity6 and closes the task's earlier screens. Pause, info, share and close set isPaused
 * and leave cancelling to the next timer tick. Continuar builds a fresh timer from timeRemaining,
 * and onStop/onStart pause and resume a running countdown. Ads show only while the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {


    /**
     * Both views are updated from every accepted tick and reset to zero in onFinish.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;



    /**
     * Set in onCreate. ejercicio0Name is spoken only by the left button; ejercicioName is the
     * title and is spoken on finish and by the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    /**
     * Description, GIF asset name and video id are handed unchanged to DetailActCls by the info
     * listener.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused makes the next tick cancel the timer without leaving the screen. isCanceled is also
     * set when leaving through left, right or Salir. Only Continuar clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last accepted tick and stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";


    /**
     * Private file that holds subscription flags keyed by item id. It is separate from the default
     * preferences, which hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        // An item id that was never saved reads as false, so a fresh install counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(itemId,false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


       //header

        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        // The exercise coming after this pause; ejercicio0Name, set just above, is the one before
        // it.
        ejercicioName = getResources().getString(R.string.barra_m8_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_4);
        // Read from the assets directory for the animation and also passed as the "gif" extra.
        ejercicioGif = "barra_m8_4.gif";
        ejercicioVideo = "MN_4wRthxnE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gifImageView

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays without animation and setup carries on.
        try {
            // Get the Gif from the assets directory
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Assign the loaded Gif to the GifImageView
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // set image ic_ejercicios

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer6);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the drawable's shape (its alpha) and fills it with the red colour.
        ejer1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //info ejercicios clases
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titulo1 = ejercicioName, desc1 = ejercicioDesc, gif1 = ejercicioGif, video1 = ejercicioVideo;
        LinearLayout info_ejercicios_clases = (LinearLayout)  findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF but
        // not the timer, because isPaused was already true when onStop ran.
        info_ejercicios_clases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }});


        //setup banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; otherwise it is hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }
        else{
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        // Default preferences supply the "pito" (whistle) and "voz" (voice) toggles, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. It sets both the total time and the progress divisor below.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The bar is flipped so that, as progress falls, it drains toward the opposite end from
        // its default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10,000 ms, computed as an int and widened to long.
        long record_time = duration * 1000;


        //Button boton para ver más info del ejercicio

        ImageView mas = (ImageView) findViewById(R.id.buttonInfoClases);
        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown stops on the next tick while this info is shown, and only
                // Continuar starts it again.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_6.this);

            }

        });


        //CountDownTimer

        countDownTimer = new CountDownTimer(record_time, 100) {
            public void onTick(long millisUntilFinished) {
                // Buttons other than Continuar never cancel the timer directly; they set these
                // flags, and the next tick (within 100 ms) cancels it. timeRemaining keeps the last
                // ticked value so Continuar can restart from there.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,500 ms shows "9" and the final second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 100, so 9,500 ms left gives progress 95 and 10,000 ms gives
                    // 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
             }

            }
            // Runs only if no tick saw a flag set, because cancel() stops the timer before it
            // finishes.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the workout does not return here.
                finishAffinity();

            }
        }.start();


        // Cerrar

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Constructing the dialog shows it immediately; the countdown pauses on its next tick.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });


        //Share

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown. Resuming needs Continuar even after the chooser
                // closes.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving
                // app.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }

        });


        // Continuar

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs for a user tap and also for the performClick in onStart, so an automatic
                // resume also speaks the "continue" phrase.
                if(sharedPref.getBoolean("voz",true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read once here; the new timer counts down from the last ticked value, not from
                // the full duration.
                final long remainingTimeMillis = timeRemaining;

                if (countDownTimer != null) {
                    // Without this, an old timer still running would keep ticking and could also
                    // fire onFinish, opening MainActivity6 twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so pausing and resuming can
                // repeat any number of times.
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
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

                    public void onFinish() {

                            if(sharedPref.getBoolean("pito",true)){
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String speak = ejercicioName;
                                ttsManager.initQueue(speak);
                            }
                        progressBar.setProgress(0);

                        // Same exit as the first timer: MainActivity6 opens with no transition and
                        // the task's earlier screens close.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

        }});


        // Pausa

            ImageView pausar = (ImageView) findViewById(R.id.pausa);
            pausar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only flags are set here; the timer is cancelled on its next tick, within 100
                    // ms.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    if(sharedPref.getBoolean("voz",true)) {
                        String speak = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(speak);
        }}});


        //Botones Left

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop any pending tick. finish() closes only this screen, unlike
                // finishAffinity in onFinish, so earlier screens stay in the back stack.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Goes back to the previous exercise, MainActivity5, announcing it by
                // ejercicio0Name.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

        // Boton right

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and opens MainActivity6 at once, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });


        //setup interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from string resources; loading starts in requestNewInterstitial below.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a later show has fresh
        // content.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load, started while the countdown is running so an ad can be ready if the user
        // quits.
        requestNewInterstitial();


    }


    //gif resume

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown paused by onStop. One the user paused
        // stays paused until Continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the Continuar listener, which clears both flags and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    //gif pause

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the timer directly instead of waiting for a tick, since ticks can keep arriving
        // after the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
       // Back never leaves directly: it opens the close dialog and pauses the countdown.
       DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds and shows the close-routine dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's Continuar button only dismiss. The countdown stays
            // paused until the screen's own Continuar is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Salir returns to the class overview screen and shows the interstitial when
                    // the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                    startActivity(intent);

                    //InterstitialAds

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);}
                    }

                    // Marks the screen as left, so any tick still pending cancels instead of
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }}




    /**
     * Builds a request with the test device id and loads it into the shared interstitial. It is
     * called at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test device configuration as the interstitial.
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

    /**
     * Forwards the resume to the banner; the null check covers a layout without the banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner with the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
