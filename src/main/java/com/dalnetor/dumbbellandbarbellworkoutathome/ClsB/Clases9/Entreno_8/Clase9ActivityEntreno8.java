/*
 * Shows one workout session screen and runs the countdown that leads into the exercise sequence.
 * onCreate fills in eight exercise rows, each with a label, an animated GIF read from assets and a
 * fixed 35-second figure; tapping a row opens a detail screen for that exercise. The continue
 * button calls start(), which counts down from timeRemaining in 100 ms ticks and updates a number
 * and a progress bar. When the count reaches zero it plays a whistle and speaks a prompt if the
 * preferences allow, then opens the first workout activity. Pausing works through the shared
 * isPaused and isCanceled flags, which the next tick reads, and onStop and onStart use
 * resumeOnStart to stop and restart a running count across visibility changes. A bottom ad banner
 * is loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase9ActivityEntreno8 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the PREF_FILE preferences in mode 0, which is Context.MODE_PRIVATE, the same file the
     * subscription flags are written to.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE ,
                0);
    }

    /**
     * Each call returns a new Editor, so the put and the commit must be chained on the same
     * returned object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE ,
                        0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey){
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread until the write ends, so
     * the value is already saved when this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean isPurchased){
        getPreferenceEditObject().putBoolean(subscribeItemKey , isPurchased).commit();
    }

    //For TTS
    private TTSManager ttsManager = null;

    /**
     * Shows the remaining time in tenths of a second; it is cleared to 0 when the countdown
     * finishes.
     */
    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left, and textView2 shows the start prompt until the first
     * tick clears it.
     */
    private TextView textView;
    private TextView textView2;

    /**
     * Most handlers never cancel the timer directly. They set these flags, and the next onTick
     * sees a flag and cancels the timer itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count. Every tick stores the current value, so start() resumes from
     * the last tick and not from 10 s. For example, a pause at 6300 ms means the next start()
     * builds a timer of 6300 ms.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and read and cleared in onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the "voz" (voice) and "pito" (whistle) toggles, and both count as on when they are
     * unset.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        //Parts
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia10);
        ((TextView) findViewById(R.id.desc)).setText(R.string.musculo_15);

        ((TextView) findViewById(R.id.musculo_1)).setText(R.string.musculo_7);
        ((TextView) findViewById(R.id.musculo_2)).setText(R.string.musculo_6);

        ((TextView) findViewById(R.id.text01)).setText(R.string.man_m7_1);
        ((TextView) findViewById(R.id.text02)).setText(R.string.man_m7_34);
        ((TextView) findViewById(R.id.text03)).setText(R.string.barra_m7_12);
        ((TextView) findViewById(R.id.text04)).setText(R.string.barra_m7_17);
        ((TextView) findViewById(R.id.text05)).setText(R.string.man_m6_13);
        ((TextView) findViewById(R.id.text06)).setText(R.string.man_m6_7);
        ((TextView) findViewById(R.id.text07)).setText(R.string.barra_m6_9);
        ((TextView) findViewById(R.id.text08)).setText(R.string.barra_m6_10);

        //GIFs
        GifImageView gifImageView1 = (GifImageView) findViewById(R.id.gif01);
        // If an asset cannot be read, the IOException is caught and that view is left without an
        // animation, while the rest of the screen still builds. The same pattern repeats for each
        // of the eight GIFs.
        try {
            gifImageView1.setBytes(IOUtils.toByteArray(getAssets().open("man_m7_1.gif")));
            gifImageView1.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView2 = (GifImageView) findViewById(R.id.gif02);
        try {
            gifImageView2.setBytes(IOUtils.toByteArray(getAssets().open("man_m7_34.gif")));
            gifImageView2.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView3 = (GifImageView) findViewById(R.id.gif03);
        try {
            gifImageView3.setBytes(IOUtils.toByteArray(getAssets().open("barra_m7_12.gif")));
            gifImageView3.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView4 = (GifImageView) findViewById(R.id.gif04);
        try {
            gifImageView4.setBytes(IOUtils.toByteArray(getAssets().open("barra_m7_17.gif")));
            gifImageView4.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView5 = (GifImageView) findViewById(R.id.gif05);
        try {
            gifImageView5.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_13.gif")));
            gifImageView5.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView6 = (GifImageView) findViewById(R.id.gif06);
        try {
            gifImageView6.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_7.gif")));
            gifImageView6.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView7 = (GifImageView) findViewById(R.id.gif07);
        try {
            gifImageView7.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_9.gif")));
            gifImageView7.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView8 = (GifImageView) findViewById(R.id.gif08);
        try {
            gifImageView8.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_10.gif")));
            gifImageView8.startAnimation();
        } catch (IOException e) {
        }

        //Seconds
        ((TextView) findViewById(R.id.secs01)).setText("35");
        ((TextView) findViewById(R.id.secs02)).setText("35");
        ((TextView) findViewById(R.id.secs03)).setText("35");
        ((TextView) findViewById(R.id.secs04)).setText("35");
        ((TextView) findViewById(R.id.secs05)).setText("35");
        ((TextView) findViewById(R.id.secs06)).setText("35");
        ((TextView) findViewById(R.id.secs07)).setText("35");
        ((TextView) findViewById(R.id.secs08)).setText("35");

        //Exercise
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // The strings are resolved once here and kept final so the anonymous click listeners below
        // can capture them.
        final String titu01 = getString(R.string.man_m7_1);
        final String des01 = getString(R.string.Desc_man_m7_1);

        final String titu02 = getString(R.string.man_m7_34);
        final String des02 = getString(R.string.Desc_man_m7_34);

        final String titu03 = getString(R.string.barra_m7_12);
        final String des03 = getString(R.string.Desc_barra_m7_12);

        final String titu04 = getString(R.string.barra_m7_17);
        final String des04 = getString(R.string.Desc_barra_m7_17);

        final String titu05 = getString(R.string.man_m6_13);
        final String des05 = getString(R.string.Desc_man_m6_13);

        final String titu06 = getString(R.string.man_m6_7);
        final String des06 = getString(R.string.Desc_man_m6_7);

        final String titu07 = getString(R.string.barra_m6_9);
        final String des07 = getString(R.string.Desc_barra_m6_9);

        final String titu08 = getString(R.string.barra_m6_10);
        final String des08 = getString(R.string.Desc_barra_m6_10);

        // Setting both flags makes a running countdown cancel itself on its next tick. It also
        // keeps onStop from setting resumeOnStart, so after returning from the detail screen the
        // count stays stopped until continue is tapped, with timeRemaining still holding the last
        // value.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "man_m7_1.gif");
                i.putExtra("video", "yqgVG9zGJmY");
                startActivity(i);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "man_m7_34.gif");
                i.putExtra("video", "LyRT_si_a7k");
                startActivity(i);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "barra_m7_12.gif");
                i.putExtra("video", "5pr-9FUZFX0");
                startActivity(i);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "barra_m7_17.gif");
                i.putExtra("video", "2U73BepNO-I");
                startActivity(i);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "man_m6_13.gif");
                i.putExtra("video", "eYD9KZj9yP8");
                startActivity(i);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "man_m6_7.gif");
                i.putExtra("video", "AETP48Un85M");
                startActivity(i);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "barra_m6_9.gif");
                i.putExtra("video", "GPAhm5A-am4");
                startActivity(i);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase9ActivityEntreno8.this, DetailActCls.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "barra_m6_10.gif");
                i.putExtra("video", "2UcTzFrPGJ0");
                startActivity(i);
            }
        });


        //Admob
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // When the monthly key is stored as true the banner is hidden. Every other case goes to
        // setUpBottomBanner, which loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId )){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn flipped relative to its layout.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        //For tts
        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call. The pause handler and start() only run
        // after onCreate returns.
        ttsManager.init(this);


        ImageView  buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled stops any running countdown on its next tick before this
                // screen is closed and the parent list is opened.
                isCanceled = true;

                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_9Activity.class));

            }
        });

        ImageView  buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops on its next tick while the share
                // chooser is open. Tapping continue resumes from timeRemaining.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView  buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogMenu(Clase9ActivityEntreno8.this);
            }
        });

        ImageView  buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // This is assigned before any click can reach start() or the pause handler, both of which
        // read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView  continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts a new count, or resumes one, from whatever timeRemaining holds.
                start();
            }
        });

        ImageView  pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause prompt is queued before the flag is set. The running timer then
                // cancels on its next tick, up to 100 ms later.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Clase9ActivityEntreno8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Clears both flags and cancels any earlier timer so two timers never tick at once. It then
     * builds a new timer from timeRemaining with a 100 ms interval and queues the start2 voice
     * prompt. The prompt is spoken on every call, including resumes.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            //10000 = 10 secs , 1000 = 1 sec

            public void onTick(long millisUntilFinished) {
                // Cancellation happens here rather than where the flags are set, so at most one
                // more tick passes after a pause request.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division gives whole seconds, so 6300 ms shows as 6. Progress is in
                    // tenths, so 6300 ms gives 63 and a full 10000 ms gives 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saving the value on each tick is what lets start() resume after a pause or
                    // onStop. The saved value is accurate to within one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the voice prompt each play only if their preference is on or unset.
            // The bar is then reset and the next activity opens with no transition animation.
            public void onFinish() {

                if(sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true))
                {
                    String text = Clase9ActivityEntreno8.this.getResources().getString(R.string.man_m7_1);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i=new Intent(Clase9ActivityEntreno8.this, MainActivity1.class);
                startActivity(i);
                Clase9ActivityEntreno8.this.overridePendingTransition(0, 0);
                // finishAffinity() finishes this activity and the activities below it in the
                // current task that share its affinity, so the workout screen opens without them
                // behind it.
                finishAffinity();
            }
        }.start();

        //For tts
        if(sharedPref.getBoolean("voz",true))
        {
            String text = Clase9ActivityEntreno8.this.getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Resumes a count that onStop interrupted by simulating a tap on continue, which runs start()
     * from the saved timeRemaining and plays the start prompt again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops the countdown only if it was actually running. It cancels the timer directly, because
     * no tick is needed to notice, and marks it for resumption. For example, leaving at 4200 ms
     * and coming back rebuilds the timer at 4200 ms.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Builds and shows the menu dialog inside its constructor. The instance itself is not kept by
     * the caller.
     */
    public class DialogMenu {
        DialogMenu(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The Pro button is hidden once the monthly subscription key is stored as true.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
                buttonPro.setVisibility(View.GONE);
            }
            else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                getSubscribeItemValueFromPref(SubsActivity.yearlyId );
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the subscription screen from the outer activity and leaves the dialog
                    // open behind it.
                    Clase9ActivityEntreno8.this.startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An ACTION_VIEW intent with an https URI is handled by whatever app claims
                    // that link, usually a browser or a store app.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(i);
                }
            });

            dialog.show();

        }
    }

    /**
     * Behaves like the close button. Setting the cancel flag stops a running countdown, then the
     * parent list screen is opened in place of this one.
     */
    @Override
    public void onBackPressed() {

        isCanceled = true;
        finish();

        startActivity(new Intent(this, ClaseB_9Activity.class));
    }


    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * banner. Both listener callbacks are empty, so loading and closing an ad change nothing on
     * screen.
     */
    private void setUpBottomBanner() {
        //Create Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load Ad into Banner View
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


    //AdView Pause-Resume-Destroy
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner. The null check covers calls made before
        // the banner reference is assigned in onCreate.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity is not in the foreground stops the ad view's
            // own background work.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources. It must not be used after this call.
            mBottomBanner.destroy();
        }
    }

}
