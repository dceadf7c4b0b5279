/*
 * A rest screen between exercises. It shows the next exercise's title and an animated GIF read
 * from assets, then counts down 60 seconds on a text timer and a progress bar. When the count ends
 * it whistles and speaks the exercise name, opens MainActivity14, and finishes the task's
 * activities below it. The pause, continue, info, share, close and skip controls talk to the
 * running CountDownTimer only through the shared isPaused and isCanceled flags: onTick cancels
 * itself once either flag is set, and continue builds a new timer from the last recorded
 * timeRemaining. A bottom banner and an interstitial ad are set up, and stored subscription flags
 * decide whether they appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

	/**
	 * Holds remaining time as a value that falls toward 0 as the countdown runs.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Rest length in seconds; also the divisor base that scales milliseconds onto the bar.
	 */
	private int duration;
	private TTSManager ttsManager = null;
    /**
     * Checked by every onTick; setting either flag stops the live timer at its next 100 ms tick
     * rather than at once.
     */
    private boolean isPaused =false;
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last uncancelled tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can replay the continue click.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags stored in
     * PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productKey){
        return getPreferenceObject().getBoolean(productKey,false);
    }

    public void saveSubscribeItemValueToPref(String productKey,boolean value){
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(productKey,value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked so a rotation does not recreate the activity and restart the
		// countdown from 60.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		ejercicio0Name = getResources().getString(R.string.barra_m8_7);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        // Asset file name opened below; it is also passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before the view decodes it; an asset that cannot
            // be read is ignored, and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icono14 = (ImageView)findViewById(R.id.ejer14);
        icono14.setImageResource(R.drawable.ic_ejercicios);
        icono14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_09);

        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses first so the countdown stops, and onStop then sees isPaused and
        // will not auto-resume; the user must press continue on return.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });




        // SetUp Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; every branch under a true
        // monthly flag ends with it hidden.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textView01 = (TextView) findViewById(R.id.textPausa);
        textView01.setText(R.string.preparate);



		// The default preferences hold the sound options: "pito" gates the whistle and "voz" gates
		// speech, both on when unset.
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("60");

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite end, so it drains in that
        // direction as pro falls.
        progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);


		// 60 seconds times 1000 gives 60000 ms for the first timer.
		long durationLong = (duration * 1000);



        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;
                // Pausing before the info dialog stops the timer; nothing here resumes it, so
                // continue is needed afterwards.
                new DialogInfoClase9Entreno1(Pause_14.this);


            }
        });



        // Ticks every 100 ms; each tick either stops the timer or refreshes the text, the bar and
        // timeRemaining.
        countDownTimer = new CountDownTimer(durationLong, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled ){
                    cancel();

                } else {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Divides by duration*10 = 600, mapping 60000 ms to 100 and 30000 ms to 50, a
                    // 0–100 scale.
                    int pro = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(pro);
                    // Only ticks that were not cancelled record time, so after a pause this keeps
                    // the value from the last displayed tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both cues fire before the next screen starts, so speech names the exercise about
                // to begin.
                if ((sharedPref.getBoolean("pito", true))){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ((sharedPref.getBoolean("voz", true))) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so Back
                // from the exercise screen does not return to this rest screen.
                finishAffinity();

            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on construction; the pause flag stops the timer while the user
                // chooses to stay or leave.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused=true;


            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses like the info buttons, so returning from the chooser leaves the
                // countdown stopped until continue is pressed.
                isPaused=true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i ,"Share with"));


            }
        });




        ImageView icono = (ImageView)findViewById(R.id.continuar);
        icono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before the new timer starts; otherwise its first onTick
                // would cancel it at once.
                if ((sharedPref.getBoolean("voz", true))) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled=false;
                // Resuming cancels the earlier timer first; if no tick ever recorded time, this
                // is 0 and the timer finishes at once and moves on.
                long timeRemain = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled ){
                            cancel();

                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Still divides by the full duration, so a resumed timer continues the
                            // bar from where it stopped rather than refilling it.
                            int pro = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(pro);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {

                        if ((sharedPref.getBoolean("pito", true))){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if ((sharedPref.getBoolean("voz", true))) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer: cues, then MainActivity14 with no
                        // transition, and the task below is cleared.
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the live timer cancels itself on its next tick, and
                // timeRemaining keeps the last shown value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick, and onStop will not arm an
                // auto-resume as the activity leaves.
                isPaused = true;

                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    // Speaks ejercicio0Name, which here is loaded from the same string resource as
                    // ejercicioName.
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent i = new Intent(Pause_14.this, MainActivity13.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, plain finish() leaves the activities below in place.
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the same exercise screen
                // the timer would open.
                isPaused = true;

                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent i = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // SetUp Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // isLoaded's result is not used; the listener below reloads after each close so a fresh ad
        // is ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Listen for the ad being dismissed and load a new one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new ad.
                requestNewInterstitial();
            }
        });

        // The first load starts in onCreate, so an ad can be ready by the time the close dialog's
        // exit is pressed.
        requestNewInterstitial();


	}

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays the continue button, which cancels any old timer and restarts from
        // timeRemaining, with its spoken cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back never leaves directly; the close dialog decides, with the
        // timer paused meanwhile.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused=true;

        return;
    }



    // Request New Interstitial
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice((DEVICE_ID))
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    // Bottom Banner Setup
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice((DEVICE_ID))
                .build();

        // The listener is attached after loadAd; both of its callbacks are empty.
        mBottomBanner.loadAd(request);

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
        // Banner lifecycle calls are forwarded; the null check covers the case where the layout
        // lookup in onCreate returned no view.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }


    /**
     * Building an instance shows the dialog immediately; no reference is kept, since the dialog
     * lives through its own listeners.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like cerrar and continuar, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the caller already set isPaused, so
                    // the user must press continue.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaves for the routine screen; the dialog is then dismissed and this
                    // activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));
                    // Show Interstitial Ad
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Shown only when the monthly flag is false; the other branch reads flags
                        // without using the results, so subscribers with that flag see no
                        // interstitial.
                        mInterstitialAd.show();
                    }else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }
                    // Set before finish so onStop does not arm resumeOnStart for an activity that
                    // is ending.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses only; like cerrar, the countdown stays paused until the continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
