/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise title, its animated
 * GIF and a 35-second countdown with a circular progress bar, and speaks prompts through
 * text-to-speech when the "voz" preference is on. The countdown is steered by the shared flags
 * isPaused and isCanceled, which each tick checks before cancelling itself, and by timeRemaining,
 * from which the continue button builds a new timer. When the timer ends, or the right arrow is
 * pressed, the screen moves to Pause_8; the left arrow moves to Pause_7; closing confirms through
 * a dialog and returns to Clase7ActivityNivel_3. Banner and interstitial ads appear only when the
 * monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to both the banner and the interstitial AdRequest builders as the test device id.
     */
    public static final String DEVICE_ID="TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Set once in onCreate; ejercicioName and ejercicioNext are also spoken when leaving the
     * screen, and the first four are handed to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * SharedPreferences file holding the subscription flags
     */
    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 opens the file in private mode; the subscription flags are read from here, separate
     * from the default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return  pref.edit();
    }

    /**
     * Returns false for any SKU never saved, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {

        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by every action that halts or covers the exercise; the running timer reads it on each
     * 100 ms tick and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; with isPaused it keeps onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it is not updated after a cancel, so the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart restarts it exactly once.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences; "voz" (speech) and "pito" (whistle) both default to true when never
     * set.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //region DATOS DEL EJERCICIO PRINCIPAL

        //TITULO DEL EJERCICIO
        ejercicioName=getResources().getString(R.string.man_m6_13);

        //DESCRIPCION DEL EJERCICIO
        ejercicioDesc=getResources().getString(R.string.Desc_man_m6_13);

        //NOMBRE DEL GIF EN ASSETS
        ejercicioGif="man_m6_13.gif";

        //ID DEL VIDEO
        ejercicioVideo="eYD9KZj9yP8";

        //TITULO DEL EJERCICIO SIGUIENTE
        ejercicioNext=getResources().getString(R.string.man_m6_7);

        //endregion

        //region SE CARGA EN LA VISTA LA IMAGEN DEL TITULO CORRESPONDIENTE

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText( ejercicioName );

        //endregion

        //region SE CARGA EL GIF CORRESPONDIENTE

        gifImageView = findViewById( R.id.gifImageView );
        try {
            // Loads the whole asset into memory; on IOException the view keeps no GIF and the rest
            // of the screen still runs.
            byte[] bytes = IOUtils.toByteArray( getAssets().open( ejercicioGif ) );
            gifImageView.setBytes( bytes );
            gifImageView.startAnimation();
        } catch ( IOException ex1 ) {
        }

        // endregion

        final String titu = ejercicioName;
        // Final copies fix the exercise data for the anonymous listener below.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //region SE CARGA EL INDICADOR DE MATERIAL
        ImageView img = (ImageView) findViewById( R.id.ejer7);
        img.setImageResource( R.drawable.ic_tool_8 );
        final LinearLayout info = (LinearLayout) findViewById( R.id.info );
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick while the detail screen is shown; because
                // isPaused is already true, onStop will not arrange an auto-resume, so the user
                // must press continue.
                isPaused = true;
                Intent intent = new Intent( MainActivity7.this, DetailActCls.class );
                intent.putExtra("titulo", titu );
                intent.putExtra("desc",des );
                intent.putExtra("gif", g );
                intent.putExtra("video", v );
                startActivity(intent);
            }
        });

        // endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences( MainActivity7.this );
        // Exercise length in seconds; the initial timer uses it times 1000, and each tick divides
        // by it times 10 for the progress value.
        duration = Integer.parseInt("35");

        ImageView image2 = (ImageView) findViewById(R.id.buttonInfoClases);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor, so no reference is kept.
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        // region BANNER

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the inner biyearly and yearly
        // checks only repeat that hiding, so the outcome depends on the monthly flag alone.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //endregion

        ImageView image5 = (ImageView) findViewById(R.id.continuar);
        image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both flags before building the timer lets the new timer's ticks run
                // instead of cancelling at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local shadows the field, which is why the tick below reaches the field
                // through MainActivity7.this.duration.
                long duration = timeRemaining;
                // Cancelling any earlier timer keeps two timers from updating the views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) { // 100 ms interval
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, 35000 ms gives 35000/350 = 100, 17500 ms gives 50,
                            // and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));

                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable with the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)){
                    String limon = getResources().getString(R.string.sn_weiter);
                    // The TTS manager is assigned later in onCreate, but click handlers only run
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(limon);
                }

            }
        });

        ImageView image6 = (ImageView) findViewById(R.id.pausa);
        image6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String limon = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(limon);
                }
                // Only the flag is set here; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value.
                isPaused=true;
            }
        });

        //region BOTON CAMBIAR A EJERCICIO ANTERIOR

        ImageView image7 = (ImageView) findViewById(R.id.left);
        image7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer and also keep onStop, which runs after finish, from
                // setting resumeOnStart.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String limon = getResources().getString(R.string.pausa);
                    String leon = ejercicioName;
                    ttsManager.initQueue(limon+leon);
                }

                Intent intent = new Intent( MainActivity7.this, Pause_7.class );
                startActivity(intent);
                overridePendingTransition( 0, 0 );
                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return here.
                finish();

            }
        });

        //endregion

        //region BOTON CAMBIAR A EJERCICIO POSTERIOR

        ImageView image8 = (ImageView) findViewById(R.id.right);
        image8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String limon = getResources().getString(R.string.pausa);
                    String leon = ejercicioNext;
                    ttsManager.initQueue(limon+leon);
                }

                Intent intent = new Intent( MainActivity7.this, Pause_8.class );
                startActivity(intent);
                overridePendingTransition( 0, 0 );
                finish();

            }
        });

        //endregion

        //region BOTON PARA CERRAR El EJERCICIO

        ImageView imageClose = (ImageView) findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer halts while the close dialog is up and resumes only through the
                // continue button.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        //endregion

        //region BOTON COMPARTIR

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store listing link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //endregion

        //region TEMPORIZADOR

        progressBar = findViewById(R.id.progressBar);
        // Rotate the entire circle 180 degrees
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //endregion

        //region VOZ

        ttsManager = new TTSManager();
        // Created after the listeners are registered but before any of them can fire.
        ttsManager.init(MainActivity7.this);

        // 35 seconds becomes 35000 ms; the timer counts down with a tick every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) { // 100 ms interval
            @Override
            public void onTick(long millisUntilFinished) {

                // Once a flag is set, the tick cancels the timer instead of updating the views, so
                // onFinish does not fire for a stopped countdown.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));

                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable with the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //endregion

        //region CONFIGURACION PARA ANUNCIO DE INTERSTICIAL

        mInterstitialAd = new InterstitialAd ( getApplicationContext () );
        mInterstitialAd.setAdUnitId ( getResources ().getString ( R.string.interstitial_ad_unit_id ) );

        if (mInterstitialAd.isLoaded ()){

        } else {

        }

        // Loading a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener ( new AdListener () {
            @Override
            public void onAdClosed() {
                requestNewInterstitial ();
            }
        } );

        // First load, so an ad may be ready by the time the user leaves through the close dialog.
        requestNewInterstitial  ();

        //endregion

    }

    @Override
    protected void onStart() {

        super.onStart();

        gifImageView.startAnimation();
        // Pressing continue reuses its logic: both flags clear, a timer starts from timeRemaining
        // and, with voice on, the continue phrase is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {

        super.onStop();
        // Only a running timer is stopped and marked for resume; a user-paused or cancelled
        // exercise stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the confirmation dialog instead of leaving, and halts the timer while it is
        // open.
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; it ends the exercise the same way as the right arrow,
     * adding the optional whistle.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String limon = getResources().getString(R.string.pausa);
            String leon = ejercicioNext;

            ttsManager.initQueue(limon+leon);
        }

        // The transition is disabled and this screen finished, matching the arrow buttons.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //region CLASS INTERNA PARA CERRAR EL EJERCIO

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows a dialog with a close icon, an exit button and a continue
         * button; closing or continuing only dismisses it, and the exercise stays paused until
         * continue is pressed on the screen.
         */
        private  DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog (context);

            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also just dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The workout list screen is started before the interstitial is shown, so the
                    // ad appears over it.
                    startActivity( new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));

                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show ();
                    }

                    // Marked cancelled so onStop, reached through finish, does not schedule a
                    // resume.
                    isCanceled=true;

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

            dialog.show ();

        }
    }

    //endregion

    //region BANNER

    private void setUpBottomBanner() {

        // Built with the test device id and loaded right away; only called when the monthly flag
        // is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity7.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener (new AdListener() {
            @Override
            public void onAdClosed () {
            }
            @Override
            public void onAdLoaded () {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks let these lifecycle methods run even if the layout lacks the banner
        // view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    //end region

    private void requestNewInterstitial() {
        // Used for both the first load and each reload after the ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
