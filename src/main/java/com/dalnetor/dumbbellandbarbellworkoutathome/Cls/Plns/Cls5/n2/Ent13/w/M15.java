/*
 * Runs one timed exercise screen. It shows an animated GIF from assets, counts down 40 seconds
 * with a seconds readout and a progress bar, and speaks cues through TTSManager when the "voz"
 * preference is on. The pause, close, back, info, share and detail actions stop the GIF and set
 * isPaused, and the running CountDownTimer sees the flag on its next tick and cancels itself. The
 * resume button then builds a fresh timer from timeRemaining. When the countdown ends,
 * onCountdownFinish shows the end text. Banner and interstitial ads load only when the monthly
 * subscription flag in MyPrfDB is absent or false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate. The info panel hands it to DetailActCls as intent extras.
     */
    String ejercicioName, ejercicioDesc,ejercicioVideo,ejercicioGif;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14,ejer15;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the base of the progress percentage: the divisor is
     * duration * 10 ms.
     */
    private int duration;
    /**
     * Both flags are read only by the timer ticks. Setting either one stops the running timer
     * within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that was not paused. It stays 0 until the first such
     * tick, and resume starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default preferences that hold the "voz" and "pito" toggles. onCreate assigns it before any
     * click or tick can read it.
     */
    private SharedPreferences sharedPref;

    /**
     * Named preferences file that holds the subscription booleans, separate from the default
     * preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;



    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with nothing stored is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog stops the GIF and pauses the countdown. Only the on-screen
        // continue button restarts it.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(M15.this );
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name. It is read below into the GifImageView and also passed as the "gif"
        // extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";


        // This screen hides the ejer11 to ejer15 slots of the shared layout.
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

        TextView textViewtitulo = (TextView) findViewById(R.id.titulo);
        textViewtitulo.setText(ejercicioName);



        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating. If the asset can't be opened, the
        // view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final locals let the anonymous listeners capture the values. They shadow the fields of
        // the same names.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;

        LinearLayout linearLayout;
        linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);

            }
        });


        ImageView imageViewTool = (ImageView) findViewById(R.id.ejer10);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 40 second exercise, so the first timer below runs for 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. The inner checks just hide the banner again, and
        // without the monthly flag the banner loads whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The GIF restarts and both flags clear before the new timer starts, so its first
                // tick isn't cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from the last value saved on a tick. The old timer
                // is cancelled first, so the remaining time is carried only in timeRemaining.
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly. Pause and close only set the flags,
                        // and the running timer sees them on its next tick, up to 100 ms later,
                        // and cancels itself. That keeps onFinish from firing after a pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {


                            // Example of the readout and progress: with duration 40 the divisor is
                            // 400. At 20000 ms left, the readout shows 20 and the bar shows 50; at
                            // 40000 ms it shows 100.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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


                // "voz" defaults to true, so speech stays on unless the setting was stored as
                // false.
                if (sharedPref.getBoolean("voz",true)) {
                    String progressSubtext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(progressSubtext);
                }

            }
        });


        // Pause only stops the GIF and sets the flag. The timer cancels itself on its next tick
        // and keeps the last timeRemaining.
        ImageView imageViewpausa = (ImageView) findViewById(R.id.pausa);
        imageViewpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String progressSubtext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(progressSubtext);
                }
                isPaused = true;
            }
        });

        // Going back to P15 cancels this countdown through the flags. It switches with no
        // animation and finishes this screen so it is not left on the back stack.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz",true)) {
                            String progressTitle = getResources().getString(R.string.pausa);
                            String progressSubtext = ejercicioName;
                            ttsManager.initQueue(progressTitle + progressSubtext);
                        }

                        Intent i = new Intent(M15.this, P15.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finish();
                    }
                });
        // This screen offers no forward step, so the right button is hidden.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setVisibility(View.GONE);

        // Closing asks for confirmation in DialogCerrarRutina. Until the user answers, the
        // countdown is paused.
        ImageView Exit = (ImageView) findViewById(R.id.buttonClose);
        Exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        // Sharing pauses the exercise, then opens a chooser for a plain-text ACTION_SEND.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

		          /* type of the content to be shared */
                shareIntent.setType("text/plain");

                /* Body of the content */
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                /* Add body to the intent */
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);

                /* Send the Intent */
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });



        // A 180 degree rotation mirrors the bar, so it drains from the opposite end as the
        // progress falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Listeners that speak can only fire after onCreate returns, so ttsManager is always set
        // by the time they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration * 1000 converts seconds to milliseconds. It ticks every 100 ms so a pause takes
        // effect quickly.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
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



        // The listener requests a new ad after each close, so a later exit can show an
        // interstitial again.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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


    /**
     * The GIF restarts whenever the screen becomes visible, even while isPaused holds. The timer
     * is not touched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    /**
     * Stops the GIF animation when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }




    /**
     * Back never calls super, so it never leaves directly. It shows the confirm dialog and pauses,
     * like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog. The instance is not kept, and all state changes
     * go through M15's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();
                }
            });


            // Leaving opens C5N2E13 and shows the interstitial only when the monthly flag is
            // false. It sets isCanceled so any running timer stops at its next tick, then finishes
            // this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();

                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Continue only dismisses the dialog. The countdown stays paused until the on-screen
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }











    /**
     * Called from either timer's onFinish. It sets the bar to 0 and shows the end text in place of
     * the seconds.
     */
    private void onCountdownFinish() {



        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();


        // "pito" also defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String progressSubtext = getResources().getString(R.string.end);
            ttsManager.initQueue(progressSubtext);
        }

    }


    /**
     * Every request registers DEVICE_ID as a test device, for both the interstitial and the
     * banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner. Its listener callbacks are empty, so loading or closing an ad has no
     * effect on this screen.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * The banner follows the activity lifecycle. The null check covers the case where the banner
     * view isn't set.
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

    /**
     * Cancelling here stops any timer that is still running, so no tick or onFinish reaches the
     * views after the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }












}
