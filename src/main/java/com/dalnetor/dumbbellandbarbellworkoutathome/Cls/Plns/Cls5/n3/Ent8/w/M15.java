/*
 * Runs one timed exercise screen. onCreate loads the exercise's title and animated GIF from
 * assets, wires the control buttons, and starts a 35-second countdown whose ticks update a text
 * timer and a rotated progress bar. The pause, info, share and close handlers set isPaused, which
 * the timer's onTick checks before cancelling the timer, while resume builds a new timer from the
 * saved timeRemaining. When the countdown ends, onCountdownFinish clears the bar and plays a
 * whistle and a spoken cue, each gated by a flag in the default preferences. Banner and
 * interstitial ads are used only when no subscription flag is set in the PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Both helpers open PREF_FILE in mode 0 (private). It is a separate file from the default
     * preferences that hold the "voz" and "pito" flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so an unknown subscription counts as inactive
     * and the ad paths run.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe) {
        return getPreferenceObject().getBoolean(subscribe, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribe, boolean value) {
        getPreferenceEditObject().putBoolean(subscribe, value).commit();
    }


    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Every timer tick reads isPaused and isCanceled; if either is true, that tick cancels its
     * timer instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * Holds the last millisUntilFinished seen by a running tick, and resume starts the next timer
     * from it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the base of the progress
     * divisor.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;




    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public final static String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the workout paused, so the next tick halts the
                // countdown while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(M15.this);
            }
        });



        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. The catch block is empty, so on
        // an IOException the view simply has no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        // These final copies let the anonymous listener below capture the exercise data.
        final String title1 = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                M15 c = M15.this;
                // DetailActCls receives the exercise under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M15.this, DetailActCls.class);

                intent.putExtra("titulo", title1);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                M15.this.startActivity(intent);

            }

        });



        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer8);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives 35 seconds, so the first timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        // Only the first exercise icon is shown; the seven slots from ejer9 to ejer15 are hidden.
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer9);
        ejercicio2.setVisibility(View.GONE);

        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer10);
        ejercicio3.setVisibility(View.GONE);

        ImageView ejercicio4 = (ImageView) findViewById(R.id.ejer11);
        ejercicio4.setVisibility(View.GONE);

        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer12);
        ejercicio5.setVisibility(View.GONE);

        ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer13);
        ejercicio6.setVisibility(View.GONE);

        ImageView ejercicio7 = (ImageView) findViewById(R.id.ejer14);
        ejercicio7.setVisibility(View.GONE);

        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer15);
        ejercicio8.setVisibility(View.GONE);



        // Any active subscription hides the banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility( View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility( View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility( View.GONE);
        } else {
            setUpBottomBanner();
        }




        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resume restarts the animation and clears both flags before the new timer's first
                // tick reads them.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A fresh timer is built on each resume, starting from timeRemaining, the last
                // value a running tick saved; the earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If resume is tapped before any tick has stored a value, timeRemaining is still
                // 0, so this timer starts with no time to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350. So 35000 ms left gives 100,
                            // 17500 ms gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // The value is saved only while running, so after a pause it keeps the
                            // last running value for resume.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause takes effect here, on the next tick within 100 ms, not at
                            // the moment of the tap.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                // The "voz" flag defaults to true, so spoken cues play unless the flag has been
                // stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudado);
                }


            }

        });




        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Both flags are set so that a tick still pending cancels the timer instead of
                // writing to the views while the screen is being left.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio );
                }

                // Opens P15 with no transition animation and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });






        ImageView right = (ImageView) findViewById(R.id.right);
        // The right-hand navigation button is hidden on this screen.
        right.setVisibility(View.GONE);




        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina c = new DialogCerrarRutina(M15.this);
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
                // Sends the app's store page as plain text through the system chooser.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M15.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }


        });








        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar's direction as the progress value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is set up after the listeners are attached. Those handlers use ttsManager only on
        // taps, and taps are handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);







        // The multiplication is done in int: 35 * 1000 = 35000 fits easily before it widens to
        // long.
        long time = duration * 1000;

        // The initial timer uses the same tick logic as the resume timer, with a 100 ms tick
        // interval.
        countDownTimer = new CountDownTimer(time, 100) {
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

                onCountdownFinish();

            }
        };

        countDownTimer.start();






        // The interstitial is created and loaded for every user, but it is shown only from the
        // close dialog's exit button and only to non-subscribers.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad requested for the next show call.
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
        // gifImageView is assigned in onCreate, which runs before onStart, so the field is already
        // set here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    //BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and marks the workout
        // paused.
        DialogCerrarRutina c = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Called from the onFinish of whichever timer is current. It resets the bar and sets the end
     * text, then plays the whistle if "pito" is on and speaks the end string if "voz" is on; both
     * flags default to true.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M15.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String end = this.getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }

    }



    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds a cancelable, title-less dialog with a transparent background. The X and continue
         * buttons only dismiss it, so the workout stays paused until resume is tapped, while exit
         * leaves the workout.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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

                    // finishAffinity closes this activity and the ones below it in its task, and
                    // C5N3E8 is then started as the new screen.
                    finishAffinity();

                    M15.this.startActivity(new Intent(getApplicationContext(), C5N3E8.class));

                    // The interstitial is only shown to users without a subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {

                        mInterstitialAd.show();

                    }

                    // Marking the timer canceled makes any tick still pending stop it.
                    isCanceled = true;

                }
            });



            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });






            dialog.show();
        }
    }



    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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



    @Override
    public void onResume() {
        super.onResume();
        // The banner gets pause and resume calls even when it was hidden for subscribers and never
        // loaded.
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
        // countDownTimer is set in onCreate, so it is non-null here; cancelling it stops the
        // current timer when the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }






    private void requestNewInterstitial() {
        // Uses the same request setup as the banner. It is called once in onCreate and again each
        // time an interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }







}
