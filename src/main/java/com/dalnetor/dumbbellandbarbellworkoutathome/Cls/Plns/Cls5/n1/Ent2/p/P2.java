/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from the
 * assets, hides unused markers, and starts a 55-second countdown that updates a timer label and a
 * reversed progress bar every 100 ms. Play, pause, info, share, close and back all act through the
 * shared isPaused and isCanceled flags. The running timer checks these flags on each tick and
 * cancels itself when either is set. Resuming builds a fresh timer from timeRemaining, the last
 * value a tick saved. When the count ends, or the right button is used, it opens M2, and the left
 * button opens M1. Non-subscribers get a bottom banner and a preloaded interstitial that is shown
 * when leaving through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.DialogInfoClases5Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity
{
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so changing it
     * rescales the timer and the bar together.
     */
    private int duration;
    private TextView textView;

    /**
     * ejercicio0Name is spoken when going back to M1, and ejercicioName is shown as the title and
     * spoken when moving on to M2. The desc, gif and video values are passed to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused makes the timer stop at its next tick but allows resuming, and isCanceled is set
     * only when leaving the screen. The play button clears both.
     */
    private boolean  isPaused = false;
    private boolean  isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. The play button restarts
     * from this value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it by clicking the play
     * button.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This store is separate from the default preferences that
     * hold the sound and voice settings.
     */
    private  SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Subscription flags default to false, so a missing key counts as not subscribed and ads
        // are shown.
        return getPreferenceObject().getBoolean(key,false);
    }


    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer. The
                // dialog does not resume it, so the user must press play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(P2.this);
            }
        });

        //------------------------------------------------------------------------------------------
        //get the strings and image name
        ejercicio0Name =  getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name that is read below into bytes for the GIF view. The same name is passed
        // to DetailActCls.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        //set the exercice title
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        //set the exercise image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //start the animation
        try
        {
            // The whole asset is read into memory before being handed to the view. If the file
            // cannot be opened, the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        //------------------------------------------------------------------------------------------
        //Image change icon contol
        ImageView ejercicioFlag = (ImageView)findViewById(R.id.ejer2);
        // Marks position ejer2 with the exercise icon, tinted with the red color resource.
        ejercicioFlag.setImageResource(R.drawable.ic_ejercicios);
        ejercicioFlag.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Image change for exercise control
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //info button to info view
        final String titu =ejercicioName;//get title string value tu send
        final String des =ejercicioDesc;//get description string value to send
        final String g =ejercicioGif;//get  gifloop image to send
        final String v =ejercicioVideo;//get video id to outube
        LinearLayout infoBoton = (LinearLayout) findViewById(R.id.info);
        infoBoton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View views)
            {
                // Same pause as the header info button. Because isPaused is already true when
                // onStop runs, returning from DetailActCls does not resume the count on its own.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ventanaInfo = new Intent(P2.this, DetailActCls.class);
                ventanaInfo.putExtra("titulo", titu);
                ventanaInfo.putExtra("desc", des);
                ventanaInfo.putExtra("gif", g);
                ventanaInfo.putExtra("video", v);
                startActivity(ventanaInfo);
            }
        });
        //------------------------------------------------------------------------------------------
        //hide the unused exercise markers
        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);
        //------------------------------------------------------------------------------------------
        //bottom banner ad, hidden for subscribers
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        };
        //------------------------------------------------------------------------------------------
        //Counter Control
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        // The default preferences hold the "pito" whistle and "voz" voice switches, and both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "55";
        // Example: 55 gives a timer of 55000 ms that ticks every 100 ms.
        duration = Integer.parseInt(durationStr);
        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView =   findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager.init(this);
        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled)
                {
                    // Integer division shows whole seconds remaining, so 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing the remaining milliseconds by duration*10 gives 100 at the start
                    // and 0 at the end. With 55 s the divisor is 550, so 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // Pausing never stops the timer directly. The next tick, at most 100 ms later,
                    // sees the flag and cancels it, leaving timeRemaining at the previous tick's
                    // value.
                    cancel();
                }
            }
            public void onFinish()
            {
                // The whistle and the spoken exercise name both default to on when the settings
                // were never saved.
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Clears the bar, because the last tick may have left a small nonzero value.
                progressBar.setProgress(0);
                Intent nivel = new Intent(P2.this, M2.class);
                startActivity(nivel);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from M2 does not return here.
                finishAffinity();
            }
        }.start();
        //------------------------------------------------------------------------------------------
        //Buton close app
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the dialog pauses the count through isPaused, and its dismiss buttons
                // leave it paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //------------------------------------------------------------------------------------------
        //share button
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // ACTION_SEND with text/plain offers the text to any app that accepts shared text,
                // through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //------------------------------------------------------------------------------------------
        //play button
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Speaks the localized continue phrase when voice is on.
                if(sharedPref.getBoolean("voz", true))
                {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would cancel it again.
                isCanceled = false;
                // The old timer is cancelled, and a new one is started with the time saved at its
                // last tick.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking and both reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time, but progress still divides by the full
                // duration. A resume at 30000 ms therefore shows 54 on the bar rather than
                // restarting at 100.
                countDownTimer = new CountDownTimer(remaining, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    // Same end-of-exercise steps as the first timer: optional whistle and speech,
                    // then M2 opens and the task's activities close.
                    public void onFinish()
                    {
                        if(sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String ejercicioName = P2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent nivel = new Intent(P2.this, M2.class);
                        startActivity(nivel);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //------------------------------------------------------------------------------------------
        //pause button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pausing only sets the flag, and the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        //------------------------------------------------------------------------------------------
        //go left button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer for good, and onStop then
                // does not set resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks ejercicio0Name, not this screen's own exercise name.
                    String ejercicioName2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent nivel = new Intent(P2.this, M1.class);
                startActivity(nivel);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });
        //------------------------------------------------------------------------------------------
        //go right button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Skipping ahead announces and opens the same destination that the countdown
                    // reaches at its end.
                    String ejercicioName2 = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent nivel = new Intent(P2.this, M2.class);
                startActivity(nivel);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //------------------------------------------------------------------------------------------
        //Ads call back
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so it can load before the close dialog's exit button
        // shows it.
        requestNewInterstitial();
        //------------------------------------------------------------------------------------------
    }

    @Override
    protected  void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which rebuilds the timer from timeRemaining and
            // speaks the continue phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected  void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resuming. One the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly. It opens the confirm dialog and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //bannner bottom ads
    private void setUpBottomBanner() {

        // Reached only for non-subscribers, from the monthlyId check in onCreate.
        AdRequest adRequest=new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //bannner bottom ads
    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it pauses and resumes with the screen.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // destroy releases the banner when the activity ends.
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    //Ads CallBack
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //------------------------------------------------------------------------------------------
    //close app dialog
    private class DialogCerrarRutina
    {
        /**
         * Constructing the object builds and shows the dialog at once. Callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(final Context contexto)
        {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable( true );
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable( android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = (Button) dialog.findViewById( R.id.buttonContinuar );

            buttonCerrar.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // finishAffinity closes this task's activities before C5N1E2 is started.
                    // isCanceled then keeps any tick that still arrives from updating the views.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E2.class));
                    // As with the banner, only monthlyId decides. When it is false the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    };
                    isCanceled = true;
                }

            });
            buttonContinuar.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Both dismiss buttons only close the dialog. The count stays paused until
                    // play is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //------------------------------------------------------------------------------------------
}
