/*
 * Shows one workout day's screen listing eight exercises, each with an animated image from assets,
 * a fixed "35" label and a tap that opens a detail screen, then runs a 10-second countdown before
 * opening MainActivity1. A single CountDownTimer is controlled through the isPaused and isCanceled
 * flags: start() builds it from timeRemaining, each tick saves the time left, and any set flag
 * makes the next tick cancel it, so a later start() carries on from the saved time. onStop and
 * onStart use resumeOnStart to freeze a running countdown while the screen is out of view and
 * restart it on return. Subscription flags in the MyPrfDB store decide whether the bottom ad
 * banner is loaded. The sound and voice cues follow the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno18 extends AppCompatActivity {
    /**
     * Default preference store, separate from the PREF_FILE store used for subscriptions. It holds
     * the "voz" and "pito" switches, both read with a default of true, and is assigned in onCreate
     * before any button listener can read it.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Either flag being true makes the next timer tick cancel the countdown. isPaused alone keeps
     * timeRemaining so continue can resume; both flags are reset together only in start().
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starting countdown length, overwritten on every tick with the time left. At the full 10000
     * ms the progress value works out to 10000 / 100 = 100.
     */
    private long timeRemaining = 10000; // initial timer time in milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private store that holds the subscription flags. It is read by
     * getPreferenceObject and written by saveSubscribeItemValueToPref.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_superset);

        ImageView mIvGif = (ImageView)findViewById(R.id.image);
        mIvGif.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia25);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.musculo_6);

        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.man_m6_2);

        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.man_m6_3);

        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.man_m6_8);

        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.man_m6_5);

        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_8);

        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_6);

        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_5);

        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_10);

        // a gif that cannot be read is simply left empty
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_2.gif")));
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_3.gif")));
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_8.gif")));
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("man_m6_5.gif")));
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_8.gif")));
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_6.gif")));
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_5.gif")));
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("barra_m6_10.gif")));
            gif08.startAnimation();
        } catch (IOException ex) {
        }
        // Each exercise row shows the same fixed label "35". It is unrelated to the 10-second
        // timer that this screen runs.
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("35");

        LinearLayout lleer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout lleer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout lleer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout lleer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout lleer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout lleer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout lleer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout lleer08 = (LinearLayout)findViewById(R.id.layoutEjer08);

        // Titles and descriptions are resolved once here and captured by the click listeners
        // below, which need final locals.
        final String titu01 = getString(R.string.man_m6_2 );
        final String des01 = getString(R.string.Desc_man_m6_2 );
        final String titu02 = getString(R.string.man_m6_3 );
        final String des02 = getString(R.string.Desc_man_m6_3 );
        final String titu03 = getString(R.string.man_m6_8 );
        final String des03 = getString(R.string.Desc_man_m6_8 );
        final String titu04 = getString(R.string.man_m6_5 );
        final String des04 = getString(R.string.Desc_man_m6_5 );
        final String titu05 = getString(R.string.barra_m6_8 );
        final String des05 = getString(R.string.Desc_barra_m6_8 );
        final String titu06 = getString(R.string.barra_m6_6 );
        final String des06 = getString(R.string.Desc_barra_m6_6 );
        final String titu07 = getString(R.string.barra_m6_5 );
        final String des07 = getString(R.string.Desc_barra_m6_5 );
        final String titu08 = getString(R.string.barra_m6_10 );
        final String des08 = getString(R.string.Desc_barra_m6_10 );

        lleer01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting both flags makes the running countdown cancel itself on its next tick.
                // Because isPaused is true, onStop will not schedule an automatic resume, so the
                // user must press continue after coming back from the detail screen.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                // Every exercise row passes the same four extra keys (titulo, desc, gif, video)
                // with its own values. The gif value is the asset file name that is also loaded
                // into the row's image above.
                intent.putExtra("titulo", titu01)
                        .putExtra("desc", des01)
                        .putExtra("gif", "man_m6_2.gif")
                        .putExtra("video", "upB97ldQdbM");
                startActivity(intent);
            }
        });
        lleer02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu02)
                        .putExtra("desc", des02)
                        .putExtra("gif", "man_m6_3.gif")
                        .putExtra("video", "OARzmxR_B08");
                startActivity(intent);
            }
        });
        lleer03.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu03)
                        .putExtra("desc", des03)
                        .putExtra("gif", "man_m6_8.gif")
                        .putExtra("video", "YarHC7Evw_U");
                startActivity(intent);
            }
        });
        lleer04.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu04)
                        .putExtra("desc", des04)
                        .putExtra("gif", "man_m6_5.gif")
                        .putExtra("video", "oDUJ_NeYJXw");
                startActivity(intent);
            }
        });
        lleer05.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu05)
                        .putExtra("desc", des05)
                        .putExtra("gif", "barra_m6_8.gif")
                        .putExtra("video", "w8tq3-9aLWc");
                startActivity(intent);
            }
        });
        lleer06.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu06)
                        .putExtra("desc", des06)
                        .putExtra("gif", "barra_m6_6.gif")
                        .putExtra("video", "k17nuDRp2l0");
                startActivity(intent);
            }
        });
        lleer07.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu07)
                        .putExtra("desc", des07)
                        .putExtra("gif", "barra_m6_5.gif")
                        .putExtra("video", "m0ehlaZL1TM");
                startActivity(intent);
            }
        });
        lleer08.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno18.this, DetailActCls.class);
                intent.putExtra("titulo", titu08)
                        .putExtra("desc", des08)
                        .putExtra("gif", "barra_m6_10.gif")
                        .putExtra("video", "2UcTzFrPGJ0");
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. When the monthly flag is false,
        // the ad is requested and no other flag is consulted.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE);
            }

        } else {
            setUpBottomBanner();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by half a turn makes it drain from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start prompt stays visible until the first timer tick clears textView2.
        textView2.setText(R.string.start);

        // The manager is created and initialised before any listener that queues text to it can
        // fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView ibClose = findViewById(R.id.buttonClose);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops any running countdown and keeps onStop from arming
                // resumeOnStart while the activity finishes.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_10Activity.class));
            }
        });
        ImageView ibShare = findViewById(R.id.buttonShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing only pauses the countdown, so onStop sees isPaused and does not arm an
                // automatic resume; the user resumes with continue.
                isPaused = true;
                String applink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent (Intent.ACTION_SEND) ;
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,  applink);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView ibMenu = findViewById(R.id.buttonMenu);
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so no reference to the
                // instance needs to be kept.
                new DialogMenu(Clase10ActivityEntreno18.this);
            }
        });
        ImageView ibEditar = findViewById(R.id.buttonEditar);
        ibEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is changed here, so a running countdown is frozen by onStop and
                // restarted by onStart when the user returns.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Continue goes through start(), so it works the same after a pause, a detail
                // visit or a first launch.
                start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The pause cue is queued before the flag is set. The countdown itself stops at
                // its next tick, at most about 100 ms later.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;            }
        });

        // Hands the launching intent to onNewIntent. This class does not override that method, so
        // the inherited handling applies.
        onNewIntent(getIntent());
    }

    /**
     * Resets both flags, so a paused or cancelled countdown can run again from timeRemaining.
     * Cancelling the previous timer first keeps two timers from updating the same views.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long time = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, and each tick refreshes the text, the progress value and
        // timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 4550 ms left displays as "4".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // One progress step per 100 ms, so 4550 ms left gives 45 and the full 10000 ms
                    // gives 100.
                    int progress = (int) (millisUntilFinished / 100);

                    progressBar.setProgress(progress);
                    // Saving the time on every tick lets a later start() resume from it. After a
                    // pause, the up to 100 ms between the last saved tick and the cancel are given
                    // back.
                    timeRemaining = millisUntilFinished;

                } else {
                    // stop the timer once paused or cancelled
                    cancel();
                }
            }

            // Runs once the countdown reaches zero without being cancelled. It plays the cues,
            // empties the bar and moves on to MainActivity1.
            @Override
            public void onFinish() {
                // change the content after timer finish

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue reads the first exercise's title string, and only while the
                    // "voz" preference is on.
                    String str = getResources().getString(R.string.man_m6_2);
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase10ActivityEntreno18.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Passing 0 and 0 removes the transition animation. finishAffinity then closes
                // this activity together with the activities below it in the task that share its
                // affinity, so back from MainActivity1 does not return here.
                finishAffinity();

            }
        }.start();

        // The start cue is queued on every call, including resumes after a pause or an automatic
        // restart.
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.start2);
            ttsManager.initQueue(str);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_10Activity.class));
    }
    /**
     * Inner class, so its listeners can call the activity's startActivity and subscription helpers
     * directly.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own background show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView ibClose = dialog.findViewById(R.id.buttonCerrar);
            Button ibPro = dialog.findViewById(R.id.buttonPro);
            Button ibOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The Pro button is removed only when the monthly flag is true, and stays visible in
            // every other case.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                ibPro.setVisibility(View.GONE);
            } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
            ibPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subscription screen is opened from the application context.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            ibOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW on the URL lets the system choose the app that opens the store
                    // page.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false, so subscribers never
     * send an ad request.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the banner ad into the bottom banner view.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect on this screen.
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
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Passed to addTestDevice in setUpBottomBanner. Because it is a static final constant, its
     * position at the end of the class does not affect its use there.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
