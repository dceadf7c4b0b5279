/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF from assets and counts down
 * 20 seconds with timer text and a progress bar, then opens P4. The left and right arrows jump to
 * P3 or P4. Countdown state lives in isPaused, isCanceled and timeRemaining: no button stops a
 * timer directly, because each timer cancels itself on its next 100 ms tick once a flag is set,
 * and Continue builds a fresh timer from timeRemaining. onStop and onStart pause and resume a
 * running countdown. Subscription flags in a private preference file decide the ads, while the
 * default preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Passed to every ad request built by setUpBottomBanner and requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 20 in onCreate; it is also the progress divisor, since
     * millis/(duration*10) maps the full 20000 ms to 100.
     */
    private int duration;
    /**
     * Default preferences holding the "voz" and "pito" toggles, both read with a default of true.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes a running timer cancel itself on its next tick, and either one keeps
     * onStop from scheduling a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which Continue restarts from; it stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so a countdown the user paused
     * stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Private preference file (mode 0) with one boolean per subscription item id, kept apart from
     * the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A missing id reads as false, so ads are loaded and shown until a flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                // Pausing before another screen opens also keeps onStop from setting
                // resumeOnStart, so the countdown waits for Continue afterwards.
                isPaused = true;

                DialogInfoClases5Nivel1Entreno10 dialogInfoClases = new DialogInfoClases5Nivel1Entreno10(M3.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);





        ImageView imageView= findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);


        TextView  textViewname= findViewById(R.id.titulo);
        textViewname.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {


            // Reads the whole GIF asset into memory; if it can't be opened, the IOException is
            // caught and the view gets no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {}




        //  info ejercicio
        final String title = ejercicioName;
        // Final copies are captured by the info listener below.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo ;


        ImageView imageEjer1= findViewById(R.id.ejer3);
        imageEjer1.setImageResource(R.drawable.ic_tool_8);




        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                isPaused = true;

                // DetailActCls receives the exercise under the keys "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);


            }
        });

        //enabled preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // Parsed to 20, so the first countdown runs for 20 * 1000 = 20000 ms.
        String minutes = "20" ;
        duration = Integer.parseInt(minutes);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides here: when it is true the banner is set GONE whatever
            // the other two flags hold, and when it is false the banner is loaded even if another
            // flag is true.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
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
            }else {
                setUpBottomBanner();
            }




        ImageView btnStart = (ImageView) findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Resumes from the last remaining time saved by whichever timer ran before, ticking
                // every 100 ms. The old timer is cancelled first; the new one stops itself on its
                // next tick once isPaused or isCanceled is set.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ((isPaused)||(isCanceled)){
                            this.cancel();
                        }else {


                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with 15000 ms left the text shows 15 and progress is 15000
                            // / (20 * 10) = 75.
                            int pBarProg = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pBarProg);

                            // Saved after drawing, so a resume restarts within one 100 ms tick of
                            // where the pause took effect.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //RESUME VOICE
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
            }


        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
                // The timer isn't cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the countdown on its next tick instead of letting it run on
                // after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the step change look like an in-place swap.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textToSay);
                }


                // Opens the same next step as a finished countdown, but without the whistle.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Constructing the dialog is what shows it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);


                gifImageView.stopAnimation();


                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a 180-degree rotation the bar drains from the other end as progress falls from 100
        // toward 0.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners but before any tap can use it, because clicks reach the
        // listeners only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int seconds = duration;

        // The first countdown starts as soon as the screen is created, with the same tick and
        // finish logic as Continue's timer; textView and progressBar must already be assigned
        // because every tick writes to them.
        countDownTimer = new CountDownTimer(seconds * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if ((isPaused)||(isCanceled)){
                    this.cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int pBarProg = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pBarProg);

                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {
                onCountdownFinish();

            }

        }.start();

        // The interstitial loads up front so the close dialog's exit button can show it;
        // onAdClosed then loads the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean interstitialLoaded = mInterstitialAd.isLoaded();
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
        // Restarts the GIF each time the screen becomes visible, mirroring the stop in onStop.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through Continue's listener restarts the timer from timeRemaining and plays
            // the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume, and it is cancelled at once rather than
        // on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // super isn't called, so Back opens the leave dialog and pauses; the screen only closes
        // through that dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);


        gifImageView.stopAnimation();


        isPaused = true;

    }



    /**
     * Runs only when a timer reaches zero without cancelling itself: the whistle and voice follow
     * "pito" and "voz", both on by default, then P4 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSay = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textToSay);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    private void setUpBottomBanner() {

        // Each banner load builds a new request that names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing need no handling.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdClosed() {
                        // code to be executed when the ad is closed.
                    }
                });
    }
    @Override
    public void onResume() {
        // Banner lifecycle follows the activity, and the null checks cover the case where onCreate
        // never assigned it.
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



    /**
     * Called once from onCreate and again after every close, so the next ad is requested as soon
     * as one is dismissed.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Builds and shows the leave-routine dialog in its constructor; callers just create an
     * instance and pause the countdown themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a Back press or outside tap dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button aceptar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Dismissing leaves isPaused set, so the countdown stays stopped until Continue on the
            // screen is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens C5N1E10. The countdown is stopped through isCanceled, and this screen
                    // is finished below.
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly reads don't change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any restarted timer and keeps onStop from scheduling a resume while
                    // the screen finishes.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            // "Continue" only closes the dialog; resuming still needs the Continue button on the
            // screen.
            aceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    dialog.dismiss();

                }
            });




            dialog.show();

        }

    }


}
