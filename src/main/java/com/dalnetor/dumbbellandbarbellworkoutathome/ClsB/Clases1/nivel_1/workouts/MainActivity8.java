/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down 35
 * seconds, and then hands over to the next pause screen. One CountDownTimer drives the countdown
 * text and the progress bar. The handlers for pause, info, share and close set isPaused, and the
 * next tick then cancels the timer. The continue button starts a fresh timer from timeRemaining.
 * The lifecycle methods pause the timer when the screen is hidden and resume it when it is shown
 * again. Spoken cues, a whistle and a bottom banner ad depend on values stored in
 * SharedPreferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * The two flags are read on every tick. isPaused stops the countdown but keeps timeRemaining
     * so it can resume. isCanceled is also set when the screen is leaving for good, so that a tick
     * still pending after finish() does not update the views.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;



    private int duration;
    /**
     * This is written only by an active tick, so it holds the last time shown. The continue button
     * and onStart use it to rebuild the timer.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only if the countdown was actually running. A screen the user paused on
     * purpose therefore stays paused when it becomes visible again.
     */
    private boolean resumeOnStart = false;
    /**
     * The default preferences hold the "voz" (speech) and "pito" (whistle) switches. Both default
     * to true when the key is absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Defining names for the keys and file
    public static final String PREF_FILE = "MyPrfDB";

    // Retrieving the value using its keys from the shared preference
    // name should match the name used to store the value before
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private file (mode 0). They are kept apart from the
        // default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Retrieving Preference value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which counts as not subscribed, so the ad is
        // shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Storing Preference value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value can be read back right after the call
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        //FORCE PORTRAIT MODE
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.activity_clase_ejercicio_weider );


        // These values fix what this screen shows and what gets spoken. ejercicioNext is announced
        // when leaving toward Pause_9.
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_01);

        TextView mTitleTextView = (TextView) findViewById(R.id.titulo);
        mTitleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and passed to the view as bytes. If the asset
        // cannot be opened, the view stays without animation and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Details this activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen sets isPaused. onStop then sees a paused state, leaves
        // resumeOnStart false, and the countdown stays paused when the user returns until continue
        // is tapped.
        final LinearLayout mDetailTextView = (LinearLayout) findViewById(R.id.info);
        mDetailTextView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent HomeIntent = new Intent( MainActivity8.this, DetailActCls.class);
                HomeIntent.putExtra("titulo", titulo);
                HomeIntent.putExtra("desc", desc);
                HomeIntent.putExtra("gif", gifName);
                HomeIntent.putExtra("video", videoId);
                startActivity( HomeIntent );

            }
        } );


        //OPEN INFO DIALOG
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length in seconds. It scales both the initial timer (duration * 1000 ms) and the
        // progress formula (duration * 10), which gives a 0–100 range.
        duration = Integer.parseInt( "35" );
        final ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider( MainActivity8.this );
            }
        } );



        // Bottom banner ad view
        mBottomBanner = findViewById( R.id.av_bottom_banner );

        //***********************************
        //Show Ads if user is not subscribed
        //***********************************
        if( getSubscribeItemValueFromPref( SubsActivity.monthlyId ) ) {

            // The outcome depends only on the monthly key. When it is true, the banner is hidden
            // whatever the inner keys hold. When it is false, an ad request is made.
            mBottomBanner.setVisibility( View.GONE );

            if( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {

                mBottomBanner.setVisibility( View.GONE );

                if( getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ) {

                    mBottomBanner.setVisibility( View.GONE );

                }
            }

        }
        else {
            //Add a test device to show Test Ads
            setUpBottomBanner();
        }


        // Resumes from the stored remaining time. Any earlier timer is cancelled first, so two
        // timers never tick into the same views.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer ticks every 100 ms. For example, resuming at 17,300 ms shows "17" and
                // sets progress to 17300 / 350 = 49.
                countDownTimer = new CountDownTimer( timeRemaining, 100 ) {
                    public void onTick( long millisUntilFinished ) {
                        if( !isPaused && !isCanceled ) {
                            textView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                            // With duration 35, the divisor is 350. At 35,000 ms the progress is
                            // 100, at 17,500 ms it is 50, and near the end it is 0. Integer
                            // division drops the fraction.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress( progress );
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                        else {
                            cancel();
                        }
                    }


                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is queued only when the "voz" setting is on. ttsManager is created later
                // in onCreate, but these clicks can only happen after onCreate has returned.
                if( sharedPref.getBoolean( "voz", true ) ) {
                    //Set what ever you wish to be spoken here
                    String text_start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( text_start );
                }

            }
        } );



        // Pausing only sets the flag. The timer cancels itself on its next tick, within about 100
        // ms, and timeRemaining keeps the value from the last active tick.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                gifImageView.stopAnimation();
                if( sharedPref.getBoolean( "voz", true ) ) {
                    //Set what ever you wish to be spoken here
                    String text_start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( text_start );
                }
                isPaused = true;

            }
        } );


        // Goes back to Pause_8 and speaks the current exercise's name. Both flags are set first so
        // that the running timer stops on its next tick. finish() removes this screen from the
        // back stack.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean( "voz", true ) ) {
                    //Set what ever you wish to be spoken here
                    String text_start = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue( text_start+ejercicio );
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        } );

        // Skips ahead to Pause_9 and announces the next exercise, just as a finished countdown
        // does.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean( "voz", true ) ) {
                    //Set what ever you wish to be spoken here
                    String text_start = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue( text_start+ejercicio );
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        } );


        // Close Dialog
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Builds and shows the exit dialog, then pauses the GIF and the countdown behind it.
        buttonClose.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                DialogCerrarRutina dialog1 = new DialogCerrarRutina( MainActivity8.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        } );


        // Pauses first so the countdown does not run out while the chooser is open. The user
        // resumes with continue.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }

        } );


        // Rotating 180 degrees makes the bar fill from the opposite side, so a falling progress
        // value appears to drain in that direction.
        progressBar = findViewById(R.id.progressBar );
        progressBar.setRotation( 180 );
        textView = findViewById( R.id.timer );
        // init() receives this activity. The speech calls in the handlers and in onCountdownFinish
        // rely on this object existing.
        ttsManager = new TTSManager();
        ttsManager.init( this );



        // Iniciar la cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The initial timer starts at the end of onCreate, after progressBar and textView are
            // assigned, because the first tick writes to both of them. A tick that finds isPaused
            // or isCanceled set cancels the timer instead of updating the views.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    //Method called when the activity becomes visible
    @Override
    protected void onStart() {
        // On the first start this only begins the GIF. After a stop that interrupted a running
        // countdown, it clicks continue to resume from timeRemaining.
        super.onStart();

        //Start the gif display
        gifImageView.startAnimation();

        // The flag is cleared before the click so that one interruption leads to only one
        // automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Method called when the activity is no longer visible
    @Override
    protected void onStop() {
        // Only a running countdown is cancelled and marked for resuming. The GIF is stopped in
        // every case.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Method called when the back button is pressed
    @Override
    public void onBackPressed() {
        // The back button never leaves directly. It opens the same exit dialog as the close icon
        // and pauses the countdown.
        DialogCerrarRutina dialog1 = new DialogCerrarRutina( MainActivity8.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog called when exiting the activity by pressing the exit button
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so creating the object is enough. Both the
         * X and the "continue" button only dismiss it, so the countdown stays paused until the
         * screen's continue icon is tapped.
         */
        private DialogCerrarRutina( Context context ) {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView close = (ImageView) dialog.findViewById( R.id.buttonCerrar );
            Button salir = (Button) dialog.findViewById( R.id.buttonSalir );
            Button continuar = (Button) dialog.findViewById( R.id.buttonContinuar );
            close.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    dialog.dismiss();
                }
            } );

            // Setting isCanceled before finish() stops any pending tick from touching the views or
            // from treating this as an interrupted countdown.
            salir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    isCanceled = true;
                    Intent intent1 = new Intent( MainActivity8.this.getApplicationContext(), Clase1ActivityNivel_1.class );
                    startActivity( intent1 );
                    dialog.dismiss();
                    finish();
                }
            } );

            // Dismissing does not restart the timer or the GIF. isPaused stays true.
            continuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    dialog.dismiss();
                }
            } );
            dialog.show();
        }
    }

    /**
     * Runs when the full time has elapsed. The bar is reset to 0 because the last tick may have
     * left it slightly above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress( 0 );
        if( sharedPref.getBoolean( "pito", true ) ) {
            SoundPool.playWhistle( getApplicationContext() );
        }
        if( sharedPref.getBoolean( "voz", true ) ) {
            //Set what ever you wish to be spoken here
            String text_stop = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue( text_stop+ejercicio );
        }

        // A finished countdown leads to Pause_9, the same target as the right arrow. finish()
        // keeps this screen out of the back stack.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads a single banner request that marks DEVICE_ID as a test device. The listener callbacks
     * take no action.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mBottomBanner.loadAd( adRequest );
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        } );

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field can be null if the view is not found, so each lifecycle forward checks
        // it first.
        if( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the ad view here pairs with resume() in onResume.
        if( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed after the activity's own teardown, and only when it exists.
        if( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
}
