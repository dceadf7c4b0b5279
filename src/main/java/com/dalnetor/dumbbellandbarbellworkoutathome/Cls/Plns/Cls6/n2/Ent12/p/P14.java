package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity
{
    private TTSManager ttsManager = null;
    private boolean isPaused      = false;
    private boolean isCanceled    = false;
    private long    timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    // SUBSCRIPTION SECTION START

    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}
    /**
     * Subscription flags live in their own file, apart from the default preferences that hold
     * "pito" and "voz". A flag never saved reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String item) {return getPreferenceObject().getBoolean(item, false);}
    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {getPreferenceEditObject().putBoolean(item, value).commit();}
    public static final String PREF_FILE = "MyPrfDB";

    // SUBSCRIPTION SECTION END

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the screen, which would run onCreate
        // again and start another timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // START REFERENCE SECTION
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        // END REFERENCE SECTION


        // START INFO CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // STOP GIF IMAGE VIEW
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself when it is built. Only the GIF and the timer are paused
                // here.
                DialogInfoClases6Nivel2Entreno12 dialogInfoClases = new DialogInfoClases6Nivel2Entreno12(P14.this);
            }
        });
        // END INFO CLASES


        // START TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // END TITULO


        // START LOAD GIF IMAGE
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is ignored and the view stays without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // END LOAD GIF IMAGE


        // START EJERCICIO NUMERO
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // END EJERCICIO NUMERO


        // START CLASE FOTO
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // END CLASE FOTO


        // START INFO
        LinearLayout info = findViewById(R.id.info);
        // Local copies so the click listener can capture them.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // STOP GIF IMAGE VIEW
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });
        // END INFO


        // START BOTTOM BANNER SECTION
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner is loaded.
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

        // END BOTTOM BANNER SECTION


        // START CHRONOMETER PUASA PREPARATE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // END CHRONOMETER PUASA PREPARATE


        // START CIRCLE COUNTER CHRONOMETER SECTION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. 60 gives millisInFuture 60000, with a tick every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half way round so the bar empties in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Create a CountDownTimer with the desired duration and interval
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture,100)
        {
            public void onTick(long millisUntilFinished)
            {
                // Pause and cancel only set flags. The timer stops itself at its next tick, up to
                // 100 ms later, and the last saved timeRemaining is where the continue button
                // restarts from.
                if(!isPaused && !isCanceled)
                {
                    // Update the timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Save the remaining time in case the timer is paused
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancel the timer if it's been paused or canceled
                    cancel();
                }
            }
            public void onFinish()
            {
                // Whistle and voice both default to on when the setting has never been saved.
                if(sharedPref.getBoolean("pito", true))
                {
                    // Play a sound when the timer is finished

                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true))
                {
                    // START TEXT TO SPEECH
                    String megsajs = ejercicioName;
                    ttsManager.initQueue(megsajs);
                    // END TEXT TO SPEECH
                }

                // Reset the progress bar when the timer is finished
                progressBar.setProgress(0);

                // Go to next exercise screen
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task, so going back
                // from the next exercise does not return here.
                finishAffinity();
            }
        }.start();
        // END CIRCLE COUNTER CHRONOMETER SECTION

        // START CLOSE BUTTON
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Show close rutina dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);

                // STOP GIF IMAGE VIEW
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // END CLOSE BUTTON



        // START SHARE BUTTON
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // STOP GIF IMAGE VIEW
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // END SHARE BUTTON



        // START CONTINUAR BUTTON
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // START TEXT TO SPEECH
                if(sharedPref.getBoolean("voz", true))
                {
                    String megsajs = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(megsajs);
                }
                // END TEXT TO SPEECH

                // START GIF IMAGE BUTTON
                gifImageView.startAnimation();
                isPaused = false;
                // END GIF IMAGE BUTTON

                isCanceled = false;

                // Create a CountDownTimer with the desired duration and interval
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if(!isPaused && !isCanceled)
                        {
                            // Update the timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Save the remaining time in case the timer is paused
                            timeRemaining = millisUntilFinished;
                        }else {
                            // Cancel the timer if it's been paused or canceled
                            cancel();
                        }
                    }
                    // As when the first timer runs out, this resumed path plays the whistle and the
                    // voice cue under "pito" and "voz".
                    public void onFinish()
                    {
                        // START TEXT TO SPEECH
                        if(sharedPref.getBoolean("pito", true))
                        {
                            // Play a sound when the timer is finished

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String megsajs = ejercicioName;
                            ttsManager.initQueue(megsajs);
                        }
                        // END TEXT TO SPEECH

                        // Reset the progress bar when the timer is finished
                        progressBar.setProgress(0);

                        // Go to next exercise screen
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // END CONTINUAR BUTTON


        // START PAUSA BUTTON
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // STOP GIF IMAGE VIEW
                gifImageView.stopAnimation();
                isPaused = true;

                // START TEXT TO SPEECH
                if(sharedPref.getBoolean("voz", true))
                {
                    String megsajs = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(megsajs);
                }
                // END TEXT TO SPEECH
            }
        });
        // END PAUSA BUTTON



        // START LEFT BUTTON
        ImageView left = findViewById(R.id.left);
        String ejercicio0Name0 = ejercicio0Name;
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are set so the running timer cancels itself on its next tick and its
                // onFinish cannot open M14 after this screen has been left.
                isPaused = true;
                isCanceled = true;

                // START TEXT TO SPEECH
                if(sharedPref.getBoolean("voz", true))
                {
                    String megsajs = ejercicio0Name0;
                    ttsManager.initQueue(megsajs);
                }
                // END TEXT TO SPEECH

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this screen is closed; screens below it stay in the
                // task.
                finish();
            }
        });
        // END LEFT BUTTON


        // START RIGHT BUTTON
        ImageView right = findViewById(R.id.right);
        String ejercicioName0 = ejercicioName;
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                // START TEXT TO SPEECH
                if(sharedPref.getBoolean("voz", true))
                {
                    String megsajs = ejercicioName0;
                    ttsManager.initQueue(megsajs);
                }
                // END TEXT TO SPEECH

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // END RIGHT BUTTON

        //
        // START INTERSTICIAL ADD
        //
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad once one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //
        // END INTERSTICIAL ADD
        //

    }

    //
    // START GIF IMAGE VIEW
    //
    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the animation when the screen becomes visible again, and resumes a countdown
        // that onStop paused. A timer the user paused stays stopped until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //
    // END GIF IMAGE VIEW
    //


    //
    // START DIALOG SECTION
    //

    private class DialogCerrarRutina
    {
        /**
         * Building the object shows the dialog, so callers need not keep the reference.
         */
        private DialogCerrarRutina(final Context activity)
        {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog. The timer stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Closes this task's screens before opening the routine screen, so going back
                    // from the routine does not reach the exercise screens.
                    finishAffinity();
                    // Go to Screen Rutina
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the other two
                    // flags do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running timer at its next tick so it does not move on to the next
                    // exercise.
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //
    // START BACK BUTTON SECTION
    //

    @Override
    public void onBackPressed()
    {
        // Show close rutina dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        // STOP GIF IMAGE VIEW
        gifImageView.stopAnimation();
        // Back never reaches super, so it does not leave the screen. It opens the close dialog and
        // pauses the timer, as the close button does.
        isPaused = true;
    }

    //
    // END BACK BUTTON SECTION
    //


    //
    // START BOTTOM BANNER SECTION
    //

    // Bottom Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {

        // Requests from the listed test device receive test ads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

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

    //
    // END BOTTOM BANNER SECTION
    //


    //
    // START INTERSTICIAL ADD
    //
    private InterstitialAd mInterstitialAd;
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //
    // END INTERSTICIAL ADD
    //

}
